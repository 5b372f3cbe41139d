/*
 * Runs multi-process, attach, core-file, remote and threaded sessions and checks the Procs &
 * Threads grid, the groups table, the drop-downs and the source view. cell() finds a grid button
 * by its tool tip and color() reads its background, so process state is judged by colour: STOPPED
 * for a stopped process and black for one run to its end. connectRing starts ring.c as an MPI job
 * and waits until three processes are listed. The tests share one window and engine, so each
 * clears the breakpoints it sets, and the class disconnects once after all tests.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Parallel programs, attach, core files and remote sessions, with the stand-in engine. */
class ParallelJobsTest {

	/**
	 * Made absolute so it matches the file name passed to clearBreakpoint, whatever the working
	 * directory.
	 */
	static final String RING = new File("src/test/resources/ring.c").getAbsolutePath();

	@AfterAll
	static void stop() {
		TestGui.disconnect();
	}

	/** the grid cell of a process or thread, found by its tool tip */
	static JButton cell(String toolTip) {
		// Searches only the Procs & Threads frame and returns null when no button has that tool
		// tip, which the waits use to tell whether a cell exists yet.
		return TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Procs & Threads"),
				JButton.class, b -> toolTip.equals(b.getToolTipText())));
	}

	static final java.awt.Color STOPPED = new java.awt.Color(183, 13, 13);

	static java.awt.Color color(String toolTip) {
		JButton b = cell(toolTip);
		// A missing cell gives null instead of throwing, so waitFor keeps polling while the grid
		// is still being built.
		return b == null ? null : TestGui.onEdt(() -> b.getBackground());
	}

	/** clears a breakpoint and waits for the engine to confirm it, so the next session has none */
	static void clearBreakpoint(String file, int line) {
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(file, line));
		// Both icons are checked because the line may hold the breakpoint alone or the breakpoint
		// with the PC arrow; breakpoints are set again on the next connect, so a leftover one
		// would follow into later sessions.
		TestGui.waitFor(() -> !TestGui.has(line, EditorImages.ICON_BP) && !TestGui.has(line, EditorImages.ICON_BP_PC),
				"the breakpoint cleared");
	}

	static void choose(JComboBox<?> box, String item) {
		TestGui.onEdt(() -> box.setSelectedItem(item));
	}

	@Test
	void mpiRanksAreProcessesThatGoRunsTogetherOrOneByOne() throws Exception {
		connectRing();
		jpgdbg gui = TestGui.gui();
		TestGui.gutterClick(9, 1);
		TestGui.waitForIcon(9, EditorImages.ICON_BP, "the breakpoint");
		SessionJobsTest.click("Go");
		TestGui.waitForPc(9, "both ranks at the receive");
		// Process 1 is found without a thread while process 0 shows its thread, because only the
		// current process's cell carries its thread in the tool tip.
		TestGui.waitFor(() -> STOPPED.equals(color("Process 0 Thread 0")) && STOPPED.equals(color("Process 1")), "both stopped");
		TestGui.onEdt(() -> gui.getDockingManager().showFrame("MPI Messages"));
		TestGui.waitFor(() -> TestGui.tabText("MPI Messages").getText().contains("MPI_Send"), "the messages");
		javax.swing.JFrame window = InspectionJobsTest.openCustomWindow();
		javax.swing.JTextArea out = TestGui.onEdt(() -> TestGui.find(window, javax.swing.JTextArea.class, a -> true));
		TestGui.onEdt(() -> {
			TestGui.find(window, javax.swing.JTextField.class, f -> f.isShowing()).setText("print rank");
			TestGui.find(window, JComboBox.class, b -> true).setSelectedItem("1");
			TestGui.find(window, javax.swing.AbstractButton.class, b -> "Update".equals(b.getText())).doClick();
		});
		assertEquals("1", TestGui.onEdt(() -> TestGui.find(window, JComboBox.class, b -> true).getSelectedItem()),
				"the chosen process kept by Update");
		// rank stays 0 in the stand-in; a set of several processes prefixes each answer with [p.t]
		TestGui.waitFor(() -> TestGui.onEdt(() -> out.getText().trim().equals("0")), "the answer of process 1 alone");
		TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class, b -> "Close".equals(b.getText())).doClick());
		// Clicking a cell makes that process current, and its tool tip then gains the thread,
		// which is what the wait detects.
		TestGui.onEdt(() -> cell("Process 1").doClick());
		TestGui.waitFor(() -> cell("Process 1 Thread 0") != null, "process 1 current, holding its thread");
		assertEquals("1", TestGui.onEdt(() -> gui.currentPTDropDown_GetSelectedItem()));
		// The current-process drop-down must do the same as a cell click, so it is checked both
		// ways.
		choose(gui.currentPTDropDown.comboBox_Get(), "0");
		TestGui.waitFor(() -> cell("Process 0 Thread 0") != null, "process 0 current again");
		choose(gui.currentPTDropDown.comboBox_Get(), "1");
		TestGui.waitFor(() -> cell("Process 1 Thread 0") != null, "process 1 chosen in the drop-down");
		// With the apply set on Current Process, Go runs only process 1, and process 0 must keep
		// its STOPPED colour.
		choose(gui.applyDropDown.comboBox_Get(), "Current Process");
		SessionJobsTest.click("Go");
		TestGui.waitFor(() -> java.awt.Color.BLACK.equals(color("Process 1 Thread 0")), "process 1 run to its end");
		assertEquals(STOPPED, color("Process 0"), "process 0 left where it stopped");
		// Three processes were listed at connect and one has ended, so two entries remain.
		TestGui.waitFor(() -> TestGui.onEdt(() -> gui.currentPTDropDown_GetItemCount() == 2), "the stopped processes to choose from");
		// The apply choice must outlast the run, and it is then set back to All so later tests act
		// on every process.
		assertEquals("Current Process", TestGui.onEdt(() -> gui.applyDropDown.comboBox_Get().getSelectedItem()));
		choose(gui.applyDropDown.comboBox_Get(), "All");
		// At zoom 1 a cell is 8 pixels wide, and Maximize moves the slider to 5.
		TestGui.onEdt(() -> gui.zoomSlider.setValue(1));
		assertEquals(8, TestGui.onEdt(() -> cell("Process 0").getPreferredSize().width));
		TestGui.onEdt(() -> cell("Maximize").doClick());
		assertEquals(5, TestGui.onEdt(() -> gui.zoomSlider.getValue()));
		clearBreakpoint(RING, 9);
	}

	/**
	 * Connects with ring.c as the program, MPI on and "-n 3" as the launcher arguments, then shows
	 * the grid tab so that cell() can find buttons.
	 */
	static void connectRing() throws Exception {
		SessionJobsTest.connect(RING, c -> {
			c.setProgram(RING);
			c.setIsMpi(true);
			c.setMpiArgs("-n 3");
		});
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.gui().currentPTDropDown_GetItemCount() == 3), "three processes");
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame("Procs & Threads"));
	}

	/** fills the group dialog, opened by the Add... or Modify... button, and presses OK */
	static void defineGroup(String button, String name, String composition) {
		jpgdbg gui = TestGui.gui();
		TestGui.onEdt(() -> {
			TestGui.labelled(button).doClick();
			gui.groupDialogNameText.setText(name);
			gui.groupDialogCompositionText.setText(composition);
			gui.groupDialogButtonOK.doClick();
		});
	}

	/**
	 * Scans column 0 and returns only the first row with that name, or -1 when there is none,
	 * which the removal wait relies on.
	 */
	static int groupRow(String name) {
		return TestGui.onEdt(() -> {
			javax.swing.JTable t = TestGui.gui().groupsTable;
			for (int i = 0; i < t.getRowCount(); i++) {
				if (name.equals(t.getValueAt(i, 0))) {
					return i;
				}
			}
			return -1;
		});
	}

	@Test
	void aGroupDefinedInTheGroupsTabIsTheApplySet() throws Exception {
		connectRing();
		jpgdbg gui = TestGui.gui();
		defineGroup("Add...", "second", "[0.*]");
		// Row count minus index is 1 only when "second" is the last row after sorting, for example
		// index 2 of 3 rows.
		assertEquals(1, TestGui.onEdt(() -> gui.groupsTable.getRowCount() - groupRow("second")), "added and sorted");
		TestGui.onEdt(() -> gui.groupsTable.setRowSelectionInterval(groupRow("second"), groupRow("second")));
		// Modify acts on the selected row and changes the group from process 0 to process 1.
		defineGroup("Modify...", "second", "[1.*]");
		// The row is selected again so that Current Group refers to "second".
		TestGui.onEdt(() -> gui.groupsTable.setRowSelectionInterval(groupRow("second"), groupRow("second")));
		choose(gui.applyDropDown.comboBox_Get(), "Current Group");
		SessionJobsTest.click("Go");
		TestGui.waitFor(() -> java.awt.Color.BLACK.equals(color("Process 1")), "the group's process run to its end");
		assertEquals(STOPPED, color("Process 0 Thread 0"), "the other process left alone");
		int rows = TestGui.onEdt(() -> gui.groupsTable.getRowCount());
		TestGui.onEdt(() -> {
			TestGui.labelled("Add...").doClick();
			gui.groupDialogNameText.setText("second");
		});
		// OK with a name already in use opens a warning, so the click is queued and the warning
		// answered; the dialog is then cancelled, and the row count must not change.
		TestGui.later(() -> gui.groupDialogButtonOK.doClick());
		TestGui.answerDialog("must be a unique identifier", "OK");
		TestGui.onEdt(() -> gui.groupDialogButtonCancel.doClick());
		assertEquals(rows, TestGui.onEdt(() -> gui.groupsTable.getRowCount()), "a cancelled Add leaves no row");
		TestGui.onEdt(() -> gui.groupsTable.setRowSelectionInterval(groupRow("second"), groupRow("second")));
		TestGui.later(() -> TestGui.labelled("Remove...").doClick());
		// Remove asks for confirmation naming the group, and the test waits for the row to go
		// after Yes.
		TestGui.answerDialog("Remove Group \"second\"?", "Yes");
		TestGui.waitFor(() -> groupRow("second") == -1, "the group removed");
		choose(gui.applyDropDown.comboBox_Get(), "All");
		// A separate model checks sorting directly: sort(0) orders the rows by name and keeps the
		// two "a" rows in the order they were added, giving [0.*], [2.*], [1.*].
		focusTableModel twins = new focusTableModel(0, null);
		twins.addRow("b", "[1.*]");
		twins.addRow("a", "[0.*]");
		twins.addRow("a", "[2.*]");
		twins.sort(0);
		assertEquals(java.util.List.of("[0.*]", "[2.*]", "[1.*]"), java.util.List.of(twins.getValueAt(0, 1),
				twins.getValueAt(1, 1), twins.getValueAt(2, 1)), "rows with the same name each kept in sorting");
	}

	@Test
	void attachStopsTheProcessAtItsLocationAndStopDebuggingDetaches() throws Exception {
		SessionJobsTest.connect(TestGui.EXAMPLE, c -> {
			c.setIsAttach(true);
			c.setPid("4242");
		});
		TestGui.waitFor(() -> TestGui.tabText("Command").getText().contains("Attached to process 4242"), "the attach");
		TestGui.waitForPc(13, "the process stopped in main");
		TestGui.disconnect();
		TestGui.waitFor(TestGui::engineEnded, "the engine to let go of the process");
	}

	@Test
	void aCoreFileShowsTheProgramSignalledWhereItDied() throws Exception {
		// The core file's text gives the line the program died at, and the session must put the PC
		// there and show the signalled colour in the grid.
		java.nio.file.Path core = java.nio.file.Files.createTempFile("core", ".txt");
		java.nio.file.Files.writeString(core, "died at 18\n");
		SessionJobsTest.connect(TestGui.EXAMPLE, c -> {
			c.setIsCore(true);
			c.setCoreFile(core.toString());
		});
		TestGui.waitForPc(18, "the line the program died at");
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame("Procs & Threads"));
		TestGui.waitFor(() -> new java.awt.Color(0, 45, 173).equals(color("Process 0 Thread 0")), "the process signalled");
	}

	@Test
	void aRemoteSessionRunsTheEngineThroughSshAndFetchesItsSource() throws Exception {
		String host = java.net.InetAddress.getLoopbackAddress().getHostAddress();
		// The cached source is cleared first, so the file shown can only come from the remote
		// engine's dumpfile reply.
		clearSource();
		SessionJobsTest.connect(TestGui.EXAMPLE, c -> {
			c.setIsRemote(true);
			c.setHostname(host);
			c.setPgiBinDir(new File("stubs").getAbsolutePath());
		});
		StringBuilder trace = new StringBuilder();
		// Each poll appends engineOutput() to trace and searches the whole text, so a match split
		// across polls is still found.
		TestGui.waitFor(() -> trace.append(TestGui.engineOutput()).indexOf("dumpfile \"" + TestGui.EXAMPLE + "\"") >= 0,
				"the source asked of the remote engine");
		TestGui.gutterClick(15, 1);
		TestGui.waitForIcon(15, EditorImages.ICON_BP, "the breakpoint");
		SessionJobsTest.click("Go");
		TestGui.waitForPc(15, "the stop on the remote host");
		clearBreakpoint(TestGui.EXAMPLE, 15);
		// Drops the source fetched remotely so later tests do not see that copy.
		clearSource();
	}

	/** ends the session and forgets its source, as the Close button does */
	static void clearSource() {
		TestGui.gui();
		TestGui.disconnect();
		TestGui.onEdt(() -> {
			// Clears the shown file before the cache so nothing on screen refers to a forgotten
			// entry.
			jpgdbg.srcConsole.clearDisplay();
			jpgdbg.srcConsole.clearSourceCache();
		});
	}

	@Test
	void threadsFromTheEnvironmentAreCellsToChooseFrom() throws Exception {
		// OMP_NUM_THREADS=2 gives process 0 a second thread, which appears as its own cell.
		SessionJobsTest.connect(TestGui.EXAMPLE, c -> c.setEnvironment("OMP_NUM_THREADS=2"));
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame("Procs & Threads"));
		TestGui.gutterClick(15, 1);
		TestGui.waitForIcon(15, EditorImages.ICON_BP, "the breakpoint");
		SessionJobsTest.click("Go");
		TestGui.waitForPc(15, "the stop");
		// The breakpoint is cleared before the thread checks so no later session inherits it.
		clearBreakpoint(TestGui.EXAMPLE, 15);
		TestGui.waitFor(() -> cell("Process 0 Thread 1") != null, "the second thread's cell");
		TestGui.onEdt(() -> cell("Process 0 Thread 1").doClick());
		// Clicking the Thread 1 cell must make thread 1 current, shown as "1" in the drop-down.
		TestGui.waitFor(() -> TestGui.onEdt(() -> "1".equals(TestGui.gui().currentPTDropDown_GetSelectedItem())),
				"thread 1 current");
	}
}

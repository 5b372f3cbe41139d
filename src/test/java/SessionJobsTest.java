import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Session and run control jobs, with the stand-in engine behind the licence check. */
class SessionJobsTest {

	static final String SLEEPER = new File("src/test/resources/sleeper.c").getAbsolutePath();

	@AfterEach
	void clearArgs() {
		TestGui.setField("Program Args", "");
	}

	@AfterAll
	static void stop() {
		TestGui.disconnect();
	}

	static void connect(String file, java.util.function.Consumer<Connection> setup) throws Exception {
		TestGui.connectEngine(setup);
		TestGui.waitFor(() -> TestGui.showing(file), "the program's source");
	}

	static void click(String toolTip) {
		TestGui.onEdt(() -> TestGui.button(toolTip).doClick());
	}

	@Test
	void remoteConnectIsRefusedByTheLicenceCheckAndTheGuiStaysUp() throws Exception {
		jpgdbg gui = TestGui.gui();
		TestGui.disconnect();
		// a host name the GUI does not take for this machine, reached through stubs/ssh
		String local = InetAddress.getLocalHost().getCanonicalHostName();
		String host = local.equals("localhost") ? InetAddress.getLoopbackAddress().getHostAddress() : "localhost";
		TestGui.onEdt(() -> TestGui.labelled("Remote").doClick());
		TestGui.setField("Program", TestGui.EXAMPLE);
		TestGui.setField("Host", host);
		TestGui.setField("PGI Bin Dir", new File("stubs").getAbsolutePath());
		TestGui.onEdt(() -> TestGui.labelled("Open").doClick());
		String text = TestGui.answerDialog("not licensed", "OK");
		assertTrue(text.contains("remotely on " + host), text);
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.labelled("Open").isEnabled()), "Open enabled again");
		assertTrue(jpgdbg.message.userIsDisconnected());
		assertTrue(TestGui.onEdt(() -> gui.isShowing()));
		TestGui.onEdt(() -> TestGui.labelled("Local").doClick());
		TestGui.setField("Program", "");
	}

	@Test
	void argumentsEnvironmentWorkingDirectoryAndStartUpCommandsReachTheEngine() throws Exception {
		Path script = Files.createTempFile("startup", ".cmd");
		Files.writeString(script, "break 15\n");
		TestGui.setField("Program Args", "7 8");
		connect(TestGui.EXAMPLE, c -> {
			c.setWorkingDir(new File("stubs").getAbsolutePath());
			c.setProgram("example.c");
			c.setEnvironment("OMP_NUM_THREADS=2");
			c.setInitialCmd("break square");
			c.setScript(script.toString());
		});
		TestGui.waitForIcon(7, EditorImages.ICON_BP, "the initial command's breakpoint");
		TestGui.waitForIcon(15, EditorImages.ICON_BP, "the start-up file's breakpoint");
		click("Go");
		TestGui.waitForPc(15, "the stop at line 15");
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.gui().currentPTDropDown_GetItemCount() == 2), "two threads");
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame("Locals"));
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Locals").getText().contains("int argc = 3")),
				"argc counting the two program arguments");
		TestGui.onEdt(() -> {
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 7);
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 15);
		});
		TestGui.waitFor(() -> TestGui.icons(7).length == 0, "the breakpoints cleared");
		// a name without a value sets nothing, and the program is still loaded
		connect(TestGui.EXAMPLE, c -> c.setEnvironment("NAME_ONLY"));
	}

	@Test
	void goStepRestartAndDisplayLocation() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 15));
		TestGui.waitForIcon(15, EditorImages.ICON_BP, "the breakpoint");
		click("Go");
		TestGui.waitForPc(15, "the stop at the breakpoint");
		click("Step Over");
		TestGui.waitForPc(16, "the next line");
		click("Restart Program");
		TestGui.answerDialog("Restart it?", "Yes");
		TestGui.waitForPc(15, "the restarted program at the breakpoint");
		JTextComponent input = TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Program IO"),
				javax.swing.JTextField.class, t -> true));
		TestGui.onEdt(() -> input.setText("6"));
		TestGui.type(input, "\n");
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 18));
		click("Go");
		TestGui.waitForPc(18, "the stop before the calls");
		click("Step Into");
		TestGui.waitForPc(7, "the first line of square");
		click("Step Out");
		TestGui.waitForPc(19, "back in main after the calls");
		click("Display Current Location");
		TestGui.waitForPc(19, "the current location");
		click("Go");
		TestGui.waitFor(() -> TestGui.tabText("Program IO").getText().contains("6 squared plus 4 squared is 52"),
				"the program's output with the typed input");
		TestGui.onEdt(() -> {
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 15);
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 18);
		});
		TestGui.waitFor(() -> TestGui.icons(15).length == 0 && TestGui.icons(18).length == 0, "the breakpoints cleared");
	}

	@Test
	void stopProgramAndCtrlCHaltTheRunningProgram() throws Exception {
		connect(SLEEPER, c -> c.setProgram(SLEEPER));
		click("Go");
		TestGui.waitFor(() -> TestGui.onEdt(() -> jpgdbg.srcConsole.getCurrState() == 0), "the running program");
		click("Stop Program");
		TestGui.waitForPc(6, "the halt after the sleep");

		connect(SLEEPER, c -> c.setProgram(SLEEPER));
		click("Go");
		TestGui.waitFor(() -> TestGui.onEdt(() -> jpgdbg.srcConsole.getCurrState() == 0), "the running program");
		TestGui.type(TestGui.tabText("Command"), "\u0003");
		TestGui.waitForPc(6, "the stop after Ctrl-C");
	}

	@Test
	void gutterClicksSetAndClearBreakpointsAndRightClickSetsAHitCount() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		TestGui.gutterClick(14, 1);
		TestGui.waitForIcon(14, EditorImages.ICON_BP, "the breakpoint set by a click");
		TestGui.gutterClick(14, 1);
		TestGui.waitFor(() -> TestGui.icons(14).length == 0, "the breakpoint cleared by a click");
		TestGui.gutterClick(15, 3);
		javax.swing.JMenuItem hitCount = TestGui.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				javax.swing.JMenuItem i = TestGui.find(w, javax.swing.JMenuItem.class,
						m -> m.isShowing() && m.getText().startsWith("Set Hit Count"));
				if (i != null) {
					return i;
				}
			}
			return null;
		});
		TestGui.later(hitCount::doClick);
		javax.swing.JDialog d = TestGui.dialog("Breakpoint Hit Count");
		TestGui.onEdt(() -> {
			TestGui.find(d, javax.swing.JComboBox.class, b -> true).setSelectedIndex(0);
			TestGui.find(d, javax.swing.JTextField.class, f -> true).setText("1");
			TestGui.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		TestGui.waitForIcon(15, EditorImages.ICON_BP, "the hit-count breakpoint");
		click("Go");
		TestGui.waitForPc(15, "the stop at the first hit");
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 14));
		// the answer to a later command comes after any unbreak reply
		TestGui.type(TestGui.tabText("Command"), "print 4343\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Command").getText().contains("\n4343\n")), "the later answer");
		assertTrue(TestGui.has(15, EditorImages.ICON_BP_PC), "clearing a line without a breakpoint leaves the others");
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 15));
		TestGui.waitForIcon(15, EditorImages.ICON_PC, "the breakpoint cleared, the PC arrow left");
	}

	static void breakpointDialog(String where) {
		TestGui.later(() -> TestGui.menuItem("Debug", "Set Breakpoint...").doClick());
		javax.swing.JDialog d = TestGui.dialog("Set Breakpoint");
		TestGui.onEdt(() -> {
			TestGui.find(d, javax.swing.JTextField.class, f -> true).setText(where);
			TestGui.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
	}

	@Test
	void setBreakpointDialogAndBreakInOnSelectedTextAndBreakpointsComeBackOnTheNextConnect() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		breakpointDialog("16");
		TestGui.waitForIcon(16, EditorImages.ICON_BP, "the breakpoint from the dialog");
		breakpointDialog("16");
		// the answer to a later command comes after the repeated break reply
		TestGui.type(TestGui.tabText("Command"), "print 4242\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Command").getText().contains("\n4242\n")), "the later answer");
		assertTrue(TestGui.has(16, EditorImages.ICON_BP), "the line set again keeps its breakpoint icon");
		TestGui.onEdt(() -> {
			org.fife.ui.rsyntaxtextarea.RSyntaxTextArea rta = jpgdbg.srcConsole.getTextArea().getTextArea();
			int at = rta.getText().indexOf("square(");
			rta.select(at, at + "square".length());
			TestGui.find(rta.getPopupMenu(), javax.swing.JMenuItem.class, m -> "Break In".equals(m.getText())).doClick();
		});
		TestGui.waitForIcon(7, EditorImages.ICON_BP, "the breakpoint in the selected routine");
		connect(TestGui.EXAMPLE, c -> { });
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame("Events"));
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Events").getText().contains("\"@7 square")
				&& TestGui.tabText("Events").getText().contains("\"@16 main")), "both breakpoints in the engine again");
		TestGui.onEdt(() -> {
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 16);
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 7);
		});
		TestGui.waitFor(() -> TestGui.icons(16).length == 0 && TestGui.icons(7).length == 0, "the breakpoints cleared");
	}

	@Test
	void commandTabRunsTypedCommandsWithHistoryContinuationRunArgumentsAndWarnings() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		javax.swing.JTextArea console = TestGui.tabText("Command");
		TestGui.type(console, "print 2*3\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> console.getText().contains("print 2*3\n6")), "the typed command's output");
		TestGui.type(console, "print 1+\\\n");
		TestGui.type(console, "2\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> console.getText().contains("\n3\n")), "the continued command's output");
		TestGui.onEdt(() -> {
			for (java.awt.event.KeyListener l : console.getKeyListeners()) {
				l.keyPressed(new java.awt.event.KeyEvent(console, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
						java.awt.event.KeyEvent.VK_UP, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			}
		});
		TestGui.waitFor(() -> TestGui.onEdt(() -> console.getText().endsWith("print 1+2")), "the recalled command");
		TestGui.type(console, "\n");
		TestGui.type(console, "run 4 5\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.gui().connectionMgr.getProgramArgs().equals("4 5")), "the run arguments kept");
		TestGui.type(console, "script /no/such/file\n");
		TestGui.answerDialog("cannot open script", "OK");
	}

	@Test
	void programIoShowsOutputTakesInputAndClears() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		click("Go");
		javax.swing.JTextArea out = TestGui.tabText("Program IO");
		TestGui.waitFor(() -> TestGui.onEdt(() -> out.getText().contains("Enter a number: ")), "the prompt");
		JTextComponent input = TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Program IO"),
				javax.swing.JTextField.class, t -> true));
		TestGui.onEdt(() -> {
			input.setText("3");
			// Control pressed alone, as before Control+V
			for (java.awt.event.KeyListener l : input.getKeyListeners()) {
				l.keyPressed(new java.awt.event.KeyEvent(input, java.awt.event.KeyEvent.KEY_PRESSED, 0,
						java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_CONTROL,
						java.awt.event.KeyEvent.CHAR_UNDEFINED));
			}
		});
		assertEquals("3", TestGui.onEdt(() -> input.getText()), "Control alone sends nothing");
		TestGui.type(input, "\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> out.getText().contains("3 squared plus 4 squared is 25")), "the answer");
		TestGui.onEdt(() -> TestGui.labelled("Clear").doClick());
		assertEquals("", TestGui.onEdt(() -> out.getText()));
	}

	@Test
	void stopDebuggingEndsTheEngine() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		click("Stop Debugging");
		TestGui.waitFor(() -> TestGui.engineEnded(), "the engine to end");
		assertTrue(jpgdbg.message.userIsDisconnected());
	}

	@Test
	void stepsInTheAssemblyViewGoByInstruction() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 15));
		click("Go");
		TestGui.waitForPc(15, "the stop at the breakpoint");
		TestGui.onEdt(() -> TestGui.menuItem("View", "Show Assembly").doClick());
		TestGui.waitFor(() -> TestGui.onEdt(() -> jpgdbg.srcConsole.isShowingAssembly()), "the assembly view");
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame("Call Stack"));
		click("Step Into");
		TestGui.waitFor(() -> "0x4000f8".equals(topFrameAddress()), "the second instruction of line 15");
		click("Step Over");
		TestGui.waitFor(() -> "0x400100".equals(topFrameAddress()), "the first instruction of line 16");
		TestGui.onEdt(() -> TestGui.menuItem("View", "Show Source").doClick());
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 15));
		TestGui.waitFor(() -> TestGui.icons(15).length == 0, "the breakpoint cleared");
	}

	static String topFrameAddress() {
		return TestGui.onEdt(() -> {
			javax.swing.JTable t = InspectionJobsTest.stackTable();
			return t == null || t.getRowCount() == 0 ? null : String.valueOf(t.getValueAt(0, 2));
		});
	}

	/** the program run in its own process, connected, then ended with File > Exit */
	public static class ExitDriver {
		public static void main(String[] args) throws Exception {
			connect(TestGui.EXAMPLE, c -> { });
			TestGui.onEdt(() -> {
				TestGui.gui().savePrefsMenuItem.setSelected(true);
				TestGui.menuItem("File", "Exit").doClick();
			});
			Thread.sleep(600_000);
		}
	}

	@Test
	void exitAsksTheEngineToQuitSavesTheSettingsAndEnds() throws Exception {
		Path prefs = Files.createTempDirectory("prefs");
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Djava.util.prefs.userRoot=" + prefs, ExitDriver.class.getName()).inheritIO().start();
		assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), "the program ended");
		assertEquals(0, p.exitValue());
		try (java.util.stream.Stream<Path> files = Files.walk(prefs)) {
			assertTrue(files.anyMatch(f -> f.toString().contains("pgdbg") && f.endsWith("prefs.xml")
					&& readQuietly(f).contains("\"width\"")), "the window size saved");
		}
	}

	static String readQuietly(Path f) {
		try {
			return Files.readString(f);
		} catch (java.io.IOException e) {
			return "";
		}
	}
}

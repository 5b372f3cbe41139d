import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Source, data and inspection jobs, with the stand-in engine behind the licence check. */
class InspectionJobsTest {

	@AfterAll
	static void stop() {
		TestGui.disconnect();
	}

	/** example.c stopped in square (line 7), called from main with a = 5 */
	@BeforeEach
	void stopInSquare() throws Exception {
		// Connects again before every test. Some tests connect once more with a changed
		// connection, such as a copied program or an environment setting.
		TestGui.connectEngine(c -> { });
		TestGui.waitFor(() -> TestGui.showing(TestGui.EXAMPLE), "the example's source");
		JTextField input = TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Program IO"),
				JTextField.class, t -> true));
		TestGui.onEdt(() -> input.setText("5"));
		// Typing 5 and Enter in the Program IO field gives the program its input, which is why
		// Locals later shows n = 5 in square and a = 5 in main.
		TestGui.type(input, "\n");
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 7));
		TestGui.waitForIcon(7, EditorImages.ICON_BP, "the breakpoint in square");
		TestGui.onEdt(() -> TestGui.button("Go").doClick());
		TestGui.waitForPc(7, "the stop in square");
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 7));
		TestGui.waitForIcon(7, EditorImages.ICON_PC, "the breakpoint cleared");
	}

	/**
	 * Brings the named frame forward and returns the name, so a call can sit inside
	 * waitForTab(tab("Locals"), ...).
	 */
	static String tab(String name) {
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame(name));
		return name;
	}

	static void waitForTab(String name, String text) {
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText(name).getText().contains(text)),
				name + " showing " + text);
	}

	static void select(String text) {
		TestGui.onEdt(() -> {
			RSyntaxTextArea rta = jpgdbg.srcConsole.getTextArea().getTextArea();
			// Selects the first occurrence of the text in the source view. The text must occur
			// there.
			int at = rta.getText().indexOf(text);
			rta.select(at, at + text.length());
		});
	}

	static void popup(String item) {
		// Goes through later because a popup action may open a modal message, as Print does with
		// an empty selection.
		TestGui.later(() -> menuItem(jpgdbg.srcConsole.getTextArea().getTextArea().getPopupMenu(), item).doClick());
	}

	/** an item of a menu or of its submenus */
	static javax.swing.JMenuItem menuItem(javax.swing.MenuElement menu, String text) {
		// Depth-first search that checks each element's own text before searching inside it, so
		// the first match in menu order wins. A JMenu's sub-element is its popup menu, whose
		// sub-elements are the items, so the recursion passes through both. It returns null when
		// nothing matches.
		for (javax.swing.MenuElement e : menu.getSubElements()) {
			if (e instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) e).getText())) {
				return (javax.swing.JMenuItem) e;
			}
			javax.swing.JMenuItem found = menuItem(e, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static JTable stackTable() {
		return TestGui.find(TestGui.gui().getDockingManager().getFrame("Call Stack"), JTable.class, x -> true);
	}

	@Test
	void callStackFramesUpAndDownMoveTheSourceAndLocals() {
		// Locals must show square's parameter before the stack is examined.
		waitForTab(tab("Locals"), "int n = 5");
		tab("Call Stack");
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			JTable t = stackTable();
			// Row 0 is square, the current frame. Row 1 is its caller, main.
			return t != null && t.getRowCount() == 2 && ((StackFrame) t.getValueAt(0, 1)).isCurrent();
		}), "two frames, the innermost current");
		assertNotNull(TestGui.onEdt(() -> {
			JTable t = stackTable();
			// The location column must be drawn as an icon rather than as text.
			return ((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0)).getIcon();
		}), "the location arrow drawn as an image");
		TestGui.onEdt(() -> {
			JTable t = stackTable();
			// Selects row 1, then passes a synthetic click with a click count of 2 straight to
			// every mouse listener of the table. This moves the scope to main without a real
			// mouse.
			t.changeSelection(1, 1, false, false);
			java.awt.event.MouseEvent click = new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0,
					5, t.getCellRect(1, 1, true).y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1);
			for (java.awt.event.MouseListener l : t.getMouseListeners()) {
				l.mouseClicked(click);
			}
		});
		TestGui.waitForIcon(18, EditorImages.ICON_FP, "the scope arrow on the caller's line");
		waitForTab(tab("Locals"), "int a = 5");
		TestGui.onEdt(() -> TestGui.menuItem("Debug", "Down").doClick());
		waitForTab("Locals", "int n = 5");
		TestGui.onEdt(() -> TestGui.menuItem("Debug", "Up").doClick());
		TestGui.waitForIcon(18, EditorImages.ICON_FP, "the scope arrow again after Up");
	}

	@Test
	void printOptionsAndTypeOfOpenCustomWindowsWithTheAnswer() {
		// With an empty selection, Print is refused with a message containing "text must".
		TestGui.onEdt(() -> jpgdbg.srcConsole.getTextArea().getTextArea().select(0, 0));
		popup("Print");
		TestGui.answerDialog("text must", "OK");
		select("n * n");
		// n is 5, so n * n is 25, which is 0x19 in hex.
		popup("Hex");
		TestGui.waitFor(() -> customWindowShows("0x19"), "the hex value in a custom window");
		select("n * n");
		popup("Print");
		TestGui.waitFor(() -> customWindowShows("25"), "the value of the expression");
		select("n * n");
		popup("Type of");
		TestGui.waitFor(() -> customWindowShows("long"), "the type");
		// Closes every other showing frame with its Close button, so that custom windows opened
		// here do not linger.
		TestGui.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing() && w != TestGui.gui()) {
					TestGui.find(w, javax.swing.AbstractButton.class, b -> "Close".equals(b.getText())).doClick();
				}
			}
		});
	}

	/**
	 * Matches against the trimmed end of a text area, so "25" is found even when the window holds
	 * earlier output before it.
	 */
	static boolean customWindowShows(String text) {
		return TestGui.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing() && w != TestGui.gui()) {
					JTextArea area = TestGui.find(w, JTextArea.class, a -> a.getText().trim().endsWith(text));
					if (area != null) {
						return true;
					}
				}
			}
			return false;
		});
	}

	@Test
	void callRoutineRunsItInTheProgram() {
		// Call Routine is clicked through later so the test can fill in the dialog it opens.
		// square(7) must answer 49 in the Command tab.
		TestGui.later(() -> TestGui.menuItem("Debug", "Call Routine").doClick());
		javax.swing.JDialog d = TestGui.dialog("Call Routine");
		TestGui.onEdt(() -> {
			TestGui.find(d, JTextField.class, f -> true).setText("square(7)");
			TestGui.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		waitForTab("Command", "square(7) = 49");
	}

	@Test
	void findRoutineShowsItsSourceAndWarnsOfAnUnknownOne() {
		TestGui.later(() -> TestGui.menuItem("Edit", "Find Routine...").doClick());
		javax.swing.JDialog d = TestGui.dialog("Find Routine");
		TestGui.onEdt(() -> {
			// An unknown routine name must be answered with a message containing "is not defined".
			TestGui.find(d, JTextField.class, f -> true).setText("nosuch");
			TestGui.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		TestGui.answerDialog("is not defined", "OK");
	}

	@Test
	void registersShowPerThreadValuesAndAnEditSendsAssign() {
		tab("Registers");
		// The Registers frame holds its own docking manager, whose "General" frame holds the
		// register group's table.
		Component general = TestGui.onEdt(() -> ((com.jidesoft.docking.DockableHolderPanel) TestGui.find(
				TestGui.gui().getDockingManager().getFrame("Registers"), com.jidesoft.docking.DockableHolderPanel.class,
				p -> true)).getDockingManager().getFrame("General"));
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			JTable t = TestGui.find(general, JTable.class, x -> true);
			// Seven rows are expected, and row 0 holds the pc of the stop, 0x400070.
			return t != null && t.getRowCount() == 7 && ((RegisterValue) t.getValueAt(0, 0)).value().equals("0x400070");
		}), "the pc of the stop in the register table");
		TestGui.onEdt(() -> {
			JTable t = TestGui.find(general, JTable.class, x -> true);
			// Storing a value in row 3 must make the engine assign it. 99 in decimal is read back
			// as 0x63.
			t.setValueAt(new RegisterValue("99"), 3, 0);
		});
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			jpgdbg.srcConsole.getTextArea();
			// The register tabs are refreshed on each poll, so the assigned value shows up once
			// the engine has taken it.
			TestGui.gui().registersConsole_UpdateSelectedTabs();
			JTable t = TestGui.find(general, JTable.class, x -> true);
			return "0x63".equals(((RegisterValue) t.getValueAt(3, 0)).value());
		}), "r0 assigned 99");
		// A value the engine cannot evaluate must be refused, and its message must appear in a
		// text area of the group.
		TestGui.onEdt(() -> TestGui.find(general, JTable.class, x -> true).setValueAt(new RegisterValue("zork"), 3, 0));
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.find(general, JTextArea.class,
				a -> a.getText().contains("zork is not defined")) != null), "the engine's refusal shown");
		// The menu bar has an item named after the group. Each click toggles whether the group is
		// hidden, so two clicks restore it.
		javax.swing.JMenuItem item = TestGui.onEdt(() -> menuItem(TestGui.gui().getJMenuBar(), "General"));
		TestGui.onEdt(() -> item.doClick());
		assertTrue(TestGui.onEdt(() -> ((com.jidesoft.docking.DockableFrame) general).isHidden()), "the group hidden from the menu");
		TestGui.onEdt(() -> item.doClick());
		assertFalse(TestGui.onEdt(() -> ((com.jidesoft.docking.DockableFrame) general).isHidden()));
	}

	@Test
	void memoryEventsAndStatusTabsShowTheEnginesAnswers() {
		tab("Memory");
		Component memory = TestGui.gui().getDockingManager().getFrame("Memory");
		TestGui.onEdt(() -> {
			java.util.List<JTextField> fields = new java.util.ArrayList<JTextField>();
			// add always returns true, so the predicate is always false. The search therefore
			// visits every text field and collects each one in search order. Field 0 takes the
			// address &n and field 1 the count 8. The action event on field 0 starts the read.
			TestGui.find(memory, JTextField.class, f -> !fields.add(f));
			fields.get(0).setText("&n");
			fields.get(1).setText("8");
			fields.get(0).postActionEvent();
		});
		// Eight bytes at &n, with 5 as the first byte and seven zero bytes after it.
		waitForTab("Memory", " 05 00 00 00 00 00 00 00");
		waitForTab(tab("Status"), "Process 0 Thread 0: stopped in square at line 7");
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 19));
		// The new breakpoint must appear in Events as "@19 main".
		waitForTab(tab("Events"), "@19 main");
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 19));
		TestGui.waitFor(() -> TestGui.icons(19).length == 0, "the breakpoint cleared");
	}

	/**
	 * Returns "" when the file cannot be read, so a poll of a file not yet written simply fails
	 * and is tried again.
	 */
	static String read(java.io.File f) {
		try {
			return java.nio.file.Files.readString(f.toPath());
		} catch (java.io.IOException e) {
			return "";
		}
	}

	static String viewText() {
		return TestGui.onEdt(() -> jpgdbg.srcConsole.getTextArea().getTextArea().getText());
	}

	static void viewOption(String item) {
		TestGui.onEdt(() -> TestGui.menuItem("View", item).doClick());
	}

	@Test
	void assemblyViewAndItsOptions() {
		TestGui.onEdt(() -> TestGui.menuItem("View", "Show Assembly").doClick());
		// The disassembly of square is shown, with the PC address followed by its instruction.
		TestGui.waitFor(() -> viewText().contains("0x400070    nop"), "the disassembly of square");
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			DbgTextArea a = jpgdbg.srcConsole.getTextArea();
			// Counts the pieces of the text before the address when split on newlines, which gives
			// the address's 1-based line. If the address starts the third line, the prefix holds
			// two newlines, so it splits into 3 pieces and the line is 3. The -1 limit keeps the
			// last, empty piece, which counts the address's own line.
			int line = a.getTextArea().getText().substring(0, a.getTextArea().getText().indexOf("0x400070")).split("\n", -1).length;
			return TestGui.has(line, EditorImages.ICON_PC);
		}), "the PC arrow on the instruction");
		// The line of the next instruction, found the same way.
		int next = TestGui.onEdt(() -> viewText().substring(0, viewText().indexOf("0x400080")).split("\n", -1).length);
		// A gutter click toggles a breakpoint, so the second click clears it.
		TestGui.gutterClick(next, 1);
		TestGui.waitForIcon(next, EditorImages.ICON_BP, "a breakpoint set in the assembly");
		TestGui.gutterClick(next, 1);
		TestGui.waitFor(() -> TestGui.icons(next).length == 0, "the breakpoint cleared in the assembly");
		// In the assembly view an address given in place of a line number marks the line of that
		// instruction.
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 0x400080));
		TestGui.waitForIcon(next, EditorImages.ICON_BP, "a breakpoint set at the instruction's address");
		TestGui.gutterClick(next, 1);
		TestGui.waitFor(() -> TestGui.icons(next).length == 0, "that breakpoint cleared");
		// Each view option is toggled off and then back on, and the text is checked after each
		// change that removes or adds source lines, addresses or byte codes.
		viewOption("Hide Source in Assembly");
		TestGui.waitFor(() -> !viewText().contains("int result = n * n;"), "the assembly alone");
		viewOption("Add Source to Assembly");
		TestGui.waitFor(() -> viewText().contains("int result = n * n;"), "the source lines in the assembly");
		viewOption("Hide Addresses");
		TestGui.waitFor(() -> !viewText().contains("0x400070"), "the addresses hidden");
		viewOption("Show Addresses");
		viewOption("Show Bytecode");
		TestGui.waitFor(() -> viewText().contains("90"), "the byte codes shown");
		viewOption("Hide Bytecode");
		TestGui.onEdt(() -> TestGui.menuItem("View", "Show Source").doClick());
		TestGui.waitFor(() -> TestGui.showing(TestGui.EXAMPLE), "the source again");
		viewOption("Disable Syntax Coloring");
		assertEquals(java.awt.Color.BLACK, TestGui.onEdt(() -> {
			RSyntaxTextArea rta = jpgdbg.srcConsole.getTextArea().getTextArea();
			return rta.getForegroundForToken(rta.getTokenListForLine(0));
		}));
		viewOption("Enable Syntax Coloring");
	}

	@Test
	void findSearchesTheSourceWithItsOptions() {
		// Find is clicked through onEdt, and its dialog is then looked up by title. The search
		// button's text has two spaces on each side and is matched exactly.
		TestGui.onEdt(() -> TestGui.menuItem("Edit", "Find").doClick());
		javax.swing.JDialog find = TestGui.dialog("Find");
		// The search starts from the top of the file.
		TestGui.onEdt(() -> jpgdbg.srcConsole.getTextArea().getTextArea().setCaretPosition(0));
		String found = TestGui.onEdt(() -> {
			((javax.swing.JComboBox<?>) TestGui.find(find, javax.swing.JComboBox.class, b -> true)).setSelectedItem("SQUARE");
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "  Find  ".equals(b.getText())).doClick();
			return jpgdbg.srcConsole.getTextArea().getTextArea().getSelectedText();
		});
		// "SQUARE" finds "square" while the search ignores case.
		assertEquals("square", found, "case is ignored by default");
		String wrapped = TestGui.onEdt(() -> {
			RSyntaxTextArea rta = jpgdbg.srcConsole.getTextArea().getTextArea();
			// With the caret at the end of the document, Find must wrap round to the first match.
			rta.setCaretPosition(rta.getDocument().getLength());
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "  Find  ".equals(b.getText())).doClick();
			return rta.getSelectedText();
		});
		assertEquals("square", wrapped, "the search wraps from the end to the start");
		String message = TestGui.onEdt(() -> {
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "Case sensitive".equals(b.getText())).doClick();
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "  Find  ".equals(b.getText())).doClick();
			return TestGui.find(find, javax.swing.JLabel.class, l -> "String not found.".equals(l.getText())) != null;
		}) ? "not found" : "found";
		assertEquals("not found", message);
		String regex = TestGui.onEdt(() -> {
			// Case sensitivity is switched off again and regular expressions are switched on.
			// "s\w+ed" matches "squared", and the regular-expression box is cleared again before
			// the dialog is disposed.
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "Case sensitive".equals(b.getText())).doClick();
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "Regular expressions".equals(b.getText())).doClick();
			((javax.swing.JComboBox<?>) TestGui.find(find, javax.swing.JComboBox.class, b -> true)).setSelectedItem("s\\w+ed");
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "  Find  ".equals(b.getText())).doClick();
			TestGui.find(find, javax.swing.AbstractButton.class, b -> "Regular expressions".equals(b.getText())).doClick();
			find.dispose();
			return jpgdbg.srcConsole.getTextArea().getTextArea().getSelectedText();
		});
		assertEquals("squared", regex);
	}

	@Test
	void reloadSourceReadsTheFileAgain() throws Exception {
		// Works on a copy in a temporary directory so the edit does not touch the example file.
		java.nio.file.Path copy = java.nio.file.Files.createTempDirectory("src").resolve("copy.c");
		java.nio.file.Files.copy(java.nio.file.Path.of(TestGui.EXAMPLE), copy);
		TestGui.connectEngine(c -> c.setProgram(copy.toString()));
		TestGui.waitFor(() -> TestGui.showing(copy.toString()), "the copy's source");
		// Appends a marker comment, which must appear after File > Reload Source.
		java.nio.file.Files.writeString(copy, java.nio.file.Files.readString(copy) + "/* edited */\n");
		TestGui.onEdt(() -> TestGui.menuItem("File", "Reload Source").doClick());
		TestGui.waitFor(() -> viewText().contains("/* edited */"), "the edited file read again");
	}

	/**
	 * The first showing balloon in the main frame, or null.
	 */
	static net.java.balloontip.BalloonTip balloon() {
		return TestGui.onEdt(() -> TestGui.find(TestGui.gui(), net.java.balloontip.BalloonTip.class, b -> b.isShowing()));
	}

	@Test
	void rollOverShowsTheDeclarationAndValueInABalloon() {
		hoverOverN();
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			net.java.balloontip.BalloonTip tip = balloon();
			JTextArea text = tip == null ? null : TestGui.find(tip, JTextArea.class, a -> true);
			return text != null && text.getText().contains("int n") && text.getText().contains("n = 5");
		}), "the balloon with n's declaration and value");
		RSyntaxTextArea rta = TestGui.onEdt(() -> jpgdbg.srcConsole.getTextArea().getTextArea());
		// Hovering a second time must show a new balloon without adding another mouse-motion
		// listener to the text area.
		int listeners = TestGui.onEdt(() -> rta.getMouseMotionListeners().length);
		net.java.balloontip.BalloonTip first = balloon();
		hoverOverN();
		TestGui.waitFor(() -> balloon() != null && balloon() != first, "the balloon shown again");
		assertEquals(listeners, TestGui.onEdt(() -> rta.getMouseMotionListeners().length), "no listener added again");
	}

	static void hoverOverN() {
		TestGui.onEdt(() -> {
			RSyntaxTextArea rta = jpgdbg.srcConsole.getTextArea().getTextArea();
			// The event's x and y are the centre of the first character of "n * n", taken from the
			// source view. Its screen coordinates are the current pointer position.
			java.awt.Rectangle r = rta.modelToView(rta.getText().indexOf("n * n"));
			java.awt.Point mouse = java.awt.MouseInfo.getPointerInfo().getLocation();
			java.awt.Point onScreen = rta.getLocationOnScreen();
			int x = r.x + r.width / 2;
			int y = r.y + r.height / 2;
			rta.getToolTipSupplier().getToolTipText(rta, new java.awt.event.MouseEvent(rta,
					java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, x, y, mouse.x, mouse.y, 0, false, 0));
			return onScreen;
		});
	}

	/** Debug > Custom Window, and the window it shows */
	static JFrame openCustomWindow() {
		TestGui.onEdt(() -> TestGui.menuItem("Debug", "Custom Window").doClick());
		java.util.concurrent.atomic.AtomicReference<JFrame> found = new java.util.concurrent.atomic.AtomicReference<JFrame>();
		// Polls all windows and keeps the last showing frame titled "Custom Window".
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing() && "Custom Window".equals(((JFrame) w).getTitle())) {
					found.set((JFrame) w);
				}
			}
			return found.get() != null;
		}), "the custom window");
		return found.get();
	}

	/** the custom window's Save..., choosing the file in its save dialog */
	static void saveAs(JFrame window, java.io.File file) {
		// Save... is clicked through later because the chooser is modal. The poll then finds a
		// showing file chooser, sets the file and approves it.
		TestGui.later(() -> menuItem(window.getJMenuBar(), "Save...").doClick());
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				javax.swing.JFileChooser chooser = w.isShowing() ? TestGui.find(w, javax.swing.JFileChooser.class, c -> true) : null;
				if (chooser != null) {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
					return true;
				}
			}
			return false;
		}), "the save dialog");
	}

	@Test
	void customWindowUpdatesResetsRefreshesAtStopsAndCloses() throws Exception {
		JFrame window = openCustomWindow();
		JTextArea out = TestGui.onEdt(() -> TestGui.find(window, JTextArea.class, a -> true));
		TestGui.onEdt(() -> {
			TestGui.find(window, JTextField.class, f -> f.isShowing()).setText("print result");
			TestGui.find(window, javax.swing.AbstractButton.class, b -> "Update".equals(b.getText())).doClick();
		});
		TestGui.waitFor(() -> TestGui.onEdt(() -> out.getText().contains("result is not defined")),
				"the answer before result is set");
		// Step Over runs the assignment. The open window is refreshed at the new stop and must
		// show 25, which is 5 * 5.
		TestGui.onEdt(() -> TestGui.button("Step Over").doClick());
		TestGui.waitFor(() -> TestGui.onEdt(() -> out.getText().trim().equals("25")),
				"the window refreshed at the stop");
		java.io.File saved = java.nio.file.Files.createTempDirectory("custom").resolve("window.txt").toFile();
		saveAs(window, saved);
		TestGui.waitFor(() -> InspectionJobsTest.read(saved).trim().equals("25"), "the window's text saved");
		TestGui.onEdt(() -> out.setText("changed"));
		saveAs(window, saved);
		// Saving to the same file again asks in a dialog titled "PGI Debugger". Closing that
		// dialog with WINDOW_CLOSING must leave the file's "25" in place.
		javax.swing.JDialog overwrite = TestGui.dialog("PGI Debugger");
		TestGui.onEdt(() -> overwrite.dispatchEvent(new java.awt.event.WindowEvent(overwrite,
				java.awt.event.WindowEvent.WINDOW_CLOSING)));
		TestGui.waitFor(() -> TestGui.onEdt(() -> !overwrite.isShowing()), "the question closed");
		TestGui.onEdt(() -> { });
		assertEquals("25", InspectionJobsTest.read(saved).trim(), "closing the question keeps the file");
		javax.swing.AbstractButton lock = TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class,
				b -> "Lock".equals(b.getText())));
		javax.swing.AbstractButton update = TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class,
				b -> "Update".equals(b.getText())));
		// While locked, Update is disabled. A second click on Lock enables it again.
		TestGui.onEdt(() -> lock.doClick());
		assertFalse(TestGui.onEdt(() -> update.isEnabled()), "a locked window takes no update");
		TestGui.onEdt(() -> lock.doClick());
		assertTrue(TestGui.onEdt(() -> update.isEnabled()));
		// Clear empties the command field and Reset empties the output. Close must leave the
		// window hidden.
		TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class, b -> "Clear".equals(b.getText())).doClick());
		assertEquals("", TestGui.onEdt(() -> TestGui.find(window, JTextField.class, f -> f.isShowing()).getText().trim()));
		TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class, b -> "Reset".equals(b.getText())).doClick());
		assertEquals("", TestGui.onEdt(() -> out.getText()));
		TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class, b -> "Close".equals(b.getText())).doClick());
		assertFalse(TestGui.onEdt(() -> window.isShowing()));
	}

	@Test
	void copyAndPasteMoveSelectedText() {
		RSyntaxTextArea rta = TestGui.onEdt(() -> jpgdbg.srcConsole.getTextArea().getTextArea());
		JTextField input = TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Program IO"),
				JTextField.class, t -> true));
		// The source view must own the focus before Edit > Copy is used, and the input field must
		// own it before Paste.
		select("square");
		TestGui.onEdt(() -> {
			TestGui.gui().toFront();
			rta.requestFocus();
		});
		TestGui.waitFor(() -> TestGui.onEdt(() -> rta.isFocusOwner()), "the source view focused");
		TestGui.onEdt(() -> TestGui.menuItem("Edit", "Copy").doClick());
		TestGui.onEdt(() -> input.requestFocus());
		TestGui.waitFor(() -> TestGui.onEdt(() -> input.isFocusOwner()), "the input field focused");
		TestGui.onEdt(() -> TestGui.menuItem("Edit", "Paste").doClick());
		assertEquals("square", TestGui.onEdt(() -> input.getText()));
		TestGui.onEdt(() -> input.setText(""));
	}

	@Test
	void choosingAFileInTheDropDownShowsIt() throws Exception {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("files");
		java.nio.file.Path main = dir.resolve("example.c");
		java.nio.file.Path helper = dir.resolve("helper.c");
		java.nio.file.Files.copy(java.nio.file.Path.of(TestGui.EXAMPLE), main);
		// helper.c is a second source file next to the copied example.c.
		java.nio.file.Files.writeString(helper, "int twice(int x)\n{\n\tint y = x + x;\n\treturn y;\n}\n");
		TestGui.connectEngine(c -> c.setProgram(main.toString()));
		TestGui.waitFor(() -> TestGui.showing(main.toString()), "the program's source");
		javax.swing.JComboBox<?> files = TestGui.onEdt(() -> TestGui.find(jpgdbg.fileSelector.getDropDownPanel(),
				javax.swing.JComboBox.class, b -> true));
		TestGui.waitFor(() -> TestGui.onEdt(() -> files.getItemCount() == 2), "both files in the drop-down");
		// The item order is not fixed, so the index of the helper entry is chosen by its text.
		TestGui.onEdt(() -> files.setSelectedIndex(String.valueOf(files.getItemAt(0)).contains("helper") ? 0 : 1));
		TestGui.waitFor(() -> TestGui.showing(helper.toString()) && viewText().contains("int twice(int x)"),
				"the chosen file shown");
	}

	@Test
	void customWindowSetChoosesTheThreadsItAsks() throws Exception {
		// OMP_NUM_THREADS=2 gives two threads. The input 3 is entered twice, and both threads must
		// stop in square.
		TestGui.connectEngine(c -> c.setEnvironment("OMP_NUM_THREADS=2"));
		TestGui.waitFor(() -> TestGui.showing(TestGui.EXAMPLE), "the example's source");
		JTextField input = TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Program IO"),
				JTextField.class, t -> true));
		for (String n : new String[] { "3", "3" }) {
			TestGui.onEdt(() -> input.setText(n));
			TestGui.type(input, "\n");
		}
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 7));
		TestGui.onEdt(() -> TestGui.button("Go").doClick());
		waitForTab(tab("Status"), "Thread 1: stopped in square");
		waitForTab("Status", "Thread 0: stopped in square");
		JFrame window = openCustomWindow();
		JTextArea out = TestGui.onEdt(() -> TestGui.find(window, JTextArea.class, a -> true));
		javax.swing.JComboBox<?> set = TestGui.onEdt(() -> TestGui.find(window, javax.swing.JComboBox.class, b -> true));
		TestGui.onEdt(() -> {
			TestGui.find(window, JTextField.class, f -> f.isShowing()).setText("print n");
			TestGui.find(window, javax.swing.AbstractButton.class, b -> "Update".equals(b.getText())).doClick();
		});
		// With every thread chosen, the answer of each thread is tagged, as [0.0] and [0.1].
		TestGui.waitFor(() -> TestGui.onEdt(() -> out.getText().contains("[0.0] 3") && out.getText().contains("[0.1] 3")),
				"the answer of every thread");
		// Choosing set "1" limits the next Update to that thread, whose answer comes back untagged
		// as "3".
		TestGui.onEdt(() -> set.setSelectedItem("1"));
		TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class, b -> "Update".equals(b.getText())).doClick());
		TestGui.waitFor(() -> TestGui.onEdt(() -> out.getText().trim().equals("3")), "the answer of thread 1 alone");
		TestGui.onEdt(() -> TestGui.find(window, javax.swing.AbstractButton.class, b -> "Close".equals(b.getText())).doClick());
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 7));
		TestGui.waitForIcon(7, EditorImages.ICON_PC, "the breakpoint cleared");
	}
}

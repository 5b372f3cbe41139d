/*
 * Drives the Connections tab and the Connections menu of the running GUI through TestGui. It
 * checks that a new entry's fields enable and disable with the Local, Remote, Attach, Core and MPI
 * boxes, and that an unsaved or edited entry is drawn with a trailing asterisk. It also checks
 * that New refuses some names, that Save and Delete reach the user preferences node
 * pgdbg/connections, and that deleting the connection being debugged first asks to stop the
 * session. The helpers find components by their label or text inside the "Connections" docking
 * frame and read or change them inside TestGui.onEdt. Each test ends by selecting "Default" again.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Managing saved connections. */
class ConnectionJobsTest {

	/**
	 * Waits for the dialog titled "Connection Name", then fills its first text field and presses
	 * OK in a single event-thread step. The callers have already clicked New through
	 * TestGui.later.
	 */
	static void enterName(String name) {
		javax.swing.JDialog d = TestGui.dialog("Connection Name");
		TestGui.onEdt(() -> {
			TestGui.find(d, JTextField.class, f -> true).setText(name);
			TestGui.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
	}

	static JList<?> list() {
		return TestGui.find(TestGui.gui().getDockingManager().getFrame("Connections"), JList.class, l -> true);
	}

	/** the index of the named entry in the Connections list, or -1 */
	static int index(String name) {
		// Scans the list model on the event thread and casts each element to Connection. It
		// returns the first position whose name equals the argument, so with duplicate names the
		// lowest index wins.
		return TestGui.onEdt(() -> {
			javax.swing.ListModel<?> model = list().getModel();
			for (int i = 0; i < model.getSize(); i++) {
				if (((Connection) model.getElementAt(i)).getName().equals(name)) {
					return i;
				}
			}
			return -1;
		});
	}

	static boolean listed(String name) {
		return index(name) >= 0;
	}

	/**
	 * Finds the label whose trimmed text equals the argument, then reports whether the component
	 * it is labelFor is enabled. Fields are checked this way, by their label rather than by their
	 * own text.
	 */
	static boolean enabled(String label) {
		return TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Connections"),
				javax.swing.JLabel.class, l -> label.equals(l.getText().trim())).getLabelFor().isEnabled());
	}

	/** a radio button or check box of the Connections tab */
	static javax.swing.JToggleButton box(String text) {
		// Returns the first toggle button whose text matches exactly. The tests use it for the
		// Local, Remote, Attach, Core and MPI boxes.
		return TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Connections"),
				javax.swing.JToggleButton.class, b -> text.equals(b.getText())));
	}

	/**
	 * Each click toggles a box, so the test clicks Attach, Core and MPI a second time to turn each
	 * off before it tries the next kind.
	 */
	static void click(String text) {
		TestGui.onEdt(() -> box(text).doClick());
	}

	/** the list entry as the list draws it */
	static String drawn(String name) {
		// The index is looked up before the onEdt block and captured as i for the lambda. The
		// renderer's label text is the entry as the user sees it, for example "kinds1234*" while
		// unsaved and "kinds1234" after Save.
		int i = index(name);
		return TestGui.onEdt(() -> {
			JList list = list();
			return ((javax.swing.JLabel) list.getCellRenderer().getListCellRendererComponent(list,
					list.getModel().getElementAt(i), i, false, false)).getText();
		});
	}

	/** whether Save is enabled when the Connections menu opens */
	static boolean saveEnabled() {
		return TestGui.onEdt(() -> {
			javax.swing.JMenuItem save = TestGui.menuItem("Connections", "Save");
			// Save's popup menu was invoked by the Connections JMenu. Selecting that menu reads
			// Save's state as it is when the menu opens. Deselecting it afterwards leaves the menu
			// closed again.
			javax.swing.JMenu menu = (javax.swing.JMenu) ((javax.swing.JPopupMenu) save.getParent()).getInvoker();
			menu.setSelected(true);
			boolean enabled = save.isEnabled();
			menu.setSelected(false);
			return enabled;
		});
	}

	@Test
	void fieldsFollowTheConnectionKindAndEditsShowUntilSaved() throws Exception {
		TestGui.gui();
		TestGui.disconnect();
		// The process id makes the entry's name differ from run to run.
		String name = "kinds" + ProcessHandle.current().pid();
		TestGui.later(() -> TestGui.menuItem("Connections", "New").doClick());
		enterName(name);
		TestGui.waitFor(() -> listed(name), "the new connection listed");
		// A fresh connection starts with none of Host, PID, Core File or Command enabled. Each
		// later assertion checks the fields that one kind turns on, and some that it turns off.
		assertFalse(enabled("Host") || enabled("PID") || enabled("Core File") || enabled("Command"));
		click("Remote");
		assertTrue(enabled("Host") && enabled("SSH Port") && !box("Attach").isEnabled());
		click("Local");
		click("Attach");
		assertTrue(enabled("PID") && !enabled("Program Args") && !box("Core").isEnabled());
		click("Attach");
		click("Core");
		assertTrue(enabled("Core File") && !enabled("Environment") && !enabled("PID"));
		click("Core");
		click("MPI");
		assertTrue(enabled("Command") && enabled("Arguments") && enabled("Program Args"));
		click("MPI");
		// A new entry has never been saved, so it is drawn with an asterisk.
		assertEquals(name + "*", drawn(name), "a new connection is unsaved");
		TestGui.onEdt(() -> TestGui.menuItem("Connections", "Save").doClick());
		assertEquals(name, drawn(name));
		// Once saved, Save stays disabled until an edit, such as the Program field below, makes
		// the entry differ from its saved copy again.
		assertFalse(saveEnabled(), "nothing to save");
		TestGui.setField("Program", TestGui.EXAMPLE);
		assertEquals(name + "*", drawn(name), "an edit differs from the saved copy");
		assertTrue(saveEnabled());
		// Delete is clicked through later because the test then answers the confirmation, whose
		// title names the entry.
		TestGui.later(() -> TestGui.menuItem("Connections", "Delete").doClick());
		TestGui.answerDialog("Delete '" + name + "'", "Yes");
		TestGui.waitFor(() -> !listed(name), "the connection gone from the list");
		selectDefault();
	}

	static void selectDefault() {
		int i = index("Default");
		if (i >= 0) {
			TestGui.onEdt(() -> list().setSelectedIndex(i));
		}
	}

	@Test
	void newChecksTheNameSaveKeepsItAndDeleteRemovesItForGood() throws Exception {
		TestGui.gui();
		TestGui.disconnect();
		// The node where saved connections are kept. It is checked directly, so the test sees what
		// really reached the preferences store.
		Preferences saved = Preferences.userRoot().node("pgdbg/connections");
		String name = "demo" + ProcessHandle.current().pid();
		TestGui.later(() -> TestGui.menuItem("Connections", "New").doClick());
		// "Default" and a name containing a space are refused one after the other. After each OK
		// the test expects the name dialog to come back, and it enters the next name without
		// clicking New again.
		enterName("Default");
		TestGui.answerDialog("cannot be named 'Default'", "OK");
		enterName("my demo");
		TestGui.answerDialog("cannot contain spaces", "OK");
		enterName(name);
		TestGui.waitFor(() -> listed(name), "the new connection listed");
		TestGui.onEdt(() -> TestGui.menuItem("Connections", "Save").doClick());
		assertTrue(saved.nodeExists(name), "the connection saved");
		TestGui.later(() -> TestGui.menuItem("Connections", "Delete").doClick());
		TestGui.answerDialog("Delete '" + name + "'", "Yes");
		TestGui.waitFor(() -> !listed(name), "the connection gone from the list");
		assertFalse(saved.nodeExists(name), "the deletion saved too");
		selectDefault();
	}

	@Test
	void deletingTheConnectionBeingDebuggedStopsTheSessionFirst() throws Exception {
		SessionJobsTest.connect(TestGui.EXAMPLE, c -> { });
		TestGui.gutterClick(15, 1);
		TestGui.waitForIcon(15, EditorImages.ICON_BP, "the breakpoint");
		SessionJobsTest.click("Go");
		TestGui.waitForPc(15, "the program stopped");
		ParallelJobsTest.clearBreakpoint(TestGui.EXAMPLE, 15);
		selectDefault();
		TestGui.later(() -> TestGui.menuItem("Connections", "Delete").doClick());
		// Answering Yes to stop debugging and then No to the deletion must end the session but
		// keep Default in the list.
		TestGui.answerDialog("Do you want to stop debugging?", "Yes");
		TestGui.answerDialog("Delete 'Default'", "No");
		TestGui.waitFor(TestGui::engineEnded, "the session stopped");
		assertTrue(listed("Default"), "kept, as asked");
		TestGui.disconnect();
	}
}

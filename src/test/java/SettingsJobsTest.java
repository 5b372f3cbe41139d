/*
 * Three starts of the program, each in its own JVM, share one preferences root, so each start
 * reads what the one before it saved on exit. The first start saves, copies and renames
 * connections, sets a font size and then unticks saving of preferences. The second checks the
 * connections and the unsaved font, then changes the font and the Events view. The third checks
 * that those survived, tries Revert and Restore Default, and deletes every connection. A start
 * passes by exiting with 0.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Saved connections and settings across starts: each start is a program of its own, run on one
 * preferences store.
 */
class SettingsJobsTest {

	/**
	 * A negative index means the name is not listed, so the result is null; otherwise the list
	 * model is read on the event thread.
	 */
	static Connection listEntry(String name) {
		int i = ConnectionJobsTest.index(name);
		return i < 0 ? null : TestGui.onEdt(() -> (Connection) ConnectionJobsTest.list().getModel().getElementAt(i));
	}

	/**
	 * The click goes through later because the item opens a modal confirm dialog, which would
	 * block onEdt until answered.
	 */
	static void editMenu(String item, String question) {
		TestGui.later(() -> TestGui.menuItem("Edit", item).doClick());
		TestGui.answerDialog(question, "Yes");
	}

	/** one start of the program; argument: which one */
	public static class Driver {
		public static void main(String[] args) {
			try {
				TestGui.gui();
				// Any argument other than first or second runs the third start.
				if (args[0].equals("first")) {
					SessionJobsTest.connect(TestGui.EXAMPLE, c -> { });
					TestGui.gutterClick(15, 1);
					TestGui.waitForIcon(15, EditorImages.ICON_BP, "the breakpoint");
					TestGui.later(() -> TestGui.menuItem("Connections", "Save").doClick());
					ConnectionJobsTest.enterName("kept");
					TestGui.waitFor(() -> listEntry("kept") != null, "Default saved as kept");
					SessionJobsTest.connect(TestGui.EXAMPLE, c -> { });
					SessionJobsTest.click("Go");
					// The breakpoint set before Save still stops the run once the connection has
					// its new name.
					TestGui.waitForPc(15, "the stop at the breakpoint, which followed the new name");
					TestGui.later(() -> TestGui.menuItem("Connections", "Save As").doClick());
					ConnectionJobsTest.enterName("copy");
					TestGui.waitFor(() -> listEntry("copy") != null, "the copy");
					TestGui.later(() -> TestGui.menuItem("Connections", "Rename").doClick());
					ConnectionJobsTest.enterName("renamed");
					TestGui.waitFor(() -> listEntry("renamed") != null, "the copy renamed");
					TestGui.setField("Program Args", "9");
					// onEdt here expects no name prompt, since the shown entry already has a name;
					// the third start's Save All does ask for one.
					TestGui.onEdt(() -> TestGui.menuItem("Connections", "Save All").doClick());
					LayoutJobsTest.chooseFontSize("16");
					// With saving unticked, the font of 16 is not written on exit, so the second
					// start expects 12.
					TestGui.onEdt(() -> TestGui.gui().savePrefsMenuItem.setSelected(false));
				} else if (args[0].equals("second")) {
					assertEquals(TestGui.EXAMPLE, listEntry("kept").getProgram());
					assertEquals("kept", ConnectionJobsTest.drawn("kept"), "read back as saved");
					assertEquals("9", listEntry("renamed").getProgramArgs());
					// The copy was renamed, so its old name is gone.
					assertNull(listEntry("copy"));
					assertEquals(12, TestGui.gui().getFontSize(), "settings not saved on exit when unticked");
					// The font and the hidden Events view are what the third start expects to find
					// saved on exit.
					LayoutJobsTest.chooseFontSize("16");
					TestGui.onEdt(() -> TestGui.menuItem("View", "Events").doClick());
				} else {
					assertEquals(16, TestGui.gui().getFontSize(), "the font saved on exit");
					assertTrue(jpgdbg.srcConsole.searchForward(), "Find still searches forward");
					assertTrue(TestGui.onEdt(() -> TestGui.gui().getDockingManager().getFrame("Events").isHidden()
							&& !TestGui.menuItem("View", "Events").isSelected()), "the layout saved on exit");
					// Changing the font and the view gives Revert something to undo: it brings
					// back 16 and the hidden Events view.
					LayoutJobsTest.chooseFontSize("14");
					TestGui.onEdt(() -> TestGui.menuItem("View", "Events").doClick());
					editMenu("Revert to Saved Settings", "Revert to Saved Settings?");
					TestGui.waitFor(() -> TestGui.gui().getFontSize() == 16, "the saved font back");
					assertTrue(TestGui.onEdt(() -> TestGui.gui().getDockingManager().getFrame("Events").isHidden()),
							"the saved layout back");
					editMenu("Restore Default Settings", "Restore Default Settings?");
					TestGui.waitFor(() -> TestGui.gui().getFontSize() == 12, "the start-up font back");
					assertTrue(TestGui.onEdt(() -> !TestGui.gui().getDockingManager().getFrame("Events").isHidden()
							&& TestGui.menuItem("View", "Events").isSelected()), "the default layout back");
					// Save All goes through later here because the Default entry asks for a name;
					// zz sorts after kept and renamed.
					TestGui.later(() -> TestGui.menuItem("Connections", "Save All").doClick());
					ConnectionJobsTest.enterName("zz");
					TestGui.waitFor(() -> listEntry("zz") != null, "Default saved as zz, sorted last");
					assertEquals("kept", ConnectionJobsTest.drawn("kept"), "Save All saves every entry");
					for (String name : new String[] { "kept", "renamed", "zz" }) {
						TestGui.onEdt(() -> ConnectionJobsTest.list().setSelectedIndex(ConnectionJobsTest.index(name)));
						TestGui.later(() -> TestGui.menuItem("Connections", "Delete").doClick());
						TestGui.answerDialog("Delete '" + name + "'", "Yes");
						TestGui.waitFor(() -> !ConnectionJobsTest.listed(name), name + " deleted");
					}
					assertFalse(ConnectionJobsTest.enabled("Program"), "no connection left: the fields disabled");
					// The third start ends itself, after its checks, without File > Exit.
					System.exit(0);
				}
				// File > Exit runs the save on exit; the sleep keeps main from ending, so the
				// program's own exit sets the code.
				TestGui.onEdt(() -> TestGui.menuItem("File", "Exit").doClick());
				Thread.sleep(600_000);
			} catch (Throwable t) {
				t.printStackTrace();
				System.exit(3);
			}
		}
	}

	/**
	 * The child gets this JVM's class path and library path, and userRoot points the preferences
	 * at the shared directory.
	 */
	static void start(Path prefs, String which) throws Exception {
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Djava.util.prefs.userRoot=" + prefs, Driver.class.getName(), which).inheritIO().start();
		// A start that hangs fails after 180 s, well before the driver's sleep ends.
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), which + " start ended");
		assertEquals(0, p.exitValue(), which + " start");
	}

	@Test
	void connectionsAndSettingsAreKeptForTheNextStart() throws Exception {
		Path prefs = Files.createTempDirectory("prefs");
		start(prefs, "first");
		start(prefs, "second");
		start(prefs, "third");
	}
}

/*
 * Drives the shared debugger window through its View and Help menus and checks what each menu
 * entry does: that the View check boxes and the docked tabs stay in step, that About shows the
 * version, that a chosen font reaches old and new text views, and that tool tips can be switched
 * off and on. All UI calls go through the event thread, and the Events tab and tool tips end each
 * test as they began.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

/** Layout, settings and help jobs. */
class LayoutJobsTest {

	@Test
	void viewMenuShowsAndHidesTabsAndFollowsTabsClosedInTheWindow() {
		jpgdbg gui = TestGui.gui();
		JCheckBoxMenuItem events = (JCheckBoxMenuItem) TestGui.menuItem("View", "Events");
		TestGui.onEdt(() -> events.doClick());
		assertTrue(TestGui.onEdt(() -> gui.getDockingManager().getFrame("Events").isHidden()));
		TestGui.onEdt(() -> events.doClick());
		assertTrue(TestGui.onEdt(() -> gui.getDockingManager().getFrame("Events").isShowing()));
		// The tab is hidden through the docking manager rather than the menu, to check that the
		// check box follows the window and unticks itself.
		TestGui.onEdt(() -> gui.getDockingManager().hideFrame("Events"));
		assertFalse(TestGui.onEdt(() -> events.isSelected()), "the check box follows the closed tab");
		TestGui.onEdt(() -> events.doClick());
		// After the tab was closed from outside, one click must both tick the box and reopen the
		// frame.
		assertTrue(TestGui.onEdt(() -> events.isSelected() && !gui.getDockingManager().getFrame("Events").isHidden()));
	}

	@Test
	void aboutShowsTheVersion() {
		TestGui.gui();
		// The click goes through later() rather than onEdt(), so this thread is free to find and
		// answer the dialog it opens.
		TestGui.later(() -> TestGui.menuItem("Help", "About PGI Debugger").doClick());
		assertTrue(TestGui.answerDialog("18.5", "OK").contains("18.5"));
	}

	/**
	 * Opens View > Font..., sets the size in the first combo box found in the dialog and presses
	 * OK.
	 */
	static void chooseFontSize(String size) {
		TestGui.later(() -> TestGui.menuItem("View", "Font...").doClick());
		javax.swing.JDialog d = TestGui.dialog("Font Chooser");
		TestGui.onEdt(() -> {
			TestGui.find(d, javax.swing.JComboBox.class, b -> true).setSelectedItem(size);
			TestGui.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
	}

	@Test
	void fontDialogSetsTheFontOfEveryView() {
		TestGui.gui();
		chooseFontSize("16");
		assertEquals(16, TestGui.onEdt(() -> TestGui.tabText("Command").getFont().getSize()));
		assertEquals(16, TestGui.onEdt(() -> TestGui.tabText("Events").getFont().getSize()));
		assertEquals(16, TestGui.onEdt(() -> TestGui.tabText("Locals").getFont().getSize()));
		assertEquals(16, TestGui.onEdt(() -> TestGui.tabText("Program IO").getFont().getSize()));
		assertEquals(16, TestGui.onEdt(() -> jpgdbg.srcConsole.getTextArea().getTextArea().getFont().getSize()));
		// A DbgTextArea built after the change must also be 16, so the size is kept for views
		// opened later and not only pushed to existing ones.
		assertEquals(16, TestGui.onEdt(() -> new DbgTextArea(jpgdbg.srcConsole, DbgTextArea.MODE_SRC, false, false)
				.getTextArea().getFont().getSize()), "a view opened later");
		// Changing the size again checks that the setting can be changed more than once.
		chooseFontSize("12");
		assertEquals(12, TestGui.onEdt(() -> TestGui.tabText("Events").getFont().getSize()));
	}

	@Test
	void showToolTipsTurnsToolTipsOnAndOff() {
		TestGui.gui();
		javax.swing.JMenuItem tips = TestGui.menuItem("View", "Show Tool Tips");
		// The ToolTipManager is shared by the whole JVM, so the test compares against the state it
		// found and toggles twice to end where it began.
		boolean before = javax.swing.ToolTipManager.sharedInstance().isEnabled();
		TestGui.onEdt(() -> tips.doClick());
		assertEquals(!before, javax.swing.ToolTipManager.sharedInstance().isEnabled());
		TestGui.onEdt(() -> tips.doClick());
		assertEquals(before, javax.swing.ToolTipManager.sharedInstance().isEnabled());
	}
}

/*
 * Checks the main window built by TestGui.gui(). It looks at the names of the docked tabs, that
 * Source is showing and the exact order of the menu bar. It then checks the Connection taken from
 * the command line TestGui starts with, and that new Swing components get the UI delegates the
 * theme names.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuBar;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

class MainWindowTest {

	@Test
	void mainWindowShowsItsTabsMenusAndTheDefaultConnectionFromTheCommandLine() {
		jpgdbg gui = TestGui.gui();
		List<String> frames = TestGui.onEdt(() -> gui.getDockingManager().getAllFrameNames());
		// containsAll accepts extra frames, and the whole list goes into the failure message so a
		// missing name is easy to see.
		assertTrue(frames.containsAll(List.of("Source", "Command", "Connections", "Events", "Groups",
				"Call Stack", "Locals", "Memory", "MPI Messages", "Procs & Threads", "Program IO",
				"Registers", "Status")), frames.toString());
		assertTrue(TestGui.onEdt(() -> gui.getDockingManager().getFrame("Source").isShowing()));

		List<String> menus = TestGui.onEdt(() -> {
			JMenuBar bar = gui.getJMenuBar();
			List<String> names = new ArrayList<String>();
			// Menus are read by index to keep their order, because the assertEquals below fails on
			// any reordering, addition or removal.
			for (int i = 0; i < bar.getMenuCount(); i++) {
				names.add(bar.getMenu(i).getText());
			}
			return names;
		});
		assertEquals(List.of("File", "Edit", "View", "Connections", "Debug", "Help"), menus);

		// startDefault is the Connection built from the start-up arguments. It is expected to have
		// no program and every mode flag off.
		Connection dflt = TestGui.startDefault;
		assertEquals("Default", dflt.getName());
		assertEquals("stubs", dflt.getSrcDirs());
		assertEquals("stubs", dflt.getWorkingDir());
		assertEquals("print 1", dflt.getInitialCmd());
		assertEquals("", dflt.getProgram());
		assertFalse(dflt.isAttach() || dflt.isCore() || dflt.isMpi() || dflt.isRemote());
	}

	@Test
	void everyDelegateThatTheThemeNamesResolves() {
		TestGui.gui();
		TestGui.onEdt(() -> {
			// Each UI class is compared by its full name, so any component whose delegate the
			// theme does not supply fails here.
			assertEquals("com.pgroup.plaf.PGButtonUI", new JButton().getUI().getClass().getName());
			assertEquals("com.pgroup.plaf.PGComboBoxUI", new JComboBox<String>().getUI().getClass().getName());
			assertEquals("com.pgroup.plaf.PGScrollBarUI", new JScrollBar().getUI().getClass().getName());
			assertEquals("com.pgroup.plaf.PGTextFieldUI", new JTextField().getUI().getClass().getName());
			assertEquals("com.pgroup.plaf.PGToggleButtonUI", new JToggleButton().getUI().getClass().getName());
			assertEquals("com.pgroup.plaf.PGTabbedPaneUI", new JTabbedPane().getUI().getClass().getName());
		});
	}
}

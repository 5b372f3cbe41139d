package com.jidesoft.docking;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

class DockingStandInTest {

	private static final String KEY = "jpgdbg-test/dock";

	@AfterEach
	void dropPrefs() throws Exception {
		Preferences.userRoot().node(KEY).removeNode();
	}

	private static DockableFrame frame(String key, int side, int index) {
		DockableFrame f = new DockableFrame(key);
		f.add(new JPanel());
		f.setInitSide(side);
		f.setInitIndex(index);
		return f;
	}

	private static DefaultDockingManager manager(JPanel content) {
		DefaultDockingManager dm = new DefaultDockingManager(null, content);
		dm.setProfileKey(KEY);
		dm.beginLoadLayoutData();
		dm.addFrame(frame("Source", 1, 0));
		dm.addFrame(frame("Command", 2, 0));
		dm.addFrame(frame("Events", 2, 0));
		dm.addFrame(frame("Locals", 2, 1));
		dm.loadLayoutData();
		return dm;
	}

	@Test
	void framesOfOneSideAndIndexShareATabbedPaneAndEventsReachListeners() throws Exception {
		List<String> events = new ArrayList<String>();
		JFrame window = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			JPanel content = new JPanel();
			DefaultDockingManager dm = manager(content);
			List<String> names = List.of("Source", "Command", "Events", "Locals");
			assertEquals(names, dm.getAllFrameNames());
			window.add(content);
			window.setSize(600, 400);
			window.setVisible(true);
			dm.addDockableFrameListener(new DockableFrameListener() {
				public void dockableFrameTabShown(DockableFrameEvent e) {
					events.add("shown " + e.getDockableFrame().getKey());
				}
				public void dockableFrameHidden(DockableFrameEvent e) {
					events.add("hidden " + e.getDockableFrame().getKey());
				}
			});
			JideTabbedPane pane = (JideTabbedPane) dm.getFrame("Command").getParent();
			assertSame(pane, dm.getFrame("Events").getParent());
			assertNotSame(pane, dm.getFrame("Locals").getParent());
			assertEquals(2, pane.getTabCount());
			assertTrue(dm.getFrame("Command").isShowing());
			assertFalse(dm.getFrame("Events").isShowing());

			dm.showFrame("Events");
			pane.setSelectedIndex(0);
			dm.hideFrame("Events");
			dm.showFrame(null);
			dm.getFrame("Command").setTabTitle("main.c");
			assertEquals("main.c", pane.getTitleAt(0));
			assertEquals(1, pane.getTabCount());
			window.dispose();
		});
		assertEquals(List.of("shown Events", "shown Command", "hidden Events"), events);
	}

	@Test
	void aHiddenFrameStaysHiddenAfterSaveAndLoadUntilResetToDefault() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DefaultDockingManager dm = manager(new JPanel());
			dm.hideFrame("Locals");
			dm.showFrame("Events");
			dm.saveLayoutData();

			DefaultDockingManager again = manager(new JPanel());
			assertTrue(again.getFrame("Locals").isHidden());
			assertNull(again.getFrame("Locals").getParent());
			assertSame(again.getFrame("Events"),
					((JideTabbedPane) again.getFrame("Events").getParent()).getSelectedComponent());

			again.resetToDefault();
			assertFalse(again.getFrame("Locals").isHidden());
			assertNotNull(again.getFrame("Locals").getParent());
		});
	}
}

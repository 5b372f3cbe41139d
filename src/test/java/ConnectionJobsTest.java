import static org.junit.jupiter.api.Assertions.*;

import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Managing saved connections. */
class ConnectionJobsTest {

	static void enterName(String name) {
		javax.swing.JDialog d = TestGui.dialog("Connection Name");
		TestGui.onEdt(() -> {
			TestGui.find(d, JTextField.class, f -> true).setText(name);
			TestGui.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
	}

	static boolean listed(String name) {
		return TestGui.onEdt(() -> {
			JList<?> list = TestGui.find(TestGui.gui().getDockingManager().getFrame("Connections"), JList.class, l -> true);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (((Connection) list.getModel().getElementAt(i)).getName().equals(name)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	void newChecksTheNameSaveKeepsItAndDeleteRemovesItForGood() throws Exception {
		TestGui.gui();
		TestGui.disconnect();
		Preferences saved = Preferences.userRoot().node("pgdbg/connections");
		String name = "demo" + ProcessHandle.current().pid();
		TestGui.later(() -> TestGui.menuItem("Connections", "New").doClick());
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
		TestGui.onEdt(() -> {
			JList<?> list = TestGui.find(TestGui.gui().getDockingManager().getFrame("Connections"), JList.class, l -> true);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (((Connection) list.getModel().getElementAt(i)).getName().equals("Default")) {
					list.setSelectedIndex(i);
				}
			}
		});
	}
}

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;

import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.IconRowHeader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Session and run control jobs, with the stand-in engine behind the licence check. */
class SessionJobsTest {

	static final String SLEEPER = new File("src/test/resources/sleeper.c").getAbsolutePath();
	static final Icon PC = EditorImages.getIcon(EditorImages.ICON_PC);

	@AfterEach
	void clearArgs() {
		TestGui.setField("Program Args", "");
	}

	@AfterAll
	static void stop() {
		TestGui.disconnect();
	}

	static boolean showing(String file) {
		return TestGui.onEdt(() -> {
			DbgTextArea area = jpgdbg.srcConsole.getTextArea();
			return area != null && file.equals(area.getFilePgdbg()) && area.hasLines();
		});
	}

	static Icon[] icons(int line) {
		return TestGui.onEdt(() -> {
			Gutter gutter = jpgdbg.srcConsole.getTextArea().getScrollPane().getGutter();
			IconRowHeader header = TestGui.find(gutter, IconRowHeader.class, h -> true);
			GutterIconInfo[] infos = header.getTrackingIcons(line - 1);
			Icon[] icons = new Icon[infos.length];
			for (int i = 0; i < infos.length; i++) {
				icons[i] = infos[i].getIcon();
			}
			return icons;
		});
	}

	static boolean has(int line, int iconFlag) {
		Icon want = EditorImages.getIcon(iconFlag);
		for (Icon i : icons(line)) {
			if (i == want) {
				return true;
			}
		}
		return false;
	}

	static void waitForIcon(int line, int iconFlag, String what) {
		TestGui.waitFor(() -> showing(jpgdbg.srcConsole.getTextArea().getFilePgdbg()) && has(line, iconFlag), what);
	}

	/** the PC arrow on the line, with or without a breakpoint there */
	static void waitForPc(int line, String what) {
		TestGui.waitFor(() -> showing(jpgdbg.srcConsole.getTextArea().getFilePgdbg())
				&& (has(line, EditorImages.ICON_PC) || has(line, EditorImages.ICON_BP_PC)), what);
	}

	static void connect(String file, java.util.function.Consumer<Connection> setup) throws Exception {
		TestGui.connectEngine(setup);
		TestGui.waitFor(() -> showing(file), "the program's source");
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
		waitForIcon(7, EditorImages.ICON_BP, "the initial command's breakpoint");
		waitForIcon(15, EditorImages.ICON_BP, "the start-up file's breakpoint");
		click("Go");
		waitForPc(15, "the stop at line 15");
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.gui().currentPTDropDown_GetItemCount() == 2), "two threads");
		TestGui.onEdt(() -> TestGui.gui().getDockingManager().showFrame("Locals"));
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Locals").getText().contains("int argc = 3")),
				"argc counting the two program arguments");
		TestGui.onEdt(() -> {
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 7);
			jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 15);
		});
		TestGui.waitFor(() -> icons(7).length == 0, "the breakpoints cleared");
	}

	@Test
	void goStepRestartAndDisplayLocation() throws Exception {
		connect(TestGui.EXAMPLE, c -> { });
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 15));
		waitForIcon(15, EditorImages.ICON_BP, "the breakpoint");
		click("Go");
		waitForPc(15, "the stop at the breakpoint");
		click("Step Over");
		waitForPc(16, "the next line");
		click("Restart Program");
		TestGui.answerDialog("Restart it?", "Yes");
		waitForPc(15, "the restarted program at the breakpoint");
		JTextComponent input = TestGui.onEdt(() -> TestGui.find(TestGui.gui().getDockingManager().getFrame("Program IO"),
				javax.swing.JTextField.class, t -> true));
		TestGui.onEdt(() -> input.setText("6"));
		TestGui.type(input, "\n");
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 18));
		click("Go");
		waitForPc(18, "the stop before the calls");
		click("Step Into");
		waitForPc(7, "the first line of square");
		click("Step Out");
		waitForPc(19, "back in main after the calls");
		click("Display Current Location");
		waitForPc(19, "the current location");
		click("Go");
		TestGui.waitFor(() -> TestGui.tabText("Program IO").getText().contains("6 squared plus 4 squared is 52"),
				"the program's output with the typed input");
	}

	@Test
	void stopProgramAndCtrlCHaltTheRunningProgram() throws Exception {
		connect(SLEEPER, c -> c.setProgram(SLEEPER));
		click("Go");
		TestGui.waitFor(() -> TestGui.onEdt(() -> jpgdbg.srcConsole.getCurrState() == 0), "the running program");
		click("Stop Program");
		waitForPc(6, "the halt after the sleep");

		connect(SLEEPER, c -> c.setProgram(SLEEPER));
		click("Go");
		TestGui.waitFor(() -> TestGui.onEdt(() -> jpgdbg.srcConsole.getCurrState() == 0), "the running program");
		TestGui.type(TestGui.tabText("Command"), "\u0003");
		waitForPc(6, "the stop after Ctrl-C");
	}
}

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tab controllers fed by a fake engine on the command socket. */
class TabControllersTest {

	static jpgdbg gui;

	@BeforeAll
	static void connect() throws Exception {
		gui = TestGui.gui();
		TestGui.connectFakeEngine();
		// one stopped process with one thread
		TestGui.engineSays("\u0007state \"1 0 1 1 0 1\"\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> gui.currentPtSet_Get() != null), "the current process");
	}

	static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String reg(String name, String value) {
		return "<reg type=\"int\"><name>" + name + "</name><value>" + value + "</value></reg>";
	}

	static String registers(int thread, String info, String regs) {
		return TestGui.xml("REGISTERS", "<ptset><process>0</process><thread>" + thread + "</thread></ptset>",
				"<reggrp>" + info + "<regs>" + regs + "</regs></reggrp>");
	}

	@Test
	void registerValuesGoToTheirGroupTabAndAFormatChangeAsksAgain() throws Exception {
		TestGui.engineBlock("1", TestGui.xml("REGSINFO", "", "<regsinfogrp><name>General</name>"
				+ "<formats default=\"hex\"><fmt><tag>hex</tag><displayname>Hexadecimal</displayname></fmt>"
				+ "<fmt><tag>dec</tag><displayname>Decimal</displayname></fmt></formats>"
				+ "<modes default=\"scalar\"><scalar/></modes></regsinfogrp>"));
		TestGui.waitFor(() -> TestGui.onEdt(() -> jpgdbgRegsFrame() != null), "the General group tab");
		TestGui.clearSent();
		TestGui.onEdt(() -> gui.getDockingManager().showFrame("Registers"));
		TestGui.waitForSent("regs -xml General hex scalar");

		String info = "<reggrpinfo><format>hex</format><tag>General</tag><username>General</username>"
				+ "<editable>true</editable></reggrpinfo>";
		TestGui.engineBlock("4194304", "[1]:" + registers(0, info, reg("pc", "0x400050") + reg("sp", "0x7ffff000"))
				+ "[2]:" + registers(1, info, reg("pc", "0x400060") + reg("sp", "0x7fffef00"))
				+ "[3]:" + registers(2, "<reggrpinfo><format>hex</format></reggrpinfo>", reg("pc", "0x1")));
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			JTable t = find(jpgdbgRegsFrame(), JTable.class);
			return t != null && t.getColumnCount() == 2;
		}), "one register column per complete thread group");
		JTable table = TestGui.onEdt(() -> find(jpgdbgRegsFrame(), JTable.class));
		assertEquals(2, TestGui.onEdt(() -> table.getRowCount()));
		assertEquals("0x400060", TestGui.onEdt(() -> ((RegisterValue) table.getValueAt(0, 1)).value()));

		TestGui.clearSent();
		TestGui.onEdt(() -> {
			JComboBox<?> format = find(jpgdbgRegsFrame(), JComboBox.class);
			format.setSelectedIndex(1);
		});
		TestGui.waitForSent("regs -xml General dec scalar");
	}

	private static Component jpgdbgRegsFrame() {
		return ((com.jidesoft.docking.DockableHolderPanel) find(gui.getDockingManager().getFrame("Registers"),
				com.jidesoft.docking.DockableHolderPanel.class)).getDockingManager().getFrame("General");
	}

	@Test
	void stackFramesFillTheTableWithTheCurrentFrameMarked() throws Exception {
		TestGui.clearSent();
		TestGui.onEdt(() -> gui.getDockingManager().showFrame("Call Stack"));
		TestGui.waitForSent("where -xml");
		String frame = "<frame><frame_number>%d</frame_number><routine_name>%s</routine_name>"
				+ "<line_number>%d</line_number><srcfile>/x/a.c</srcfile><address>%d</address>"
				+ "<is_current>%s</is_current></frame>";
		TestGui.engineBlock("16", TestGui.xml("STACK", "", String.format(frame, 0, "sub", 12, 4194560, "false")
				+ String.format(frame, 1, "main", 5, 4194384, "true")));
		Component stack = gui.getDockingManager().getFrame("Call Stack");
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			JTable t = find(stack, JTable.class);
			return t != null && t.getRowCount() == 2;
		}), "two stack frames");
		JTable table = TestGui.onEdt(() -> find(stack, JTable.class));
		assertTrue(TestGui.onEdt(() -> ((StackFrame) table.getValueAt(1, 1)).isCurrent()));
		assertNotNull(TestGui.onEdt(() -> table.getValueAt(0, 0)), "frame 0 has the location arrow");
		assertNotNull(TestGui.onEdt(() -> table.getValueAt(1, 0)), "the current frame has the scope arrow");
	}

	/** the next session's console text shows once the fake engine is connected again */
	static void nextSession(String engineSays, String text) throws Exception {
		TestGui.engineEnds();
		connect();
		TestGui.engineSays(engineSays);
		TestGui.engineBlock("1", text);
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Command").getText().contains(text)), text);
	}

	@Test
	void anEngineEndingMidMessageLeavesTheReaderFreeForTheNextSession() throws Exception {
		TestGui.engineSays("\u0007>1 start");
		nextSession("", "after a cut message");
		assertFalse(TestGui.onEdt(() -> TestGui.tabText("Command").getText().contains("\uffff")), "no end-of-stream marks");
		TestGui.engineSays("\u0007>2 start \n" + TestGui.xml("DUMPFILE HEADER", "", "<status>OK</status>"
				+ "<srcfile>/x/cut.c</srcfile><nbytes>100</nbytes><filetime>0</filetime><done>true</done>") + "int x;\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> {
			try {
				return jpgdbg.srcConsole.getCurrentDumpfileSize() > 0;
			} catch (NullPointerException noDumpfileYet) {
				return false;
			}
		}), "the dumpfile header read");
		// the failed footer drops the cut file
		nextSession(TestGui.xml("DUMPFILE FOOTER", "", "<status>failed</status>") + "\u0007>2 end \n",
				"after cut dumpfile bytes");
	}

	@Test
	void anUpDownMessageSplitInTheConsoleIsTakenWhole() throws Exception {
		String updown = TestGui.xml("UPDOWN", "", "<updown><frame_number>0</frame_number></updown><location>"
				+ "<srcfile>/x/a.c</srcfile><line_number>3</line_number><routine_name>f</routine_name></location>");
		int cut = updown.indexOf("<updown>");
		TestGui.engineSays(updown.substring(0, cut));
		// a block for the Events tab after the first part orders the check
		TestGui.engineBlock("262144", "split marker");
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Events").getText().contains("split marker")),
				"the Events block");
		TestGui.engineSays(updown.substring(cut));
		TestGui.engineBlock("1", "after the split");
		TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.tabText("Command").getText().contains("after the split")),
				"the console text after it");
		assertFalse(TestGui.onEdt(() -> TestGui.tabText("Command").getText().contains("pgdbgmsg")),
				"the up/down message taken out of the console text");
	}

	@Test
	void aLocationWithAFileButNoRoutineIsDisassembledAtItsAddress() throws Exception {
		TestGui.clearSent();
		TestGui.engineSays(TestGui.xml("LOCATION", "", "<location><srcfile>/x/gone.c</srcfile><line_number>3"
				+ "</line_number><routine_name></routine_name><address>0x1000</address><pc>0x1000</pc></location>"));
		TestGui.waitForSent("print \"\\\"/x/gone.c\\\"@0x1000\\n\";disasm \"/x/gone.c\"@0x1000, 50");
		TestGui.engineBlock("32", "\"/x/gone.c\"@0x1000\nline 3:4 (/x/gone.c)\n0x1000: 90  nop\n0x1004: 90  nop\n");
		TestGui.waitFor(() -> TestGui.onEdt(() -> jpgdbg.disConsole.hasDisasm("/x/gone.c", "0x1000")), "the disassembly");
		MixedLine block = TestGui.onEdt(() -> jpgdbg.disConsole.getDisasmMap("/x/gone.c", "0x1000").getLines().get(0));
		assertEquals(java.util.List.of(3, 4), java.util.List.of(block.first, block.last), "the last block's lines kept");
	}

	@Test
	void aChannelMarkWithoutItsValueIsAnIllegalChannel() {
		// the mailbox of a component at address 0, which no message reaches
		jpgdbgMessage msg = new jpgdbgComponent(0, gui).message;
		msg.setText("\u0007> start \n");
		new jpgdbgParser().parse(msg);
		assertEquals(jpgdbgParser.ERROR, msg.getToken());
		assertTrue(msg.getText().contains("Illegal channel"), msg.getText());
	}

	@Test
	void memoryTabSendsNothingWithoutAnAddress() throws Exception {
		TestGui.onEdt(() -> find(gui.getDockingManager().getFrame("Memory"), javax.swing.JTextField.class).setText(""));
		TestGui.clearSent();
		TestGui.onEdt(() -> gui.getDockingManager().showFrame("Memory"));
		TestGui.onEdt(() -> gui.memoryConsole.requestMemory());
		TestGui.engineSays("\u0007state \"1 0 1 1 0 1\"\n");
		TestGui.onEdt(() -> {});
		assertFalse(TestGui.sent().contains("dump"), TestGui.sent());
	}
}

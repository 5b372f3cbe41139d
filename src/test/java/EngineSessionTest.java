import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.fife.ui.rtextarea.Gutter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Sessions with the stand-in engine, connected behind the licence check. */
class EngineSessionTest {

	@AfterAll
	static void stop() {
		TestGui.disconnect();
	}

	@Test
	void loadingTheExampleShowsItsSourceFileAndExecutableLineNumbers() throws Exception {
		TestGui.connectEngine(c -> { });
		TestGui.waitFor(() -> TestGui.showing(TestGui.EXAMPLE), "the example's source");
		String text = TestGui.onEdt(() -> jpgdbg.srcConsole.getTextArea().getTextArea().getText());
		assertEquals(Files.readString(Path.of(TestGui.EXAMPLE)), text);
		String[] labels = TestGui.onEdt(() -> {
			Gutter g = jpgdbg.srcConsole.getTextArea().getScrollPane().getGutter();
			return new String[] { g.getLineNumberFormatter().format(7), g.getLineNumberFormatter().format(6),
					g.getLineNumberFormatter().format(13) };
		});
		assertArrayEquals(new String[] { "7", "", "13" }, labels);
		TestGui.waitFor(() -> TestGui.onEdt(() -> String.valueOf(TestGui.find(jpgdbg.fileSelector.getDropDownPanel(),
				JComboBox.class, b -> true).getSelectedItem()).contains("example.c")), "example.c in the file drop-down");
	}

	@Test
	void aBreakpointStopsGoThereWithThePcArrow() throws Exception {
		TestGui.connectEngine(c -> { });
		TestGui.waitFor(() -> TestGui.showing(TestGui.EXAMPLE), "the example's source");
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 15));
		TestGui.waitForIcon(15, EditorImages.ICON_BP, "the breakpoint icon");
		TestGui.onEdt(() -> TestGui.button("Go").doClick());
		TestGui.waitForIcon(15, EditorImages.ICON_BP_PC, "the PC arrow at the breakpoint");
		TestGui.onEdt(() -> jpgdbg.srcConsole.clearBreakpoint(TestGui.EXAMPLE, 15));
		// Only the PC arrow is left once the breakpoint is cleared, which shows the clear reached
		// the view.
		TestGui.waitForIcon(15, EditorImages.ICON_PC, "the breakpoint cleared");
	}
}

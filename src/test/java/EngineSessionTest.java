import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.JComboBox;

import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.IconRowHeader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Sessions with the stand-in engine, connected behind the licence check. */
class EngineSessionTest {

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

	@Test
	void loadingTheExampleShowsItsSourceFileAndExecutableLineNumbers() throws Exception {
		TestGui.connectEngine(c -> { });
		TestGui.waitFor(() -> showing(TestGui.EXAMPLE), "the example's source");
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
		TestGui.waitFor(() -> showing(TestGui.EXAMPLE), "the example's source");
		TestGui.onEdt(() -> jpgdbg.srcConsole.setBreakpoint(TestGui.EXAMPLE, 15));
		Icon bp = EditorImages.getIcon(EditorImages.ICON_BP);
		TestGui.waitFor(() -> icons(15).length == 1 && icons(15)[0] == bp, "the breakpoint icon");
		TestGui.onEdt(() -> TestGui.button("Go").doClick());
		Icon bpAndPc = EditorImages.getIcon(EditorImages.ICON_BP_PC);
		TestGui.waitFor(() -> icons(15).length == 1 && icons(15)[0] == bpAndPc, "the PC arrow at the breakpoint");
	}
}

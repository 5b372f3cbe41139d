/*
 * Tests DbgTextArea in source mode. Hovering over a character must send a "decl" request for the
 * whole expression that ends there, in both C and Fortran text. With colouring off, every token is
 * painted black until colorize(true). hover puts the area in a short-lived frame so that
 * modelToView has a laid-out view, passes a synthetic MOUSE_MOVED at the character's centre
 * straight to the tool-tip supplier, then disposes the frame.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Token;
import org.junit.jupiter.api.Test;

class DbgTextAreaTest {

	/** shows the text in a source view and hovers the mouse over the given character */
	private static void hover(String file, String text, int offset) {
		TestGui.onEdt(() -> {
			DbgTextArea area = new DbgTextArea(jpgdbg.srcConsole, DbgTextArea.MODE_SRC, false, false);
			area.loadFileFromString(file, text, true);
			JFrame frame = new JFrame();
			frame.add(area.getScrollPane());
			frame.setSize(600, 200);
			frame.setVisible(true);
			RSyntaxTextArea rta = area.getTextArea();
			Rectangle r = rta.modelToView(offset);
			jpgdbg.srcConsole.hasRun(true);
			rta.getToolTipSupplier().getToolTipText(rta, new MouseEvent(rta, MouseEvent.MOUSE_MOVED,
					0, 0, r.x + r.width / 2, r.y + r.height / 2, 0, false));
			frame.dispose();
			return null;
		});
	}

	@Test
	void rollOverTakesTheExpressionLeftOfTheMouse() throws Exception {
		TestGui.connectFakeEngine();
		String c = "int f() {\n  x = s.a[i+1];\n}\n";
		TestGui.clearSent();
		// The mouse is on ']', and the request must hold the whole subscripted reference
		// "s.a[i+1]", not just the subscript.
		hover("/x/roll.c", c, c.indexOf(']'));
		TestGui.waitForSent("decl s.a[i+1];");
		String f = "      x = a%b(i)\n";
		TestGui.clearSent();
		// In the Fortran text the component operator % and the parenthesised index both belong to
		// the expression "a%b(i)".
		hover("/x/roll.f90", f, f.indexOf(')'));
		TestGui.waitForSent("decl a%b(i);");
	}

	@Test
	void disabledColouringGivesEveryTokenOneColour() {
		TestGui.gui();
		TestGui.onEdt(() -> {
			DbgTextArea area = new DbgTextArea(jpgdbg.srcConsole, DbgTextArea.MODE_SRC, false, false);
			area.loadFileFromString("/x/colour.c", "int main() { return 1 + 'c'; } /* note */\n", false);
			RSyntaxTextArea rta = area.getTextArea();
			for (Token t = rta.getTokenListForLine(0); t != null && t.isPaintable(); t = t.getNextToken()) {
				assertEquals(Color.BLACK, rta.getForegroundForToken(t), t.getLexeme());
			}
			// After colouring is turned on, the first token, "int", must no longer be black.
			area.colorize(true);
			assertNotEquals(Color.BLACK, rta.getForegroundForToken(rta.getTokenListForLine(0)));
			return null;
		});
	}
}

/*
 * Tests three Swing pieces on plain panels: a layout that wraps toolbars and an info bar in a band
 * above the centre, a font chooser that notifies registered components, and a dialog that can be
 * pseudo-modal.
 */
package com.pgroup.comp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CompTest {

	/**
	 * The preferred size set here reappears as the width and height in each bounds check below.
	 */
	private static JPanel box(int w, int h) {
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(w, h));
		return p;
	}

	@Test
	void toolLayoutPutsToolbarsAndInfoBarInAWrappingBandAboveTheCentre() {
		JPanel parent = new JPanel(new PGToolLayout());
		JPanel bar1 = box(100, 20), bar2 = box(100, 30), info = box(80, 10), center = box(50, 50);
		parent.add(bar1, "TOOLBAR");
		parent.add(center, "CENTER");
		parent.add(bar2, "TOOLBAR");
		parent.add(info, "INFOBAR");

		// At 400 wide all three bars fit in one row whose height is the tallest bar, 30, so the
		// centre starts at y 30 and gets 300 - 30 = 270.
		parent.setSize(400, 300);
		parent.doLayout();
		assertEquals(new Rectangle(0, 0, 100, 20), bar1.getBounds());
		assertEquals(new Rectangle(100, 0, 100, 30), bar2.getBounds());
		assertEquals(new Rectangle(200, 0, 80, 10), info.getBounds());
		assertEquals(new Rectangle(0, 30, 400, 270), center.getBounds());

		// At 150 wide bar2 no longer fits beside bar1 (100 + 100 > 150) and wraps under bar1's row
		// of 20; info (100 + 80 > 150) wraps under bar2's row of 30 to y 50, so the band ends at
		// 60.
		parent.setSize(150, 300);
		parent.doLayout();
		assertEquals(new Rectangle(0, 20, 100, 30), bar2.getBounds());
		assertEquals(new Rectangle(0, 50, 80, 10), info.getBounds());
		assertEquals(new Rectangle(0, 60, 150, 240), center.getBounds());
		// NORTH is not a constraint this layout takes, so adding with it throws.
		assertThrows(IllegalArgumentException.class, () -> parent.add(box(1, 1), "NORTH"));
	}

	@Test
	void fontChooserReachesEveryComponentAlsoOneRegisteredMeanwhile() {
		PGToolFontChooser chooser = new PGToolFontChooser("Font Chooser", "Fonts");
		ArrayList<String> seen = new ArrayList<String>();
		PGComponent late = (n, s) -> seen.add("late " + n + s);
		// The first component registers late while it is being notified: late is expected only
		// from the second setFonts on, and the unregistered gone never.
		chooser.registerComponent((n, s) -> { seen.add("first " + n + s); chooser.registerComponent(late); });
		PGComponent gone = (n, s) -> seen.add("gone");
		chooser.registerComponent(gone);
		chooser.unregisterComponent(gone);
		chooser.setFonts("Mono", 12);
		chooser.setFonts("Mono", 14);
		assertEquals(java.util.List.of("first Mono12", "first Mono14", "late Mono14"), seen);
	}

	@Test
	void pseudoModalDialogReturnsAtOnceAndDisablesItsParentUntilClosed() throws Exception {
		JFrame frame = new JFrame();
		PGDialog dialog = new PGDialog();
		dialog.setMainPanel(box(100, 40));
		dialog.setPseudoModal(true);
		// showDialog runs on the event thread, so a dialog that blocked there would keep
		// invokeAndWait from returning; reaching the asserts shows it returned at once.
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			assertEquals("OK", dialog.addActionButton("OK").getText());
			dialog.showDialog(frame);
		});
		assertTrue(dialog.getDialog().isVisible());
		assertFalse(frame.isEnabled());
		// Closing hides the dialog and enables the parent frame again.
		SwingUtilities.invokeAndWait(dialog::closeDialog);
		assertFalse(dialog.getDialog().isVisible());
		assertTrue(frame.isEnabled());
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}

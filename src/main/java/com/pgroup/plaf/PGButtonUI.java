package com.pgroup.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * The program's Button delegate: the Metal one under the program's theme.
 */
public class PGButtonUI extends MetalButtonUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// Swing calls this by reflection; each button gets its own delegate.
		return new PGButtonUI();
	}
}

package com.pgroup.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

/**
 * The program's ScrollBar delegate: the Metal one under the program's theme.
 */
public class PGScrollBarUI extends MetalScrollBarUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// Swing calls this by reflection; each scroll bar gets its own delegate.
		return new PGScrollBarUI();
	}
}

package com.pgroup.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * The program's ToggleButton delegate: the Metal one under the program's theme.
 */
public class PGToggleButtonUI extends MetalToggleButtonUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// Swing calls this by reflection; each toggle button gets its own delegate.
		return new PGToggleButtonUI();
	}
}

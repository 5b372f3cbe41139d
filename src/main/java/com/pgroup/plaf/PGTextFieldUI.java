package com.pgroup.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

/**
 * The program's TextField delegate: the Metal one under the program's theme.
 */
public class PGTextFieldUI extends MetalTextFieldUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// Swing calls this by reflection; each text field gets its own delegate.
		return new PGTextFieldUI();
	}
}

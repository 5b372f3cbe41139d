package com.pgroup.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * The program's ComboBox delegate: the Metal one under the program's theme.
 */
public class PGComboBoxUI extends MetalComboBoxUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// Swing calls this by reflection; each combo box gets its own delegate.
		return new PGComboBoxUI();
	}
}

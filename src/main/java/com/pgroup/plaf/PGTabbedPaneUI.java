package com.pgroup.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * The program's TabbedPane delegate: the Metal one under the program's theme.
 */
public class PGTabbedPaneUI extends MetalTabbedPaneUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// Swing calls this by reflection; each tabbed pane gets its own delegate.
		return new PGTabbedPaneUI();
	}
}

package com.jidesoft.docking;

import javax.swing.JPanel;

/**
 * Stand-in for the docking library: a panel whose own docking manager lays frames out inside it.
 */
public class DockableHolderPanel extends JPanel implements DockableHolder
{
	private final DockingManager dockingManager = new DefaultDockingManager(null, this);

	public DockingManager getDockingManager()
	{
		return dockingManager;
	}
}

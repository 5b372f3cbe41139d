package com.jidesoft.docking.event;

import java.util.EventObject;

import com.jidesoft.docking.DockableFrame;

/**
 * Stand-in for the docking library: an event about one dockable frame.
 */
public class DockableFrameEvent extends EventObject
{
	public DockableFrameEvent(DockableFrame frame)
	{
		super(frame);
	}

	public DockableFrame getDockableFrame()
	{
		return (DockableFrame) getSource();
	}
}

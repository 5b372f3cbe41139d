package com.jidesoft.docking.event;

import java.util.EventListener;

/**
 * Stand-in for the docking library: what happens to dockable frames. The stand-in fires
 * dockableFrameTabShown and dockableFrameHidden; the others have empty bodies.
 */
public interface DockableFrameListener extends EventListener
{
	default void dockableFrameAdded(DockableFrameEvent e)
	{
	}

	default void dockableFrameRemoved(DockableFrameEvent e)
	{
	}

	default void dockableFrameShown(DockableFrameEvent e)
	{
	}

	default void dockableFrameHidden(DockableFrameEvent e)
	{
	}

	default void dockableFrameDocked(DockableFrameEvent e)
	{
	}

	default void dockableFrameFloating(DockableFrameEvent e)
	{
	}

	default void dockableFrameAutohidden(DockableFrameEvent e)
	{
	}

	default void dockableFrameAutohideShowing(DockableFrameEvent e)
	{
	}

	default void dockableFrameActivated(DockableFrameEvent e)
	{
	}

	default void dockableFrameDeactivated(DockableFrameEvent e)
	{
	}

	default void dockableFrameTabShown(DockableFrameEvent e)
	{
	}

	default void dockableFrameTabHidden(DockableFrameEvent e)
	{
	}

	default void dockableFrameMaximized(DockableFrameEvent e)
	{
	}

	default void dockableFrameRestored(DockableFrameEvent e)
	{
	}

	default void dockableFrameTransferred(DockableFrameEvent e)
	{
	}

	default void dockableFrameMoved(DockableFrameEvent e)
	{
	}
}

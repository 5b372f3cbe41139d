package com.jidesoft.docking;

/**
 * Stand-in for the docking library: a container that owns a docking manager.
 */
public interface DockableHolder
{
	DockingManager getDockingManager();
}

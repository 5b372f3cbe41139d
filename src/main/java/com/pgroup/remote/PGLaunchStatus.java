package com.pgroup.remote;

import java.util.ArrayList;

import com.pgroup.util.PGError;

/**
 * The outcome of a launch: the listener ports the process announced, or the error.
 */
public class PGLaunchStatus
{
	private final boolean succeeded;
	private final ArrayList<Integer> ports;
	private final PGError error;

	PGLaunchStatus(ArrayList<Integer> ports)
	{
		this.succeeded = true;
		// The given list is kept as it is, not copied.
		this.ports = ports;
		this.error = null;
	}

	PGLaunchStatus(PGError error)
	{
		this.succeeded = false;
		// A failure reports an empty port list, never null.
		this.ports = new ArrayList<Integer>();
		this.error = error;
	}

	/** true only when the user cancelled the launch; the launcher asks nothing, so never */
	public boolean getCancelled()
	{
		return false;
	}

	public boolean getSucceeded()
	{
		return succeeded;
	}

	public PGError getPGError()
	{
		return error;
	}

	public ArrayList<Integer> getPorts()
	{
		return ports;
	}
}

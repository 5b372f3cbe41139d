package com.pgroup.util;

/**
 * Optional trace output: when enabled, each message goes to standard error after the prefix.
 */
public class DebugTrace
{
	private final boolean enabled;
	private final String prefix;

	public DebugTrace(boolean enabled, String prefix)
	{
		this.enabled = enabled;
		this.prefix = prefix;
	}

	public boolean enabled()
	{
		return enabled;
	}

	public void print(String msg)
	{
		// When disabled nothing is printed; the prefix and message are joined by one space.
		if (enabled) {
			System.err.println(prefix + " " + msg);
		}
	}
}

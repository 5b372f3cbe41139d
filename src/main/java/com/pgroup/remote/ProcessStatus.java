package com.pgroup.remote;

/**
 * A launched process that has ended: the exe string it was launched with and its exit code.
 */
public class ProcessStatus
{
	/**
	 * Set once in the package-private constructor, so only code in com.pgroup.remote creates a
	 * status.
	 */
	private final String exe;
	private final int exitcode;

	ProcessStatus(String exe, int exitcode)
	{
		this.exe = exe;
		this.exitcode = exitcode;
	}

	public String getExe()
	{
		return exe;
	}

	public int getExitcode()
	{
		return exitcode;
	}

	public String toString()
	{
		return "exe=" + exe + ", exit code=" + exitcode;
	}
}

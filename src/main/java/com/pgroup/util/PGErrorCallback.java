package com.pgroup.util;

import java.io.PrintStream;

/**
 * Called by PGError on an unrecoverable error, before it ends the program.
 */
public interface PGErrorCallback
{
	/** appends the application's own section to the error log */
	void logErrorInfo(PrintStream ps);

	/** last chance to shut down cleanly; must not exit */
	void preErrorExit();
}

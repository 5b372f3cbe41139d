package com.pgroup.util;

import java.awt.Frame;
import java.io.PrintStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reports errors. Severity 1 is fatal: an error dialog, an error log on standard error (ending with
 * the callback's section), the callback's preErrorExit, then exit 1. Severity 2 shows an error
 * dialog and goes on. Severity 3 writes a warning line to standard error. The category is only
 * printed.
 */
public class PGError
{
	private final boolean dialogs;
	private final String appName;
	private PGErrorCallback callback;
	private Frame parentFrame;

	private int category;
	private int severity;
	private String message;
	private Throwable thrown;

	/** dialogs: show error dialogs (false only logs) */
	public PGError(boolean dialogs, String appName, PGErrorCallback callback)
	{
		this.dialogs = dialogs;
		this.appName = appName;
		this.callback = callback;
	}

	public void setCallbackObject(PGErrorCallback callback)
	{
		this.callback = callback;
	}

	public void setParentFrame(Frame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	/** stores an error for a later report() */
	public synchronized void init(int category, int severity, String message, Throwable thrown)
	{
		this.category = category;
		this.severity = severity;
		this.message = message;
		this.thrown = thrown;
	}

	public int getCategory()
	{
		return category;
	}

	public int getSeverity()
	{
		return severity;
	}

	public String getMessage()
	{
		return message;
	}

	public Throwable getThrown()
	{
		return thrown;
	}

	public void report(int category, int severity, String message, Throwable thrown)
	{
		init(category, severity, message, thrown);
		report();
	}

	/** reports what init stored */
	public void report()
	{
		// The throwable goes in on its own line through its toString; the stack trace appears only
		// in the fatal error log.
		String text = message + (thrown == null ? "" : "\n" + thrown);
		// Severity 3 and higher only warn. Severity 2, 0 or a negative value logs and shows a
		// dialog but never exits.
		if (severity >= 3) {
			System.err.println(appName + " warning (category " + category + "): " + text);
			return;
		}
		System.err.println(appName + " error (category " + category + ", severity " + severity
				+ "): " + text);
		if (dialogs) {
			// The dialog blocks until it is dismissed, so a fatal error waits for the user before
			// exiting.
			showDialog(text, severity == 1 ? "Fatal Error" : "Error");
		}
		// Order for a fatal error: the error log (with the callback's section), then preErrorExit,
		// then exit status 1.
		if (severity == 1) {
			writeErrorLog(System.err);
			if (callback != null) {
				callback.preErrorExit();
			}
			System.exit(1);
		}
	}

	private void writeErrorLog(PrintStream ps)
	{
		ps.println(appName + " error log");
		ps.println("------------------------------------");
		ps.println(message);
		if (thrown != null) {
			thrown.printStackTrace(ps);
		}
		ps.println("------------------------------------");
		if (callback != null) {
			callback.logErrorInfo(ps);
		}
	}

	private void showDialog(final String text, final String kind)
	{
		Runnable show = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parentFrame, text, appName + " " + kind,
						JOptionPane.ERROR_MESSAGE);
			}
		};
		// invokeAndWait throws when called on the event thread, so the dialog runs directly there.
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(show);
		} catch (Exception e) {
			System.err.println(appName + ": cannot show the error dialog: " + e);
		}
	}
}

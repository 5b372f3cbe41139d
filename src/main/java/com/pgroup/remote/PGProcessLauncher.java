package com.pgroup.remote;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import com.pgroup.util.PGError;

/**
 * Starts the debug engine and the MPI launcher, locally or through ssh. A launched engine binds its
 * listener ports itself and prints them on its first output line, blank-separated, in the order
 * command, I/O[, MPI]; the launcher returns them. The rest of every launched process's output is
 * handed out by pollProcessOutput, and each ended process is reported once by pollProcessStatus.
 */
public class PGProcessLauncher
{
	/**
	 * Output chunks from all launched processes, interleaved in the order they arrive.
	 */
	private final LinkedBlockingQueue<String> output = new LinkedBlockingQueue<String>();
	private final LinkedBlockingQueue<ProcessStatus> ended = new LinkedBlockingQueue<ProcessStatus>();

	/** parent: owner for launcher dialogs (it shows none) */
	public PGProcessLauncher(Frame parent)
	{
	}

	public void init()
	{
	}

	public PGLaunchStatus launchLocal(String exe, String args, int nListenerPorts,
			HashMap<String, String> env)
	{
		// exe and args are joined and then split again, so quotes in either one group words, and
		// blanks split them.
		ProcessBuilder pb = new ProcessBuilder(splitArgs(exe + " " + args));
		if (env != null) {
			// These entries are added over the inherited environment; an entry with the same name
			// replaces the inherited one.
			pb.environment().putAll(env);
		}
		return launch(pb, exe, nListenerPorts);
	}

	/** runs ssh -p sshPort [user@]host [env NAME=VALUE ...] exe args */
	public PGLaunchStatus launchRemote(String exe, String args, int nListenerPorts, String host,
			String user, int sshPort, HashMap<String, String> env, Preferences prefsNode)
	{
		StringBuilder command = new StringBuilder();
		if (env != null && !env.isEmpty()) {
			command.append("env");
			for (Map.Entry<String, String> e : env.entrySet()) {
				// Each value goes in single quotes, and an embedded quote becomes '\'' so the
				// remote shell reads it literally.
				command.append(" " + e.getKey() + "='" + e.getValue().replace("'", "'\\''") + "'");
			}
			command.append(" ");
		}
		command.append(exe + " " + args);
		ArrayList<String> argv = new ArrayList<String>();
		argv.add("ssh");
		argv.add("-o");
		// BatchMode makes ssh fail instead of prompting for a password, since no terminal is
		// attached to answer.
		argv.add("BatchMode=yes");
		argv.add("-p");
		argv.add(Integer.toString(sshPort));
		// Without a user name, ssh uses its default login.
		argv.add(user == null || user.isEmpty() ? host : user + "@" + host);
		argv.add(command.toString());
		return launch(new ProcessBuilder(argv), exe, nListenerPorts);
	}

	/** the next chunk of launched processes' output, or null after timeoutMs */
	public String pollProcessOutput(int timeoutMs)
	{
		try {
			return output.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/** a launched process that has ended, each once, or null after timeoutMs */
	public ProcessStatus pollProcessStatus(int timeoutMs)
	{
		try {
			return ended.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Splits a command line on blanks; double quotes keep a token together and are dropped.
	 */
	static ArrayList<String> splitArgs(String line)
	{
		ArrayList<String> argv = new ArrayList<String>();
		StringBuilder token = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				// A quote toggles quoting and starts a token, so "" yields an empty argument.
				quoted = !quoted;
				if (token == null) {
					token = new StringBuilder();
				}
			} else if (Character.isWhitespace(c) && !quoted) {
				if (token != null) {
					argv.add(token.toString());
					token = null;
				}
			} else {
				if (token == null) {
					token = new StringBuilder();
				}
				token.append(c);
			}
		}
		if (token != null) {
			argv.add(token.toString());
		}
		return argv;
	}

	private PGLaunchStatus launch(ProcessBuilder pb, final String exe, final int nListenerPorts)
	{
		final Process process;
		// stderr is merged so that error messages reach both the port scan and the output queue.
		pb.redirectErrorStream(true);
		try {
			process = pb.start();
		} catch (IOException e) {
			return failed("Cannot start " + exe + ": " + e.getMessage(), e);
		}
		final CompletableFuture<ArrayList<Integer>> ports = new CompletableFuture<ArrayList<Integer>>();
		final StringBuilder early = new StringBuilder();
		final Thread reader = new Thread("launcher output " + exe) {
			public void run() {
				readOutput(process, nListenerPorts, ports, early);
			}
		};
		// Daemon threads do not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
		Thread reaper = new Thread("launcher reaper " + exe) {
			public void run() {
				try {
					int code = process.waitFor();
					// Joining the reader first means all output is queued before the end of the
					// process is reported.
					reader.join();
					ended.add(new ProcessStatus(exe, code));
				} catch (InterruptedException e) {
					// the JVM is ending
				}
			}
		};
		reaper.setDaemon(true);
		reaper.start();
		// When no ports are expected, returns at once with an empty list.
		if (nListenerPorts <= 0) {
			return new PGLaunchStatus(new ArrayList<Integer>());
		}
		ArrayList<Integer> list;
		try {
			// Blocks until the reader finds the ports line or the output ends.
			list = ports.get();
		} catch (InterruptedException | ExecutionException e) {
			list = null;
		}
		if (list == null) {
			String text;
			synchronized (early) {
				text = early.toString();
			}
			return failed(exe + " ended before it announced its listener ports.\n" + text, null);
		}
		return new PGLaunchStatus(list);
	}

	/**
	 * Reads the process output: lines up to the one that holds the listener ports are kept for the
	 * error text, the rest goes to the output queue in chunks.
	 */
	private void readOutput(Process process, int nListenerPorts,
			CompletableFuture<ArrayList<Integer>> ports, StringBuilder early)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			if (nListenerPorts > 0) {
				String line;
				while ((line = in.readLine()) != null) {
					ArrayList<Integer> found = parsePorts(line, nListenerPorts);
					if (found != null) {
						// The first completion wins, so the later complete(null) in finally has no
						// effect here.
						ports.complete(found);
						break;
					}
					synchronized (early) {
						// Lines before the ports line are kept only for the failure text.
						early.append(line).append('\n');
					}
				}
			}
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				output.add(new String(buf, 0, n));
			}
		} catch (IOException e) {
			// the stream closed with the process
		} finally {
			// When the output ends without a ports line, this releases launch with null.
			ports.complete(null);
		}
	}

	private static ArrayList<Integer> parsePorts(String line, int nListenerPorts)
	{
		// For example, with nListenerPorts 2, the line " 4001  4002" gives [4001, 4002]. Three
		// numbers, or a word among them, give null.
		String[] words = line.trim().split("\\s+");
		if (words.length != nListenerPorts) {
			return null;
		}
		ArrayList<Integer> ports = new ArrayList<Integer>();
		try {
			for (String w : words) {
				ports.add(Integer.parseInt(w));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return ports;
	}

	private static PGLaunchStatus failed(String message, Throwable thrown)
	{
		PGError error = new PGError(false, "launcher", null);
		error.init(3, 2, message, thrown);
		return new PGLaunchStatus(error);
	}
}

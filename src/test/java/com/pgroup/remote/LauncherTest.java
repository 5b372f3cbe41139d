/*
 * Runs small shell scripts as child processes through the launcher, locally and over ssh, and
 * checks the ports they print, the output that follows, the exit status and failures. A launch
 * returns once the child's line of port numbers is read; later output and the end status are then
 * fetched by polling.
 */
package com.pgroup.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

	@TempDir
	Path dir;

	/**
	 * Writes an executable sh script into the temp directory and returns its path.
	 */
	private String script(String name, String body) throws Exception {
		Path p = dir.resolve(name);
		Files.writeString(p, "#!/bin/sh\n" + body);
		p.toFile().setExecutable(true);
		return p.toString();
	}

	/**
	 * Polls for the end status up to 300 times and gives null if it never comes.
	 */
	private static ProcessStatus waitForEnd(PGProcessLauncher launcher) {
		for (int i = 0; i < 300; i++) {
			ProcessStatus s = launcher.pollProcessStatus(100);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	@Test
	void localLaunchReturnsThePortsAndHandsOnTheRestOfTheOutput() throws Exception {
		// The script writes its first argument to stderr, then the two ports on one line, then a
		// line with MODE, and exits with 3.
		String exe = script("engine", "echo \"$1\" >&2\necho 4001 4002\necho \"after $MODE\"\nexit 3\n");
		PGProcessLauncher launcher = new PGProcessLauncher(null);
		launcher.init();
		HashMap<String, String> env = new HashMap<String, String>();
		env.put("MODE", "local");
		// The quotes keep first arg a single argument; 2 matches the two ports the script prints.
		PGLaunchStatus st = launcher.launchLocal(exe, "\"first arg\"", 2, env);
		assertTrue(st.getSucceeded());
		assertFalse(st.getCancelled());
		assertEquals(List.of(4001, 4002), st.getPorts());

		StringBuilder out = new StringBuilder();
		ProcessStatus status = waitForEnd(launcher);
		for (String s; (s = launcher.pollProcessOutput(100)) != null;) {
			out.append(s);
		}
		// Only the line after the ports is handed on; the stderr line is not among the polled
		// output.
		assertEquals("after local\n", out.toString());
		assertEquals(exe, status.getExe());
		assertEquals(3, status.getExitcode());
		assertTrue(status.toString().contains("exit code=3"));
		// A process's end is reported once, so a second poll finds nothing.
		assertNull(launcher.pollProcessStatus(50));
	}

	@Test
	void aChildThatEndsBeforeItsPortsFailsWithItsOutput() throws Exception {
		String exe = script("broken", "echo cannot open license file\nexit 1\n");
		PGProcessLauncher launcher = new PGProcessLauncher(null);
		// The child prints one line and exits before any port line; a null environment is
		// accepted.
		PGLaunchStatus st = launcher.launchLocal(exe, "", 2, null);
		assertFalse(st.getSucceeded());
		assertTrue(st.getPGError().getMessage().contains("cannot open license file"));
		// The failed launch carries the child's output in its message at severity 2.
		assertEquals(2, st.getPGError().getSeverity());
		// A path that does not exist fails too.
		assertFalse(launcher.launchLocal(dir.resolve("none").toString(), "", 2, null).getSucceeded());
	}

	@Test
	void remoteLaunchGoesThroughSshWithTheEnvironment() throws Exception {
		// The space in the file name is why the call below wraps the path in quotes.
		String exe = script("remote engine", "echo 5001 5002 5003\necho \"env $OMP_NUM_THREADS $1\"\n");
		PGProcessLauncher launcher = new PGProcessLauncher(null);
		HashMap<String, String> env = new HashMap<String, String>();
		env.put("OMP_NUM_THREADS", "4");
		// Needs an ssh server on localhost that lets user me in on port 22; 3 matches the three
		// ports printed.
		PGLaunchStatus st = launcher.launchRemote("\"" + exe + "\"", " -java", 3, "localhost", "me", 22,
				env, null);
		assertTrue(st.getSucceeded(), () -> st.getPGError().getMessage());
		assertEquals(List.of(5001, 5002, 5003), st.getPorts());
		// The remote line shows OMP_NUM_THREADS arrived and -java came through as the first
		// argument.
		assertEquals("env 4 -java\n", launcher.pollProcessOutput(10000));
	}
}

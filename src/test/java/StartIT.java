/*
 * Runs start-up drivers, each in a child JVM, with a jar's jpgdbg.jar ahead of the test class
 * path, the install's bin as library path and a fresh preferences root, then checks the exit code.
 * A driver exits with 3 on any failure. Otherwise it sleeps, so that the program's own exit
 * decides the code. The last test calls the splash in this JVM with a probe class as its target.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Start-up as the installed start script does it, once the install tree is built. */
class StartIT {

	/**
	 * Resolved against the working directory, so the install tree must already be built there.
	 */
	static final String BIN = new File("target/install/bin").getAbsolutePath();

	/** the start script's java line, with debug bits, MPI options and a program to debug */
	public static class Driver {
		public static void main(String[] args) {
			try {
				// The splash gets its image, the main class and the arguments it passes on;
				// +mpiexec_args and -mpiexec_args enclose the MPI arguments, read back as "-n 2".
				new Thread(() -> SplashLoader.main(new String[] { "mountain.png", "jpgdbg", BIN, "-dbgbit", "0x1",
						"-dbgbit", "0x10", "-mpiexec", "stubs/mpiexec", "+mpiexec_args", "-n", "2", "-mpiexec_args", "-exe",
						TestGui.EXAMPLE })).start();
				TestGui.waitFor(() -> TestGui.onEdt(() -> {
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						if (w instanceof splashWindow && w.isShowing()) {
							return true;
						}
					}
					return false;
				}), "the splash");
				TestGui.waitFor(() -> jpgdbg.mainFrame() != null && jpgdbg.mainFrame().isShowing(), "the main window");
				// 0x1 and 0x10 combine to 0x11, which the engine prints as 11, so both -dbgbit
				// options reached it.
				TestGui.waitFor(() -> TestGui.onEdt(() -> TestGui.find(((jpgdbg) jpgdbg.mainFrame()).getDockingManager()
						.getFrame("Program IO"), javax.swing.JTextArea.class, t -> true).getText()
						.contains("pgdebug: debug trace bits 11")), "the engine started with both debug bits");
				Connection mpi = ((jpgdbg) jpgdbg.mainFrame()).connectionMgr.getActiveConnection();
				// The relative mpiexec path is made absolute.
				assertTrue(mpi.isMpi() && mpi.getMpiArgs().equals("-n 2")
						&& mpi.getMpiPath().equals(new File("stubs/mpiexec").getAbsolutePath()), "an MPI connection");
				// After OK on the licence dialog the program exits on its own; the test expects 0.
				TestGui.answerDialog("not licensed to debug locally", "OK");
				Thread.sleep(600_000);
			} catch (Throwable t) {
				t.printStackTrace();
				System.exit(3);
			}
		}
	}

	/**
	 * a -dbgbit value without its 0x: the fatal error dialog, then the error reporter's exit (main is
	 * called without the splash, whose own exit would hide an exception out of main)
	 */
	public static class BadDebugBits {
		public static void main(String[] args) {
			try {
				new Thread(() -> {
					try {
						// Called on its own thread so this thread can answer the dialog; "10"
						// without 0x gives the "For input string" message, and the test expects
						// the reporter's exit code of 1.
						jpgdbg.main(new String[] { BIN, "-dbgbit", "10" });
					} catch (Throwable t) {
						t.printStackTrace();
						System.exit(3);
					}
				}).start();
				TestGui.answerDialog("For input string", "OK");
				Thread.sleep(600_000);
			} catch (Throwable t) {
				t.printStackTrace();
				System.exit(3);
			}
		}
	}

	/** the main window from a jpgdbg.jar that lies outside any bin directory */
	public static class OutsideBin {
		public static void main(String[] args) {
			try {
				new Thread(() -> {
					try {
						// "app" stands where a bin directory would be; the test runs the copied
						// jar from a temp directory.
						jpgdbg.main(new String[] { "app" });
					} catch (Throwable t) {
						t.printStackTrace();
						System.exit(3);
					}
				}).start();
				TestGui.waitFor(() -> jpgdbg.mainFrame() != null && jpgdbg.mainFrame().isShowing(), "the main window");
				System.exit(0);
			} catch (Throwable t) {
				t.printStackTrace();
				System.exit(3);
			}
		}
	}

	/** a target class that keeps the arguments its main receives */
	public static class Probe {
		/**
		 * Volatile, since the test thread polls it.
		 */
		static volatile String[] received;

		public static void main(String[] args) {
			received = args;
		}
	}

	static int run(Class<?> driver) throws Exception {
		return run(driver, BIN);
	}

	/**
	 * The jar comes before the test classes on the class path, so its classes load first; each run
	 * gets a new preferences directory.
	 */
	static int run(Class<?> driver, String jarDir) throws Exception {
		Process p = new ProcessBuilder("java", "-cp", jarDir + "/jpgdbg.jar" + File.pathSeparator
				+ System.getProperty("java.class.path"), "-Djava.library.path=" + BIN, "-Djava.util.prefs.userRoot="
				+ Files.createTempDirectory("prefs"), driver.getName()).inheritIO().start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the program ended");
		return p.exitValue();
	}

	@Test
	void startsBehindTheSplashAndHandsTheOptionsToTheEngine() throws Exception {
		assertEquals(0, run(Driver.class), "ended by the licence check, as the code says");
	}

	@Test
	void aMalformedDebugBitsOptionEndsWithTheFatalErrorDialog() throws Exception {
		assertEquals(1, run(BadDebugBits.class));
	}

	@Test
	void aJarOutsideABinDirectoryStillStarts() throws Exception {
		java.nio.file.Path app = Files.createTempDirectory("app");
		Files.copy(java.nio.file.Path.of(BIN, "jpgdbg.jar"), app.resolve("jpgdbg.jar"));
		assertEquals(0, run(OutsideBin.class, app.toString()));
	}

	@Test
	void theSplashHandsAnEmptyArgumentListWhenNoOptionsFollow() {
		// No options follow the class name, so the target's main must get an empty array rather
		// than null.
		SplashLoader.main(new String[] { "mountain.png", Probe.class.getName() });
		TestGui.waitFor(() -> Probe.received != null, "the target's main");
		assertEquals(0, Probe.received.length);
	}
}

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per test run as its start script does (jpgdbg.main, whose
 * thread becomes the message loop), and lets a test play the engine's side of the command socket.
 */
final class TestGui {

	static final String[] ARGS = { "bin", "-I", "stubs", "-cd", "stubs", "-c", "print 1" };

	private static jpgdbg gui;
	private static PipedOutputStream toGui;
	private static ByteArrayOutputStream fromGui;

	static synchronized jpgdbg gui() {
		if (gui == null) {
			Thread main = new Thread(() -> {
				try {
					jpgdbg.main(ARGS);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}, "jpgdbg main");
			main.setDaemon(true);
			main.start();
			waitFor(() -> jpgdbg.mainFrame() != null && jpgdbg.mainFrame().isShowing(), "the main window");
			gui = (jpgdbg) jpgdbg.mainFrame();
		}
		return gui;
	}

	/** polls for up to 30 s */
	static void waitFor(BooleanSupplier condition, String what) {
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	static <T> T onEdt(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static void onEdt(Runnable run) {
		onEdt(() -> {
			run.run();
			return null;
		});
	}

	/**
	 * Connects the GUI to streams on which the test plays the engine, then does what the
	 * connection manager does after a good handshake.
	 */
	static synchronized void connectFakeEngine() throws IOException {
		gui();
		if (toGui == null) {
			PipedInputStream in = new PipedInputStream(1 << 16);
			toGui = new PipedOutputStream(in);
			fromGui = new ByteArrayOutputStream();
			jpgdbgMessage.setStreams(in, fromGui);
			gui.resumeMessenger();
			jpgdbg.srcConsole.debugProgram(gui.connectionMgr.getActiveConnection());
		}
	}

	/** what the fake engine writes to the GUI */
	static void engineSays(String text) throws IOException {
		toGui.write(text.getBytes(StandardCharsets.ISO_8859_1));
		toGui.flush();
	}

	/** text in a start/end block on the given channel */
	static void engineBlock(String channel, String text) throws IOException {
		engineSays("\u0007>" + channel + " start \n" + text + "\n\u0007>" + channel + " end \n");
	}

	/** what the GUI has sent to the fake engine */
	static String sent() {
		return fromGui.toString(StandardCharsets.ISO_8859_1);
	}

	static void clearSent() {
		fromGui.reset();
	}

	static void waitForSent(String part) {
		waitFor(() -> sent().contains(part), "the GUI to send " + part + "; sent: " + sent());
	}

	static String xml(String tag, String header, String body) {
		return "<?xml version=\"1.0\"?>\n<pgdbgmsg><header><tag>" + tag + "</tag>" + header
				+ "</header><body>" + body + "</body></pgdbgmsg>\n";
	}
}

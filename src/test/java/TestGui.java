import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.IconRowHeader;

import com.pgroup.remote.PGLaunchStatus;
import com.pgroup.remote.PGProcessLauncher;

/**
 * Test helper: starts the program once per test run as its start script does (jpgdbg.main, whose
 * thread becomes the message loop), and lets a test play the engine's side of the command socket.
 */
final class TestGui {

	static final String[] ARGS = { "bin", "-I", "stubs", "-cd", "stubs", "-c", "print 1" };

	private static jpgdbg gui;
	/** the Default connection as the constructor made it */
	static Connection startDefault;
	private static java.io.OutputStream toGui;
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
			startDefault = new Connection(gui.connectionMgr.getActiveConnection());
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
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return call.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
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
		if (toGui != null) {
			return;
		}
		disconnect();
		java.net.InetAddress loopback = java.net.InetAddress.getLoopbackAddress();
		Socket guiSide;
		Socket engineSide;
		try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, loopback)) {
			guiSide = new Socket(loopback, server.getLocalPort());
			engineSide = server.accept();
		}
		toGui = engineSide.getOutputStream();
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		fromGui = sent;
		InputStream fromSocket = engineSide.getInputStream();
		Thread reader = new Thread(() -> {
			try {
				for (int b; (b = fromSocket.read()) >= 0;) {
					sent.write(b);
				}
			} catch (IOException e) {
				// the session ended
			}
		}, "fake engine");
		reader.setDaemon(true);
		reader.start();
		jpgdbgMessage.setStreams(guiSide.getInputStream(), guiSide.getOutputStream());
		gui.resumeMessenger();
		jpgdbg.srcConsole.debugProgram(gui.connectionMgr.getActiveConnection());
		connected = true;
	}

	static final String EXAMPLE = new File("stubs/example.c").getAbsolutePath();
	private static final PGProcessLauncher launcher = new PGProcessLauncher(null);
	private static boolean connected;

	/**
	 * Connects the GUI to the stand-in engine behind the licence check: the engine is launched
	 * with the real launcher, the I/O socket is connected through the Program IO tab, the
	 * command socket's handshake is read and dropped (the stand-in refuses the licence), then
	 * runs what the connection manager runs after a good handshake, the MPI launch first for
	 * MPI connections. The Default connection is set up for stubs/example.c, then by the caller.
	 */
	static synchronized void connectEngine(Consumer<Connection> setup) throws IOException {
		gui();
		disconnect();
		Connection conn = gui.connectionMgr.getActiveConnection();
		Connection start = startDefault;
		conn.setEnvironment(start.getEnvironment());
		conn.setMpiArgs(start.getMpiArgs());
		conn.setMpiPath(start.getMpiPath());
		conn.setPid(start.getPid());
		conn.setScript(start.getScript());
		conn.setSrcDirs(start.getSrcDirs());
		conn.setInitialCmd("");
		conn.setWorkingDir(start.getWorkingDir());
		conn.setIsAttach(start.isAttach());
		conn.setIsCore(start.isCore());
		conn.setIsMpi(start.isMpi());
		conn.setIsRemote(start.isRemote());
		conn.setCoreFile(start.getCoreFile());
		conn.setProgram(EXAMPLE);
		setup.accept(conn);
		String env = conn.getEnvironment();
		String host = conn.isRemote() ? conn.getHostname() : "localhost";
		String pgdebug = new File("stubs/pgdebug").getAbsolutePath();
		String pgdebugArgs = " -java" + (conn.isMpi() ? " -mlup" : "");
		PGLaunchStatus st = conn.isRemote()
				? launcher.launchRemote(conn.getPgiBinDir() + "/pgdebug", pgdebugArgs + " -dbgbit 1", 2, host,
						conn.getUsername(), 22, null, null)
				: launcher.launchLocal(pgdebug, pgdebugArgs, conn.isMpi() ? 3 : 2,
						env.isEmpty() ? null : jpgdbg.srcConsole.splitEnvVars(env));
		if (!st.getSucceeded()) {
			fail(st.getPGError().getMessage());
		}
		ArrayList<Integer> ports = st.getPorts();
		if (!jpgdbg.ioTab.connectIOSocket(host, ports.get(1))) {
			fail("no I/O connection");
		}
		Socket cmd = new Socket(host, ports.get(0));
		InputStream in = cmd.getInputStream();
		StringBuilder handshake = new StringBuilder();
		while (!handshake.toString().endsWith("</pgdbgmsg>\n")) {
			handshake.append((char) in.read());
		}
		toGui = null;
		jpgdbgMessage.setStreams(in, cmd.getOutputStream());
		gui.resumeMessenger();
		if (conn.isMpi()) {
			String mpiArgs = conn.getMpiArgs() + " " + new File("stubs/pgserv").getAbsolutePath() + "  -mlup localhost:"
					+ ports.get(2) + " " + conn.getProgram() + " " + conn.getProgramArgs();
			String mpiexec = conn.getMpiPath().isEmpty() ? "mpiexec" : conn.getMpiPath();
			PGLaunchStatus mpi = launcher.launchLocal(mpiexec, mpiArgs, 0, null);
			if (!mpi.getSucceeded()) {
				fail(mpi.getPGError().getMessage());
			}
		}
		jpgdbg.srcConsole.debugProgram(conn);
		connected = true;
	}

	/** what the launched engines wrote since the last look (a remote engine traces its commands) */
	static String engineOutput() {
		StringBuilder out = new StringBuilder();
		for (String s; (s = launcher.pollProcessOutput(10)) != null;) {
			out.append(s);
		}
		return out.toString();
	}

	/** whether the launched engine has ended since the last look */
	static boolean engineEnded() {
		return launcher.pollProcessStatus(10) != null;
	}

	/** Stop Debugging, as the Debug menu does */
	static synchronized void disconnect() {
		if (connected) {
			onEdt(() -> jpgdbg.srcConsole.doStop());
			connected = false;
			toGui = null;
		}
	}

	/** types text into a field of the Connections tab, found by its label */
	static void setField(String label, String text) {
		onEdt(() -> {
			javax.swing.JLabel l = find(gui.getDockingManager().getFrame("Connections"), javax.swing.JLabel.class,
					x -> x.getText() != null && x.getText().trim().equals(label));
			((javax.swing.text.JTextComponent) l.getLabelFor()).setText(text);
		});
	}

	/** a button of the main window, found by its text */
	static AbstractButton labelled(String text) {
		return onEdt(() -> find(gui(), AbstractButton.class, b -> text.equals(b.getText())));
	}

	/** a menu item of the main window's menu bar */
	static javax.swing.JMenuItem menuItem(String menu, String item) {
		return onEdt(() -> {
			javax.swing.JMenuBar bar = gui.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				if (bar.getMenu(i).getText().equals(menu)) {
					for (java.awt.Component c : bar.getMenu(i).getMenuComponents()) {
						if (c instanceof javax.swing.JMenuItem && item.equals(((javax.swing.JMenuItem) c).getText().trim())) {
							return (javax.swing.JMenuItem) c;
						}
					}
				}
			}
			return null;
		});
	}

	/** runs an action that opens a modal dialog, later on the event thread */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** waits for a showing dialog with the given title */
	static javax.swing.JDialog dialog(String title) {
		AtomicReference<javax.swing.JDialog> found = new AtomicReference<javax.swing.JDialog>();
		waitFor(() -> onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && title.equals(((javax.swing.JDialog) w).getTitle())) {
					found.set((javax.swing.JDialog) w);
					return true;
				}
			}
			return false;
		}), "the dialog " + title);
		return found.get();
	}

	/** waits for a dialog whose text holds the given words, presses its button and returns the text */
	static String answerDialog(String words, String buttonText) {
		AtomicReference<javax.swing.JDialog> found = new AtomicReference<javax.swing.JDialog>();
		waitFor(() -> onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && find(w, javax.swing.JOptionPane.class,
						p -> String.valueOf(p.getMessage()).contains(words)) != null) {
					found.set((javax.swing.JDialog) w);
					return true;
				}
			}
			return false;
		}), "a dialog saying " + words);
		return onEdt(() -> {
			javax.swing.JOptionPane pane = find(found.get(), javax.swing.JOptionPane.class, p -> true);
			find(found.get(), AbstractButton.class, b -> buttonText.equals(b.getText())).doClick();
			return String.valueOf(pane.getMessage());
		});
	}

	/** types keys into a component's key listeners as the keyboard does; '\n' is Return */
	static void type(java.awt.Component c, String keys) {
		onEdt(() -> {
			for (char ch : keys.toCharArray()) {
				int code = ch == '\n' ? java.awt.event.KeyEvent.VK_ENTER : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(ch);
				int mods = ch < ' ' && ch != '\n' ? java.awt.event.InputEvent.CTRL_DOWN_MASK : 0;
				for (java.awt.event.KeyListener l : c.getKeyListeners()) {
					l.keyPressed(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED, 0, mods, code, ch));
					l.keyTyped(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_TYPED, 0, mods,
							java.awt.event.KeyEvent.VK_UNDEFINED, ch));
				}
			}
		});
	}

	/** the first text area of a tab */
	static javax.swing.JTextArea tabText(String tab) {
		return onEdt(() -> find(gui.getDockingManager().getFrame(tab), javax.swing.JTextArea.class, t -> true));
	}

	/** a toolbar button of the main window, found by its tool tip */
	static AbstractButton button(String toolTip) {
		return onEdt(() -> find(gui(), AbstractButton.class, b -> toolTip.equals(b.getToolTipText())));
	}

	static <T extends java.awt.Component> T find(java.awt.Component c, Class<T> type,
			java.util.function.Predicate<T> test) {
		if (type.isInstance(c) && test.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** what the fake engine writes to the GUI */
	static void engineSays(String text) throws IOException {
		toGui.write(text.getBytes(StandardCharsets.ISO_8859_1));
		toGui.flush();
	}

	/** the fake engine ends, closing its side of the command socket */
	static void engineEnds() throws IOException {
		toGui.close();
		toGui = null;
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

	/** the source view shows the file, with its lines table */
	static boolean showing(String file) {
		return onEdt(() -> {
			DbgTextArea area = jpgdbg.srcConsole.getTextArea();
			return area != null && file.equals(area.getFilePgdbg()) && jpgdbg.srcLineConsole.hasLines(file);
		});
	}

	/** the gutter icons of a source line */
	static Icon[] icons(int line) {
		return onEdt(() -> {
			Gutter gutter = jpgdbg.srcConsole.getTextArea().getScrollPane().getGutter();
			IconRowHeader header = find(gutter, IconRowHeader.class, h -> true);
			GutterIconInfo[] infos = header.getTrackingIcons(line - 1);
			Icon[] icons = new Icon[infos.length];
			for (int i = 0; i < infos.length; i++) {
				icons[i] = infos[i].getIcon();
			}
			return icons;
		});
	}

	static boolean has(int line, int iconFlag) {
		Icon want = EditorImages.getIcon(iconFlag);
		for (Icon i : icons(line)) {
			if (i == want) {
				return true;
			}
		}
		return false;
	}

	static void waitForIcon(int line, int iconFlag, String what) {
		waitFor(() -> showing(jpgdbg.srcConsole.getTextArea().getFilePgdbg()) && has(line, iconFlag), what);
	}

	/** the PC arrow on the line, with or without a breakpoint there */
	static void waitForPc(int line, String what) {
		waitFor(() -> showing(jpgdbg.srcConsole.getTextArea().getFilePgdbg())
				&& (has(line, EditorImages.ICON_PC) || has(line, EditorImages.ICON_BP_PC)), what);
	}

	/** presses the mouse on the gutter's icon column at a line of the view */
	static void gutterClick(int line, int button) {
		onEdt(() -> {
			DbgTextArea area = jpgdbg.srcConsole.getTextArea();
			java.awt.Component header = find(area.getScrollPane().getGutter(),
					org.fife.ui.rtextarea.IconRowHeader.class, h -> true);
			try {
				java.awt.Rectangle r = area.getTextArea().modelToView(area.getTextArea().getLineStartOffset(line - 1));
				java.awt.event.MouseEvent e = new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_PRESSED,
						0, 0, 4, r.y + r.height / 2, 1, button == 3, button);
				for (java.awt.event.MouseListener l : header.getMouseListeners()) {
					l.mousePressed(e);
				}
			} catch (javax.swing.text.BadLocationException ex) {
				throw new RuntimeException(ex);
			}
		});
	}
}

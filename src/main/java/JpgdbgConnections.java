/*
 * Builds the Connections tab: a sorted list of named connection profiles beside a form for editing
 * them, with main-menu and popup commands to create, save, rename and delete profiles. Form edits
 * are written straight into the displayed Connection by document, item and action listeners, while
 * savedConnections holds name-keyed copies that serve as the baseline for the dirty asterisk.
 * Connecting starts a worker thread that makes the displayed profile active and launches the debug
 * engine locally or on a remote host. It then connects the engine and I/O sockets to the ports the
 * launcher reports, checks the XML handshake and, for MPI profiles, starts the MPI launcher with
 * the server process. displayConnection and activeConnection are read by both the event thread and
 * the worker thread, so worker-side UI updates go through invokeAndWait.
 */
import com.jidesoft.docking.DockableFrame;
import com.pgroup.comp.PGComponent;
import com.pgroup.plaf.PGOceanTheme;
import com.pgroup.remote.PGLaunchStatus;
import com.pgroup.remote.PGProcessLauncher;
import com.pgroup.remote.ProcessStatus;
import com.pgroup.util.DebugTrace;
import com.pgroup.util.PGError;
import com.pgroup.util.PGObjUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Owns both the form widgets and the connection state, and its public getters such as getProgram
 * read the widgets, so they report the displayed profile and not necessarily activeConnection.
 */
public class JpgdbgConnections implements PGComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Main GUI object, used here to suspend and resume the messenger, persist profiles through
	 * guiPrefs, read the debug bits, clear the timestamp and exit.
	 */
	private jpgdbg jpgdbgGui;

	// Connections tab
	private Tab connectionsTab;

	// Connection tab information (display only)

	// active and displaying are different only when a connection is active
	// and the user clicks on another connection in the list
	private Connection activeConnection;
	/**
	 * Profile shown in the form; field, checkbox and radio listeners write into this object
	 * directly, so edits change the list entry itself and not the saved copy.
	 */
	private Connection displayConnection;
	/**
	 * Set true by the worker thread just before a launch and false by disconnect; it decides the
	 * "(active)" suffix and the Open/Close state once the list empties.
	 */
	private boolean activelyDebugging;

	/**
	 * Renders each Connection through ConnectionListRenderer, which adds an asterisk to entries
	 * that differ from their saved copy.
	 */
	private JList connectionList;
	/**
	 * Holds the live Connection objects; their order is the one left by the last sortConnections
	 * call, and indexes into it are shared with connectionList.
	 */
	private DefaultListModel connectionListModel;

	/**
	 * Name-keyed copies made by save; a list entry is clean only while a copy exists under its
	 * current name and has identical fields.
	 */
	private HashMap<String, Connection> savedConnections;

	/**
	 * Streams of the socket opened by pgdebugConnect; the handshake reads from isPGDebug first,
	 * and only then are both handed to jpgdbgMessage.setStreams.
	 */
	private InputStream isPGDebug;
	/**
	 * Closed only by the local license-failure path in pgdebugHandshake; otherwise its lifetime
	 * follows the messenger it is passed to.
	 */
	private OutputStream osPGDebug;
	/**
	 * First port reported by the launcher; pgdebugLaunch must store it before calling
	 * pgdebugConnect, which reads it.
	 */
	private int pgdebugPort;

	// for MPI: when a connection is made, we also find out what
	// port pgserv is listening on

	// pservArgs and pservPath: for later MPI use
	private int pservPort;
	/**
	 * Extra arguments for the MPI server process; pgdebugLaunch appends " -mlup" to this field
	 * when missing, so the addition persists across later launches and is made only once.
	 */
	private String pservArgs;
	/**
	 * Empty means the server executable is located with getPgiToolPath on each MPI launch.
	 */
	private String pservPath;
	/**
	 * Created and initialised in the constructor; runs the engine and MPI launches and answers the
	 * output and status polls.
	 */
	private PGProcessLauncher launcher;
	/**
	 * Path of the engine executable computed by the most recent launch; empty until the first
	 * launch.
	 */
	private String pgdebugExe;
	/**
	 * MPI launcher command used by the most recent MPI launch; it becomes "mpiexec" when the
	 * profile's MPI path is empty.
	 */
	private String mpiExe;

	// Connection Panel Items
	private JRadioButton localButton;
	private JRadioButton remoteButton;
	private JCheckBox attachCheckBox;
	private JCheckBox coreCheckBox;
	private JCheckBox mpiCheckBox;
	/**
	 * Read-only display of the profile name with its "(active)" or "(inactive)" suffix from
	 * getAnnotatedName.
	 */
	private LabeledTextField nameField;

	/**
	 * Each ConnectionField below is paired with one FIELD_ key through its FieldDocumentListener,
	 * so typing copies its text into the matching setter on displayConnection.
	 */
	private ConnectionField coreField;
	private ConnectionField environmentField;
	private ConnectionField hostField;
	private ConnectionField licenseKeyField;
	private ConnectionField mpiArgsField;
	private ConnectionField mpiPathField;
	private ConnectionField pgiBinDirField;
	private ConnectionField pidField;
	private ConnectionField programField;
	private ConnectionField programArgsField;
	private ConnectionField scriptField;
	private ConnectionField srcDirsField;
	private ConnectionField sshPortField;
	private ConnectionField userField;
	private ConnectionField workingDirField;

	// Bordered Panel Items
	private GroupBorder mpiBorder;
	/**
	 * Each GroupBorder greys its section title when none of its registered fields is enabled; the
	 * General section's border is built without a field reference and registers no fields.
	 */
	private GroupBorder optBorder;
	private GroupBorder remoteBorder;

	// Connections Menu Items
	private JMenu mainMenu;
	/**
	 * Its label and enabled state are refreshed by changeDisplayedConnection, e.g. "Connect build"
	 * when a profile named build is displayed.
	 */
	private JMenuItem connectMainMenu;
	private JMenuItem deleteMainMenu;
	private JMenuItem newMainMenu;
	private JMenuItem renameMainMenu;
	private JMenuItem saveAllMainMenu;
	private JMenuItem saveAsMainMenu;
	private JMenuItem saveMainMenu;

	// Popup Menu Items
	private JPopupMenu contextMenu;
	/**
	 * Popup counterparts of the main-menu items; the save entries are re-enabled or disabled each
	 * time the popup opens.
	 */
	private JMenuItem deleteContextMenu;
	private JMenuItem newContextMenu;
	private JMenuItem renameContextMenu;
	private JMenuItem saveAllContextMenu;
	private JMenuItem saveAsContextMenu;
	private JMenuItem saveContextMenu;

	// Buttons
	private JButton closeButton;
	/**
	 * Labelled "Open" or "Attach" by updateMainButtons_Debug and updateMainButtons_Attach, and
	 * enabled opposite closeButton once a connection is displayed through the list.
	 */
	private JButton openButton;

	// Dimension
	private Dimension dimH5;
	/**
	 * Five-pixel horizontal and vertical spacers shared by all the panel builders.
	 */
	private Dimension dimV5;

	// Load connection information
	protected final String DEFAULT_CONNECTION = "Default";

	/**
	 * The radio labels double as action commands; RadioButtonActionListener treats
	 * CONNECT_TYPE_LOCAL as local and any other command as remote.
	 */
	private final String CONNECT_TYPE_LOCAL = "Local";
	private final String CONNECT_TYPE_REMOTE = "Remote";
	private final String CONNECT_LABEL = "Connect";

	// For each field that can update by keystroke
	// in the connection panel creates a unique
	// number to identify the field.

	private final int FIELD_CORE = 0;
	/**
	 * Keys used by updateField's switch; they must stay distinct, and an unknown key reaches the
	 * default branch and changes nothing.
	 */
	private final int FIELD_ENVIRONMENT = 1;
	private final int FIELD_HOST = 2;
	private final int FIELD_LICENSEKEY = 3;
	private final int FIELD_MPIARGS = 4;
	private final int FIELD_MPIPATH = 5;
	private final int FIELD_PGIBINDIR = 6;
	private final int FIELD_PID = 7;
	private final int FIELD_PROGRAM = 8;
	private final int FIELD_PROGRAMARGS = 9;
	private final int FIELD_SCRIPT = 10;
	private final int FIELD_SRCDIRS = 11;
	private final int FIELD_SSHPORT = 12;
	private final int FIELD_USER = 13;
	private final int FIELD_WORKDIR = 14;

	private final DebugTrace dbgTrace = new DebugTrace(false, "JpgdbgConnections --");

	/**
	 * Order matters: createTab builds every widget before createMenus, and both must finish before
	 * any changeDisplayedConnection call, because updateDisplay enables and disables menu items
	 * and buttons.
	 */
	JpgdbgConnections(jpgdbg jGui, String tabName, int width, int height, Font font, boolean selected) {
		jpgdbgGui = jGui;
		activeConnection = null;
		displayConnection = null;
		activelyDebugging = false;
		pservArgs = "";
		pservPath = "";
		pgdebugExe = "";
		mpiExe= "";
		dimH5 = new Dimension(5, 0);
		dimV5 = new Dimension(0, 5);

		// Created before createTab, which adds the finished form to it.
		connectionsTab = new Tab(tabName, width, height, font);
		createTab(font);
		createMenus();

		// The messenger suspended below is resumed in pgdebugLaunch only after a successful
		// connection has been made.
		launcher = new PGProcessLauncher(jpgdbg.mainFrame());
		launcher.init();

		// Suspended until we are all set up
		jpgdbgGui.suspendMessenger();
	}

	/**
	 * Places the profile list at WEST and the form at CENTER, so the list keeps its preferred
	 * width and the form takes the remaining space.
	 */
	private void createTab(Font font) {
		JPanel connPane = new JPanel();
		connPane.setLayout(new BorderLayout());
		connPane.setBorder(new MatteBorder(2, 2, 2, 2, PGOceanTheme.getBorderColor1()));
		connPane.setOpaque(false);

		JPanel cnPanel = createConnectionsPanel();
		JPanel rightPanel = createFormPanel(font);
		connPane.add(cnPanel, BorderLayout.WEST);
		connPane.add(rightPanel, BorderLayout.CENTER);
		connectionsTab.addComponent(connPane, BorderLayout.CENTER);
	}

	// Configuration methods

	private JPanel createHeaderPanel(JLabel label, int top, int left, int bottom, int right) {
		// The 5x30 rigid area gives the header a height of at least 30 pixels and indents the
		// label by 5 pixels before the glue pushes the rest to the right.
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.LINE_AXIS));
		headerPanel.setBorder(new MatteBorder(top, left, bottom, right, PGOceanTheme.getBorderColor1()));
		headerPanel.setBackground(PGOceanTheme.getGradientColor2());
		headerPanel.add(Box.createRigidArea(new Dimension(5, 30)));
		headerPanel.add(label);
		headerPanel.add(Box.createHorizontalGlue());
		return headerPanel;
	}

	/**
	 * createConnectionList must run before the scroll pane is built, because the pane wraps the
	 * connectionList field it assigns.
	 */
	private JPanel createConnectionsPanel() {
		JPanel cnPanel = new JPanel(new BorderLayout());
		cnPanel.setBorder(new EmptyBorder(6, 6, 3, 6));
		cnPanel.setBackground(PGOceanTheme.getGradientColor2());

		JPanel subPanel = new JPanel();
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.PAGE_AXIS));
		subPanel.setBorder(new MatteBorder(1, 1, 1, 1, PGOceanTheme.getBorderColor1()));
		subPanel.setBackground(PGOceanTheme.getGradientColor2());
		
		// Connection list header
		JPanel headerPanel = createHeaderPanel(new JLabel("Connections "), 0, 0, 1, 0);

		// Connection list
		createConnectionList();
		// The scroll pane border uses the background colour, so only subPanel's matte border is
		// visible around the list.
		JScrollPane jScrollPane = new JScrollPane(connectionList);
		jScrollPane.setOpaque(false);
		jScrollPane.setBorder(new MatteBorder(1, 1, 1, 1, PGOceanTheme.getGradientColor2()));

		subPanel.add(headerPanel);
		subPanel.add(jScrollPane);
		subPanel.add(Box.createVerticalGlue());
		cnPanel.add(subPanel, BorderLayout.EAST);

		return cnPanel;
	}

	/**
	 * Also creates savedConnections, so this method must run before any addConnection or save
	 * call.
	 */
	private void createConnectionList() {
		connectionListModel = new DefaultListModel();
		connectionList = new JList(connectionListModel);
		// Selection is used as a single item throughout: getSelectedValue and getSelectedIndex
		// read only the first selected row.
		connectionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		connectionList.setVisibleRowCount(100);
		connectionList.setBackground(PGOceanTheme.getGradientColor2());
		connectionList.setBorder(new MatteBorder(1, 1, 1, 1, PGOceanTheme.getGradientColor2()));
		connectionList.setCellRenderer(new ConnectionListRenderer());

		connectionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Reacts only to the final event of a selection gesture, so the form reloads once
				// per change rather than once per drag step.
				if (!e.getValueIsAdjusting()) {
					changeDisplayedConnection();
				}
			}
		});

		connectionList.addMouseListener(new ConnectionMouseListener());

		// Binds the Delete key, while the list has focus, to the same confirm-and-delete path as
		// the Delete menu items.
		connectionList.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "deleteConnection");
		connectionList.getActionMap().put("deleteConnection", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				deleteConnectionWithConfirmation();
			}
		});

		savedConnections = new HashMap<String,Connection>();
	}

	/**
	 * Stacks the name row and the type and checkbox row above a scrolling area that holds the
	 * General, Remote, Dirs & Files and MPI sections in that order.
	 */
	private JPanel createFormPanel(Font font) {
		JPanel cnPanel = new JPanel(new BorderLayout());
		cnPanel.setBorder(new EmptyBorder(6, 3, 6, 6));
		cnPanel.setBackground(PGOceanTheme.getGradientColor2());

		// Top panel and below-scroll panel
		JPanel subPanel = new JPanel();
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.PAGE_AXIS));
		subPanel.setBorder(new MatteBorder(1, 1, 1, 1, PGOceanTheme.getBorderColor1()));
		subPanel.setOpaque(false);
		subPanel.add(Box.createRigidArea(dimV5));
		subPanel.add(createConnectionPanel(font));
		subPanel.add(Box.createRigidArea(dimV5));
		subPanel.add(createControlPanel(font));
		subPanel.add(Box.createRigidArea(dimV5));

		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new BoxLayout(subPanel2, BoxLayout.PAGE_AXIS));
		subPanel2.setBackground(PGOceanTheme.getGradientColor2());

		// Scrollbar panel
		JPanel scrollPanel = new JPanel();
		scrollPanel.setLayout(new BoxLayout(scrollPanel, BoxLayout.PAGE_AXIS));
		scrollPanel.setBackground(PGOceanTheme.getBrighterGradientColor2());
		scrollPanel.add(createDebugeePanel(font));
		scrollPanel.add(createRemotePanel(font));
		scrollPanel.add(createMoreOptionsPanel(font));
		scrollPanel.add(createMPIPanel(font));

		// Both scrollbars are always shown, so the form's layout does not shift when sections
		// become larger than the view.
		JScrollPane jScrollPane = new JScrollPane(scrollPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		jScrollPane.setBorder(new MatteBorder(0, 1, 1, 1, PGOceanTheme.getBorderColor1()));
		// A unit increment of 30 pixels scrolls roughly one field row per arrow click instead of
		// the default single pixel.
		jScrollPane.getHorizontalScrollBar().setUnitIncrement(30);
		jScrollPane.getVerticalScrollBar().setUnitIncrement(30);
		jScrollPane.setOpaque(false);

		subPanel2.add(jScrollPane);
		subPanel2.add(Box.createVerticalGlue());

		// Add to tab
		cnPanel.add(subPanel, BorderLayout.NORTH);
		cnPanel.add(subPanel2, BorderLayout.CENTER);

		return cnPanel;
	}

	/**
	 * Each checkbox gets its own CheckBoxListener, and the listener tells the three apart by
	 * comparing the event source with the fields assigned here.
	 */
	private JPanel createCheckBoxes(Font font) {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));

		// Attach
		attachCheckBox = new JCheckBox("Attach");
		attachCheckBox.setToolTipText("Enable debugging a program by " + "attaching to it");
		attachCheckBox.addItemListener(new CheckBoxListener());
		attachCheckBox.setOpaque(false);

		// Core
		coreCheckBox = new JCheckBox("Core");
		coreCheckBox.setToolTipText("Enable core file debugging");
		coreCheckBox.addItemListener(new CheckBoxListener());
		coreCheckBox.setOpaque(false);

		// MPI
		mpiCheckBox = new JCheckBox("MPI");
		mpiCheckBox.setToolTipText("Enable debugging an MPI program");
		mpiCheckBox.addItemListener(new CheckBoxListener());
		mpiCheckBox.setOpaque(false);

		panel.add(attachCheckBox);
		panel.add(coreCheckBox);
		panel.add(mpiCheckBox);
		return panel;
	}

	private JToolBar createConnectionButtons() {
		JToolBar buttonToolBar = new JToolBar();
		buttonToolBar.setFloatable(false);
		buttonToolBar.setOpaque(false);
		buttonToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Open button
		openButton = new JButton("Open");
		openButton.setToolTipText("Open this connection.");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// connect may return without starting anything when the user declines to stop a
				// running session.
				connect();
			}
		});

		// Close button
		closeButton = new JButton("Close");
		closeButton.setToolTipText("Close this connection");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the source display is done here and not inside disconnect, so other
				// callers of disconnect decide for themselves whether to clear it.
				disconnect();
				jpgdbg.srcConsole.clearDisplay();
			}
		});

		buttonToolBar.addSeparator(dimH5);
		buttonToolBar.add(openButton);
		buttonToolBar.addSeparator(dimH5);
		buttonToolBar.add(closeButton);

		return buttonToolBar;
	}

	/**
	 * The name field is read-only here; names change only through the rename and save-as dialogs,
	 * which enforce the naming rules.
	 */
	private JPanel createConnectionPanel(Font font) {
		nameField = new LabeledTextField("Connection", "The name of this connection", 30, font);
		JPanel panel = createGeneralPanel(nameField);
		nameField.capSize();
		nameField.setEditable(false);
		panel.add(Box.createRigidArea(dimH5));
		panel.add(createConnectionButtons());
		panel.add(Box.createHorizontalGlue());
		return panel;
	}

	private JPanel createControlPanel(Font font) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.setOpaque(false);
		panel.add(createTypeRadioButtons());
		panel.add(Box.createHorizontalGlue());
		panel.add(createCheckBoxes(font));
		return panel;
	}

	/**
	 * The General section's GroupBorder is not kept and has no registered fields, so its title
	 * colour is never changed.
	 */
	private JPanel createDebugeePanel(Font font) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);

		// Visual border for General section
		new GroupBorder(new MatteBorder(1, 0, 0, 0, PGOceanTheme.getBorderColor1()), "General", panel);

		// Program
		programField = new ConnectionField("Program", "The program to debug", 30, font, true);
		programField.addDocumentListener(new FieldDocumentListener(FIELD_PROGRAM));
		JPanel progPanel = createGeneralPanel(programField);

		// Program arguments
		programArgsField = new ConnectionField("Program Args", "Pass these arguments to the program " + "being debugged",
			30, font, false);
		programArgsField.addDocumentListener(new FieldDocumentListener(FIELD_PROGRAMARGS));
		JPanel progArgPanel = createGeneralPanel(programArgsField);

		// Environment
		environmentField = new ConnectionField("Environment", "Specify environment variables (i.e., "
				+ "VAR1=value1 VAR2=value2) for the program being debugged.", 30, font, false);
		environmentField.addDocumentListener(new FieldDocumentListener(FIELD_ENVIRONMENT));
		JPanel environmentPanel = createGeneralPanel(environmentField);

		JPanel corePidPanel = new JPanel();
		corePidPanel.setLayout(new BoxLayout(corePidPanel, BoxLayout.LINE_AXIS));
		corePidPanel.setOpaque(false);

		// PID
		pidField = new ConnectionField("PID", "Process ID of program to which to " + "attach", 10, font, true);
		pidField.addDocumentListener(new FieldDocumentListener(FIELD_PID));
		// Starts disabled; updateConditionals enables it only while the attach checkbox is both
		// enabled and selected.
		pidField.setEnabled(false);
		JPanel pidPanel = createGeneralPanel(pidField);
		pidField.capSize();

		// Core
		coreField = new ConnectionField("Core File", "Analyze the specified core dump file", 30, font, true);
		coreField.addDocumentListener(new FieldDocumentListener(FIELD_CORE));
		JPanel corePanel = createGeneralPanel(coreField);

		corePidPanel.add(pidPanel);
		corePidPanel.add(Box.createRigidArea(dimH5));
		corePidPanel.add(corePanel);

		panel.add(Box.createRigidArea(dimV5));
		panel.add(progPanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(progArgPanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(environmentPanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(corePidPanel);
		panel.add(Box.createRigidArea(dimV5));

		return panel;
	}

	/**
	 * Caps the field's height before adding it, so BoxLayout does not stretch a single-line field
	 * vertically.
	 */
	private JPanel createGeneralPanel(LabeledTextField field) {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		field.capHeight();
		panel.add(field.getPanel());
		return panel;
	}

	private JPanel createMoreOptionsPanel(Font font) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);

		// Visual border for section
		optBorder = new GroupBorder(new MatteBorder(1, 0, 0, 0, PGOceanTheme.getBorderColor1()), "Dirs & Files", panel);

		// Working Directory
		workingDirField = new ConnectionField("Working Dir", "Set debugger's working directory to this directory", 30,
			font, false);
		workingDirField.addDocumentListener(new FieldDocumentListener(FIELD_WORKDIR));
		JPanel workPanel = createGeneralPanel(workingDirField);

		// Source Directories
		srcDirsField = new ConnectionField("Source Dirs", "Add a directory to the source search path. Use "
				+ "commas to separate multiple directories.", 30, font, false);
		srcDirsField.addDocumentListener(new FieldDocumentListener(FIELD_SRCDIRS));
		JPanel srcDirPanel = createGeneralPanel(srcDirsField);

		// Start-up file
		scriptField = new ConnectionField("Start Up File", "Debugger runs this command file when debugging begins "
				+ "(replaces .pgdbgrc)", 30, font, false);
		scriptField.addDocumentListener(new FieldDocumentListener(FIELD_SCRIPT));
		JPanel debugCommandPanel = createGeneralPanel(scriptField);

		// With attach selected, the working-directory and script fields are disabled, but the
		// source-directories field stays enabled whenever a profile is displayed, so this title
		// keeps its colour.
		optBorder.addField(workingDirField);
		optBorder.addField(srcDirsField);
		optBorder.addField(scriptField);

		panel.add(Box.createRigidArea(dimV5));
		panel.add(workPanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(srcDirPanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(debugCommandPanel);
		panel.add(Box.createRigidArea(dimV5));

		return panel;
	}

	/**
	 * Both MPI fields start disabled and are enabled by updateConditionals only while the MPI
	 * checkbox is enabled and selected.
	 */
	private JPanel createMPIPanel(Font font) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);

		// Visual border for section
		mpiBorder = new GroupBorder(new MatteBorder(1, 0, 0, 0, PGOceanTheme.getBorderColor1()), "MPI", panel);

		// MPI path
		mpiPathField = new ConnectionField("Command", "Specify the path, including executable, to the MPI "
				+ "launch program (i.e., mpiexec, mpirun).", 30, font, true);
		mpiPathField.addDocumentListener(new FieldDocumentListener(FIELD_MPIPATH));
		mpiPathField.setEnabled(false);
		JPanel mpiPanel = createGeneralPanel(mpiPathField);

		// MPI arguments
		mpiArgsField = new ConnectionField("Arguments", "Pass these arguments to the MPI launch program "
				+ "(i.e., -n 8).", 30, font, false);
		mpiArgsField.addDocumentListener(new FieldDocumentListener(FIELD_MPIARGS));
		mpiArgsField.setEnabled(false);
		JPanel mpiArgsPanel = createGeneralPanel(mpiArgsField);

		mpiBorder.addField(mpiPathField);
		mpiBorder.addField(mpiArgsField);

		panel.add(mpiPanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(mpiArgsPanel);
		panel.add(Box.createRigidArea(dimV5));

		return panel;
	}

	/**
	 * Host and user share a row; all five remote fields are disabled by updateConditionals
	 * whenever the Local button is selected.
	 */
	private JPanel createRemotePanel(Font font) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);

		// Visual border for section
		remoteBorder = new GroupBorder(new MatteBorder(1, 0, 0, 0, PGOceanTheme.getBorderColor1()), "Remote", panel);

		// Hostname
		hostField = new ConnectionField("Host", "Name of remote host", 20, font, true);
		hostField.addDocumentListener(new FieldDocumentListener(FIELD_HOST));
		JPanel hostPanel = createGeneralPanel(hostField);

		// Username
		userField = new ConnectionField("User", "User name on remote host", 20, font, true);
		userField.addDocumentListener(new FieldDocumentListener(FIELD_USER));
		JPanel usernamePanel = createGeneralPanel(userField);

		JPanel hostUsernamePanel = new JPanel();
		hostUsernamePanel.setOpaque(false);
		hostUsernamePanel.setLayout(new BoxLayout(hostUsernamePanel, BoxLayout.LINE_AXIS));
		hostUsernamePanel.add(hostPanel);
		hostUsernamePanel.add(Box.createRigidArea(dimH5));
		hostUsernamePanel.add(usernamePanel);

		// PGI Bin Dir
		pgiBinDirField = new ConnectionField("PGI Bin Dir", "Path to PGI 'bin' directory on remote host (include "
				+ "'bin')", 30, font, true);
		pgiBinDirField.addDocumentListener(new FieldDocumentListener(FIELD_PGIBINDIR));
		JPanel pgiAndLicensePanel = createGeneralPanel(pgiBinDirField);

		// License Key Directories
		licenseKeyField = new ConnectionField("License Keys", "Path to the license key file on the remote host (if not "
				+ "in the 'pgi' directory specified in the PGI Bin Dir).", 30, font, true);
		licenseKeyField.addDocumentListener(new FieldDocumentListener(FIELD_LICENSEKEY));
		JPanel licenseKeyPanel = createGeneralPanel(licenseKeyField);

		// SSH Port
		sshPortField = new ConnectionField("SSH Port", "ssh port on remote host", 30, font, false);
		sshPortField.addDocumentListener(new FieldDocumentListener(FIELD_SSHPORT));
		JPanel sshPortPanel = createGeneralPanel(sshPortField);

		// Registering all five fields makes the Remote title grey exactly when the profile is
		// local, since updateConditionals disables them together.
		remoteBorder.addField(hostField);
		remoteBorder.addField(userField);
		remoteBorder.addField(pgiBinDirField);
		remoteBorder.addField(licenseKeyField);
		remoteBorder.addField(sshPortField);

		panel.add(Box.createRigidArea(dimV5));
		panel.add(hostUsernamePanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(pgiAndLicensePanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(licenseKeyPanel);
		panel.add(Box.createRigidArea(dimV5));
		panel.add(sshPortPanel);
		panel.add(Box.createRigidArea(dimV5));

		return panel;
	}

	/**
	 * The ButtonGroup makes the two buttons mutually exclusive, and a single listener instance
	 * serves both of them.
	 */
	private JPanel createTypeRadioButtons() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.setOpaque(false);

		RadioButtonActionListener radioListener = new RadioButtonActionListener();

		localButton = new JRadioButton(CONNECT_TYPE_LOCAL);
		localButton.setOpaque(false);
		localButton.setActionCommand(CONNECT_TYPE_LOCAL);
		localButton.addActionListener(radioListener);

		remoteButton = new JRadioButton(CONNECT_TYPE_REMOTE);
		remoteButton.setOpaque(false);
		remoteButton.setActionCommand(CONNECT_TYPE_REMOTE);
		remoteButton.addActionListener(radioListener);

		ButtonGroup group = new ButtonGroup();
		group.add(localButton);
		group.add(remoteButton);
		panel.add(localButton);
		panel.add(remoteButton);

		return panel;
	}

	//
	// Getters and Setters
	//

	protected JMenu getMainMenu() {
		return mainMenu;
	}

	/**
	 * Each command gets separate main-menu and popup items because a Swing component can have only
	 * one parent container; each pair calls the same method.
	 */
	private void createMenus() {
		// At construction displayConnection is still null, so this item starts labelled "Connect"
		// and disabled.
		connectMainMenu = jpgdbg.createMenuItem(getConnectMenuItemLabel(), 'C', isConnectMenuItemEnabled());
		connectMainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 connect();
			}
		});

		deleteMainMenu = jpgdbg.createMenuItem("Delete", 'D', true);
		deleteMainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteConnectionWithConfirmation();
			}
		});

		deleteContextMenu = jpgdbg.createMenuItem("Delete", 'D', true);
		deleteContextMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteConnectionWithConfirmation();
			}
		});

		newMainMenu = jpgdbg.createMenuItem("New", 'N', true);
		newMainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newConnection();
			}
		});

		newContextMenu = jpgdbg.createMenuItem("New", 'N', true);
		newContextMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newConnection();
			}
		});

		renameMainMenu = jpgdbg.createMenuItem("Rename", 'R', true);
		renameMainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rename();
			}
		});

		renameContextMenu = jpgdbg.createMenuItem("Rename", 'R', true);
		renameContextMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rename();
			}
		});

		saveMainMenu = jpgdbg.createMenuItem("Save", 'S', true);
		saveMainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConnection();
			}
		});

		saveContextMenu = jpgdbg.createMenuItem("Save", 'S', true);
		saveContextMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConnection();
			}
		});

		saveAllMainMenu = jpgdbg.createMenuItem("Save All", 'L', true);
		saveAllMainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAllConnections();
			}
		});

		saveAllContextMenu = jpgdbg.createMenuItem("Save All", 'L', true);
		saveAllContextMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAllConnections();
			}
		});

		saveAsMainMenu = jpgdbg.createMenuItem("Save As", 'A', true);
		saveAsMainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConnectionAs();
			}
		});

		saveAsContextMenu = jpgdbg.createMenuItem("Save As", 'A', true);
		saveAsContextMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConnectionAs();
			}
		});

		// Make main menu
		mainMenu = new JMenu();
		mainMenu.setMnemonic('C');
		mainMenu.setText("Connections");
		// Save and Save All are recomputed each time the menu opens, because dirtiness is derived
		// on demand by comparing against the saved copies rather than tracked as flags.
		mainMenu.addMenuListener(new SaveMenuListener());
		mainMenu.addMenuListener(new SaveAllMenuListener());
		mainMenu.add(connectMainMenu);
		mainMenu.add(new JSeparator());
		mainMenu.add(newMainMenu);
		mainMenu.add(saveMainMenu);
		mainMenu.add(saveAllMainMenu);
		mainMenu.add(saveAsMainMenu);
		mainMenu.add(renameMainMenu);
		mainMenu.add(deleteMainMenu);

		// Make contextual menu
		contextMenu = new JPopupMenu();
		contextMenu.add(newContextMenu);
		contextMenu.add(saveContextMenu);
		contextMenu.add(saveAllContextMenu);
		contextMenu.add(saveAsContextMenu);
		contextMenu.add(renameContextMenu);
		contextMenu.add(deleteContextMenu);
	}

	protected DockableFrame frame() {
		return connectionsTab.getFrame();
	}

	/**
	 * Null until a default connection is created or a first connect runs; disconnect does not
	 * clear it.
	 */
	public Connection getActiveConnection() {
		return activeConnection;
	}

	/**
	 * Returns an empty string instead of null when no connection has been made active.
	 */
	public String getActiveConnectionName() {
		if (activeConnection != null) {
			return activeConnection.getName();
		} else {
			return "";
		}
	}

	public String getPgdebugExe() {
		return pgdebugExe;
	}

	public String getMpiExe() {
		return mpiExe;
	}

	/**
	 * Example: profile build shows "build (active)" only while it is activeConnection and
	 * activelyDebugging is true; after disconnect it shows "build (inactive)" again.
	 */
	private String getAnnotatedName(Connection cnxn) {
		if (cnxn == null) {
			return "";
		}

		if (cnxn == activeConnection && activelyDebugging) {
			return cnxn.getName() + " (active)";
		} else {
			return cnxn.getName() + " (inactive)";
		}
	}

	/**
	 * These getters read the form widgets, so their values belong to displayConnection, which
	 * differs from activeConnection when the user selects another entry during a session.
	 */
	public String getCore() {
		return coreField.getText();
	}

	public String getEnvironment() {
		return environmentField.getText();
	}

	public String getHostname() {
		return hostField.getText();
	}

	public String getLicenseKey() {
		return licenseKeyField.getText();
	}

	public String getMpiArgs() {
		return mpiArgsField.getText();
	}

	public String getMpiPath() {
		return mpiPathField.getText();
	}

	/**
	 * Stored for the MPI launch; pgdebugLaunch later appends " -mlup" to this value if it lacks
	 * it.
	 */
	public void setPgservArgs(String args) {
		this.pservArgs = args;
	}

	public void setPgservPath(String path) {
		this.pservPath = path;
	}

	public String getPgiBinDir() {
		return pgiBinDirField.getText();
	}

	public String getPid() {
		return pidField.getText();
	}

	public String getProgram() {
		return programField.getText();
	}

	public String getProgramArgs() {
		return programArgsField.getText();
	}

	public String getScript() {
		return scriptField.getText();
	}

	public String getSrcDirs() {
		return srcDirsField.getText();
	}

	public String getSshPort() {
		return sshPortField.getText();
	}

	public String getUsername() {
		return userField.getText();
	}

	public String getWorkingDir() {
		return workingDirField.getText();
	}

	/**
	 * Writing the field fires its document listener, so the displayed profile's program arguments
	 * change too.
	 */
	public void setProgramArgs(String args) {
		programArgsField.setText(args);
	}

	/**
	 * Returns a new list of the map's values in hash order, not list order; the Connection objects
	 * in it are the same copies held in the map.
	 */
	public ArrayList<Connection> getSavedConnections() {
		dbgTrace.print("getSavedConnections");

		ArrayList<Connection> savedConnectionsList = new ArrayList<Connection>();
		Iterator<Connection> it = savedConnections.values().iterator();

		while (it.hasNext()) {
			Connection cnxn = (Connection) it.next();
			savedConnectionsList.add(cnxn);
		}

		return savedConnectionsList;
	}

	/**
	 * Applies one plain font of the given size to every text field, including the read-only name
	 * field.
	 */
	public void setFont(String name, int size) {
		Font font = new Font(name, Font.PLAIN, size);
		coreField.setFont(font);
		environmentField.setFont(font);
		hostField.setFont(font);
		licenseKeyField.setFont(font);
		mpiArgsField.setFont(font);
		mpiPathField.setFont(font);
		nameField.setFont(font);
		pgiBinDirField.setFont(font);
		pidField.setFont(font);
		programField.setFont(font);
		programArgsField.setFont(font);
		scriptField.setFont(font);
		srcDirsField.setFont(font);
		sshPortField.setFont(font);
		userField.setFont(font);
		workingDirField.setFont(font);
	}

	/**
	 * Appends without checking names, which are validated earlier by userSelectsName; the entry is
	 * saved before sorting, and sorting reselects the displayed profile.
	 */
	private void addConnection(Connection cnxn, boolean saveCnxnFlag, boolean sortFlag) {
		dbgTrace.print("adddConnection " + cnxn.getName());
		connectionListModel.addElement(cnxn);
		if (saveCnxnFlag) {
			save(cnxn);
		}

		if (sortFlag) {
			sortConnections();
		}
	}

	/**
	 * Driven by list selection: it loads the selected profile into the form and then sets Open and
	 * Close from whether that profile is the active one.
	 */
	private void changeDisplayedConnection() {
		dbgTrace.print("changeDisplayedConnection");

		Connection cnxn = (Connection) connectionList.getSelectedValue();
		// A null value also appears in the middle of sortConnections, when the model is cleared
		// before being refilled.
		if (cnxn == null) {
			// list is now empty
			if (activelyDebugging) {
				openButton.setEnabled(false);
				closeButton.setEnabled(true);
			}
			else {
				openButton.setEnabled(true);
				closeButton.setEnabled(false);
			}
			return;
		}

		if (cnxn.equals(displayConnection)) {
			// the current selection in connectionList is already
			// being displayed
			// (this occurs when a user changes the name of a displayed
			// connection; Java not only changes the name of the
			// connection, but it also removes and re-adds the same
			// connection to the list; however, it doesn't change
			// the actual selection in the list)
			return;
		}

		changeDisplayedConnection(cnxn);
		// Hides any load progress bar from an earlier session once a different profile is shown.
		jpgdbg.infoPanel.hideLoadProgressBar();

		// Example: with build active and test selected, Open is enabled and Close disabled;
		// selecting build again reverses them.
		if (cnxn.equals(activeConnection)) {
			// we are now displaying an active connection
			openButton.setEnabled(false);
			closeButton.setEnabled(true);
		}
		else {
			openButton.setEnabled(true);
			closeButton.setEnabled(false);
		}
	}

	/**
	 * The timestamp is cleared only when the new connection's type differs from the old one, e.g.
	 * a remote active connection replaced by a local one; cnxn must be non-null because the type
	 * comparison and the trace line dereference it.
	 */
	private void changeActiveConnection(Connection cnxn) {
		if (activeConnection != null) {
			if (activeConnection.isRemote() && !cnxn.isRemote()
			||  !activeConnection.isRemote() && cnxn.isRemote()) {
				jpgdbgGui.clearTimestamp();
			}
		}

		activeConnection = cnxn;

		// Called from the worker thread, so the name field is updated through invokeAndWait when
		// not already on the event thread.
		if (activeConnection == displayConnection) {
			final String p = getAnnotatedName(cnxn);
			if (SwingUtilities.isEventDispatchThread()) {
				nameField.setText(p);
			} else {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							nameField.setText(p);
						}
					});
				} catch (Exception e) { }
			}
		}

		dbgTrace.print("changed activeConnection to " + activeConnection.getName());
	}

	/**
	 * Sets displayConnection before scrolling; the selection event that scrollToConnection may
	 * fire then finds the row already displayed and returns early instead of reloading the form.
	 */
	protected void changeDisplayedConnection(Connection cnxn) {
		dbgTrace.print("changeDisplayedConnection");

		displayConnection = cnxn;
		updateDisplay();

		// A null argument is allowed: updateDisplay clears and disables the form, and no row is
		// selected.
		if (displayConnection != null) {
			scrollToConnection(displayConnection);
		}

		// The guard allows this method to run before createMenus has built the menu items.
		if (connectMainMenu != null) {
			connectMainMenu.setText(getConnectMenuItemLabel());
			connectMainMenu.setEnabled(isConnectMenuItemEnabled());
		}

		dbgTrace.print("changed displayedConnection to "
				+ (displayConnection != null ? displayConnection.getName() : "none"));
	}

	// methods to make or break a pgdebug connection

	// called from the Open button, Connections menu -> Connect and a double click in the list
	protected void connect() {
		dbgTrace.print("connect");

		// The user is asked only when a session is in progress; declining leaves the current
		// session and buttons unchanged.
		if (jpgdbg.userIsDebugging()) {
			if (!userConfirmsStopDebugging()) {
				return;
			} 
		}

		// The launch runs on its own thread so the event thread stays free to show the dialogs the
		// launch posts through invokeAndWait; the buttons switch immediately, before the launch
		// result is known.
		new Thread(new PgdebugConnector(), "PgdebugConnector").start();

		closeButton.setEnabled(true);
		openButton.setEnabled(false);
	}

	/**
	 * Keeps activeConnection, so the name field shows it as "(inactive)" afterwards; only the
	 * session flag and the buttons change.
	 */
	private void disconnect() {
		jpgdbg.srcConsole.doStop();

		activelyDebugging = false;
		nameField.setText(getAnnotatedName(activeConnection));

		closeButton.setEnabled(false);
		openButton.setEnabled(true);
	}

	// methods used for maintaining & updating info about saved
	// connections in the connection list
	private boolean connectionIsDirty(int index) {
		// Dirty when no saved copy exists under the entry's current name or the copy's fields
		// differ; the Default entry, created with saving off, shows as dirty until it is saved.
		Connection dListCnxn = (Connection) connectionListModel.get(index);
		Connection saveCnxn = (Connection) savedConnections.get(dListCnxn.getName());

		if (saveCnxn != null && saveCnxn.fieldsAreIdentical(dListCnxn)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the selected row rather than displayConnection; with no selection (index -1) it reports
	 * clean.
	 */
	private boolean displayConnectionIsDirty() {
		dbgTrace.print("displayConnectionIsDirty");

		int index = connectionList.getSelectedIndex();
		if (index >= 0) {
			return connectionIsDirty(index);
		} else {
			return false;
		}
	}

	/**
	 * Stops at the first dirty entry; an empty list is never dirty.
	 */
	private boolean someConnectionIsDirty() {
		dbgTrace.print("someConnectionIsDirty");

		int size = connectionListModel.getSize();
		for (int i = 0; i < size; i++) {
			if (connectionIsDirty(i)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkForMpich1(String prog) {
		if (prog == null || prog.isEmpty()) return false;

		BufferedReader br;
		String line;
		String[] segs;
		File file;

		if (prog.startsWith("script")) {
			// Only the second space-separated token is used as the path, so "script a b" reads the
			// file a.
			segs = prog.split(" ");
			if (segs.length < 2) return false;
		} else {
			return false;
		}

		file = new File(segs[1]);
		if (file == null || !file.exists() || !file.isFile() || !file.canRead()) {
			return false;
		}

		// A file that cannot be opened counts as "not found", the same as a missing file.
		try {
			br = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			return false;
		}

		// Returns true on the first "print" line containing the fixed marker text or the first
		// "run " line containing " -mpichtv"; a read error returns false.
		try {
			while ((line = br.readLine()) != null) {
				if (line.startsWith("print")) {
					if (line.contains("SGI MPI")) {
						br.close();
						return true;
					}
				} else if (line.startsWith("run ")) {
					if (line.contains(" -mpichtv")) {
						br.close();
						return true;
					}
				}
			}

			br.close();
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds the unsaved, unsorted Default profile from startup values, then displays it and makes
	 * it active without launching anything.
	 */
	protected void createDefaultConnection(String coreField, String environmentField,
			String hostField, String licenseKeyField, String mpiArgsField, String mpiPathField,
			String pgiBinDirField, String pidField, String programField, String programArgsField,
			String scriptField, String srcDirsField, boolean isAttach, String sshPortField,
			boolean isCore, String userField, boolean isMPI, boolean isRemote, String workDirField,
			String extraPgdebugArgs) {

		dbgTrace.print("createDefaultConnection");
		Connection cnxn;

		cnxn = createConnection(this.DEFAULT_CONNECTION, coreField, environmentField, hostField,
				licenseKeyField, mpiArgsField, mpiPathField, pgiBinDirField, pidField, programField,
				programArgsField, scriptField, srcDirsField, isAttach, sshPortField, isCore,
				userField, isMPI, isRemote, workDirField, extraPgdebugArgs, false, false);

		// The program string doubles as a command-file reference: when it names a readable script
		// with one of the markers, the profile is flagged with setIsMpich1.
		if (checkForMpich1(programField)) {
			cnxn.setIsMpich1(true);
		}

		// Displaying first means changeActiveConnection finds the profile also displayed and
		// refreshes the name field with its annotation.
		changeDisplayedConnection(cnxn);
		changeActiveConnection(cnxn);
	}

	// Make a new connection
	protected Connection createConnection(String name, String coreField, String environmentField,
			String hostField, String licenseKeyField, String mpiArgsField, String mpiPathField,
			String pgiBinDirField, String pidField, String programField, String programArgsField,
			String scriptField, String srcDirsField, boolean isAttach, String sshPortField,
			boolean isCore, String userField, boolean isMPI, boolean isRemote, String workDirField,
			String extraPgdebugArgs, boolean saveConnectionFlag, boolean sortFlag) {

		// Returns null only when name is null and the user cancels the prompt; a given name is
		// used as is, without the uniqueness and "Default" checks that userSelectsName applies.
		dbgTrace.print("createConnection");

		// If name not provided get a name
		String cName;
		if (name == null) {
			cName = userSelectsName("");
			if (cName == null) {
				// The user cancelled
				return null;
			}
		} else {
			cName = name;
		}

		// Make the new connection
		Connection cnxn = new Connection(cName, coreField, environmentField, hostField,
				licenseKeyField, mpiArgsField, mpiPathField, pgiBinDirField, pidField, programField,
				programArgsField, scriptField, srcDirsField, isAttach, sshPortField, isCore,
				userField, isMPI, isRemote, workDirField, extraPgdebugArgs);
		// The saveConnectionFlag and sortFlag arguments pass straight through to addConnection.
		addConnection(cnxn, saveConnectionFlag, sortFlag);

		return cnxn;
	}

	/**
	 * Selection listeners are removed while the row is removed and a neighbour selected, so no
	 * intermediate selection event reloads the form; the form is refreshed once at the end.
	 */
	private void deleteDisplayedConnection() {
		dbgTrace.print("deleteDisplayedConnection");

		ListSelectionListener[] lsnrs = connectionList.getListSelectionListeners();

		// this is so if this is the last item in the list being deleted it
		// won't attempt to select another connection in the now-empty list
		for (ListSelectionListener l : lsnrs) {
			connectionList.removeListSelectionListener(l);
		}

		// displayConnection must be in the model, since remove with the -1 that indexOf returns
		// for an absent entry would throw.
		int index = connectionListModel.indexOf(displayConnection);
		Connection cnxn = (Connection) connectionListModel.remove(index);
		savedConnections.remove(cnxn.getName());
		// Both the in-memory copy and the persisted record are dropped by the current name.
		jpgdbgGui.guiPrefs.cnxnRemove(cnxn.getName());
		// Example: deleting row 2 of three leaves size 2, so index 2 equals size and row 1 is
		// selected; deleting the only row gives -1 and nothing is selected.
		if (index == connectionListModel.getSize()) {
			index--;
		}
		if (index >= 0) {
			connectionList.setSelectedIndex(index);
		}
		for (ListSelectionListener l : lsnrs) {
			connectionList.addListSelectionListener(l);
		}

		if (connectionListModel.isEmpty()) {
			changeDisplayedConnection(null);
		} else {
			changeDisplayedConnection((Connection) connectionList.getSelectedValue());
		}
	}

	/**
	 * When the displayed profile is the one being debugged, stopping is confirmed first and
	 * declining aborts the whole delete; the delete itself is confirmed separately, so declining
	 * it leaves the session already stopped.
	 */
	private void deleteConnectionWithConfirmation() {
		dbgTrace.print("deleteConnectionWithConfirmation");

		if (displayConnection.equals(activeConnection) && jpgdbg.userIsDebugging()) {
			if (!userConfirmsStopDebugging())
				return;
			disconnect();
			jpgdbg.srcConsole.clearDisplay();
			jpgdbg.srcConsole.clearSourceCache();
		}

		if (userConfirmsDelete(displayConnection)) {
			deleteDisplayedConnection();
		}
	}

	/**
	 * Stores a copy made with the copy constructor, so later edits to the list entry do not change
	 * the baseline used for the dirty check; with no guiPrefs the copy is kept in memory only.
	 */
	private void save(Connection cnxn) {
		Connection combinedCnxn = new Connection(cnxn);
		savedConnections.put(combinedCnxn.getName(),  combinedCnxn);

		if (jpgdbgGui.guiPrefs != null) {
			jpgdbgGui.guiPrefs.cnxnSave(combinedCnxn);
		}
	}

	// map the fields of the current display connection onto
	// fields in the configuration panel
	protected void updateDisplay() {
		// Called whenever displayConnection changes; in both branches it calls updateMainButtons
		// before setting button states, and the non-null branch ends by running the conditional
		// enabling rules.
		dbgTrace.print("updateDisplay");

		// Unselecting the checkboxes fires CheckBoxListener, which reruns updateConditionals and
		// may enable fields again; the enabling sweep at the end of this branch therefore has to
		// come last to leave everything disabled.
		if (displayConnection == null) {
			connectionList.setEnabled(false);
			
			updateMainButtons();
			openButton.setEnabled(false);
			closeButton.setEnabled(false);

			deleteMainMenu.setEnabled(false);
			renameMainMenu.setEnabled(false);
			saveAsMainMenu.setEnabled(false);
			saveMainMenu.setEnabled(false);
			deleteContextMenu.setEnabled(false);
			renameContextMenu.setEnabled(false);
			saveAsContextMenu.setEnabled(false);
			saveContextMenu.setEnabled(false);

			localButton.setEnabled(false);
			remoteButton.setEnabled(false);
			attachCheckBox.setSelected(false);
			attachCheckBox.setEnabled(false);
			coreCheckBox.setSelected(false);
			coreCheckBox.setEnabled(false);
			mpiCheckBox.setSelected(false);
			mpiCheckBox.setEnabled(false);
			nameField.setText("");
			coreField.setText("");
			environmentField.setText("");
			hostField.setText("");
			licenseKeyField.setText("");
			mpiArgsField.setText("");
			mpiPathField.setText("");
			pgiBinDirField.setText("");
			pidField.setText("");
			programField.setText("");
			programArgsField.setText("");
			scriptField.setText("");
			srcDirsField.setText("");
			sshPortField.setText("");
			userField.setText("");
			workingDirField.setText("");

			nameField.setEnabled(false);
			coreField.setEnabled(false);
			environmentField.setEnabled(false);
			hostField.setEnabled(false);
			licenseKeyField.setEnabled(false);
			mpiArgsField.setEnabled(false);
			mpiPathField.setEnabled(false);
			pgiBinDirField.setEnabled(false);
			pidField.setEnabled(false);
			programField.setEnabled(false);
			programArgsField.setEnabled(false);
			scriptField.setEnabled(false);
			srcDirsField.setEnabled(false);
			sshPortField.setEnabled(false);
			userField.setEnabled(false);
			workingDirField.setEnabled(false);
		} else {
			connectionList.setEnabled(true);

			updateMainButtons();
			// Both buttons are enabled here; when the selection listener is the caller,
			// changeDisplayedConnection() then leaves only one of them enabled.
			openButton.setEnabled(true);
			closeButton.setEnabled(true);

			deleteMainMenu.setEnabled(true);
			renameMainMenu.setEnabled(true);
			saveAsMainMenu.setEnabled(true);
			saveMainMenu.setEnabled(true);
			deleteContextMenu.setEnabled(true);
			renameContextMenu.setEnabled(true);
			saveAsContextMenu.setEnabled(true);
			saveContextMenu.setEnabled(true);

			// Only Local is enabled here; whether Remote may be chosen is decided by
			// updateConditionals from the checkbox states.
			localButton.setEnabled(true);

			nameField.setText(getAnnotatedName(displayConnection));
			// Setting each text fires the field's document listener, which writes the same value
			// back into displayConnection, so the profile is not altered by loading it.
			coreField.setText(displayConnection.getCoreFile());
			environmentField.setText(displayConnection.getEnvironment());
			hostField.setText(displayConnection.getHostname());
			licenseKeyField.setText(displayConnection.getLicenseKey());
			mpiArgsField.setText(displayConnection.getMpiArgs());
			mpiPathField.setText(displayConnection.getMpiPath());
			pgiBinDirField.setText(displayConnection.getPgiBinDir());
			pidField.setText(displayConnection.getPid());
			programField.setText(displayConnection.getProgram());
			programArgsField.setText(displayConnection.getProgramArgs());
			scriptField.setText(displayConnection.getScript());
			srcDirsField.setText(displayConnection.getSrcDirs());
			sshPortField.setText(displayConnection.getSshPort());
			userField.setText(displayConnection.getUsername());
			workingDirField.setText(displayConnection.getWorkingDir());

			nameField.setEnabled(true);
			// The source-directories field is enabled unconditionally because updateConditionals
			// never changes it.
			srcDirsField.setEnabled(true);

			// setSelected fires CheckBoxListener only when the state actually changes, and that
			// listener writes the same flag back and reruns updateConditionals.
			if (displayConnection.isAttach()) {
				attachCheckBox.setSelected(true);
			} else {
				attachCheckBox.setSelected(false);
			}

			if (displayConnection.isCore()) {
				coreCheckBox.setSelected(true);
			} else {
				coreCheckBox.setSelected(false);
			}

			if (displayConnection.isMpi()) {
				mpiCheckBox.setSelected(true);
			} else {
				mpiCheckBox.setSelected(false);
			}

			// setSelected on a radio button fires no action event, so RadioButtonActionListener
			// does not run and isRemote is not rewritten here.
			if (displayConnection.isRemote()) {
				remoteButton.setSelected(true);
			} else {
				localButton.setSelected(true);
			}

			updateConditionals();
		}
	}

	/**
	 * Applies the enabling rules from the radio and checkbox states; a checkbox counts only when
	 * it is both enabled and selected, so a stored flag that the connection type excludes has no
	 * effect.
	 */
	private void updateConditionals() {
		// Enable and disable fields and labels based on state
		// of the connection type and the checkboxes

		if (localButton.isSelected()) {
			if (attachCheckBox.isSelected()) {
				attachCheckBox.setEnabled(true);
				coreCheckBox.setEnabled(false);
				mpiCheckBox.setEnabled(false);
				remoteButton.setEnabled(false);
			} else if (coreCheckBox.isSelected()) {
				attachCheckBox.setEnabled(false);
				coreCheckBox.setEnabled(true);
				mpiCheckBox.setEnabled(false);
				remoteButton.setEnabled(false);
			} else if (mpiCheckBox.isSelected()) {
				attachCheckBox.setEnabled(false);
				coreCheckBox.setEnabled(false);
				mpiCheckBox.setEnabled(true);
				remoteButton.setEnabled(true);
			} else {
				attachCheckBox.setEnabled(true);
				coreCheckBox.setEnabled(true);
				mpiCheckBox.setEnabled(true);
				remoteButton.setEnabled(true);
			}

			hostField.setEnabled(false);
			licenseKeyField.setEnabled(false);
			pgiBinDirField.setEnabled(false);
			sshPortField.setEnabled(false);
			userField.setEnabled(false);
		} else {
			attachCheckBox.setEnabled(false);
			coreCheckBox.setEnabled(false);
			mpiCheckBox.setEnabled(true);
			remoteButton.setEnabled(true);

			hostField.setEnabled(true);
			licenseKeyField.setEnabled(true);
			pgiBinDirField.setEnabled(true);
			sshPortField.setEnabled(true);
			userField.setEnabled(true);
		}

		// Attach disables the launch-only fields and switches the buttons to Attach/Detach; this
		// call overrides the label chosen earlier by updateMainButtons.
		boolean isAttach = false;
		if (attachCheckBox.isEnabled() && attachCheckBox.isSelected()) {
			isAttach = true;
			pidField.setEnabled(true);
			environmentField.setEnabled(false);
			programArgsField.setEnabled(false);
			scriptField.setEnabled(false);
			workingDirField.setEnabled(false);
			updateMainButtons_Attach();
		} else {
			pidField.setEnabled(false);
			environmentField.setEnabled(true);
			programArgsField.setEnabled(true);
			scriptField.setEnabled(true);
			workingDirField.setEnabled(true);
			updateMainButtons_Debug();
		}

		// Core analysis disables environment and program arguments; when core is off they are
		// re-enabled only if attach is not in effect, so attach and core never leave them enabled.
		if (coreCheckBox.isEnabled() && coreCheckBox.isSelected()) {
			coreField.setEnabled(true);
			environmentField.setEnabled(false);
			programArgsField.setEnabled(false);
		} else {
			coreField.setEnabled(false);

			if (!isAttach) {
				environmentField.setEnabled(true);
				programArgsField.setEnabled(true);
			} else {
				environmentField.setEnabled(false);
				programArgsField.setEnabled(false);
			}
		}

		// Example: a remote MPI profile enables both MPI fields, while a local attach profile
		// leaves them disabled because the MPI checkbox itself is disabled.
		if (mpiCheckBox.isEnabled() && mpiCheckBox.isSelected()) {
			mpiArgsField.setEnabled(true);
			mpiPathField.setEnabled(true);
		} else {
			mpiArgsField.setEnabled(false);
			mpiPathField.setEnabled(false);
		}

		// Update bordered panels
		remoteBorder.updateDisplay();
		// The section titles are refreshed after all enabling above, so their colour reflects the
		// final field states.
		optBorder.updateDisplay();
		mpiBorder.updateDisplay();
	}

	/**
	 * Copies one widget's text into the matching setter of displayConnection; callers must ensure
	 * displayConnection is non-null, as FieldDocumentListener does.
	 */
	private void updateField(int field) {
		switch (field) {
			case FIELD_CORE :
				displayConnection.setCoreFile(coreField.getText());
			break;
			case FIELD_ENVIRONMENT :
				displayConnection.setEnvironment(environmentField.getText());
			break;
			case FIELD_HOST :
				displayConnection.setHostname(hostField.getText());
			break;
			case FIELD_LICENSEKEY :
				displayConnection.setLicenseKey(licenseKeyField.getText());
			break;
			case FIELD_MPIARGS :
				displayConnection.setMpiArgs(mpiArgsField.getText());
			break;
			case FIELD_MPIPATH :
				displayConnection.setMpiPath(mpiPathField.getText());
			break;
			case FIELD_PGIBINDIR :
				displayConnection.setPgiBinDir(pgiBinDirField.getText());
			break;
			case FIELD_PID :
				displayConnection.setPid(pidField.getText());
			break;
			case FIELD_PROGRAM :
				displayConnection.setProgram(programField.getText());
			break;
			case FIELD_PROGRAMARGS :
				displayConnection.setProgramArgs(programArgsField.getText());
			break;
			case FIELD_SCRIPT :
				displayConnection.setScript(scriptField.getText());
			break;
			case FIELD_SRCDIRS :
				displayConnection.setSrcDirs(srcDirsField.getText());
			break;
			case FIELD_SSHPORT :
				displayConnection.setSshPort(sshPortField.getText());
			break;
			case FIELD_USER :
				displayConnection.setUsername(userField.getText());
			break;
			case FIELD_WORKDIR :
				displayConnection.setWorkingDir(workingDirField.getText());
			break;
			default :
			break;
		}
	}

	/**
	 * Chooses labels from the stored attach flag; updateConditionals later calls one of the same
	 * methods from the checkbox state, and that later call decides the final labels.
	 */
	private void updateMainButtons() {
		if (displayConnection != null) {
			if (displayConnection.isAttach()) {
				updateMainButtons_Attach();
				return;
			}
		}

		updateMainButtons_Debug();
	}

	private void updateMainButtons_Attach() {
		dbgTrace.print("updateMainButtons_Attach");

		openButton.setText("Attach");
		openButton.setToolTipText("Attach to the specified program (PID).");
		closeButton.setText("Detach");
		closeButton.setToolTipText("Detach from the current program.");
	}

	private void updateMainButtons_Debug() {
		dbgTrace.print("updateMainButtons_Debug");

		openButton.setText("Open");
		openButton.setToolTipText("Open this connection.");
		closeButton.setText("Close");
		closeButton.setToolTipText("Close this connection.");
	}

	// methods to create a new connection or rename or deleted
	// an existing connection
	private void newConnection() {
		dbgTrace.print("newConnection");

		// A blank local profile: all strings empty, every flag false, not saved but sorted; the
		// user is prompted for a name and null is returned on cancel.
		Connection cnxn = createConnection(null, "", "", "", "", "", "", "", "", "", "", "", "",
				false, "", false, "", false, false, "", "", false, true);

		if (cnxn != null) {
			changeDisplayedConnection(cnxn);
		}
	}

	/**
	 * Example: with a profile named test displayed the label is "Connect test"; with none it is
	 * just "Connect".
	 */
	private String getConnectMenuItemLabel() {
		String itemLabel;
		if (displayConnection != null) {
			itemLabel = "Connect " + displayConnection.getName();
		} else {
			itemLabel = "Connect";
		}
		return itemLabel;
	}

	private boolean isConnectMenuItemEnabled() {
		if (displayConnection != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * displayConnection must be non-null; the list entry is renamed first, and the saved copy is
	 * renamed only if one exists under the old name.
	 */
	private void rename() {
		String oldName = displayConnection.getName();
		String newName = renameConnection(displayConnection);

		if (newName != null) {
			renameSavedConnection(oldName, newName);
		}
	}

	/**
	 * Returns null with nothing changed when the prompt is cancelled; otherwise it renames the
	 * entry, the matching source console tab, and re-sorts the list.
	 */
	private String renameConnection(Connection oldConnection) {
		dbgTrace.print("renameConnection");

		String oldName = oldConnection.getName();

		String newName = userSelectsName(oldName);
		if (newName == null) {
			return null;
		}

		oldConnection.setName(newName);
		if (oldConnection == displayConnection) {
			nameField.setText(getAnnotatedName(oldConnection));
		}

		// rename associated source console tab
		jpgdbg.srcConsole.renameConnection(oldName, newName);

		sortConnections();
		// updateUI repaints the list so the new name and its dirty mark show at once.
		connectionList.updateUI();

		return newName;
	}

	/**
	 * Moves the copy to the new key and renames it, so an otherwise unedited entry stays clean
	 * after a rename; names with no saved copy are left alone.
	 */
	private void renameSavedConnection(String oldName, String newName) {
		if (savedConnections.containsKey(oldName)) {
			Connection cnxn = (Connection) savedConnections.remove(oldName);
			cnxn.setName(newName);
			savedConnections.put(newName, cnxn);
			jpgdbgGui.guiPrefs.cnxnRename(oldName, cnxn);
		}
	}

	// Save all
	private void saveAllConnections() {
		// The saved map is rebuilt from the list; a Default entry whose rename is cancelled is
		// left out and no longer counts as saved.
		// The entries are taken before any rename, which re-sorts the list.
		savedConnections.clear();
		Object[] cnxns = connectionListModel.toArray();
		int len = cnxns.length;
		for (int i = 0; i < len; i++) {
			Connection cnxn = (Connection) cnxns[i];
			if (cnxn.getName().equals(DEFAULT_CONNECTION)) {
				if (renameConnection(cnxn) != null) {
					save(cnxn);
				}
			} else {
				save(cnxn);
			}
		}
		// Repaints the list so the asterisks of the entries just saved disappear.
		connectionList.updateUI();
	}

	// Save as
	private void saveDisplayedConnectionAs(String name) {
		// Saves a copy under the new name and displays it; the original entry keeps its edits and
		// stays dirty if it was never saved.
		dbgTrace.print("saveDisplayedConnectionAs " + name);

		Connection cnxn = new Connection(displayConnection);
		cnxn.setName(name);
		addConnection(cnxn, true, true);

		changeDisplayedConnection(cnxn);
	}

	// Save
	private void saveConnection() {
		dbgTrace.print("saveConnection");

		// the default connection must be renamed before it can be saved
		if (displayConnection.getName().equals(DEFAULT_CONNECTION)) {
			if (renameConnection(displayConnection) == null) {
				return;
			}
		}
		save(displayConnection);
	}

	/**
	 * The name prompt starts empty here, unlike rename, which offers the current name.
	 */
	private void saveConnectionAs() {
		dbgTrace.print("saveConnectionAs");

		String newName = userSelectsName("");
		if (newName == null) {
			return;
		}

		saveDisplayedConnectionAs(newName);
	}

	/**
	 * Selects the row only when it differs from the current selection, avoiding a redundant
	 * selection event, then scrolls it into view.
	 */
	private void scrollToConnection(Connection cnxn) {
		dbgTrace.print("scrollToConnection");

		int index = connectionListModel.indexOf(cnxn);

		if (index != connectionList.getSelectedIndex()) {
			connectionList.setSelectedIndex(index);
		}

		connectionList.ensureIndexIsVisible(index);
	}

	/**
	 * Case-sensitive linear search over the visible list, not the saved map, so an unsaved entry
	 * also blocks its name.
	 */
	private boolean connectionExists(String name) {
		dbgTrace.print("connectionExists");

		int size = connectionListModel.getSize();
		for (int i = 0; i < size; i++) {
			Connection cnxn = (Connection) connectionListModel.get(i);
			if (name.equals(cnxn.getName())) {
				return true;
			}
		}
		return false;
	}

	// Sort connections
	protected void sortConnections() {
		dbgTrace.print("sortConnections");

		// Ordering comes from Connection's compareTo, which Collections.sort relies on.
		ArrayList<Connection> sort = new ArrayList<Connection>();
		int size = connectionListModel.getSize();
		for (int i = 0; i < size; i++) {
			sort.add((Connection) connectionListModel.getElementAt(i));
		}
		Collections.sort(sort);

		// Clearing the model fires a null selection that changeDisplayedConnection() only uses to
		// set the buttons; the scroll below reselects the displayed profile, whose selection event
		// then returns early.
		connectionListModel.removeAllElements();
		for (Connection cnxn : sort) {
			connectionListModel.addElement(cnxn);
		}

		scrollToConnection(displayConnection);
	}

	// local host query method
	private String getLocalHostname() {
		// Uses the canonical name, which may be fully qualified; an unresolvable local host yields
		// "unknown-host".
		String hostName = null;
		try {
			hostName = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			hostName = "unknown-host";
		}

		return hostName;
	}

	/**
	 * Treats the remote name as local when it equals the full local name or its first
	 * dot-separated label; e.g. with local "hostA.dom", "hostA" matches but "hostA.other" does
	 * not.
	 */
	private boolean remoteHostIsLocalHost(String remoteHostName, String localHostName) {
		if (remoteHostName == null || localHostName == null) {
			return false;
		}

		if (remoteHostName.equals(localHostName)) {
			return true;
		}

		// The pattern's toString returns the regex source, an escaped dot, so split breaks on
		// literal dots.
		String s = Pattern.compile("\\.").toString();
		String[] segs = localHostName.split(s);
		if (remoteHostName.equals(segs[0])) {
			return true;
		}

		return false;
	}

	// methods to connect to pgdebug

	// choose the port, fire off the socket
	private void pgdebugConnect(String host)
			throws SocketException, UnknownHostException, IOException {
		// Requires pgdebugPort to have been set from the launcher's first port.
		dbgTrace.print("pgdebugConnect, host " + host + ", port " + pgdebugPort);

		// The 65535 value is a receive-buffer size hint passed to the socket before its streams
		// are taken.
		Socket pgdebugSocket = new Socket(host, pgdebugPort);
		pgdebugSocket.setReceiveBufferSize(65535);
		isPGDebug = pgdebugSocket.getInputStream();
		osPGDebug = pgdebugSocket.getOutputStream();
	}

	// determine whether pgdebug is licensed; if not, report
	// failure and shut down jpgdbg; get back pgdebug version number
	private boolean pgdebugHandshake() throws IOException {
		dbgTrace.print("pgdebugHandshake");

		// Read the stream one character at a time; the first
		// five characters (<?xml) are checked to be an XML message

		StringBuilder message = new StringBuilder();
		// Reads one byte at a time, appending each as a char, until the buffer ends with
		// "</pgdbgmsg>\n"; the five-character prefix check only reports and reading continues.
		boolean processingInitialMsg = true;
		while (processingInitialMsg) {
			if (isPGDebug.available() >= 0) {
				message.append(String.valueOf((char) isPGDebug.read()));
				if (message.length() == 5) {
					// ought to be "<?xml"
					if (!message.toString().equals("<?xml")) {
						jpgdbg.err.report(1, 1,
								"pgdebugHandshake: Not receiving XML "
						 + "message; instead: " + message.toString(), null);
					}
				}

				// full message received; pass it to parser
				if (message.toString().endsWith("</pgdbgmsg>\n")) {
					processingInitialMsg = false;
					DebugMessageParser dmp = new DebugMessageParser();
					dmp.loadMessage(message.toString().trim());

					// ensure it's a HANDSHAKE message
					int tag = dmp.getTag();
					// A tag other than 2 is reported as not being a handshake, but processing
					// continues with the license and version checks.
					if (tag != 2) {
						jpgdbg.err.report(1, 1,
								"pgdebugHandshake: Expected "
								+ "HANDSHAKE msg; instead: " + tag, null);
					}

					// if not licensed, stomp and stomp!
					if (!dmp.getHSLicenseOK()) {
						// On a license failure the version string from the message is shown in the
						// dialog; a remote failure disconnects and returns false, while a local
						// failure closes both streams and exits the GUI.
						String version = dmp.getHSdvsn();

						// remote: report and disconnect;
						// local: report and exit
						if (activeConnection.isRemote()) {
							showRemoteLicenseFailure(version);
							disconnect();
							return false;
						}
						else {
							showLocalLicenseFailure(version);
							isPGDebug.close();
							osPGDebug.close();
							jpgdbgGui.finishGuiExit();
						}
					}

					// check for version compatibility:
					// major version must match and minor versions must
					// match or local minor version must be >= remote minor
					// exception: for any connection, Rel Dev is compatible
					if (activeConnection.isRemote()) {
						   // Only remote connections are version-checked; e.g. a remote "18.4"
						   // passes, "18.7" fails the minor rule and "19.1" fails the major rule,
						   // each failure disconnecting and returning false.
						   if (!areVersionsCompatible("18.5", dmp.getHSVersion())) {
							disconnect();
							   return false;
						}
					}

					break;
				}
			}
		}
		return true;
	}

	/**
	 * Equal strings or "Rel Dev" on either side are compatible; otherwise both need exactly two
	 * dot parts with equal majors and a local minor at least the remote one. A form such as
	 * "18.5.1" is reported and yields false.
	 */
	private boolean areVersionsCompatible(String localVersion, String remoteVersion) {
		boolean compatible = false;

		if (localVersion.equals(remoteVersion)) {
			compatible = true;
		}
		else {
			// Rel Dev is compatible with any version
			if (localVersion.equals("Rel Dev") || remoteVersion.equals("Rel Dev")) {
				return true;
			}

			String s = Pattern.compile("\\.").toString();
			String[] localSegs = localVersion.split(s);
			String[] remoteSegs = remoteVersion.split(s);

			if (localSegs.length == 2 && remoteSegs.length == 2) {
				if (localSegs[0].equals(remoteSegs[0])) {
					// A non-numeric minor part throws NumberFormatException here, which reaches
					// pgdebugLaunchProtected and is reported there as a launch failure.
					Integer localMinor = Integer.parseInt(localSegs[1]);
					Integer remoteMinor = Integer.parseInt(remoteSegs[1]);
					if (localMinor >= remoteMinor) {
						compatible = true;
					}
					else {
						compatible = false;
						showMinorVersionMismatch(localVersion, remoteVersion);
					}
				}
				else {
					compatible = false;
					showMajorVersionMismatch(localVersion, remoteVersion);
				}
			}
			else {
				jpgdbg.err.report(1, 3,
						"pgdebugHandshake: Unexpected version number "
						+ "format: " + localVersion + " or " + remoteVersion, null);
			}
		}

		return compatible;
	}

	// determine command line arguments to pgdebug based on
	// user-specified debugging characteristics
	private String getPgdebugArgs() {
		// Example: a remote MPI profile with debug bits 48 and license key k gives " -java -mlup
		// -dbgbit 30 -license-file k", since the bits are written in hex.
		String pgdebugArgs = " -java";
		if (activeConnection.isMpi()) {
			pgdebugArgs += " -mlup";
		}

		int dbgbits = jpgdbgGui.getDbgbits();
		String dbgbitsStr = "";
		if (dbgbits != 0) {
			dbgbitsStr = Integer.toHexString(dbgbits);
		}
		if (dbgbitsStr.length() > 0) {
			pgdebugArgs += " -dbgbit " + dbgbitsStr;
		}

		if (activeConnection.isRemote()) {
			String licenseKey = activeConnection.getLicenseKey();
			if (licenseKey != null && !licenseKey.equals("")) {
				pgdebugArgs += " -license-file " + licenseKey;
			}
		}

		return pgdebugArgs;
	}

	// Get path to exe
	private String getPgiToolPath(String exe) {
		// Remote paths use the profile's bin dir when set; an empty bin dir falls back to the
		// local install dir, with ".exe" added according to the local operating system.
		String pgiBinDir = activeConnection.getPgiBinDir();
		String exePath;

		if (activeConnection.isRemote()) {
			if (pgiBinDir.isEmpty()) {
				// use the default installation directory
				String defaultPgiPath = jpgdbgGui.installDir_Get() +
						File.separator + "bin" + File.separator + exe;
				exePath = appendExeIfNeeded(defaultPgiPath);
			} else {
				// The user is responsible for specifying whether the
				// target is Windows or Linux by specifing the PGI Bin Dir.
				String sep;
				String winSuffix = "";
				// A backslash in the bin dir selects Windows form: "C:\tools\bin" gives
				// "C:\tools\bin\pgdebug.exe", while "/opt/tools/bin" gives
				// "/opt/tools/bin/pgdebug".
				if (pgiBinDir.contains("\\")) {
					// Windows
					sep = "\\";
					winSuffix = ".exe";
				} else {
					// Linux or Mac
					sep = "/";
				}
				exePath = pgiBinDir + sep + exe + winSuffix;
			}
		} else {
			// Get local PGI path
			int bitness;
			String localPgROOT = jpgdbgGui.installDir_Get();

			// On a 32-bit JVM the target is treated as 32-bit without inspecting it; otherwise the
			// bitness is read from the program file under the local install root.
			if (System.getProperty("sun.arch.data.model").equals("32")) {
				// 32 bit java
				bitness = 32;
			} else {
				// otherwise use the bitness of the program being debugged
				bitness = PGObjUtil.getObjectBitness(activeConnection.getProgram(), localPgROOT);
			}

			// 32 bit targets are not supported
			if (bitness == 32) {
				// A 32-bit target produces an error dialog followed by finishGuiExit.
				String msg = "Target architecture not supported.\n\n"
						+ "The debugger will now exit.";
				showMessageDialog_EDT(jpgdbgGui, msg, "Error", JOptionPane.ERROR_MESSAGE);
				jpgdbgGui.finishGuiExit();
			}

			String platformPath = PGObjUtil.setPGIPlatformDir(localPgROOT, bitness);
			String commonPath = "bin" + File.separator + exe;
			String localPath = platformPath + File.separator + commonPath;
			localPath = appendExeIfNeeded(localPath);

			// Quoting keeps a path containing spaces as one token, which matters when it is
			// concatenated into the MPI argument string.
			if (localPath.contains(" ")) {
				localPath = "\"" + localPath + "\"";
			}

			exePath = localPath;
		}
		return exePath;
	}

	/**
	 * Depends on the local os.name, not the target's; e.g. "bin/pgserv" becomes "bin/pgserv.exe"
	 * on Windows, and a path already ending in ".exe" is unchanged.
	 */
	private String appendExeIfNeeded(String path) {
		if (System.getProperty("os.name").contains("Win")) {
			if (!path.endsWith(".exe")) {
				return path + ".exe";
			}
		}

		return path;
	}

	// launch pgdebug and let it go
	public void pgdebugLaunch()
			throws SocketException, UnknownHostException, IOException {
		dbgTrace.print("pgdebugLaunch");

		// Passed as the third argument of both MPI launch calls, the position that carries
		// listenerPorts in the engine launch.
		int launchRtnVal = 0;

		// Nothing happens without an active connection; the worker thread normally sets it from
		// the displayed profile first.
		if (activeConnection == null) {
			return;
		}

		String location = activeConnection.getHostname();
		String local = getLocalHostname();

		// verify that the remote host name has been
		// specified and that it's not the local host name
		if (activeConnection.isRemote()) {
			// An empty host or one naming this machine is rejected with a dialog before any status
			// change or launch.
			if (location == null || location.length() == 0) {
				showRemoteHostIsMissing();
				return;
			} else if (remoteHostIsLocalHost(location, local)) {
				showRemoteHostIsLocal(local);
				return;
			}
		} else {
			// For local sessions the canonical local name is used for both socket connections and
			// the info panel.
			location = local;
		}

		// Get environment variables
		HashMap<String,String> envp_vars = null;
		// An empty environment string passes a null map to the launcher; otherwise splitEnvVars
		// parses strings such as "A=1 B=2".
		String envp_var_str = activeConnection.getEnvironment();
		if (!envp_var_str.isEmpty()) {
			envp_vars = jpgdbg.srcConsole.splitEnvVars(envp_var_str);
		}

		// cache the name of the debugger launcher
		pgdebugExe = getPgiToolPath("pgdebug");

		// arguments for launching it
		String pgdebugArgs = getPgdebugArgs();

		// assume 2 listener ports for basic connections and an
		// additional listener port for pgserv when debugging MPI
		int listenerPorts = 2;
		// Stays 0 for local sessions, where it is not used by launchLocal.
		int sshPort = 0;
		// Engine and debuggee I/O each need a port; MPI adds a third for the server process.
		if (activeConnection.isMpi() == true) {
			listenerPorts = 3;
		}

		// Most early returns below set the status back to USER_DISCONNECTED after the
		// USER_CONNECTING set next.
		PGLaunchStatus pgl = null;
		String launchType = null;

		// debugger is busy
		jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_CONNECTING);

		// common code for launching locally and remotely follows:
		if (activeConnection.isRemote()) {
			String sshPortString = activeConnection.getSshPort();
			// An empty port means 22; a non-numeric value throws NumberFormatException, which
			// pgdebugLaunchProtected reports as a launch failure.
			if (sshPortString == null || sshPortString.equals("")) {
				// Set to system default if not provided.
				sshPort = 22;
			} else {
				sshPort = Integer.parseInt(sshPortString);
			}

			pgl = launcher.launchRemote(pgdebugExe, pgdebugArgs, listenerPorts, location,
					activeConnection.getUsername(), sshPort, envp_vars, jpgdbgGui.guiPrefs.cnxnGetNode());

			launchType = "Remote";
		} else {
			pgl = launcher.launchLocal(pgdebugExe, pgdebugArgs, listenerPorts, envp_vars);
			launchType = "Local";
		}

		// A cancelled launch returns quietly, while a failed one re-reports the launcher's PGError
		// with "Remote" or "Local" prefixed to the message.
		if (pgl.getCancelled()) {
			jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_DISCONNECTED);
			return;
		} else if (!pgl.getSucceeded()) {
			PGError pgl_err = pgl.getPGError();
			jpgdbg.err.init(pgl_err.getCategory(), pgl_err.getSeverity(),
					launchType + " launch failed\n" + pgl_err.getMessage(), pgl_err.getThrown());
			jpgdbg.err.report();
			jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_DISCONNECTED);
			return;
		}

		ArrayList<Integer> ports = pgl.getPorts();
		// An empty port list ends the attempt without a message.
		if (ports.size() == 0) {
			jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_DISCONNECTED);
			return;
		}

		// record port at which to connect to pgdebug
		pgdebugPort = ports.get(0);
		// The first port carries the engine protocol and the second the debuggee's input and
		// output, which is connected before the engine socket.
		dbgTrace.print("pgdebugLaunch: call connectIOSocket " + location + ":" + ports.get(1));

		// connect the socket for debuggee I/O on the second port
		if (!jpgdbg.ioTab.connectIOSocket(location, ports.get(1))) {
			dbgTrace.print("pgdebugLaunch: connectIOSocket failed");
			jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_DISCONNECTED);
			return;
		}

		dbgTrace.print("pgdebugLaunch: after connectIOSocket");

		// if we're debugging MPI, also get the port at which
		// to connect to the pgserv program which will be
		// launched via the MPI launch program
		if (activeConnection.isMpi() == true) {
			// With fewer than three ports an error is reported and pservPort keeps whatever value
			// it had.
			if (ports.size() < 3) {
				jpgdbg.err.report(1, 2, "Connection to MPI debug servers failed", null);
			} else {
				pservPort = ports.get(2);
			}
		}

		// The engine socket is opened only after the I/O socket succeeded, and the handshake must
		// run before the streams are given to jpgdbgMessage.
		pgdebugConnect(location);

		// On handshake failure the status is set to the literal 3 rather than a named constant.
		if (pgdebugHandshake() == false) {
			jpgdbgMessage.setUserStatus(3);
			return;
		}

		// connect to pgdebug reader threads
		jpgdbgMessage.setStreams(isPGDebug, osPGDebug);

		// connection has been made and pgdebug-related readers/writers
		// have been set up
		if (SwingUtilities.isEventDispatchThread()) {
			// The info panel must be updated on the event thread; from the worker thread that is
			// done with invokeAndWait.
			jpgdbg.infoPanel.setConnectionText(activeConnection.getName());
			jpgdbg.infoPanel.setHostText(location);
		} else {
			try {
				final String finalDestination = location;
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						jpgdbg.infoPanel.setConnectionText(activeConnection.getName());
						jpgdbg.infoPanel.setHostText(finalDestination);
					}
				});
			} catch (Exception e) {
				jpgdbg.err.report(1, 3, "Failed to update connection status in UI", null);
			}
		}

		// if not doing MPI, we're done; return
		if (activeConnection.isMpi() != true) {
			// For non-MPI sessions the messenger suspended in the constructor resumes and the
			// console starts debugging the active profile.
			jpgdbgGui.resumeMessenger();
			jpgdbg.srcConsole.debugProgram(activeConnection);
			return;
		}

		// still here? now handle MPI connections
		mpiExe = activeConnection.getMpiPath();
		// An empty MPI path defaults to "mpiexec", and the value is also kept in mpiExe for
		// getMpiExe.
		if (mpiExe.isEmpty()) {
			// Default to mpiexec
			mpiExe = "mpiexec";
		}

		// Use the PGI pgserv unless a path has been set; it is looked up for each launch, as the
		// host and bin dir may change.
		String pserv = pservPath;
		// The server path is recomputed per launch unless set explicitly, since host and bin dir
		// can differ between profiles.
		if (pserv.isEmpty()) {
			pserv = getPgiToolPath("pgserv");
		}

		// Because the suffix is stored back into the field, repeated launches add " -mlup" only
		// once.
		if (!pservArgs.contains("-mlup")) {
			pservArgs += " -mlup";
		}

		// The server takes the bits as one "-d" token, e.g. 48 becomes "-d30", unlike the engine's
		// separate "-dbgbit 30".
		int dbgbits = jpgdbgGui.getDbgbits();
		String dbgbitsStr = "";
		if (dbgbits != 0) {
			dbgbitsStr = Integer.toHexString(dbgbits);
		}
		if (dbgbitsStr != null && dbgbitsStr.length() > 0) {
			dbgbitsStr = "-d" + dbgbitsStr;
		}

		String prog = activeConnection.getProgram();
		// ".exe" is appended only for local programs, following the local OS; remote program paths
		// are used as typed.
		if (!activeConnection.isRemote()) {
			prog = appendExeIfNeeded(prog);
		}

		// assemble final arguments string
		String mpiArgs = activeConnection.getMpiArgs()
			+ " " + pserv
			+ " " + dbgbitsStr
			+ " " + pservArgs
			+ " " + location + ":" + pservPort
			+ " " + prog + " "
			+ activeConnection.getProgramArgs();

		// Example: MPI args "-n 8", server "/b/pgserv", no debug bits, pservArgs " -mlup", host
		// hostA, port 40000, program a.out with args x give "-n 8 /b/pgserv   -mlup hostA:40000
		// a.out x".
		PGLaunchStatus pgmpi = null;
		String mpiLaunchType = null;
		if (activeConnection.isRemote()) {
			pgmpi = launcher.launchRemote(mpiExe, mpiArgs, launchRtnVal,
					location, activeConnection.getUsername(), sshPort, envp_vars,
					jpgdbgGui.guiPrefs.cnxnGetNode());
			mpiLaunchType = "Remote";
		} else {
			pgmpi = launcher.launchLocal(mpiExe, mpiArgs, launchRtnVal, envp_vars);
			mpiLaunchType = "Local";
		}

		// Cancel or failure of the MPI launch returns before the messenger resumes, so
		// debugProgram is not called.
		if (pgmpi.getCancelled()) {
			jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_DISCONNECTED);
			return;
		} else if (!pgmpi.getSucceeded()) {
			PGError pgmpi_err = pgmpi.getPGError();
			jpgdbg.err.init(pgmpi_err.getCategory(), pgmpi_err.getSeverity(), mpiLaunchType + " MPI launch failed\n"
					+ pgmpi_err.getMessage(), pgmpi_err.getThrown());
			jpgdbg.err.report();
			return;
		}

		pgmpi.getPorts();

		// Reached only after both launches succeeded; from here the messenger processes engine
		// messages.
		jpgdbgGui.resumeMessenger();
		jpgdbg.srcConsole.debugProgram(activeConnection);
	}

	/**
	 * Catches every exception from the launch, including socket errors and number-format errors
	 * from port or version parsing, and reports it once as a launch failure.
	 */
	public void pgdebugLaunchProtected() {
		try {
			pgdebugLaunch();
		} catch (Exception e) {
			jpgdbg.err.report(3, 2,
					"Launch of debug engine failed", e);
			return;
		}
	}

	/**
	 * Both polls delegate to the launcher, which identifies its processes by the integer cookie.
	 */
	public String pollPgdebugOutput(int cookie) {
		return launcher.pollProcessOutput(cookie);
	}

	public ProcessStatus pollPgdebugStatus(int cookie) {
		return launcher.pollProcessStatus(cookie);
	}

	// dialogs for reporting problems associated with a specific connection
	private String generalLicensingMsg() {
		 return ("When the debugger verifies a license, it checks that the license\n" +
				 "keys contained in a file called 'license.dat' are valid. If this\n" +
				 "file cannot be found, or if the keys it contains are out of date,\n" +
				 "then the check will fail.\n");
	}

	/**
	 * Shown before the handshake closes the streams and exits the GUI, which is why the text
	 * announces the exit.
	 */
	private void showLocalLicenseFailure(String versionDate) {
		String localHost = getLocalHostname();

		String message =
			"The debugger is not licensed to debug locally on " + localHost + ".\n\n" +
			generalLicensingMsg() + "\n" +
			"Are the keys in your license.dat valid? The PGI debugger\n" +
			"requires PGI date-based keys newer than " + versionDate + ".\n\n" +
			"The debugger will now exit.";

		showMessageDialog_EDT(jpgdbgGui, message, "License Failure", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A warning rather than an error, since the caller only disconnects and the application keeps
	 * running.
	 */
	private void showRemoteLicenseFailure(String versionDate) {
		String remoteHost = activeConnection.getHostname();

		String message =
			"The debugger is not licensed to debug remotely on " + remoteHost + ".\n\n" +
			generalLicensingMsg() + "\n" +
			"Can the remote debugger find the license file? By default\n" +
			"the debugger looks for license.dat in the 'pgi' directory\n" +
			"as specified in the PGI Bin Dir field. Use the License Keys\n" +
			"field to override the default by specifying:\n" +
			"1. The full path to " + remoteHost + "'s license.dat, or\n" +
			"2. The port@host location of your site's license.dat file.\n\n" +
			"Are the keys in license.dat valid? The PGI debugger in\n" +
			activeConnection.getPgiBinDir() + " requires PGI date-\n" +
			"based keys newer than " + versionDate + ".\n";

		showMessageDialog_EDT(jpgdbgGui, message, "License Failure", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shared body of both mismatch dialogs; it lists both versions and suggests matching either
	 * side.
	 */
	private String generalVersioningMsg(String localVersion, String remoteVersion, String remoteHost) {
		return ("There is currently a mismatch:\n\n  "
				+ localVersion + " Local\n"
				+ "  " + remoteVersion + " Remote (" + remoteHost + ")\n\n"
				+ "You have some options, including:\n\n"
				+ "1. Change your local installation to version " + remoteVersion + ", or\n"
				+ "2. Use the PGI Bin Dir field to locate version " + localVersion
				+ " on " + remoteHost + ".\n\n");
	}

	/**
	 * Reached when the majors match but the local minor is lower, e.g. local "18.5" against remote
	 * "18.7".
	 */
	private void showMinorVersionMismatch(String localVersion, String remoteVersion) {
		String remoteHost = activeConnection.getHostname();
		String message = "The minor version of the debugger you are using locally must\n"
				+ "be the same as or newer than the minor version of the debugger\n"
				+ "running on the remote system. "
				+ generalVersioningMsg(localVersion, remoteVersion, remoteHost)
				+ "Note that the major version of the local and remote debuggers\n"
				+ "must always match.";
		showMessageDialog_EDT(jpgdbg.mainGui(), message, "Version Mismatch", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Reached when the major parts differ, e.g. "18.5" against "19.1"; the minor rule is then not
	 * evaluated.
	 */
	private void showMajorVersionMismatch(String localVersion, String remoteVersion) {
		String remoteHost = activeConnection.getHostname();
		String message = "The major version of the debugger you are using locally must\n"
				+ "be the same as the major version of the debugger running on\n"
				+ "the remote system. "
				+ generalVersioningMsg(localVersion, remoteVersion, remoteHost)
				+ "Note that the minor version of the local debugger must also\n"
				+ "be the same as or newer than the minor version of the remote\n"
				+ "debugger.\n";
		showMessageDialog_EDT(jpgdbg.mainGui(), message, "Version Mismatch", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shown before any launch is attempted, so nothing needs undoing.
	 */
	private void showRemoteHostIsMissing() {
		String s = "A host name is required for a remote connection.\n\n"
				 + "Provide the name of the remote host in the Host field or\n"
				 + "change the connection type of " + activeConnection.getName()
				 + " to Local.\n";
		showMessageDialog_EDT(jpgdbg.mainGui(), s, "Remote Host Required", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * The host shown is the canonical local name computed in pgdebugLaunch.
	 */
	private void showRemoteHostIsLocal(String localHost) {
		String s =
			"Remote connections cannot be made to a local host.\n\n" +
			"The Host field of the " + activeConnection.getName() + " connection\n" +
			"specifies the local host " + localHost + ".\n\n" +
			"You have some options, including:\n" +
			"1. Change the connection type to Local, or\n" +
			"2. Change the name in the Host field to that\n" +
			"   of a remote system.\n";
		showMessageDialog_EDT(jpgdbg.mainGui(), s, "Remote Host Required", JOptionPane.WARNING_MESSAGE);
	}

	// displays a modal dialog; execution cannot proceed until
	// the user dismisses the dialog
	private void showMessageDialog_EDT(final Component parent, final String msg, final String title, final int msgType) {
		// From the worker thread the dialog is posted to the event thread and the worker blocks in
		// invokeAndWait until it is dismissed; a failure to post is reported instead of thrown.
		if (SwingUtilities.isEventDispatchThread()) {
			JOptionPane.showMessageDialog(parent, msg, title, msgType);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(parent, msg, title, msgType);
					}
				});
			} catch (Exception e) {
				jpgdbg.err.report(1, 3,
				  "showMessageDialog_EDT call to invokeAndWait failed", e);
			}
		}
	}

	/**
	 * Closing the dialog returns CLOSED_OPTION, which counts as No.
	 */
	private boolean userConfirmsDelete(Connection cnxn) {
		int choice = JOptionPane.showConfirmDialog(jpgdbg.mainGui(), "Delete '" + cnxn.getName() + "' ?",
				"Confirm Deletion?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (choice == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires a non-null activeConnection; attach sessions get wording about detaching, and
	 * closing the dialog counts as No.
	 */
	private boolean userConfirmsStopDebugging() {
		String m;
		if (activeConnection.isAttach()) {
			m = "The program is running. Do you want to stop debugging and detach from it?";
		} else {
			m = "The program is running. Do you want to stop debugging?";
		}

		int choice = JOptionPane.showConfirmDialog(jpgdbg.mainGui(), m,
				"Stop Debugging?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (choice == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only informs; the caller's loop then shows the name prompt again.
	 */
	private void userSelectedInvalidName(String message) {
		String s = message + "\n" + "Please choose another name for this "
				+ "connection.";
		JOptionPane.showMessageDialog(jpgdbg.mainGui(), s,
				"Name Conflict", JOptionPane.INFORMATION_MESSAGE);
	}

	// be sure name is unique within the set of existing connections
	private String userSelectsName(String oldName) {
		// Loops until a valid name is entered or the prompt is cancelled (null); names are
		// trimmed, and "Default", empty, existing and space-containing names are rejected in that
		// order.
		String message;

		String newName = null;
		while (true) {
			// After one rejection oldName holds the rejected text, so later prompts read "Enter
			// connection name:" and show that text again.
			if (oldName.isEmpty()) {
				message = "Enter new connection name:";
			} else {
				message = "Enter connection name:";
			}

			newName = (String) JOptionPane.showInputDialog(jpgdbg.mainGui(),
					message, "Connection Name", JOptionPane.PLAIN_MESSAGE, null, null, oldName);
			if (newName == null) {
				return newName;
			}

			newName = newName.trim();

			// a rejected name is offered again in the next prompt
			oldName = newName;

			// Example: " my run " trims to "my run", passes the first three checks and is rejected
			// for its space, and the next prompt offers "my run" for editing.
			if (newName.equals(DEFAULT_CONNECTION)) {
				userSelectedInvalidName("A connection cannot be named 'Default'.");
				continue;
			}
			if (newName.length() == 0) {
				userSelectedInvalidName("A connection name cannot be empty.");
				continue;
			}
			if (connectionExists(newName)) {
				userSelectedInvalidName("A connection with this name " + "already exists.");
				continue;
			}
			if (newName.contains(" ")) {
				userSelectedInvalidName("A connection name cannot " + "contain spaces.");
				continue;
			}
			break;
		}
		return newName;
	}

	/**
	 * Writes the checkbox state into displayConnection when one is shown, then always reruns the
	 * enabling rules and repaints the list so the dirty mark follows.
	 */
	class CheckBoxListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (displayConnection != null) {
				if (e.getItemSelectable() == attachCheckBox) {
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						displayConnection.setIsAttach(false);
					} else if (e.getStateChange() == ItemEvent.SELECTED) {
						displayConnection.setIsAttach(true);
					}
				} else if (e.getItemSelectable() == coreCheckBox) {
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						displayConnection.setIsCore(false);
					} else if (e.getStateChange() == ItemEvent.SELECTED) {
						displayConnection.setIsCore(true);
					}
				} else if (e.getItemSelectable() == mpiCheckBox) {
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						displayConnection.setIsMpi(false);
					} else if (e.getStateChange() == ItemEvent.SELECTED) {
						displayConnection.setIsMpi(true);
					}
				}
			}

			// the following will also catch the deletion of a connection:
			// updateDisplay will first be called (which will update the
			// display)
			updateConditionals();
			connectionList.updateUI();
		}
	}

	/**
	 * fieldKey selects which FIELD_ case updateField handles for the owning field.
	 */
	class FieldDocumentListener implements DocumentListener {
		private int fieldKey;

		FieldDocumentListener(int fieldKey) {
			this.fieldKey = fieldKey;
		}

		public void insertUpdate(DocumentEvent e) {
			handleDocEvent();
		}

		public void removeUpdate(DocumentEvent e) {
			handleDocEvent();
		}

		/**
		 * Plain text fields fire changedUpdate only for attribute changes, which do not alter the
		 * text.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		// Clearing the fields once no connection is displayed writes nowhere.
		private void handleDocEvent() {
			if (displayConnection != null) updateField(fieldKey);
			connectionList.updateUI();
		}
	}

	/**
	 * One label instance paints every row; its background marks selection, and the asterisk marks
	 * dirty entries.
	 */
	class ConnectionListRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;

		public ConnectionListRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object cnxn, int index, boolean isSelected,
				boolean cellHasFocus) {

			if (isSelected) {
				setBackground(Color.white);
			} else {
				setBackground(PGOceanTheme.getGradientColor2());
			}

			// Dirtiness is recomputed for each painted row by comparing the entry at this index
			// with its saved copy, so every repaint reflects the latest edits.
			if (connectionIsDirty(index)) {
				setText(cnxn.toString() + "*");
			} else {
				setText(cnxn.toString());
			}

			return this;
		}
	}

	/**
	 * Double-click connects the selected profile unless the list is empty; a right press selects
	 * the row under the pointer so the popup acts on it.
	 */
	class ConnectionMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				if (!connectionListModel.isEmpty()) {
					connect();
				}
			}
		}

		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				// locationToIndex returns the nearest row, so a right press below the last row
				// selects that last row.
				int location = connectionList.locationToIndex(e.getPoint());
				connectionList.setSelectedIndex(location);
			}
			// The popup trigger is tested on both press and release because platforms differ in
			// which of the two events carries it.
			maybeShowContextMenu(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowContextMenu(e);
		}

		/**
		 * Save is enabled only when the selected entry is dirty, and Save All when any entry is; a
		 * clean list disables both before the popup opens.
		 */
		private void maybeShowContextMenu(MouseEvent e) {
			if (e.isPopupTrigger()) {
				if (displayConnectionIsDirty()) {
					saveContextMenu.setEnabled(true);
					saveAllContextMenu.setEnabled(true);
				} else if (someConnectionIsDirty()) {
					saveContextMenu.setEnabled(false);
					saveAllContextMenu.setEnabled(true);
				} else {
					saveContextMenu.setEnabled(false);
					saveAllContextMenu.setEnabled(false);
				}
				contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Required fields show a bold label only while enabled, so a disabled required field looks
	 * like an optional one.
	 */
	class ConnectionField extends LabeledTextField {
		private boolean required;

		ConnectionField(String label, String tip, int columns, Font font, boolean required) {
			super(label, tip, columns, font);
			this.required = required;
			if (this.required) {
				setLabelStyle(Font.BOLD);
			} else {
				setLabelStyle(Font.PLAIN);
			}
		}

		/**
		 * The override reapplies the label style and opacity on every enable change, so callers
		 * only call setEnabled.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (enabled == true && this.required == true) {
				setLabelStyle(Font.BOLD);
			} else {
				setLabelStyle(Font.PLAIN);
			}
			if (enabled == true) {
				setOpacity(true);
			} else {
				setOpacity(false);
			}
		}
	}

	// These are the little titled sub-boxes that appear within the
	// connection configuration panel
	class GroupBorder {
		private TitledBorder border;
		private JPanel panel;
		private ArrayList<LabeledTextField> fields;
		private Color origTitleColor;

		/**
		 * Keeps the title's original colour so updateDisplay can restore it after greying.
		 */
		GroupBorder(Border newInnerBorder, String title, JPanel panel) {
			border = new TitledBorder(newInnerBorder, title);
			origTitleColor = border.getTitleColor();
			this.panel = panel;
			this.panel.setBorder(border);
			fields = new ArrayList<LabeledTextField>();
		}

		public void addField(LabeledTextField f) {
			fields.add(f);
		}

		public TitledBorder getBorder() {
			return border;
		}

		/**
		 * Any enabled registered field keeps the original colour; with none enabled, or no fields
		 * registered, the title turns light grey.
		 */
		public void updateDisplay() {
			boolean enabled = false;
			for (LabeledTextField f : fields) {
				if (f.isEnabled()) {
					enabled = true;
					break;
				}
			}
			if (enabled) {
				border.setTitleColor(origTitleColor);
			} else {
				border.setTitleColor(Color.lightGray);
			}
			panel.updateUI();
		}
	}

	/**
	 * Fired only by user clicks, which need a displayed profile: both buttons are disabled while
	 * displayConnection is null.
	 */
	class RadioButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals(CONNECT_TYPE_LOCAL)) {
				displayConnection.setIsRemote(false);
			} else {
				displayConnection.setIsRemote(true);
			}

			updateConditionals();
			connectionList.updateUI();
		}
	}

	class SaveMenuListener implements MenuListener {
		public void menuCanceled(MenuEvent e) {
		}

		public void menuDeselected(MenuEvent e) {
		}

		/**
		 * Runs as the menu opens, so Save reflects the selected entry at that moment.
		 */
		public void menuSelected(MenuEvent e) {
			if (displayConnectionIsDirty()) {
				saveMainMenu.setEnabled(true);
			} else {
				saveMainMenu.setEnabled(false);
			}
		}
	}

	class SaveAllMenuListener implements MenuListener {
		public void menuCanceled(MenuEvent e) {
		}

		public void menuDeselected(MenuEvent e) {
		}

		/**
		 * Enables Save All while any entry in the list differs from its saved copy.
		 */
		public void menuSelected(MenuEvent e) {
			if (someConnectionIsDirty()) {
				saveAllMainMenu.setEnabled(true);
			} else {
				saveAllMainMenu.setEnabled(false);
			}
		}
	}

	// runs on its own thread to connect to and launch the debug engine
	class PgdebugConnector implements Runnable {
		/**
		 * Stops any running session, sets the flag before changeActiveConnection so the name shows
		 * "(active)", makes the displayed profile active, then launches with all errors reported.
		 */
		public void run() {
			dbgTrace.print("PgdebugConnector.run");

			jpgdbg.srcConsole.doStop();
			activelyDebugging = true;
			changeActiveConnection(displayConnection);
			pgdebugLaunchProtected();
		}
	}
}

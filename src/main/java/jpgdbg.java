/*
 * Builds the main window of a Swing debugger front end and relays messages between it and a
 * separate debugger process. main parses the command line, installs the theme, builds the frame on
 * the event thread and loads a native library, then runs messenger on its own thread. That loop
 * has no exit of its own, and the process ends through System.exit in finishGuiExit. Each message
 * is read off the event thread and then handled inside invokeAndWait, which routes text, XML and
 * dump-file bytes to tab consoles that are mostly held in static fields. GuiPreferences restores
 * and saves bounds, fonts, dock layouts and connections through java.util.prefs.
 */
import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.utils.Lm;
import com.pgroup.comp.PGComponent;
import com.pgroup.comp.PGDialog;
import com.pgroup.comp.PGToolFontChooser;
import com.pgroup.comp.PGToolLayout;
import com.pgroup.plaf.PGBorders;
import com.pgroup.plaf.PGOceanTheme;
import com.pgroup.remote.ProcessStatus;
import com.pgroup.util.DebugTrace;
import com.pgroup.util.PGCircBuf;
import com.pgroup.util.PGError;
import com.pgroup.util.PGErrorCallback;
import com.pgroup.util.PGJniUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.DefaultEditorKit;

/**
 * The frame is also the error callback registered with err (logErrorInfo and preErrorExit), the
 * docking holder whose getDockingManager returns the main manager, and one of the components the
 * font chooser updates. Most consoles it builds sit in static fields. Those fields are shared by
 * every instance, and each construction replaces them.
 */
public class jpgdbg extends JFrame
    implements PGComponent, PGErrorCallback, DockableHolder
{
    private static final long serialVersionUID = 1L;

    /**
     * Main docking manager, created in createMainPanel over the panel that later fills the CENTER
     * slot. It is static so GuiPreferences can reach it as jpgdbg.dockingManager, and its layout
     * is stored under topNode plus /dmmain.
     */
    private static DockingManager dockingManager;

    JPanel                      contentPane;
    /**
     * Each tab name does three jobs. It is the DockableFrame key, it is the View menu check box
     * name (createCheckBoxMenuItem copies the text into the name), and it is the string that the
     * frame listeners and GuiPreferences.updateCheckBoxes compare. A tab and its check box stay
     * linked only while these strings match.
     */
    final String                CALLSTACK_TAB      = "Call Stack";
    final String                COMMAND_TAB        = "Command";
    final String                CONNECTIONS_TAB    = "Connections";
    final String                EVENTS_TAB         = "Events";
    final String                GROUPS_TAB         = "Groups";
    final String                LOCALS_TAB         = "Locals";
    final String                MEMORY_TAB         = "Memory";
    final String                MPI_MESSAGES_TAB   = "MPI Messages";
    final String                PROCS_THREADS_TAB  = "Procs & Threads";
    final String                PROGRAM_IO_TAB     = "Program IO";
    final String                REGISTERS_TAB      = "Registers";
    final String                SOURCE_TAB         = "Source";
    final String                STATUS_TAB         = "Status";
    final int                   CALLSTACK_ID       = 0;
    final int                   COMMAND_ID         = 1;
    final int                   EVENTS_ID          = 2;
    final int                   GROUPS_ID          = 3;
    final int                   LOCALS_ID          = 4;
    final int                   MEMORY_ID          = 5;
    final int                   MPI_MESSAGES_ID    = 6;
    final int                   PROCS_THREADS_ID   = 7;
    final int                   REGISTERS_ID       = 8;
    final int                   SOURCE_ID          = 9;
    final int                   STATUS_ID          = 10;

    /**
     * Initial dock index passed to the tab consoles and to setInitIndex. LEFT is used for the
     * Events and Connections tabs, and RIGHT for every other tab that takes one.
     */
    final int                   DOCK_IDX_LEFT      = 0;
    final int                   DOCK_IDX_RIGHT     = 1;

    /**
     * Call Stack tab. It refreshes through updateStack each time its frame tab is shown, and
     * processXML feeds it frames, locations and up/down moves.
     */
    protected JpgdbgStackTab    stackTab;

    private pgdbgConsole        cmdConsole;
    private JPanel              cmdPromptPane;

    private JPanel              groupsPane;
    protected JTextArea         groupsDialogExamples;
    protected JTable            groupsTable;
    protected JButton           addGrpButton;
    protected JButton           modifyGrpButton;
    protected JButton           removeGrpButton;
    /**
     * Carries SUSPEND and RESUME commands from suspendMessenger and resumeMessenger to the
     * messenger loop, which polls it at the start of every turn through suspendIfRequested. The
     * queue is unbounded, so put never waits for room.
     */
    private LinkedBlockingQueue<MessengerCmd> messengerQ;

    private DockableFrame       procsThreadsTab;
    protected JPanel            procsThreadsGrid;
    protected JSlider           zoomSlider;
    protected JButton           bigCellButton;
    protected JButton           smallCellButton;
    private JPanel              processSelectPane;

    /**
     * Program IO tab. It is static, and finishGuiExit closes its socket before saving preferences.
     */
    protected static JpgdbgIO   ioTab;
    /**
     * Docking manager nested inside the Registers tab, with one frame per register group. It has
     * its own profile key (topNode plus /dmregs), its own listener that keeps registerMenuItems in
     * step, and its own pending list in GuiPreferences.
     */
    private static DockingManager regsDockingManager;
    private DockableFrame       registersTab;
    protected JpgdbgConnections connectionMgr;
    /**
     * Holds the connection and host labels and the load progress bar. Its constructor adds its
     * panel to contentPane under INFOBAR, so it can only be built after createMainPanel has
     * assigned contentPane.
     */
    protected static InformationPanel infoPanel;

    // drop down menus that show set names; these remain on the screen
    // even when the source tab is not displayed
    protected LabeledDropDown   currentPTDropDown; // define process/thread text box
    protected LabeledDropDown   applyDropDown;
    protected LabeledDropDown   displayDropDown;

    /**
     * Process/thread set chosen for display. It is read and written only through the synchronized
     * displayPtSet_Get and displayPtSet_Set, and both createContextToolBar and reinitDisplay reset
     * it to an empty string.
     */
    private String              displayPtSet;
    /**
     * Process model code exposed through currentModel_Get and currentModel_Set. reinitDisplay
     * resets it to jpgdbgComponent.MODEL_UNKNOWN.
     */
    private int                 currentModel;

    protected final String      PT_ALL             = "All";
    protected final String      PT_CURR_GROUP      = "Current Group";
    protected final String      PT_CURR_PROC       = "Current Process";
    protected final String      PT_CURR_THREAD     = "Current Thread";
    protected final String      PT_PROC            = "Process";
    protected final String      PT_THREAD          = "Thread";

    /**
     * View menu check boxes, one per tab. Each one is registered with guiPrefs. The main frame
     * listener unchecks it when its tab hides, and updateCheckBoxes sets it from the frame's
     * visibility after a layout loads.
     */
    private JCheckBoxMenuItem   callstackMenuItem;
    private JCheckBoxMenuItem   cmdPromptMenuItem;
    private JCheckBoxMenuItem   eventsMenuItem;
    private JCheckBoxMenuItem   groupsMenuItem;
    private JCheckBoxMenuItem   localsMenuItem;
    private JCheckBoxMenuItem   memoryMenuItem;
    private JCheckBoxMenuItem   mpiMessagesMenuItem;
    private JCheckBoxMenuItem   procsThreadsMenuItem;
    private JCheckBoxMenuItem   ioMenuItem;
    private JMenu               registersMenu;
    private JCheckBoxMenuItem   connectionsMenuItem;
    private JCheckBoxMenuItem   sourceMenuItem;
    private JCheckBoxMenuItem   statusMenuItem;

    /**
     * Labelled Show Selected but named after the Registers tab. Because of that name, the main
     * frame listener and updateCheckBoxes both treat it as the check box for the whole Registers
     * tab.
     */
    private JCheckBoxMenuItem   regsShowSelected;
    // there is one submenu item per register group
    private ArrayList<JCheckBoxMenuItem> registerMenuItems;

    private JMenuItem           printMenuItem;
    private JMenuItem           printPtrMenuItem;
    private JMenuItem           stringMenuItem;
    private JMenuItem           binMenuItem;
    private JMenuItem           octMenuItem;
    private JMenuItem           hexMenuItem;
    private JMenuItem           decMenuItem;
    private JMenuItem           asciiMenuItem;
    private JMenuItem           addrMenuItem;
    private JMenuItem           whatisMenuItem;

    /**
     * dbgGen_SaveDefaults reads this item inside showMainWindow, so createViewMenu must have
     * created it before the constructor calls showMainWindow.
     */
    protected JCheckBoxMenuItem toolTipsMenuItem;

    /**
     * Starts checked. While it is unchecked, savePrefs writes nothing at all. Its own state is not
     * among the saved keys.
     */
    protected JCheckBoxMenuItem savePrefsMenuItem;

    // font chooser stuff
    protected PGToolFontChooser fontChooser;

    // dialog for getting user input for groups tab
    protected PGDialog          groupsDialog;
    protected JTextField        groupDialogNameText;
    protected JTextField        groupDialogCompositionText;
    protected JButton           groupDialogButtonOK;
    protected JButton           groupDialogButtonCancel;

    protected JScrollPane       procsThreadsScrollPane;

    /**
     * Recent messages recorded by trace() for the crash log. logErrorInfo empties it, printing the
     * oldest entry first.
     */
    private PGCircBuf               traceBuf;
    /**
     * Shared channel to the debugger process. messenger reads every incoming message through it
     * and hands it to the consoles, and the exit, quit, go and custom-window code use its state
     * queries.
     */
    protected static jpgdbgMessage  message;
    /**
     * Set only by the PID token in messenger and used only by sendControlC. It stays 0 until that
     * token arrives.
     */
    private static long             pgdebugPID;
    /**
     * Last executable timestamp seen in a TIMESTAMP token. A value of 0 means none has been seen
     * yet, so the first stamp purges nothing. clearTimestamp sets it to -1 so that the next stamp
     * differs and purges.
     */
    private static long         exeTimestamp = 0;
    protected static jpgdbgFileSelector fileSelector;
    protected static jpgdbgProgressTracker loadProgressTracker;
    /**
     * Cursors that setWaitCursor and setDfltCursor swap on srcConsole while a command's output is
     * being gathered.
     */
    protected static Cursor     dflt_cursor;
    protected static Cursor     wait_cursor;
    protected static PGOceanTheme theme;
    /**
     * Program file name. It is loaded from preferences, replaced by a program given on the command
     * line, cleared by restoreDefaults, and written back by savePrefs, where null is stored as an
     * empty string.
     */
    private static String       filename;
    private static Font         displayFont;
    /**
     * Startup font settings. setFont replaces the name and size, and dbgGen_SaveDefaults copies
     * them as the defaults that restoreDefaults brings back. fontStyle is never assigned after
     * this declaration.
     */
    private static String       fontName   = "Monospaced";
    private static int          fontStyle  = Font.PLAIN;
    private static int          fontSize   = 12;

    protected static jpgdbgDialogConsole dialogConsole;
    /**
     * Static editor console. setWaitCursor and setDfltCursor act on it, so createSourcePanel must
     * have built it before messenger handles START, END, ENDQ or STATE tokens.
     */
    protected static JpgdbgEditor srcConsole;
    protected static jpgdbgSrcLineConsole srcLineConsole;
    protected static jpgdbgVariableRollOver variableRollOver;
    protected static jpgdbgDisasm disConsole;
    protected JpgdbgEvents      eventsConsole;
    protected JpgdbgGroups      groupsConsole;
    protected jpgdbgGrid        ptConsole;
    protected JpgdbgLocals      localsConsole;
    protected JpgdbgMemory      memoryConsole;
    protected JpgdbgMPIMessages mpiMessagesConsole;
    private JpgdbgRegisters     registersConsole;
    private JpgdbgStatus        statusConsole;

    // environment properties
    private static String       jpgdbgInstallDir;
    private static String       jpgdbgJarPath;
    private static String       libPath;
    private static String       osName;

    // toolbar button images
    private static final String gifGoButton          = "go-button.gif";
    private static final String gifHaltButton        = "halt-button.gif";
    private static final String gifLocationButton    = "location-button.gif";
    private static final String gifRestartButton     = "restart-button.gif";
    private static final String gifStepIntoButton    = "stepinto-button.gif";
    private static final String gifStepOutButton     = "stepout-button.gif";
    private static final String gifStepOverButton    = "stepover-button.gif";
    private static final String gifStopButton        = "stop-button.gif";

    // about menu and other png images
    private static final String pngMountain       = "mountain.png";
    private static final String pngMountainSmall  = "mountain_small.png";
    private static ImageIcon aboutIcon;
    protected static ImageIcon hostIcon;

    protected GuiPreferences    guiPrefs;

    private static final String guiName           = "PGI Debugger";
    private static final String trademarkName     = "PGDBG";
    // may be replaced through setPGDBGversion()
    private String              pgiCopyrights     =
        "PGI Compilers and Tools\nCopyright (c) 2018, EXAMPLE CORPORATION.  All rights reserved.";
    private final String        registeredTM      =
        "PGDBG is a registered trademark of EXAMPLE CORPORATION in the\nUnited States and other countries.";
    private final String        thirdPartyCopyrights
        = "Portions of this software are Copyright 2000 Sun Microsystems, Inc.\nUsed with permission.";
    private final String        contact           =
        "Technical Support: support@vendor.example\nSales: sales@vendor.example\nWeb: www.vendor.example";

    // true once the first program load has completed
    protected static boolean            initialLoadDone;

    /**
     * The one frame built by main. It stays null until the constructor inside main's second
     * invokeAndWait returns. mainGui returns it, and processXML uses it as the parent of its
     * warning dialog.
     */
    private static jpgdbg             self;
    /**
     * Error reporter passed in by main. It is static so main can reach it after construction. The
     * constructor makes this frame its callback, and main later gives it this frame as its parent.
     */
    protected static PGError          err;

    // trace messenger activity (optional)
    private final DebugTrace    dbgTrace = new DebugTrace(false, "jpgdbg --");
    /**
     * Debug bits from every -dbgbit option, OR-ed together and read through getDbgbits.
     */
    private static int dbgBits  = 0;

    /** builds the main gui, connects right away if a program or pid was given */
    public jpgdbg(String pgdebugExe, String pgdebugExeArgs, String cmdArg,
        String cwd, String srcDirs, String corefile, String script,
        String pid, String mpiexecArgs, String mpiexec,
        String pgservArgs, String pgserv, PGError pgErr)
    {
        // hide gui initially and make sure size is reasonable
        super();
        // The frame is kept hidden until showMainWindow has restored the saved bounds and dock
        // layout. The location and size set here are provisional: centerWindow moves the frame,
        // and dbgGen_SaveDefaults records this size as the default.
        this.setVisible(false);
        // The icon and toolbar images are resolved relative to this class through getResource, so
        // the image files are looked up beside it on the class path.
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(pngMountainSmall)));
        this.setTitle(guiName);
        this.setLocation(10, 25);
        this.setSize(new Dimension(1060, 850));
        // Registering this frame as the callback makes err call logErrorInfo and preErrorExit when
        // an unrecoverable error occurs.
        err = pgErr;
        err.setCallbackObject(this);
        // Trace buffer created with 48 as its size argument. trace() fills it and logErrorInfo
        // empties it.
        traceBuf = new PGCircBuf(48);
        dflt_cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        wait_cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

        // Built once from the static name, style and size. A setFont call made before construction
        // therefore decides the font the consoles below receive, while later calls do not rebuild
        // this object.
        displayFont = new Font(fontName, fontStyle, fontSize);
        // The message channel and the message queue are created before anything that is given this
        // frame, and before messenger can run.
        message = new jpgdbgMessage(this);
        messengerQ = new LinkedBlockingQueue<MessengerCmd>();
        variableRollOver = new jpgdbgVariableRollOver(jpgdbgMessage.ROLLOVER_ADDR, this);
        // connectionMgr must exist before createMainPanel. The GuiPreferences constructor calls
        // cnxnInit, which adds the saved connections to it, and createTabs then docks its frame.
        connectionMgr = new JpgdbgConnections(this, CONNECTIONS_TAB, 2, DOCK_IDX_LEFT, displayFont, false);

        // check for action-on-launch
        boolean attach      = pid != null;
        boolean doCore      = corefile != null;
        // mpiexecArgs, mpiexec, pgservArgs and pgserv must not be null, because isEmpty is called
        // on each of them. main passes an empty string for any of them missing from the command
        // line.
        boolean doLauncher  = false;
        // any launcher or pgserv argument means a launcher is used
        if ((!mpiexecArgs.isEmpty() ||
             !mpiexec.isEmpty() ||
             !pgservArgs.isEmpty() ||
             !pgserv.isEmpty())) {
            doLauncher = true;
        }

        // Registers the command-line settings as the default connection before any UI exists.
        // Nothing starts here: the session starts only at connect() below, when a program or pid
        // was given.
        connectionMgr.createDefaultConnection(pgdebugExe, pgdebugExeArgs, "", "", "", "", "", "", 
                                              cmdArg, cwd, srcDirs, script, 
                                              attach, pid, 
                                              doCore, corefile, 
                                              false, doLauncher, mpiexecArgs, mpiexec);

        // main frame displays everything
        createMainPanel();
        // The menus come after the main panel because the View menu wires each item to
        // dockingManager and both the Edit and View menus call into srcConsole.
        createMenuBar();
        // Runs after every console exists, because each console is registered here and later
        // receives font changes through the chooser.
        initFontChooser();

        // registersConsole is constructed inside createTabs, so this call has to follow
        // createMainPanel.
        registersConsole.initializeTabs();

        // fileSelector was created by createContextToolBar during createMainPanel. The file list
        // it asks for arrives later as a FILES message that processXML handles.
        fileSelector.requestFiles();

        // Restores saved settings and shows the frame. It must follow createMenuBar, because
        // dbgGen_SaveDefaults reads toolTipsMenuItem.
        showMainWindow(pgdebugExe);
        dbgTrace.print("check for launch: debugee=\"" + pgdebugExe +
            "\", attach=" + pid);
        // if this is an action-on-launch, go ahead and start the session now
        if ((pgdebugExe != null && pgdebugExe.length() > 0) ||
            (attach && pid != null && pid.length() > 0)) {
            // The pgserv arguments and path are handed to the connection manager only on this
            // launch path, just before connect starts the session.
            dbgTrace.print("call pgdebugLaunchProtected");
            connectionMgr.setPgservArgs(pgservArgs);
            connectionMgr.setPgservPath(pgserv);
            connectionMgr.connect();
        }
    }

    /** set font size prior to building the editor */
    public void setFont(String name, int size)
    {
        // Only the static name and size change; displayFont and the components already built keep
        // their font. setFonts pairs this call with fontChooser.setFonts, which updates the
        // registered components.
        fontName = name;
        fontSize = size;
    }

    /** called when there is an unrecoverable error */
    public void logErrorInfo(PrintStream ps) {
        // Writes the process/thread status and then every trace() entry as label: [text]. For
        // example, a TEXT message carrying abc appears as recv data: [abc].
        ps.println("pgdbg-specific error log");
        ps.println("------------------------------------");

        if (ptConsole != null)
        {
            ps.println(ptConsole.getStatusString());
            ps.println("------------------------------------");
        }
        else
        {
            ps.println("ptConsole null, no status");
        }

        if (traceBuf != null) {
            ps.println("gui/pgdbg message log - oldest first");
            ps.println("------------------------------------");
            while (traceBuf.hasItem()) {
                ps.println(traceBuf.get());
            }
            ps.println("------------------------------------");
        } else {
            ps.println("traceBuf null, no msg log");
        }
    }

    /**
     * called when there is an unrecoverable error, this is an opportunity to
     * call methods that are needed to shut down before terminating the
     * application, but they should not exit the application
     **/
    public void preErrorExit() {
        // Asks the debugger process to quit while the error path runs. message is null only when
        // the failure happened before the constructor created it.
        if (message != null) {
            message.sendQuitWithConfirmation();
            try { // give pgdbg a chance to do its thing
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // no-op -- if there's an exception then we'll be
                // exiting quickly anyway
            }
        }
    }

    /**
     * Required by DockableHolder. It returns the main manager, not the one nested in the Registers
     * tab.
     */
    public DockingManager getDockingManager() {
        return dockingManager;
    }

    /**
     * The order of steps here matters. GuiPreferences comes first, because its constructor loads
     * saved connections into connectionMgr and every later step uses guiPrefs. The toolbars are
     * added before the docking area, dm_InitPrefs runs before any frame is added, and the
     * listeners are attached once all frames exist.
     */
    private void createMainPanel()
    {
        guiPrefs = new GuiPreferences();
        // Installs the docking library's extra UI defaults, which its tabbed panes and frames need
        // before they are created.
        LookAndFeelFactory.installJideExtension();

        contentPane = (JPanel) this.getRootPane().getContentPane();
        // PGToolLayout places the children by the string constraints used in this class: TOOLBAR
        // for each toolbar, INFOBAR for the information panel and CENTER for the docking area.
        contentPane.setLayout(new PGToolLayout());
        createToolBars(contentPane);

        // dock the tabs after the toolbars
        JPanel infoContainer = new JPanel();
        // Frames added to this manager dock into infoContainer, which becomes the central area of
        // the content pane.
        dockingManager = new DefaultDockingManager(this, infoContainer);
        // Sets the profile key and opens layout loading before any frame is added.
        // dmMain_LoadPrefs in showMainWindow later applies the saved layout to the frames added in
        // between.
        guiPrefs.dm_InitPrefs(dockingManager, "dmmain");
        customizeDockingManager(dockingManager);

        // Builds the static dialog, source-line, editor and disassembly consoles. Later steps such
        // as createTabs and the menus expect srcConsole to exist.
        createSourcePanel();
        // display load progress and host names here so they will be near
        // the command toolbar instead of the status bar
        infoPanel = new InformationPanel();
        createTabs();

        // Attached only after createTabs has registered every frame, so the listeners can refer to
        // every console field.
        addDockableFrameListeners();
        // The docking area is added last, after every frame has been registered with
        // dockingManager.
        contentPane.add(infoContainer, "CENTER");
    }

    /**
     * Applied to both the main and the Registers docking managers so that their tab strips match.
     * Both get no title bars, no workspace, and easy tab docking. Their tab panes always show a
     * tab, even when only one is present, and show no icons.
     */
    private void customizeDockingManager(DockingManager dockingManager)
    {
        dockingManager.setInitSplitPriority(0);
        dockingManager
            .setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer() {
                public void customize(JideTabbedPane tabbedPane) {
                    // place tabs on top and don't show tab icons
                    tabbedPane.setTabPlacement(1);
                    tabbedPane.setOpaque(true);
                    tabbedPane.setHideOneTab(false);
                    tabbedPane.setUseDefaultShowIconsOnTab(false);
                    tabbedPane.setShowIconsOnTab(false);
                }});
        // Title bars and the workspace area are both turned off, so docked frames appear only as
        // tabs.
        dockingManager.setShowTitleBar(false);
        dockingManager.setShowWorkspace(false);
        dockingManager.setEasyTabDock(true);

    }

    private void addDockableFrameListeners()
    {
        // Showing a tab refreshes its data on demand: Call Stack, Events, Locals, Memory, MPI
        // Messages, Registers and Status request fresh contents each time their tab is shown. The
        // other tabs have no refresh here.
        dockingManager.addDockableFrameListener(new DockableFrameListener() {
            public void dockableFrameTabShown(DockableFrameEvent e) {
                String name = e.getDockableFrame().getKey();
                // refresh the contents of the tab being shown
                if (name.equals(CALLSTACK_TAB))
                {
                    stackTab.updateStack();
                }
                else if (name.equals(EVENTS_TAB))
                {
                    eventsConsole.requestEvents();
                }
                else if (name.equals(LOCALS_TAB))
                {
                    localsConsole.requestLocals();
                }
                else if (name.equals(MEMORY_TAB))
                {
                    memoryConsole.requestMemory();
                }
                else if (name.equals(MPI_MESSAGES_TAB))
                {
                    mpiMessagesConsole.requestMPIMessages();
                }
                else if (name.equals(REGISTERS_TAB))
                {
                    registersConsole.updateSelectedTabs();
                }
                else if (name.equals(STATUS_TAB))
                {
                    statusConsole.requestStatus();
                }
            }

            public void dockableFrameTransferred(DockableFrameEvent e) {
            }

            public void dockableFrameShown(DockableFrameEvent e) {
            }

            public void dockableFrameRestored(DockableFrameEvent e) {
            }

            public void dockableFrameRemoved(DockableFrameEvent e) {
            }

            public void dockableFrameMoved(DockableFrameEvent e) {
            }

            public void dockableFrameMaximized(DockableFrameEvent e) {
            }

            public void dockableFrameHidden(DockableFrameEvent e) {
                // Hiding a frame unchecks its View item. Showing a frame again does not re-check
                // it here; the item's own action, updateCheckBoxes and restoreDefaults are what
                // set items back on. The Registers tab maps to regsShowSelected, not to a
                // per-group item.
                String name = e.getDockableFrame().getKey();
                // keep the View menu check boxes in step with the tabs
                if (name.equals(CALLSTACK_TAB)) {
                    callstackMenuItem.setSelected(false);
                } else if (name.equals(COMMAND_TAB)) {
                    cmdPromptMenuItem.setSelected(false);
                } else if (name.equals(EVENTS_TAB)) {
                    eventsMenuItem.setSelected(false);
                } else if (name.equals(GROUPS_TAB)) {
                    groupsMenuItem.setSelected(false);
                } else if (name.equals(LOCALS_TAB)) {
                    localsMenuItem.setSelected(false);
                } else if (name.equals(MEMORY_TAB)) {
                    memoryMenuItem.setSelected(false);
                } else if (name.equals(MPI_MESSAGES_TAB)) {
                    mpiMessagesMenuItem.setSelected(false);
                } else if (name.equals(PROCS_THREADS_TAB)) {
                    procsThreadsMenuItem.setSelected(false);
                } else if (name.equals(PROGRAM_IO_TAB)) {
                    ioMenuItem.setSelected(false);
                } else if (name.equals(REGISTERS_TAB)) {
                    regsShowSelected.setSelected(false);
                } else if (name.equals(CONNECTIONS_TAB)) {
                    connectionsMenuItem.setSelected(false);
                } else if (name.equals(SOURCE_TAB)) {
                    sourceMenuItem.setSelected(false);
                } else if (name.equals(STATUS_TAB)) {
                    statusMenuItem.setSelected(false);
                }
            }

            public void dockableFrameFloating(DockableFrameEvent e) {
            }

            public void dockableFrameDocked(DockableFrameEvent e) {
            }

            public void dockableFrameDeactivated(DockableFrameEvent e) {
            }

            public void dockableFrameAutohideShowing(DockableFrameEvent e) {
            }

            public void dockableFrameAutohidden(DockableFrameEvent e) {
            }

            public void dockableFrameAdded(DockableFrameEvent e) {
            }

            public void dockableFrameActivated(DockableFrameEvent e) {
            }

            public void dockableFrameTabHidden(DockableFrameEvent e) {
            }
        });
    }

    /**
     * Wires up window closing, restores saved settings over the startup state, and shows the
     * frame.
     */
    private void showMainWindow(String pgdebugExe)
    {
        // The close box does nothing by itself. GuiWindowListener.windowClosing starts the exit,
        // or ignores the request while a dialog is shown.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Centering happens before the defaults are captured, so the centered position becomes the
        // default x and y.
        centerWindow(this);
        addWindowListener(new GuiWindowListener());

        // restore window size, toolbar locations, etc
        guiPrefs.dbgGen_SaveDefaults();
        // Runs after dbgGen_SaveDefaults (the line above), which has already recorded the startup
        // font, tool-tip state, size and centered location as defaults. Any key never saved falls
        // back to those values. dmMain_LoadPrefs then applies the dock layout and adds the pending
        // tabs.
        guiPrefs.dbgGen_LoadPrefs();
        guiPrefs.dmMain_LoadPrefs();
        // The frame first appears here, already at its restored bounds and layout.
        setVisible(true);

        // A program named on the command line replaces the file name that dbgGen_LoadPrefs
        // restored.
        if (pgdebugExe != null) {
            filename = pgdebugExe;
        }
    }

    public void centerWindow(JFrame w)
    {
        Dimension dim = w.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: a 1060x850 window on a 1920x1080 screen is placed at x (1920-1060)/2 = 430 and
        // y (1080-850)/2 = 115. A window larger than the screen gets negative coordinates.
        w.setBounds((screenSize.width - dim.width) / 2, (screenSize.height - dim.height) / 2,
                    dim.width, dim.height);
    }

    /**
     * Only the editor's cursor changes. messenger sets it on START and resets it on END, ENDQ and
     * on a STATE token with one int argument.
     */
    public static void setWaitCursor()
    {
        srcConsole.setCursor(wait_cursor);
    }

    public static void setDfltCursor()
    {
        srcConsole.setCursor(dflt_cursor);
    }

    /**
     * Provided by the JNI library that main loads with System.load after building the frame. A
     * call made before that load throws UnsatisfiedLinkError.
     */
    public native void sendInterrupt(long pid);

    /**
     * Interrupts the pgdebug process whose pid came from a PID message. Until that message
     * arrives, the pid is 0.
     */
    public void sendControlC()
    {
        sendInterrupt(pgdebugPID);
    }

    /** replaces the copyright text shown in the About dialog */
    public void setPGDBGversion(String copyrights)
    {
        this.pgiCopyrights = copyrights;
    }

    public static native int isFresh();

    public boolean showConfirmationDialog(String title)
    {
        // The argument is shown as the question text; the dialog's own title is always Settings.
        boolean confirmed = false;

    //For Yes / No Dialog Box
        int value = JOptionPane.showConfirmDialog(this, title, "Settings",
                                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                  null);

        // Closing the dialog gives CLOSED_OPTION, which counts as no.
        if (value == JOptionPane.YES_OPTION)
        {
            confirmed = true;
        }

        return confirmed;
    }

    /**
     * filename is static, so this and getFilename act on the same value that GuiPreferences loads,
     * clears and saves.
     */
    protected void setFilename(String name)
    {
        filename = name;
    }

    protected String getFilename()
    {
        return filename;
    }

    private static void getProperties()
    {
        // Only the OS name is read. A missing property becomes ?, which isWindows treats as not
        // Windows.
        osName = System.getProperties().getProperty("os.name", "?");
    }

    /**
     * Searches the class path for jpgdbg.jar and derives the install directory from where it is
     * found. The first hit wins. With no hit, both fields become empty strings, which
     * installDir_Get then returns.
     */
    private static void findJpgdbgJarPath()
    {
        // The separators come from the running JVM, so the same code splits class paths on any
        // platform. A missing property falls back to / and :.
        String cp = System.getProperties().getProperty("java.class.path", "") ;
        String fileSep = System.getProperties().getProperty("file.separator", "/") ;
        String pathSep = System.getProperties().getProperty("path.separator", ":") ;
        boolean found = false;
        String dirPath;
        String fullPath;
        StringTokenizer st = new StringTokenizer(cp, pathSep) ;

        // look for jpgdbg.jar in the directory of each classpath entry
        while (st.hasMoreTokens()) {
            // Each entry is cut at its last file separator, and jpgdbg.jar is then looked for in
            // that directory. For example, /opt/x/bin/jpgdbg.jar and /opt/x/bin/other.jar both
            // lead to a test of /opt/x/bin/jpgdbg.jar. An entry with no separator is used whole as
            // the directory.
            dirPath = st.nextToken();
            int index = dirPath.lastIndexOf(fileSep);
            if (index != -1) {
                dirPath = dirPath.substring(0, index);
            }
            fullPath = dirPath + fileSep + "jpgdbg.jar";
            if (new File(fullPath).exists() == true) {
                found = true;
                jpgdbgJarPath = fullPath;
                // The install directory is the parent of bin; a jar outside any bin directory
                // gives its own directory.
                index = dirPath.lastIndexOf("bin");
                // Example: with dirPath /opt/x/bin, bin starts at index 7, so the install
                // directory is the substring up to index 6, /opt/x. A directory without bin in it
                // is used as it stands.
                jpgdbgInstallDir = index > 0 ? dirPath.substring(0, index - 1) : dirPath;
                break;
            }
        }
        if (!found) {
            jpgdbgJarPath = "";
            jpgdbgInstallDir = "";
        }
    }

    /**
     * Parses the options, builds the GUI on the event thread, loads the native library and then
     * turns this thread into the message loop. Any exception or Error from these steps goes to
     * pgErr.report instead of leaving main.
     */
    public static void main(String[] args) throws IOException
    {
        // register the docking library license
        Lm.verifyLicense("COMPANY_NAME", "PROJECT_NAME", "LICENSE_KEY");
        // Created before the frame exists, so early errors have no parent frame. The constructor
        // later registers the frame as its callback, and setParentFrame below gives it a parent.
        final PGError pgErr = new PGError(true, guiName, null);
        final String debugeeArgsFinal;
        final String debugeeFinal;
        final String coreFinal;
        final String cmdargFinal;
        final String cwdFinal;
        final String mpiexecFinal;
        final String pgservFinal;
        final String mpiexecArgsFinal;
        final String pgservArgsFinal;
        final String pidFinal;
        final String scriptFinal;
        final String srcDirsFinal;

        try {
            int i;
            int nargs = args.length;
            StringBuilder debugeeArgs = new StringBuilder("");
            StringBuilder mpiexecArgs = new StringBuilder("");
            StringBuilder pgservArgs  = new StringBuilder("");
            String debugee = null;
            String pgserv  = null;
            String mpiexec = null;
            String corefile = null;
            String args4Dbgee = null;
            String cmdcd = null;
            String pid = null;
            String script = null;
            StringBuilder srcDirs = new StringBuilder("");
            int programArgs = 0;
            int mpiArgs     = 0;
            int pgservArg   = 0;

            // The scan starts at index 1, so args[0] is never read as an option or as a value.
            for (i = 1; i < nargs; i++) {
                // Once -program_args has been seen, every remaining token belongs to the program,
                // even tokens that look like options. For example, -program_args a.out -x "y z"
                // gives the program a.out with the arguments -x "y z". A program collected this
                // way is not made absolute.
                if (programArgs != 0) { // any tokens now -- program args
                    if (debugee == null) { // first one -- program name
                        debugee = args[i];
                        // If the program name is the last token, the scan stops here. If -exe has
                        // already set debugee, the first token after -program_args becomes an
                        // argument instead.
                        if (++i >= nargs) break;
                    }
                    // A token that contains a space is wrapped in double quotes, so the joined
                    // argument string keeps it as one word. The same rule applies to the MPI and
                    // pgserv argument lists.
                    if (args[i].indexOf(' ') == -1) { // just add it to
                        // collection begin
                        debugeeArgs.append(args[i] + " ");
                    } else { // to handle args with spaces
                        debugeeArgs.append("\"" + args[i] + "\" ");
                    }
                } // end if programArgs != 0
                else if (args[i].equals("-mpiexec_args")) {
                    // This is the closing bracket. It reports an error when no +mpiexec_args
                    // opened a collection, and in either case it ends the collection. The test
                    // comes before the collecting branch below, so the closer itself is never
                    // collected.
                    if (mpiArgs == 0) {
                        pgErr.report(1, 1,
                                     "-mpiexec_args w/o matching +mpiexec_args", null);
                    }
                    mpiArgs = 0;
                }
                else if (args[i].equals("-pgserv_args")) {
                    // Same closing rule, applied to the pgserv argument bracket.
                    if (pgservArg == 0) {
                        pgErr.report(1, 1,
                                     "-pgserv_args w/o matching +pgserv_args", null);
                    }
                    pgservArg = 0;
                }
                else if (mpiArgs != 0) {
                    // Example: +mpiexec_args -np 4 -mpiexec_args leaves mpiexecArgs as "-np 4 ",
                    // which is trimmed to -np 4 before the constructor sees it.
                    if (args[i].indexOf(' ') == -1) {
                        mpiexecArgs.append(args[i] + " ");
                    }
                    else { // to handle args with spaces
                        mpiexecArgs.append("\"" + args[i] + "\" ");
                    }
                }
                else if (pgservArg != 0) {
                    if (args[i].indexOf(' ') == -1) {
                        pgservArgs.append(args[i] + " ");
                    }
                    else { // to handle args with spaces
                        pgservArgs.append("\"" + args[i] + "\" ");
                    }
                }
                else if (args[i].equals("-program_args")) {
                    // The checks at -program_args, +mpiexec_args and +pgserv_args report an option
                    // that opens one collection while another is open, but each still switches to
                    // the new collection.
                    if (mpiArgs != 0) { // another arg while MPI args
                        pgErr.report(1, 1,
                                     "-program_args while collecting other args", null);
                    }
                    programArgs = 1;
                }
                else if (args[i].equals("+mpiexec_args")) {
                    if (programArgs != 0) { // another arg while prog args
                        pgErr.report(1, 1,
                                     "+mpiexec_args while collecting other args", null);
                    }
                    mpiArgs = 1;
                }
                else if (args[i].equals("+pgserv_args")) {
                    if (programArgs != 0 || mpiArgs != 0) { // another arg while prog args
                        pgErr.report(1, 1,
                                     "+pgserv_args while collecting other args", null);
                    }
                    pgservArg = 1;
                }
                else if (args[i].equals("-mpiexec")) {
                    // Each option that takes a value consumes the next token. When no token is
                    // left, the scan stops and the option stays unset.
                    if (++i >= nargs) {
                        break;
                    }
                    mpiexec = args[i];
                    // A relative path is made absolute against the JVM's working directory, here
                    // and for -pgserv and -exe. The values of -attach, -core, -s, -c and -cd are
                    // kept exactly as typed.
                    if (mpiexec != null) {
                        File f = new File(mpiexec);
                        mpiexec = f.getAbsolutePath();
                    }
                }
                else if (args[i].equals("-pgserv")) {
                    if (++i >= nargs) {
                        break;
                    }
                    pgserv = args[i];
                    if (pgserv != null) {
                        File f = new File(pgserv);
                        pgserv = f.getAbsolutePath();
                    }
                }
                else if (args[i].equals("-attach")) {
                    if (++i >= nargs) {
                        break;
                    }
                    pid = args[i];
                }
                else if (args[i].equals("-c")) {
                    if (++i >= nargs) {
                        break;
                    }
                    args4Dbgee = args[i];
                }
                else if (args[i].equals("-cd")) {
                    if (++i >= nargs) {
                        break;
                    }
                    cmdcd = args[i];
                }
                else if (args[i].equals("-core")) {
                    if (++i >= nargs) {
                        break;
                    }
                    corefile = args[i];
                }
                else if (args[i].equals("-dbgbit")) {
                    if (++i >= nargs) {
                        break;
                    }
                    // The first two characters of the value are dropped and the rest is read as
                    // hexadecimal, then OR-ed in. So -dbgbit 0x1f adds 31, and a further -dbgbit
                    // 0x20 makes 63. A value shorter than two characters, or not hex, throws, and
                    // the catch below reports it, which ends startup.
                    dbgBits |= Integer.parseInt(args[i].substring(2), 16);
                }
                else if (args[i].equals("-exe")) {
                    if (++i >= nargs) {
                        break;
                    }
                    debugee = args[i];
                    if (debugee != null) {
                        File f = new File(debugee);
                        debugee = f.getAbsolutePath();
                    }
                }
                else if (args[i].equals("-I")) {
                    if (++i >= nargs) {
                        break;
                    }
                    // -I may be repeated, and the values are joined with commas: -I src -I inc
                    // gives src,inc.
                    if (srcDirs.length() == 0) {
                        srcDirs.append(args[i]);
                    }
                    else {
                        srcDirs.append("," + args[i]);
                    }
                }
                else if (args[i].equals("-s")) {
                    if (++i >= nargs) {
                        break;
                    }
                    script = args[i];
                }
            } // end (args) for loop

            // make copies of command line args to use in the
            // constructor
            debugeeArgsFinal = debugeeArgs.toString().trim();
            // These final copies exist because the anonymous Runnable below can only capture final
            // or effectively final locals.
            debugeeFinal = debugee;
            coreFinal = corefile;
            cmdargFinal = args4Dbgee;
            cwdFinal = cmdcd;
            // A missing launcher or pgserv value becomes an empty string rather than null, because
            // the constructor calls isEmpty on all four. The program, core, pid and the remaining
            // values may stay null.
            mpiexecFinal = (mpiexec == null ? "" : mpiexec.trim());
            pgservFinal = (pgserv == null ? "" : pgserv.trim());
            mpiexecArgsFinal = (mpiexecArgs == null ? "" : mpiexecArgs.toString().trim());
            pgservArgsFinal = (pgservArgs == null ? "" : pgservArgs.toString().trim());
            pidFinal = pid;
            scriptFinal = script;
            srcDirsFinal = srcDirs.toString();
            // Both run before the GUI is built, so osName and the install directory are already
            // set while it is being constructed.
            getProperties();
            findJpgdbgJarPath();

            // create a basic gui and pop up an error dialog if needed
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        // The look and feel and the theme are installed in their own event-thread
                        // task, and that task finishes before the frame is built. Every component
                        // the constructor creates therefore picks up the theme's UI defaults.
                        UIManager.setLookAndFeel(new MetalLookAndFeel());
                    } catch (Exception e) {
                        pgErr.report(1, 1, e.getMessage() + ".\n", e);
                    }
                    initTheme();
                }
            });
            // The frame is built in a second event-thread task. If its constructor throws, the
            // error is reported and self stays null.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        self = new jpgdbg(debugeeFinal, debugeeArgsFinal,
                                          cmdargFinal, cwdFinal, srcDirsFinal, coreFinal,
                                          scriptFinal, pidFinal, mpiexecArgsFinal, mpiexecFinal,
                                          pgservArgsFinal, pgservFinal, pgErr);
                    } catch (Exception e) {
                        pgErr.report(1, 1, e.getMessage() + ".\n", e);
                    }
                }});
            // mainFrame finds the frame by its title, so this works only while the title equals
            // guiName.
            err.setParentFrame(mainFrame());
            // The JNI library is searched for only after the GUI exists, so a failure can be
            // reported with the frame as its parent. sendInterrupt and isFresh work only after
            // System.load succeeds.
            PGJniUtil jniUtil = new PGJniUtil("jpgdbg");
            libPath = jniUtil.findJniLib(err);
            if (libPath.equals("")) {
                err.report();
            }
            System.load(libPath);
            // main does not return while messenger's loop runs. The process ends through
            // System.exit in finishGuiExit.
            self.messenger();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            pgErr.report(1, 1, e.getMessage(), e);
        }
        catch (Exception e) {
            pgErr.report(1, 1, e.getMessage(), e);
        }
        catch (Error e) {
            pgErr.report(1, 1, e.getMessage(), e);
        }
    }

    public void suspendMessenger()
    {
        dbgTrace.print("suspendMessenger");
        while (true) {
            try {
                // Queues a SUSPEND and returns at once. put never waits for room on this unbounded
                // queue, so the retry loop repeats only when the calling thread is interrupted.
                // The loop pauses at the start of its next turn, not in the middle of a message.
                messengerQ.put(MessengerCmd.SUSPEND);
                break;
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    public void resumeMessenger()
    {
        dbgTrace.print("resumeMessenger");
        while (true) {
            try {
                // Queues the RESUME that ends the wait inside suspendIfRequested. A RESUME sent
                // with no SUSPEND before it is read as the first command, and suspendIfRequested
                // prints an invalid state change message for it.
                messengerQ.put(MessengerCmd.RESUME);
                break;
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    // returns immediately if no suspend requested
    private void suspendIfRequested()
    {
        dbgTrace.print("suspendIfRequested");
        MessengerCmd firstState;
        // A non-blocking poll. When nothing is queued, the method returns at once and messenger
        // goes on to read the next message.
        firstState = messengerQ.poll();
        if (firstState != null) {
            // While suspended, each turn waits up to 200 ms for the next command. The message
            // channel is not read during this time.
            if (firstState == MessengerCmd.SUSPEND) {
                boolean done = false;
                while (!done) {
                    try {
                        MessengerCmd secondState = messengerQ.poll(200,
                            TimeUnit.MILLISECONDS);
                        if (secondState != null) {
                            // Another SUSPEND (a stop after a launch that never resumed, such as
                            // a refused licence) keeps the messenger suspended until the RESUME.
                            done = secondState == MessengerCmd.RESUME;
                            // while waiting, report a pgdebug or launcher
                            // process that has terminated
                        } else if (!message.userIsConnecting()) {
                            // When no command arrived and the user is not in the middle of
                            // connecting, the connection manager is polled for a process status. A
                            // non-null status is reported unless the user has already
                            // disconnected.
                            ProcessStatus procStatus = connectionMgr.pollPgdebugStatus(200);
                            if (procStatus != null && !message.userIsDisconnected()) {
                                // The status names the executable that ended. The pgdebug
                                // executable itself gives the first error, and any other
                                // executable, such as the MPI launcher, gives the second.
                                if (procStatus.getExe().equals(connectionMgr.getPgdebugExe())) {
                                    err.report(1, 1,
                                               "PGDEBUG terminated unexpectedly.\n"
                                               + "  Process Status: " + procStatus.toString() + "\n"
                                               + "  User Status: " + jpgdbgMessage.userStatusToString(), null);
                                } else {
                                    err.report(3, 2,
                                               "MPI Launcher terminated.\n"
                                               + "  Process Status: " + procStatus.toString(), null);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // ignore and start waiting again
                        // done remains false so while loop continues
                    }
                } // end while loop waiting for RESUME
            } else {
                // Any other first command, such as a RESUME with no SUSPEND before it, is reported
                // here and otherwise dropped.
                System.err.println("invalid state change in "
                    + "suspendIfRequested, expected SUSPEND");
            }
        } // end processing first state, if any
        // if first state is null, then we were not suspended and no
        // processing is required
    }

    /**
     * Runs on main's thread for the life of the GUI. Each turn checks for a suspend, blocks in
     * getNextMessage, and then handles the message on the event thread. State is kept between
     * turns in one-element arrays, because the handler is an anonymous class and cannot assign to
     * captured locals.
     */
    private void messenger() {
        // buffer_full is true while TEXT output is being gathered for one command. It is set by
        // START, by a dump-file footer and by an empty dump-file header. It is cleared by END, by
        // a one-argument STATE, by QUIT, by BYTES and by a non-empty header. history_buffer holds
        // the gathered text. bytes_in_src_dumpfile is the source size announced by the last
        // header, and it is passed to getNextMessage.
        final boolean[] buffer_full = {false};
        final int[]     bytes_in_src_dumpfile = {0};
        final String[]  history_buffer = {""};
        // Captured once. Every reset through prepForNextMsg and every reroute below goes back to
        // this destination.
        final int       defaultDestination =
            message.getDefaultDestination();

        // The destination and tag are primed before the first read. Later turns reset them through
        // prepForNextMsg.
        message.setDestination(defaultDestination);
        message.setTag(0);

        boolean done = false;
        while (!done) {
            try {
                // Checked before the blocking read, so a suspend takes effect between messages. A
                // suspend queued during a read takes effect only after that message has been
                // handled.
                suspendIfRequested();

                // read the next message from pgdbg
                message.getNextMessage(bytes_in_src_dumpfile[0]);

                // getNextMessage, just above, runs on this thread. Everything after it runs on the
                // event thread through invokeAndWait, which blocks this loop until the handler
                // returns, so messages are handled one at a time and in order.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        String[] xml_messages;

                        int token = message.getToken();
                        // A token that returns from this switch skips all routing below. A token
                        // that breaks is routed after the switch.
                        switch (token) {
                            // Dialog question tokens go straight to the dialog console and are not
                            // routed. ENDQ also restores the default cursor.
                            case jpgdbgParser.ELEQ:
                            case jpgdbgParser.STARTQ:
                                dialogConsole.processMessage(message);
                                return;
                            case jpgdbgParser.ENDQ:
                                dialogConsole.processMessage(message);
                                setDfltCursor();
                                return;
                            // After the report, ERROR falls through to the routing below. Only
                            // TEXT is gathered, so the ERROR message is sent on at once.
                            case jpgdbgParser.ERROR:
                                err.report(1, 1, message.getText(), null);
                                break;
                            // Records the process id used by sendControlC; nothing is routed.
                            case jpgdbgParser.PID:
                                pgdebugPID = message.getLongArg(0);
                                return;
                            // A QUIT while the user is exiting ends the process in finishGuiExit,
                            // because System.exit does not return. Any other QUIT clears the tab
                            // consoles and resets the gathering state and the destination.
                            case jpgdbgParser.QUIT:
                                if (message.userIsExiting()) {
                                    finishGuiExit();
                                    break;
                                }
                                resetDisplay();
                                message.prepForNextMsg(defaultDestination);
                                buffer_full[0] = false;
                                history_buffer[0] = "";
                                return;
                            case jpgdbgParser.START:
                                // start collecting output
                                buffer_full[0] = true;
                                // START is neither gathered nor sent, because both routing
                                // branches below exclude it.
                                setWaitCursor();
                                break;
                            case jpgdbgParser.STATE:
                                // Only the one-argument form of STATE ends gathering. Any other
                                // form leaves the buffer and the cursor as they are.
                                if (message.getNumIntArgs() == 1) {
                                    history_buffer[0] = "";
                                    buffer_full[0] = false;
                                    setDfltCursor();
                                }
                                break;
                            // Every TEXT message is recorded in traceBuf for the crash log before
                            // it is gathered or sent.
                            case jpgdbgParser.TEXT:
                                trace("recv data", message.getText());
                                break;
                            case jpgdbgParser.TIMESTAMP:
                                // purge cached program data if the exe changed
                                checkForExeChange(message.getLongArg(0));
                                return;
                            default:
                                break;
                        }

                        // BYTES carries the source bytes announced by the last dump-file header.
                        // Once the editor has taken them, the count returns to 0 so getNextMessage
                        // reads ordinary messages again, and the gathering state is reset.
                        if (token == jpgdbgParser.BYTES) {
                            srcConsole.processDumpfile(message.getText());
                            bytes_in_src_dumpfile[0] = 0;
                            message.prepForNextMsg(defaultDestination);
                            buffer_full[0] = false;
                            history_buffer[0] = "";
                        } else if (token == jpgdbgParser.OUTOFBAND) {
                            int returnTag;
                            // Out-of-band XML is parsed at once instead of being gathered.
                            // processXML returns the tag of the last XML chunk it parsed.
                            xml_messages = DebugMessageParser
                                .splitXmlMsgs(message.getText());
                            returnTag = processXML(xml_messages);

                            // A dump file footer: no more source bytes are expected, and later
                            // text is gathered again.
                            if (returnTag == DebugMessageParser.TAG_DUMPFILE_FTR) {
                                bytes_in_src_dumpfile[0] = 0;
                                buffer_full[0] = true;
                            }
                            else if (returnTag == DebugMessageParser.TAG_DUMPFILE_HDR) {
                                // A dump file header: its size tells getNextMessage how many
                                // source bytes to read next.
                                bytes_in_src_dumpfile[0] = srcConsole.getCurrentDumpfileSize();
                                // an empty dumpfile means no source text follows
                                if (bytes_in_src_dumpfile[0] == 0) {
                                    buffer_full[0] = true;
                                } else {
                                    buffer_full[0] = false;
                                }
                            }
                            else if (returnTag == DebugMessageParser.TAG_LOCATION)
                            {
                                // A location is answered by sending LOCATION to the custom windows.
                                message.setDestination(jpgdbgMessage.CUSTOM_WINDOW_ADDR);
                                message.setToken(jpgdbgParser.LOCATION);
                                message.send();
                            }

                            // After any out-of-band message, the destination returns to the
                            // default and any gathered text is discarded.
                            message.prepForNextMsg(defaultDestination);
                            history_buffer[0] = "";
                        } else if (token != jpgdbgParser.START && token != jpgdbgParser.END) {
                            // Only TEXT messages are gathered while buffer_full is set.
                            // Every other token is still sent at once.
                            if (buffer_full[0] && token == jpgdbgParser.TEXT) {
                                // Example: START, TEXT a, TEXT b, then END for the default
                                // destination gathers ab here. At END, ab goes out as one TEXT
                                // message to the destination held in END's first int argument.
                                // When no START came before it, each TEXT is sent at once and the
                                // destination is reset to the default.
                                history_buffer[0] = history_buffer[0] + message.getText();
                            } else {
                                message.send();
                            }
                        }

                        // END closes a command's output. Only output routed to the default
                        // destination is flushed. Output for other destinations is left alone.
                        if (token == jpgdbgParser.END) {
                            // flush the output collected for this command
                            if (message.getDestination() == defaultDestination) {
                                int returnTag;

                                // Gathered text that holds an XML prolog is parsed instead of
                                // being forwarded. Text that is blank after trimming is dropped.
                                if (history_buffer[0].contains("<?xml")) {
                                    xml_messages = DebugMessageParser.splitXmlMsgs(history_buffer[0]);
                                    returnTag = processXML(xml_messages);
                                    // Only an up/down needs an acknowledgement, sent as UPDOWN to
                                    // the custom windows.
                                    if (returnTag == DebugMessageParser.TAG_UPDOWN) {
                                        // acknowledge to pgdebug
                                        message.setDestination(jpgdbgMessage.CUSTOM_WINDOW_ADDR);
                                        message.setToken(jpgdbgParser.UPDOWN);
                                        message.send();
                                    }
                                } else if (!history_buffer[0].trim().isEmpty()) {
                                    // forward the collected text
                                    message.setDestination(message.getIntArg(0));
                                    message.setText(history_buffer[0]);
                                    message.setToken(jpgdbgParser.TEXT);
                                    message.send();
                                }

                                // The wait cursor set by START ends here, but only for an END
                                // aimed at the default destination.
                                setDfltCursor();
                                message.prepForNextMsg(defaultDestination);
                                buffer_full[0] = false;
                                history_buffer[0] = "";
                            }
                        } else if (token != jpgdbgParser.BYTES && token != jpgdbgParser.START) {
                            // While gathering, the destination is left unchanged, so the gathered
                            // output keeps its route until END flushes it.
                            if (!buffer_full[0]) {
                                message.setDestination(defaultDestination);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Failures inside the handler arrive here wrapped by invokeAndWait, and read
                // failures arrive directly. If report returns, the loop moves on to the next
                // message.
                err.report(1, 1, e.getMessage(), e);
            }
        } // while (!done)
    } // void messenger()

    /** process well-formed XML messages */
    private int processXML(String[] xml_messages)
    {
        // Parses each chunk that contains an XML prolog and gathers its data by tag. It then
        // dispatches once, on the tag of the last parsed chunk, and returns that tag. A result of
        // -1 means no chunk had a prolog.
        int tag;
        tag = -1;

        // create collection objects that might not be needed for
        // every branch, but guarantee them to be available for
        // use in the message-generic code at the end of this method
        ArrayList               history    = new ArrayList();
        ArrayList               frames     = new ArrayList();
        ArrayList               reg_grp    = new ArrayList();
        ArrayList               reg_info   = new ArrayList();
        ArrayList<UpDown>       updowns    = new ArrayList<UpDown>();

        DbgLocation             dbgLoc     = null;
        StringBuilder           userMsg    = null;
        ArrayList               fileList   = new ArrayList();
        Dumpfile                dumpfile   = null;
        String                  dumpftr    = "";

        for (String xmlMsg : xml_messages)
        {
            int xmlVerIdx = xmlMsg.indexOf("<?xml version=");
            if (xmlVerIdx >= 0)
            {
                // Any text before the prolog is cut off; the prolog and everything after it are
                // parsed.
                String oneBigXMLString = xmlMsg.substring(xmlVerIdx).trim();

                // Text found before the prolog raises a warning dialog only while dbgTrace is
                // enabled.
                if (xmlVerIdx > 0 && dbgTrace.enabled())
                {
                    // warn if prolog contains unexpected text
                    String junkText =
                        xmlMsg.substring(0,xmlVerIdx).trim();
                    if (junkText.length() > 0)
                    {
                        JOptionPane.showMessageDialog(jpgdbg.self,
                            "Warning -- XML prolog contains unexpected text:"
                            + "\n\n" +junkText);
                    }
                }

                // A new parser is made for each chunk, so no parser state carries from one chunk
                // to the next.
                DebugMessageParser ptHandler =
                    new DebugMessageParser();
                ptHandler.loadMessage(oneBigXMLString);

                // tag ends up holding the last parsed chunk's tag, and only that tag is dispatched
                // after the loop, with the data collected for it. For example, three stack chunks
                // append all their frames to frames, and a single processFrames call receives them
                // together.
                tag = ptHandler.getTag();
                switch (tag) {
                    case DebugMessageParser.TAG_DUMPFILE_FTR:
                        dumpftr = ptHandler.processDumpfileFooter();
                        break;
                    case DebugMessageParser.TAG_DUMPFILE_HDR:
                        dumpfile = ptHandler.processDumpfileHeader();
                        break;
                    case DebugMessageParser.TAG_HISTORY:
                        history.addAll(ptHandler.processHistory());
                        break;
                    case DebugMessageParser.TAG_LOCATION:
                        dbgLoc = ptHandler.processLocation();
                        break;
                    case DebugMessageParser.TAG_REGISTERS:
                        reg_grp.addAll(ptHandler.processRegisterGroups());
                        break;
                    case DebugMessageParser.TAG_REGSINFO:
                        reg_info.addAll(ptHandler.processRegisterInfo());
                        break;
                    case DebugMessageParser.TAG_STACK:
                        frames.addAll(ptHandler.processStackFrames());
                        break;
                    case DebugMessageParser.TAG_UPDOWN:
                        updowns.add(ptHandler.processUpDown());
                        break;
                    case DebugMessageParser.TAG_USERERROR:
                        userMsg = ptHandler.processUserMsg(DebugMessageParser.TAG_USERERROR);
                        break;
                    case DebugMessageParser.TAG_USERINFO:
                        userMsg = ptHandler.processUserMsg(DebugMessageParser.TAG_USERINFO);
                        break;
                    case DebugMessageParser.TAG_USERSTATUS:
                        userMsg = ptHandler.processUserMsg(DebugMessageParser.TAG_USERSTATUS);
                        break;
                    case DebugMessageParser.TAG_FILES:
                        fileList.addAll(ptHandler.processFiles());
                        break;
                    default:
                        break;
                }
            }
        } // end processing/dispatching loop for current dataset

        // now a single dispatcher for the single-method components
        switch (tag) {
            case DebugMessageParser.TAG_DUMPFILE_FTR:
                srcConsole.processDumpfileFooter(dumpftr);
                break;
            case DebugMessageParser.TAG_DUMPFILE_HDR:
                srcConsole.processDumpfileHeader(dumpfile);
                break;
            case DebugMessageParser.TAG_HISTORY:
                cmdConsole.processHistory(history);
                break;
            // A location is passed to the source-line, editor, locals, file selector, stack,
            // dialog and disassembly consoles, in this order.
            case DebugMessageParser.TAG_LOCATION:
                srcLineConsole.processLocation(dbgLoc);
                srcConsole.processLocation(dbgLoc);
                localsConsole.processLocation();
                fileSelector.processLocation(dbgLoc);
                stackTab.processLocation();
                dialogConsole.processLocation();
                disConsole.processLocation(dbgLoc);
                // Until the first load is done, the first location marks the location step of the
                // progress tracker; later locations leave it alone.
                if (!initialLoadDone
                    && (jpgdbg.loadProgressTracker.getLoadLocation() == 0)) {
                    jpgdbg.loadProgressTracker.setLoadLocation(1);
                }
                break;
            case DebugMessageParser.TAG_REGISTERS:
                registersConsole.processRegsGroup(reg_grp);
                break;
            case DebugMessageParser.TAG_REGSINFO:
                registersConsole.processRegsInfo(reg_info);
                // The registers-info step is marked the same way. On later loads,
                // startLoadProgressBar marks it in advance.
                if (!initialLoadDone
                    && (jpgdbg.loadProgressTracker.getLoadRegsinfo() == 0)) {
                    jpgdbg.loadProgressTracker.setLoadRegsinfo(1);
                }
                break;
            case DebugMessageParser.TAG_STACK:
                stackTab.processFrames(frames);
                break;
            case DebugMessageParser.TAG_UPDOWN:
                processUpDowns(updowns);
                break;
            case DebugMessageParser.TAG_USERERROR:
                cmdConsole.processUserError(userMsg);
                break;
            case DebugMessageParser.TAG_USERINFO:
                cmdConsole.processUserInfo(userMsg);
                break;
            case DebugMessageParser.TAG_USERSTATUS:
                cmdConsole.processUserStatus(userMsg);
                break;
            case DebugMessageParser.TAG_FILES:
                fileSelector.processFiles(fileList);
                break;
            // DYNLIB carries no data. It only asks the file selector to fetch the file list again.
            case DebugMessageParser.TAG_DYNLIB:
                // TAG_DYNLIB has no case in the parsing loop above, so no data is collected for
                // it; reaching this case is enough to trigger the refresh.
                fileSelector.requestFiles();
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * Sends the same up/down list to eight consoles. processXML calls it with every up/down from
     * one batch.
     */
    public void processUpDowns(ArrayList<UpDown> updowns)
    {
        dialogConsole.processUpDowns(updowns);
        disConsole.processUpDowns(updowns);
        fileSelector.processUpDowns(updowns);
        localsConsole.processUpDowns(updowns);
        registersConsole.processUpDowns(updowns);
        srcConsole.processUpDowns(updowns);
        srcLineConsole.processUpDowns(updowns);
        stackTab.processUpDowns(updowns);
    }

    /**
     * Returns null until main's constructor call has returned.
     */
    protected static Component mainGui() { return self; }

    protected static Frame mainFrame()
    {
        String title;
        // Returns the first frame whose title equals guiName, or null. GuiWindowListener resets
        // the title on iconify and deiconify so this match keeps working.
        for (Frame f : Frame.getFrames())
        {
            title = f.getTitle();
            if (title != null && title.equals(guiName))
            {
                return f;
            }
        }
        return null;
    }

    // keeps recent messages for the error log
    protected void trace(String label, String text)
    {
        // Entries have the form label: [text]. For example, trace("recv data", "abc") stores recv
        // data: [abc].
        traceBuf.add(label + ": [" + text + "]");
    }

    /**
     * Runs on a QUIT that is not part of exiting, and clears the contents of eight tab consoles.
     * The drop-downs, file lists and source caches are left to reinitDisplay.
     */
    public void resetDisplay()
    {
        dbgTrace.print("resetDisplay");
        eventsConsole.resetDisplay();
        localsConsole.resetDisplay();
        memoryConsole.resetDisplay();
        mpiMessagesConsole.resetDisplay();
        registersConsole.resetDisplay();
        srcConsole.resetDisplay();
        stackTab.resetDisplay();
        statusConsole.resetDisplay();
    }

    private void checkForExeChange(long newExeTimestamp)
    {
        // Example: starting from 0, a stamp of 500 is only recorded. Another 500 does nothing. A
        // stamp of 600 purges the disassembly, file, source-line and source caches and records
        // 600. After clearTimestamp the stored value is -1, which is not 0, so a stamp such as 600
        // purges again.
        if (exeTimestamp != newExeTimestamp)
        {
            // purge all caches that depend on current program
            // e.g. file list, source data, disasm data
            if (exeTimestamp != 0)
            {
                disConsole.reinitialize();
                fileSelector.reinitialize();
                srcLineConsole.reinitialize();
                srcConsole.clearSourceCache();
            }
            // update our notion of exe's stamp
            exeTimestamp = newExeTimestamp;
        }
    }

    public void clearTimestamp()    { exeTimestamp = -1;    }

    /**
     * Empties the three process/thread drop-downs and resets the model and the display set. It
     * then reinitializes the source-related consoles and closes the process grid. Tab contents are
     * cleared separately, by resetDisplay.
     */
    public void reinitDisplay()
    {
        dbgTrace.print("reinitDisplay");
        currentModel = jpgdbgComponent.MODEL_UNKNOWN;
        currentPTDropDown.removeAllItems();
        applyDropDown.removeAllItems();
        displayDropDown.removeAllItems();
        displayPtSet = "";
        disConsole.reinitialize();
        fileSelector.reinitialize();
        srcConsole.reinitialize();
        srcLineConsole.reinitialize();
        ptConsole.closeGrid();
    }

    protected void finishGuiExit()
    {
        dbgTrace.print("finishGuiExit");
        // Closes the program IO socket, saves preferences (only when Save Settings on Exit is
        // checked) and exits the JVM. It is reached from startGuiExit when there is no connection,
        // and from messenger's QUIT handling while the user is exiting.
        ioTab.disconnectIOSocket();
        guiPrefs.savePrefs();
        System.exit(0);
    }

    private void startGuiExit()
    {
        // Used by File > Exit and by the window close box. With a live connection it only sends a
        // quit. messenger calls finishGuiExit on a QUIT token only when message.userIsExiting() is
        // true.
        dbgTrace.print("startGuiExit");
        // if connected, ask pgdebug to quit first; otherwise exit now
        if (message.haveConnection())
        {
            message.sendQuit();
        } else {
            finishGuiExit();
        }
    }

    private void createSourcePanel()
    {
        // Each of these consoles gets its own message address, and none of them gets a frame of
        // its own here.
        dialogConsole  = new jpgdbgDialogConsole(jpgdbgMessage.DIALOG_ADDR, this);
        srcLineConsole = new jpgdbgSrcLineConsole(jpgdbgMessage.SOURCE_LINE_ADDR, this);
        srcConsole     = new JpgdbgEditor(jpgdbgMessage.SOURCE_ADDR, this);
        disConsole = new jpgdbgDisasm(jpgdbgMessage.DISASM_ADDR, this);
    }

    private void createTabs()
    {
        // Frames are added while dm_InitPrefs has layout loading open, so dmMain_LoadPrefs can
        // later place them from the saved layout. The command frame is docked first, and the
        // pgdbgConsole then builds its content inside cmdPromptPane.
        cmdPromptPane = new JPanel( new BorderLayout() );
        cmdPromptPane.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
        cmdPromptPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        DockableFrame commandFrame = new DockableFrame(COMMAND_TAB);
        commandFrame.add(cmdPromptPane);
        commandFrame.setInitSide(2);
        dockingManager.addFrame(commandFrame);

        cmdConsole = new pgdbgConsole("Command Prompt", cmdPromptPane,
                                      true, 1, 1, 650, 450, false,
                                      jpgdbgMessage.CONSOLE_ADDR, this, true);

        eventsConsole = new JpgdbgEvents(jpgdbgMessage.EVENTS_ADDR, this, EVENTS_TAB,
                                         2, DOCK_IDX_LEFT,
                                         displayFont);
        dockingManager.addFrame(eventsConsole.frame());

        createGroupsTab();

        // visible tabs are queued and added after the saved layout is
        // loaded
        if (guiPrefs.cnxnTabIsVisible())
            guiPrefs.addPendingTab(connectionMgr.frame());
        else
            dockingManager.addFrame(connectionMgr.frame());

        stackTab = new JpgdbgStackTab(jpgdbgMessage.STACK_ADDR,
                                      this, CALLSTACK_TAB,
                                      2, DOCK_IDX_RIGHT,
                                      displayFont);
        dockingManager.addFrame(stackTab.frame());
        localsConsole = new JpgdbgLocals(jpgdbgMessage.LOCALS_ADDR, this, LOCALS_TAB,
                                         2, DOCK_IDX_RIGHT, displayFont);
        dockingManager.addFrame(localsConsole.frame());

        memoryConsole = new JpgdbgMemory(jpgdbgMessage.MEMORY_ADDR, this, MEMORY_TAB,
                                         2, DOCK_IDX_RIGHT, displayFont);
        dockingManager.addFrame(memoryConsole.frame());

        mpiMessagesConsole = new JpgdbgMPIMessages(
            jpgdbgMessage.MPI_MESSAGES_ADDR, this, MPI_MESSAGES_TAB,
            2, DOCK_IDX_RIGHT, displayFont);
        dockingManager.addFrame(mpiMessagesConsole.frame());

        createProcsThreadsTab();
        ptConsole = new jpgdbgGrid(jpgdbgMessage.PROCESS_ADDR, this);

        ioTab = new JpgdbgIO(this, PROGRAM_IO_TAB,
                             1, DOCK_IDX_RIGHT, displayFont);
        // Same rule as the Connections tab above. A tab whose saved visibility flag is true, or
        // missing (which reads as true), is queued and later added by dmMain_LoadPrefs through
        // addTabAndForceShow, so it is shown whatever the loaded layout says. A tab saved as
        // hidden is added now, and the layout decides.
        if (guiPrefs.ioTabIsVisible())
            guiPrefs.addPendingTab(ioTab.frame());
        else
            dockingManager.addFrame(ioTab.frame());

        createRegistersTab();
        // Created after createRegistersTab has set regsDockingManager and its listener.
        registersConsole = new JpgdbgRegisters(jpgdbgMessage.REGS_ADDR, this);

        // status is added last, matching its menu position
        statusConsole = new JpgdbgStatus(jpgdbgMessage.STATUS_ADDR, this, STATUS_TAB,
                                         2, DOCK_IDX_RIGHT, displayFont);
        dockingManager.addFrame(statusConsole.frame());
    }

    private void createGroupsTab()
    {
        groupsPane = new JPanel();
        groupsPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        groupsPane.setLayout(new BorderLayout());

        // Builds groupsTable, which is placed in the scroll pane below, along with the group
        // dialog. The add, modify and remove buttons are created here without listeners, and
        // JpgdbgGroups is created last, after all these fields are set.
        setupGroupTabComponents();

        JScrollPane groupsTableScrollPane = new JScrollPane();
        groupsTableScrollPane.setBackground(Color.WHITE);
        groupsTableScrollPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        groupsTableScrollPane.getViewport().add(groupsTable);

        // add/modify/remove buttons in the south, the table in the center
        JPanel southPanel = new JPanel();
        JPanel groupButtonPanel = new JPanel();

        groupButtonPanel.setLayout(new FlowLayout());
        addGrpButton = new JButton();
        addGrpButton.setText("Add...");
        addGrpButton.setToolTipText("Add a new group");
        modifyGrpButton = new JButton();
        modifyGrpButton.setText("Modify...");
        modifyGrpButton.setToolTipText("Modify the currently selected group");
        removeGrpButton = new JButton();
        removeGrpButton.setText("Remove...");
        removeGrpButton.setToolTipText("Remove currently selected group");
        groupButtonPanel.add(addGrpButton);
        groupButtonPanel.add(modifyGrpButton);
        groupButtonPanel.add(removeGrpButton);

        southPanel.add(groupButtonPanel, BorderLayout.EAST);
        southPanel.add(new JPanel(), BorderLayout.CENTER);

        groupsPane.add(groupsTableScrollPane, BorderLayout.CENTER);
        groupsPane.add(southPanel, BorderLayout.SOUTH);

        DockableFrame groupsTab = new DockableFrame(GROUPS_TAB);
        groupsTab.add(groupsPane);
        groupsTab.setInitSide(2);
        dockingManager.addFrame(groupsTab);
        groupsConsole = new JpgdbgGroups(jpgdbgMessage.FOCUS_ADDR, this);
    }

    private void setupGroupTabComponents()
    {
        JLabel nameLabel;
        JLabel compositionLabel;
        groupsTable = new JTable();
        groupsTable.setBackground(new Color(255, 255, 255));
        groupsTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        groupsDialogExamples = new JTextArea();
        groupsDialogExamples.setEditable(false);
        groupsDialogExamples.setOpaque(false);
        groupsDialogExamples.setFont(displayFont);
        groupsDialogExamples.setText(
            "\n" +
            "  A group is composed of a set of processes and threads. \n" +
            "  Examples:\n\n" +
            "  [0.1,0.2,0.3] - thread 1, 2, and 3 of process 0\n" +
            "  [0.*]         - all threads of process 0\n" +
            "  [1.1,2.1]     - thread 1 of processes 1 and 2\n" +
            "  [1:2.1]       - thread 1 of processes 1 and 2\n");

        JPanel examplePanel = new JPanel();
        examplePanel.add(groupsDialogExamples);

        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout());

        JPanel groupNamePanel = new JPanel();
        groupNamePanel.setLayout(new BorderLayout(2, 0));
        nameLabel = new JLabel("Group Name: ");
        groupDialogNameText = new JTextField();
        groupDialogNameText.setBackground(Color.WHITE);

        JPanel compositionPanel = new JPanel();
        compositionPanel.setLayout(new BorderLayout());
        compositionLabel = new JLabel("Composition: ");
        groupDialogCompositionText = new JTextField();
        groupDialogCompositionText.setBackground(Color.WHITE);

        groupsDialog = new PGDialog();
        groupsDialog.setMainPanel(dialogPanel);
        groupsDialog.getDialog().setTitle("Define Process/Thread Group");
        // The dialog is built once and reused. OK is made the default button, so pressing Enter in
        // either text field confirms.
        groupsDialog.setPseudoModal(true);

        groupDialogButtonOK = groupsDialog.addActionButton ("OK");
        groupDialogButtonCancel = groupsDialog.addActionButton ("Cancel");
        groupsDialog.getDialog().getRootPane().setDefaultButton (groupDialogButtonOK);

        // center this in the dialog and make it so text appears at the top left
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout(2, 0));

        dialogPanel.add (centerPanel, BorderLayout.NORTH);
        dialogPanel.add (examplePanel, BorderLayout.CENTER);

        centerPanel.add(new JPanel(), BorderLayout.NORTH);
        centerPanel.add(headerPanel, BorderLayout.CENTER);
        centerPanel.add(new JPanel(), BorderLayout.SOUTH);

        headerPanel.add(groupNamePanel, BorderLayout.NORTH);
        headerPanel.add(new JPanel(), BorderLayout.CENTER);
        headerPanel.add(compositionPanel, BorderLayout.SOUTH);

        groupNamePanel.add(nameLabel, BorderLayout.WEST);
        groupNamePanel.add(groupDialogNameText, BorderLayout.CENTER);

        compositionPanel.add(compositionLabel, BorderLayout.WEST);
        compositionPanel.add(groupDialogCompositionText, BorderLayout.CENTER);
    }

    // this tab composed of 3 parts: 'Process Select' box, main tab area,
    // and a zoom slider
    private void createProcsThreadsTab()
    {
        JPanel ptMainPanel = new JPanel();
        // insets: top, left, bottom, right
        ptMainPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        ptMainPanel.setLayout( new BorderLayout(5,5) );
        processSelectPane = new JPanel();
        // The select pane may shrink to zero height but keeps a minimum width of 32 pixels.
        processSelectPane.setMinimumSize(new Dimension(32,0));
        processSelectPane.setLayout( new BorderLayout() );
        ptMainPanel.add( processSelectPane, BorderLayout.NORTH );
        ptMainPanel.add( createProcsThreadsScrollPane(), BorderLayout.CENTER );
        ptMainPanel.add( createZoomPanel(), BorderLayout.SOUTH );
        procsThreadsTab = new DockableFrame(PROCS_THREADS_TAB);
        procsThreadsTab.add(ptMainPanel);
        procsThreadsTab.setInitSide(2);
        procsThreadsTab.setInitIndex(DOCK_IDX_RIGHT);
        dockingManager.addFrame(procsThreadsTab);
    }

    private JPanel createZoomPanel()
    {
        JPanel zoomPanel = new JPanel();
        zoomPanel.setLayout(new BoxLayout( zoomPanel, BoxLayout.X_AXIS ));
        zoomSlider = new JSlider();
        zoomSlider.setMajorTickSpacing( 1 );
        // The slider runs from 1 to 5 in steps of 1, snapping to whole values and starting at 5.
        // The 8-pixel button on the left and the 16-pixel button on the right carry the Minimize
        // and Maximize tool tips. No listeners are attached here.
        zoomSlider.setMaximum( 5 );
        zoomSlider.setMinimum( 1 );
        zoomSlider.setMinorTickSpacing( 1 );
        zoomSlider.setOrientation(JSlider.HORIZONTAL);
        zoomSlider.setPaintTicks(false);
        zoomSlider.setSnapToTicks(true);
        zoomSlider.setValue(5);
        zoomSlider.setValueIsAdjusting(true);
        zoomSlider.setToolTipText("Zoom");
        zoomSlider.setAlignmentY(JButton.CENTER_ALIGNMENT);

        bigCellButton = new JButton();
        bigCellButton.setUI( new BasicButtonUI() );
        bigCellButton.setText("");
        bigCellButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
        bigCellButton.setMaximumSize(new Dimension(16,16));
        bigCellButton.setPreferredSize(new Dimension(16,16));
        bigCellButton.setToolTipText("Maximize");
        bigCellButton.setOpaque(true);
        bigCellButton.setBackground(Color.LIGHT_GRAY);
        bigCellButton.setSize(new Dimension(16,16));
        bigCellButton.setBorder( BorderFactory.createLineBorder(Color.BLACK));

        smallCellButton = new JButton();
        smallCellButton.setUI( new BasicButtonUI() );
        smallCellButton.setText("");
        smallCellButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
        smallCellButton.setMaximumSize(new Dimension(8,8));
        smallCellButton.setPreferredSize(new Dimension(8,8));
        smallCellButton.setToolTipText("Minimize");
        smallCellButton.setBackground(Color.LIGHT_GRAY);
        smallCellButton.setSize(new Dimension(8,8));
        smallCellButton.setOpaque(true);
        smallCellButton.setBorder(PGBorders.createBlackRectangularBorder());

        zoomPanel.add( smallCellButton );
        zoomPanel.add( zoomSlider );
        zoomPanel.add( bigCellButton );
        return zoomPanel;
    }

    private JScrollPane createProcsThreadsScrollPane()
    {
        procsThreadsScrollPane = new JScrollPane();
        procsThreadsScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        procsThreadsScrollPane.setOpaque(true);
        // procsThreadsGrid starts as an empty panel in the scroll pane's viewport; its content is
        // not built here.
        procsThreadsGrid = new JPanel();
        procsThreadsScrollPane.getViewport().add(procsThreadsGrid);
        return procsThreadsScrollPane;
    }

    private void createRegistersTab()
    {
        registersTab = new DockableFrame(REGISTERS_TAB);
        registersTab.setInitSide(2);
        registersTab.setInitIndex(DOCK_IDX_RIGHT);
        // The Registers tab holds its own DockableHolderPanel, so register groups dock inside it
        // under regsDockingManager. That manager gets its own profile key and the same
        // customization as the main manager, and the tab frame joins the main manager last.
        DockableHolderPanel regMainPanel = new DockableHolderPanel();
        registersTab.getContentPane().add(regMainPanel);
        regsDockingManager = regMainPanel.getDockingManager();
        guiPrefs.dm_InitPrefs(regsDockingManager, "dmregs");
        customizeDockingManager(regsDockingManager);

        // Showing any group tab refreshes the selected register tabs. Hiding a group unchecks the
        // View > Registers item whose text equals the group's key.
        regsDockingManager.addDockableFrameListener( new DockableFrameListener() {
            public void dockableFrameTabShown(DockableFrameEvent evt)
            {
                registersConsole.updateSelectedTabs();
            }

            public void dockableFrameHidden(DockableFrameEvent e)
            {
                // clear the menu item for this register set
                String name = e.getDockableFrame().getKey();
                Iterator<JCheckBoxMenuItem> iter = registerMenuItems.iterator();
                while (iter.hasNext())
                {
                    JCheckBoxMenuItem item = iter.next();
                    if (name.equals(item.getText()))
                    {
                        item.setSelected(false);
                        break;
                    }
                }
            }

            public void dockableFrameTransferred(DockableFrameEvent e) {
            }
            public void dockableFrameShown(DockableFrameEvent e) {
            }
            public void dockableFrameRestored(DockableFrameEvent e) {
            }
            public void dockableFrameRemoved(DockableFrameEvent e) {
            }
            public void dockableFrameMoved(DockableFrameEvent e) {
            }
            public void dockableFrameMaximized(DockableFrameEvent e) {
            }
            public void dockableFrameFloating(DockableFrameEvent e) {
            }
            public void dockableFrameDocked(DockableFrameEvent e) {
            }
            public void dockableFrameDeactivated(DockableFrameEvent e) {
            }
            public void dockableFrameAutohideShowing(DockableFrameEvent e) {
            }
            public void dockableFrameAutohidden(DockableFrameEvent e) {
            }
            public void dockableFrameAdded(DockableFrameEvent e) {
            }
            public void dockableFrameActivated(DockableFrameEvent e) {
            }
            public void dockableFrameTabHidden(DockableFrameEvent e) {
            }
        });
        dockingManager.addFrame(registersTab);
    }

    private void createToolBars(JPanel toolBarContainer)
    {
        // Five toolbars are added under the TOOLBAR constraint, in this order. Each one has a
        // non-floating left bar for buttons and a right bar that stays empty.
        toolBarContainer.add(createRunToolBar(), "TOOLBAR");
        toolBarContainer.add(createStepToolBar(), "TOOLBAR");
        toolBarContainer.add(createNavToolBar(), "TOOLBAR");
        toolBarContainer.add(createCancelOpToolBar(), "TOOLBAR");
        toolBarContainer.add(createContextToolBar(), "TOOLBAR");
    }

    private JPanel createRunToolBar()
    {
        JPanel container = new JPanel(new BorderLayout(0, 0));
        JToolBar leftPanel = new JToolBar();
        leftPanel.setFloatable(false);
        JToolBar rightPanel = new JToolBar();
        rightPanel.setFloatable(false);

        // The Go button and the Debug > Go item both call go(), which also connects first when
        // there is no connection.
        JButton goButton = createMainToolBarButton(gifGoButton, "Go");
        goButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                go();
            }
        });
        JButton stopDebugButton = createMainToolBarButton(
            gifStopButton, "Stop Debugging");
        stopDebugButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doStop();
            }
        });
        JButton stopProgramButton = createMainToolBarButton(gifHaltButton, "Stop Program");
        stopProgramButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doHalt();
            }
        });
        JButton restartProgramButton = createMainToolBarButton(
            gifRestartButton, "Restart Program");
        restartProgramButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.runDebugee();
            }
        });
        leftPanel.add(goButton);
        leftPanel.add(stopDebugButton);
        leftPanel.add(stopProgramButton);
        leftPanel.add(restartProgramButton);

        container.add(leftPanel, BorderLayout.WEST);
        container.add(rightPanel, BorderLayout.CENTER);
        return container;
    }

    private JPanel createStepToolBar()
    {
        JPanel container = new JPanel(new BorderLayout(0, 0));
        JToolBar leftPanel = new JToolBar();
        leftPanel.setFloatable(false);
        JToolBar rightPanel = new JToolBar();
        rightPanel.setFloatable(false);

        JButton stepIntoButton = createMainToolBarButton(gifStepIntoButton, "Step Into");
        stepIntoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doStep();
            }
        });
        JButton stepOverButton = createMainToolBarButton(gifStepOverButton, "Step Over");
        stepOverButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doNext();
            }
        });
        JButton stepOutButton = createMainToolBarButton(gifStepOutButton, "Step Out");
        stepOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doStepOut();
            }
        });
        leftPanel.add(stepIntoButton);
        leftPanel.add(stepOverButton);
        leftPanel.add(stepOutButton);

        container.add(leftPanel, BorderLayout.WEST);
        container.add(rightPanel, BorderLayout.CENTER);
        return container;
    }

    private JPanel createNavToolBar()
    {
        JPanel container = new JPanel(new BorderLayout(0, 0));
        JToolBar leftPanel = new JToolBar();
        leftPanel.setFloatable(false);
        JToolBar rightPanel = new JToolBar();
        rightPanel.setFloatable(false);

        JButton locationButton = createMainToolBarButton(gifLocationButton,
                                                         "Display Current Location");
        locationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.sendArrive(true);
            }
        });
        leftPanel.add(locationButton);

        container.add(leftPanel, BorderLayout.WEST);
        container.add(rightPanel, BorderLayout.CENTER);
        return container;
    }

    private JPanel createCancelOpToolBar()
    {
        // Holds only its two empty toolbars, but it still takes a TOOLBAR slot.
        JPanel container = new JPanel(new BorderLayout(0, 0));
        JToolBar leftPanel = new JToolBar();
        leftPanel.setFloatable(false);
        JToolBar rightPanel = new JToolBar();
        rightPanel.setFloatable(false);

        container.add(leftPanel, BorderLayout.WEST);
        container.add(rightPanel, BorderLayout.CENTER);
        return container;
    }

    private JPanel createContextToolBar()
    {
        JPanel container = new JPanel(new BorderLayout(0, 0));
        JToolBar leftPanel = new JToolBar();
        leftPanel.setFloatable(false);
        JToolBar rightPanel = new JToolBar();
        rightPanel.setFloatable(false);

        // Creates the process/thread, apply and display drop-downs and the static fileSelector.
        // All of them therefore exist from createMainPanel onward, before createTabs runs.
        currentPTDropDown = new LabeledDropDown("Current Process: "
                                                , "The currently selected process");
        applyDropDown = new LabeledDropDown("Apply: "
                                            , "Apply action commands to this group");
        // The prototype value sizes these combo boxes to the width of Current Process, rather than
        // to their longest item.
        applyDropDown.setPrototypeDisplayValue("Current Process");
        displayDropDown = new LabeledDropDown("Display: "
                                              , "Display data for this group");
        displayDropDown.setPrototypeDisplayValue("Current Process");
        displayPtSet = "";

        fileSelector = new jpgdbgFileSelector(jpgdbgMessage.FILE_SELECT_ADDR, this);

        leftPanel.add(currentPTDropDown.panel_Get());
        leftPanel.add(applyDropDown.panel_Get());
        leftPanel.add(displayDropDown.panel_Get());
        leftPanel.add(fileSelector.getDropDownPanel());

        container.add(leftPanel, BorderLayout.WEST);
        container.add(rightPanel, BorderLayout.CENTER);
        return container;
    }

    private JButton createMainToolBarButton(String imageName, String toolTip)
    {
        // images are loaded relative to the jpgdbg class
        ImageIcon icon = new ImageIcon( getClass().getResource(imageName));
        // Toolbar buttons are 26 pixels square, with no filled background and rollover on, and
        // they never take keyboard focus.
        return createToolBarButton(icon, toolTip, 26);
    }


    protected static JButton createToolBarButton( ImageIcon icon, String toolTip, int x )
    {
        JButton tb  = new JButton();
        tb.setHorizontalTextPosition( 0 );
        tb.setIcon( icon );
        tb.setPreferredSize( new Dimension( x, x ) );
        tb.setToolTipText( toolTip );
        tb.setFocusPainted( false );
        tb.setContentAreaFilled( false );
        tb.setFocusable( false );
        tb.setRolloverEnabled( true );
        return tb;
    }


    private void createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createFileMenu());
        menuBar.add(createEditMenu());
        menuBar.add(createViewMenu());
        // The connection manager supplies its own menu, which sits between View and Debug.
        menuBar.add(connectionMgr.getMainMenu());
        menuBar.add(createDebugMenu());
        menuBar.add(createHelpMenu());
        setJMenuBar(menuBar);
    }

    private JMenu createFileMenu()
    {
        JMenu fileMenu = new JMenu();
        fileMenu.setMnemonic('F');
        fileMenu.setText("File");

        // Ctrl+L reloads the source through the editor.
        JMenuItem reloadSourceItem = createMenuItem(
            "Reload Source    ", 'R', KeyStroke.getKeyStroke('L', InputEvent.CTRL_MASK),
            true);
        reloadSourceItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.reloadSource();
            }
        });

        // Exit takes the same path as the window close box, through startGuiExit. Unlike the close
        // box, it is not blocked while a dialog is shown.
        JMenuItem exitItem = createMenuItem("Exit", 'X', true);
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startGuiExit();
            }
        });

        fileMenu.add(reloadSourceItem);
        fileMenu.add(new JSeparator());
        fileMenu.add(exitItem);
        return fileMenu;
    }

    private void showExplanation_Attach() {
        JOptionPane.showMessageDialog(mainFrame(),
            "The 'Attach' menu option has been deprecated.\n"
            + "\n"
            + "To enable attaching, select the Attach check box on the Connections\n"
            + "tab. Then use the Program and PID fields to specify the process to\n"
            + "which to attach.",
            "Deprecated Option",
            JOptionPane.INFORMATION_MESSAGE);
    }

    private void showExplanation_Detach() {
        JOptionPane.showMessageDialog(mainFrame(),
            "The 'Detach' menu option has been deprecated.\n"
            + "\n"
            + "To stop debugging during an attached session, select the 'Detach'\n"
            + "option on the Debug menu or click the Detach (Stop) button on the\n"
            + "main tool bar.",
            "Deprecated Option",
            JOptionPane.INFORMATION_MESSAGE);
    }

    private void showExplanation_Open() {
        JOptionPane.showMessageDialog(mainFrame(),
            "The 'Open' menu option has been deprecated.\n"
            + "\n"
            + "Use the Program field on the Connections tab to specify the\n"
            + "executable you want to debug.",
            "Deprecated Option",
            JOptionPane.INFORMATION_MESSAGE);
    }


    private JMenu createEditMenu()
    {
        JMenu editMenu = new JMenu();
        editMenu.setMnemonic('E');
        editMenu.setText("Edit");

        // standard text copy/paste actions
        JMenuItem  copyItem = new JMenuItem(new DefaultEditorKit.CopyAction());
        // Copy and Paste use DefaultEditorKit's text actions, which act on the text component that
        // has focus.
        copyItem.setText("Copy");
        copyItem.setMnemonic('C');
        copyItem.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_DOWN_MASK));
        JMenuItem  pasteItem = new JMenuItem(new DefaultEditorKit.PasteAction());
        pasteItem.setText("Paste");
        pasteItem.setMnemonic('P');
        pasteItem.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.CTRL_DOWN_MASK));

        // pgdebug locates the routine
        JMenuItem  findItem = createMenuItem("Find Routine...", 'N', true);
        findItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String routine = (String)JOptionPane.showInputDialog(contentPane,
                    "Enter name of routine to find:", "Find Routine",
                    JOptionPane.QUESTION_MESSAGE, null, null, "");
                if (routine != null) {
                    // The routine name is sent to the editor as a line command. Cancelling gives
                    // null and sends nothing, while an empty entry still sends line followed by a
                    // space.
                    srcConsole.sendRedirectedText("line " + routine);
                }
            }
        });

        JMenuItem  restoreDefaultSettings = createMenuItem("Restore Default Settings", 'R', true);
        restoreDefaultSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(showConfirmationDialog("Restore Default Settings?"))
                {
                    guiPrefs.restoreDefaults();
                }
            }
        });

        JMenuItem revertToSavedSettings = createMenuItem("Revert to Saved Settings", 'E', true);
        revertToSavedSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(showConfirmationDialog("Revert to Saved Settings?"))
                {
                    // Revert reloads the general settings, then the editor's saved settings, then
                    // both dock layouts. Each manager's pending tabs are added again along the
                    // way.
                    guiPrefs.dbgGen_LoadPrefs();
                    guiPrefs.editor_revertToSavedSettings();
                    guiPrefs.dmMain_RevertToSavedPrefs();
                    guiPrefs.dmRegs_RevertToSavedPrefs();
                }
            }
        });
        // Starts checked (createCheckBoxMenuItem checks every new item), so settings are saved on
        // exit unless the user clears it.
        savePrefsMenuItem = createCheckBoxMenuItem("Save Settings on Exit", 'S');

        editMenu.add(copyItem);
        editMenu.add(pasteItem);
        editMenu.add(new JSeparator());
        // The editor inserts its own items between the copy/paste group and Find Routine.
        srcConsole.createEditOptions(mainFrame(), editMenu);
        editMenu.add(findItem);
        editMenu.add(new JSeparator());
        editMenu.add(restoreDefaultSettings);
        editMenu.add(revertToSavedSettings);
        editMenu.add(savePrefsMenuItem);
        return editMenu;
    }


    private JMenu createViewMenu()
    {
        JMenu viewMenu = new JMenu();
        viewMenu.setMnemonic('V');
        viewMenu.setText("View");

        // Each tab check box shows or hides its frame through ViewFrameActionListener and is
        // registered with guiPrefs. After a layout loads, guiPrefs sets each box from its frame's
        // visibility, and restoreDefaults checks every box again. The Registers entry is a
        // submenu, and its items are added as register groups appear.
        callstackMenuItem = createCheckBoxMenuItem(CALLSTACK_TAB, 'C');
        callstackMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, callstackMenuItem, CALLSTACK_TAB));
        guiPrefs.addCheckBox(callstackMenuItem);

        cmdPromptMenuItem = createCheckBoxMenuItem(COMMAND_TAB, 'o');
        cmdPromptMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, cmdPromptMenuItem, COMMAND_TAB));
        guiPrefs.addCheckBox(cmdPromptMenuItem);

        connectionsMenuItem = createCheckBoxMenuItem(CONNECTIONS_TAB, 'N');
        connectionsMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, connectionsMenuItem, CONNECTIONS_TAB));
        guiPrefs.addCheckBox(connectionsMenuItem);

        eventsMenuItem = createCheckBoxMenuItem(EVENTS_TAB, 'E');
        eventsMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, eventsMenuItem, EVENTS_TAB));
        guiPrefs.addCheckBox(eventsMenuItem);

        groupsMenuItem = createCheckBoxMenuItem(GROUPS_TAB, 'u');
        groupsMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, groupsMenuItem, GROUPS_TAB));
        guiPrefs.addCheckBox(groupsMenuItem);

        localsMenuItem = createCheckBoxMenuItem(LOCALS_TAB, 'L');
        localsMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, localsMenuItem, LOCALS_TAB));
        guiPrefs.addCheckBox(localsMenuItem);

        memoryMenuItem = createCheckBoxMenuItem(MEMORY_TAB, 'M');
        memoryMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, memoryMenuItem, MEMORY_TAB));
        guiPrefs.addCheckBox(memoryMenuItem);

        mpiMessagesMenuItem = createCheckBoxMenuItem(MPI_MESSAGES_TAB, 'P');
        mpiMessagesMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, mpiMessagesMenuItem, MPI_MESSAGES_TAB));
        guiPrefs.addCheckBox(mpiMessagesMenuItem);

        procsThreadsMenuItem = createCheckBoxMenuItem(PROCS_THREADS_TAB, 'H');
        procsThreadsMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, procsThreadsMenuItem, PROCS_THREADS_TAB));
        guiPrefs.addCheckBox(procsThreadsMenuItem);

        ioMenuItem = createCheckBoxMenuItem(PROGRAM_IO_TAB, 'I');
        ioMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, ioMenuItem, PROGRAM_IO_TAB));
        guiPrefs.addCheckBox(ioMenuItem);

        registersMenu = createRegistersSubmenu();

        sourceMenuItem = createCheckBoxMenuItem(SOURCE_TAB, 'S');
        sourceMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, sourceMenuItem, SOURCE_TAB));
        guiPrefs.addCheckBox(sourceMenuItem);

        statusMenuItem = createCheckBoxMenuItem(STATUS_TAB, 'a');
        statusMenuItem.addActionListener(new ViewFrameActionListener(
            dockingManager, statusMenuItem, STATUS_TAB));
        guiPrefs.addCheckBox(statusMenuItem);

        JMenuItem fontMenuItem = createMenuItem("Font...", 'F', true);
        fontMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFontDialog();
            }
        });

        // Switches tool tips for the whole application through the shared ToolTipManager.
        // dbgGen_LoadPrefs and restoreDefaults set both this item and the manager.
        toolTipsMenuItem = createCheckBoxMenuItem("Show Tool Tips", 'T');
        toolTipsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (toolTipsMenuItem.isSelected())
                    ToolTipManager.sharedInstance().setEnabled(true);
                else
                    ToolTipManager.sharedInstance().setEnabled(false);
            }
        });

        // The editor's view options head the menu, above the list of tabs.
        srcConsole.createViewOptions(viewMenu);
        viewMenu.add(new JSeparator());
        viewMenu.add(callstackMenuItem);
        viewMenu.add(cmdPromptMenuItem);
        viewMenu.add(connectionsMenuItem);
        viewMenu.add(eventsMenuItem);
        viewMenu.add(groupsMenuItem);
        viewMenu.add(localsMenuItem);
        viewMenu.add(memoryMenuItem);
        viewMenu.add(mpiMessagesMenuItem);
        viewMenu.add(procsThreadsMenuItem);
        viewMenu.add(ioMenuItem);
        viewMenu.add(registersMenu);
        viewMenu.add(sourceMenuItem);
        viewMenu.add(statusMenuItem);
        viewMenu.add(new JSeparator());
        viewMenu.add(fontMenuItem);
        viewMenu.add(toolTipsMenuItem);
        viewMenu.add(new JSeparator());
        return viewMenu;
    }

    // this guy is a submenu of the View menu
    private JMenu createRegistersSubmenu()
    {
        JMenu registersMenu = new JMenu("Registers");
        registersMenu.setMnemonic('G');
        // one check box item per register group is added later
        registerMenuItems = new ArrayList<JCheckBoxMenuItem>();
        // Shown as Show Selected but named REGISTERS_TAB. It therefore hides and shows the whole
        // Registers tab, and updateCheckBoxes matches it to that frame.
        regsShowSelected = createCheckBoxMenuItem(
            "Show Selected", REGISTERS_TAB, 'S');
        regsShowSelected.addActionListener(
            new ViewFrameActionListener(dockingManager,
                regsShowSelected, REGISTERS_TAB));
        guiPrefs.addCheckBox(regsShowSelected);

        // register group items are enabled only while 'Show Selected'
        // is checked
        registersMenu.addMenuListener( new MenuListener()
            {
                public void menuCanceled( MenuEvent e )
                {
                }

                public void menuDeselected( MenuEvent e )
                {
                }

                public void menuSelected( MenuEvent e )
                {
                    // update the enabled state each time the menu opens
                    if (regsShowSelected.isSelected())
                    {
                        Iterator<JCheckBoxMenuItem> iter = registerMenuItems.iterator();
                        while (iter.hasNext())
                        {
                            JCheckBoxMenuItem item = iter.next();
                            item.setEnabled(true);
                        }
                    }
                    else
                    {
                        Iterator<JCheckBoxMenuItem> iter = registerMenuItems.iterator();
                        while (iter.hasNext())
                        {
                            JCheckBoxMenuItem item = iter.next();
                            item.setEnabled(false);
                        }
                    }
                }
            });
        // registersTab_Add appends the group items after this separator.
        registersMenu.add(regsShowSelected);
        registersMenu.add(new JSeparator());
        return registersMenu;
    }


    /** this menu performs basic execution control */
    private JMenu createDebugMenu()
    {
        JMenu debugMenu = new JMenu();
        debugMenu.setMnemonic('D');
        debugMenu.setText("Debug");

        // Run control and stack moves have Ctrl shortcuts. Set Breakpoint, Call Routine and Custom
        // Window have none.
        JMenuItem goItem = createMenuItem("Go", 'G', KeyStroke.getKeyStroke('G', InputEvent.CTRL_MASK), true);
        goItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                go();
            }
        });
        JMenuItem stopItem = createMenuItem("Stop Program", 'A', KeyStroke.getKeyStroke('A', InputEvent.CTRL_MASK), true);
        stopItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doHalt();
            }
        });
        JMenuItem detachItem = createMenuItem("Stop Debugging", 'D', KeyStroke.getKeyStroke('D', InputEvent.CTRL_MASK), true);
        detachItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doStop();
            }
        });
        JMenuItem restartItem = createMenuItem("Restart Program", 'R', KeyStroke.getKeyStroke('R', InputEvent.CTRL_MASK), true);
        restartItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.runDebugee();
            }
        });
        JMenuItem stepItem = createMenuItem("Step", 'S', KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK), true);
        stepItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doStep();
            }
        });
        JMenuItem nextItem = createMenuItem("Next", 'N', KeyStroke.getKeyStroke('N', InputEvent.CTRL_MASK), true);
        nextItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doNext();
            }
        });
        JMenuItem stepOutItem = createMenuItem("Step Out", 'O', KeyStroke.getKeyStroke('O', InputEvent.CTRL_MASK), true);
        stepOutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doStepOut();
            }
        });
        JMenuItem setBreakItem = createMenuItem("Set Breakpoint...", 'K', true);
        setBreakItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String breakPoint = (String)JOptionPane.showInputDialog(contentPane,
                    "Break at:", "Set Breakpoint", JOptionPane.PLAIN_MESSAGE,
                    null, null, "");
                // A cancelled or empty entry sets no breakpoint; any other text is passed to
                // doBreak unchanged.
                if (breakPoint != null && breakPoint.length() > 0) {
                    srcConsole.doBreak(breakPoint);
                }
            }
        });
        JMenuItem callRoutineItem = createMenuItem("Call Routine", 'L', true);
        callRoutineItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.showCallDialog(false);
            }
        });
        JMenuItem locationItem = createMenuItem("Display Current Location", 'I', KeyStroke.getKeyStroke('I', InputEvent.CTRL_MASK), true);
        locationItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.sendArrive(true);
            }
        });
        JMenuItem upItem = createMenuItem("Up", 'U', KeyStroke.getKeyStroke('U', InputEvent.CTRL_MASK), true);
        upItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doUp();
            }
        });
        JMenuItem downItem = createMenuItem("Down", 'W', KeyStroke.getKeyStroke('W', InputEvent.CTRL_MASK), true);
        downItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srcConsole.doDown();
            }
        });
        JMenuItem customItem = createMenuItem("Custom Window", 'C', true);
        // Each use opens a custom window for the editor's current process and thread, or brings an
        // existing one forward.
        customItem.addActionListener(new PrintCustomActionListener(this));
        debugMenu.add(goItem);
        debugMenu.add(stopItem);
        debugMenu.add(detachItem);
        debugMenu.add(restartItem);
        debugMenu.add(new JSeparator());
        debugMenu.add(stepItem);
        debugMenu.add(nextItem);
        debugMenu.add(stepOutItem);
        debugMenu.add(new JSeparator());
        debugMenu.add(setBreakItem);
        debugMenu.add(callRoutineItem);
        debugMenu.add(new JSeparator());
        debugMenu.add(locationItem);
        debugMenu.add(upItem);
        debugMenu.add(downItem);
        debugMenu.add(new JSeparator());
        debugMenu.add(customItem);

        return debugMenu;
    }

    // use this method to start or restart the debugee
    private void go()
    {
        // There are three cases. With no connection, it connects and then runs. When detached, it
        // attaches again. Otherwise it runs through doRun.
        if (message.userIsDisconnected()) {
            connectionMgr.connect();
            srcConsole.doRun();
        } else if (message.userIsDetached()) {
            srcConsole.doAttachAgain();
        } else
            srcConsole.doRun();
    }

    /**
     * Static shortcut to the message channel's state, for callers that have no frame reference.
     */
    public static boolean userIsDebugging() {
        return message.userIsDebugging();
    }

    private JMenu createHelpMenu()
    {
        JMenu helpMenu = new JMenu();
        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");

        JMenuItem debuggerGuideItem = createMenuItem("Debugger Guide", 'D', true);
        debuggerGuideItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // open the guide in a web browser if the desktop supports it
                Desktop desktop = java.awt.Desktop.isDesktopSupported() ?
                    java.awt.Desktop.getDesktop() : null;
                // When the desktop cannot browse, this item does nothing. A failure while browsing
                // shows showDbgGuideOpenFailed.
                if (desktop != null
                    && desktop.isSupported(java.awt.Desktop.Action.BROWSE)) {
                    try {
                        java.net.URI uri = new URL("http://www.vendor.example/doc/pgi17dbug.pdf" ).toURI();
                        desktop.browse(uri);
                    } catch (Exception ex) {
                        showDbgGuideOpenFailed();
                    }
                }
            }
        });

        JMenuItem aboutItem = createMenuItem("About PGI Debugger",'A', true);
        aboutItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                showAboutDialog();
            }
        });

        helpMenu.add(debuggerGuideItem);
        helpMenu.add(new JSeparator());
        helpMenu.add(aboutItem);
        return helpMenu;
    }

    private String getPGIMajorVersion()
    {
        String pgiMajorVersion = "";
        String releaseNum = "18.5";
        String delims = "\\.";
        // The release string is split on a literal dot; the compiled Pattern's toString is just
        // the regex. With exactly two parts the first part is returned, so 7.2 gives 7. Any other
        // shape shows a dialog and returns an empty string.
        String[] tokens = releaseNum.split(Pattern.compile(delims).toString());
        if (tokens.length == 2)
        {
            pgiMajorVersion = tokens[0];
        }
        else
        {
            if (releaseNum.equals("Rel Dev"))
            {
                JOptionPane.showMessageDialog(mainFrame(),
                    "Documentation is not installed with the Development debugger.",
                    "Development Debugger",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(mainFrame(),
                    "Unexpected release number format: " + releaseNum,
                    "Release Number Format",
                    JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return pgiMajorVersion;
    }

    private void showAboutDialog()
    {
        // The large icon is loaded on first use and kept in a static field for later About
        // dialogs.
        if (aboutIcon == null) {
            aboutIcon = new ImageIcon(getClass().getResource(pngMountain));
        }

        JOptionPane.showMessageDialog(mainFrame(),
                                      guiName
                                      + " " + "18.5" + "\n"
                                      + pgiCopyrights + "\n\n"
                                      + registeredTM + "\n\n"
                                      + thirdPartyCopyrights + "\n\n"
                                      + contact + "\n",
                                      "About PGI Debugger",
                                      JOptionPane.INFORMATION_MESSAGE,
                                      aboutIcon);
    }

    // the guide file does not exist
    private void showDbgGuideNotFound(File f)
    {
        JOptionPane.showMessageDialog (mainFrame(),
            "The PGI Debugger Guide could not be found.\n" +
            "\n" +
            "Expected location: " + f.getAbsolutePath() + "." ,
            "Could Not Find File",
            JOptionPane.WARNING_MESSAGE);
    }

    // the guide file exists but could not be opened
    private void showOpenDbgGuideManually(File f)
    {
        JOptionPane.showMessageDialog (mainFrame(),
            "The PGI Debugger Guide could not be opened.\n" +
            "\n" +
            "You will have to open the file manually. Its location:\n" +
            f.getAbsolutePath() + "." ,
            "Could Not Open File",
            JOptionPane.WARNING_MESSAGE);
    }

    private void showDbgGuideOpenFailed()
    {
        JOptionPane.showMessageDialog (mainFrame(),
            "The PGI Debugger Guide could not be opened with a web browser.\n\n" +
            "http://www.vendor.example/doc/pgi17dbug.pdf\n\n",
            "Could Not Open File",
            JOptionPane.WARNING_MESSAGE);
    }


    /**
     * Creates a check box whose component name equals its label. This name is what
     * updateCheckBoxes matches against frame names.
     */
    private JCheckBoxMenuItem createCheckBoxMenuItem(String text, char mnemonic)
    {
        return createCheckBoxMenuItem(text, text, mnemonic);
    }

    private JCheckBoxMenuItem createCheckBoxMenuItem(String text, String name, char mnemonic)
    {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(text);
        menuItem.setName(name);
        menuItem.setMnemonic(mnemonic);
        menuItem.setEnabled(true);
        // New items start enabled and checked, matching tabs that start out visible.
        menuItem.setSelected(true);
        return menuItem;
    }


    protected static JMenuItem createMenuItem(String text, char mnemonic, boolean enabled)
    {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.setMnemonic(mnemonic);
        menuItem.setEnabled(enabled);
        return menuItem;
    }

    private JMenuItem createMenuItem(String text, char mnemonic, KeyStroke keyStroke, boolean enabled)
    {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.setMnemonic(mnemonic);
        menuItem.setAccelerator(keyStroke);
        return menuItem;
    }

    /**
        Installs the PG ocean theme and the GUI-wide UI defaults.
    */
    public static void initTheme()
    {
        // main calls this on the event thread after installing Metal and before the frame is
        // built, since components read their UI delegates and defaults when they are created.
        theme = new PGOceanTheme();
        MetalLookAndFeel.setCurrentTheme( theme );

        // These entries replace the UI delegates of buttons, combo boxes, scroll bars, text fields
        // and toggle buttons, naming each class as a string.
        UIManager.put("ButtonUI", "com.pgroup.plaf.PGButtonUI");
        UIManager.put("ComboBoxUI", "com.pgroup.plaf.PGComboBoxUI");
        UIManager.put("ScrollBarUI", "com.pgroup.plaf.PGScrollBarUI");
        UIManager.put("TextFieldUI", "com.pgroup.plaf.PGTextFieldUI");
        UIManager.put("ToggleButtonUI", "com.pgroup.plaf.PGToggleButtonUI");

        // this is for scrollbars in the whole GUI
        ArrayList<Object> scrollBarGradient = new ArrayList<Object>(5);
        // A Metal gradient list is read as two ratios followed by three colors. Both ratios are 0
        // here, and the colors are white and the theme's first gradient color twice.
        scrollBarGradient.add(Double.valueOf(0));
        scrollBarGradient.add(Double.valueOf(0));
        scrollBarGradient.add(Color.WHITE);
        scrollBarGradient.add(PGOceanTheme.getGradientColor1());
        scrollBarGradient.add(PGOceanTheme.getGradientColor1());
        UIManager.put("ScrollBar.gradient", scrollBarGradient);

        UIManager.put( "TabbedPane.contentAreaColor", PGOceanTheme.getGradientColor2() );

        // borders for buttons, split panes, text fields
        UIManager.put("Button.border", PGBorders.createButtonBorder());
        UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());
        UIManager.put("SplitPaneDivider.border", BorderFactory.createEmptyBorder() );
        UIManager.put("TabbedPaneUI", "com.pgroup.plaf.PGTabbedPaneUI");
        UIManager.put("TextField.border", PGBorders.createTextFieldBorder());
        UIManager.put("ToggleButton.border", PGBorders.createToggleButtonBorder());

        //Make the fonts bolder
        Font dialogPlain = new Font("Dialog", Font.PLAIN, 14);
        Font dialogBold = new Font("Dialog", Font.BOLD, 14);
        UIManager.put("Button.font", dialogBold);
        UIManager.put("CheckBoxMenuItem.font", dialogPlain);
        UIManager.put("CheckBox.font", dialogBold);
        UIManager.put("ColorChooser.font", dialogPlain);
        UIManager.put("ComboBox.font", dialogBold);
        UIManager.put("DesktopIcon.font", dialogBold);
        UIManager.put("EditorPane.font", dialogPlain);
        UIManager.put("FormattedTextField.font", dialogPlain);
        UIManager.put("InternalFrame.titleFont", dialogBold);
        UIManager.put("Label.font", dialogBold);
        UIManager.put("List.font", dialogBold);
        UIManager.put("Menu.font", dialogPlain);
        UIManager.put("MenuBar.font", dialogBold);
        UIManager.put("MenuItem.font", dialogPlain);
        UIManager.put("OptionPane.font", dialogPlain);
        UIManager.put("Panel.font", dialogPlain);
        UIManager.put("PasswordField.font", dialogPlain);
        UIManager.put("ProgressBar.font", dialogBold);
        UIManager.put("PopupMenu.font", dialogBold);
        UIManager.put("RadioButton.font", dialogBold);
        UIManager.put("RadioButtonMenuItem.font", dialogPlain);
        UIManager.put("ScrollPane.font", dialogPlain);
        UIManager.put("Spinner.font", dialogBold);
        UIManager.put("TabbedPane.font", dialogBold);
        UIManager.put("Table.font", dialogPlain);
        UIManager.put("TableHeader.font", dialogPlain);
        UIManager.put("TextArea.font", dialogPlain);
        UIManager.put("TextField.font", dialogPlain);
        UIManager.put("TextPane.font", dialogPlain);
        UIManager.put("TitledBorder.font", dialogBold);
        UIManager.put("Tree.font", dialogPlain);
        UIManager.put("ToggleButton.font", dialogBold);
        UIManager.put("ToolBar.font", dialogBold);
        UIManager.put("ToolTip.font", dialogPlain);
        // Tool tips use the theme's tool-tip color whether or not their component is active.
        UIManager.put("ToolTip.background", PGOceanTheme.getToolTipColor());
        UIManager.put("ToolTip.backgroundInactive", PGOceanTheme.getToolTipColor());
        UIManager.put("Viewport.font", dialogPlain);

        UIManager.put("ComboBox.selectionBackground", PGOceanTheme.getComboSelColor());
    }

    private void showFontDialog()
    {
        // The chooser opens at the current font name and size, with the size passed as text.
        fontChooser.showDialog(this, fontName, String.valueOf(fontSize));
    }

    private void initFontChooser()
    {
        // Every component registered here, including this frame, receives the font when setFonts
        // calls fontChooser.setFonts. All the consoles must already exist.
        fontChooser = new PGToolFontChooser("Font Chooser", "Fonts");
        // register all subwindows and things that have varying fonts
        fontChooser.registerComponent(this);
        fontChooser.registerComponent(cmdConsole);
        fontChooser.registerComponent(ioTab);
        fontChooser.registerComponent(eventsConsole);
        fontChooser.registerComponent(groupsConsole);
        fontChooser.registerComponent(localsConsole);
        fontChooser.registerComponent(memoryConsole);
        fontChooser.registerComponent(mpiMessagesConsole);
        fontChooser.registerComponent(registersConsole);
        fontChooser.registerComponent(connectionMgr);
        fontChooser.registerComponent(srcConsole);
        fontChooser.registerComponent(stackTab);
        fontChooser.registerComponent(statusConsole);
    }

    public Font getDisplayFont()  { return displayFont; }
    public String getFontName()   { return fontName; }
    public int getFontSize()      { return fontSize; }
    public int getFontStyle()     { return fontStyle; }

    // stores the font and updates all the registered PGComponent
    // objects.
    private void setFonts(String name, int size)
    {
        setFont(name, size);
        fontChooser.setFonts(name, size);
    }

    public int currentModel_Get()                { return currentModel; }
    public void currentModel_Set(int set)        { currentModel = set; }
    public String installDir_Get()               { return jpgdbgInstallDir; }
    public int getDbgbits()                      { return dbgBits; }

    /**
     * True when os.name contains Windows anywhere. An unknown name (?) gives false.
     */
    public boolean isWindows()
    {
        boolean isWindows = false;
        if ((osName != null) && (osName.indexOf("Windows") != -1))
        {
            isWindows = true;
        }
        return isWindows;
    }

    public String osName_Get()                   { return osName; }

    public void groupsTab_UpdateUI() { groupsPane.updateUI(); }

    public void registersConsole_InitializeTabs()
    {
        registersConsole.initializeTabs();
    }

    public void registersConsole_UpdateSelectedTabs()
    {
        registersConsole.updateSelectedTabs();
    }

    // adds a new submenu item for a new register set
    public void registersTab_Add(DockableFrame regDockableFrame)
    {
        // Adds a View > Registers item for a new register group, labelled with the frame key and
        // using its first character as the mnemonic, so the key must not be empty. The group joins
        // the nested manager at once if its name is in the saved group list. Otherwise it waits in
        // the pending list for dmRegs_LoadPrefs.
        String name = regDockableFrame.getKey();
        JCheckBoxMenuItem menuItem = createCheckBoxMenuItem(name, name.charAt(0));
        menuItem.addActionListener(new ViewFrameActionListener(
            regsDockingManager, menuItem, name));
        registersMenu.add(menuItem);
        registerMenuItems.add(menuItem);
        guiPrefs.addCheckBox(menuItem);

        // if this group is already in the layout, go ahead and add it to the
        // register docking manager. if it's not in the layout, it will be
        // added when dmRegs_LoadPrefs is called.
        if (guiPrefs.regGroupInLayoutData(name)) {
            regsDockingManager.addFrame(regDockableFrame);
        } else {
            guiPrefs.addPendingRegsGroup(regDockableFrame);
        }
    }

    public void registersTab_LoadPrefs()
    {
        guiPrefs.dmRegs_LoadPrefs();
    }

    public boolean registersTab_IsShowing() { return registersTab.isShowing(); }

    public void applyDropDown_AddActionListener(ActionListener l)
    {
        applyDropDown.addActionListener(l);
    }

    public Object applyDropDown_GetItemAt(int index)
    {
        return applyDropDown.getItemAt(index);
    }

    public int applyDropDown_GetItemCount() { return applyDropDown.getItemCount(); }

    public String applyDropDown_GetSelectedItem()
    {
        return (String) applyDropDown.getSelectedItem();
    }

    public boolean applyDropDown_IsEnabled() { return applyDropDown.isEnabled(); }

    public void applyDropDown_RemoveActionListeners()
    {
        applyDropDown.removeActionListeners();
    }

    public void applyDropDown_RemoveAllItems()
    {
        applyDropDown.removeAllItems();
    }

    /**
     * Synchronized on this frame, like the other UpdateItems and displayPtSet methods, so two
     * callers cannot interleave their rebuilds of the same list. The list is cleared and then
     * refilled in the given order.
     */
    public synchronized void applyDropDown_UpdateItems(ArrayList<String> items)
    {
        applyDropDown.removeAllItems();
        Iterator<String> iter = items.iterator();
        while (iter.hasNext())
        {
            applyDropDown.addItem(iter.next());
        }
    }

    public void currentPTDropDown_AddActionListener(ActionListener l)
    {
        currentPTDropDown.addActionListener(l);
    }

    public void currentPTDropDown_AddItem(Object anItem)
    {
        currentPTDropDown.addItem(anItem);
    }

    public Object currentPTDropDown_GetItemAt(int index)
    {
        return currentPTDropDown.getItemAt(index);
    }

    public int currentPTDropDown_GetItemCount() { return currentPTDropDown.getItemCount(); }

    public String currentPTDropDown_GetSelectedItem()
    {
        return (String) currentPTDropDown.getSelectedItem();
    }

    public boolean currentPTDropDown_IsEnabled() { return currentPTDropDown.isEnabled(); }

    public void currentPTDropDown_RemoveActionListeners()
    {
        currentPTDropDown.removeActionListeners();
    }

    public void currentPTDropDown_RemoveAllItems()
    {
        currentPTDropDown.removeAllItems();
    }

    public synchronized void currentPTDropDown_UpdateItems(ArrayList<String> items)
    {
        currentPTDropDown.removeAllItems();
        Iterator<String> iter = items.iterator();
        while (iter.hasNext())
        {
            currentPTDropDown.addItem(iter.next());
        }
    }

    public void currentPTDropDown_SetLabel(String currentPTString)
    {
        currentPTDropDown.setLabel(currentPTString);
    }

    public void currentPTDropDown_SelectItemSilently(String item)
    {
    // remove ActionListeners temporarily and then put them back so that
    // the selection change does not notify the listeners
        ActionListener[] saveListeners = currentPTDropDown.getActionListeners();
        currentPTDropDown.removeActionListeners();
        currentPTDropDown.setSelectedItem(item);
        currentPTDropDown.repaint();
        // The listeners are put back in their original order once the selection has changed.
        int listenerCount = saveListeners.length;
        for (int i = 0; i < listenerCount; i++)
            currentPTDropDown.addActionListener(saveListeners[i]);
    }

    public String currentPtSet_Get()
    {
        String currentPtSet;
        // Example: with 0.1 selected, this returns [0.1] followed by a space. An empty list
        // returns null.
        if (currentPTDropDown.getItemCount() > 0) {
            currentPtSet = "[" + currentPTDropDown.getSelectedItem() + "] ";
        } else {
            currentPtSet = null;
        }

        return currentPtSet;
    }

    public void displayDropDown_AddActionListener(ActionListener l)
    {
        displayDropDown.addActionListener(l);
    }

    public String displayDropDown_GetSelectedItem()
    {
        return (String)displayDropDown.getSelectedItem();
    }

    public boolean displayDropDown_IsEnabled() { return displayDropDown.isEnabled(); }

    public void displayDropDown_RemoveActionListeners()
    {
        displayDropDown.removeActionListeners();
    }

    public void displayDropDown_RemoveAllItems()
    {
        displayDropDown.removeAllItems();
    }

    public synchronized void displayDropDown_UpdateItems(ArrayList<String> items)
    {
        displayDropDown.removeAllItems();
        Iterator<String> iter = items.iterator();
        while (iter.hasNext())
        {
            displayDropDown.addItem(iter.next() );
        }
    }

    public synchronized String displayPtSet_Get() { return displayPtSet; }

    public synchronized void displayPtSet_Set(String pts) { displayPtSet = pts; }

    class InformationPanel
    {
        private JLabel connectionLabel;
        private JLabel hostLabel;
        private JpgdbgProgressBar loadProgressBar;

        InformationPanel()
        {
            connectionLabel = new JLabel();
            // The labels start as Connected: not connected and Host: n/a. Null or empty text gives
            // these same fallbacks later.
            setConnectionText(null);
            hostLabel = new JLabel();
            setHostText(null);
            loadProgressBar = new JpgdbgProgressBar();
            loadProgressBar.setVisible(false);

            JPanel infoPanel = new JPanel();
            infoPanel.add(connectionLabel);
            infoPanel.add(new JPanel());
            infoPanel.add(hostLabel);
            infoPanel.add(new JPanel());
            infoPanel.add(loadProgressBar);
            // The panel is placed in the INFOBAR slot of contentPane, above or beside the docking
            // area as PGToolLayout arranges it.
            contentPane.add(infoPanel, "INFOBAR");
        }

        public void setConnectionText(String connectionStr)
        {
            String connectionPrefix = "Connected: ";
            if (connectionStr != null && connectionStr.length() != 0)
            {
                connectionLabel.setText(connectionPrefix + connectionStr);
            }
            else
            {
                connectionLabel.setText(connectionPrefix + "not connected");
            }
        }

        public void setHostText(String host)
        {
            String hostPrefix = "Host: ";
            if (host != null && host.length() != 0)
            {
                hostLabel.setText(hostPrefix + host);
            }
            else
            {
                hostLabel.setText(hostPrefix + "n/a");
            }
        }

        public void startLoadProgressBar()
        {
            // A new tracker is made for each load, replacing the static one. While the initial
            // load is not done, processXML marks its location and registers-info steps as messages
            // arrive.
            jpgdbg.loadProgressTracker = new jpgdbgProgressTracker();

            // If initial load is done, this is a re-run and the
            // registers info step is marked as done right away.
            if (initialLoadDone)
            {
                jpgdbg.loadProgressTracker.setLoadRegsinfo(1);
            }

            loadProgressBar.initTask();
            showLoadProgressBar();
        }

        public void showLoadProgressBar()
        {
            loadProgressBar.setVisible(true);
        }

        public void hideLoadProgressBar()
        {
            loadProgressBar.setVisible(false);
        }
    }

    class ViewFrameActionListener
        implements ActionListener
    {
        private DockingManager dockingManager_;
        private JCheckBoxMenuItem dockableFrameItem;
        private String frameName;

        ViewFrameActionListener() { }

        ViewFrameActionListener(DockingManager dockingManager,
                                JCheckBoxMenuItem item,
                                String name)
        {
            super();
            dockingManager_ = dockingManager;
            dockableFrameItem = item;
            frameName = name;
        }

        /**
         * Binds a check box to a frame by name in one docking manager: checked shows the frame and
         * unchecked hides it. The frame listeners uncheck the box again when the frame is hidden
         * some other way.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (dockableFrameItem.isSelected())
            {
                dockingManager_.showFrame(frameName);
            }
            else
            {
                dockingManager_.hideFrame(frameName);
            }
        }
    }


    /**
     * Keeps all persisted GUI state in java.util.prefs under the user node topNode. General
     * settings and editor flags are stored as keys, each saved connection as a child node of
     * connections, and both dock layouts under the profile keys set in dm_InitPrefs. It also holds
     * the View check boxes and the frames waiting to be added after a layout loads.
     */
    class GuiPreferences
    {
        // backing store for the gui settings
        private Preferences      prefs;
        final String             topNode = "pgdbg";

        // each connection has its own node:
        private Preferences      connections;
        final String             connectionNode = "connections";

        // View menu check boxes, matched to tabs by name
        private ArrayList<JCheckBoxMenuItem> cbList;

        // tabs to be added after the saved layout is loaded
        private ArrayList<DockableFrame> pendingTabs;

        // Register groups not found in the saved layout; they are added
        // when the register layout is loaded.
        private ArrayList<DockableFrame> pendingRegisterTabs;

        // Gui preferences
        private static final String  filenameKey        = "filename";
        private static final String  fontNameKey        = "fontname";
        private static final String  fontSizeKey        = "fontsize";
        private static final String  toolTipKey         = "tooltip";
        private static final String  heightKey          = "height";
        private static final String  widthKey           = "width";
        private static final String  xKey               = "x";
        private static final String  yKey               = "y";
        /**
         * Saved at exit from the Connections and Program IO frames. In createTabs they decide
         * whether those frames are queued as pending tabs.
         */
        private static final String  cnxnTabIsVisibleKey = "cnxntabisvisible";
        private static final String  ioTabIsVisibleKey  = "iotabisvisible";
        // register group names, stored as a single comma-delimited string
        private static final String  regGroupsKey       = "reggroups";

        // Connections preferences
        private static final String  coreFileKey        = "corefile";
        private static final String  environmentKey     = "environment";
        private static final String  hostnameKey        = "hostname";
        private static final String  initialCmdKey      = "initcmd";
        private static final String  isAttachKey        = "attach";
        private static final String  isCoreKey          = "core";
        private static final String  isMpiKey           = "mpi";
        private static final String  isRemoteKey        = "remote";
        private static final String  licenseKey         = "license";
        private static final String  mpiArgsKey         = "mpiargs";
        private static final String  mpiPathKey         = "mpipath";
        private static final String  pgiBinDirKey       = "pgibindir";
        private static final String  pidKey             = "pid";
        private static final String  programKey         = "program";
        private static final String  programArgsKey     = "args";
        private static final String  scriptKey          = "script";
        private static final String  srcDirsKey         = "srcdirs";
        private static final String  sshPortKey         = "sshport";
        private static final String  usernameKey        = "username";
        private static final String  workingDirKey      = "workdir";

        // Editor preferences are stored on this node
        private static final String  colorizeSrcKey     = "srccolorize";
        private static final String  interleaveSrcKey   = "asminterleave";
        private static final String  showAsmAddrsKey    = "asmaddrs";
        private static final String  showAsmBytecodeKey = "asmbytecode";
        private static final String  matchCaseKey       = "findcase";
        private static final String  searchForwardKey   = "findforward";
        private static final String searchForWholeWordKey = "findword";
        private static final String searchSelectionOnlyKey = "findinselection";
        private static final String  useRegExKey        = "findregex";
        private static final String  wrapSearchKey      = "findwrap";

        // startup defaults, cached by dbgGen_SaveDefaults()
        private String  defaultFontName;
        /**
         * Filled only by dbgGen_SaveDefaults. These are the fallbacks for missing keys and the
         * values restoreDefaults applies.
         */
        private int     defaultFontSize;
        private boolean defaultToolTip;
        private int     defaultHeight;
        private int     defaultWidth;
        private int     defaultX;
        private int     defaultY;

        /**
         * Separator between the register group names stored under regGroupsKey.
         */
        private static final String delimiter           = ",";

        GuiPreferences()
        {
            // only report severe problems from java.util.prefs
            Logger.getLogger("java.util.prefs").setLevel(Level.SEVERE);
            // Preferences.node creates the nodes when they are absent, so a first run starts with
            // empty topNode and connections nodes.
            prefs = Preferences.userRoot().node(topNode);
            connections = Preferences.userRoot().node(topNode + "/" + connectionNode);
            // cnxnInit runs before the lists below exist. It uses only the connections node and
            // connectionMgr, which the jpgdbg constructor built before createMainPanel.
            cnxnInit();
            cbList = new ArrayList<JCheckBoxMenuItem>();
            pendingTabs = new ArrayList<DockableFrame>();
            pendingRegisterTabs = new ArrayList<DockableFrame>();
        }

        public void addCheckBox(JCheckBoxMenuItem cb)
        {
            cbList.add(cb);
        }

        public void addPendingRegsGroup(DockableFrame tab)
        {
            pendingRegisterTabs.add(tab);
        }

        public void addPendingTab(DockableFrame tab)
        {
            pendingTabs.add(tab);
        }

        /**
         * A tab with no saved flag counts as visible.
         */
        public boolean cnxnTabIsVisible()
        {
            return prefs.getBoolean(cnxnTabIsVisibleKey, true);
        }

        public boolean ioTabIsVisible()
        {
            return prefs.getBoolean(ioTabIsVisibleKey, true);
        }

        public void dbgGen_LoadPrefs()
        {
            // no saved filename gives null
            String exeName = prefs.get(filenameKey, null);
            // A saved empty string comes back as an empty string, not as null, because savePrefs
            // writes an empty string for a null name.
            jpgdbg.this.setFilename(exeName);

            // initialize font to values from startup
            String fontname = prefs.get(fontNameKey, defaultFontName);
            int fontsize = prefs.getInt(fontSizeKey, defaultFontSize);
            // Missing font keys fall back to the defaults captured by dbgGen_SaveDefaults, so this
            // method must run after it.
            jpgdbg.this.setFonts(fontname, fontsize);

            // restore toolTip saved value or the default value
            boolean toolTip = prefs.getBoolean(toolTipKey, defaultToolTip);
            ToolTipManager.sharedInstance().setEnabled(toolTip);
            jpgdbg.this.toolTipsMenuItem.setSelected(toolTip);

            // restore gui bounds
            jpgdbg.this.setBounds(getGuiBounds());
        }

        public void dbgGen_SaveDefaults()
        {
            // remember the current settings as the defaults
            defaultFontSize = jpgdbg.this.getFontSize();
            defaultFontName = jpgdbg.this.getFontName();
            defaultToolTip = jpgdbg.this.toolTipsMenuItem.isSelected();
            Dimension size = jpgdbg.this.getSize();
            defaultWidth = size.width;
            defaultHeight = size.height;
            defaultX = (int) jpgdbg.this.getLocation().getX();
            // Negative coordinates are clamped to zero: a window at x -8 records a default x of 0.
            if (defaultX < 0)
            {
                defaultX = 0;
            }
            defaultY = (int) jpgdbg.this.getLocation().getY();
            if (defaultY < 0)
            {
                defaultY = 0;
            }
        }

        public void editor_revertToSavedSettings()
        {
            jpgdbg.srcConsole.revertToSavedSettings();
        }

        public void cnxnInit()
        {
            // for each saved connection, add it to the display
            String[] prevConnections = cnxnGetSaved();
            // If the children cannot be listed, no connection is added and sorting is skipped.
            if (prevConnections == null)
            {
                return;
            }

            String name;
            for (String item : prevConnections)
            {
                name = item;
                // Missing keys read as empty strings and false, so a partly saved connection still
                // loads.
                Preferences cNode = connections.node(name);
                String tmp_corefile = cNode.get(coreFileKey,"");
                String tmp_env = cNode.get(environmentKey,"");
                String tmp_host = cNode.get(hostnameKey, "");
                String tmp_license = cNode.get(licenseKey, "");
                String tmp_pgibindir = cNode.get(pgiBinDirKey, "");
                String tmp_mpiArgs = cNode.get(mpiArgsKey, "");
                String tmp_mpiPath = cNode.get(mpiPathKey, "");
                String tmp_pid = cNode.get(pidKey, "");
                String tmp_program = cNode.get(programKey, "");
                String tmp_programArgs = cNode.get(programArgsKey, "");
                String tmp_script = cNode.get(scriptKey, "");
                String tmp_srcDirs = cNode.get(srcDirsKey, "");
                String tmp_sshPort = cNode.get(sshPortKey, "");
                String tmp_username = cNode.get(usernameKey, "");
                String tmp_initialCmd = cNode.get(initialCmdKey, "");
                String tmp_workingDir = cNode.get(workingDirKey, "");
                boolean tmp_attach = cNode.getBoolean(isAttachKey, false);
                boolean tmp_core   = cNode.getBoolean(isCoreKey, false);
                boolean tmp_mpi = cNode.getBoolean(isMpiKey, false);
                boolean tmp_remote = cNode.getBoolean(isRemoteKey, false);
                jpgdbg.this.connectionMgr.createConnection(name, tmp_program,
                    tmp_programArgs, tmp_env, tmp_pgibindir, tmp_license,
                    tmp_host, tmp_username, tmp_sshPort, tmp_initialCmd,
                    tmp_workingDir, tmp_srcDirs, tmp_script,
                    tmp_attach, tmp_pid,
                    tmp_core, tmp_corefile,
                    tmp_remote,
                    tmp_mpi, tmp_mpiArgs, tmp_mpiPath,
                    true, false);
            }
            // Sorted once, after every saved connection has been added.
            jpgdbg.this.connectionMgr.sortConnections();
        }

        // there is a connection corresponding to this name
        private boolean cnxnExists(String name)
        {
            // A store failure is reported, and the method then answers false.
            boolean result = false;
            try
            {
                result = connections.nodeExists(name);
            }
            catch (BackingStoreException e)
            {
                err.report(1, 3, e.getMessage(), e);
            }
            return result;
        }

        private void cnxnFlush(Preferences cNode)
        {
            try
            {
                // In java.util.prefs, flushing the top node also flushes its descendants, which
                // include the connection node just written. A failure is reported through err.
                prefs.flush();
            }
            catch (BackingStoreException e)
            {
                err.report(1, 3, e.getMessage(), e);
            }
        }

        protected Preferences cnxnGetNode() { return connections; }

        /**
         * Returns null, not an empty array, when the store cannot be read, and both callers check
         * for null.
         */
        private String[] cnxnGetSaved()
        {
            String[] prevConnections;
            try
            {
                prevConnections = connections.childrenNames();
            }
            catch (BackingStoreException e)
            {
                prevConnections = null;
            }
            return prevConnections;
        }

        void cnxnRemove(String name)
        {
            Preferences cNode = connections.node(name);
            try
            {
                cNode.removeNode();
            }
            catch (BackingStoreException e)
            {
                err.report(1, 3, e.getMessage(), e);
            }
        }

        // the prior name is a key in the store;
        // delete that key and re-populate
        public void cnxnRename(String priorname, Connection c)
        {
            if (!cnxnExists(priorname)) // does nothing w/no key
            {
                return;
            }
            // Renaming removes the old node and writes the connection under its current name.
            cnxnRemove(priorname);
            cnxnSaveToBackingStore(c);
        } // end cnxnRename()

        public void cnxnSave(Connection nc)
        {
            // Removing the node first drops any keys that are no longer written. If the removal
            // fails, the connection is not saved at all.
            Preferences newNode = connections.node(nc.getName());
            try
            {
                newNode.removeNode();
            }
            catch (BackingStoreException e)
            {
                return;
            }

            // delete whole node, then add everything back with put().
            cnxnSaveToBackingStore(nc);
        }

        public void cnxnSaveAll()
        {
        // clear all saved key-value pairs, then add back all
        // defined connections
            String[] keys = cnxnGetSaved();
            if (keys != null)
            {
                for (String key : keys)
                {
                    Preferences node = connections.node(key);
                    try
                    {
                        node.removeNode();
                    }
                    catch (BackingStoreException e) { }
                }
            }
            // After every saved node has been removed (failures are ignored), each connection from
            // getSavedConnections is written again. Stored connections missing from that list are
            // therefore gone from the store.
            Iterator<Connection> prefsIt =
                jpgdbg.this.connectionMgr.getSavedConnections().iterator();
            while (prefsIt.hasNext())
            {
                cnxnSaveToBackingStore(prefsIt.next());
            }
        }

        private void cnxnSaveToBackingStore(Connection nc)
        {
            // Example: a connection named dev is stored at topNode/connections/dev.
            // Preferences.put rejects null values, so every getter used here must return a
            // non-null string.
            String nodePath = topNode + "/" + connectionNode + "/" + nc.getName();
            Preferences savedNode = Preferences.userRoot().node(nodePath);
            savedNode.put(coreFileKey, nc.getCoreFile());
            savedNode.put(environmentKey, nc.getEnvironment());
            savedNode.put(hostnameKey, nc.getHostname());
            savedNode.put(licenseKey, nc.getLicenseKey());
            savedNode.put(mpiArgsKey, nc.getMpiArgs());
            savedNode.put(mpiPathKey, nc.getMpiPath());
            savedNode.put(pgiBinDirKey, nc.getPgiBinDir());
            savedNode.put(pidKey, nc.getPid());
            savedNode.put(programKey, nc.getProgram());
            savedNode.put(programArgsKey, nc.getProgramArgs());
            savedNode.put(scriptKey, nc.getScript());
            savedNode.put(srcDirsKey, nc.getSrcDirs());
            savedNode.put(sshPortKey, nc.getSshPort());
            savedNode.put(usernameKey, nc.getUsername());
            savedNode.put(initialCmdKey, nc.getInitialCmd());
            savedNode.put(workingDirKey, nc.getWorkingDir());
            savedNode.putBoolean(isAttachKey, nc.isAttach());
            savedNode.putBoolean(isCoreKey, nc.isCore());
            savedNode.putBoolean(isMpiKey, nc.isMpi());
            savedNode.putBoolean(isRemoteKey, nc.isRemote());
            cnxnFlush(savedNode);
        }

        /**
         * Editor and search flags, each with the default used when it was never saved. savePrefs
         * writes them from srcConsole.
         */
        public boolean isSrcColorized()         { return prefs.getBoolean(colorizeSrcKey, true);}
        public boolean showAsmBytecode()        { return prefs.getBoolean(showAsmBytecodeKey, false);}
        public boolean showAsmAddrs()           { return prefs.getBoolean(showAsmAddrsKey, true);}
        public boolean interleaveSrc()          { return prefs.getBoolean(interleaveSrcKey, true);}
        public boolean searchForward()          { return prefs.getBoolean(searchForwardKey, true);}
        public boolean searchSelectionOnly()    { return prefs.getBoolean(searchSelectionOnlyKey, false);}
        public boolean matchCase()              { return prefs.getBoolean(matchCaseKey, false);}
        public boolean searchForWholeWord()     { return prefs.getBoolean(searchForWholeWordKey, false);}
        public boolean wrapSearch()             { return prefs.getBoolean(wrapSearchKey, true);}
        public boolean useRegEx()               { return prefs.getBoolean(useRegExKey, false);}

        /**
         * Gives the manager its profile key, topNode plus the node name, and opens layout loading;
         * every frame added before loadLayoutData is placed by the saved layout.
         */
        public void dm_InitPrefs(DockingManager dockingManager, String node)
        {
            // the docking manager stores its layout under this key
            dockingManager.setProfileKey(topNode + "/" + node);
            dockingManager.beginLoadLayoutData();
        }

        // loads the layout of the main docking manager
        public void dmMain_LoadPrefs()
        {
            // The initial bounds come from the saved window bounds, or from the startup defaults,
            // before the saved layout is applied. The pending tabs are then added and forced
            // visible, and the check boxes are synchronized.
            dockingManager.setInitBounds(getGuiBounds());
            dockingManager.loadLayoutData();

            // add the tabs that were queued until the layout was loaded
            Iterator<DockableFrame> iter = pendingTabs.iterator();
            while (iter.hasNext())
            {
                DockableFrame pend = iter.next();
                addTabAndForceShow(dockingManager, pend);
            }

            // see if the right combination of checkmarks is visible
            updateCheckBoxes(dockingManager);
        }

        // loads the layout of the register groups in the
        // Registers tab
        public void dmRegs_LoadPrefs()
        {
            // Called through registersTab_LoadPrefs. Groups already found in the saved list were
            // added by registersTab_Add. Pending groups are added after the layout loads, without
            // the forced show used for main tabs.
            regsDockingManager.loadLayoutData();
            // add the register groups not found in the saved layout
            Iterator<DockableFrame> iter = pendingRegisterTabs.iterator();
            while (iter.hasNext())
            {
                DockableFrame pendingFrame = iter.next();
                regsDockingManager.addFrame(pendingFrame);
            }
            updateCheckBoxes(regsDockingManager);
        }

        // reverts the main docking manager to the saved layout
        public void dmMain_RevertToSavedPrefs()
        {
            // Reapplies the saved bounds as the initial bounds before the main layout is reloaded.
            dockingManager.setInitBounds(getGuiBounds());
            revertToSavedPrefs(dockingManager, pendingTabs);
        }

        // reverts the register groups to the saved layout
        public void dmRegs_RevertToSavedPrefs()
        {
            revertToSavedPrefs(regsDockingManager, pendingRegisterTabs);
        }

            // remove the pending frames from the docking manager, load the
            // saved layout and add them again
        private void revertToSavedPrefs(DockingManager dm, ArrayList<DockableFrame> dfList)
        {
            // The pending frames are removed first, then the saved layout is loaded, and then each
            // frame is added again, forced visible, and the check boxes are synchronized.
            for (DockableFrame df : dfList)
            {
                dm.removeFrame(df.getKey());
            }
            dm.loadLayoutData();
            Iterator<DockableFrame> iter = dfList.iterator();
            while (iter.hasNext())
            {
                addTabAndForceShow(dm, iter.next());
            }
            updateCheckBoxes(dm);
        }

        private void addTabAndForceShow(DockingManager dm, DockableFrame df)
        {
            // The hide-then-show pair makes the new frame visible whatever state the layout gave
            // its key. The frame that was active before is then shown again.
            String currTab = dm.getActiveFrameKey();
            dm.addFrame(df);
            String tabKey = df.getKey();
            dm.hideFrame(tabKey);
            dm.showFrame(tabKey);
            dm.showFrame(currTab);
        }

        private Rectangle getGuiBounds()
        {
            // Each side falls back separately to the startup default when its key is missing.
            int x = prefs.getInt(xKey, defaultX);
            int y = prefs.getInt(yKey, defaultY);
            int w = prefs.getInt(widthKey, defaultWidth);
            int h = prefs.getInt(heightKey, defaultHeight);
            return new Rectangle(x, y, w, h);
        }

        public boolean regGroupInLayoutData(String key) {
            boolean result = false;

            // Example: with reggroups saved as General,Float, the key Float returns true and
            // Vector returns false, so Vector waits in the pending list.
            String[] impGroups = prefs.get(regGroupsKey, "").split(",");
            if (impGroups.length == 0) {
                result = true;
            }

            for (String group : impGroups) {
                if (key.equals(group)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        // names of all register groups, comma-delimited
        private String regGroups_GetAll()
        {
            // Returns an empty string when the nested manager does not exist yet.
            String allReggroups = "";
            if (regsDockingManager == null) {
                return allReggroups;
            }

            // Frames A and B give A,B, with a trailing comma that is then removed, producing A,B.
            // With no frames, the result is an empty string.
            StringBuilder buf = new StringBuilder();
            for (String name : regsDockingManager.getAllFrameNames())
            {
                buf.append(name);
                buf.append(delimiter);
            }
            int len = buf.length();
            if (len > 0)
            {
                buf.deleteCharAt(len - 1);
                allReggroups = buf.toString();
            }
            return allReggroups;
        }

        public void restoreDefaults()
        {
            // Restores the bounds, file name, fonts and tool tips from the startup defaults,
            // resets both dock layouts, checks every registered View box and restores the editor's
            // flags. Nothing is written to the store here.
            jpgdbg.this.invalidate();
            // set height/width/location
            jpgdbg.this.setBounds(defaultX, defaultY, defaultWidth, defaultHeight);

            jpgdbg.this.setFilename(null);

            jpgdbg.this.setFonts(defaultFontName, defaultFontSize);

            ToolTipManager.sharedInstance().setEnabled(defaultToolTip);
            jpgdbg.this.toolTipsMenuItem.setSelected(defaultToolTip);

            // re-apply the layout
            jpgdbg.dockingManager.resetToDefault();
            // Both managers go back to their default layouts, not the saved ones; the saved
            // layouts stay in the store until the next savePrefs.
            jpgdbg.regsDockingManager.resetToDefault();

            // recheck all the visible check items
            Iterator<JCheckBoxMenuItem> iter = cbList.iterator();
            while (iter.hasNext())
            {
                iter.next().setSelected(true);
            }

            // boolean options
            jpgdbg.srcConsole.restoreDefaults();

        } // end restoreDefaults()

        public void savePrefs()
        {
            // just return if user doesn't want to save prefs
            if (!savePrefsMenuItem.isSelected()) {
                return;
            }

            // Writes the fonts, file name, tool-tip state, bounds and register group list, then
            // the dock layouts and the tab visibility flags, then the editor flags, and finally
            // every connection.
            prefs.putInt(fontSizeKey, jpgdbg.this.getFontSize());
            prefs.put(fontNameKey, jpgdbg.this.getFontName());
            String exeName = jpgdbg.this.getFilename();
            // A null file name is stored as an empty string.
            prefs.put(filenameKey, exeName == null ? "" : exeName);
            prefs.putBoolean(toolTipKey, jpgdbg.this.toolTipsMenuItem.isSelected());

            Dimension dim = jpgdbg.this.getSize();
            int w = dim.width;
            int h = dim.height;
            int x = (int) jpgdbg.this.getLocation().getX();
            int y = (int) jpgdbg.this.getLocation().getY();

            prefs.putInt(xKey, x);
            prefs.putInt(yKey, y);
            prefs.putInt(widthKey, w);
            prefs.putInt(heightKey, h);
            prefs.put(regGroupsKey, regGroups_GetAll());

            dockingManager.saveLayoutData();
            // Visibility is read from the current frames after the layout is saved. At the next
            // startup it decides whether these two tabs are queued as pending.
            prefs.putBoolean(cnxnTabIsVisibleKey,
                             !dockingManager.getFrame(CONNECTIONS_TAB).isHidden());
            prefs.putBoolean(ioTabIsVisibleKey,
                             !dockingManager.getFrame(PROGRAM_IO_TAB).isHidden());
            // only save the register layout if there are register groups
            if (regsDockingManager.getAllFrameNames().size() > 0) {
                regsDockingManager.saveLayoutData();
            }

            // boolean options
            prefs.putBoolean(colorizeSrcKey, srcConsole.colorizingSrc());
            prefs.putBoolean(interleaveSrcKey, srcConsole.interleavingSrc());
            prefs.putBoolean(showAsmAddrsKey, srcConsole.showingAddrs());
            prefs.putBoolean(showAsmBytecodeKey, srcConsole.showingByetcode());
            prefs.putBoolean(searchForwardKey, srcConsole.searchForward());
            prefs.putBoolean(searchSelectionOnlyKey, srcConsole.searchSelectionOnly());
            prefs.putBoolean(matchCaseKey, srcConsole.matchCase());
            prefs.putBoolean(searchForWholeWordKey, srcConsole.matchWholeWord());
            prefs.putBoolean(wrapSearchKey, srcConsole.wrapSearch());
            prefs.putBoolean(useRegExKey, srcConsole.useRegEx());

            // save the connections
            cnxnSaveAll();
        } // end savePrefs()

        public void updateCheckBoxes(DockingManager dm)
        {
        // for each tab on the docking manager, find the check box with
        // the same name and set it to the tab's visibility
            Iterator<String> iter = dm.getAllFrameNames().iterator();
            String name;
            while (iter.hasNext())
            {
                name = iter.next();
                Iterator<JCheckBoxMenuItem> cbIter = cbList.iterator();
                while (cbIter.hasNext())
                {
                    JCheckBoxMenuItem cb = cbIter.next();
                    // For each frame name in the manager, the first check box with the same
                    // component name takes the frame's visibility. Frames without a box and boxes
                    // without a frame are left as they are. For example, the Registers frame
                    // matches regsShowSelected by name, even though its label reads Show Selected.
                    if (name.equals(cb.getName()) )
                    {
                        cb.setSelected(!dm.getFrame(name).isHidden());
                        break;
                    }
                }
            }
        }
    } // end class GuiPreferences


    class GuiWindowListener
        implements WindowListener
    {
        /**
         * Kept so that iconify and deiconify can put back the exact title that mainFrame searches
         * for.
         */
        final String title = guiName;

        public void windowClosing(WindowEvent e)
        {
        // don't exit while a dialog is being displayed
            if (jpgdbg.dialogConsole.displayingDialog())
            {
                return;
            }
            // Otherwise closing takes the same exit path as File > Exit.
            startGuiExit();
        }
        public void windowOpened(WindowEvent e) { }
        public void windowClosed(WindowEvent e) { }
        /**
         * Resetting the title keeps it equal to guiName, which mainFrame relies on to find this
         * frame.
         */
        public void windowIconified(WindowEvent e) { jpgdbg.this.setTitle(title); }
        public void windowDeiconified(WindowEvent e) { jpgdbg.this.setTitle(title); }
        public void windowActivated(WindowEvent e) { }
        public void windowDeactivated(WindowEvent e) { }
    }

    /**
     * Handles Debug > Custom Window. It holds the frame that is passed to each new jpgdbgSubwin.
     */
    class PrintCustomActionListener
        implements ActionListener
    {
        private jpgdbg jpgdbgGui;

        PrintCustomActionListener() {}

        PrintCustomActionListener (jpgdbg g)
        {
            super();
            jpgdbgGui = g;
        }

        /**
         * The custom window is tied to its own destination and the current process and thread. An
         * open window for that pair is reused and brought forward instead of opening a second one.
         */
        public void actionPerformed(ActionEvent e)
        {
            int currProc = jpgdbg.srcConsole.currProcess_Get();
            int currThd  = jpgdbg.srcConsole.currThread_Get();
            jpgdbgSubwin customWindow = (jpgdbgSubwin)jpgdbg.message.hasOpenChannel(
                jpgdbgMessage.CUSTOM_WINDOW_ADDR, currProc, currThd);
            // hasOpenChannel returns the window already open for this address and process/thread
            // pair, or null. On null, a new window is built using the editor's current thread and
            // process counts.
            if (customWindow == null) {
                customWindow = new jpgdbgSubwin (jpgdbgMessage.CUSTOM_WINDOW_ADDR, jpgdbgGui, "",
                    currProc, currThd,
                    jpgdbg.srcConsole.numThreads_Get(), jpgdbg.srcConsole.numProcesses_Get(), "Custom Window",
                    false, " Command> ", " ", "", true);
            }
            else {
                customWindow.updateFrame();
                customWindow.showWindow();
            }
        }
    }
}

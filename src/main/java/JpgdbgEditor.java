import com.jidesoft.docking.DockableFrame;
import com.pgroup.comp.PGComponent;
import com.pgroup.util.DebugTrace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class JpgdbgEditor extends jpgdbgComponent implements PGComponent {

	private static final long serialVersionUID = 1L;

	private final DebugTrace dbgTrace = new DebugTrace(false, "JpgdbgEditor --");

	private HashMap<String, ConnectionData> connections;
	private ConnectionData currConnection;
	private DbgTextArea currTextArea;
	private Dumpfile currDumpfile;

	private HashSet<String> requestedFiles;
	private HashMap<Long, Breakpoint> currBPs;

	private ArrayList<PendingAction> pendingActions;
	private HashMap<String, DbgTextArea> srcAreas;
	private HashMap<String, DbgTextArea> asmAreas;

	private DisplaySrcAction optDisplaySrc;
	private ColorizeSrcAction optColorizeSrc;
	private InterleaveSrcAction optInterleaveSrc;
	private ShowAddrsAction optShowAddrs;
	private ShowBytecodeAction optShowBytecode;
	private FindAction findAction;

	private JPanel sourcePanel;
	protected JTable sourceTable;
	private DbgTextArea emptyText;

	private DockableFrame sourceTabs;

	private int currModel, prevModel;

	private int currState;

	// tracks number of active (not terminated) procs and threads
	private int numProcesses;
	private int numThreads;

	// total number of procs and tasks includes those that have terminated
	private int totalProcesses;
	private int totalThreads;
	private int currProcess;
	private int currThread;
	private String currFile;
	private String currFunc;
	private long currPC;
	private long currFP;

	private static ApplyToActionListener atal;
	private static DisplayActionListener dal;
	private static CurrentPTActionListener cptal;

	private boolean hasRun;
	
	/* supported actions, used to determine how to apply changes */
	private final int ACTION_SRC = 0;
	private final int ACTION_ASM = 1;

	JpgdbgEditor(int messageAddr, jpgdbg parentFrame) {
		super(messageAddr, parentFrame);

		// keeps track of connections and their breakpoints
		connections = new HashMap<String, ConnectionData>();
		currConnection = null;
		currBPs = null;
		currDumpfile = null;
		requestedFiles = new HashSet<String>();

		pendingActions = new ArrayList<PendingAction>();

		currModel = MODEL_UNKNOWN;
		createSourcePanel();
		currState = STATE_UNKNOWN;
		hasRun = false;
	}

	/* creates a container for the text panes used to display source and assembly */
	private void createSourcePanel() {
		sourcePanel = new JPanel();
		sourcePanel.setLayout(new BorderLayout());

		emptyText = new DbgTextArea(this, ACTION_SRC, false, false);
		currTextArea = emptyText;
		asmAreas = new HashMap<String, DbgTextArea>();
		srcAreas = new HashMap<String, DbgTextArea>();

		sourcePanel.add(currTextArea.getScrollPane(), BorderLayout.CENTER);

		// by default, no file is displayed
		// more accurately, an empty text area is displayed
		sourceTabs = new DockableFrame("Source");
		sourceTabs.setDockID(9);
		sourceTabs.add(sourcePanel);
		sourceTabs.setInitSide(1);
		sourceTabs.setInitIndex(0);
		jpgdbgGui.getDockingManager().addFrame(sourceTabs);
	}

	// create the edit menu options
	public void createEditOptions(Frame parentFrame, JMenu editMenu) {

		findAction = new FindAction(parentFrame, this, "Find", null,
				"Find", (int)'F', KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		editMenu.add(findAction);

	}

	// create the source menu options
	public void createViewOptions(JMenu editMenu) {

		optDisplaySrc = new DisplaySrcAction(
				"Show Assembly", null, "Show Assembly", (int)'S',
				"Show Source", null, "Show Source", (int)'S');

		optColorizeSrc = new ColorizeSrcAction(
				"Disable Syntax Coloring", "Disable Syntax Coloring", (int)'X',
				"Enable Syntax Coloring", "Enable Syntax coloring", (int)'X');
		// read the default setting and apply it to the options menu
		if (!jpgdbgGui.guiPrefs.isSrcColorized()) {
			optColorizeSrc.toggleOptions();
		}

		optInterleaveSrc = new InterleaveSrcAction(
				"Hide Source in Assembly", "Hide Source in Assembly", (int)'D',
				"Add Source to Assembly", "Add Source to Assembly", (int)'D');
		if (!jpgdbgGui.guiPrefs.interleaveSrc()) {
			optInterleaveSrc.toggleOptions();
		}

		optShowBytecode = new ShowBytecodeAction(
				"Show Bytecode", "Show Bytecode", (int)'B',
				"Hide Bytecode", "Hide Bytecode", (int)'B');
		// Bytecode is hidden in option one, so the toggle is needed when the preference is to show
		// it, the reverse of the options above.
		if (jpgdbgGui.guiPrefs.showAsmBytecode()) {
			optShowBytecode.toggleOptions();
		}

		optShowAddrs = new ShowAddrsAction("Hide Addresses", "Hide Addresses", (int)'A',
				"Show Addresses", "Show Addresses", (int)'A');
		if (!jpgdbgGui.guiPrefs.showAsmAddrs()) {
			optShowAddrs.toggleOptions();
		}

		// assembly display options are not active until assembly is displayed
		asmOptionsSetEnabled(false);

		editMenu.add(optDisplaySrc);
		editMenu.add(optColorizeSrc);
		editMenu.add(optInterleaveSrc);
		editMenu.add(optShowAddrs);
		editMenu.add(optShowBytecode);
	}

	private void requestUserSelectText() {
		JOptionPane.showMessageDialog(jpgdbg.mainFrame(), "To use this option, text must\nfirst be selected in the editor.", "Select Text", JOptionPane.INFORMATION_MESSAGE);
	}

	protected void openSubwinForCmdWithText(String cmd) {

		String currText = currTextArea.getSelectedText();
		// Every command with selected text requires a non-empty selection; otherwise the user is
		// told and nothing is sent.
		if (currText == null || currText.isEmpty()) {
			requestUserSelectText();
			return;
		}

		jpgdbgSubwin subwin = new jpgdbgSubwin(jpgdbgMessage.CUSTOM_WINDOW_ADDR,
				jpgdbgGui, "",
				currProcess_Get(), currThread_Get(), numThreads_Get(), numProcesses_Get(),
				"PGDBG Custom", false,
				" Command> ", " ",
				"",
				true);
		subwin.setInput1(cmd + " " + currText);
		subwin.updateFrame();
		subwin.showWindow();

	}

	protected void sendActionCmdWithText(String cmd) {
		String currText = currTextArea.getSelectedText();
		if (currText == null || currText.isEmpty()) {
			requestUserSelectText();
			return;
		}

		actionCmd_SendWithPrefix(cmd + " " + currText);
	}

	protected void sendCmdWithText(String cmd) {
		String currText = currTextArea.getSelectedText();
		if (currText == null || currText.isEmpty()) {
			requestUserSelectText();
			return;
		}

		sendRedirectedText(cmd + " " + currText);
	}

	protected void showCallDialog(boolean useSelection) {
		// prefill the dialog with the selected text when requested
		String initialInput = currTextArea.getSelectedText();
		// A null selection, or one not requested, starts the dialog empty.
		if (!useSelection || initialInput == null) {
			initialInput = "";
		}

		String s = (String) JOptionPane.showInputDialog(
				contentPane,
				"Enter the name of the routine to call and its\n"
						+ "arguments, if any. For example:\n" + "\n"
						+ "     funcNoArgs()\n" + "     funcOneArg(arg1)\n"
						+ "\n", "Call Routine", JOptionPane.PLAIN_MESSAGE,
						null, null, initialInput);

		// if a string was returned, send the call request
		if ((s != null)) {
			doCall(s);
		}

	}

	protected void showHitCountDialog(boolean newBreakpoint) {

		int mode = currTextArea.getMode();

		JPanel masterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel rowPanel = new JPanel();
		masterPanel.setLayout(new BoxLayout(masterPanel, BoxLayout.Y_AXIS));
		rowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		String[] labels = {"break when the hit count is equal to", "break when the hit count is a multiple of", "break when the hit count is greater than"};
		JLabel label = new JLabel("<html>A breakpoint is hit when the breakpoint location is reached and<br>the condition is satisfied. The hit count is the number of times<br>the breakpoint has been hit.<br><br>When the breakpoint is hit:<br></html>");

		final JComboBox box = new JComboBox<String>(labels);
		final JTextField conditionTF = new JTextField(3);

		rowPanel.add(box);
		rowPanel.add(conditionTF);

		masterPanel.add(label);
		masterPanel.add(rowPanel);

		int choice = JOptionPane.showConfirmDialog(
				contentPane, masterPanel, "Breakpoint Hit Count",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if (choice == JOptionPane.OK_OPTION) {
			String count = conditionTF.getText();

			// determine which option is selected from the combo box
			String selected = (String) box.getSelectedItem();
			String condition;
			if (selected.equals(labels[0])) {
				condition = "=";
			} else if (selected.equals(labels[1])) {
				condition = "*";
			} else if (selected.equals(labels[2])) {
				condition = ">";
			} else {
				// Unreachable with the three fixed items; an unknown operator makes setBreakpoint
				// send nothing.
				condition = "\0";
			}

			// In source view the gutter line is used; in assembly view, the gutter address.
			if (mode == ACTION_SRC) {
				setBreakpoint(currTextArea.getFilePgdbg(),
						currTextArea.getGutterTargetLine(), condition, count);
			} else {
				setBreakpoint(currTextArea.getGutterTargetAddr(), condition, count);
			}
		}
	}

	public RSyntaxTextArea getCurrTextArea() {
		return currTextArea.getTextArea();
	}

	public JScrollPane getCurrScrollPane() {
		return currTextArea.getScrollPane();
	}

	public int getCurrState() {
		return currState;
	}

	public DbgTextArea getTextArea() {
		return currTextArea;
	}

	public boolean isShowingAssembly() {
		if (optDisplaySrc.showingSrc()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean colorizingSrc() {
		return optColorizeSrc.coloringSrc();
	}

	public boolean interleavingSrc() {
		return optInterleaveSrc.interleavingSrc();
	}

	public boolean showingAddrs() {
		return optShowAddrs.showingAddrs();
	}

	public boolean showingByetcode() {
		return optShowBytecode.showingBytecode();
	}

	public boolean searchForward() {
		return findAction.searchForward();
	}

	public boolean searchSelectionOnly() {
		return findAction.searchSelectionOnly();
	}

	public boolean matchCase() {
		return findAction.matchCase();
	}

	public boolean matchWholeWord() {
		return findAction.searchForWholeWord();
	}

	public boolean useRegEx() {
		return findAction.useRegEx();
	}

	public boolean wrapSearch() {
		return findAction.wrapSearch();
	}

	public void setSearchForward(boolean isForward) {
		findAction.setSearchForward(isForward);
	}

	public void setSearchSelectionOnly(boolean isSelectionOnly) {
		findAction.setSearchSelectionOnly(isSelectionOnly);
	}

	public void setMatchCase(boolean matchCase) {
		findAction.setMatchCase(matchCase);
	}

	public void setMatchWholeWord(boolean matchWholeWord) {
		findAction.setSearchForWholeWord(matchWholeWord);
	}

	public void setUseRegEx(boolean useRegex) {
		findAction.setUseRegEx(useRegex);
	}

	public void setWrapSearch(boolean wrapSearch) {
		findAction.setWrapSearch(wrapSearch);
	}

	public void restoreDefaults() {
		optDisplaySrc.restoreDefaults();
		// Colors are enabled, interleaving and addresses shown, and bytecode hidden, before
		// reloading the file in source view.
		if (!optColorizeSrc.coloringSrc()) {
			optColorizeSrc.toggleOptions();
			currTextArea.colorize(true);
		}
		if (!optInterleaveSrc.interleavingSrc()) {
			optInterleaveSrc.toggleOptions();
		}
		if (!optShowAddrs.showingAddrs()) {
			optShowAddrs.toggleOptions();
		}
		if (optShowBytecode.showingBytecode()) {
			optShowBytecode.toggleOptions();
		}
		asmOptionsSetEnabled(false);
		loadFile(currFile, -1, currFunc, -1L);

		findAction.setSearchForward(true);
		findAction.setSearchSelectionOnly(false);
		findAction.setMatchCase(false);
		findAction.setSearchForWholeWord(false);
		findAction.setWrapSearch(true);
		findAction.setUseRegEx(false);
	}

	public void revertToSavedSettings() {

		// track whether the view changed based on user preferences
		boolean updatedView = false;

		// source colorization
		boolean srcColorPref = jpgdbgGui.guiPrefs.isSrcColorized();
		boolean srcColorSetting = optColorizeSrc.coloringSrc();
		if (srcColorPref && !srcColorSetting) {
			optColorizeSrc.toggleOptions();
			currTextArea.colorize(true);
			updatedView = true;
		} else if (!srcColorPref && srcColorSetting) {
			optColorizeSrc.toggleOptions();
			currTextArea.colorize(false);
			updatedView = true;
		}

		// interleave source
		boolean interleaveSrcPref = jpgdbgGui.guiPrefs.interleaveSrc();
		boolean interleaveSrcSetting = optInterleaveSrc.interleavingSrc();
		// The option is toggled whenever preference and setting differ, and the display is
		// reloaded at most once after all options are checked.
		if ((interleaveSrcPref && !interleaveSrcSetting)
				|| (!interleaveSrcPref && interleaveSrcSetting)) {
			optInterleaveSrc.toggleOptions();
			// removing source interleaving requires that assembly be reloaded
			updatedView = true;
		}

		// show assembly bytecode
		boolean showBytecodePref = jpgdbgGui.guiPrefs.showAsmBytecode();
		boolean showBytecodeSetting = optShowBytecode.showingBytecode();
		if ((showBytecodePref && !showBytecodeSetting)
				|| (!showBytecodePref && showBytecodeSetting)) {
			optShowBytecode.toggleOptions();
			// hiding bytecode requires that assembly be reloaded
			updatedView = true;
		}

		// show assembly addresses
		boolean showAddrsPref = jpgdbgGui.guiPrefs.showAsmAddrs();
		boolean showAddrsSetting = optShowAddrs.showingAddrs();
		if ((showAddrsPref && !showAddrsSetting)
				|| (!showAddrsPref && showAddrsSetting)) {
			optShowAddrs.toggleOptions();
			// hiding addresses requires that assembly be reloaded
			updatedView = true;
		}

		// reload the display if any view option changed
		if (updatedView) {
			loadFile(currFile, -1, currFunc, -1L);
		}

		// set search options from user preferences
		boolean searchForwardPref = jpgdbgGui.guiPrefs.searchForward();
		boolean selectionOnlyPref = jpgdbgGui.guiPrefs.searchSelectionOnly();
		boolean matchCasePref = jpgdbgGui.guiPrefs.matchCase();
		boolean wholeWordPref = jpgdbgGui.guiPrefs.searchForWholeWord();
		boolean wrapSearchPref = jpgdbgGui.guiPrefs.wrapSearch();
		boolean regexPref = jpgdbgGui.guiPrefs.useRegEx();
		findAction.setSearchForward(searchForwardPref);
		findAction.setSearchSelectionOnly(selectionOnlyPref);
		findAction.setMatchCase(matchCasePref);
		findAction.setSearchForWholeWord(wholeWordPref);
		findAction.setWrapSearch(wrapSearchPref);
		findAction.setUseRegEx(regexPref);

	}

	private void asmOptionsSetEnabled(boolean isEnabled) {
		optInterleaveSrc.setEnabled(isEnabled);
		optShowBytecode.setEnabled(isEnabled);
		optShowAddrs.setEnabled(isEnabled);
	}

	public void debugProgram(Connection connInfo) {

		dbgTrace.print("debugProgram: " + connInfo.getName());

		// update gui
		if (currConnection != null) {
			// The same connection name means the same program again; only a shown assembly view
			// must be cleared, since its addresses can change.
			if (currConnection == connections.get(connInfo.getName())) {
				// same program again: only a displayed assembly needs clearing
				if (!optDisplaySrc.showingSrc()) {
					clearDisplay();
				}
			} else {
				// changing programs - clear all assembly and source
				clearDisplay();
			}

			// in case the old program changed the assembly options, force it back
			if (!optDisplaySrc.showingSrc()) {
				// The display returns to source for the next program, whatever view the last one
				// left, with the source view's options enabled.
				optDisplaySrc.toggleAndUpdateOptions();
			}

			// remove address breakpoints from the old program's list
			deleteAddrBPs();

			// clear the assembly cache to keep memory usage under control
			asmAreas.clear();

		}

		// reinitDisplay and the register tabs must run on the event dispatch thread; invokeAndWait
		// blocks until they finish so later commands see the reset display. Failures are ignored.
		if (SwingUtilities.isEventDispatchThread()) {
			jpgdbgGui.reinitDisplay();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						jpgdbgGui.reinitDisplay();
					}
				});
			} catch (Exception e) {
			}
		}

		boolean isAttach = connInfo.isAttach();
		boolean isRemote = connInfo.isRemote();
		boolean isMPI = connInfo.isMpi() || connInfo.isMpich1();

		// store this connection's data
		setCurrentConnection(connInfo.getName(), isAttach, isRemote, isMPI);

		// send source directories to pgdbg
		sendSrcDirCmds(connInfo.getSrcDirs());

		// start the progress bar for loading source data from pgdbg
		jpgdbg.infoPanel.startLoadProgressBar();

		String program = connInfo.getProgram().trim();
		// A local attach only sends attach with the PID; every other connection sets up the
		// directory, core or environment, then debug, initial command and script in that order.
		if (isRemote || !isAttach) {
			String workingDir = connInfo.getWorkingDir();
			if (!workingDir.isEmpty()) {
				textCmd_Send("cd " + workingDir);
			}
			if (connInfo.isCore()) {
				String coreFile = connInfo.getCoreFile();
				if (!coreFile.isEmpty()) {
					textCmd_Send("pgienv core " + coreFile);
				}
			} else {
				// setup the environment variables if they exist
				String envVars = connInfo.getEnvironment();
				if (!envVars.isEmpty()) {
					ArrayList<String> setEnv = prepareSetenvCmds(envVars);
					for (String s : setEnv) {
						textCmd_Send(s);
					}
				}
			}

			// MPI programs are not started with a debug command here
			if (!connInfo.isMpi()) {
				textCmd_Send("debug \"" + program + "\"");
			}
			
			// initial commands are sent after the debug command
			String initialCmd = connInfo.getInitialCmd();
			if (!initialCmd.isEmpty()) {
				textCmd_Send(initialCmd);
			}

			// script files are started last
			String script = connInfo.getScript();
			if (!script.isEmpty()) {
				textCmd_Send("script " + script);
			}
		} else {
			String pid = connInfo.getPid();
			// Without a PID the method stops here, so no files are requested and breakpoints are
			// not resent.
			if (pid.isEmpty()) {
				showWarning("Please specify a process id (PID) for attach.");
				return;
			}
			textCmd_Send("attach " + pid + " " + program);
		}

		jpgdbg.fileSelector.requestFiles();

		if (SwingUtilities.isEventDispatchThread()) {
			jpgdbgGui.registersConsole_InitializeTabs();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						jpgdbgGui.registersConsole_InitializeTabs();
					}
				});
			} catch (Exception e) {
			}
		}

		// re-send the breakpoints saved for this connection
		resetBreakPoints();
		
		hasRun = false;

	}

	private ArrayList<String> prepareSetenvCmds(String envVars) {

		ArrayList<String> retVal = new ArrayList<String>();
		HashMap<String, String> map = splitEnvVars(envVars);
		// An empty map, e.g. a name with no value, yields an empty list.
		if (map != null && !map.isEmpty()) {
			retVal = new ArrayList<String>(map.size());
			Set<String> keys = map.keySet();
			for (String key : keys) {
				retVal.add("setenv " + key + " " + map.get(key));
			}
		}

		return retVal;
	}
	
	public HashMap<String, String> splitEnvVars(String envVarStr) {
		
		HashMap<String, String> map = new HashMap<String, String>();

		// Parses space-separated NAME=VALUE pairs; a space inside double quotes belongs to the
		// value and the quotes are kept, e.g. A=1 B="x y" gives A->1 and B->"x y". The first '='
		// ends the name; a later one belongs to the value.
		boolean buildingName = true;
		boolean insideQuote = false;
		StringBuilder name = new StringBuilder();
		StringBuilder val = new StringBuilder();
		for (int i = 0; i < envVarStr.length(); ++i) {
			char c = envVarStr.charAt(i);
			
			if (c == '=' && buildingName) {
				buildingName = false;
				continue;
			} else if (c == '"') {
				if (insideQuote) {
					insideQuote = false;
					val.append(c);
				} else {
					insideQuote = true;
					val.append(c);
				}
				continue; // quotes are kept in the value string
			} else if (c == ' ' && !insideQuote) { // end of the value string
				buildingName = true;
				// A pair is stored on every unquoted space, so two spaces in a row store an empty
				// name with an empty value.
				map.put(name.toString(), val.toString());
				name = new StringBuilder();
				val = new StringBuilder();
				continue;
			}
			
			if (buildingName) {
				name.append(c);
			} else {
				val.append(c);
			}
		}
		
		// last pair in the list won't get added during the loop above
		if (name.length() > 0 && val.length() > 0) {
			map.put(name.toString(), val.toString());
		}
		
		return map;
		
	}

	private void sendSrcDirCmds(String dirList) {
		if (dirList.isEmpty()) {
			return;
		}
		StringTokenizer token = new StringTokenizer(dirList, ",");
		while (token.hasMoreTokens()) {
			textCmd_Send("dir " + token.nextToken());
		}
	}

	protected void clearSourceCache() {
		dbgTrace.print("clearSourceCache");
		requestedFiles.clear();
		pendingActions.clear();
		srcAreas.clear();
		asmAreas.clear();
	}

	protected void clearDisplay() {
		dbgTrace.print("clearDisplay");
		displayTextArea(emptyText, -1, -1L);
	}

	protected void resetDisplay() {
		dbgTrace.print("resetDisplay");
		clearPC();
	}

	protected void reinitialize() {
		dbgTrace.print("reinitialize");
		currState = STATE_UNKNOWN;
		currModel = MODEL_UNKNOWN;
		currFunc = null;
		currFile = null;
		actionPtSet_Set("");
	}

	public void doAttachAgain() {
		debugProgram(jpgdbgGui.connectionMgr.getActiveConnection());
	}

	public void doBreak(String address) {
		actionCmd_SendWithPrefix("break " + address);
	}

	public void doCall(String s) {
		message.send("call " + s + "\n", jpgdbgMessage.PGDBG_ADDR);
	}

	public void doDown() {
		sendRedirectedText("down -xml");
	}

	public void doHalt() {
		message.send("halt\n", jpgdbgMessage.PGDBG_ADDR);
	}

	public void doNext() {
		if (optDisplaySrc.showingSrc()) {
			actionCmd_SendWithPrefix("next");
		} else {
			actionCmd_SendWithPrefix("nexti");
		}
	}

	public void doRun() {
		if (currConnection == null) {
			return;
		}

		// the first run of a non-MPI program uses an explicit run command
		if (!hasRun && !currConnection.isMpi()) {
			runDebugee();

		} else {
			// otherwise, send the cont command
			actionCmd_SendWithPrefix("cont");
			hasRun = true;
		}

	}

	public boolean hasRun() {
		return hasRun;
	}

	public void hasRun(boolean hasRun) {
		this.hasRun = hasRun;
	}

	public boolean checkForRunCmd(String cmd, RunArgs runArgs) {
		StringTokenizer token = new StringTokenizer(cmd);

		if (token.countTokens() > 0) {
			String tk = token.nextToken();
			// Every accepted prefix of run and rerun is recognized, so typed abbreviations are
			// caught too.
			if (tk.equals("r") || tk.equals("ru") || tk.equals("run")) {
				makeRunArgs(runArgs, cmd, true, tk);
				return true;
			} else if (tk.equals("rer") || tk.equals("reru") || tk.equals("rerun")) {
				makeRunArgs(runArgs, cmd, false, tk);
				return true;
			}
		}
		return false;
	}

	private void makeRunArgs(RunArgs runArgs, String cmd, boolean isRun, String tk) {
		if (runArgs == null) {
			return;
		}
		
		int cmdLen = tk.length();
		// indexOf finds the first occurrence of the token, which is the command itself because it
		// was the first token. The +1 skips one separator and the min keeps a bare "run" from
		// going past the end.
		int cmdIdx = cmd.indexOf(tk);
		// the arguments follow the command and a separating character, if any
		int argsIdx = Math.min(cmdIdx + cmdLen + 1, cmd.length());
		String args = cmd.substring(argsIdx);

		// the command position is only recorded for the first arguments
		if (runArgs.isEmpty()) {
			runArgs.setRun(isRun);
			runArgs.setCmdLen(cmdLen);
			runArgs.setCmdIdx(cmdIdx);
		}
		runArgs.addArgs(args);
	}

	public void doStep() {
		if (optDisplaySrc.showingSrc()) {
			actionCmd_SendWithPrefix("step");
		} else {
			actionCmd_SendWithPrefix("stepi");
		}
	}

	public void doStepOut() {
		actionCmd_SendWithPrefix("stepout");
	}

	public void doStop() {
		dbgTrace.print("doStop");
		// Nothing is sent once the user is disconnected. An attached program is detached instead
		// of stopped so it keeps running.
		if (message.userIsDisconnected()) {
			return;
		}
		if (currConnection != null && currConnection.isAttach()) {
			message.sendDetach();
			hasRun = false;
			jpgdbgGui.resetDisplay();
		} else {
			message.sendStop();
			clearPC();
		}
		jpgdbgGui.suspendMessenger();
		jpgdbgMessage.closePgdebugStreams();
		jpgdbg.ioTab.disconnectIOSocket();
	}

	public void doUp() {
		sendRedirectedText("up -xml");
	}

	public void runDebugee() {

		String inputFile = jpgdbgGui.connectionMgr.getProgramArgs();

		String runCmd;
		// With program arguments the first run passes them; without any it sends rerun.
		if (inputFile != null && !inputFile.isEmpty()) {
			runCmd = "run " + inputFile;
		} else {
			runCmd = "rerun";
		}

		actionCmd_SendWithPrefix(runCmd);
		hasRun = true;
	}

	public void sendArrive(boolean matchFirstMsg) {
		dbgTrace.print("sendArrive");
		if (matchFirstMsg || numProcesses > 0 && numThreads > 0 && currFunc != null && currFile != null) {
			sendRedirectedText("up -xml 0");
		}
	}

	public void newDisassemblyAvailable(DbgLocation loc) {

		if (optDisplaySrc.showingSrc()) {
			return;
		}
		// Only disassembly for the function being shown is loaded; any other arriving disassembly
		// is ignored.
		if (!currFile.equals(loc.file()) || !currFunc.equals(loc.routine())) {
			return;
		}

		loadFileAsm(loc.file(), loc.routine(), loc.address());
	}

	public boolean currConnectionIsAttach() {
		if (currConnection == null) {
			return false;
		} else {
			return currConnection.isAttach();
		}
	}

	public void renameConnection(String oldName, String newName) {
		if (!connections.containsKey(oldName)) {
			return;
		}

		// The breakpoints and other data move with the connection under its new name.
		ConnectionData data = connections.remove(oldName);
		data.setName(newName);
		connections.put(newName, data);
	}

	public void setCurrentConnection(String name, boolean isAttach,
			boolean isRemote, boolean isMPI) {

		currConnection = connections.get(name);
		if (currConnection == null) {
			currConnection = new ConnectionData(name);
			connections.put(name, currConnection);
		}
		// always reset the attach, mpi and remote settings
		currConnection.setAttach(isAttach);
		currConnection.setMpi(isMPI);
		currConnection.setRemote(isRemote);
		// currBPs is the connection's own map, so breakpoints set afterwards persist with this
		// connection and return on reconnect.
		currBPs = currConnection.getBreakpoints();
		// if this is a re-connection, requested source/asm is stale
		requestedFiles.clear();
	}

	public boolean displayHasAddress(long addr) {
		return currTextArea.hasAddress(addr);
	}

	public void setAssemblyDisplay(String file, String func, long pc) {
		// only changes the display when assembly is shown
		if (optDisplaySrc.showingSrc()) {
			return;
		}
		loadFileAsm(file, func, pc);
	}

	private void loadFileSrc(String file, int lineno, long pc) {

		DbgTextArea textArea = getSrcArea(file);

		// if the text area exists and its source lines are set, show them
		if (textArea != null && textArea.hasLines()) {
			displayTextArea(textArea, lineno, pc);
		} else {
			// file has been requested from pgdbg but the request is not filled
			PendingAction action = new PendingAction(file, lineno, pc, null, ACTION_SRC);
			pendingActions.add(action);
		}
	}

	private DbgTextArea getSrcArea(String file) {
		dbgTrace.print("getSrcArea: " + file);
		DbgTextArea retVal = null;
		// Cached areas are returned as they are. For a remote connection this returns null until a
		// dumpfile reply fills srcAreas, so callers must queue a pending action.
		if (srcAreas.containsKey(file)) {
			retVal = srcAreas.get(file);
		} else {
			if (currConnection.isRemote()) {
				// remote source is requested from pgdbg only once
				if (!requestedFiles.contains(file)) {
					// Exited and killed are both treated as exited throughout this class, and no
					// source is requested from a finished session.
					if (currState != STATE_EXITED && currState != STATE_KILLED) {
						// don't request source code from pgdbg if sess ended
						jpgdbg.srcLineConsole.requestLines(file);
						// The file is marked as requested only after the dumpfile command is sent,
						// so it is asked for at most once per connection until requestedFiles is
						// cleared.
						sendRedirectedText("dumpfile \"" + file + "\"");
						requestedFiles.add(file);
					}
				}
			} else {
				retVal = new DbgTextArea(this, ACTION_SRC, false, false);
				retVal.loadFile(file, optColorizeSrc.coloringSrc());
				srcAreas.put(file, retVal);
			}
		}
		return retVal;
	}

	// display a file in the editor
	private void displayTextArea(DbgTextArea newTextArea, int line, long addr) {
		if (newTextArea == null) {
			// if the new text area doesn't exist, don't display anything
			return;
		}

		// load any breakpoints or the current pc indicator
		int needsToDisplay = newTextArea.updateGutterIcons(currBPs, currPC, currFP, line, addr);
		currFP = -1L;

		if (currTextArea != newTextArea) {
			sourcePanel.remove(currTextArea.getScrollPane());
			sourcePanel.add(newTextArea.getScrollPane(),
					BorderLayout.CENTER);
			// syntax coloring is applied to any newly loaded text
			newTextArea.colorize(optColorizeSrc.coloringSrc());
		}

		String fullPath = newTextArea.getFile();
		if (fullPath.isEmpty()) {
			fullPath = "No current source file";
		}

		// the tab title shows the file name or the function name
		String tabTitle;
		if (optDisplaySrc.showingSrc()) {
			tabTitle = newTextArea.getFileNoPath();
			if (tabTitle.isEmpty()) {
				tabTitle = "Source";
			}
		} else {
			tabTitle = newTextArea.getFunc();
			if (tabTitle.isEmpty()) {
				tabTitle = "Function";
			}
		}

		// change/reset the title and tool tip as appropriate
		sourceTabs.setTabTitle(tabTitle);
		sourceTabs.setToolTipText(fullPath);

		sourcePanel.validate();
		sourcePanel.repaint();

		if (needsToDisplay >= 0) {
			newTextArea.scrollToView(needsToDisplay);
		}

		// currTextArea is replaced only after the panel swap above, which still needs the old
		// scroll pane to remove it.
		if (currTextArea != newTextArea) {
			currTextArea = newTextArea;
		}
	}

	private String getAsmAreasKey(String func) {

		// uniquely identify assembly areas based on the display options used
		StringBuilder key = new StringBuilder(func);

		if (optShowAddrs.showingAddrs()) {
			key.append("_addrs");
		} else {
			key.append("_noaddrs");
		}

		if (optShowBytecode.showingBytecode()) {
			key.append("_bytes");
		} else {
			key.append("_nobytes");
		}

		if (optInterleaveSrc.interleavingSrc()) {
			key.append("_src");
		} else {
			key.append("_nosrc");
		}

		return key.toString();
	}

	private void loadFileAsm(String file, String func, long pc) {
		dbgTrace.print("loadFileAsm");

		// if the program state is exited, it doesn't make sense to show asm
		if (currState == STATE_EXITED || currState == STATE_KILLED) {
			showWarning("Disassembly is not available because the program is not running.");
			return;
		}

		if (func == null || func.isEmpty()) {
			return;
		}

		String areasKey = getAsmAreasKey(func);
		DbgTextArea asmArea = null;
		if (asmAreas.containsKey(areasKey)) {
			asmArea = asmAreas.get(areasKey);
		} else {
			// assembly for this function doesn't exist yet
			DbgTextArea srcArea = null;
			// 1: assembly only, 2: assembly with interleaved source
			int targetAsm = 1;
			if (optInterleaveSrc.interleavingSrc()
					&& fileIsAccessible(file)) {
				// make sure the source portion of the disassembly is ready
				srcArea = getSrcArea(file);
				if (srcArea == null || !srcArea.hasLines()) {
					PendingAction action = new PendingAction(file, -1, -1L,
							null, ACTION_ASM);
					pendingActions.add(action);

					// attempt to find assembly without source interleaving
					areasKey = new StringBuilder(areasKey).replace(
							areasKey.lastIndexOf("_src"), areasKey.length(),
							"_nosrc").toString();
					if (asmAreas.containsKey(areasKey)) {
						asmArea = asmAreas.get(areasKey);
					}
				} else {
					targetAsm = 2;
				}
			}

			// don't try to disassemble a function if asm is already set
			if (asmArea == null) {
				if (file == null) {
					file = "(unknown)";
				}

				// get any disassembly for the function
				MixedMap disMap = jpgdbg.disConsole.getDisasmMap(file, func);
				// With no disassembly available yet nothing is shown or cached;
				// newDisassemblyAvailable reloads once it arrives.
				if (disMap == null) {
					return;
				}

				// save the disassembly for later use
				asmArea = new DbgTextArea(this, targetAsm, optShowAddrs.showingAddrs(), optShowBytecode.showingBytecode());
				asmArea.loadFileDis(disMap, srcArea);
				asmAreas.put(areasKey, asmArea);

			}
		}

		displayTextArea(asmArea, -1, pc);
	}

	protected void clearBreakpoint(String function) {
		dbgTrace.print("clearBreakpoint: " + function);
		actionCmd_SendWithPrefix("unbreaki " + function);
	}

	protected void setBreakpoint(String function) {
		dbgTrace.print("setBreakpoint: " + function);
		actionCmd_SendWithPrefix("breaki " + function);
	}

	protected void clearBreakpoint(String filename, int lineno) {
		dbgTrace.print("clearBreakpoint: " + filename + ", " + lineno);
		Breakpoint bp = null;
		Set<Long> keys = currBPs.keySet();
		Iterator<Long> it = keys.iterator();
		// The loop stops on the first breakpoint matching file and line; if none matches, bp ends
		// up null and nothing is sent.
		while (it.hasNext()) {
			long addr = it.next().longValue();
			bp = currBPs.get(addr);
			if (bp.getFilename().equals(filename) && bp.getLineno() == lineno) {
				break;
			}
			bp = null;
		}
		if (bp == null) {
			return;
		}
		long address = bp.getAddress();
		actionCmd_SendWithPrefix("unbreaki 0x" + Long.toHexString(address));
	}

	private void deleteAddrBPs() {
		ArrayList<Breakpoint> delList = new ArrayList<Breakpoint>();

		// delete any breakpoints lacking source line number info,
		// and the ones that don't start a source line
		Breakpoint bp;
		Iterator<Breakpoint> it = currBPs.values().iterator();
		while (it.hasNext()) {
			bp = it.next();
			String file = bp.getFilename();
			// Breakpoints without a known file or positive line cannot be re-created by file and
			// line on a new connection, so they are dropped from the saved list.
			if (!isKnown(file) || bp.getLineno() <= 0) {
				delList.add(bp);
			} else {
				long address = bp.getAddress();
				int lineno = jpgdbg.srcLineConsole.exactSrcLine(file, address);
				// A line of -1 means the address does not begin a source line, so file and line
				// would not recreate the same breakpoint.
				if (lineno == -1) {
					// breakpoint on an instruction inside a source line
					delList.add(bp);
				}
			}
		}

		it = delList.iterator();
		while (it.hasNext()) {
			bp = it.next();
			long address = bp.getAddress();
			currBPs.remove(address);
		}
	}

	private void resetBreakPoints() {
		ArrayList<Breakpoint> delList = new ArrayList<Breakpoint>();
		Long key;
		// The saved breakpoints are copied and the map is cleared before resending, so the break
		// replies from the debugger rebuild currBPs with counts starting fresh.
		Iterator<Long> it = currBPs.keySet().iterator();
		while (it.hasNext()) {
			key = it.next();
			Breakpoint bp = currBPs.get(key);
			delList.add(bp);
		}
		currBPs.clear();
		Iterator<Breakpoint> itr = delList.iterator();
		while (itr.hasNext()) {
			Breakpoint bp = itr.next();
			setBreakpoint(bp);
		}
	}

	protected void setBreakpoint(String filename, int lineno) {
		dbgTrace.print("setBreakpoint(" + filename + "@" + lineno + ")");
		String bp;
		if (optDisplaySrc.showingSrc()) {
			bp = "break \"" + filename + "\"@" + lineno;
		} else {
			// In assembly view the int parameter is an address, sent in hex after "0x", not a line
			// number.
			bp = "breaki 0x" + Integer.toHexString(lineno);
		}
		actionCmd_SendWithPrefix(bp);
	}

	private void setBreakpoint(Breakpoint bp) {
		dbgTrace.print("setBreakpoint(bp)");
		actionCmd_SendWithPrefix("break \"" + bp.getFilename() + "\"@" + bp.getLineno());
	}

	protected void setBreakpoint(String filename, int lineno, String condition, String count) {
		dbgTrace.print("break: set hit count breakpoint");
		// Only the three operators built by showHitCountDialog are accepted; anything else, such
		// as "\0", sends nothing.
		if (condition.matches("=|>|\\*")) {
			// hit count must have the form of a number with a condition operator
			String conditionOption;
			// Equality is written as a plain space before the count, e.g. "hit  5", while the
			// others become "hit >5" or "hit *5".
			if (condition.equals("=")) {
				conditionOption = " ";
			} else {
				conditionOption = condition;
			}
			actionCmd_SendWithPrefix("break \"" + filename + "\"@" + lineno + " hit " + conditionOption + count);
		}
	}

	protected void setBreakpoint(String address, String condition, String count) {
		dbgTrace.print("breaki: set hit count breakpoint");
		if (condition.matches("=|>|\\*")) {
			// hit count must have the form of a number with a condition operator
			String conditionOption;
			if (condition.equals("=")) {
				conditionOption = " ";
			} else {
				conditionOption = condition;
			}
			actionCmd_SendWithPrefix("breaki " + address + " hit " + conditionOption + count);
		}
	}

	private void updateEventsConsole() {
		dbgTrace.print("updateEventsConsole");
		// if the events console is open, update its display
		if (jpgdbgGui.eventsConsole.isTabShowing()) {
			jpgdbgGui.eventsConsole.requestEvents();
		}
	}

	public String getDisplayFilename() {
		// return the current file name
		return currFile;
	}
	
	public void reloadSource() {
		dbgTrace.print("reloadSource");
		
		if (currState == STATE_EXITED || currState == STATE_KILLED) {
			JOptionPane.showMessageDialog(jpgdbg.mainFrame(), "Source cannot be reloaded because the program has exited.");
			return;
		}

		// only allow source from files that are accessible
		String reloadFile = currTextArea.getFile();
		if (!fileIsAccessible(reloadFile)) {
			return;
		}
		
		// regenerate the source file data and update any display windows
		jpgdbg.srcLineConsole.regenerateLines(reloadFile);
		if (srcAreas.containsKey(reloadFile)) {
			srcAreas.remove(reloadFile);
		}
		if(requestedFiles.contains(reloadFile)) {
			requestedFiles.remove(reloadFile);
		}
		// Source lines are zero-based in the area and one-based for loading, so the +1 keeps the
		// current line in view.
		loadFileSrc(reloadFile, currTextArea.getCurrentLine() + 1, -1L);

	}

	public void setDisplayFile(String file) {
		dbgTrace.print("setDisplayFile: " + file);
		if (file == null) {
			return; // no current selection
		}
		currFile = file;
		loadFile(currFile, -1, null, -1L);
	}

	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
	}

	public synchronized void processMessage(jpgdbgMessage msg) {
		dbgTrace.print("processMessage");
		int type = msg.getToken();
		switch (type) {
		case jpgdbgParser.BREAK:
			processBreak(msg.getStrArg(0), msg.getStrArg(1), msg.getIntArg(0), msg.getLongArg(1));
			updateEventsConsole();
			break;
		case jpgdbgParser.FONTCHANGE:
			processFontChange();
			break;
		case jpgdbgParser.STATE:
			processState(msg);
			break;
		case jpgdbgParser.TEXT:
			processText(msg.getText());
			break;
		case jpgdbgParser.UNBREAK:
			processUnbreak(msg.getLongArg(0));
			updateEventsConsole();
			break;
		default:
			jpgdbg.err.report(1, 3,
					"JpgdbgEditor processMsg: unexpected msg token " + type, null);
			break;
		}
	}

	/* process a file+line number, or an address */
	public void processLocation(DbgLocation loc) {
		dbgTrace.print("processLocation: " + loc.toString());

		currFile = loc.file();
		currFunc = loc.routine();
		currPC = loc.pc();
		int lineno = loc.line();
		long addr = loc.address();
		boolean foundFile = false;
		// Source is shown when the file is reachable and the user prefers it; otherwise the view
		// is forced to assembly without changing the stored preference, so source returns when a
		// file is reachable again.
		if (fileIsAccessible(currFile)) {
			// show source code display when it can be shown
			if (optDisplaySrc.showingSrc()) {
				foundFile = true;
			} else if (optDisplaySrc.showingSrcPreferred()) {
				// remember previous preference to switch back later
				foundFile = true;
				optDisplaySrc.toggleAndUpdateOptions();
			}
		} else {
			// force the display back to assembly
			optDisplaySrc.forceAsmDisplay();
		}
		if (foundFile) {
			loadFileSrc(currFile, lineno, addr);
		} else {
			if (currFile == null || currFunc == null) {
				return;
			}
			
			// without a known function, disassemble at the address itself
			// unless the address is already displayed
			if (currFile.equals("(unknown)") && currFunc.equals("<unknown-address>") && !displayHasAddress(addr)) {
				loadFileAsm(currFile, "0x" + Long.toHexString(addr), addr);
			} else {
				// otherwise, force the display to follow the PC
				loadFileAsm(currFile, currFunc, addr);
				// Assembly-only stops get no source lines or files, so the progress tracker counts
				// are set to 1 so it does not keep waiting for them.
				if (jpgdbg.loadProgressTracker.getLoadLines() == 0) {
					// if no lines are submitted from pgdbg, don't wait for them
					jpgdbg.loadProgressTracker.setLoadLines(1);
				}
				if (jpgdbg.loadProgressTracker.getLoadFiles() == 0) {
					jpgdbg.loadProgressTracker.setLoadFiles(1);
				}
			}
		}
	}

	private boolean useCurrTextArea(String file, long addr) {
		// return whether the breakpoint can be shown in the currently
		// open text area
		if (optDisplaySrc.showingSrc()) {
			if (currTextArea.getFilePgdbg().equals(file)) {
				return true;
			}
		} else if (currTextArea.hasAddress(addr)) {
			return true;
		}
		return false;
	}

	// when given a file, function, linenumber, and address,
	// keep track of the breakpoint, display it if possible
	private void processBreak(String file, String func, int lineno, long addr) {
		dbgTrace.print("processBreak: " + file + ", " + func + ", " + lineno + ", " + addr);

		int lineToShow = -1;

		// The map is keyed by address; a second break reply for the same address raises the count
		// instead of adding a breakpoint, and processUnbreak removes it only when the count
		// returns to 0.
		if (currBPs.containsKey(addr)) {
			currBPs.get(addr).incrementCount();
		} else {
			// when breakpoints are set before their supporting file is loaded
			// they must still be saved for later redisplay
			Breakpoint bp = new Breakpoint(file, lineno, addr);
			currBPs.put(addr, bp);
		}

		if (useCurrTextArea(file, addr)) {
			lineToShow = currTextArea.setIconBP(lineno, addr);
			if (lineToShow >= 0) {
				currTextArea.scrollToView(lineToShow);
			}
		} else {
			loadFile(file, lineno, func, addr);
		}
	}

	// set current threads, processes, and debugger state
	private void processState(jpgdbgMessage msg) {
		dbgTrace.print("processState");
		int numArgs = msg.getNumIntArgs();
		// A state message with fewer than two int args is ignored entirely.
		if (numArgs > 1) {

			// this is the total number of processes, including terminated ones
			totalProcesses = msg.getIntArg(0);
			// Totals include terminated processes and threads, while numProcesses and numThreads
			// count active ones only.
			totalThreads = getTotThrds(msg, false);

			// numProcesses tracks the number of active processes only
			numProcesses = getTotActiveProcs(msg);
			numThreads = getTotThrds(msg, true);

			currProcess = msg.getIntArg(1);
			if (numProcesses == 0 && numThreads == 0) {
				// discard the has run flag if no processes are active
				hasRun = false;
			}

			int procState = msg.getIntArg(2);
			int threadState = procState;

			// thread information follows when active threads are reported
			int numActiveThreads = 0;
			// Thread data comes at int args 4 and 5, only when arg 3 reports active threads;
			// otherwise the thread state defaults to the process state.
			if (numArgs > 3) {
				numActiveThreads = msg.getIntArg(3);
			}
			if (numActiveThreads > 0){
				currThread = msg.getIntArg(4);
				threadState = msg.getIntArg(5);
			}
			
			// an exited process or thread takes precedence over other states
			if (procState == STATE_EXITED || procState == STATE_KILLED) {
				currState = procState;
			} else if (threadState == STATE_EXITED || threadState == STATE_KILLED) {
				currState = threadState;
			} else if (totalThreads > 1) {
				// with multiple threads, the current thread dictates the state
				currState = threadState;
			} else {
				// default to the process state
				currState = procState;
			}

			// change the status and cursor based on the current state
			if (currState == STATE_EXITED || currState == STATE_KILLED) {
				jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_CONNECTED);
				clearPC();
				jpgdbg.setDfltCursor();
			} else if (currState == STATE_RUNNING) {
				jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_DEBUGGING);
				jpgdbg.setWaitCursor();
			} else if (currState == STATE_STOPPED || currState == STATE_SIGNALED) {
				jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_DEBUGGING);
				jpgdbg.setDfltCursor();
			}

			// the current model must be set before anything else
			boolean changedModel = currModel_Set();

			// update the selection combo boxes if the model changed
			applyDropDown_UpdateItems(changedModel);
			displayDropDown_UpdateItems(changedModel);
			currentPTDropDown_UpdateItems(currThread, currProcess, msg, changedModel);

			// update strings for the given apply/display to and currPT
			if (currModel != MODEL_SERIAL) {
				actionPtSet_Update();
				displayPtSet_Update();
			}
		}

	}

	private void clearPC() {
		dbgTrace.print("clearPC");
		currPC = 0L;
		currFP = 0L;
		displayTextArea(currTextArea, -1, -1L);
	}

	// suitable for debugger output following list breaks
	private void processText(String s) {
		dbgTrace.print("processText");
		// only expecting the following output: "foo.c"@17
		String str = s.trim();
		if (str.indexOf("is not defined") != -1) {
			showWarning(str);
			return;
		}
		StringTokenizer token = new StringTokenizer(str, "@");
		if (token.countTokens() != 2) {
			return;
		}

		// get the file name and line number tokens
		String file = token.nextToken();
		file = file.replaceAll("\"", "");
		int lineno = 0;
		try {
			lineno = Integer.parseInt(token.nextToken());
		} catch (NumberFormatException nfe) {
			return;
		}

		if (fileIsAccessible(file)) {
			jpgdbg.srcLineConsole.requestLines(file);
			loadFileSrc(file, lineno, -1L);
		}
	}

	// when given a breakpoint's address, clear it
	private void processUnbreak(long addr) {
		dbgTrace.print("processUnbreak: " + Long.toHexString(addr));
		if (!currBPs.containsKey(addr)) {
			jpgdbg.err.report(1, 3,
					"processUnbreak: no breakpoint at 0x" + Long.toHexString(addr) + "\n", null);
			return;
		}
		Breakpoint bp = currBPs.get(addr);
		// A breakpoint at an address shared by several break requests stays, and keeps its gutter
		// icon, until every request is cleared.
		if (bp.decrementCount() == 0) {
			currBPs.remove(addr);
		} else {
			return;
		}
		int lineno = bp.getLineno();
		String filename = bp.getFilename();

		if (isKnown(filename)) {
			if (currTextArea.getFilePgdbg().equals(filename)) {
				currTextArea.clearIconBP(lineno, addr);
			}
		} else {
			// try clearing an assembly breakpoint at the unbreak address
			if (currTextArea.hasAddress(addr)) {
				currTextArea.clearIconBP(lineno, addr);
			}
		}
	}

	public void processUpDowns(ArrayList<UpDown> ups) {
		dbgTrace.print("processUpDowns");

		long addr;
		int lineno;
		Iterator<UpDown> is = ups.iterator();
		// only the first frame is used
		if (is.hasNext()) {
			UpDown ud = is.next();
			DbgLocation loc = ud.loc();
			if (loc == null) {
				return;
			}
			addr = loc.address();

			// Frame 0 is the current PC, which clears the frame marker; an outer frame marks its
			// address instead.
			if (ud.frame() == 0) {
				currFP = -1L;
			} else {
				currFP = addr;
			}

			currPC = loc.pc();
			currFunc = loc.routine();
			currFile = loc.file();
			lineno = loc.line();

			loadFile(currFile, lineno, currFunc, addr);
		}
	}

	private void loadFile(String curFile, int lineno, String func, long addr) {
		dbgTrace.print("loadFile: " + curFile + ", " + lineno + ", " + func + ", 0x" + Long.toHexString(addr));
		boolean foundFile = false;

		if (fileIsAccessible(curFile)) {
			// show source code display when it can be shown
			if (optDisplaySrc.showingSrc()) {
				foundFile = true;
			} else if (optDisplaySrc.showingSrcPreferred()) {
				optDisplaySrc.toggleAndUpdateOptions();
				foundFile = true;
			}
		} else {
			// without accessible source, show the disassembly instead
			optDisplaySrc.forceAsmDisplay();
		}

		if (foundFile) {
			loadFileSrc(curFile, lineno, addr);
		} else {
			loadFileAsm(curFile, func, addr);
		}
	}

	private void processFontChange() {
		dbgTrace.print("processFontChange");
	}

	/** text areas opened later take the font from jpgdbgGui when they are built */
	public void setFont(String name, int size) {
		dbgTrace.print("setFont");
		Font font = new Font(name, Font.PLAIN, size);
		emptyText.getTextArea().setFont(font);
		for (DbgTextArea area : srcAreas.values()) {
			area.getTextArea().setFont(font);
		}
		for (DbgTextArea area : asmAreas.values()) {
			area.getTextArea().setFont(font);
		}
	}

	private boolean isKnown(String file) {
		// Null, empty and "(unknown)" are treated as no file.
		if (file == null || file.isEmpty() || file.equals("(unknown)")) {
			return false;
		} else {
			return true;
		}
	}

	private boolean fileIsAccessible(String curFile) {
		if (!isKnown(curFile)) {
			return false;
		}

		// Remote paths cannot be checked locally, so they are accepted as they are; local files
		// must exist and be regular files.
		if (currConnection.isRemote()) {
			// assume supplied filename is correct for remote debugging
			return true;
		} else {
			// check to see if the source exists on the local filesystem
			File file = new File(curFile);
			if (file.exists()) {
				return (file.isFile());
			} else {
				return false;
			}
		}
	}

	public int getCurrentDumpfileSize() {
		return currDumpfile.getSize();
	}

	public void processDumpfileHeader(Dumpfile msg) {
		dbgTrace.print("processDumpfileHeader");
		if (currDumpfile == null) {
			currDumpfile = msg;
		}
	}

	public void processDumpfile(String contents) {
		dbgTrace.print("processDumpfile: ");
		if (currDumpfile != null) {
			currDumpfile.appendContents(contents);
		}
	}

	public void processDumpfileFooter(String status) {
		dbgTrace.print("processDumpfileFooter");
		if (currDumpfile == null) {
			return;
		}

		// an empty dumpfile has nothing to display
		if (currDumpfile.getSize() == 0) {
			currDumpfile = null;
			return;
		}

		// a failed transfer is dropped rather than shown as source
		if (!(status.equals("OK"))) {
			currDumpfile = null;
			return;
		}

		if (currDumpfile.haveMsg()) {
			String file = currDumpfile.getName();

			// The received source is cached before pending actions run, so loadFileAsm in those
			// actions finds it with getSrcArea.
			DbgTextArea textArea = new DbgTextArea(this, ACTION_SRC, false, false);
			textArea.loadFileFromString(file, currDumpfile.getContents(), optColorizeSrc.coloringSrc());
			srcAreas.put(file, textArea);

			int numActions = doPendingActions(textArea, file);
			if (numActions == 0) {
				// the file wasn't requested by a pending action
			}
			// done with the file, discard it
			currDumpfile = null;
		}
	}

	public void notifyOfLinesEvent(String file) {
		if (fileIsAccessible(file)) {
			DbgTextArea textArea = this.getSrcArea(file);
			// For a remote file without a dumpfile yet, getSrcArea returns null after sending its
			// one request.
			if (textArea != null) { // null in remote case
				textArea.colorizeLineNumbers();
				doPendingActions(textArea, file);
			}
		}
	}

	private void addUsefulActions(ArrayList<PendingAction> cleanedActions,
			PendingAction newAction) {
		PendingAction cleanedAction;
		Iterator<PendingAction> it = cleanedActions.iterator();
		while (it.hasNext()) {
			cleanedAction = it.next();
			// Actions that differ only in line number are merged: an exact duplicate is dropped,
			// one with line -1 takes the new line, and a new one with line -1 is discarded.
			if (cleanedAction.isSameSansLine(newAction)) {
				int oldLine = cleanedAction.getLine();
				int newLine = newAction.getLine();
				if (oldLine == newLine) {
					// duplicates aren't useful
					return;
				} else if (oldLine == -1) {
					// replace the one without line number info
					cleanedAction.setLine(newLine);
					return;
				} else if (newLine == -1) {
					// don't keep it, it's useless
					return;
				}
			}
		}
		cleanedActions.add(newAction);
	}

	// execute any actions waiting for file
	// return the number of actions performed
	private int doPendingActions(DbgTextArea textArea, String file) {
		dbgTrace.print("doPendingActions for " + file);

		int actionCount = 0;

		// keep track of indexes
		PendingAction action;
		ArrayList<Integer> removeActions = new ArrayList<Integer>();
		int indexActions = 0;

		ArrayList<PendingAction> usefulActions = new ArrayList<PendingAction>();

		// collect matching pending actions without duplicates
		int numPendingActions = pendingActions.size();
		for (indexActions = 0; indexActions < numPendingActions; indexActions++) {
			action = pendingActions.get(indexActions);
			if (file.equals(action.getFile())) {
				removeActions.add(indexActions);
				addUsefulActions(usefulActions, action);
			}
		}

		// remove old actions from the pending actions list
		// (removing from the end keeps the remaining indexes valid)
		for (indexActions = removeActions.size() - 1; indexActions >= 0; indexActions--) {
			pendingActions.remove(removeActions.get(indexActions).intValue());
		}

		Iterator<PendingAction> it = usefulActions.iterator();
		while (it.hasNext()) {
			action = it.next();
			actionCount++;
			switch (action.getAction()) {
			case ACTION_SRC:
				displayTextArea(textArea, action.getLine(), action.getAddr());
				jpgdbg.fileSelector.setCurrSelection(file);
				break;
			case ACTION_ASM:
				if (!optDisplaySrc.showingSrc()) {
					loadFileAsm(file, action.getFunc(), action.getAddr());
				}
				break;
			}
		}

		return actionCount;
	}

	// keeps track of the model used for creating process-thread sets
	public int currModel_Get() {
		dbgTrace.print("currModel_Get");
		return currModel;
	}
	private boolean currModel_Set() {
		dbgTrace.print("currModel_Set");

		boolean hasChanged = false;

		prevModel = currModel;

		// set the model based on the number of processes and threads
		int procdiv = (int) Math.ceil((double) totalThreads / totalProcesses);
		if (procdiv > 1 && numProcesses >= 1 || numThreads == 1 && numProcesses == 1) {
			if (numThreads <= 1) {
				currModel = MODEL_SERIAL;
			} else if (numProcesses > 1) {
				currModel = MODEL_HYBRID;
			} else {
				currModel = MODEL_TPAR;
			}
		} else if (numProcesses > 1 && procdiv == 1) {
			currModel = MODEL_PPAR;
		} else {
			currModel = MODEL_UNKNOWN;
		}

		// tell jpgdbgGui, so it can configure appropriate drop down selections
		jpgdbgGui.currentModel_Set(currModel);

		if (prevModel != currModel) {
			hasChanged = true;
		}
		return hasChanged;
	}

	// returns the selected process in the CurrentPT site, not the
	// process from which the selected frame originated
	public int currProcess_Get() {
		dbgTrace.print("currProcess_Get");
		return currProcess;
	}

	// returns the selected thread in the CurrentPT site, not the
	// thread from which the selected frame originated 
	public int currThread_Get() {
		dbgTrace.print("currThread_Get");
		return currThread;
	}

	public int numProcesses_Get() {
		dbgTrace.print("numProcesses_Get");
		return numProcesses;
	}

	public int numThreads_Get() {
		dbgTrace.print("numThreads_Get");
		return numThreads;
	}

	// set the action Pt set based on the current action selection
	public void actionPtSet_Update() {

		String actionPtSetSelection = jpgdbgGui.applyDropDown_GetSelectedItem();
		if (actionPtSetSelection == null) {
			return; // no current selection
		}

		String actionPtSet = ptSet_Construct(actionPtSetSelection);
		actionPtSet_Set(actionPtSet);
	}

	// keep the apply to drop down up-to-date with the thread selector
	private void applyDropDown_UpdateItems(boolean updateItems) {

		// Listeners are removed while items and selection change, since otherwise each
		// programmatic change would fire actionPtSet_Update part way through.
		jpgdbgGui.applyDropDown_RemoveActionListeners();
		// save whatever's currently selected, in case list items not changed
		String storeSelection = jpgdbgGui.applyDropDown_GetSelectedItem();

		if (updateItems) {
			ArrayList<String> ptSetComboBoxList = ptSetComboBox_GetItemList();

			// update the drop down list
			jpgdbgGui.applyDropDown_UpdateItems(ptSetComboBoxList);
		}

		// for item no longer in option set, select the first item on the list
		dropDownList_SetSelection(jpgdbgGui.applyDropDown.comboBox_Get(), storeSelection);

		// restore the listener that calls this method
		if (atal == null) {
			atal = new ApplyToActionListener();
		}
		jpgdbgGui.applyDropDown_AddActionListener(atal);

	}

	// set the display ptset based on the display selection
	private void displayPtSet_Update() {

		String displayPtSetSelection = jpgdbgGui.displayDropDown_GetSelectedItem();
		if (displayPtSetSelection == null) {
			return; // no current selection
		}

		String displayPtSet = ptSet_Construct(displayPtSetSelection);
		jpgdbgGui.displayPtSet_Set(displayPtSet);
	}

	// keep the display drop down up-to-date with the thread selector
	private void displayDropDown_UpdateItems(boolean updateItems) {

		// Listeners are detached during the update for the same reason as the apply drop down.
		jpgdbgGui.displayDropDown_RemoveActionListeners();

		String storeSelection = jpgdbgGui.displayDropDown_GetSelectedItem();

		if (updateItems) {
			ArrayList<String> optionList = ptSetComboBox_GetItemList();
			// update Display menu
			jpgdbgGui.displayDropDown_UpdateItems(optionList);
		}

		// for item no longer in option set, select the first item on the list
		dropDownList_SetSelection(jpgdbgGui.displayDropDown.comboBox_Get(), storeSelection);

		// restore the listener that calls this method
		if (dal == null) {
			dal = new DisplayActionListener();
		}
		jpgdbgGui.displayDropDown_AddActionListener(dal);
	}

	// develop a set string for the given selection
	private String ptSet_Construct(String selection) {
		String ptSet = "";
		if (selection.equals("All")) {
			// Most set strings end in a space so a command can follow directly; "Current Thread"
			// has none, and an unknown selection gives an empty prefix.
			ptSet = "[*.*] ";
		} else if (selection.equals("Current Thread")) {
			ptSet = "[" + String.valueOf(currProcess) + "." + String.valueOf(currThread) + "]";
		} else if (selection.equals("Current Group")) {
			String focusGroup = jpgdbgGui.groupsConsole.getSelectedFocus();
			ptSet = focusGroup + " ";
		} else if (selection.equals("Current Process")) {
			ptSet = "[" + String.valueOf(currProcess) + ".*] ";
		}
		return ptSet;
	}

	private ArrayList<String> ptSetComboBox_GetItemList() {
		ArrayList<String> optionList = new ArrayList<String>();
		optionList.add("All");
		switch (currModel) {
		case MODEL_PPAR:
			optionList.add("Current Group");
			if (totalProcesses > 1) {
				optionList.add("Current Process");
			}
			break;
		case MODEL_TPAR:
			optionList.add("Current Group");
			optionList.add("Current Thread");
			break;
		case MODEL_HYBRID:
			optionList.add("Current Group");
			optionList.add("Current Process");
			optionList.add("Current Thread");
			break;
		default:
			break;
		}
		return optionList;
	}

	private void currentPTDropDown_UpdateItems(int currThread, int currProc,
			jpgdbgMessage msg, boolean modelChanged) {

		// disable action listeners
		jpgdbgGui.currentPTDropDown_RemoveActionListeners();

		String storeSelection = jpgdbgGui.currentPTDropDown_GetSelectedItem();
		String newCPTSelection = null;

		// restore default selection
		jpgdbgGui.currentPTDropDown_RemoveAllItems();

		if (currModel == MODEL_SERIAL) {
			int procState = getProcThreadState(msg, currProc, 0);

			// exited processes are not listed
			if (procState != STATE_KILLED && procState != STATE_EXITED) {
				jpgdbgGui.currentPTDropDown_AddItem(String.valueOf(currProc));
			}

			if (modelChanged) {
				// When the model changes between process and thread listings, the previous
				// selection is adapted, e.g. "1.0" becomes "1" and "1" becomes "1.0", so it can
				// still match an item.
				jpgdbgGui.currentPTDropDown_SetLabel("Current Process" + ": ");
				newCPTSelection = ptSet_RemoveThreads(storeSelection);
			}
		} else if (currModel == MODEL_PPAR) {
			for (int ii = 0; ii < totalProcesses; ii++) {
				int thdState = getProcThreadState(msg, ii, currThread);
				if (thdState != STATE_KILLED && thdState != STATE_EXITED) {
					jpgdbgGui.currentPTDropDown_AddItem(String.valueOf(ii));
				}
			}
			if (modelChanged) {
				jpgdbgGui.currentPTDropDown_SetLabel("Current Process" + ": ");
				newCPTSelection = ptSet_RemoveThreads(storeSelection);
			}
		} else if (currModel == MODEL_TPAR) {
			for (int ii = 0; ii < totalThreads; ii++) {
				int thdState = getProcThreadState(msg, currProc, ii);
				if (thdState != STATE_KILLED && thdState != STATE_EXITED) {
					jpgdbgGui.currentPTDropDown_AddItem(String.valueOf(ii));
				}
			}
			if (modelChanged) {
				jpgdbgGui.currentPTDropDown_SetLabel("Current Thread" + ": ");
				newCPTSelection = ptSet_AddThreadZero(storeSelection);
			}
		} else if (currModel == MODEL_HYBRID) {
			// show complete map of processes and threads
			for (int pi = 0; pi < totalProcesses; pi++) {
				// This local count hides the numThreads field and holds the thread count of
				// process pi, terminated threads included.
				int numThreads = getTotThrdsOnProc(msg, pi, false);
				for (int ti = 0; ti < numThreads; ti++) {
					int thdState = getProcThreadState(msg, pi, ti);
					if (thdState != STATE_KILLED && thdState != STATE_EXITED) {
						jpgdbgGui.currentPTDropDown_AddItem(String.valueOf(pi) + "." + String.valueOf(ti));
					}
				}
			}
			if (modelChanged) {
				jpgdbgGui.currentPTDropDown_SetLabel("Current Thread" + ": ");
				newCPTSelection = ptSet_AddThreadZero(storeSelection);
			}
		} else {
			actionPtSet_Set("");
		}

		if (newCPTSelection == null) {
			newCPTSelection = storeSelection;
		}
		dropDownList_SetSelection(jpgdbgGui.currentPTDropDown.comboBox_Get(), newCPTSelection);

		// re-enable the listeners
		if (cptal == null) {
			cptal = new CurrentPTActionListener();
		}
		jpgdbgGui.currentPTDropDown_AddActionListener(cptal);

	}

	private void dropDownList_SetSelection(JComboBox box, String storeSelection) {

		boolean foundItem = false;
		int numItems = box.getItemCount();
		if (storeSelection != null) {
			for (int i = 0; i < numItems; i++) {
				String item = (String) box.getItemAt(i);
				if (item.equals(storeSelection)) {
					box.setSelectedIndex(i);
					foundItem = true;
					break;
				}
			}
		}
		// default to the first item
		if (!foundItem && numItems > 0) {
			box.setSelectedIndex(0);
		}
	}

	// remove trailing thread arguments, e.g., if the new selection dropdown
	// doesn't have them
	private String ptSet_RemoveThreads(String storeSelection) {
		String newSelection = null;
		// For example "2.3" gives "2"; a selection without a dot gives null, so the caller keeps
		// the stored selection.
		if (storeSelection != null && storeSelection.contains(".")) {
			String[] subs = storeSelection.split("\\.");
			if (subs.length >= 1) {
				newSelection = subs[0];
			}
		}
		return newSelection;
	}

	// add trailing thread zero argument, e.g., if the new selection dropdown
	// does have threads
	private String ptSet_AddThreadZero(String storeSelection) {
		String newSelection = null;
		if (storeSelection != null && !storeSelection.contains(".")) {
			// For example "2" gives "2.0"; a selection that already has a dot gives null.
			newSelection = storeSelection + "." + "0";
		}
		return newSelection;
	}

	private class ToggleAction extends MenuAction {

		private static final long serialVersionUID = 1L;

		private boolean displayingOptOne = true;

		private ImageIcon optOneIcon;
		private String optOneMenuText;
		private String optOneTipText;
		private Integer optOneMnemonic;

		private ImageIcon optTwoIcon;
		private String optTwoMenuText;
		private String optTwoTipText;
		private Integer optTwoMnemonic;

		public ToggleAction(String optOneMenuText, ImageIcon optOneIcon,
				String optOneTipText, Integer optOneMnemonic,
				String optTwoMenuText, ImageIcon optTwoIcon,
				String optTwoTipText, Integer optTwoMnemonic) {

			super(optOneMenuText, optOneIcon, optOneTipText, optOneMnemonic, null);

			this.optOneIcon = optOneIcon;
			this.optOneMenuText = optOneMenuText;
			this.optOneMnemonic = optOneMnemonic;
			this.optOneTipText = optOneTipText;

			this.optTwoIcon = optTwoIcon;
			this.optTwoMenuText = optTwoMenuText;
			this.optTwoMnemonic = optTwoMnemonic;
			this.optTwoTipText = optTwoTipText;

		}

		public void actionPerformed(ActionEvent e) {
			// this shouldn't ever be called on the parent class
		}

		public boolean displayingOptOne() {
			return displayingOptOne;
		}

		public void toggleOptions() {
			if (displayingOptOne) {
				displayingOptOne = false;
				putValue(Action.NAME, optTwoMenuText);
				putValue(Action.SHORT_DESCRIPTION, optTwoTipText);
				putValue(Action.MNEMONIC_KEY, optTwoMnemonic);
				putValue(Action.SMALL_ICON, optTwoIcon);
			} else {
				displayingOptOne = true;
				putValue(Action.NAME, optOneMenuText);
				putValue(Action.SHORT_DESCRIPTION, optOneTipText);
				putValue(Action.MNEMONIC_KEY, optOneMnemonic);
				putValue(Action.SMALL_ICON, optOneIcon);
			}
		}

	}

	private class FindAction extends MenuAction {

		private static final long serialVersionUID = 1L;

		private FindDialog findDialog;

		public FindAction(Frame parentFrame, JpgdbgEditor parentEditor, String name,
				ImageIcon icon, String shortDescription, Integer mnemonic, KeyStroke accelerator) {
			super(name, icon, shortDescription, mnemonic, accelerator);

			boolean searchForward = jpgdbgGui.guiPrefs.searchForward();
			boolean searchSelectionOnly = jpgdbgGui.guiPrefs.searchSelectionOnly();
			boolean searchMatchCase = jpgdbgGui.guiPrefs.matchCase();
			boolean searchForWholeWord = jpgdbgGui.guiPrefs.searchForWholeWord();
			boolean wrapSearch = jpgdbgGui.guiPrefs.wrapSearch();
			boolean searchUseRegEx = jpgdbgGui.guiPrefs.useRegEx();

			findDialog = new FindDialog(parentFrame, parentEditor, searchForward,
					searchSelectionOnly,
					searchMatchCase, searchForWholeWord,
					wrapSearch, searchUseRegEx);
		}

		public void actionPerformed(ActionEvent e) {
			findDialog.showDialog();
		}

		public boolean searchForward() {
			return findDialog.searchForward();
		}

		public boolean searchSelectionOnly() {
			return findDialog.searchSelectionOnly();
		}

		public boolean matchCase() {
			return findDialog.matchCase();
		}

		public boolean searchForWholeWord() {
			return findDialog.wholeWord();
		}

		public boolean useRegEx() {
			return findDialog.useRegEx();
		}

		public boolean wrapSearch() {
			return findDialog.wrapSearch();
		}

		public void setSearchForward(boolean isForward) {
			findDialog.setSearchForward(isForward);
		}

		public void setSearchSelectionOnly(boolean isSelectionOnly) {
			findDialog.setSearchSelectionOnly(isSelectionOnly);
		}

		public void setMatchCase(boolean matchCase) {
			findDialog.setMatchCase(matchCase);
		}

		public void setSearchForWholeWord(boolean wholeWord) {
			findDialog.setWholeWord(wholeWord);
		}

		public void setUseRegEx(boolean useRegEx) {
			findDialog.useRegEx(useRegEx);
		}

		public void setWrapSearch(boolean wrap) {
			findDialog.wrapSearch(wrap);
		}

	}

	private class DisplaySrcAction extends ToggleAction {

		private static final long serialVersionUID = 1L;

		private boolean preferSrc = true;

		public DisplaySrcAction(String optOneMenuText, ImageIcon optOneIcon,
				String optOneTipText, Integer optOneMnemonic,
				String optTwoMenuText, ImageIcon optTwoIcon,
				String optTwoTipText, Integer optTwoMnemonic) {
			super(optOneMenuText, optOneIcon, optOneTipText, optOneMnemonic,
					optTwoMenuText, optTwoIcon, optTwoTipText, optTwoMnemonic);
		}

		public void actionPerformed(ActionEvent e) {

			// don't switch to source without an accessible file,
			// and don't switch to assembly without a function name
			String file = currTextArea.getFile();
			// Switching to assembly needs a function name, and switching to source needs an
			// accessible file in the current area.
			if ((showingSrc() || fileIsAccessible(file))
					&& !(showingSrc() && (currFunc == null || currFunc.isEmpty()))) {
				toggleAndUpdateOptions();
			} else {
				return;
			}

			// Only a user toggle changes the stored preference; forced switches leave it alone.
			if (displayingOptOne()) {
				preferSrc = true;
				loadFileSrc(file, -1, -1L);
			} else {
				preferSrc = false;
				loadFileAsm(currFile, currFunc, -1L);
			}
		}

		protected void forceAsmDisplay() {
			if (showingSrc()) {
				toggleAndUpdateOptions();
			}
		}

		protected void restoreDefaults() {
			preferSrc = true;
			if (!showingSrc()) {
				toggleOptions();
				optColorizeSrc.setEnabled(true);
			}
		}

		protected boolean showingSrc() {
			return displayingOptOne();
		}

		protected boolean showingSrcPreferred() {
			return preferSrc;
		}

		protected void toggleAndUpdateOptions() {
			toggleOptions();
			if (displayingOptOne()) {
				// enable syntax coloring
				optColorizeSrc.setEnabled(true);
				// disable assembly display options
				asmOptionsSetEnabled(false);
			} else {
				// disable syntax coloring
				optColorizeSrc.setEnabled(false);
				// enable assembly display options
				asmOptionsSetEnabled(true);
			}
		}
	}

	private class ColorizeSrcAction extends ToggleAction {

		private static final long serialVersionUID = 1L;

		public ColorizeSrcAction(String optOneMenuText, String optOneTipText,
				Integer optOneMnemonic, String optTwoMenuText,
				String optTwoTipText, Integer optTwoMnemonic) {
			super(optOneMenuText, null, optOneTipText, optOneMnemonic,
					optTwoMenuText, null, optTwoTipText, optTwoMnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			toggleOptions();
			currTextArea.colorize(displayingOptOne());
		}

		protected boolean coloringSrc() {
			return displayingOptOne();
		}
	}

	private class InterleaveSrcAction extends ToggleAction {

		private static final long serialVersionUID = 1L;

		public InterleaveSrcAction(String optOneMenuText, String optOneTipText,
				Integer optOneMnemonic, String optTwoMenuText,
				String optTwoTipText, Integer optTwoMnemonic) {
			super(optOneMenuText, null, optOneTipText, optOneMnemonic,
					optTwoMenuText, null, optTwoTipText, optTwoMnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			toggleOptions();
			loadFileAsm(currFile, currFunc, -1L);
		}

		protected boolean interleavingSrc() {
			return displayingOptOne();
		}
	}

	private class ShowAddrsAction extends ToggleAction {

		private static final long serialVersionUID = 1L;

		public ShowAddrsAction(String optOneMenuText, String optOneTipText,
				Integer optOneMnemonic, String optTwoMenuText,
				String optTwoTipText, Integer optTwoMnemonic) {
			super(optOneMenuText, null, optOneTipText, optOneMnemonic,
					optTwoMenuText, null, optTwoTipText, optTwoMnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			toggleOptions();
			loadFileAsm(currFile, currFunc, -1L);
		}

		protected boolean showingAddrs() {
			return displayingOptOne();
		}

	}

	private class ShowBytecodeAction extends ToggleAction {

		private static final long serialVersionUID = 1L;

		public ShowBytecodeAction(String optOneMenuText, String optOneTipText,
				Integer optOneMnemonic, String optTwoMenuText,
				String optTwoTipText, Integer optTwoMnemonic) {
			super(optOneMenuText, null, optOneTipText, optOneMnemonic,
					optTwoMenuText, null, optTwoTipText, optTwoMnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			toggleOptions();
			loadFileAsm(currFile, currFunc, -1L);
		}

		/**
		 * Option one of this action is "Show Bytecode", so showing bytecode is the second option,
		 * unlike the other toggles.
		 */
		protected boolean showingBytecode() {
			return !displayingOptOne();
		}

	}

	class ApplyToActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			actionPtSet_Update();
		}
	}

	/* Changing the Current PT selection also changes the current process
	 * and thread and sends the matching selection to the debugger.
	 */
	class CurrentPTActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String cptSelection = jpgdbgGui.currentPTDropDown_GetSelectedItem();
			if (cptSelection == null) {
				return; // no current selection
			}
			String applySelection = jpgdbgGui.applyDropDown_GetSelectedItem();
			if (applySelection == null) {
				return; // no current selection
			}

			String outputStr;
			int currModel = currModel_Get();
			if (currModel == MODEL_TPAR) {
				// In the thread model the items are bare thread numbers, in the process model bare
				// process numbers, and in the hybrid model "process.thread" pairs, matching
				// currentPTDropDown_UpdateItems.
				currThread = Integer.valueOf(cptSelection);
				outputStr = "thread " + cptSelection;
				if (applySelection.equals("Current Thread")) {
					actionPtSet_Set("[*." + cptSelection + "] ");
				}
			} else if (currModel == MODEL_PPAR) {
				currProcess = Integer.valueOf(cptSelection);
				outputStr = "proc " + cptSelection;
				if (applySelection.equals("Current Process")) {
					actionPtSet_Set("[" + cptSelection + ".*] ");
				}
			} else if (currModel == MODEL_HYBRID) {
				// selections have the form process.thread
				String[] subs = cptSelection.split("\\.");
				// A selection without exactly one dot is reported, but subs[1] is still read
				// below.
				if (subs.length != 2) {
					jpgdbg.err.report(1, 1,
							"unexpected value for currPTSelection: " + cptSelection, null);
				}
				String processSel = subs[0];
				String threadSel = subs[1];
				currProcess = Integer.valueOf(processSel);
				currThread = Integer.valueOf(threadSel);
				outputStr = "proc " + processSel + "\n"
						+ "thread " + threadSel;

				// apply messages appropriately
				if (applySelection.equals("Current Process")) {
					actionPtSet_Set("[" + processSel + ".*] ");
				} else if (applySelection.equals("Current Thread")) {
					actionPtSet_Set(" [" + processSel + "." + threadSel + "] ");
				}
			} else {
				return;
			}

			// update other drop downs once the above are set
			displayPtSet_Update();

			// send the new selection
			message.send(outputStr + "\n", jpgdbgMessage.PGDBG_ADDR);

			jpgdbgGui.stackTab.updateStack();
		}
	}

	class DisplayActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			displayPtSet_Update();

			// update stack trace panel
			jpgdbgGui.stackTab.updateStack();

			// update the localsPanel
			jpgdbgGui.localsConsole.requestLocals();

			// update the memoryPanel
			if (jpgdbgGui.memoryConsole.isTabShowing()) {
				jpgdbgGui.memoryConsole.requestMemory();
			}

			// update the mpi messages panel
			if (jpgdbgGui.mpiMessagesConsole.isTabShowing()) {
				jpgdbgGui.mpiMessagesConsole.requestMPIMessages();
			}

			// update any currently visible register panels
			jpgdbgGui.registersConsole_UpdateSelectedTabs();
		}
	}

}

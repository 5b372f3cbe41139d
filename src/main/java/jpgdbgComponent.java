import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;

/** A jpgdbgComponent is an instance of one of the non-GUI 
 * classes in the jpgdbg suite of debugger tools, plus the data and
 * methods required to support maintaining a leave state. Common methods
 * are defined here. */

public class jpgdbgComponent extends JRootPane {
    private static final long serialVersionUID = 1L;
    protected jpgdbg jpgdbgGui;
    protected jpgdbgMessage message;
    protected String title;
    protected int startRow, endRow, startCol, endCol, messageAddr, squelch1, squelch2, state;
    protected boolean freeze, closed;
    private String actionPtSet;

    static final int TAB_SIZE = 8;

    static final int FONT_SIZE = 14;

    // State values
    static final int STATE_UNKNOWN = -1;
    static final int STATE_RUNNING = 0;
    static final int STATE_STOPPED = 1;
    static final int STATE_EXITED = 2;
    static final int STATE_KILLED = 3;
    static final int STATE_SIGNALED = 4;

    // Execution models
    static final int MODEL_UNKNOWN = 0;
    static final int MODEL_SERIAL = 1;
    static final int MODEL_PPAR = 2;
    static final int MODEL_TPAR = 4;
    /**
     * HYBRID equals PPAR | TPAR.
     */
    static final int MODEL_HYBRID = 6;

    static final int MAX_CPUS = 1024;
    static final int COLUMNS_COUNT = 32;

    /** Creates a component. t is the name of the component; sc and sr are
     * the coordinates of the component; ec and er are the width and height;
     * messageAddr is the address of the component; freeze is true if the
     * component's data is frozen; gui is a reference to the parent jpgdbg GUI.
     */
    public jpgdbgComponent(String t, int sc, int sr, int ec, int er,
            int messageAddr, boolean freeze, jpgdbg gui) {
        super();
        title = t;
        startRow = sr;
        endRow = er;
        startCol = sc;
        endCol = ec;
        setBounds(startCol, startRow, endCol, endRow);
        this.freeze = freeze;
        closed = false;
        init(messageAddr, gui);
    }

    /** Creates a jpgdbgComponent that isn't displayed. */
    public jpgdbgComponent(int messageAddr, jpgdbg gui) {
        super();
        setVisible(false);
        init(messageAddr, gui);
    }

    private void init(int messageAddr, jpgdbg gui) {
        this.jpgdbgGui = gui;
        this.messageAddr = messageAddr;
        message = new jpgdbgMessage(messageAddr, this);
        squelch1 = squelch2 = jpgdbgMessage.SQUELCH_WILDCARD;
        actionPtSet = "";
        state = STATE_UNKNOWN;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void setClosed(boolean c) {
        closed = c;
    }

    /** Sends a command over the message pipe, wrapped in start and end markers. */
    public void sendRedirectedText(String s) {

        /*
         * The entire text of the command is passed to the debugger,
         * delimited with message characters.
         */
        sendRedirectedText(s, "");

    }

    /** Sends a command over the message pipe, wrapped in start and end markers;
     * a non-empty pt-set uses noprint for the end marker. */
    public void sendRedirectedText(String s, String ptSet) {
        /*
         * The entire text of the command is passed to the debugger,
         * delimited with message characters.
         */

        String printCloser, closeDelim, openDelim;
        // A non-empty pt-set switches the closing marker to "noprint".
        if (!ptSet.equals("")) {
            printCloser = "noprint";
        } else {
            printCloser = "print";
        }

        // The command is framed as "start" and "end" prints tagged with this component's address
        // and message tag, so its output can be routed back here.
        openDelim = "print \"\\7>" + messageAddr + "." + message.getMyTag() + " start \\n\";";
        closeDelim = printCloser + " \"\\n\\7>" + messageAddr + "." + message.getMyTag() + " end \\n\"\n";
        s = openDelim + s + ";" + ptSet + closeDelim;
        message.send(s, jpgdbgMessage.PGDBG_ADDR);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
    }

    /** Handles the message; this level only reports that no handler is defined. */
    public synchronized void processMessage(jpgdbgMessage m) {
        jpgdbg.err.report(1, 1, "jpgdbgComponent: processMsg() not defined for this object", null);
    }

    public boolean getFreeze() {
        return freeze;
    }

    public void setFreeze(boolean b) {
        freeze = b;
    }

    public int getMessageAddr() {
        return messageAddr;
    }

    public int getSquelch1() {
        return squelch1;
    }

    public int getSquelch2() {
        return squelch2;
    }

    public void setSquelch1(int s) {
        squelch1 = s;
    }

    public void setSquelch2(int s) {
        squelch2 = s;
    }

    protected void actionCmd_SendWithPrefix(String text) {
        message.send(actionPtSet + text + "\n", jpgdbgMessage.PGDBG_ADDR);
    }

    protected synchronized void actionPtSet_Set(String p) {
        actionPtSet = p;
    }

    protected synchronized String actionPtSet_Get() {
        return actionPtSet;
    }

    protected void displayCmd_SendWithPrefix(String text) {
        String displayPtSet = jpgdbgGui.displayPtSet_Get();
        sendRedirectedText((displayPtSet + text), displayPtSet);
    }

    protected void textCmd_Send(String text) {
        message.setToken(jpgdbgParser.TEXT);
        message.send(text + "\n", jpgdbgMessage.PGDBG_ADDR);
    }

    protected void currentCmd_SendWithPrefix(String text) {
        String currentPtSet = jpgdbgGui.currentPtSet_Get();
        /*
         * If there is no current pt set, just skip the command.
         */
        if (currentPtSet != null) {
            sendRedirectedText((currentPtSet + text), currentPtSet);
        }
        return;
    }

    /** Converts all tabs to spaces. */
    private String expandTabs(String s, int tabSize) {
        if (s == null)
            return "";

        int len = s.length();
        StringBuffer sb = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (ch == '\t') {
                int currLength = sb.length();
                // Pads to the next multiple of tabSize: with a tab size of 8, a tab at column 3
                // adds 5 spaces and a tab at column 8 adds 8.
                int desiredLength = (currLength / tabSize + 1) * tabSize;
                for (int r = 0; r < (desiredLength - currLength); r++)
                    sb.append(' ');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Loads the file into the array list in memory, one entry per line,
     * and expands tabs. Returns the number of lines read. */
    protected int loadFile(String fileName, ArrayList<String> fileLines) throws IOException {
        if (fileName == null)
            return 0;

        int lineCount = 0;

        FileInputStream inFile = new FileInputStream(fileName);

        String text = "";
        byte[] buffer = new byte[4096];
        int numBytes;
        int c = -1;
        // Reading stops as soon as available() reports 0. Each byte is taken as one char, so
        // multi-byte text is not decoded.
        while (inFile.available() > 0) {
            numBytes = inFile.read(buffer, 0, 4096);
            for (int i = 0; i < numBytes; i++) {
                c = (char) (buffer[i]);
                if (c == '\n') {
                    lineCount++;
                    fileLines.add(expandTabs(text, TAB_SIZE));
                    text = "";
                } else {
                    text += (char) c;
                }
            }
        }

        // A final line with no newline is still counted and stored like the other lines.
        if (c != '\n' && c != -1) {
            lineCount++;
            fileLines.add(expandTabs(text, TAB_SIZE));
        }

        inFile.close();

        return lineCount;
    }

    /** returns total number of active processes (not killed or exited) from message */
    protected int getTotActiveProcs(jpgdbgMessage msg) {
        if (msg.getToken() != jpgdbgParser.STATE) {
            jpgdbg.err.report(1, 1,
                    "getTotActiveProcs: invalid message ", null);
        }

        // MSG is: process count, then for each process: proc-num, proc-state,
        // thread count, followed by thrd-num & state pairs.

        int proc_count = msg.getIntArg(0);
        // Despite the name, this counts processes that are not killed or exited.
        int tot_thrds = 0;
        int msg_sz = msg.getNumIntArgs();

        int p_idx = 0;
        // Starts at index 2, the first process state. The body moves i to the thread count; the
        // step skips that process's thread pairs and the next process number.
        for (int i = 2; i < msg_sz; i += 2 * msg.getIntArg(i) + 2) {
            int pstate = msg.getIntArg(i);
            if (pstate != STATE_KILLED && pstate != STATE_EXITED) {
                tot_thrds++;
            }

            // Stops after proc_count processes or when the message runs out of values.
            if (++p_idx == proc_count || ++i >= msg_sz) {
                break;
            }
        }

        return tot_thrds;
    }

    /** counts the number of threads
     * @param msg the message
     * @param real_only if true, skips threads whose state is STATE_KILLED or
     *        STATE_EXITED; otherwise, counts all threads. */
    protected int getTotThrds(jpgdbgMessage msg, boolean real_only) {
        if (msg.getToken() != jpgdbgParser.STATE) {
            jpgdbg.err.report(1, 1, "getTotThrds: invalid message ", null);
        }

        // MSG is: process count, then for each process: proc-num, proc-state,
        // thread count, followed by thrd-num & state pairs.

        int proc_count = msg.getIntArg(0);
        int tot_thrds = 0;

        // idx moves past the process number and state to reach the thread count, then moves two
        // values per thread to land on each thread's state.
        int idx = 0;
        for (int i = 0; i < proc_count; i++) {
            int num_thrds;
            idx += 2;
            msg.getIntArg(idx);
            idx++;
            num_thrds = msg.getIntArg(idx);

            for (int j = 0; j < num_thrds; j++) {
                idx += 2;
                int tstate = msg.getIntArg(idx);
                if (!real_only || (tstate != STATE_KILLED && tstate != STATE_EXITED)) {
                    tot_thrds++;
                }
            }
        }

        return tot_thrds;
    }

    /** counts the number of threads on the given process */
    protected int getTotThrdsOnProc(jpgdbgMessage msg, int proc, boolean real_only) {
        if (msg.getToken() != jpgdbgParser.STATE) {
            jpgdbg.err.report(1, 1, "getTotThrdsOnProc: invalid message ",null);
        }

        // MSG is: process count, then for each process: proc-num, proc-state,
        // thread count, followed by thrd-num & state pairs.

        int proc_count =  msg.getIntArg(0);        
        int tot_thrds = 0;

        int idx = 0;
        for (int i = 0; i < proc_count; i++) {
            idx++;
            int p = msg.getIntArg(idx);
            idx++;
            msg.getIntArg(idx);
            idx++;
            int num_thrds = msg.getIntArg(idx);

            for (int j = 0; j < num_thrds; j++) {
                idx += 2;
                if (p == proc) {
                    int tstate = msg.getIntArg(idx);
                    if (!real_only || (tstate != STATE_KILLED && tstate != STATE_EXITED)) {
                        tot_thrds++;
                    }
                }
            }

            // The first entry whose process number matches ends the search. If no process matches,
            // the result is 0.
            if (p == proc) {
                break;
            }
        }

        return tot_thrds;
    }

    /** return the state of a specific thread */
    protected int getProcThreadState(jpgdbgMessage msg, int proc, int thrd) {
        if (msg.getToken() != jpgdbgParser.STATE) {
            jpgdbg.err.report(1, 1, "getProcThreadState: invalid message ", null);
        }

        // MSG is: process count, then for each process: proc-num, proc-state,
        // thread count, followed by thrd-num & state pairs.
        int proc_count = msg.getIntArg(0);
        // An out-of-range proc is only reported and the search goes on.
        if (proc < 0 || proc > proc_count) {
            jpgdbg.err.report(1, 1, "getProcThreadState: invalid proc argument", null);
        }

        int idx = 0;
        int tstate = STATE_UNKNOWN;
        int pstate = STATE_UNKNOWN;
        int p = -1;
        boolean found = false;

        for (int i = 0; i < proc_count; i++) {
            idx++;
            p = msg.getIntArg(idx);
            idx++;
            pstate = msg.getIntArg(idx);
            idx++;
            int num_thrds = msg.getIntArg(idx);
            for (int j = 0; j < num_thrds; j++) {
                idx++;
                int t = msg.getIntArg(idx);
                idx++;
                tstate = msg.getIntArg(idx);
                if (proc == p && thrd == t) {
                    found = true;
                    break;
                }
            }
            // When the process matches but the thread is not found, the process state is returned
            // instead.
            if (found || p == proc)
                break;
        }

        if (found)
            return tstate;
        // Without a match, p holds the last process scanned. It only equals proc if that process
        // is the requested one.
        if (p == proc)
            return pstate;
        return STATE_UNKNOWN;
    }

    protected void showWarning(String m) {
        JOptionPane.showMessageDialog(this, m, "PGI Debugger", JOptionPane.WARNING_MESSAGE, null);
    }

    protected void showError(String m) {
        JOptionPane.showMessageDialog(this, m, "PGI Debugger", JOptionPane.ERROR_MESSAGE, null);
    }

    /**
     * The thread count is spread evenly over the processes: 8 threads on 4 processes gives 2 per
     * process, which is hybrid, while 4 threads on 4 processes gives 1, which is process-parallel.
     * When procs is 0 the result is unknown.
     */
    protected int computeModel(int thrds, int procs) {
        int model;

        if (thrds <= 1 && procs == 1) {
            model = MODEL_SERIAL;
        } else if (procs > 1 && (int)Math.ceil((double)thrds / procs) > 1) {
            model = MODEL_HYBRID;
        } else if (procs > 1) {
            model = MODEL_PPAR;
        } else if (procs == 1 && thrds > 1) {
            model = MODEL_TPAR;
        } else {
            model = MODEL_UNKNOWN;
        }
        return model;
    }

    protected String dumpModel(int model) {
        String dump_str;
        switch (model) {
            case MODEL_HYBRID:
                dump_str = "MODEL_HYBRID";
                break;
            case MODEL_PPAR:
                dump_str = "MODEL_PPAR";
                break;
            case MODEL_TPAR:
                dump_str = "MODEL_TPAR";
                break;
            case MODEL_SERIAL:
                dump_str = "MODEL_SERIAL";
                break;
            case MODEL_UNKNOWN:
                dump_str = "MODEL_UNKNOWN";
                break;
            default:
                dump_str = "UNEXPECTED STATE";
                break;
        }
        return dump_str;
    }

    protected String dumpState(int state) {
        String dump_str;

        switch (state) {
            case STATE_UNKNOWN:
                dump_str = "STATE_UNKNOWN";
                break;
            case STATE_KILLED:
                dump_str = "STATE_KILLED";
                break;
            case STATE_EXITED:
                dump_str = "STATE_EXITED";
                break;
            case STATE_SIGNALED:
                dump_str = "STATE_SIGNALED";
                break;
            case STATE_RUNNING:
                dump_str = "STATE_RUNNING";
                break;
            case STATE_STOPPED:
                dump_str = "STATE_STOPPED";
                break;
            default:
                dump_str = "UNEXPECTED STATE";
                break;
        }
        return dump_str;
    }
}

import com.pgroup.comp.PGComponent;

import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Registers controller: one RegistersTab per register group from the engine's register-group
 * description, each asking for its group's values in its own format and mode while it is showing
 * and the process is stopped.
 */
public class JpgdbgRegisters extends jpgdbgComponent implements PGComponent {
    private static final long serialVersionUID = 1L;

    // group name -> its tab, in the order the engine described them
    private final LinkedHashMap<String, RegistersTab> tabs = new LinkedHashMap<String, RegistersTab>();
    /**
     * Set from the first process listed by the first group of a REGISTERS reply. A reply that
     * lists no process leaves it unchanged.
     */
    private int currentProcess;

    JpgdbgRegisters(int messageAddr, jpgdbg jpgdbgGui) {
        super(messageAddr, jpgdbgGui);
    }

    public synchronized void processMessage(jpgdbgMessage msg) {
        switch (msg.getToken()) {
        case jpgdbgParser.FONTCHANGE:
            setFont(jpgdbgGui.getFontName(), jpgdbgGui.getFontSize());
            break;
        case jpgdbgParser.STATE:
            // Needs at least two integer arguments, because argument 1 is the first process.
            if (msg.getNumIntArgs() <= 1)
                return;
            // Group values are asked for only after this leaves the process stopped or signaled.
            state = getProcThreadState(msg, msg.getIntArg(1), -1);
            updateSelectedTabs();
            break;
        case jpgdbgParser.BREAK:
        // Breakpoint changes do not alter register values, so nothing is asked.
        case jpgdbgParser.UNBREAK:
            break;
        case jpgdbgParser.TEXT:
            // a text answer, such as a refused assign, replaces the showing groups' tables until
            // their next values arrive
            for (RegistersTab tab : tabs.values()) {
                if (tab.isShowing()) {
                    tab.updateText(msg.getText());
                }
            }
            break;
        default:
            jpgdbg.err.report(1, 3, "JpgdbgRegisters processMsg: unexpected msg token " +
                              String.valueOf(msg.getToken()), null);
        }
    }

    /** a new debug session: ask for the register groups */
    public void initializeTabs() {
        // No group is asked for its values until the next STATE message arrives.
        state = STATE_UNKNOWN;
        sendRedirectedText("regsinfo -xml");
    }

    /** the REGSINFO reply: a tab for each group not yet known */
    public void processRegsInfo(ArrayList<RegisterGroupInfo> infos) {
        boolean added = false;
        for (RegisterGroupInfo rgi : infos) {
            String name = rgi.groupName();
            // A group that already has a tab keeps it and its chosen format and mode. A repeated
            // REGSINFO adds only the new groups.
            if (tabs.containsKey(name)) {
                continue;
            }
            final RegistersTab tab = new RegistersTab(name, rgi.formats(), rgi.formatDefault(),
                    rgi.modes(), rgi.modeDefault(), name, 1, 0, jpgdbgGui.getDisplayFont());
            // Choosing a format or mode applies it to the tab and asks for the group again at
            // once.
            tab.addActionListener(e -> {
                tab.formatChange(true);
                requestGroup(tab);
            });
            tabs.put(name, tab);
            jpgdbgGui.registersTab_Add(tab.getFrame());
            added = true;
        }
        if (added) {
            // Saved tab preferences are loaded once per reply, and only when new tabs appeared.
            jpgdbgGui.registersTab_LoadPrefs();
        }
    }

    /** asks for the values of every showing group */
    public void updateSelectedTabs() {
        // Nothing is asked while the registers area itself is hidden, whatever each tab reports.
        if (!jpgdbgGui.registersTab_IsShowing()) {
            return;
        }
        for (RegistersTab tab : tabs.values()) {
            if (tab.isShowing()) {
                requestGroup(tab);
            }
        }
    }

    private void requestGroup(RegistersTab tab) {
        if (state == STATE_SIGNALED || state == STATE_STOPPED) {
            displayCmd_SendWithPrefix("regs -xml " + tab.group() + " " + tab.format() + " " + tab.mode());
        }
    }

    /** the REGISTERS reply: the values go to their group's tab; incomplete groups are dropped */
    public void processRegsGroup(ArrayList<RegisterGroup> groups) {
        // Entries are collected per group name, in reply order; null entries are skipped.
        LinkedHashMap<String, ArrayList<RegisterGroup>> byGroup = new LinkedHashMap<String, ArrayList<RegisterGroup>>();
        for (RegisterGroup rg : groups) {
            if (rg != null) {
                byGroup.computeIfAbsent(rg.group(), g -> new ArrayList<RegisterGroup>()).add(rg);
            }
        }
        for (ArrayList<RegisterGroup> list : byGroup.values()) {
            // Each list holds at least one entry, so get(0) always exists. Groups without a tab
            // are ignored.
            RegistersTab tab = tabs.get(list.get(0).group());
            if (tab != null) {
                if (!list.get(0).procs().isEmpty()) {
                    currentProcess = list.get(0).procs().get(0);
                }
                tab.updateTable(this, list);
            }
        }
    }

    /** the selected frame changed */
    public void processUpDowns(ArrayList<UpDown> upDownStack) {
        updateSelectedTabs();
    }

    /** the process whose registers are shown */
    public int currentProcess() {
        return currentProcess;
    }

    public void resetDisplay() {
        for (RegistersTab tab : tabs.values()) {
            tab.updateText("");
        }
    }

    public void setFont(String fname, int fsize) {
        for (RegistersTab tab : tabs.values()) {
            tab.setFont(new Font(fname, Font.PLAIN, fsize));
        }
    }
}

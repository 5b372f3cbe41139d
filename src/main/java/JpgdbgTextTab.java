import com.jidesoft.docking.DockableFrame;
import com.pgroup.comp.PGComponent;

import java.awt.Font;

/**
 * A tab that asks the engine for its data while it is showing and the process is stopped, and
 * shows the text reply: the common part of the Call Stack, Memory, MPI Messages and Status tabs.
 */
abstract class JpgdbgTextTab extends jpgdbgComponent implements PGComponent {
    private static final long serialVersionUID = 1L;

    protected Tab tab;

    JpgdbgTextTab(int messageAddr, jpgdbg jpgdbgGui, String title, int side, int index, Font f) {
        super(messageAddr, jpgdbgGui);
        tab = new Tab(title, side, index, f);
    }

    /** asks for the tab's data, when wanted */
    protected abstract void request();

    protected DockableFrame frame() {
        return tab.getFrame();
    }

    public boolean isTabShowing() {
        return tab.isShowing();
    }

    /** true while the tab is showing and the process is stopped or signaled */
    protected boolean wantsData() {
        // Every subclass request goes through this check, so request() may be called on any state
        // change.
        return isTabShowing() && (state == STATE_SIGNALED || state == STATE_STOPPED);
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
            state = getProcThreadState(msg, msg.getIntArg(1), -1);
            // Each state change asks again: a stopped process refreshes the tab, and a running one
            // sends nothing.
            request();
            break;
        case jpgdbgParser.BREAK:
        // Breakpoint changes do not alter what these tabs show.
        case jpgdbgParser.UNBREAK:
            break;
        case jpgdbgParser.TEXT:
            // The reply text replaces whatever the tab shows.
            tab.updateText(msg.getText());
            break;
        default:
            // Uses the concrete class name so that reports tell the tabs apart.
            jpgdbg.err.report(1, 3, getClass().getName() + " processMsg: unexpected msg token " +
                              String.valueOf(msg.getToken()), null);
        }
    }

    public void resetDisplay() {
        tab.updateText("");
    }

    public void setFont(String fname, int fsize) {
        tab.setFont(new Font(fname, Font.PLAIN, fsize));
    }
}

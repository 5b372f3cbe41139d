import com.jidesoft.docking.DockableFrame;
import com.pgroup.comp.PGComponent;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local variables display
 */
public class JpgdbgLocals extends jpgdbgComponent implements PGComponent {
    private static final long serialVersionUID = 1L;

    private Tab tab;
    /**
     * Matches optional spaces, a bracketed token, " noprint", optional spaces and a double quote.
     * For `foo [x] noprint "` the match starts at the space after "foo".
     */
    private static String noprintStr = "[\\p{Space}]*\\x5B[\\p{Space}]*[\\p{Graph}]+\\x5D noprint[\\p{Space}]*\"";
    private static Pattern noprintPattern;

    JpgdbgLocals(int messageAddr, jpgdbg jpgdbgGui, String title, int side, int index, Font f) {
        super(messageAddr, jpgdbgGui);
        // The pattern is static but is compiled again by each constructor.
        noprintPattern = Pattern.compile(noprintStr);
        tab = new Tab( title, side, index, f );
    }

    protected DockableFrame frame() {
        return tab.getFrame();
    }

    /**
     * Return whether this tab is showing
     * @return true if tabbed component is displayed
     */
    public boolean isTabShowing() {
        return (tab.isShowing());
    }

    /**
     * Process requests.
     * @param msg request message
     */
    public synchronized void processMessage(jpgdbgMessage msg) {
        switch (msg.getToken()) {
        case jpgdbgParser.FONTCHANGE:
            setFont(jpgdbgGui.getFontName(), jpgdbgGui.getFontSize());
            break;
        case jpgdbgParser.STATE:
            processState(msg);
            break;
        case jpgdbgParser.BREAK:
        case jpgdbgParser.UNBREAK:
            break;
        case jpgdbgParser.TEXT:
            processText(msg.getText());
            break;
        default:
            jpgdbg.err.report(1,
                              3,
                              "JpgdbgLocals processMsg: unexpected msg token " +
                              String.valueOf(msg.getToken()),
                              null);
        }
    }

    /**
     * Process a new program location.
     * 
     */
    public void processLocation() {
        requestLocals();
    }

    /**
     * Process process state.
     * 
     * @param msg state message
     */
    private void processState(jpgdbgMessage msg) {
        // Needs at least two integer arguments, because argument 1 is the new state.
        if (msg.getNumIntArgs() <= 1)
            return;
        int newStat = msg.getIntArg(1);
        state = getProcThreadState(msg, newStat, -1);
        requestLocals();
    }
    
    private void processText(String outLine) {
        Matcher m = noprintPattern.matcher(outLine);
        if (m.find()) {
            // Everything from the match on is removed, including the spaces before the bracket;
            // `foo [x] noprint "` becomes "foo".
            outLine = outLine.substring(0, m.start());
        }
        tab.updateText(outLine);
    }

    /**
     * Process new UpDowns for the locals window.
     * @param upDownStack current UpDown stack
     */
    public void processUpDowns(ArrayList<UpDown> upDownStack) {
        Iterator<UpDown> updit = upDownStack.iterator();
        UpDown currentUD;
        // Only the first UpDown in the stack is used; an empty stack requests nothing.
        if (updit.hasNext()) {
            currentUD = updit.next();
        } else {
            return;
        }
        // A negative address skips the request.
        if (currentUD.loc().address() >= 0) {
            requestLocals();
        }
    }

    /**
     * Request names of local variables from debugger
     *
     */
    public void requestLocals() {
        // Names are requested only while the tab is showing and the process is stopped or
        // signaled, so a hidden tab sends no command.
        if (isTabShowing() &&
            (state == STATE_SIGNALED || 
                            state == STATE_STOPPED)) {
            displayCmd_SendWithPrefix("names");
        }
    }

    /**
     * Remove all text from the display.
     */
    public void resetDisplay() {
        tab.updateText("");
    }

    /** 
     * Set font for component.
     * @param fname Font Name
     * @param fsize Font Size
     */
    public void setFont(String fname, int fsize) {
        tab.setFont(new Font(fname, Font.PLAIN, fsize));
    }
}

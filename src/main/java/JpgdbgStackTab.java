import java.awt.Font;
import java.util.ArrayList;

/**
 * Call stack display: asks for the stack of the current process/thread and shows its frames in a
 * StackTable, the current frame marked.
 */
public class JpgdbgStackTab extends JpgdbgTextTab {
    private static final long serialVersionUID = 1L;

    JpgdbgStackTab(int messageAddr, jpgdbg jpgdbgGui, String title, int side, int index, Font f) {
        super(messageAddr, jpgdbgGui, title, side, index, f);
    }

    protected void request() {
        updateStack();
    }

    public void updateStack() {
        if (wantsData()) {
            // Sent with the current prefix, unlike the displayCmd requests of the other tabs.
            currentCmd_SendWithPrefix("where -xml");
        }
    }

    /** a new stop location */
    public void processLocation() {
        updateStack();
    }

    /** the current frame changed */
    public void processUpDowns(ArrayList<UpDown> upDownStack) {
        // Any frame change asks for the whole stack again, so the marked frame follows it.
        updateStack();
    }

    /** the STACK reply */
    public void processFrames(ArrayList<StackFrame> frames) {
        // An empty STACK reply clears the tab instead of showing an empty table.
        if (frames.isEmpty()) {
            tab.updateText("");
        } else {
            tab.updateTable(this, frames);
        }
    }
}

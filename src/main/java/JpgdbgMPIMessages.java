import java.awt.Font;

/**
 * MPI message queues display: the engine's mqdump for the display process/thread set.
 */
public class JpgdbgMPIMessages extends JpgdbgTextTab {
    private static final long serialVersionUID = 1L;

    JpgdbgMPIMessages(int messageAddr, jpgdbg jpgdbgGui, String title, int side, int index, Font f) {
        super(messageAddr, jpgdbgGui, title, side, index, f);
    }

    protected void request() {
        requestMPIMessages();
    }

    /**
     * Sends mqdump only while the tab is showing and the process is stopped or signaled; at any
     * other time it sends nothing.
     */
    public void requestMPIMessages() {
        if (wantsData()) {
            displayCmd_SendWithPrefix("mqdump");
        }
    }
}

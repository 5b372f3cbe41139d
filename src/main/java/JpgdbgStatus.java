/*
 * Shows the engine's process listing: after each STATE message the inherited hook calls
 * requestStatus, which sends procs as redirected text only while the tab wants data.
 */
import java.awt.Font;

/**
 * Process and thread status display: the engine's procs listing.
 */
public class JpgdbgStatus extends JpgdbgTextTab {
    private static final long serialVersionUID = 1L;

    JpgdbgStatus(int messageAddr, jpgdbg jpgdbgGui, String title, int side, int index, Font f) {
        super(messageAddr, jpgdbgGui, title, side, index, f);
    }

    protected void request() {
        requestStatus();
    }

    public void requestStatus() {
        if (wantsData()) {
            sendRedirectedText("procs");
        }
    }
}

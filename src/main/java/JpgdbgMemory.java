/*
 * Adds an Address and a Count field above the inherited text tab and turns them into a dump
 * command sent with the display prefix. Enter in either field and the inherited request hook,
 * which runs after each STATE message, both lead to requestMemory. It sends only while the tab
 * wants data and the address is non-blank. setFont passes the font to both fields as well as the
 * text area.
 */
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Memory display: dumps Count bytes from the Address expression; Enter in either field asks.
 */
public class JpgdbgMemory extends JpgdbgTextTab {
    private static final long serialVersionUID = 1L;

    private LabeledTextField address;
    private LabeledTextField count;

    JpgdbgMemory(int messageAddr, jpgdbg jpgdbgGui, String title, int side, int index, Font f) {
        super(messageAddr, jpgdbgGui, title, side, index, f);
        address = new LabeledTextField("Address", "Address expression of the memory to show", 16, f);
        count = new LabeledTextField("Count", "Number of bytes to show", 6, f);
        // The default count makes the first dump 64 bytes long.
        count.setText("64");
        // One listener instance is shared, so Enter in either field sends the same request.
        ActionListener ask = e -> requestMemory();
        address.addActionListener(ask);
        count.addActionListener(ask);
        JPanel input = new JPanel(new FlowLayout(FlowLayout.LEFT));
        input.setOpaque(false);
        input.add(address.getPanel());
        input.add(count.getPanel());
        tab.addInputPanel(input);
    }

    protected void request() {
        requestMemory();
    }

    /** sends nothing until an address is given */
    public void requestMemory() {
        String addr = address.getText().trim();
        if (wantsData() && !addr.isEmpty()) {
            // For example, address "&buf" with count "64" sends "dump &buf, 64". The count text is
            // passed on as typed, after trimming.
            displayCmd_SendWithPrefix("dump " + addr + ", " + count.getText().trim());
        }
    }

    public void setFont(String fname, int fsize) {
        super.setFont(fname, fsize);
        address.setFont(new Font(fname, Font.PLAIN, fsize));
        count.setFont(new Font(fname, Font.PLAIN, fsize));
    }
}

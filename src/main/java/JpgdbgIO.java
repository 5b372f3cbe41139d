import com.jidesoft.docking.DockableFrame;
import com.pgroup.comp.PGComponent;
import com.pgroup.remote.ProcessStatus;
import com.pgroup.util.DebugTrace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Program I/O
 */
public class JpgdbgIO implements PGComponent {
    private static final long serialVersionUID = 1L;

    private jpgdbg jpgdbgGui;               // Main Window reference.
    private Tab ioTab;                      // Tab extended from jidesoft's docking frame.
    private LabeledTextField inText;        // Text field/label for user input.
    private Socket ioSocket;                // Socket to tell pgdbg where to send program IO.
    private InputStream isFromProgram;      // Output coming from the program.
    private OutputStream osToProgram;       // Send I/O to the program.
    private static final int BUFFSIZE = 4096; // Read/Write buffer size.
    // Misc Debug related Code
    private final DebugTrace dbgTrace = new DebugTrace(false, "JpgdbgIO --");

    /**
     * Ctor
     * @param ui the main jpgdbg window.
     * @param title name of the tab.
     */
    JpgdbgIO(jpgdbg ui, String title, int fontSize, int fontHeight, Font f) {
        jpgdbgGui = ui;
        // Create the tab and set the initial size
        ioTab = new Tab( title, fontSize, fontHeight, f );
        // Create the text area, buttons and layout.
        JPanel ioPanel = createInputPanel( f );
        // The input line sits at the bottom of the tab, under the program output.
        ioTab.addComponent(ioPanel, BorderLayout.SOUTH);
    }

    public void setFont(String fname, int fsize) {
        ioTab.setFont(new Font(fname, Font.PLAIN, fsize));
    }

    /**
     * Initialize the Input Panel with a Send w/o Return and Clear Button.
     * @param f font
     * @return JPanel with input facilities for program.
     */
    private JPanel createInputPanel( Font f ) {

        // Create the input panel for sending data to program.
        JPanel inPanel = new JPanel();
        inPanel.setLayout(new BorderLayout());
        // Label for text field.
        inText = new LabeledTextField("Input:", "Standard Input", 10, f);
        // Pressing Enter in the field sends the text with a newline; the Enter button sends it
        // without one.
        inText.addKeyListener(new EnterKeyListener());

        // Send button
        JButton enterBtn = new JButton("Enter");
        enterBtn.setToolTipText("Send input to program without a newline");
        ActionListener ialis = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendInputToProgram(inText.getText());
            }
        };
        enterBtn.addActionListener(ialis);
        // Clear button
        JButton clear = new JButton("Clear");
        // Clear empties the output area, not the input field.
        clear.setToolTipText("Clear text in output window");
        ActionListener clis = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ioTab.clearText();
            }
        };
        clear.addActionListener(clis);
        // Tool bar with buttons to control view
        JToolBar topToolBar = new JToolBar();
        topToolBar.setFloatable(false);
        topToolBar.setOpaque(false);
        topToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        topToolBar.add(enterBtn);
        topToolBar.addSeparator(new Dimension(12, 0));
        topToolBar.add(clear);
        // Add to top panel
        inPanel.add(inText.getPanel(), BorderLayout.CENTER);
        // AFTER_LINE_ENDS places the buttons after the field in the reading direction.
        inPanel.add(topToolBar, BorderLayout.AFTER_LINE_ENDS);

        return inPanel;
    }

    /**
     * Return the DockableFrame for this input panel.
     * @return DockableFrame of the tab.
     */
    protected DockableFrame frame() {
        return  ioTab.getFrame();
    }

    /**
     * Create the socket, then the input and output streams.
     * @param hostname host to connect to
     * @param port port to connect to
     * @return success if socket and engines streams were connected
     */
    protected boolean connectIOSocket(String hostname, int port) {
        dbgTrace.print("connectIOSocket");
        // connectSocket has already reported any failure, so this only returns false.
        ioSocket = connectSocket(hostname, port);
        if (ioSocket == null) return false;
        
        try {
            // Without Nagle delay, small writes such as single characters are sent at once. A
            // failure here is reported but the connection still goes ahead.
            ioSocket.setTcpNoDelay(true);
        } catch (SocketException e) {
            jpgdbg.err.report(1,
                              1,
                              "Could not set TCP No Delay on IO socket.\n" + e.getMessage(),
                              e);
        }
        // Asks for a 1-byte receive buffer; the platform treats the size as a hint and may use a
        // larger one.
        setSocketBufferSize(1);
        connectOutputStream();
        connectInputStream();

        return true;
    }

    /**
     * Connect the input stream from the debug engine.
     * Path:  Debug Engine -> Socket -> this method --> IO Tab
     *        jpgdbg forwards the input stream from the debug engine to the IO tab.
     */
    private void connectInputStream() {
        dbgTrace.print("connectInputStream");
        try {
            // If the stream cannot be obtained, no reader thread is started and program output is
            // never shown.
            isFromProgram = ioSocket.getInputStream();
        } catch (IOException e) {
            jpgdbg.err.report(1,
                              1,
                              "Could not get input stream from IO socket.\n" + e.getMessage(),
                              e);
            return;
        }
        Thread thread;
        // The loop reads program bytes when some are available, and otherwise polls the engine's
        // own output for up to 200 ms. Both kinds are appended to the tab. It ends on an I/O error
        // or at end of stream.
        thread = new Thread("Program I/O Input Thread") {
            public void run() {
                String inString = "";
                byte[] bytes = new byte[BUFFSIZE];
                int count = -1;
                boolean readGood = false;
                while (true) {
                    try {
                        do {
                            // Checking available() first keeps read from blocking, so engine
                            // output can still be polled while the program is silent.
                            if (isFromProgram.available() > 0) {
                                // Read input from program
                                count = isFromProgram.read(bytes, 0, BUFFSIZE);
                                readGood=true;
                                break;
                            }
                            // poll - blocks until timeout
                            inString = jpgdbgGui.connectionMgr.pollPgdebugOutput(200);
                        } while (inString == null);

                    } catch (IOException ex) {
                        break;
                    }
    
                    /* Close the stream and stop on EOF */
                    if (readGood && count < 0) {
                        try {
                            isFromProgram.close();
                        } catch (IOException ex) {}
                        return;
                    }
                    if (readGood) {               		
                    	// The bytes are decoded with the platform default charset.
                    	inString = new String(bytes, 0, count);
                    } 
                    // Append the String to the Tab in the UI thread
                    final String outString = inString;
                    try {
                        // Swing components must be updated on the event thread. Waiting keeps
                        // chunks in order and paces the reader. A failure is printed and the loop
                        // goes on.
                        SwingUtilities.invokeAndWait (new Runnable () {
                            public void run () {
                                ioTab.appendText( outString );
                            }
                        });
                    } catch (Exception e) { e.printStackTrace(); }

                    // These are reset so the next pass starts with no pending read.
                    inString = ""; // pro forma
                    count = -1; // set to default
                    readGood=false;
                }
            }
        };
        thread.start();
    }

    /**
     * Connect the output stream to the Program
     * Path: this method --> pgdbg -> Program STDIN
     */
    private void connectOutputStream() {
        dbgTrace.print("connectOutputStream");
        try {
            osToProgram = ioSocket.getOutputStream();
        } catch (IOException e) {
            jpgdbg.err.report(1,
                              1,
                              "Could not get output stream from IO socket.\n" + e.getMessage(),
                              e);
        }
    }

    /**
     * Create socket
     * @param hostname host to connect to
     * @param port port to connect to
     * @return response if socket was connected.
     */
    private Socket connectSocket(String hostname, int port) {
        dbgTrace.print("connectSocket");
        // There are up to 20 tries. If each status poll waits its full 250 ms and each connect
        // fails, the wait is about 20 × (250 + 500) ms, roughly 15 s.
        int portRetries = 20;
        Socket socket = null;
        IOException excep = null;

        for (int retry = 0; retry < portRetries; retry++) {

            ProcessStatus status =jpgdbgGui.connectionMgr.pollPgdebugStatus(250);
            // A nonzero engine exit code means the launch failed, so retrying stops at once.
            if (status != null && status.getExitcode() != 0) {
                jpgdbg.err.report(
                                  3,
                                  2,
                                  "Debug Engine launch failed.\n\n  One possible reason for this " +
                                  "is an incorrect path in the\n  PGI Bin Dir field of the Connections tab.\n" +
                                  "\n  Exit Status: " + status.toString(),
                                  null);
                return null;
            }
            try {
                socket = new Socket(hostname, port);
                break;
            } catch (UnknownHostException e) {
                jpgdbg.err.report(1,
                                  1,
                                  "Could not create socket, unknown host '" +
                                  hostname + "'.\n" + e.getMessage(),
                                  e);
            } catch (IOException e) {
                // Only the last connect error is kept for the final report.
                excep = e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {}
                continue;
            }
        }

        if (socket == null) {
            jpgdbg.err.report(1,
                              1,
                              "Could not create socket, no connection to '" +
                              hostname + ":" + port + "'.\n" + (excep != null ? excep.getMessage() : ""),
                              excep);
        }
        return socket;
    }

    /**
     * Disconnect the socket from PDBG
     * Note that closing osToProgram also closes the socket and its input stream.
     */
    protected void disconnectIOSocket() {
        dbgTrace.print("disconnectIOSocket");
        try {
            // After both are nulled, sendInputToProgram does nothing; the reader thread ends on
            // its next failed or end-of-stream read.
            if (osToProgram != null) osToProgram.close();
        } catch (IOException e) {}
        try {
            if (ioSocket != null) ioSocket.close();
        } catch (IOException e) {}
        osToProgram = null;
        ioSocket = null;
    }

    /**
     * Set socket buffer size
     * @param buffSize receive buffer size in bytes
     */
    private void setSocketBufferSize(int buffSize) {
        dbgTrace.print("setSocketBufferSize: " + buffSize);
        try {
            ioSocket.setReceiveBufferSize(buffSize);
        } catch (SocketException e) {
            jpgdbg.err.report(1,
                              1,
                              "Could not set the socket's receive buffer size.\n" + e.getMessage(),
                              e);
        }
    }

    /**
     * Send input to program via the pgdbg engine
     * 
     * @param inputStr  line of text to send to debuggee
     */
    private void sendInputToProgram(String inputStr) {
        dbgTrace.print("sendInputToProgram: " + inputStr);
        // Before connecting or after disconnecting, input is dropped and the field keeps its text.
        if (osToProgram == null) {
            return;
        }
        // The text is encoded with the platform default charset.
        byte[] bytes = inputStr.getBytes();
        try {
            osToProgram.write(bytes);
        } catch (IOException e) {
            jpgdbg.err.report( 1,
                               1,
                               "Could not write to IO socket.\n" + e.getMessage(),
                               e );
        }
        try {
            // Flush is tried even if the write failed, and the field is cleared either way.
            osToProgram.flush();
        } catch (IOException e) {
            jpgdbg.err.report( 1,
                               1,
                               "Could not flush IO socket.\n" + e.getMessage(),
                               e );
        }
        //  Clear value.
        inText.setText("");
    }

    /*
     * Key Listener for Enter Key
     *
     * If Enter Key is pressed, send current selected string to backend.
     * Clear the TextField too.
     */
    class EnterKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                sendInputToProgram(inText.getText() + "\n");
            } else if (evt.isControlDown()) { // another combo(s) involving Control is used
                switch(evt.getKeyCode()) {
                case KeyEvent.VK_CONTROL: // Control alone, before the key it is combined with
                case KeyEvent.VK_V: // V is combined with Control to paste text
                    break;
                default:
                    sendInputToProgram(inText.getText() + Character.toString(evt.getKeyChar()));
                    evt.consume();
                }
            }
        }
    }
}

/*
 * Shows a balloon with a variable's dbx declaration and value over the source view. requestInfo
 * sends two redirected dbx commands. The first prints a BEGIN_DECL_VAL marker and runs decl. The
 * second prints the value when the program is stopped or signaled, and it always ends with an
 * END_DECL_VAL marker. processMessage hands each TEXT reply chunk to processText, which gathers
 * the chunks from one marker to the other in msgQue and calls showToolTip at the end marker.
 * showToolTip places the balloon using mouseOffset and opens it only if the pointer is still at
 * mouseLocation, both of which come from the setters.
 */
import com.pgroup.util.DebugTrace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.CustomBalloonTip;
import net.java.balloontip.styles.EdgedBalloonStyle;

public class jpgdbgVariableRollOver extends jpgdbgComponent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Hover point in text-area coordinates, shifted by the scroll offsets and gutter width to
	 * anchor the balloon.
	 */
	private Point mouseOffset;
	/**
	 * Screen pointer position at hover time, compared with the live pointer before the balloon is
	 * opened.
	 */
	private Point mouseLocation;
	private CustomBalloonTip customBalloon;
	/** closes the balloon when the mouse leaves it; one instance, added once to each text area */
	private MouseMotionAdapter balloonCloser;
	/**
	 * Set to false when the declaration reply reports an error, so later chunks are dropped until
	 * the next begin marker.
	 */
	private boolean isValid;
    /**
     * Reply text gathered between the begin and end markers.
     */
    private String msgQue = "";
    
	private final DebugTrace dbgTrace = new DebugTrace(false, "jpgdbgVariableRollOver --");
	
	jpgdbgVariableRollOver(int messageAddr, jpgdbg mainWindow) {
		super(messageAddr, mainWindow);
	}
	
	@Override
	public synchronized void processMessage(jpgdbgMessage msg) {
		dbgTrace.print("processMessage");
		
		int token = msg.getToken();
		
		switch (token) {
		
			case jpgdbgParser.TEXT:
				// Only trailing whitespace is stripped, which keeps the leading newline that the
				// begin-marker test in processText expects.
				this.processText(msg.getText().replaceFirst("\\s+$", ""));
				break;
				
			default:
				jpgdbg.err.report(1, 3,
						"jpgdbgSrcLineConsole processMsg: unexpected msg token "
								+ Integer.toString(token), null);
		}
		
	}
	
	private void processText(String text) {
		dbgTrace.print("processText start: " + text);
		if (text.startsWith("\nBEGIN_DECL_VAL")) {
			// 15 is the length of "\nBEGIN_DECL_VAL" (a newline plus 14 characters), so this keeps
			// only the text after the marker.
			String strippedText = text.substring(15);
			// take care of expression not being valid
		    if (strippedText.contains("syntax error") || strippedText.contains("is not defined")) {
	            // The old msgQue content is left in place here, and the next accepted begin marker
	            // overwrites it.
	            this.isValid = false;
	            return;
	        }
		    
		    this.isValid = true;
			this.msgQue = strippedText;
		} else if (!this.isValid) {
		    return;
		} else if (text.contains("END_DECL_VAL")) {
			// The final chunk can carry value text before the marker, so only the marker is
			// removed and the rest is appended.
			String strippedText = text.replace("END_DECL_VAL", "");
			this.msgQue = this.msgQue + strippedText;
			this.showToolTip(msgQue);
		}  else {
		    this.msgQue = this.msgQue + text;
		}
	}
	
	private void showToolTip(String text) {
	    
	    // The limits on the balloon's size come from the visible size of the current source scroll
	    // pane.
	    JScrollPane editorPane = jpgdbg.srcConsole.getCurrScrollPane();
	    
	    //Set up type of tool tip, size, and text 
		int balloonWidth  = editorPane.getWidth();
        int balloonHeight = editorPane.getHeight();
        JTextArea window = jpgdbg.srcConsole.getCurrTextArea();
        
        JTextArea msgAreaText = new JTextArea();
        msgAreaText.append(text.trim());
        msgAreaText.setCaretPosition(0);
        
        // The preferred size of the unwrapped text, measured before it is put in a scroll pane.
        int prefWidth  = (int) msgAreaText.getPreferredSize().getWidth();
        int prefHeight = (int) msgAreaText.getPreferredSize().getHeight();

        JScrollPane msgArea = new JScrollPane(msgAreaText);
        msgArea.setPreferredSize(editorPane.getPreferredSize());
        msgArea.setBackground(Color.WHITE);
        
        int newHeight = 0;
        //If the pref size of the tool tip > 40% the canvas then use 40% value
        //if its > than canvas then use canvas size
        //otherwise use the pref size with some padding
        if (prefHeight > .4*balloonHeight) {
            // With a 500-pixel pane, the cap is 200: text 300 high gets 200, and text 100 high
            // gets 130. The middle branch applies only to tiny panes: a 40-pixel pane and 15-pixel
            // text give 40.
            newHeight = (int)(.4*balloonHeight);
        } else if (prefHeight + 30 > balloonHeight) {
            newHeight = balloonHeight;
        } else {
            newHeight = prefHeight + 30;
        }
        
        int newWidth = 0;
        // With a 600-pixel pane, text 580 wide gets 560, and text 200 wide gets 240.
        if (prefWidth + 40 > balloonWidth) {
            if (balloonWidth - 40 > 0) {
                newWidth = balloonWidth - 40;
            } else {
                newWidth = balloonWidth;
            }
        } else {
            newWidth = prefWidth + 40;
        }
        msgArea.setPreferredSize(new Dimension(newWidth,newHeight));
        
        // Subtracting the scroll offsets and adding the gutter width turns mouseOffset into a
        // point in the visible pane.
        int xOffSet = editorPane.getHorizontalScrollBar().getValue();
        int yOffSet = editorPane.getVerticalScrollBar().getValue();
        int gutterWidth = jpgdbg.srcConsole.getTextArea().getGutterWidth();
        
        // if mouse has moved, then don't pop open the window
        if (MouseInfo.getPointerInfo().getLocation().equals(this.mouseLocation)) {
            //Make sure any other balloon window is closed first
            if (this.customBalloon != null) {
                // Closes any earlier balloon so that only one is shown at a time.
                this.customBalloon.closeBalloon();
            }
            
            this.customBalloon = new CustomBalloonTip(editorPane, msgArea,
                      new Rectangle((int)this.mouseOffset.getX() + gutterWidth - xOffSet - 10,(int)this.mouseOffset.getY() - yOffSet,0, 0), 
                      new EdgedBalloonStyle(Color.WHITE, Color.GRAY), BalloonTip.Orientation.LEFT_ABOVE,
                      BalloonTip.AttachLocation.ALIGNED, 10, 10, false);
        }
        
        //If the mouse moves outside the balloon, close the balloon
        if (this.balloonCloser == null) this.balloonCloser = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e){
                // Closes a showing balloon once the pointer goes outside its screen bounds;
                // movement inside it keeps it open.
                if (jpgdbgVariableRollOver.this.customBalloon != null && jpgdbgVariableRollOver.this.customBalloon.isShowing()) {
                    if (MouseInfo.getPointerInfo().getLocation().x < jpgdbgVariableRollOver.this.customBalloon.getLocationOnScreen().x ||
                            MouseInfo.getPointerInfo().getLocation().x > jpgdbgVariableRollOver.this.customBalloon.getLocationOnScreen().x + 
                            jpgdbgVariableRollOver.this.customBalloon.getWidth() ||
                            MouseInfo.getPointerInfo().getLocation().y < jpgdbgVariableRollOver.this.customBalloon.getLocationOnScreen().y ||
                            MouseInfo.getPointerInfo().getLocation().y > jpgdbgVariableRollOver.this.customBalloon.getLocationOnScreen().y +
                            jpgdbgVariableRollOver.this.customBalloon.getHeight()) {
                        jpgdbgVariableRollOver.this.customBalloon.closeBalloon();
                    }
                }
            }
        };
        // Removing the single listener before adding it keeps it from being registered twice on
        // the same text area, since this runs for each completed reply.
        window.removeMouseMotionListener(this.balloonCloser);
        window.addMouseMotionListener(this.balloonCloser);
        
	}
	
	public synchronized void requestInfo(String text) {
		if (text == null) {
			return;
		}
		/*
		 * Don't ask for info on something empty or unknown.
		 */
    		if (text.isEmpty()) {
    			return;
    		}
    		if (text.equals("(unknown)")) {
    			return;
    		}
    		
    		// The debugger state decides whether the value can be printed.
    		int state = jpgdbg.srcConsole.getCurrState();

		/*
		 * Ask dbx for the declaration, marked with BEGIN_DECL_VAL in front.
		 */
		String dbxCmd = "print \"BEGIN_DECL_VAL\";decl " + text;
		// The reply to this command must start with "\nBEGIN_DECL_VAL" for processText to accept
		// it.
		this.sendRedirectedText(dbxCmd);
		
		// The value is printed only while stopped or signaled. The end marker is always sent, so
		// processText still ends the reply.
		if (state == STATE_STOPPED || state == STATE_SIGNALED) {

			dbxCmd = "VRO_print " + text + ";print \"END_DECL_VAL\"";

		} else {
		    dbxCmd = "print \"END_DECL_VAL\"";
		}
		
		this.sendRedirectedText(dbxCmd);
	}

	public Point getMouseOffset() {
		return mouseOffset;
	}

	public void setMouseOffset(Point mouseOffset) {
		
		// showToolTip reads this when the reply completes, so it must hold the hover point for the
		// pending request.
		this.mouseOffset = mouseOffset;
	}

	public Point getMouseLocation() {
		return mouseLocation;
	}

	public void setMouseLocation(Point mouseLocation) {
		this.mouseLocation = mouseLocation;
	}
	
}

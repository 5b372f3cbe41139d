import com.jidesoft.docking.DockableFrame;
import com.pgroup.comp.PGComponent;

import java.awt.Font;

//--------------------------------------------------------------------------------
// JpgdbgEvents class - create panel to hold dbgengine event messages 
//
// Usage:  use constructor to initialize 
//--------------------------------------------------------------------------------

public class JpgdbgEvents extends jpgdbgComponent implements PGComponent {

  private static final long serialVersionUID = 1L;
  private Tab tab;
 
  //-------------------------------------------------//
  // Constructor for the events component
  //-------------------------------------------------//
  JpgdbgEvents(int messageAddr, jpgdbg main, String title, int side, int index, Font font) {
    super(messageAddr, main);
    tab = new Tab(title, side, index, font);    
  }
  
  //-------------------------------------------------//
  // return the docking frame for this component
  //-------------------------------------------------//
  protected DockableFrame frame() { return tab.getFrame(); }

  //-------------------------------------------------//
  // return true if the events tab is being displayed
  //-------------------------------------------------//
  public boolean isTabShowing() { return tab.isShowing(); }

  //-------------------------------------------------//
  // process a PGComponent task/message
  //-------------------------------------------------//
  public synchronized void processMessage( jpgdbgMessage msg ) {
    
    int messageToken = msg.getToken(); // what to do
    switch (messageToken) {
    
      // These tokens are accepted and ignored, so they are not reported as errors.
      case jpgdbgParser.BREAK:
      case jpgdbgParser.STATE:
      case jpgdbgParser.UNBREAK:
        break;
     
      // Carries event text to show in the tab.
      case jpgdbgParser.TEXT:
        processText(msg.getText());
        break;
        
      // Reapplies the GUI's current font name and size to the tab.
      case jpgdbgParser.FONTCHANGE:
        setFont(jpgdbgGui.getFontName(), jpgdbgGui.getFontSize());
        break;
      
      // Any other token is reported as unexpected rather than dropped without a word.
      default:
        jpgdbg.err.report(1, 3, 
                                    "JpgdbgEvents processMsg: unexpected msg token " +  String.valueOf(messageToken), null);
    }  
  }

  //-------------------------------------------------//
  // update the event display
  //-------------------------------------------------//
  private void processText(String text) {
 
    tab.updateText(text);
  }
  
  //-------------------------------------------------//
  // send message to request event information
  //-------------------------------------------------//
  public void requestEvents() {
    // The reply arrives later as text through processMessage, not from this call.
    sendRedirectedText("status");
  }

  //-------------------------------------------------//
  // Reset the event display
  //-------------------------------------------------//
  public void resetDisplay() {
    // An empty string clears the tab's shown events.
    tab.updateText("");
  }
  
  //-------------------------------------------------//
  // Set the font in the currently active text window
  //-------------------------------------------------//
  public void setFont(String fName, int fSize) {
    
    // Always plain style: only the name and size come from the caller.
    tab.setFont(new Font(fName, Font.PLAIN, fSize));
  }
  
}

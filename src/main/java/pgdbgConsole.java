import com.pgroup.comp.PGComponent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.PlainDocument;

public class pgdbgConsole extends jpgdbgComponent
    implements PGComponent {

  private static final long serialVersionUID = 1L;

  // GUI widgets
  private JTextArea text;
  private JPanel desktop;

  // variables
  private int startPos; // start of the pending user input; -1 if none
  private int row_height; // row height in pixels
  private boolean editable; // whether the user can type into the console
  private boolean preText; // checking for warning messages

  private ConsoleInputHandler keyHandler;
  protected ConsoleDocument doc;

  private boolean continuingPreviousLine;
  private RunArgs runArgs;

  private JScrollBar horizontalScrollBar;

  protected boolean retrievingHistory;
  protected KeyEvent upDownKeyEvent;
  protected ArrayList<String> history;

  private static String patternStr =
      "\\x22\\p{Blank}\\x3A[\\p{Space}]*";
  private static Pattern pattern;

  private static String promptPatternStr =
      "pgdbg[\\p{Blank}]*[\\p{Graph}]*[\\p{Space}]*[\\p{Graph}]+\\p{Blank}";
  private static Pattern promptPattern;

  private static String versionPatternStr =
      "PGI Debugger [\\p{ASCII}]+NVIDIA CORPORATION. All rights reserved.";
  private static Pattern versionPattern;

  private String buffer;

  pgdbgConsole(String name, JPanel desktop, boolean editable,
      int x, int y, int w, int h, boolean closed,
      int isA, jpgdbg debug, boolean preText) {

    super(name, x, y, w, h, isA, closed, debug);

    this.desktop = desktop;
    this.editable = editable;
    this.preText = preText;
    retrievingHistory = false;
    history = null;

    continuingPreviousLine = false;
    runArgs = new RunArgs();
    init();
  }

  private void init() {
    buffer = "";
    if (pattern == null) {
      pattern = Pattern.compile(patternStr);
    }
    if (promptPattern == null) {
      promptPattern = Pattern.compile(promptPatternStr);
    }
    if (versionPattern == null) {
      versionPattern = Pattern.compile(versionPatternStr);
    }

    startPos = -1;

    doc = new ConsoleDocument();
    // Create GUI Elements and add them to the layout
    addConsoleWindow();
  }

  // Creates the console window
  // Sets up the document and the key listener
  private void addConsoleWindow() {
    text = new JTextArea(doc);
    text.setEditable(editable);

    // set font first so getting font info works
    int fontSize = jpgdbgGui.getFontSize();
    row_height = 3 * fontSize;
    setFontSize(fontSize);

    JScrollPane scrollPane = new JScrollPane(text);
    scrollPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    horizontalScrollBar = scrollPane.getHorizontalScrollBar();
    this.getContentPane().add(scrollPane, BorderLayout.CENTER);

    keyHandler = new ConsoleInputHandler();
    text.addKeyListener(keyHandler);
    desktop.add(this);
    setVisible(true);
  }

  public void setFont(String name, int size) {
    Font font = new Font(name, jpgdbgGui.getFontStyle(), size);
    text.setFont(font);
  }

  private void setFontSize(int size) {
    Font font = new Font(jpgdbgGui.getFontName(),
          jpgdbgGui.getFontStyle(), size);
    text.setFont(font);
  }

  private void processFontChange() {
    int fontSize = jpgdbgGui.getFontSize();
    setFontSize(fontSize);
    row_height = 3 * fontSize;
    scrollTextToBottom();
  }

  synchronized void send_key(char key) {
    int i;
    boolean cont = false;

    String curr = text.getText();

    // check control-C
    if (key == KeyEvent.VK_C - KeyEvent.VK_A + 1) {
      jpgdbgGui.sendControlC();
      return;
    }

    // Send returns
    if (key == '\n') {

      // startPos marks where pending input began; everything after it, including continuation
      // lines, forms the command.
      String commandStr = curr.substring(startPos);
      startPos = -1;
      // StringTokenizer skips empty tokens, so blank lines inside the pending input add nothing to
      // the command.
      StringTokenizer st = new StringTokenizer(commandStr, "\n");
      StringBuilder commandStr2 = new StringBuilder();
      int charIdx = -1;
      String tmp;

      // join the lines; a trailing backslash continues the command
      while (st.hasMoreTokens()) {
        tmp = st.nextToken();
        // Lines are joined with ';' so several typed lines go out as one command; a line ending in
        // a backslash keeps its newline instead.
        int semiColonSend = ';';	// separator between lines
        int len = tmp.length();
        // Finds the last non-whitespace character, so "run \\  " still counts as ending in a
        // backslash.
        for (i = len - 1; i >= 0; i--) {
          charIdx = tmp.charAt(i);
          if (!Character.isWhitespace((char)charIdx)) {
            break;
          }
        }

        if (charIdx == '\\') {
          semiColonSend = '\n';
          // Only a backslash on the final line leaves the command open for the next Return.
          if (!st.hasMoreTokens()) {
	    cont = true;
          }
        }

        commandStr2.append(tmp);

        if (st.hasMoreTokens()) {
          commandStr2.append((char) semiColonSend);
        }
      }
      // The command always ends with exactly one newline, even when the input was empty.
      commandStr2.append("\n");

      // send the line
      if (continuingPreviousLine) {
	if (!runArgs.isEmpty()) {
	  runArgs.addArgs(commandStr2.toString());
          adjustProgramArgs(commandStr2);
	}
      } else {
	message.checkForQuitCmd(commandStr2.toString());
	if (jpgdbg.srcConsole.checkForRunCmd(commandStr2.toString(), runArgs)) {
          jpgdbg.srcConsole.hasRun(true);
          adjustProgramArgs(commandStr2);
	}
      }

      message.send(commandStr2.toString(), 0);

      // runArgs is kept across continuation lines and cleared only once the command is complete.
      if (cont) {
	continuingPreviousLine = true;
      } else {
	continuingPreviousLine = false;
	runArgs.clear();
      }
    }
  }

  // get program and user args (if any); adjust in command string
  private void adjustProgramArgs(StringBuilder cmdStr) {

    // Only run commands carry program arguments; anything else is sent unchanged.
    if (!runArgs.isRun()) {
      return;
    }

    // if user provided -a, use them
    if (runArgs.hasArgs()) {

      StringBuilder sb = new StringBuilder();
      // User arguments are joined with single spaces, e.g. ["a", "b"] becomes "a b" after the
      // trailing space is trimmed.
      for (String tmp : runArgs.getArgs()) {
	sb.append(tmp + " ");
      }
      jpgdbgGui.connectionMgr.setProgramArgs(sb.toString().trim());

    // no args provided by user; check for args in app
    } else {

      // command string without -a; check for args
      String progArgs = jpgdbgGui.connectionMgr.getProgramArgs();
      // Saved program arguments go right after the command word, e.g. "run\n" with cmdIdx 0,
      // cmdLen 3 and args "x y" becomes "run x y \n".
      if (!progArgs.isEmpty()) {

          // insert program arguments (no -a) into command string
          cmdStr.insert(runArgs.getCmdIdx() + runArgs.getCmdLen(),
            " " + progArgs + " ");
      }
    }
  }

  protected String getText() {

    // No pending input gives an empty string rather than the whole text area.
    if (startPos == -1) {
      return "";
    }

    int len = text.getText().length();
    try {
      return text.getText(startPos, len - startPos);
    } catch (javax.swing.text.BadLocationException ble) {
    }
    return "";
  }

  protected void appendText(String s) {
    text.append(s);
    // Keeps the caret at the end so the next typed character follows the output.
    text.setCaretPosition(text.getText().length());
  }

  protected void insertText(String str, int pos) {
    text.insert(str, pos);
  }

  protected void replaceText(String s, int start, int end) {
    text.replaceRange(s, start, end);
  }

  // replaces the current line's text
  protected void replaceText(String s) {
    int len = getTextAreaLen();

    // With no pending input, the replacement starts a new input region at the end of the text.
    if (startPos == -1) {
      startPos = len;
    }

    replaceText(s, startPos, len);
  }

  // See if the message contains a warning (i.e. a text msg that has
  // a pattern of "Warning: "); if flag is set, the warning line is
  // also shown in a dialog
  private void preprocessText(String s, String warning, boolean flag) {

    int pos, pos2;
    String tmp;
    boolean found;
    String numStr;

    // Text without the marker needs no further checking.
    pos = s.indexOf(warning);
    if (pos == -1) {
      return;
    }

    // see if it's a message like:
    //  (P524_0)#312: Warning: call to unknown procedure
    found = true;		// not a warning message
    // A number between '#' and ':' marks a numbered source message such as "(P524_0)#312:"; those
    // are left alone and not treated as a warning.
    pos2 = s.indexOf("#");
    if (pos2 != -1 && s.length() > 2) {
      tmp = s.substring(pos2 + 1);
      pos2 = tmp.indexOf(":");
      if (pos2 != -1) {
        numStr = tmp.substring(0, pos2);
        try {
          Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
          found = false;
        }
        if (found) {
          return;
        }
      }
    }

    // it is a warning

    // truncate warning message to end-of-line
    // Only the marker and the rest of its own line go to the dialog.
    tmp = s.substring(pos);
    pos = tmp.indexOf("\n");

    // display warning dialog
    if (flag) {
      showWarning(pos == -1 ? tmp : tmp.substring(0, pos));
    }
    
    return;
  }

  public void processHistory(ArrayList<String> hist) {

    history = hist;
    // replay the pending up/down key now that the history is available
    keyHandler.keyPressed(upDownKeyEvent);
    // indicate history is no longer being fetched
    retrievingHistory = false;
  }

  @Override
  public synchronized void processMessage(jpgdbgMessage message) {

    int msgToken = message.getToken();
    boolean done = false;
    String str;

    switch (msgToken) {

      case jpgdbgParser.FONTCHANGE: // font change
	processFontChange();
        break;

      case jpgdbgParser.HIDE: // close window
	hideWindow();
	break;

      case jpgdbgParser.SHOW: // open window
	showWindow();
	break;

      case jpgdbgParser.STATE: // state change
	processState(message);
        break;

      case jpgdbgParser.TEXT: // text for the console

	str = message.getText();
        // Text this console produced itself is not echoed back.
        if (message.getOwner() == this) {
          break;
        }

        // prompt text ending in '" :' - don't display
        Matcher matcher = pattern.matcher(str);
        done = matcher.find();
        if (done) {
	  str = "";
        } else {

          // scan the text for warning messages; i.e. a message containing
          // a pattern of "Warning: ", which needs to be translated into a
          // dialog message
          if (preText) {
	    preprocessText(str, "Loaded: ", false);
	    preprocessText(str, "Unloaded: ", false);
	    preprocessText(str, "Unable to load ", true);
	    preprocessText(str, "ERROR: ", false);
	    preprocessText(str, "NOTE: ", true);
	    preprocessText(str, "Warning: ", true);
	    preprocessText(str, "WARNING: ", false);
	    preprocessText(str, "Error: ", false);
	    preprocessText(str, "Signalled ", true);
	    preprocessText(str, "ATTENTION: ", true);
	    preprocessText(str, "***Reading ", false);

	    matcher = versionPattern.matcher(str);
	    if (matcher.find()) {
	      int end = matcher.end();
	      jpgdbgGui.setPGDBGversion(str.substring(matcher.start(), end));
	    }
	  }

          // user input is pending; hold the text until it is sent
          if (startPos != -1) {

	    buffer += str;
	    break;

	  } else {
	    str = buffer + str;
	    buffer = "";

            // if text contains an up/down message from <?xml...
            // to the </pgdbgmsg>, process it and remove the whole block
            if (str.contains("<?xml version=")) {
              int xmlPos1 = str.indexOf("<?xml version=");
              // 11 is the length of "</pgdbgmsg>", so the cut ends just after the closing tag.
              int xmlPos2 = str.indexOf("</pgdbgmsg>") + 11;
              // Without its closing tag yet, the text is held until the rest arrives.
              if (xmlPos2 == 10) {
                buffer = str;
                break;
              }
              String xmlMsg = str.substring(xmlPos1, xmlPos2);
              DebugMessageParser parser = new DebugMessageParser();
              parser.loadMessage(xmlMsg);
              // Only up/down data is removed from the text; other XML blocks are shown as
              // they are.
              if (parser.getTag() == DebugMessageParser.TAG_UPDOWN) {
                ArrayList updownList = new ArrayList();
                updownList.add(parser.processUpDown());
                jpgdbgGui.processUpDowns(updownList);
                str = exciseSection(str, xmlPos1, xmlPos2);
              }
            }
	  }

	  // recvMsg makes insertString leave startPos alone, so debugger output is never taken as the
	  // start of user input.
	  doc.setRecv(true);
	  appendText(str);
	  doc.setRecv(false);
	  // Output starts at column 0, so the view is scrolled back to the left edge.
	  horizontalScrollBar.setValue(0);
	}
	break;

      case jpgdbgParser.UNBREAK:
        break;

      default:
	jpgdbg.err.report(1, 3,
	      "pgdbgConsole processMessage: unexpected msg token " +
	      String.valueOf(msgToken), null);
	break;
    }
  }

  private void processState(jpgdbgMessage message) {

    if (message.getNumIntArgs() > 1) {
      // The value read here is not used.
      message.getIntArg(2);
    }
  }

  public void processUserError(StringBuilder msg) {
    doc.setRecv(true);
    appendText(msg.toString());
    doc.setRecv(false);
    showWarning(msg.toString());
  }

  public void processUserInfo(StringBuilder msg) {
    doc.setRecv(true);
    appendText(msg.toString());
    doc.setRecv(false);
  }

  public void processUserStatus(StringBuilder msg) {
    doc.setRecv(true);
    appendText(msg.toString());
    doc.setRecv(false);
  }

  // removes the characters from start up to end
  private String exciseSection(String str, int start, int end) {
    StringBuilder sb = new StringBuilder();
    sb.append(str.substring(0, start));
    sb.append(str.substring(end, str.length()));

    return sb.toString();
  }

  public synchronized void hideWindow() {

    desktop.setVisible(false);
  }

  // note: not being implemented since hideWindow/showWindow
  // controls the display of consoles
  public synchronized void closeWindow() {
    hideWindow();
  }

  // note: not being implemented since hideWindow/showWindow
  // controls the display of consoles
  public synchronized void openWindow() {
    showWindow();
  }

  public synchronized void showWindow() {
    desktop.setVisible(true);
  }

  protected String getTextAreaString() {
    return text.getText();
  }

  protected int getTextAreaLen() {
    String str = getTextAreaString();
    return str.length();
  }

  protected boolean getEditable() {
    return editable;
  }

  protected int getStartPos() {
    return startPos;
  }

  protected void setStartPos(int pos) {
    startPos = pos;
  }

  protected void setTextAreaCaretPos(int pos) {

    int len = getTextAreaLen();
    if (pos < len) {
      text.setCaretPosition(pos);
    } else {
      text.setCaretPosition(len);
    }
  }

  public void scrollTextToBottom() {

    String str = text.getText();
    StringTokenizer st = new StringTokenizer(str, "\n");
    int count = 0;
    while (st.hasMoreTokens()) {
      st.nextToken();
      count++;
    }
    // The target is one row below the last line, so scrollRectToVisible shows the end of the text;
    // e.g. 10 lines with row height 36 gives y = 360.
    int final_pos = count * row_height;
    Rectangle rect = new Rectangle(0, final_pos, 1, row_height);
    text.scrollRectToVisible(rect);
  }

  // clamps pos to the editable region; positions before it go to the
  // end of the text if append is set, otherwise to the region's start
  private int verifyPosition(int pos, boolean append) {

    int len = getTextAreaLen();

    int curr = text.getCaretPosition();
    int start = getStartPos();
    // With no pending input, the editable region starts at the end of the text.
    if (start <= -1) {
      start = len;
    }

    if (curr < start) {
      start = start;
    }

    if (pos < start) {
      if (append) {
        return len;
      }
      return start;
    }

    if (pos > len) {
      return len;
    }

    return pos;
  }

  class ConsoleInputHandler extends KeyAdapter {

    /**
     * Keys typed with Meta or Alt are menu shortcuts, not input.
     */
    private final int MASK = InputEvent.META_MASK | InputEvent.ALT_MASK;
    private final int NOMODMASK = InputEvent.CTRL_MASK |
	InputEvent.META_MASK | InputEvent.ALT_MASK;
    private int histIdx;
    private String currInput;

    public ConsoleInputHandler() {
      histIdx = 0;
    }

    @Override
    public void keyTyped(KeyEvent ke) {

      // Consumed in every case so the text area's default handling never inserts the character;
      // keyPressed does the insertion.
      ke.consume();

      if ((ke.getModifiers() & MASK) != 0 || ! getEditable()) {
        return;
      }

      char c = ke.getKeyChar();
      send_key(c);
    }

    @Override
    public void keyPressed(KeyEvent ke) {

      char c;
      int pos = 0;
      Caret caret = text.getCaret();
      int dot = caret.getDot();
      int mark = caret.getMark();
      int startPos;
      boolean moveLeft = false;
      boolean moveRight = false;
      boolean delete = false;
      boolean select = false;

      int len1 = getTextAreaLen();
      startPos = getStartPos();

      int curr = text.getCaretPosition();

      // editing is only possible once input has started
      if (startPos > -1) {
        delete = true;
      }

      // if curr is not at beginning, move left
      if (curr > startPos) {
        moveLeft = true;
      }

      // if curr is not at end, move right
      if (len1 - curr > 0) {
        moveRight = true;
      }

      // if dot and mark are at different places, and either
      // is in the editable region, there is a selection
      if (dot != mark) {
        // A selection counts only when one of its ends lies inside the editable region.
        if (dot >= startPos || mark >= startPos) {
          select = true;
        }
      }

      int code = ke.getKeyCode();
      switch (code) {

	case KeyEvent.VK_BACK_SPACE:
          if (delete) {
      	    if (select) {
	        // Both ends are clamped to the editable region, so only the editable part of a
	        // selection is removed.
	        int startSelect = verifyPosition(mark, false);
	        int endSelect = verifyPosition(dot, false);
	        caret.setDot(startSelect);
		caret.moveDot(endSelect);
		if (startSelect < endSelect) {
		  replaceText("", startSelect, endSelect);
                  caret.setDot(startSelect);
		} else {
		  replaceText("", endSelect, startSelect);
                  caret.setDot(endSelect);
		}
	      } else if (moveLeft) {
                replaceText("", curr - 1, curr);
	      }
          }
	  break;

	case KeyEvent.VK_TAB:
        case KeyEvent.VK_SHIFT:
        case KeyEvent.VK_CONTROL:
        case KeyEvent.VK_ALT:
        case KeyEvent.VK_ESCAPE:
          return;

        case KeyEvent.VK_ENTER:
          if (history != null) {
            history.clear();
            history = null;
          }
          histIdx = 0;
          currInput = "";
          // mimics RETURN; required that k comes in "\n" format
	  appendText("\n");
          break;

        case KeyEvent.VK_PAGE_UP:
       	case KeyEvent.VK_PAGE_DOWN:
       	case KeyEvent.VK_INSERT:
          break;

        case KeyEvent.VK_END:
          if (delete) {
	    if (ke.isShiftDown()) {
	      pos = verifyPosition(len1, false);
	      // selection is off editable region; only select up to field
	      if (pos < startPos) {
	        caret.setDot(startPos);
	      }
	      caret.moveDot(pos);
	    } else {
	      caret.setDot(verifyPosition(len1, true));
	    }
	  }
	  break;

        case KeyEvent.VK_HOME:
          if (delete) {
	    if (ke.isShiftDown()) {
	      if (curr < startPos) {
	        caret.setDot(startPos);
	      }
	      caret.moveDot(verifyPosition(startPos, false));
	    } else {
	      caret.setDot(verifyPosition(startPos, false));
	    }
	  }
	  break;

        case KeyEvent.VK_LEFT:
          if (delete) {
	    if (ke.isShiftDown() && moveLeft) {
	      caret.moveDot(verifyPosition(curr - 1, false));
	    } else {
	      if (moveLeft) {
		pos = verifyPosition(curr - 1, false);
	      } else {
		pos = startPos;
	      }
	      caret.setDot(pos);
	    }
	  }
	  break;

        case KeyEvent.VK_UP:
          // indicate you're getting the history vector, then return from
          // keyPressed, and indicate it's being fetched
          if (!retrievingHistory && history == null) {
	    retrievingHistory = true;
            sendRedirectedText("history -xml");
            upDownKeyEvent = ke;
            return;
          }

          if (history != null && histIdx < history.size()) {
            if (histIdx == 0) {
              // The unfinished input is saved when history browsing starts, so Down can bring it
              // back.
              currInput = getText();
            }
            histIdx++;
            // histIdx counts back from the newest entry: with 5 entries, histIdx 1 gives index 4.
            int histLoc = history.size() - histIdx;
            replaceText(history.get(histLoc));
          }
          caret.setDot(getTextAreaLen());
	  break;

        case KeyEvent.VK_RIGHT:
          if (delete) {
	    if (ke.isShiftDown() && moveRight) {
	      caret.moveDot(verifyPosition(curr + 1, false));
	    } else {

              if (moveRight) {
		pos = verifyPosition(curr + 1, false);
	      } else {
		pos = curr;
	      }
              caret.setDot(pos);
	    }
	  }
	  break;

        case KeyEvent.VK_DOWN:
          histIdx--;
          // Moving past the newest entry restores the saved input; going below zero resets the
          // index.
          if (histIdx > 0) {
            int histLoc = history.size() - histIdx;
            replaceText(history.get(histLoc));
          } else if (histIdx == 0) {
            if (startPos == -1) {
              startPos = len1;
            }
            // back to the input typed before browsing the history
            replaceText(currInput, startPos, len1);
          } else {
            histIdx = 0;
          }
          // finally sets caret to where it needs to be
          caret.setDot(getTextAreaLen());
	  break;

        case KeyEvent.VK_DELETE:
          if (delete) {
      	    if (select) {
	      int startSelect = verifyPosition(mark, false);
	      int endSelect = verifyPosition(dot, false);
	      caret.setDot(startSelect);
	      caret.moveDot(endSelect);
	      if (startSelect < endSelect) {
		replaceText("", startSelect, endSelect);
                caret.setDot(startSelect);
	      } else {
		replaceText("", endSelect, startSelect);
                caret.setDot(endSelect);
	      }
	    } else if (moveRight) {
              replaceText("", curr, curr + 1);
	    }
          }
	  break;

        default:
          if (ke.isControlDown()) {
            switch(code) {
              case KeyEvent.VK_D:
                // control D = exit
	        message.sendQuit();
	        ke.consume();
	        return;

              case KeyEvent.VK_H:
                // control H = backspace
	        ke.setKeyCode(KeyEvent.VK_BACK_SPACE);
                keyPressed(ke);
                return;

              case KeyEvent.VK_U:
                // control U = cmd-line backspace (up to new input)
                replaceText("", startPos, curr);
	        ke.consume();
		return;

	      default:
	        return;
	    }
          }

          // allow caret in non-editable area, but do not allow
          // insert into non-editable area
          c = ke.getKeyChar();

          // only get char if it is displayable
          // not getting: ctrl-A = 1
          if ((ke.getModifiers() & NOMODMASK) == 0 &&
              text.getFont().canDisplay(c)) {

	    if (select) {
	      // typed character replaces the selection
	      int startSelect = verifyPosition(mark, false);
	      int endSelect = verifyPosition(dot, false);
	      caret.setDot(startSelect);
	      caret.moveDot(endSelect);
	      if (startSelect < endSelect) {
		replaceText(Character.toString(c), startSelect, endSelect);
		pos = verifyPosition(startSelect + 1, true);
	      } else {
		replaceText(Character.toString(c), endSelect, startSelect);
		pos = verifyPosition(endSelect + 1, true);
	      }
	    } else {
	      pos = verifyPosition(curr, true);
              insertText(Character.toString(c), pos);
              // The caret moves just past the inserted character, clamped to the text length.
              pos = verifyPosition(pos + 1, true);
	    }
	    caret.setDot(pos);
	  } else {
            // skip the consume() below
            return;
	  }
      }

      ke.consume();
    }
    // end keyPressed

    @Override
    public void keyReleased(KeyEvent ke) {
      ke.consume();
    }
  }

  // end of KeyHandler class

  // class extends the Document, which is the object that contains the text
  // that appears in the JTextArea
  class ConsoleDocument extends PlainDocument {

     private static final long serialVersionUID = 1L;

     boolean recvMsg = false;
     private int removeInsertOffset = 0;

     void setRecv(boolean recv) {
       recvMsg = recv;
     }

     boolean getRecv() {
       return recvMsg;
     }

     @Override
     public void insertString(int offset, String s, AttributeSet attr)
	 throws BadLocationException {

       // length before the insertion
       int len = getTextAreaLen();

       // if text is selected, for insertion deselect
       if (text.getSelectionStart() - text.getSelectionEnd() != 0) {
         text.select(offset, offset);
       }

       // shift the insert past text a preceding remove could not delete
       if (removeInsertOffset != 0) {
	 offset += removeInsertOffset;
	 removeInsertOffset = 0;
       }

       // Inserts before the editable region go to the end of the text instead.
       offset = verifyPosition(offset, true);
       super.insertString(offset, s, attr);

       // The first character the user types sets the start of the input region.
       if (!recvMsg && startPos == -1) {
         setStartPos(len);
       }

       setTextAreaCaretPos(offset + s.length());
     }

     @Override
     public void remove(int offset, int length)
	 throws BadLocationException {

       // the fixed region ends where user input starts, or at the
       // end of the text if there is no input
       int end = getTextAreaLen();
       int endFixed = getStartPos();
       if (endFixed <= -1) {
         endFixed = end;
       }

       // text before the editable region cannot be deleted
       if (offset + length < endFixed) {
	 return;
       } else if (offset < endFixed) {
	 removeInsertOffset = endFixed - offset;
	 length -= removeInsertOffset;
 	 offset = endFixed;
       }

       super.remove(offset, length);
     }
  }
}

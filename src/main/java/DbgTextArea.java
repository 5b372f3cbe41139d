import com.pgroup.util.DebugTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenImpl;
import org.fife.ui.rsyntaxtextarea.TokenTypes;
import org.fife.ui.rsyntaxtextarea.folding.FoldManager;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.IconRowHeader;
import org.fife.ui.rtextarea.LineNumberFormatter;
import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.ToolTipSupplier;

/**
 * The central class for displaying the actual source lines and/or the 
 * disassembly lines. It wraps an RSyntaxTextArea in a scroll pane. There is one 
 * DbgTextArea for each source file tab or disassembly tab.
 *
 */

public class DbgTextArea {

//
// Fields
//
   private JpgdbgEditor editor;  // the top-level editor

    private JPopupMenu gutterContextMenu;
    private JPopupMenu gutterBpContextMenu;
    private RSyntaxTextArea rTextArea;  // central UI element
    private RTextScrollPane sp;
    private String file;          // name of src file
    private String filePgdbg;     // name of src file that pgdbg knows about
    private String fileNoPath;
    private String func;
    private String syntax;

    private int gutterTargetLine;    // destination line when clicking in gutter
    private String gutterTargetAddr; // destination address when clicking in gutter

/* 
   'mode' defines how the file is displayed
     SRC - only the source code is displayed
     DIS - only the disassembly is displayed
     MIX - both source and disassembly are displayed
    'asmLines': an ArrayList that parallels lines displayed in MIX and DIS modes.
    Each time a disassembly line is added to the text area, its corresponding
    address (hex, with the "0x", and with 4 blanks after it) is added. When a
    src line in MIX mode is appended, its line number is added. This permits
    mapping from a disassembly line back to its address.
    The HashMap 'addrMap' is indexed by disassembly address and if the key
    exists, then the corresponding value is the index into 'asmLines'
 */

  private int mode;                 // SRC, DIS, MIX (see above)
  private boolean showAddrs;
  private boolean showBytecode;
  private boolean hasLines;         // if file has src lines

  private ArrayList<String> asmLines = null;  // address or src line number per displayed line
  private HashMap<Long, Integer> addrMap = null;  // line in asmLines indexed by address

// Constants
   static final int MODE_SRC = 0;  // source only
   static final int MODE_DIS = 1;  // disas only
   static final int MODE_MIX = 2;  // src+disas

// for the popup menu
// Note: these actions are shared among all instances of DbgTextArea
   private static CallAction callAction = null;
   private static CmdAction breakAction = null;
   private static PrintAction printAction = null;
   private static PrintAction printAddrAction = null;
   private static PrintAction printAsciiAction = null;
   private static PrintAction printBinAction = null;
   private static PrintAction printDecAction = null;
   private static PrintAction printHexAction = null;
   private static PrintAction printOctAction = null;
   private static PrintAction printPtrAction = null;
   private static PrintAction printStringAction = null;
   private static PrintAction typeOfAction = null;
   private static SendAction findAction = null;

   private DeleteBreakpointAction deleteBreakpointAction = null;
   private HitCountAction hitCountAction = null;

// the breakpoint icon images, etc (access only through the class EditorImages).
   private static EditorImages images = null;

// debug output   
   private final DebugTrace dbgTrace = new DebugTrace(false, 
                                                      "DbgTextArea --");
//
// Constructor
//
   public DbgTextArea(JpgdbgEditor e, 
                      int mode, boolean showAddrs, boolean showBytecode)
   {
// save top-level editor
      editor = e;

      file = "";
      filePgdbg = "";
      fileNoPath = "";
      func = "";
      syntax = SyntaxConstants.SYNTAX_STYLE_NONE;

      if (images == null) {
         images = new EditorImages(); // load icons for marking breakpoint
      }

      this.mode = mode;
      this.showAddrs = showAddrs;
      this.showBytecode = showBytecode;
      hasLines = false;

      asmLines = new ArrayList<String>();
      addrMap = new HashMap<Long, Integer>();

// Create and initialize RSyntaxTextArea.
   rTextArea = new RSyntaxTextArea(20, 90);
      rTextArea.setSyntaxEditingStyle(syntax);
      rTextArea.setCodeFoldingEnabled(true);
      rTextArea.setAntiAliasingEnabled(true);
      rTextArea.setTabSize(4);
      rTextArea.setHighlightCurrentLine(false);
      rTextArea.setFont(new Font(e.jpgdbgGui.getFontName(), Font.PLAIN, e.jpgdbgGui.getFontSize()));
   rTextArea.setEditable(false);

// Allows text under mouse cursor to be used for tooltip
   TextRollover tooltip = new TextRollover();
   rTextArea.setToolTipSupplier(tooltip);
   rTextArea.setUseFocusableTips(false);

// Create a scroll pane for the text area.
      sp = new RTextScrollPane(rTextArea);
      sp.setFoldIndicatorEnabled(true);
      sp.setIconRowHeaderEnabled(true); // both BP icon and line numbers

      Gutter gutter = sp.getGutter();
// create context menu for the gutter for setting hit count BP
      initGutterContextMenu();
// create context menu for the gutter for deleting a BP
      initGutterBpContextMenu();
// add handler for breakpoint setting
      iconRowHeader(gutter).addMouseListener(new GutterListener());

// rearrange the text area's context menu
      modifyContextMenu();
   }

   private class GutterListener implements MouseListener
   {

     public GutterListener() { }

     public void mouseClicked(MouseEvent e) { }
     public void mouseEntered(MouseEvent e) { }
     public void mouseExited(MouseEvent e) { }

   /* 
      * Removes or sets breakpoint for this debugee, or brings up the gutter
      * context menu on a right click. This routine is called when the 
      * user clicks in the breakpoint region.
      */ 
     public void mousePressed(MouseEvent e) {

        boolean isRightClick;
        if (e.getButton() == MouseEvent.BUTTON3) isRightClick = true;
        else isRightClick = false;

// get text offset under the mouse
      Point srcLocation = e.getPoint();
      int modelOffset = rTextArea.viewToModel(srcLocation);
         if (modelOffset < 0) return;

      int lineNoTextArea = -1; 
      try {

// get line over which user clicked
            lineNoTextArea = rTextArea.getLineOfOffset(modelOffset);
      } catch (BadLocationException ex) {
            return;
      }

// get disassembly address from table. 
      int target = -1;
      String addr = null;

    if (mode == MODE_SRC) {
         // Clicks on non-executable source lines move to the nearest executable line, so the
         // breakpoint may land on a different line than the one clicked.
         target = jpgdbg.srcLineConsole.nearestExecutableLine(filePgdbg, 
                                                              lineNoTextArea + 1);
    } 
    else {
      // In MIX and DIS modes asmLines has one entry per displayed line, so the clicked line
      // indexes it directly. Entries starting with "0x" are disassembly addresses; others are
      // source line numbers.
      if (asmLines.get(lineNoTextArea).startsWith("0x")) {
         // target is 1-based, matching pgdbg line numbers; it is converted back with target - 1
         // when reading gutter icons.
         target = lineNoTextArea + 1;
         // addr keeps the "0x" prefix and the 4 trailing blanks stored in asmLines, e.g. "0x4005d0
         // ".
         addr = asmLines.get(lineNoTextArea);
      } 
      else for (int i = lineNoTextArea + 1; i < asmLines.size(); i++) {
// Now, in MIX mode, we don't have an address in the line.
// Use next address.
         if (asmLines.get(i).startsWith("0x")) {
            target = i + 1;
             addr = asmLines.get(i);
                  break;
                }
            }
        }

        if (target < 0) return;

// save line of potential breakpoint so can directly access via BP menu action
      gutterTargetLine = target;
        gutterTargetAddr = addr;
         

   Gutter gutter = sp.getGutter(); 
// get all icons associated with line clicked on, as well as composites
         GutterIconInfo icons[];
         try {
            icons = iconRowHeader(gutter).getTrackingIcons(target - 1);
         } catch (BadLocationException ex) {return;}

// determine if pgdbg BP is set
      boolean setBP = true;
         // Only the first non-null icon on the line is examined; a line with no icon, or one with
         // only an arrow, counts as having no breakpoint.
         int iconIndex = getIconIndex(icons);
         if (iconIndex >= 0) {
        Icon ic = icons[iconIndex].getIcon();
        setBP = !images.hasBP(ic);
  }

         if (mode == MODE_SRC) {  // SRC file
            if (setBP) {
               if (isRightClick) {
                 gutterContextMenu.show(
                    e.getComponent(), e.getX(), e.getY());
               } else {
                  editor.setBreakpoint(filePgdbg, target);
               }
            } else {
// breakpoint exists
            if (isRightClick) {
                  gutterBpContextMenu.show(
                     e.getComponent(), e.getX(), e.getY());
            } else { // left click
                  editor.clearBreakpoint(filePgdbg, target);
               }
            }
         } else {                    // MIX or DIS
            if (setBP) {
               if (isRightClick) {
                 gutterContextMenu.show(
                    e.getComponent(), e.getX(), e.getY());
               } else {
                  editor.setBreakpoint(addr);
               }
            } else {
// breakpoint exists
            if (isRightClick) {
                  gutterBpContextMenu.show(
                     e.getComponent(), e.getX(), e.getY());
            } else {
                  editor.clearBreakpoint(addr);
               }
            }
         }
        }

        public void mouseReleased(MouseEvent e){}
    }

//
// Supply a tooltip for this text area, showing the contents of variable
// currently under the cursor.
//
   private class TextRollover implements ToolTipSupplier
   {
// For an expression, a tally of the number of a right square bracket/right
// parentheses still needing a matching left bracket/paren.
      private int countRightSquareBracket = 0;
      private int countRightParenthesis = 0;

      public TextRollover() { }

      public String getToolTipText(RTextArea textArea, MouseEvent e) {

// print variable values only in SRC mode.
         if (mode != MODE_SRC) return null;

// print tooltips only if debuggee is running.
         if (!jpgdbg.srcConsole.hasRun()) return null;

// mouse hover position 
         Point p = e.getPoint();
         Point absolute = MouseInfo.getPointerInfo().getLocation();
         jpgdbg.variableRollOver.setMouseOffset(p);
         jpgdbg.variableRollOver.setMouseLocation(absolute);

// get the token under the cursor
     Token token = viewToTokenList(p);
       if (token == null) return null;

// walk the tokens starting at the one under the cursor until a delimiter is
// found, building up the relevant variable in 'var'
           String var = "";
       if (token.isIdentifier() || isArrayElem(token)) {
               // Tokens are walked leftwards from the one under the cursor. Whitespace and
               // non-member operators end the expression only while brackets are balanced, so "a[i
               // + 1]" is taken whole; an unmatched separator always ends it.
               while (token != null 
                      && (!(token.isWhitespace() || isNonDelimOperator(token)) 
                          || !isBalanced())
                      && !isUnpairedSeparator(token)) {
                 var = token.getLexeme() + var;
                 token = token.getNextToken();
               }
             }

// reinitialize counts for next time
            countRightSquareBracket = 0;
            countRightParenthesis   = 0;

// ask for variable info; text, if any, will come back asynchronously.
            jpgdbg.variableRollOver.requestInfo(var);

           return null;
      }

//
// A helper function to detect possible array expressions
// Note: we may need to add other languages besides C/C++ and Fortran.
//
      private boolean isArrayElem(Token token) {

       // C and C++ index arrays with square brackets and Fortran with parentheses, so a right
       // bracket or paren can start an array-element expression.
       if (token.isSingleChar(']') && (isC() || isCPLUSPLUS()) ||
           token.isSingleChar(')')   && isFortran())
          return true;

      return false;
      }

//
// A helper function to detect if an array expression is balanced - that
// is, all brackets/parentheses seen so far are matched.
//
      private boolean isBalanced() {

       if (countRightSquareBracket == 0 && countRightParenthesis == 0)
          return true;

      return false;
      }

//
// A helper function to determine if the token is an operator that ends a
// variable expression, i.e. any operator other than the one joining member
// names ('.' in C, '%' in Fortran).
//
   private boolean isNonDelimOperator(Token token) {

      // C++ is not checked here, so in a C++ file no operator counts as a delimiter. The braces
      // keep each inner if from taking the else that follows.
      if (isOperator(token))
         if (isC()) 
            { if (!token.isSingleChar('.'))
                 return true; }
         else if (isFortran()) 
            { if (!token.isSingleChar('%'))
                 return true; }
      return false;
   }

//
// A routine to determine if a token is unpaired.
//

    private boolean isUnpairedSeparator(Token token) {

      // In C and C++ any parenthesis ends the expression. A left square bracket closes one right
      // bracket already passed; going below zero means the left bracket has no partner in the
      // expression, so the walk stops.
      if (isC() || isCPLUSPLUS()) {
           if (token.isSingleChar('(') || token.isSingleChar(')'))
              return true;
           if (token.isSingleChar('['))
              countRightSquareBracket--; 
           else if (token.isSingleChar(']'))
              countRightSquareBracket++;

          if (countRightSquareBracket < 0) return true;
      } 
      else if (isFortran()) {
           // In Fortran parentheses play the array role, so they are counted the same way as
           // square brackets in C.
           if (token.isSingleChar('('))
              countRightParenthesis--; 
           else if (token.isSingleChar(')'))
              countRightParenthesis++;

          if (countRightParenthesis < 0) return true;
      }

      return false;
    }

    private boolean isC() {
      return syntax.equals(SyntaxConstants.SYNTAX_STYLE_C);
   }

    private boolean isCPLUSPLUS() {
      return syntax.equals(SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS);
    }

   private boolean isFortran() {
      return syntax.equals(SyntaxConstants.SYNTAX_STYLE_FORTRAN);
   }
   } // end of class TextRollover


//
// Create the context menu that pops up when the gutter is right-clicked on a
// line without a breakpoint.
//

   private void initGutterContextMenu() {
   
   gutterContextMenu = new JPopupMenu();
  
   // The action objects are per instance, so this null check always succeeds in the constructor
   // and each text area gets its own action bound to its own gutter target.
   if (hitCountAction == null) 
      hitCountAction = 
        new HitCountAction("Set Hit Count Breakpoint...", null, KeyEvent.VK_H, null);

   gutterContextMenu.add(hitCountAction);
   }

   private void initGutterBpContextMenu() {
  
   gutterBpContextMenu = new JPopupMenu();

   if (deleteBreakpointAction == null) 
      deleteBreakpointAction = 
        new DeleteBreakpointAction("unbreak", "Delete Breakpoint", null,
                                   KeyEvent.VK_D, null);

   gutterBpContextMenu.add(deleteBreakpointAction);
   }

   private void modifyContextMenu() {

   JPopupMenu popup = rTextArea.getPopupMenu();
 
   int ncomp = popup.getComponentCount();
      // The stock text-area popup is expected to hold exactly 11 components; items 4, 8 and 10 are
      // reused below by index, so any other count would pick the wrong items or throw. On a
      // mismatch the stock menu is left untouched.
      if (ncomp != 11) {
         jpgdbg.err.report(1, 3, "DbgTextArea::createContextMenu: Unexpected number (" 
                          + ncomp + ") of menu items.", null);
         return;
    }

   // These actions are static and shared by every DbgTextArea, so they are built once, by the
   // first instance whose menu passes the count check.
   if (callAction == null) {
         callAction = new CallAction("Call Routine", null, KeyEvent.VK_R, null);
         breakAction = 
            new CmdAction("break", "Break In", null, KeyEvent.VK_B, null);
         printAction = 
            new PrintAction("print", "Print", null, KeyEvent.VK_P, null);
         printAddrAction = 
            new PrintAction("print &", "Addr", null, KeyEvent.VK_A, null);
         printAsciiAction = 
            new PrintAction("ascii", "Ascii", null, KeyEvent.VK_C, null);
         printBinAction = 
            new PrintAction("bin", "Bin", null, KeyEvent.VK_B, null);
         printDecAction = 
            new PrintAction("dec", "Dec", null, KeyEvent.VK_D, null);
         printHexAction = 
            new PrintAction("hex", "Hex", null, KeyEvent.VK_H, null);
         printOctAction = 
            new PrintAction("oct", "Oct", null, KeyEvent.VK_O, null);
         printPtrAction = 
            new PrintAction("print *", "Print *", null, KeyEvent.VK_R, null);
         printStringAction = 
            new PrintAction("string", "String", null, KeyEvent.VK_S, null);
         typeOfAction = 
            new PrintAction("whatis", "Type of", null, KeyEvent.VK_T, null);
         findAction = 
            new SendAction("line", "Find Routine", null, KeyEvent.VK_F, null);
      }

 // save 3 of the original menu items
   Component copyItem = popup.getComponent(4);
   Component selectAllItem = popup.getComponent(8);
   Component foldingItem = popup.getComponent(10);

// out of the old stuff
   popup.removeAll();

   JMenu printOptionsMenu = new JMenu();
      printOptionsMenu.setText("Print Options");
      printOptionsMenu.setMnemonic('O');
      printOptionsMenu.add(printPtrAction);
      printOptionsMenu.add(printStringAction);
      printOptionsMenu.add(printBinAction);
      printOptionsMenu.add(printOctAction);
      printOptionsMenu.add(printHexAction);
      printOptionsMenu.add(printDecAction);
      printOptionsMenu.add(printAsciiAction);
      printOptionsMenu.add(printAddrAction);

// print selected var
     popup.add(printAction);
// "Print Options" submenu
     popup.add(printOptionsMenu);
// print "Type of"
     popup.add(typeOfAction);
     
     popup.add(new JSeparator());

// break here
     popup.add(breakAction);
// find routine
     popup.add(findAction);
// call routine
     popup.add(callAction);

     popup.add(new JSeparator());

// put back the saved old items
     popup.add(copyItem);
     popup.add(selectAllItem);

     popup.add(new JSeparator());

     popup.add(foldingItem);

     rTextArea.setPopupMenu(popup);
   }
   
//
// Handle the coloring of the text and line numbers. 
//

   public void colorize(boolean isDefaultLAndF) {

      if (isDefaultLAndF) rTextArea.restoreDefaultSyntaxScheme();
      else disableSyntaxColoring(Color.BLACK);

// Select the style of text to draw. This redraws with colors
      rTextArea.setSyntaxEditingStyle(syntax);
   }

   public void colorizeLineNumbers() {
    // The gutter is colored only once per SRC file; after hasLines turns true later calls do
    // nothing. DIS and MIX gutters are labeled in loadFileDis instead.
    if (mode == MODE_SRC && !hasLines) {
// check if pgdbg has info about text file
         hasLines = jpgdbg.srcLineConsole.hasLines(filePgdbg);

// color the gutter line numbers from the src line info
      if (hasLines) {
      int n = rTextArea.getLineCount();
            ArrayList colors = 
               jpgdbg.srcLineConsole.colorSrcLines(filePgdbg, n, 
                                                   Color.BLACK, Color.GRAY);
            if (colors != null) sp.getGutter().setLineNumberFormatter(executableLineNumbers(colors));
      }
   }
   }

//
// A routine that returns the line of the text line containing the caret.
// Note that 'getCaretLineNumber' returns a 0-based index, not a line number.
//
   public int getCurrentLine() {
      // Returns a 0-based index, so line 1 of the file gives 0.
      return rTextArea.getCaretLineNumber();
   }

//
// Accessors
//
   public String getFile() {return file;}

   public String getFileNoPath() { return fileNoPath; }

   public String getFilePgdbg() { return filePgdbg; }

   public int getGutterTargetLine() { return gutterTargetLine; }
   public String getGutterTargetAddr() { return gutterTargetAddr; }

   public int getGutterWidth() { return sp.getGutter().getWidth(); }

   public String getFunc() { return func; }

   public int getLineCount() {return rTextArea.getLineCount();}

   public int getMode() {return mode;}

   public RTextScrollPane getScrollPane() { return sp; }

   public String getSelectedText() { return rTextArea.getSelectedText(); }

   private String getSyntaxType(String file) {
   int lastDot = file.lastIndexOf(".");

   String ext = "";
      if (lastDot >= 0) ext = file.substring(lastDot + 1);

      // Any extension shorter than 4 chars starting with "f" counts as Fortran, e.g. "f", "f90",
      // "for"; "f2003" is too long and gets no style. Matching is case-sensitive, so "F90" and "C"
      // get no style.
      if (ext.isEmpty()) return SyntaxConstants.SYNTAX_STYLE_NONE;
      else if (ext.length() < 4 && ext.startsWith("f"))
         return SyntaxConstants.SYNTAX_STYLE_FORTRAN;
      else if (ext.equals("c") || ext.equals("h"))
         return  SyntaxConstants.SYNTAX_STYLE_C;
      else if (ext.equals("cpp"))
         return  SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS;
      else if (ext.equals("cuf"))
         return SyntaxConstants.SYNTAX_STYLE_FORTRAN;
      else if (ext.equals("s"))
         return SyntaxConstants.SYNTAX_STYLE_ASSEMBLER_X86;
      else return SyntaxConstants.SYNTAX_STYLE_NONE;
   }

   public RSyntaxTextArea getTextArea() { return rTextArea; }

//
// A routine to determine if 'addr' has a corresponding disassembly in this
// text area.
//
   public boolean hasAddress(long addr) {
    if (mode == MODE_SRC) return false;

// check if the address is present; if so, return the status.
    return addrMap.containsKey(addr);
   }

   public boolean hasLines() { return hasLines; }
//
// loadFile - load a src file for viewing.
//
   public void loadFile(String file, boolean isDefaultLAndF) {

      dbgTrace.print("loadFile: " + file);
      File fnode = new File(file);
    // Rejects directories and paths that do not name an existing regular file before any state
    // changes.
    if (fnode.isDirectory() || !fnode.isFile()) {
        jpgdbg.err.report(1, 3, 
                   "DbgTextArea::loadFile: " + 
                    file + " does not appear to be a valid file.", null);
        return;
    }

    // Source loading is for SRC tabs only; DIS and MIX tabs are filled by loadFileDis.
    if (mode != MODE_SRC) {
     jpgdbg.err.report(1, 3, "DbgTextArea::loadFile: unexpected mode (" + mode + ").", 
                 null);
        return;
    }
      // file holds the absolute path for display, while filePgdbg keeps the path as passed, since
      // that is the name pgdbg is queried with.
      this.file = fnode.getAbsolutePath();
      filePgdbg = file;
     fileNoPath = fnode.getName();

// adjust 'syntax'
      syntax = getSyntaxType(fileNoPath);

// read the file into the text area
      // try-with-resources closes the reader whether or not read throws.
      try (BufferedReader reader = new BufferedReader(new FileReader(fnode))) {
           rTextArea.read(reader, null);
           rTextArea.setCaretPosition(0);
      } catch (IOException ex) {
            jpgdbg.err.report(1, 3, 
                       "DbgTextArea::loadFile: Could not read file " 
                        + file, ex);
            return;
    }

      // Line-number coloring comes before colorize so the gutter map is in place when the text is
      // restyled.
      colorizeLineNumbers();
      colorize(isDefaultLAndF);
   }

//
// loadFileFromString - load a src file for viewing.
//
   public void loadFileFromString(String file, String content, 
                                  boolean isDefaultLAndF) {

      dbgTrace.print("loadFileFromString: " + file);

    if (mode != MODE_SRC) {
     jpgdbg.err.report(1, 3, 
                "DbgTextArea::loadFileFromString: unexpected mode (" + mode + ").", 
                 null);
        return;
    }
   this.file = file;
   filePgdbg = file;

  // Only "/" is treated as a separator. A trailing slash, as in "dir/", leaves the whole string as
  // fileNoPath rather than an empty name.
  int slash = file.lastIndexOf("/");
  if (slash >= 0 && slash != file.length() - 1)
     fileNoPath = file.substring(slash + 1);
  else
     fileNoPath = file;

// adjust 'syntax'
      syntax = getSyntaxType(fileNoPath);

// read the file into the text area
      BufferedReader reader = new BufferedReader(new StringReader(content));
      try {
         rTextArea.read(reader, null);
         rTextArea.setCaretPosition(0);
           reader.close();
      }
      catch (IOException ex) {
         ex.printStackTrace();
          UIManager.getLookAndFeel().provideErrorFeedback(rTextArea);
          return;
      }

      colorizeLineNumbers();
       colorize(isDefaultLAndF);
   }

//
// loadFileDis - from a MixedMap, load disassembly and maybe src (depends on
// mode) to a text area.
//
   public void loadFileDis(MixedMap mmap, DbgTextArea textSourceLeft) {

      file = mmap.getFile();
      filePgdbg = file;
      func = mmap.getFunc();
      dbgTrace.print("loadFileDis: " + file + ", " + func);

      StringBuilder buffer = new StringBuilder();

// gutter label for each displayed line (src line number, or empty)
    int nlines = mmap.getLastSrcLine() - mmap.getFirstSrcLine() + 1 +
                 mmap.getNumDisLines();
    ArrayList<String> map = new ArrayList<String>(nlines);

// maximum line label length
 int maxLen = 0;

// append a line to the buffer and also save mapping to 'asmLines'
   int j = 0;
    for (MixedLine line : mmap.getLines()) {
      // Address 0 marks a source line record; any nonzero address is a disassembly line.
      if (line.address != 0) { // disassembly line

// "0x..." followed by 4 blanks, for the buffer and the map
       String addrStr = "0x" + Long.toHexString(line.address) + "    ";
         // The address string is always stored in asmLines, even when showAddrs hides it in the
         // text.
         if (showAddrs) buffer.append(addrStr);
         if (showBytecode) buffer.append(line.bytecode);
         buffer.append(line.dis).append("\n");
// index into asmLines
         addrMap.put(line.address, j++);
// add address to asmLines
         asmLines.add(addrStr);
// add to gutter label array, nothing for disas lines
         map.add("");
        continue;
      }
    
// src lines are displayed only in MIX mode.
      if (mode != MODE_MIX) continue;
    if (line.first < 0 || line.last < 0) continue;

// get the associated src text from the source code viewer.
    try {
         RSyntaxTextArea rtaTextArea = textSourceLeft.getTextArea();
         int nlines2 = rtaTextArea.getLineCount();

// is this line in the src file?
         if (line.first <= 0 || line.first >= nlines2) continue;

// note: 'first' and 'last' are line numbers starting at 1, while text area
//       lines start at 0.
     for (int i = line.first - 1; i <= line.last - 1; i++) {
          int beginOffset = rtaTextArea.getLineStartOffset(i);
          int endOffset = rtaTextArea.getLineEndOffset(i);
          String text = rtaTextArea.getDocument().getText(beginOffset, 
                                                     endOffset - beginOffset);
          if (text.endsWith("\n")) buffer.append(text); // don't do 2 newlines
          else buffer.append(text).append("\n");

// add src line number label
          String said = Integer.toString(i+1);
          // Widest label, e.g. 3 for line 123, passed to the gutter to size the line-number
          // column.
          if (said.length() > maxLen) maxLen = said.length();
        asmLines.add(said);

// add src line number to gutter label array.
        map.add(said);

// keep j and asmLines correlated
              j++;
          }
    } catch (BadLocationException ex) {
       ex.printStackTrace();
    }
      }
    
// read the buffer into the text area
       BufferedReader reader = 
         new BufferedReader(new StringReader(buffer.toString())); 
       try {
         rTextArea.read(reader, null);
// don't think this is necessary
         rTextArea.setSyntaxEditingStyle(syntax);
       rTextArea.setCaretPosition(0);
         reader.close();
      } catch (IOException ex) {
             ex.printStackTrace();
             UIManager.getLookAndFeel().provideErrorFeedback(rTextArea);
             return;
      }

// Set up label array. In a MIX mode textarea only the src lines get a
// label; the disassembly lines get none.
      if (mode == MODE_MIX) sp.getGutter().setLineNumberFormatter(lineLabels(map, maxLen));

// highlight the src lines in MIX mode to set them apart from the disassembly
      if (mode == MODE_MIX) {
    Color c = new Color(235, 235, 235);
       int n = map.size();
       for (int i = 0; i < n; i++) {
           // Empty labels belong to disassembly lines, so only source lines get the grey
           // background.
           if (map.get(i).isEmpty()) continue;
        try {
                rTextArea.addLineHighlight(i, c);
          } catch (BadLocationException e) {
             e.printStackTrace();
           }
         }
        }
   }

//
// A routine which handles viewing the two types of line out-of-view
// situations:
//    1) the line is hidden from view because its outside the view space and
//       needs to be scrolled to
//    2) the line is hidden from view because the line resides inside a
//       elided fold region.
//

    private void centerIfAppropriate(int caret, boolean hiliteLine) {

        boolean newFoldRevealed = false;

      // The caret moves before the fold check, since the check works from the caret offset.
      rTextArea.setHighlightCurrentLine(hiliteLine);

        // Make sure the caret's offset is within an expanded fold region
        rTextArea.setCaretPosition(caret);
        FoldManager fm = rTextArea.getFoldManager();
        if (fm.isCodeFoldingSupportedAndEnabled()) {
            // True when a collapsed fold had to be opened; the view is then recentered even if the
            // caret's rectangle already reads as visible.
            newFoldRevealed = fm.ensureOffsetNotInClosedFold(caret);
        }

        try {

         // the view rectangle of the caret
         Rectangle r = rTextArea.modelToView(caret);
         if (r==null) return;

         Rectangle vr = rTextArea.getVisibleRect();

            // nothing to do if the line is visible and no fold was opened
            if (!newFoldRevealed && vr.contains(r))
            return;

            // center the view on the caret
         vr.x = r.x - (vr.width-r.width)/2;
            vr.y = r.y - (vr.height-r.height)/2;

// don't scroll past bounds of document
            Rectangle bounds = rTextArea.getBounds();  // screen relative
         Insets i = rTextArea.getInsets();
         // The bounds are moved to the origin and shrunk by the insets so the clamp below works in
         // text-area coordinates rather than parent coordinates.
         bounds.x = i.left;
         bounds.y = i.top;
         bounds.width -= (i.left + i.right);
         bounds.height -= (i.top + i.bottom);

         if (vr.x<bounds.x)
                vr.x = bounds.x;
         if (vr.x+vr.width>bounds.x+bounds.width)
                vr.x = bounds.x+bounds.width-vr.width;

         if (vr.y<bounds.y)
                vr.y = bounds.y;
         // Applied after the top clamp, so a document shorter than the view can end with a
         // negative y.
         if (vr.y+vr.height>bounds.y+bounds.height)
                vr.y = bounds.y+bounds.height-vr.height;

            rTextArea.scrollRectToVisible(vr);
        } catch (BadLocationException ex) {
         jpgdbg.err.report(1, 3, 
                    "DbgTextArea::centerIfNecessary: BadLocationException at offset " 
                     + caret, null);
            return;
        }

    }

//
// A routine to clear a breakpoint icon from the gutter. If the icon is
// a composite of breakpoint and tracking arrow, then the icon is
// replaced with one without the breakpoint.
//
   public void clearIconBP(int lineNoPgdbg, long addr) {

      dbgTrace.print("clearIconBP: " + lineNoPgdbg + ", " + Long.toHexString(addr));

// Get line, and convert to a _0-based_ number
      int lineNoTextArea = getLineTextArea(lineNoPgdbg, addr);
   Gutter gutter = sp.getGutter();

// get all icons associated with line of interest
         GutterIconInfo icons[];
         try {
            icons = iconRowHeader(gutter).getTrackingIcons(lineNoTextArea);
         } catch (BadLocationException ex) {
            jpgdbg.err.report(1, 3, 
                       "DbgTextArea::clearIcon: cannot clear image from line " + 
                       lineNoTextArea, null);
            return;
      }

      int iconIndex = getIconIndex(icons);
      if (iconIndex < 0) return;

         GutterIconInfo t = icons[iconIndex];

// get the breakpoint part of the icon and remove the icon
    Icon ic = t.getIcon();
      gutter.removeTrackingIcon(t);

// if can replace with image with pc arrow, then add back icon
    if (images.isIconComposite(ic)) {
         ic = images.getIconWithoutBP(ic);
            try {
            gutter.addLineTrackingIcon(lineNoTextArea, ic);
      } catch (BadLocationException ex) {
            jpgdbg.err.report(1, 3, 
                       "DbgTextArea::clearIconBP: cannot set an image at line " + 
                       lineNoTextArea, null);
         return;
      }  
    }
   }

//
// A routine to determine if an icon is present and return its index. If its
// not present the routine return -1; 
//

    private int getIconIndex(GutterIconInfo[] icons) {

       if (icons == null) return -1;

// get index of pgdbg image among possibly several icons
       int n = icons.length;
       // Returns the first icon that has an image; later icons on the same line are ignored.
       for (int i = 0 ; i < n; i++)
            if (icons[i].getIcon() != null) return i;

      return -1;
   }

//
// A routine to determine line number within the textarea; it is derived from
// the pgdbg line number if this is SRC mode and from the HashMap if its MIX
// or DIS mode.
//
   private int getLineTextArea(int lineNoPgdbg, long addr) {

      // In SRC mode the pgdbg line is 1-based and becomes 0-based here; in other modes the line
      // comes from addrMap and the line argument is ignored.
      if (mode == MODE_SRC) return lineNoPgdbg - 1;
    else return addrMap.get(addr);
   }

   private Icon getIconAtLine(int lineNoTextArea) {
        Gutter gutter = sp.getGutter();
      GutterIconInfo[] icons;

        try {
            icons = iconRowHeader(gutter).getTrackingIcons(lineNoTextArea);
        } catch (BadLocationException ex) {
            jpgdbg.err.report(1, 3, 
                       "DbgTextArea::getIcon: cannot get tracking icons from line " + 
                       lineNoTextArea, null);
            return null;
         }
      int iconIndex = getIconIndex(icons);
      if (iconIndex >= 0) return icons[iconIndex].getIcon();
      else return null;
   }

   private boolean lineInStack(int lineNoTextArea) {
      Icon ic = getIconAtLine(lineNoTextArea);
      if (ic == null) return false;

      return images.hasArrow(ic); 
   }

//
// Scroll so that the given (0-based) line is in view, centering it if
// necessary.
//
    public void scrollToView(int jLineOfCaller) {

         // Negative lines mean nothing to show and are skipped without reporting an error.
         if (jLineOfCaller < 0) return;

      int caret = -1;
        try {
            caret = rTextArea.getLineStartOffset(jLineOfCaller);
        } catch (BadLocationException ex) {
         jpgdbg.err.report(1, 3, 
                    "DbgTextArea::scrollToView: BadLocationException at line " 
                     + jLineOfCaller, null);
         return;
      }
       centerIfAppropriate(caret, false);

       rTextArea.setLineWrap(false);
    }

//
// set one breakpoint icon at 'line'. 
// Return the line number in the text area that the icon was set at.
//
public int setIconBP(int line, long addr) {

   // 0 selects the breakpoint icon in EditorImages; setIcon also uses 1 for the displacement arrow
   // and 2 for the pc arrow.
   return setIcon(line, addr, 0);
   }

//
// set one icon at 'line'.
// Return the line number in the text area that the icon was set at.
//
   private int setIcon(int line, long addr, int icon) {

       dbgTrace.print("setIcon pgdbg line: " + line 
                      + ", addr: 0x" + Long.toHexString(addr) + ", icon: " + icon);

// get line number for GUI
       int lineNoTextArea = getLineTextArea(line, addr);
   
     Gutter gutter = sp.getGutter();
       GutterIconInfo[] icons;

    try {
           icons = iconRowHeader(gutter).getTrackingIcons(lineNoTextArea);
       } catch (BadLocationException ex) {
           jpgdbg.err.report(1, 3, 
                      "DbgTextArea::setIcon: cannot get tracking icons from line " + 
                       lineNoTextArea, null);
         return -1;
       }

       Icon ic = null;

// may already be an icon present at line. If so, delete it - but merge
// it with the icon being added.
       int iconIndex = getIconIndex(icons);
       if (iconIndex < 0) {
         ic = EditorImages.getIcon(icon);
    }
       else {

// get the icon, join it with what we're adding, erase icons and add back icon
         ic = images.getMergedIcon(icons[iconIndex].getIcon(), icon);
   
// clear existing icon - this will clear breakpoint icon as well.
            gutter.removeTrackingIcon(icons[iconIndex]);
       }

// add the icon at the line.
       try {
         gutter.addLineTrackingIcon(lineNoTextArea, ic);
       } catch (BadLocationException ex) {
           jpgdbg.err.report(1, 3, 
                      "DbgTextArea::setIcon: cannot set an image at line " + 
                       lineNoTextArea, null);
         return -1;
           }

       return lineNoTextArea;
   }

//
// Refresh each textarea with the latest breakpoint information.
//
   public int updateGutterIcons(HashMap<Long, Breakpoint> hashMap, long pc, 
                                long disp, int lineNoPgdbg, long addrHere) {

      dbgTrace.print("updateGutterIcons pc: 0x" + Long.toHexString(pc) 
                     +", disp: 0x" + Long.toHexString(disp) + ", line: " + lineNoPgdbg);

// remove all displayed icons before adding any new ones
      sp.getGutter().removeAllTrackingIcons();

// turn off line highlighting
      rTextArea.setHighlightCurrentLine(false);

// insert breakpoint symbol
    if (hashMap != null) {
     Iterator<Breakpoint> itr = hashMap.values().iterator(); 
      while (itr.hasNext()) {
       Breakpoint bp = itr.next();

// do only the breakpoint belonging to this file
         if (mode == MODE_SRC) {
        // Breakpoints are matched by the pgdbg file name, not the absolute path.
        if (filePgdbg.equals(bp.getFilename())) 
             setIconBP(bp.getLineno(), bp.getAddress());
            }
            else {
          long addr = bp.getAddress();
          if (addrMap.containsKey(addr))
          setIconBP(bp.getLineno(), addr);
         }
      }
    }

// lines to display tracking icons at. -1 => line is not in this file
      int lineNoPC = -1; // (pc)
    int lineNoDisp = -1; // (disp)

      if (mode == MODE_SRC) {

// get lines containing source code
      if (jpgdbg.srcLineConsole.hasLines(filePgdbg)) {
// get line number _at_ this pc
            if (pc > 0) lineNoPC = bestFitSrcLine(pc, lineNoPgdbg);

// is there a different line under displacement?
            if (disp > 0 && disp != pc) {
            lineNoDisp = bestFitSrcLine(disp, lineNoPgdbg);
          }
         }
      }  // MIX or DIS mode
      else {
         if (pc > 0 && addrMap.containsKey(pc))
            lineNoPC = addrMap.get(pc);
   
   // is there a different line under displacement
         if (disp > 0 && disp != pc && addrMap.containsKey(disp))
            lineNoDisp = addrMap.get(disp);
   }

// insert pc icon symbol unless the displacement line is the same line, and
// the displacement icon symbol.
      if (lineNoPC >= 0 && lineNoPC != lineNoDisp) 
    setIcon(lineNoPC, pc, 2);
      if (lineNoDisp >= 0) 
    setIcon(lineNoDisp, disp, 1);

// line to bring into view: the displacement line, else the pc line, else
// 'lineNoPgdbg'.
// Caution: rtaTextArea lines start at 0 but pgdbg lines start at 1
      int fold = -1;
      if (lineNoDisp >= 0) fold = lineNoDisp;
      else if (lineNoPC >= 0) fold = lineNoPC;
      else if (lineNoPgdbg >= 0) fold = lineNoPgdbg;

         // Only SRC lines are 1-based here, so only they are reduced. If nothing was found the
         // result is -1, or -2 in SRC mode; scrollToView ignores any negative value.
         if (mode == MODE_SRC) fold--;

      return fold;
   }

   private int bestFitSrcLine(long pc, int lineNoPgdbg) {

      // An exact pc-to-line match is preferred; the nearest line is the fallback, and may itself
      // be -1 if none is known.
      int line = jpgdbg.srcLineConsole.exactSrcLine(filePgdbg, pc);
    if (line == -1)
         line = jpgdbg.srcLineConsole.nearestSrcLine(filePgdbg, pc);

      return line;
   }

//
// Dump contents of this object to STDOUT
//
   private void dumpTextArea() {

      StringBuilder buffer = new StringBuilder("DbgTextARea: ");
      switch (mode) {
        case MODE_SRC:
         buffer.append("src");
            break;
        case MODE_DIS:
         buffer.append("dis");
            break;
        case MODE_MIX:
         buffer.append("mix");
            break;
        default:
            buffer.append("unexpected mode");
            break;
    }
     if (mode != MODE_SRC) {
        if (showAddrs) buffer.append(", show addrs");
        else buffer.append(", hide addrs");

        if (showBytecode) buffer.append(", show bytecode");
        else buffer.append(", hide bytecode");
     }
   System.out.println(buffer.toString());
   }

// Menu actions
   private class CallAction extends MenuAction {
      private static final long serialVersionUID = 1L;

      public CallAction(String name, String accel, Integer mnemonic, 
                        KeyStroke keyStroke) {
         super(name, null, accel, mnemonic, keyStroke);
      }
      public void actionPerformed(ActionEvent e) { 

      editor.showCallDialog(true);
      }
   }

private class PrintAction extends MenuAction {
   private String cmd;
   private static final long serialVersionUID = 1L;

   public PrintAction(String cmd, String name, String accel, Integer mnemonic, 
                      KeyStroke keyStroke) {
       super(name, null, accel, mnemonic, keyStroke);
      this.cmd = cmd;
   }
   public void actionPerformed(ActionEvent e) { 

      editor.openSubwinForCmdWithText(cmd);
   }
}

private class SendAction extends MenuAction {
   private String cmd;
   private static final long serialVersionUID = 1L;

   public SendAction(String cmd, String name, String accel, Integer mnemonic, 
                      KeyStroke keyStroke) {
       super(name, null, accel, mnemonic, keyStroke);
      this.cmd = cmd;
   }
   public void actionPerformed(ActionEvent e) { 

      editor.sendCmdWithText(cmd);
   }
}

private class HitCountAction extends MenuAction {
   private static final long serialVersionUID = 1L;

   public HitCountAction(String name, String accel, Integer mnemonic, 
                      KeyStroke keyStroke) {
       super(name, null, accel, mnemonic, keyStroke);
   }
   public void actionPerformed(ActionEvent e) { 

    editor.showHitCountDialog(true);
  }
}

private class CmdAction extends MenuAction {
   private String cmd;
   private static final long serialVersionUID = 1L;

   public CmdAction(String cmd, String name, String accel, Integer mnemonic, 
                    KeyStroke keyStroke) {
       super(name, null, accel, mnemonic, keyStroke);
      this.cmd = cmd;
   }
   public void actionPerformed(ActionEvent e) { 

      editor.sendActionCmdWithText(cmd);
   }
}

private class DeleteBreakpointAction extends MenuAction {
   private static final long serialVersionUID = 1L;

   public DeleteBreakpointAction(String cmd, String name, String accel, 
                                 Integer mnemonic, KeyStroke keyStroke) {
       super(name, null, accel, mnemonic, keyStroke);
   }
   public void actionPerformed(ActionEvent e) { 

       // Uses the line or address saved by the last gutter press, so it acts on whatever line was
       // right-clicked before the menu opened.
       if (mode == MODE_SRC) {
         editor.clearBreakpoint(filePgdbg, gutterTargetLine);
       }
      else {
         editor.clearBreakpoint(gutterTargetAddr);
       }
  }
}


   // The gutter's icon-row header: it takes the breakpoint clicks and holds the tracking icons.
   private static IconRowHeader iconRowHeader(Gutter gutter) {
      for (Component c : gutter.getComponents())
         if (c instanceof IconRowHeader) return (IconRowHeader) c;
      return null;
   }

   // The token under the point, whose getNextToken() walks left to the start of its line.
   private Token viewToTokenList(Point p) {
      int offs = rTextArea.viewToModel(p);
      if (offs < 0) return null;
      Token chain = null;
      try {
         Token t = rTextArea.getTokenListForLine(rTextArea.getLineOfOffset(offs));
         for (; t != null && t.isPaintable(); t = t.getNextToken()) {
            TokenImpl copy = new TokenImpl(t);
            copy.setNextToken(chain);
            chain = copy;
            if (t.containsPosition(offs)) return chain;
         }
      } catch (BadLocationException ex) { }
      return null;
   }

   // Operators by token type; token makers that type them as identifiers (Fortran) by their
   // single character.
   private static boolean isOperator(Token token) {
      return token.getType() == TokenTypes.OPERATOR
             || (token.length() == 1 && "+-*/=%.<>&|!^~".indexOf(token.charAt(0)) >= 0);
   }

   // Every token in one colour; the tokens themselves stay for the roll-over.
   private void disableSyntaxColoring(Color color) {
      SyntaxScheme scheme = (SyntaxScheme) rTextArea.getDefaultSyntaxScheme().clone();
      for (int i = 0; i < scheme.getStyleCount(); i++)
         if (scheme.getStyle(i) != null) scheme.getStyle(i).foreground = color;
      rTextArea.setSyntaxScheme(scheme);
   }

   // Gutter labels: the numbers of the executable lines (BLACK in colors), blank for the others.
   private static LineNumberFormatter executableLineNumbers(ArrayList<Color> colors) {
      ArrayList<String> labels = new ArrayList<String>(colors.size());
      for (int i = 0; i < colors.size(); i++)
         labels.add(Color.BLACK.equals(colors.get(i)) ? String.valueOf(i + 1) : "");
      return lineLabels(labels, String.valueOf(colors.size()).length());
   }

   // Gutter labels: one per displayed line, blank past the list.
   private static LineNumberFormatter lineLabels(final ArrayList<String> labels, final int maxLen) {
      return new LineNumberFormatter() {
         public String format(int lineNumber) {
            return lineNumber - 1 < labels.size() ? labels.get(lineNumber - 1) : "";
         }
         public int getMaxLength(int maxLineNumber) { return maxLen; }
      };
   }
}

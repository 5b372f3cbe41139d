/*
 * Provides a modeless find dialog that searches the editor's current RSyntaxTextArea through the
 * RSyntaxTextArea SearchEngine. One SearchContext holds the options. The constructor fills it from
 * its arguments and copies it into the widgets, and showDialog copies it into them again.
 * updateContext copies the widgets back into it before each search and on close. Find runs one
 * search and Find All runs the same search with mark-all on; both report an empty string or no
 * match in the label above the buttons. The public getters and setters work on the widgets
 * directly, not on the context.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;
import org.fife.ui.rtextarea.SearchResult;

//-------------------------------------------------------------------------------
// FindDialog - display the search dialog box
//
// Usage:  use constructor to initialize and use showDialog to display
//-------------------------------------------------------------------------------

public class FindDialog extends JDialog {

  private static final long	serialVersionUID	= 1L;

  /**
   * Rigid-area spacer sizes: 5 and 20 pixels wide between the buttons and around the find field,
   * and 5 pixels tall between the message label and the button row.
   */
  private static final Dimension dimH5 = new Dimension(5, 0);
  private static final Dimension dimH20 = new Dimension(20, 0);
  private static final Dimension dimV5 = new Dimension(0, 5);

  /**
   * Line color of the matte borders drawn under the Direction, Scope and Options titles.
   */
  private final Color titledBorderColor = Color.gray;

  /**
   * Keeps the search string and options between searches. showOptions reads it into the widgets
   * and updateContext writes the widgets back into it.
   */
  private SearchContext context;
  /**
   * Asked for the text area at the time of each search, so the target is whatever getCurrTextArea
   * returns at that moment.
   */
  private JpgdbgEditor editor;
  /**
   * Editable combo box, so the text the user types becomes the selected item that updateContext
   * reads as the search string.
   */
  private JComboBox findField;
  private JRadioButton forwardButton;
  private JRadioButton backwardButton;
  private JRadioButton documentButton;
  private JRadioButton selectionButton;
  private JCheckBox caseBox;
  private JCheckBox wordBox;
  private JCheckBox wrapBox;
  private JCheckBox regexBox;
  private JLabel msgField;
  private JButton findButton;
  
  //-------------------------------------------------//
  // Constructor 
  //-------------------------------------------------//
  public FindDialog(Frame frame, JpgdbgEditor editor, 
                    boolean forward, boolean selOnly, boolean matchCase, boolean wordOnly,
                    boolean wrap, boolean regEx) {
    
    setLayout(new BorderLayout());
	  // Modeless, so the user can keep working in the editor while the dialog is open, and
	  // setVisible in showDialog does not block.
	  setModalityType(Dialog.ModalityType.MODELESS);
	  setSize( 390, 340 );
	  setLocationRelativeTo(frame);
	  setTitle("Find");
    this.editor = editor;
    // The three panels create every widget field, so they must exist before showOptions below
    // reads the context into those fields.
    add(createFindPanel(), BorderLayout.NORTH); 
    add(createConfigPanel(), BorderLayout.CENTER); 
    add(createButtonPanel(), BorderLayout.SOUTH); 
		// The context is built only after the panels exist. The widgets start from the same
		// options, since the settings are saved from them on exit even if the dialog never opened.
		createSearchContext(forward, selOnly, matchCase, wordOnly, wrap, regEx);
		showOptions();
		// showOptions does not touch the wrap box, so its state is set here from the argument. The
		// box is disabled, so afterwards only wrapSearch(boolean) changes it.
		wrapBox.setSelected(wrap);
    addListeners();
  }

  //-------------------------------------------------//
  // add listeners for dialog box
  //-------------------------------------------------//
	private void addListeners() {
		// Only windowClosing acts. Closing the window from its frame runs the same close path as
		// the Close button, so the options are saved into the context before disposal.
		WindowListener windowListener = new WindowListener() {
      public void windowActivated(WindowEvent arg0) {
      }

			@Override
			public void windowClosed(WindowEvent arg0) {
      }

			@Override
			public void windowClosing(WindowEvent arg0) {
				close();
      }

			@Override
			public void windowDeactivated(WindowEvent arg0) {
      }

			@Override
      public void windowDeiconified(WindowEvent arg0) {
      }

			@Override
      public void windowIconified(WindowEvent arg0) {
      }

			@Override
      public void windowOpened(WindowEvent arg0) {
      }
    };

	  addWindowListener(windowListener);
  }

	//-------------------------------------------------//
	// Create the search context from the user's options
	//-------------------------------------------------//
  private void createSearchContext(boolean forward, boolean selOnly, 
                                   boolean matchCase, boolean wordOnly,
                                   boolean wrap, boolean regEx) {
    
    // A fresh context starts with no search string; it gets one only when updateContext runs at
    // the first find.
    context = new SearchContext();
		context.setSearchForward(forward);
		context.setSearchSelectionOnly(selOnly);
		context.setMatchCase(matchCase);
		context.setWholeWord(wordOnly);
		context.setRegularExpression(regEx);
		context.setSearchWrap(wrap);
  }
  
  //-------------------------------------------------//
  // Create the search field panel 
  //-------------------------------------------------//
  private JPanel createFindPanel() {
    
    JPanel fMainPanel = new JPanel();
    fMainPanel.setLayout(new BoxLayout(fMainPanel, BoxLayout.LINE_AXIS));
    
    JPanel errorPanel = new JPanel();
    errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.LINE_AXIS));
    errorPanel.setBorder(new EmptyBorder(10, 1, 1, 1));
    errorPanel.setOpaque(false);
    
    JLabel findLabel = new JLabel("Find:");
    findField = new JComboBox();
    findField.setEditable(true);

    // The 20-pixel spacers sit on both sides of the label and the field. Along the line axis the
    // combo box takes the remaining width.
    errorPanel.add(Box.createRigidArea(dimH20));
    errorPanel.add(findLabel);
    errorPanel.add(Box.createRigidArea(dimH20));
    errorPanel.add(findField);
    errorPanel.add(Box.createRigidArea(dimH20));
    
    fMainPanel.add(errorPanel);
    return fMainPanel;
  }

  //-------------------------------------------------//
  // Create the configuration panel 
  //-------------------------------------------------//
  private JPanel createConfigPanel() {

    JPanel cMainPanel = new JPanel();
    cMainPanel.setBorder(new EmptyBorder(4, 4, 4, 4));

    JPanel propertiesPanel = new JPanel();
    propertiesPanel.setLayout(new BoxLayout(propertiesPanel, BoxLayout.PAGE_AXIS));
    propertiesPanel.setOpaque(false);
    
    JPanel directionPanel = new JPanel();
    // GridLayout(1, 2) places the Direction and Scope groups side by side in two equal halves.
    directionPanel.setLayout(new GridLayout(1, 2));
    directionPanel.setOpaque(false);
    directionPanel.add(createDirectionPanel());
    directionPanel.add(createScopePanel());
    
    JPanel optionsPanel = createOptionsPanel();

    propertiesPanel.add(directionPanel);
    propertiesPanel.add(optionsPanel);

    cMainPanel.add(propertiesPanel);
    
    return cMainPanel;
  }
  
  //-------------------------------------------------//
  // Create the direction panel with forward and backward sub panels
  //-------------------------------------------------//
  private JPanel createDirectionPanel() {

    JPanel directionPanel = new JPanel();
    directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.PAGE_AXIS));
    directionPanel.setOpaque(false);
    
    TitledBorder border = new TitledBorder(new MatteBorder(1, 1, 1, 1, titledBorderColor), "Direction");
    
    forwardButton = new JRadioButton("Forward");
    forwardButton.setMnemonic('O');
    forwardButton.setActionCommand("Forward");

    backwardButton = new JRadioButton("Backward");
    backwardButton.setMnemonic('B');
    backwardButton.setActionCommand("Backward");

    // The group keeps the two directions exclusive: selecting one clears the other. Neither is
    // selected until showOptions runs.
    ButtonGroup directionButtons = new ButtonGroup();
    directionButtons.add(forwardButton);
    directionButtons.add(backwardButton);

    directionPanel.add(forwardButton);
    directionPanel.add(backwardButton);
    directionPanel.setBorder(border);
    
    return directionPanel;
  }

  //-------------------------------------------------//
  // Create the scope panel with document and selection sub panels
  //-------------------------------------------------//
  private JPanel createScopePanel() {

    JPanel scopePanel = new JPanel();
    scopePanel.setLayout(new BoxLayout(scopePanel, BoxLayout.PAGE_AXIS));
    scopePanel.setOpaque(false);

    TitledBorder border = new TitledBorder(new MatteBorder(1, 1, 1, 1, titledBorderColor), "Scope");

    documentButton = new JRadioButton("Document");
    documentButton.setMnemonic('D');
    documentButton.setActionCommand("Document");

    selectionButton = new JRadioButton("Selection");
    selectionButton.setMnemonic('S');
    selectionButton.setActionCommand("Selection");

    // Same exclusivity for the scope buttons: either Document or Selection, never both.
    ButtonGroup scopeButtons = new ButtonGroup();
    scopeButtons.add(documentButton);
    scopeButtons.add(selectionButton);

    scopePanel.add(documentButton);
    scopePanel.add(selectionButton);
    scopePanel.setBorder(border);
    
    return scopePanel;
  }

  //-------------------------------------------------//
  // Create the option checkboxes panel 
  //-------------------------------------------------//
  private JPanel createOptionsPanel() {

    JPanel optionsPanel = new JPanel();
    // The 2x2 grid fills row by row. Case sensitive and Wrap search form the top row, and Whole
    // word and Regular expressions the bottom row.
    optionsPanel.setLayout(new GridLayout(2,2));
    optionsPanel.setOpaque(false);
    
    TitledBorder border = new TitledBorder(new MatteBorder(1, 1, 1, 1, titledBorderColor), "Options");
    
    caseBox = new JCheckBox("Case sensitive");
    caseBox.setMnemonic('C');
    
    wordBox = new JCheckBox("Whole word");
    wordBox.setMnemonic('W');

    wrapBox = new JCheckBox("Wrap search");
    wrapBox.setMnemonic('P');
    // Disabled so the user cannot toggle wrapping here. Its value comes from the constructor
    // argument or wrapSearch(boolean).
    wrapBox.setEnabled(false);

    regexBox = new JCheckBox("Regular expressions");
    regexBox.setMnemonic('G');
    
    optionsPanel.setBorder(border);
    optionsPanel.add(caseBox);
    optionsPanel.add(wrapBox);
    optionsPanel.add(wordBox);
    optionsPanel.add(regexBox);
    
    return optionsPanel;
  }

  //-------------------------------------------------//
  // Create the button panel with error message field 
  //-------------------------------------------------//
  private JPanel createButtonPanel() {
    
    JPanel bMainPanel = new JPanel();
    bMainPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.setOpaque(false);
      
    findButton      = new JButton("  Find  ");
    // Find and Find All share one method and differ only in the mark-all flag passed to it.
    findButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        find(false);
      }
    });
   
    JButton findAllButton   = new JButton("Find All ");
    findAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        find(true);
      }
    });
  
    // Closing by button goes through the same close method as the window's close box.
    JButton closeButton   = new JButton("  Close   ");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
     
    buttonPanel.add(findButton);
    buttonPanel.add(Box.createRigidArea(dimH5));
    buttonPanel.add(findAllButton);
    buttonPanel.add(Box.createRigidArea(dimH5));
    buttonPanel.add(closeButton);
   
    JPanel msgPanel = new JPanel();
    msgPanel.setLayout(new BorderLayout());
    msgPanel.setOpaque(false);

    // Starts empty and holds short status text from find. showDialog, close and every new search
    // clear it.
    msgField = new JLabel("");
    msgField.setForeground(Color.blue);
    msgPanel.add(msgField, BorderLayout.WEST);

    JPanel msgArea = new JPanel();
    msgArea.setLayout(new BoxLayout(msgArea, BoxLayout.PAGE_AXIS));
    msgArea.setOpaque(false);

    msgArea.add(msgPanel);
    msgArea.add(Box.createRigidArea(dimV5));
    msgArea.add(buttonPanel);
    
    bMainPanel.add(msgArea);
    
    return bMainPanel;
  }

  //-------------------------------------------------//
  // Show the search dialog box 
  //-------------------------------------------------//
  public void showDialog() {
    
    msgField.setText("");
    // Reloads the widgets from the context, so a reopened dialog shows the options saved at the
    // last close or search.
    showOptions();
    // Find becomes the default button, so pressing Enter in the dialog starts a search.
    getRootPane().setDefaultButton(findButton);

    setVisible(true);
  }

  // set the widgets from the search context
  private void showOptions() {
    // Selecting one button of each group is enough, because the group clears the other.
    if( context.getSearchForward())
      forwardButton.setSelected(true);
    else
      backwardButton.setSelected(true);
    
    if( context.getSearchSelectionOnly())
      selectionButton.setSelected(true);
    else
      documentButton.setSelected(true);

    caseBox.setSelected(context.getMatchCase());
    wordBox.setSelected(context.getWholeWord());
    regexBox.setSelected(context.isRegularExpression());
  }
  
  //-------------------------------------------------//
  // Getters and setters for the boxes
  //-------------------------------------------------//
  public boolean matchCase() {
    // These getters read the live widgets, not the context, so they show changes that
    // updateContext has not copied yet.
    return caseBox.isSelected();
  }
  
  public boolean searchForward() {
    return forwardButton.isSelected();
  }
  
  public boolean searchSelectionOnly() {
    return selectionButton.isSelected();
  }
  
  public boolean useRegEx() {
    return regexBox.isSelected();
  }
  
  public boolean wholeWord() {
    return wordBox.isSelected();
  }
  
  public boolean wrapSearch() {
    return wrapBox.isSelected();
  }
  
  /**
   * The setters change only the widgets. The context takes the values at the next find or close. A
   * later showDialog reloads the widgets from the context first, which replaces any value set here
   * except wrap.
   */
  public void setMatchCase(boolean val) {
    caseBox.setSelected(val);
  }

  public void setSearchForward(boolean val) {
    forwardButton.setSelected(val);
  }

  public void setSearchSelectionOnly(boolean val) {
    selectionButton.setSelected(val);
  }

  public void useRegEx(boolean val) {
    regexBox.setSelected(val);
  }

  public void setWholeWord(boolean val) {
    wordBox.setSelected(val);
  }

  public void wrapSearch(boolean val) {
    wrapBox.setSelected(val);
  }
  
  //-------------------------------------------------//
  // close button hit - close page
  //-------------------------------------------------//
  private void close() {
    // The widgets are copied into the context before dispose, so the next showDialog restores
    // these options. dispose only releases the window, and showDialog can show it again.
    msgField.setText("");
    updateContext();
    dispose();
  }
  
  //-------------------------------------------------//
  // find button hit - search for word in selected direction
  // findAll button hit - mark all occurrences of word
  //-------------------------------------------------//
  private void find(boolean findAll) {
                 
    // Clears the last message so a stale "String not found." does not stay after a later
    // successful search.
    msgField.setText("");
    // Copies the current text and options in first, so the empty check and the search both use
    // what is on screen now.
    updateContext();
   
    String searchString = context.getSearchFor();
    // The selected item can be null if nothing has been entered in the combo box. Either case
    // stops before any text area is looked up.
    if( searchString == null || searchString.length() == 0 ) {
      msgField.setText("Empty search string.");
      return;
    }
    
    RSyntaxTextArea textArea = getTextArea();
    // getTextArea has already shown a message box, so nothing more is reported here.
    if( textArea == null ){
      return;
    }

    // Set on every call because the context is shared. A Find All leaves mark-all on, and the next
    // plain Find must turn it off.
    context.setMarkAll(findAll);
    SearchResult result = SearchEngine.find(textArea, context);
    // && binds tighter than ||, so each mode checks only its own count: getCount for Find and
    // getMarkedCount for Find All. For example, Find All with 3 marked matches reports nothing
    // even if getCount is 0.
    if (!findAll && result.getCount() <= 0 ||  
        findAll  && result.getMarkedCount() <= 0)
      msgField.setText("String not found.");
  }
  
  //-------------------------------------------------//
  // Get current text editor field 
  //-------------------------------------------------//
  private RSyntaxTextArea getTextArea() {

    // Asked again on every search, so switching editor tabs changes which text is searched.
    RSyntaxTextArea currText = editor.getCurrTextArea();
    if( currText == null)
      JOptionPane.showMessageDialog(null, "ERROR: No current text to search.");
    return currText;
  }

  //-------------------------------------------------//
  // Update search direction and other options
  //-------------------------------------------------//
  private void updateContext() {

    // For an editable combo box the selected item is the typed text. The cast assumes every item
    // is a String.
    context.setSearchFor((String)findField.getSelectedItem());
    context.setSearchForward(forwardButton.isSelected());
    context.setSearchSelectionOnly(selectionButton.isSelected());
    context.setMatchCase(caseBox.isSelected());
    context.setWholeWord(wordBox.isSelected());
    context.setRegularExpression(regexBox.isSelected());
    // Wrap is copied like the others, though its disabled box holds only the value set by the
    // constructor or wrapSearch(boolean).
    context.setSearchWrap(wrapBox.isSelected());
  }

}

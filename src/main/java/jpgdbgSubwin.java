/*
 * Opens a debugger output window that sends a fixed request, optionally extended by up to three
 * user inputs, to the debugger and shows the text that comes back. Debugger messages arrive
 * through processMessage, which hands state, location, text, font and show/hide events to helper
 * methods; state messages refresh the current process, thread and model and can re-send the
 * request when the program stops. updateFrame rebuilds a context combo box from the main GUI's
 * drop-downs, and setSquelch turns the selection into inherited squelch values and an action-point
 * prefix that doUpdate places in front of the request. Locking the window sets the inherited
 * freeze flag, which stops both sending and displaying. Disassembly and register windows format
 * their replies through processDisasm and processRegs instead of plain appending.
 */
import com.pgroup.comp.PGComponent;
import com.pgroup.comp.PGToolFontChooser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

//  Implements object used to create Subwin display.

public class jpgdbgSubwin extends jpgdbgComponent implements PGComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Process and thread most recently reported by a state message; they fill the "[p.t] " tag
     * sent with each request and the "Current Process" and "Current Thread" prefixes.
     */
    private int cur_process;
    /**
     * Last state code from a state message; setComboBox and processLocation test it against the
     * stopped, signaled, exited and killed states.
     */
    private int cur_state;
    private int cur_thread;
    private int num_threads;
    /**
     * Base request text; doUpdate appends the non-empty input fields to it with their separators
     * before sending.
     */
    private String requestStr;
    /**
     * Swing frame that holds the text area, inputs, buttons, menu items and context combo box;
     * created by initFrame, so it is non-null after init.
     */
    private jpgdbgDump frame;
    /**
     * Combo listener kept in a field so updateFrame can detach and reattach the same instance
     * around its programmatic changes to the combo box.
     */
    private dumpComboActionListener dsal;
    /**
     * Path of the last file saved; the save dialog starts from it, and it is null until the first
     * save.
     */
    private String filename;
    /**
     * The separators and the terminator are joined between the request and the inputs in doUpdate;
     * init resets all four to "", so the constructors that set them must do so after init.
     */
    private String separator1;
    private String separator2;
    private String separator3;
    private String terminator;
    /**
     * When true, the text area is emptied before each request is sent and again before each reply
     * is shown, so only the latest reply stays visible.
     */
    private boolean clearBeforeDisplay;
    private subWindowListener swl;
    /**
     * Execution model (unknown, serial, multi-process, multi-thread or both); it starts as
     * MODEL_UNKNOWN and changes through processState or setComboBox.
     */
    private int cur_model;
    /**
     * Totals from the last full state message, used only to compute cur_model.
     */
    private int tot_processes;
    private int tot_threads;

    // Set once the frame has been updated for a moving or waiting state, so that it is updated only once.
    private boolean waitState;
    
    //  For squelching of text:
    private static String patternStr = "[\\p{Space}]*\\x5B"+ // Matches left square bracket. 
    									"[\\p{Space}]*"+     // Matches white space, if any, e.g., "[ ".
    									"[\\p{Graph}]+"+     // Matches printable ASCII characters, e.g., 0.1.
    									"\\x5D"+             // Matches right square bracket, e.g., "[ 0.1]".
    									" noprint"+          // Matches " noprint". 
    									"[\\p{Space}]*"+     // Matches white space, if any, e.g., "[ 0.1] noprint ".
    									"\"";                // Matches left double-quote, e.g., "[ 0.1] noprint ".
    													     // Note embedded following text contains another left double-quote:
    													     // "[ 0.1] noprint "B" process create group_1".
    private static Pattern pattern;
    
    /**
     * Builds a window that sends only the request string; the input panels stay hidden and the
     * separators stay empty.
     */
    jpgdbgSubwin( int parent, jpgdbg GUI, String rqstStr, int curproc, int curthrd, int numthrd, 
                  int xSep, String wname, boolean update_immediately, boolean clearWindow ) 
    {
        super( parent, GUI );
        init( rqstStr, curproc, curthrd, numthrd, xSep, wname, update_immediately, clearWindow, GUI.fontChooser );
    }
    
    /**
     * Builds a window with one labelled input field whose text is joined to the request with
     * separator1, and shows the update and clear/stop panels.
     */
    jpgdbgSubwin( int parent, jpgdbg GUI, String rqstStr, int curproc, int curthrd, int numthrd, 
                  int xSep, String wname, boolean update_immediately, String inputTxt1, String separator1,
                  String terminator, boolean clearWindow )
    { 
        super( parent, GUI );
        init( rqstStr, curproc, curthrd, numthrd, xSep, wname, update_immediately, clearWindow, GUI.fontChooser );
        frame.dumpInputLabel1.setText( inputTxt1 );
        frame.dumpInputPanel1.setVisible( true );
        frame.dumpUpdatePanel.setVisible( true );
        frame.dumpClearStopPanel.setVisible( true );
        // Assigned after init because init resets both fields to "".
        this.separator1 = separator1;
        this.terminator = terminator;
    }
    
    /**
     * Builds a window with two labelled input fields; the first is joined with separator1 and the
     * second with separator2.
     */
    jpgdbgSubwin( int parent,           jpgdbg GUI,            String rqstStr,   int curproc,           int curthrd, int numthrd, 
                  int xSep,               String wname,          boolean update_immediately, String inputTxt1,
                  String inputTxt2,        String separator1,      String separator2, String terminator,
                  boolean clearWindow )
    {
        super( parent, GUI );
        init( rqstStr, curproc, curthrd, numthrd, xSep, wname, update_immediately, clearWindow, GUI.fontChooser );
        frame.dumpInputLabel1.setText( inputTxt1 );
        frame.dumpInputLabel2.setText( inputTxt2 );
        frame.dumpInputPanel1.setVisible( true );
        frame.dumpInputPanel2.setVisible( true );
        frame.dumpUpdatePanel.setVisible( true );
        frame.dumpClearStopPanel.setVisible( true );
        this.separator1 = separator1;
        this.separator2 = separator2;
        this.terminator = terminator;
    }
    
    /**
     * Sets up state, frame and listeners in order and ends by showing the frame; updateFrame runs
     * before the frame is visible, and it sends the request only when update_immediately is true.
     */
    private void init( String rqstStr, int curproc, int curthrd, int numthrd, int xSep, 
  	                   String wname, boolean update_immediately, boolean clearWindow,
                       PGToolFontChooser fontChooser )
    {
        // Registering lets the font chooser call setFont on this window; doClose unregisters it.
        fontChooser.registerComponent( this );
        cur_model = MODEL_UNKNOWN;
        if (jpgdbgSubwin.pattern == null)
        	jpgdbgSubwin.pattern = Pattern.compile(patternStr);
        this.waitState = false;
        separator1 = "";
        separator2 = "";
        separator3 = "";
        terminator = "";

        requestStr = rqstStr;
        cur_process = curproc;
        // The inherited squelch values start at the given process and thread, before any combo
        // selection replaces them.
        squelch1 = curproc;
        cur_thread = curthrd;
        squelch2 = curthrd;
        num_threads = numthrd;
        // initFrame has to run first, because every later step reaches into frame.
        initFrame();
            // The combo listener is added before updateFrame, which removes it and adds it again
            // around its own combo changes.
            dsal = new dumpComboActionListener();
            frame.dumpContextComboBox.addActionListener( dsal );
        processFontChange();
        frame.jpgdbgDumpFrame.setTitle( wname );
        initFileMenu();
        initLock();
        initUpdateButton();
        initResetButton();
        initClearButton();
        initCloseButton();
        
        this.clearBeforeDisplay = clearWindow;
        updateFrame( update_immediately );
        frame.jpgdbgDumpFrame.setVisible( true );
    }

//  Applies the current GUI font to the text area.

    private void processFontChange()
    {
        // Uses the main GUI's current font name and size, so a FONTCHANGE message makes this
        // window follow the GUI.
        int fontsize = jpgdbgGui.getFontSize();
        String fontname = jpgdbgGui.getFontName();
        Font myFont = new Font( fontname, Font.PLAIN, fontsize );
        frame.dumpTextArea.setFont( myFont );
    }
    
    /**
     * Creates the frame, centres it on the main GUI, attaches the window listener and makes the
     * update button respond to Enter.
     */
    private void initFrame()
    {
        frame = new jpgdbgDump();
        Point pt = initLocations();
        frame.jpgdbgDumpFrame.setLocation( pt );
        swl = new subWindowListener( this );
        frame.jpgdbgDumpFrame.addWindowListener( swl );
        frame.jpgdbgDumpFrame.getRootPane().setDefaultButton( frame.dumpUpdateButton );
    }
    
    private int getLocX()
       {return (int) frame.jpgdbgDumpFrame.getLocation().getX();}
    private int getLocY()
       {return (int) frame.jpgdbgDumpFrame.getLocation().getY();}
    /**
     * Centres this frame over the main GUI; for example a GUI at x=100 with width 800 and a frame
     * 400 wide puts the frame at x = 100 + (800-400)/2 = 300, and y is found the same way.
     */
    private Point initLocations()
    {
   	   JFrame thisFrame = frame.jpgdbgDumpFrame;
       Rectangle rec = jpgdbgGui.getBounds();
   	   Dimension us = thisFrame.getSize();
   	   Dimension that = jpgdbgGui.getSize();
   	   thisFrame.setBounds(rec.x + (that.width - us.width)/2,
   			               rec.y + (that.height- us.height)/2,
   			               us.width, us.height);
 	       return new jpgdbgPoint(getLocX(), getLocY()).newPoint();
    }

    /**
     * Hides the frame and sets the inherited closed flag instead of disposing it, then stops font
     * updates for this window.
     */
    public synchronized void doClose()
    {
  	   frame.jpgdbgDumpFrame.setVisible(false);
       closed = true; 
       jpgdbgGui.fontChooser.unregisterComponent( this );
    }
    /**
     * Wires the File menu: interrupt sends Control-C to the debugger, update re-sends the request,
     * reset empties the text and disables Save, and Save writes the text to a file.
     */
    private void initFileMenu()
    {
        frame.dumpInterruptMenuItem.addActionListener
            ( new ActionListener()
            {
            	public void actionPerformed(ActionEvent evt)
                {jpgdbgSubwin.this.jpgdbgGui.sendControlC();}
            }
            );
        frame.dumpUpdateMenuItem.addActionListener
            ( new ActionListener()
            {
             	public void actionPerformed(ActionEvent evt)
                   {jpgdbgSubwin.this.updateFrame();} 
            }
            );
        frame.dumpCloseMenuItem.addActionListener
            ( new ActionListener()
            {
            	public void actionPerformed(ActionEvent evt)
                {jpgdbgSubwin.this.doClose();}
            }
            );
        frame.dumpResetMenuItem.addActionListener
            ( new ActionListener()
            {
            	public void actionPerformed(ActionEvent evt)
            	{
            		jpgdbgSubwin.this.frame.dumpTextArea.setText("");
            		jpgdbgSubwin.this.frame.dumpSaveMenuItem.setEnabled(false);            		
            	}
            }
            );
        // Save stays disabled until processText shows some text; reset disables it again.
        frame.dumpSaveMenuItem.setEnabled(false);
        frame.dumpSaveMenuItem.addActionListener
            ( new ActionListener()
            {
            	public void actionPerformed(ActionEvent evt)
            	{
            		jpgdbgSubwin.this.saveWindow();
            	}
            }
            );
    }
    /**
     * The reset button empties the text area and disables Save, the same as the reset menu item.
     */
    private void initResetButton()
    {
        frame.dumpResetWindowButton.addActionListener
        ( new ActionListener()
          {
    	      public void actionPerformed(ActionEvent evt)
    	      {
    	    	  jpgdbgSubwin.this.frame.dumpTextArea.setText("");
    	    	  jpgdbgSubwin.this.frame.dumpSaveMenuItem.setEnabled(false);
    	      }
          }
        );    	
    }
    /**
     * Despite its name this wires two buttons: interrupt, which sends Control-C, and clear input,
     * which empties the three input fields.
     */
    private void initClearButton()
    {
        frame.dumpInterruptButton.addActionListener
        ( new ActionListener()
          {
    	      public void actionPerformed( ActionEvent evt )
    	      {
    	    	  jpgdbgSubwin.this.jpgdbgGui.sendControlC();
    	      }
          }
        );
        frame.dumpClearInputButton.addActionListener
        ( new ActionListener()
          {
              public void actionPerformed( ActionEvent evt )
              {
                  jpgdbgSubwin.this.clearInputs();
              }
          }
        );
    }
    private void initCloseButton()
    {
        frame.dumpCloseWindowButton.addActionListener
        ( new ActionListener()
          {
    	      public void actionPerformed(ActionEvent evt)
    	      {
    	    	  jpgdbgSubwin.this.doClose();
    	      }
          }
        );    	
    }
    /**
     * The lock toggle calls lockOrUnlockWindow, which reads the toggle's selected state.
     */
    private void initLock()
    {
        frame.dumpWindowLock.addActionListener
        ( new ActionListener()
          {
              public void actionPerformed(ActionEvent evt)
              {
                  jpgdbgSubwin.this.lockOrUnlockWindow();
              }
          }
        );    	
    }

//  This puts the subwindow into or out of 'frozen' state.

    private void lockOrUnlockWindow()
    {
        if ( frame.dumpWindowLock.isSelected() )
        {// Disable menu items:
            freeze = true;
            frame.dumpUpdateMenuItem.setEnabled( false );
            frame.dumpResetMenuItem.setEnabled( false );
            frame.dumpContextComboBox.setEnabled( false );
            frame.dumpUpdateButton.setEnabled( false );
            frame.dumpResetWindowButton.setEnabled( false );
            frame.dumpClearInputButton.setEnabled( false );
            frame.dumpInput1.setEnabled( false );
            frame.dumpInput2.setEnabled( false );
            frame.dumpInput3.setEnabled( false );
            frame.dumpInterruptMenuItem.setEnabled( false );
            frame.dumpInterruptButton.setEnabled( false );
            frame.dumpWindowLock.setText( "Unlock" );
            frame.dumpWindowLock.setToolTipText( "Unlock Window" );
        } else
        {   // Enable menu items:
            frame.dumpUpdateMenuItem.setEnabled( true );
            frame.dumpResetMenuItem.setEnabled( true );
            frame.dumpContextComboBox.setEnabled( true );
            frame.dumpUpdateButton.setEnabled( true );
            frame.dumpResetWindowButton.setEnabled( true );
            frame.dumpClearInputButton.setEnabled( true );
            frame.dumpInput1.setEnabled( true );
            frame.dumpInput2.setEnabled( true );
            frame.dumpInput3.setEnabled( true );
            frame.dumpInterruptMenuItem.setEnabled( true );
            frame.dumpInterruptButton.setEnabled( true );
            frame.dumpWindowLock.setText( "Lock" );
            frame.dumpWindowLock.setToolTipText( "Lock Window" );
            freeze = false;
        }
    }

    private void initUpdateButton()
    {
        frame.dumpUpdateButton.addActionListener
        ( new ActionListener()
          {
              public void actionPerformed(ActionEvent evt)
                 {jpgdbgSubwin.this.updateFrame();} 
          }
        );
    }
    /**
     * Asks for a file starting at the last path, asks before overwriting an existing file, refuses
     * a file that cannot be written, and writes the whole text area; any failure while writing
     * only shows an error.
     */
    public synchronized void saveWindow()
    {
    	JFileChooser chooser = new JFileChooser( filename );
    	int selection = chooser.showSaveDialog( frame.jpgdbgDumpFrame );
    	if ( selection != JFileChooser.APPROVE_OPTION ) 
    		return;
    	File file = chooser.getSelectedFile();
    	if ( file == null )
    		return;
    	// The path is kept even if the user then declines to overwrite, so the next dialog starts
    	// from it.
    	filename = file.getPath();
   	    if ( file.isFile() )
    	{
    		String message = "'" + filename + "' Exists.\nDo you wish to Overwrite?";
    		int decision = JOptionPane.showConfirmDialog( jpgdbgGui, message, "PGI Debugger",
    		                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null );
    		if ( decision != JOptionPane.YES_OPTION )
    			return;
    		if ( !file.canWrite() )
    		{
    			showError( "Permission to Write to '" + filename + "' Denied." );
    			return;
    		}
    	}
    	try
    	{
    		// The writer is closed whether or not the write succeeds; any failure only shows an error.
    		try ( FileWriter writer = new FileWriter( filename ) )
    		{
    			frame.dumpTextArea.write( writer );
    		}
    	}
    	catch( Exception exc )
    		{showError( "Could not save to '" + filename + "'" );}
    }
    /**
     * Public entry used by buttons, menus and messages; it always sends the request after
     * rebuilding the combo box.
     */
    public synchronized void updateFrame()
       {updateFrame( true );}
    /**
     * Rebuilds the combo box, reselects the entry that matches the squelch values, recomputes the
     * squelch and prefix, and sends the request only when immediately is true.
     */
    private synchronized void updateFrame( boolean immediately )
    {
    	// Detached so that removeAllItems, addItem and setSelectedIndex in the helpers do not fire
    	// setSquelch and doUpdate in the middle of the rebuild.
    	frame.dumpContextComboBox.removeActionListener( dsal );
    	    setComboBox();
            setComboBoxSquelch();  
            setSquelch();
        frame.dumpContextComboBox.addActionListener( dsal );
        if ( immediately )
            {doUpdate();}
    }
    /**
     * Builds the command from requestStr and the non-empty inputs, for example "print" with
     * separator1 " " and input "x" gives "print x"; terminator is only appended after the third
     * input. Nothing is sent while frozen.
     */
    private synchronized void doUpdate()
    {
    	if ( freeze )
    		return;
        String inputLine = requestStr;
        String text = frame.dumpInput1.getText();
        if ( text.length() > 0 )
             inputLine = inputLine + separator1 + text;
        text = frame.dumpInput2.getText();
        if ( text.length() > 0 )
             inputLine = inputLine + separator2 + text;
        text = frame.dumpInput3.getText();
        if ( text.length() > 0 )
             inputLine = inputLine + separator3 + text + terminator;
        if ( inputLine.length() > 0 )
        {
            // Checked before sending; a run command is refused with a dialog and the inputs are
            // cleared, so this window never starts the program.
            message.checkForQuitCmd( inputLine );
            if ( jpgdbg.srcConsole.checkForRunCmd( inputLine, null ) )
            {
            	JOptionPane.showMessageDialog( jpgdbgGui, "The " + "custom window cannot " + "be used " + "to run the program." );
                clearInputs();
                return;
            }
            if ( clearBeforeDisplay )
               {frame.dumpTextArea.setText( "" );}
            // The wait cursor stays until processText receives a reply and puts back the default
            // cursor.
            frame.dumpTextArea.setCursor( jpgdbg.wait_cursor );
            // In the unknown and serial models no process/thread prefix is sent. In every other
            // model the current action-point set, for example "[2.*] ", is placed in front of the
            // request, and a tag such as "[2.5] " is passed along.
            if ( cur_model == MODEL_UNKNOWN || cur_model == MODEL_SERIAL )
            	sendRedirectedText( inputLine );
            else
            {   
                sendRedirectedText( actionPtSet_Get() + inputLine, "[" + String.valueOf(cur_process) + "." + String.valueOf(cur_thread) + "] " );
            }
        }
    }
    public synchronized void setInput1( String intxt )
       {frame.dumpInput1.setText( intxt );}
    public synchronized void setInput2( String intxt )
       {frame.dumpInput2.setText( intxt );}
    public synchronized void setInput3( String intxt )
       {frame.dumpInput3.setText( intxt );}
    private void clearInputs()
    {
    	frame.dumpInput1.setText( "" );
    	frame.dumpInput2.setText( "" );
    	frame.dumpInput3.setText( "" );
    }
    /**
     * Rebuilds the context combo box: the current selection first, then the main GUI's
     * process/thread entries, then entries from its apply drop-down. It hides the box for
     * disassembly and events windows and whenever the model is serial or unknown.
     */
    private void setComboBox()
    {
//      No point trying to do anything with messages sent to these consoles:

        if ( messageAddr == jpgdbgMessage.DISASM_WINDOW_ADDR ||
             messageAddr == jpgdbgMessage.EVENTS_WINDOW_ADDR )
        {
            frame.dumpContextComboBox.setVisible( false );
            return;
        }

//      If application tab items and combo box not enabled, don't bother:

        if ( !jpgdbgGui.currentPTDropDown_IsEnabled() && !frame.dumpContextComboBox.isEnabled() )
            return;
        
//      If in single process, single thread mode, combo box useless:
        
        if ( cur_model == MODEL_UNKNOWN ||
             cur_model == MODEL_SERIAL )        
        {
        	// While the program has exited or been killed the stored model is kept. In any other
        	// state the model is read again from the source console, so the combo box can appear
        	// once the program becomes multi-process or multi-thread.
        	if ( cur_state != STATE_EXITED &&
        	     cur_state != STATE_KILLED )
        	    cur_model = jpgdbg.srcConsole.currModel_Get();
            if ( cur_model == MODEL_SERIAL ||
                 cur_model == MODEL_UNKNOWN )
            {
        	    frame.dumpContextComboBox.setVisible( false );
        	    return;
        	}
        }
        
        if ( frame.dumpContextComboBox.isEnabled() )
        {
            String squelch;
            // An empty combo box has no selection to keep, so the first entry becomes the "All"
            // item for the model; models without one leave the box unchanged.
            int combo_item_count = frame.dumpContextComboBox.getItemCount();
            if ( combo_item_count > 0 )
            {
                squelch = (String) frame.dumpContextComboBox.getSelectedItem();
            }
            else 
            {
        	    squelch = null;
                switch ( cur_model )
                {
       				case jpgdbgConstants.CNTR_MULTI_PROC: 
        			     squelch = "All Processes";
        			     break;
        			case jpgdbgConstants.CNTR_MULTI_THRD: 
        			case jpgdbgConstants.CNTR_MULTI_PROC_THRD:
        				 squelch = "All Threads";
        				 break;	   
        			default: return;
                }
            }   

//          Remove previous array of items from combo box:

            int appPT_IdxPlus1 = jpgdbgGui.currentPTDropDown_GetItemCount();
            frame.dumpContextComboBox.removeAllItems();

//          Add the current selection as first element in the list

            frame.dumpContextComboBox.addItem( squelch );
            // Main GUI entries that equal the kept selection are skipped, so it does not appear
            // twice.
            for ( int i = 0; i < appPT_IdxPlus1; i++ )
            {
                String item = (String) jpgdbgGui.currentPTDropDown_GetItemAt( i );
                if ( squelch == null || !item.equals( squelch ) )
                    frame.dumpContextComboBox.addItem( item );
            }
            
            appPT_IdxPlus1 = jpgdbgGui.applyDropDown_GetItemCount();
            for ( int i = 0; i < appPT_IdxPlus1; i++ )
            {
                // Apply drop-down items without "All" are copied as they are; an "All" item is
                // replaced by this model's own wording, "All Processes" or "All Threads", and is
                // added only when the kept selection is not itself an "All" entry.
                String item = (String) jpgdbgGui.applyDropDown_GetItemAt( i );
                if ( squelch == null || !item.equals( squelch ) )
                {
                    if ( item.indexOf( "All" ) == -1 )
                        frame.dumpContextComboBox.addItem( item ); 
                    else if ( squelch.indexOf( "All" ) == -1 )
                    {
                        switch ( cur_model )
                        {
                        	case jpgdbgConstants.CNTR_MULTI_PROC: 
        			             frame.dumpContextComboBox.addItem( "All Processes" );
        	    		         break;
                        	case jpgdbgConstants.CNTR_MULTI_THRD: 
        			             // Falls through to the process/thread case:
        			        case jpgdbgConstants.CNTR_MULTI_PROC_THRD:
        	                     frame.dumpContextComboBox.addItem( "All Threads" );
        		        	     break;	   
        				    default: break;
                        }
                    }
                }   
            }
            frame.dumpContextComboBox.setVisible( true );        
        }
    }
    /**
     * Resets the context to "everything": it selects the model's "All" entry (or index 0 if none
     * matches), sets the prefix to "[*.*] " and makes both squelch values wildcards. In serial or
     * unknown models the prefix is empty.
     */
    private void setComboBoxCurrent()
    {
        String curSt = null;
        int idx, idx_plus1 = frame.dumpContextComboBox.getItemCount();
        switch ( cur_model )
        {
    	    case jpgdbgConstants.CNTR_MULTI_PROC: curSt = "All Processes";
    						 break;
    	    case jpgdbgConstants.CNTR_MULTI_THRD: 
    	    case jpgdbgConstants.CNTR_MULTI_PROC_THRD: 
                             curSt = "All Threads"; 
                             break;
    	    default:         break;	   
        }
        if ( cur_model != MODEL_UNKNOWN && cur_model != MODEL_SERIAL )
	    {
            idx = 0;
           
//          Restore 'All Processes' or 'All Threads'
           
            for ( int i = 0; i < idx_plus1; i++ )
            {
                String item = (String) frame.dumpContextComboBox.getItemAt(i);
                if ( item.equals( curSt ) )
                {
                	idx = i;
                	break;
                }
            }
            frame.dumpContextComboBox.setSelectedIndex( idx );
            actionPtSet_Set( "[*.*] " );
        }
        else
            actionPtSet_Set( "" );
        setSquelch1( jpgdbgMessage.SQUELCH_WILDCARD );
        setSquelch2( jpgdbgMessage.SQUELCH_WILDCARD ); 
    }
    /**
     * Selects the combo entry that matches the current squelch values, so the selection survives a
     * rebuild; for example a process/thread model with squelch1=2 and squelch2=5 looks for "2.5".
     * If the values needed for the model are -1, the context is reset to everything instead.
     */
    private void setComboBoxSquelch()
    {
    	int     		  sqlch_val1 = getSquelch1();
        int	    		  sqlch_val2 = getSquelch2();
        String            rqst = null;
        String            squelch = (String) frame.dumpContextComboBox.getSelectedItem();

        //      Nothing to do if nothing is selected or a "Current" item is selected:

                if ( squelch == null || squelch.indexOf( "Current" ) != -1 )  
                	return;
                switch ( cur_model )
                {
                	case jpgdbgConstants.CNTR_MULTI_PROC: 
                		if ( sqlch_val1 == -1 )
                		    {setComboBoxCurrent(); return;}
                		rqst = String.valueOf( sqlch_val1 ); 
						break;
                	case jpgdbgConstants.CNTR_MULTI_THRD: 
                		if ( sqlch_val2 == -1 )
               		        {setComboBoxCurrent(); return;}
        		        rqst = String.valueOf( sqlch_val2 );
        		        break;	   
                	case jpgdbgConstants.CNTR_MULTI_PROC_THRD:
                	    // Only both values being -1 resets the context here; if just one is -1 the
                	    // text built below, such as "2.-1", matches no entry and the selection
                	    // stays as it is.
                	    if ( sqlch_val2 == -1 && sqlch_val1 == -1 )
                		    {setComboBoxCurrent(); return;}
                	    rqst = String.valueOf(sqlch_val1) + "." + String.valueOf(sqlch_val2);
                	    break;
                	    
                	default: setComboBoxCurrent(); return;
                }
                int appPT_DropDown_IdxPlus1 = frame.dumpContextComboBox.getItemCount();
                for ( int i = 0; i < appPT_DropDown_IdxPlus1; i++ )
                {
                    String item = (String) frame.dumpContextComboBox.getItemAt( i );
                    // If no entry equals the text, the rebuilt selection is left as it is.
                    if ( item.equals( rqst ) )
                    {
                    	frame.dumpContextComboBox.setSelectedIndex( i );
                    	break;
                    }
                }
    }
    /**
     * Turns the selected combo text into the two squelch values and the action-point prefix that
     * doUpdate places in front of the request. A hidden combo box or no selection leaves the
     * previous values unchanged.
     */
    synchronized void setSquelch()
    {
        if ( !frame.dumpContextComboBox.isVisible() )
            return;
        String squelch = (String) frame.dumpContextComboBox.getSelectedItem();
        if ( squelch == null )
            return;

        if ( squelch.indexOf( "All Threads" ) != -1 )
        {
            setSquelch1( jpgdbgMessage.SQUELCH_WILDCARD );
            setSquelch2( jpgdbgMessage.SQUELCH_WILDCARD );
            actionPtSet_Set( "[*.*] " );
        }
        else if ( squelch.indexOf( "All Processes" ) != -1 )
        {
            setSquelch1( jpgdbgMessage.SQUELCH_WILDCARD );
            setSquelch2( jpgdbgMessage.SQUELCH_WILDCARD );
            actionPtSet_Set( "[*.*] " );
        }         
        else if ( squelch.indexOf( "Current Thread" ) != -1 )
        {
            switch ( cur_model )
            {
                case jpgdbgConstants.CNTR_MULTI_THRD:  
            	     setSquelch1( jpgdbgMessage.SQUELCH_WILDCARD );
                     setSquelch2( cur_thread );
                     actionPtSet_Set( "[*." + String.valueOf( cur_thread ) + "] " );
                     break;
                case jpgdbgConstants.CNTR_MULTI_PROC_THRD:
                     setSquelch1( cur_process );
                     setSquelch2( cur_thread );
                     actionPtSet_Set( "[" + String.valueOf( cur_process ) + "." + String.valueOf( cur_thread ) + "] " );
                     break;
                default: // Should never get here:
            		jpgdbg.err.report( 1, 3, "setSquelch: unexpected model", null );
                     setSquelch1( jpgdbgMessage.SQUELCH_WILDCARD );
                     setSquelch2( jpgdbgMessage.SQUELCH_WILDCARD );
            		 actionPtSet_Set( "[*.*] " );
            	     break;
            }
        }  
        else if ( squelch.indexOf( "Current Process" ) != -1 )
        {
            // "Current Process" limits output to the current process and sends, for example,
            // "[2.*] " for process 2.
            setSquelch1( cur_process );
            setSquelch2( jpgdbgMessage.SQUELCH_WILDCARD );
            actionPtSet_Set( "[" + String.valueOf( cur_process ) + ".*] " );
        }
        else if ( squelch.indexOf( "Current Group" ) != -1 )
        {
        	setSquelch1( jpgdbgMessage.SQUELCH_WILDCARD );
            setSquelch2( jpgdbgMessage.SQUELCH_WILDCARD );
            // The group case takes its prefix from the group console's selected focus instead of
            // from process or thread numbers.
            String focus = jpgdbgGui.groupsConsole.getSelectedFocus();
            actionPtSet_Set( focus + " " );
        }
        else 
        {   
        	// A "p.t" selection sets the thread squelch from the part after the dot, e.g. "2.5" gives
        	// squelch2 = 5 and the set "[2.5] ". A plain number is a process in the multi-process
        	// model and a thread otherwise. The value not set stays cleared.
        	setSquelch1( jpgdbgMessage.SQUELCH_WILDCARD );
        	setSquelch2( jpgdbgMessage.SQUELCH_WILDCARD );
        	if ( squelch.contains( "." ) )
            {// Expected format is process.thread:
                String[] split  = squelch.split( "\\." );
                if ( split.length == 2 )
                {
                    try
                    {
                        int val2 = Integer.parseInt( split[1] );
                        setSquelch2( val2 );
                    }
                    catch( NumberFormatException exc )
                    {jpgdbg.err.report( 1, 3, "setSquelch: unexpected thread description " + split[1], exc );}
                }
                else
                {jpgdbg.err.report( 1, 3, "setSquelch: unexpected ptset format " + squelch, null );}
            }
            else 
            {
                try
                {
                    // For a plain number such as "3" in the multi-process model the prefix becomes
                    // "[3] " and squelch1 becomes 3.
                    int val2 = Integer.parseInt( squelch );
                    if ( cur_model == jpgdbgConstants.CNTR_MULTI_PROC )
                        setSquelch1( val2 );
                    else
                        setSquelch2( val2 );
                }
                catch( NumberFormatException exc )
                {jpgdbg.err.report( 1, 3, "setSquelch: unexpected selection format " + squelch, exc );}
            }
            actionPtSet_Set( "[" + squelch + "] " );
        }
    }
    /**
     * A LOCATION message after a stop or signal clears waitState, so the next stopped state
     * message can send the request again.
     */
    private void processLocation()
    {
        if ( cur_state == STATE_STOPPED || cur_state == STATE_SIGNALED )
        	this.waitState = false;
    }
    /**
     * A state message with one integer only sets waitState, which blocks the next stop-triggered
     * request. A fuller message sets totals, process, state, thread count and (if any threads) the
     * current thread from arguments 1 to 4, recomputes the model, and then either sends the
     * request once per stop or only rebuilds the combo box.
     */
    private void processState(jpgdbgMessage msg)
    {
        int numIntArgs = msg.getNumIntArgs();
        if ( numIntArgs == 1 )
            this.waitState = true;
        else if ( numIntArgs > 1 )
        {
        	this.tot_processes = getTotActiveProcs( msg );
        	this.tot_threads = getTotThrds( msg, true );
        	this.cur_process = msg.getIntArg( 1 );
            this.cur_state = msg.getIntArg( 2 );
            this.num_threads = msg.getIntArg( 3 );
            // The current thread is updated only when the message reports at least one thread;
            // otherwise the previous value is kept.
            if ( this.num_threads > 0 )
                this.cur_thread = msg.getIntArg( 4 );
            this.cur_model = computeModel(this.tot_threads, this.tot_processes);
            if ( cur_state == STATE_STOPPED || cur_state == STATE_SIGNALED )
            {// On the first move or wait, update and send the request:
                // Only the first stopped or signaled state message sends a request. processLocation
                // clears the flag again for those states, which allows the next one to update.
                if ( this.waitState == false )
                {
                    updateFrame();
                    this.waitState = true;
                }
            }
            else
                updateFrame(false);
        }
    }
    private void dumpToTextArea( String txt )
    {
    	frame.dumpTextArea.append( txt );
    }
    
    
    /**
     * Shows a reply: strips the noprint-tagged tail, ignores "ERROR: Thread Running" replies and
     * anything that arrives while frozen, and picks the disassembly, register or plain path by the
     * window's message address. The default cursor is always restored, ending the wait state set
     * by doUpdate.
     */
    private void processText( String text )
    {
//  Match to patterns, if any, and clear squelched text:
    	
    	Matcher matcher = pattern.matcher(text);
        if (matcher.find())
        	text = text.substring(0, matcher.start());
        
    	if ( text.indexOf("ERROR: Thread Running") == -1 && !freeze )
    	{
    		frame.dumpSaveMenuItem.setEnabled( true );
    		if ( clearBeforeDisplay )
    			{frame.dumpTextArea.setText( "" ); }
    		if ( messageAddr == jpgdbgMessage.DISASM_WINDOW_ADDR )
    		{
    			processDisasm( text );
    			// After a non-empty disassembly is shown the window locks itself, so later
    			// requests and replies are ignored until the user unlocks it.
    			if (frame.dumpTextArea.getText().length() > 0)
    			{
    				frame.dumpWindowLock.setSelected(true);
    				lockOrUnlockWindow();
    			}
    		}
    		else if (messageAddr == jpgdbgMessage.REGS_WINDOW_ADDR)
            {
            	processRegs( text );
            }
    		else
    		{
    			dumpToTextArea( text );
    		}
    	}
    frame.dumpTextArea.setCursor( jpgdbg.dflt_cursor );
    }
    
//  Interleave source lines from the given file with the disassembly text.

    private String interleaveAssembly( String filename, String text )
    {
   	    String line;
   	    int num_lines, line_start;
   	    ArrayList<String> lines = new ArrayList<String>(100);
   	    int startidx = 0;
   	    String str = "";
   	    
   	    try
   	    {
   	        num_lines = loadFile( filename, lines );
   	    }
		catch( IOException exc )
   	        {return null;}
   	    if ( num_lines == 0 )
   	        return null;
   	    
//  Walk the text line by line and write each line to the text area.

   	    line_start = text.indexOf("\n");
		while ( line_start != -1 )
   	    {
   	    	// Each piece includes its newline; text after the last newline is never shown.
   	    	line = text.substring( startidx, line_start + 1 );
   	    	str = str + line;

//  On "line N:M" lines, append the corresponding range of source lines.
   	    	
   	    	if ( line.indexOf( "line" ) != -1 )
   	    	{
   	    		int line_end, topLineNmb, bottomLineNmb;
   	    		String astr = line.substring( 5 );
   	    		int idx = astr.indexOf(":");
   	    		if ( idx == -1 )
   	    			jpgdbg.err.report( 1, 1, "interleaveAssembly bad line no. range", null );
       	        String topstr = astr.substring( 0, idx );
                topLineNmb = Integer.parseInt(topstr) - 1;
                idx++;
                line_end = astr.indexOf("\n");
                if ( line_end == -1 )
                	jpgdbg.err.report( 1, 1, "interleaveAssembly bad line no. range loc=2", null );
                String bottomstr = astr.substring( idx, line_end );
                bottomLineNmb = Integer.parseInt(bottomstr) - 1;
                for ( int i = topLineNmb; i <= bottomLineNmb; i++ )
                {
                	String asmStr = lines.get( i );
                	str = str + asmStr + "\n";
                }
   	    	}
   	    	dumpToTextArea( str );
   	    	str = "";
   	    	startidx = line_start + 1;
   	    	line_start = text.indexOf("\n",startidx);  
   	    }
   	    return str;
    }

    /**
     * Handles a disassembly reply when the disassembly console accepts it as an entry. The first
     * line is split at "@" into a quoted file name and a line number, and the user may send the
     * view to the Disassembly tab, which closes this window. Without a second part the prefix
     * before ':' is tried as a hex address. Declining shows the text here, interleaved with source
     * when a file is known.
     */
    private void processDisasm( String text )
    {
   	    String str, filename, name, line_no;
   	    
   	    if ( jpgdbg.disConsole.addDisasmEntry( text ) != null )
   	    {
   	    	str = (new StringTokenizer(text,"\n")).nextToken();
   	   	    StringTokenizer toks  = new StringTokenizer( str, "@" );
   	   	    if ( !toks.hasMoreTokens() )
   	   	    {
   	   	    	dumpToTextArea( text );
   	   	    	return;
   	   	    }
   	   	    filename = toks.nextToken();
   	   	    if ( !toks.hasMoreTokens() )
   	   	    {
    	   	    name = "(unknown)";
  	   	    	int idx = str.indexOf(':');
  	   	    	// For example a first line "4005d0: mov ..." gives "0x4005d0", which Long.decode
  	   	    	// accepts, so the address is passed on; "main: ..." fails to decode and the whole
  	   	    	// first line is passed instead.
  	   	    	if ( idx > 0 )
  	   	    	{   // If it starts with hex digits, it's probably an address:
   	   	    	    String tmpstr = str.substring( 0, idx );
   	   	    		tmpstr = "0x" + tmpstr;
   	    			boolean ishex = true;
   	   	    		try
   	   	    		    {Long.decode( tmpstr );}
   	   	    		catch( NumberFormatException exc )
   	   	    		    {ishex=false;}
   	    			if ( ishex )
   	    				str = tmpstr;
   	    		}
   	   	    	idx = JOptionPane.showConfirmDialog( jpgdbgGui, "Display assembly in the Disassembly Tab?", 
                                                         "PGI Debugger Disassembly", JOptionPane.YES_NO_OPTION, 
                                                         JOptionPane.QUESTION_MESSAGE, null );
   	   		    
   	   		    if ( idx == JOptionPane.YES_OPTION )
   	   			{
  	    	        jpgdbg.srcConsole.setAssemblyDisplay( name, str, -1L );
               		doClose();
               		jpgdbgGui.setVisible( true );
   	   			}
   	   			else
   	   			    dumpToTextArea( text );
   	    		return;
   	    	}
   	    	line_no = toks.nextToken();
   	    	StringTokenizer toks1;
   	    	// Strips the surrounding quotes, so "\"foo.c\"" becomes foo.c for the source lookup.
   	    	toks1 = new StringTokenizer( filename, "\"" );
   	    	if ( toks1.hasMoreTokens() )
   	    	    filename = toks1.nextToken();
   	    	
   	    	int idx = JOptionPane.showConfirmDialog( jpgdbgGui, "Display assembly in the Disassembly Tab?", 
                "PGI Debugger Disassembly", JOptionPane.YES_NO_OPTION, 
                JOptionPane.QUESTION_MESSAGE, null );
   	    	if ( idx == JOptionPane.YES_OPTION )
   	    	{
   	    		jpgdbg.srcConsole.setAssemblyDisplay( filename, line_no, -1L );
   	    		doClose();
       		    jpgdbgGui.setVisible( true );
   	    	}
   	    	else 
   	    	{
   	    		str = interleaveAssembly( filename, text );
   	    		if ( str == null )
   	    			dumpToTextArea( text );
   	    	}
   	    }
   	    else
   	    	dumpToTextArea( text );
    }

    /**
     * Parses the reply into register groups and appends each group's text on its own line; nothing
     * is appended if no group is found.
     */
    private void processRegs( String text )
    {
    	DebugMessageParser parser = new DebugMessageParser();
    	parser.loadMessage( text );
    	ArrayList<RegisterGroup> groups = parser.processRegisterGroups();
    	
    	if (groups.size() > 0)
    	{
    		StringBuffer txtBuf = new StringBuffer();

    		Iterator<RegisterGroup> itr = groups.iterator();
    		while ( itr.hasNext() )
    		{
    			RegisterGroup rgrp = itr.next();
    			txtBuf.append(rgrp.toString()+"\n");
    		}

    		dumpToTextArea(txtBuf.toString());
    	}
    }
    
    /**
     * Dispatches a debugger message by token; BREAK and UNBREAK are ignored and unknown tokens are
     * reported as errors.
     */
    public synchronized void processMessage( jpgdbgMessage msg )
    {
        int tok = msg.getToken();
        switch ( tok )
        {
            case jpgdbgParser.BREAK:
            case jpgdbgParser.UNBREAK:
                 break;
            case jpgdbgParser.FONTCHANGE:
                 processFontChange(); 
                 break;
        	case jpgdbgParser.HIDE:
        		hideWindow();
                break;
            case jpgdbgParser.LOCATION:
                processLocation();
                break;
            case jpgdbgParser.SHOW:
            	showWindow();
            	break;
            case jpgdbgParser.STATE:
                processState( msg );
                break;
            case jpgdbgParser.TEXT:
            	// Only text with tag 0 or this window's own message tag is shown; text carrying
            	// any other tag is dropped.
            	int tag = msg.getTag();
            	if (tag == 0 || tag == this.message.getMyTag())
            	    processText( msg.getText() );
                break; 
            // UPDOWN re-sends the request after rebuilding the context.
            case jpgdbgParser.UPDOWN:
            	updateFrame();
            	break;
            default:
                jpgdbg.err.report( 1, 3, 
                		"jpgdbgSubwin processMsg: unexpected msg token " + String.valueOf( tok ), null );
                break;
        }
    }
    
    public synchronized void hideWindow()
    {
        frame.jpgdbgDumpFrame.setVisible( false );
   }
    public synchronized void showWindow()
    {
        frame.jpgdbgDumpFrame.setVisible( true );
    }
    
    /**
     * Font chooser callback for the component registered in init; unlike processFontChange it
     * applies the font it is given instead of reading the GUI's font.
     */
    public void setFont(String fontName, int fontSize){
    	frame.dumpTextArea.setFont(new Font(fontName, Font.PLAIN, fontSize ));
    }
    
// Inner class for call back from display combo box:

    class dumpComboActionListener implements ActionListener
    {
    	public void actionPerformed( ActionEvent evt )
    	{
    		setSquelch();
    		doUpdate();
    	}
    }
}

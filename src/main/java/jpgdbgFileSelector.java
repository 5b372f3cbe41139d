import com.pgroup.util.DebugTrace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JPanel;

//this class contains the combo box for selecting
//the file whose lines are currently displayed in the
//source line console window.  This is a DropDownMenu containing
//the files of the program.
public class jpgdbgFileSelector extends jpgdbgComponent {

	private static final long serialVersionUID=1L;
	private LabeledDropDown fileDropDown;
	private static FileSelectorActionListener fsal;  //Action listener class for the combo box
	private static FileSelectorRenderer fr;  //Rendering for file selector combo box
	private boolean requestedFiles;  //have we yet asked for the program files to display in combo box?

	private final DebugTrace dbgTrace = new DebugTrace(false, "jpgdbgFileSelector --"); //for debugging
	
	jpgdbgFileSelector(int messageAddr, jpgdbg dbgObj)
    {
		super(messageAddr, dbgObj);
		fileDropDown=new LabeledDropDown("File: ", "Select file for display");
        fr = new FileSelectorRenderer();  //renderer for the file names
        fileDropDown.setRenderer(fr);    //Sets the renderer attribute for the FileSelector combo box
        fsal = new FileSelectorActionListener();  //Listener for the combo box.
        fileDropDown.addActionListener(fsal);
        requestedFiles = false;  //program files not yet requested
	}
		
	//adds multiple file successively
	private void addFiles(String txt)
	{
		int pos;
		dbgTrace.print("addFiles txt  : " + txt);
		//Split on the tokens
		StringTokenizer st = new StringTokenizer(txt, "\"");
		String segment;
        //Disable the file drop down listener so we don't get excess file requests
		//while files are added.
		fileDropDown.removeActionListeners();
		//Read all the tokens
		while (st.hasMoreTokens())
		{
			segment = st.nextToken();
			segment = segment.trim();
			if (segment.isEmpty())
				//e.g. blank or containing just white space
				continue;
			dbgTrace.print("processing file: " + segment);
			// A name already in the list is only selected, not inserted again, so duplicates in
			// the reply never create a second entry.
			pos = getFileLoc(segment);
			if (pos >= 0)
				//Mark the existing file as selected
				fileDropDown.setSelectedIndex(pos);
			else
				insertItem(segment);
		}
		//Restore the combo box listener
		fileDropDown.addActionListener(fsal);
		//Now set curr selection to displayed file name
		setCurrSelection(jpgdbg.srcConsole.getDisplayFilename());
		//Denote progress on loading program files
		if (jpgdbg.loadProgressTracker.getLoadFiles() == 0)
			jpgdbg.loadProgressTracker.setLoadFiles(1);
	}	
	
	public void reinitialize()
	{
		requestedFiles = false;
		fileDropDown.removeAllItems();
	}

	//Update the combo box
	//Replace the files with the given list
	//This is called after a shared objects library load or unload event
	private void updateFiles(ArrayList<String> files)
	{
		dbgTrace.print("updateFiles after shared objects load/unload event ...");
		int pos;
		fileDropDown.removeAllItems();
        //Disable the file listener so we don't get excess file requests
		//while files are added.
		fileDropDown.removeActionListeners();		
		for (String file : files)
		{
			if (file.isEmpty())
				//blank entry
				continue;
			dbgTrace.print("processing file: " + file);
			pos = getFileLoc(file);
			if (pos >= 0)
				//Mark the existing file as selected
				fileDropDown.setSelectedIndex(pos);
			else
				insertItem(file);
		}
		//Restore the combo box listeners
		fileDropDown.addActionListener(fsal);
		//Now set curr selection to displayed file name
		setCurrSelection(jpgdbg.srcConsole.getDisplayFilename());
	}

	/**
	 * Only null and the "(unknown)" marker count as unreadable. Any other name, including an empty
	 * one, returns true.
	 */
	public boolean fileIsReadable(String fileName)
	{
		if (fileName == null || fileName.equals("(unknown)"))
			return false;
		
		return true;
	}
	public String getCurrSelection()
	{
		//return full path file name of current selected file
		dbgTrace.print("getCurrSelection");
		FileItem fi = (FileItem) fileDropDown.getSelectedItem();
		if (fi != null)
			return fi.getFullPath();
		else
			return null;
	}

	protected JPanel getDropDownPanel()
	{
		return fileDropDown.panel_Get();
	}
	/**
	 * Matching is an exact, case-sensitive comparison on the full path and returns the first index
	 * found, or -1.
	 */
	private int getFileLoc(String fn)
	{
		//Search for file in combo box
		dbgTrace.print("getFileLoc");
		String fileName;
		int itemCount = fileDropDown.getItemCount();
		for (int i = 0; i < itemCount; i++)
		{
			fileName = ((FileItem) fileDropDown.getItemAt(i)).getFullPath();
			if (fn.equals(fileName))
				//have found the file
				return i;
		}
		//have not found the file
		return -1;
	}

	/**
	 * Entries are kept in case-insensitive order of the parsed file name, not the full path. Two
	 * paths with the same base name sort next to each other, and the new one goes before the
	 * existing one.
	 */
	private void insertItem(String item)
	{
		//Insert the file name at the correct alphabetical location
		//in the drop down combo box
		//filename info is parsed from fullPath
		int numElements = fileDropDown.getItemCount();
		dbgTrace.print("insertItem: " + item);
		FileItem fi = new FileItem(item);
		String fn = fi.getFileName();		
		//find the first file name that sorts at or after the new one (ignoring case)
		for (int i = 0; i < numElements; i++)
		{
			if (((FileItem) fileDropDown.getItemAt(i)).getFileName().compareToIgnoreCase(fn) >= 0)
			{
				//found the correct place to insert the file
				fileDropDown.insertItemAt(fi, i);
				return;
			}
		}
		//add as last file
		fileDropDown.addItem(fi);
		return;
	}	

	@Override
	public synchronized void processMessage(jpgdbgMessage msg)
	{
		dbgTrace.print("processMessage");
		int token = msg.getToken();
		String errDsc;

		switch (token)
		{
		case jpgdbgParser.BREAK:
		case jpgdbgParser.UNBREAK:
			break;
		// With one int argument this message resets the list. Any other argument count triggers
		// the one-time file request, which is then suppressed by requestedFiles until reinitialize
		// clears it.
		case jpgdbgParser.STATE:
			if (msg.getNumIntArgs() == 1)
				reinitialize();
			else if (requestedFiles == false)
				//request the program source files if not yet requested.
				requestFiles();
			break;
		case jpgdbgParser.TEXT:
			addFiles(msg.getText());
			break;
		default:
			errDsc = "jpgdbgFileSelector processMsg: unexpected msg token " + String.valueOf(token);
			jpgdbg.err.report(1, 3, errDsc, null);
			break;
		}
	}

	//for jpgdbg, file selection is handled through current location
	public void processLocation(DbgLocation loc)
	{
		setCurrSelection(loc.file());
	}

	public void processUpDowns(ArrayList<UpDown> updns)
	{
		dbgTrace.print("processUpDowns");
		Iterator<UpDown> it = updns.iterator();
		
		//only the first up down is used
		if ((it).hasNext())
		{
			UpDown u = (UpDown) it.next();
			processLocation(u.loc());
		}
	}		
	
	public void processFiles(ArrayList<String> filesList)
	{
		updateFiles(filesList);
	}
	//Request the program source files
	//for entry into the combo box
	protected void requestFiles()
	{
		dbgTrace.print("requestFiles");
		sendRedirectedText("files");
		requestedFiles = true; //make sure we don't keep asking.
	}
	//Update the combo box
	//so that filename is what is displayed in the selection box
	public void setCurrSelection(String selectedFile)
	{		
		dbgTrace.print("setCurrSelection: " + selectedFile);
		if (selectedFile == null || selectedFile.isEmpty() ||
				selectedFile.equals("(unknown)"))
			return;
		//if the combo box already indicates the selected file - return.
		String fullPathFilename = getCurrSelection();
		if (fullPathFilename != null && selectedFile.equals(fullPathFilename))
			return;
		//The src line console window needs to show the same file as is in the combo box	
		//First display the source lines in the lines console window.
		jpgdbg.srcLineConsole.requestLines(selectedFile);
		//Disable combo box listeners
		fileDropDown.removeActionListeners();
		int pos = getFileLoc(selectedFile);
		if (pos >= 0)
			//Modify the combobox to display the selected file
			fileDropDown.setSelectedIndex(pos);
		fileDropDown.addActionListener(fsal); //restore combo box listeners
		fileDropDown.updateUI(); //update the GUI
	}

	class FileSelectorActionListener implements ActionListener
	{
		//Implements the processing required after user selects a new file
		//from the FileSelector combo box
		public void actionPerformed(ActionEvent aev)
		{
			dbgTrace.print("FileSelectorActionListener::actionPerformed");  //for debugging
			//get the newly selected file from the combo box
			FileItem fi = (FileItem) ((JComboBox) aev.getSource()).getSelectedItem();
			String fileName;
			fileName = (fi == null) ? null : fi.getFullPath(); 
			//request the lines of the new file
			if (fileName != null)
				jpgdbg.srcLineConsole.requestLines(fileName); 

			//only update src console if needed
			String displayFile = jpgdbg.srcConsole.getDisplayFilename();
			// The source console is told about the new file only when its name differs, which
			// avoids redundant resets. A null selection is still passed on when the console shows
			// a file.
			if (displayFile == null || !(displayFile.equals(fileName)))
			{
				//let the src console know what needs to be shown.
				jpgdbg.srcConsole.setDisplayFile(fileName);
			} 
		}
	}
	
}

import com.pgroup.util.DebugTrace;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * this class is used to get line information from dbx.  colorSrcLines uses the
 * lines information to give a color for each line of a source file.
 *  
 */
public class jpgdbgSrcLineConsole extends jpgdbgComponent {
	private static final long serialVersionUID = 1L;

	/* where we keep lines by index for each filename */
	private HashMap<String, ArrayList<Integer>> linesMap;

	/* where we keep lines by address for each filename */
	private HashMap<String, HashMap<Long, Integer>> linesByAddrsMap;

	/**
	 * Files already sent a "lines" request, so requestLines asks for each file only once until
	 * regenerateLines or reinitialize drops it from this set.
	 */
	private HashSet<String> requestedLines;

	private final DebugTrace dbgTrace = new DebugTrace(false,
			"jpgdbgSrcLineConsole --");

	jpgdbgSrcLineConsole(int messageAddr, jpgdbg mainWindow) {
		super(messageAddr, mainWindow);
		linesMap = new HashMap<String, ArrayList<Integer>>(1);
		linesByAddrsMap = new HashMap<String, HashMap<Long, Integer>>(1);
		requestedLines = new HashSet<String>();
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: array list, null if there is no lines info for the file
	 * 
	 * Parameters: file name, length of file, color for lines with code, color
	 * for the other lines
	 * 
	 * Functional Description: build a list with one color per line of the file
	 * from the lines info.
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public ArrayList<Color> colorSrcLines(String file, int length, Color color,
			Color transparent) {
		// Null means no line info is loaded yet for this file, so the caller cannot tell it apart
		// from a file that has no code lines.
		if (this.linesMap.size() < 1) {
			return null;
		}

		// get array list of lines
		ArrayList<Integer> linesInfo = this.linesMap.get(file);

		// no lines for this file yet
		if (linesInfo == null) {
			return null;
		}

		// The list holds one entry per source line, with index i standing for line i + 1, so line
		// 1 is at index 0.
		ArrayList<Color> breakColorInfo = new ArrayList<Color>(length);

		for (int i = 0; i < length; i++) {
			// contains is a linear scan, so colouring a file costs length times the number of
			// recorded lines.
			if (linesInfo.contains(i + 1)) {
				breakColorInfo.add(i, color);
			} else {
				breakColorInfo.add(i, transparent);
			}
		}
		return breakColorInfo;
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: logical, true if line is in hash map of line info.
	 * 
	 * Parameters: file name, line number
	 * 
	 * Functional Description: answer true if the request line is in hash map of line info.
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public boolean hasLine(String file, int line) {
		
    		if ((this.linesMap.size() < 1) || !this.linesMap.containsKey(file)) {
    			return false;
    		}

		// get array list of lines
		ArrayList<Integer> linesInfo = this.linesMap.get(file);
		if (!linesInfo.contains(line)) {
			return false;
		}
		return true;
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: logical, true if hash map contains a filename key
	 * 
	 * Parameters: file name
	 * 
	 * Functional Description: returns true if hash map contains a file name as
	 * the key
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public boolean hasLines(String file) {
		return this.linesMap.containsKey(file);
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: the line number (integer), -1 on error
	 * 
	 * Parameters: file name, line number
	 * 
	 * Functional Description: using the file name to get ArrayList from lines
	 * HashMap and the line number as key to get executable line.
	 * 
	 * Note: none
	 * 
	 ******************************************************************************/
	public int nearestExecutableLine(String file, int line) {
		dbgTrace.print("nearestExecutableLine");

		// get array list of lines
		if (this.linesMap.size() < 1) {
			return -1;
		}
		ArrayList<Integer> lines = this.linesMap.get(file);
		if (lines == null) {
			return -1;
		}

		// exact match
		if (lines.contains(line)) {
			return line;
		}
		// the highest recorded line, whatever order dbx listed them in
		int max = Collections.max(lines);

		// try above
		for (int i = line + 1; i <= max; i++) {
			if (lines.contains(i)) {
				return i;
			}
		}

		// try below
		for (int i = line - 1; i >= 0; i--) {
			if (lines.contains(i)) {
				return i;
			}
		}

		return -1;
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: the line number (integer), -1 on error
	 * 
	 * Parameters: file name, address
	 * 
	 * Functional Description: looks up the src line at exactly the given
	 * address in addrHashMap
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public int exactSrcLine(String fileName, long addr) {
		HashMap<Long, Integer> addrHashMap = this.linesByAddrsMap.get(fileName);
		if (addrHashMap == null) {
			return -1;
		}
		if (addrHashMap.containsKey(addr)) {
			return addrHashMap.get(addr);
		}
		return -1;
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: the line number (integer), -1 on error
	 * 
	 * Parameters: file name, address
	 * 
	 * Functional Description: searches addrHashMap for nearest src line below
	 * PC.
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public int nearestSrcLine(String fileName, long addr) {
		HashMap<Long, Integer> addrHashMap = this.linesByAddrsMap.get(fileName);
		if (addrHashMap == null) {
			return -1;
		}
		// An exact hit skips the sort, which is rebuilt on every call that misses.
		if (addrHashMap.containsKey(addr)) {
			return addrHashMap.get(addr);
		}
		ArrayList<Long> keys = new ArrayList<Long>(addrHashMap.keySet());
		Collections.sort(keys);
		if (keys.isEmpty()) {
			return -1;
		}
		// An address outside the range of recorded addresses gives -1 rather than the nearest edge
		// line.
		if (addr < keys.get(0) || addr > keys.get(keys.size() - 1)) {
			return -1;
		}
		// Here binarySearch returns -(insertionPoint) - 1 because the address is absent, so this
		// recovers the insertion point. Stepping back one gives the greatest address below addr.
		// With keys 100, 200 and 300 and addr 250, the insertion point is 2 and the result is the
		// line at 200.
		int index = -(Collections.binarySearch(keys, addr) + 1);
		// The range check above makes the insertion point at least 1, so the guard here never sees
		// 0.
		if (index != 0) {
			index--;
		}
		return addrHashMap.get(keys.get(index));
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: void
	 * 
	 * Parameters: file name
	 * 
	 * Functional Description: if the caller has shown that existing lines
	 * information is not valid it uses this method to regenerate lines
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public void regenerateLines(String file) {
		if (linesMap.containsKey(file)) {
			linesMap.remove(file);
		}
		if (linesByAddrsMap.containsKey(file)) {
			linesByAddrsMap.remove(file);
		}
		// The file has to be dropped from requestedLines first, or requestLines would skip it and
		// no new request would be sent.
		if (requestedLines.contains(file)) {
			requestedLines.remove(file);
		}
		this.requestLines(file);
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: void
	 * 
	 * Parameters: none
	 * 
	 * Functional Description: clear all the hash maps
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public void reinitialize() {
		dbgTrace.print("reinitialize");
		linesByAddrsMap.clear();
		linesMap.clear();
		requestedLines.clear();
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: private
	 * 
	 * Return Value: void
	 * 
	 * Parameters: file name
	 * 
	 * Functional Description: request lines for the file of the break.
	 * 
	 * Note: this method is called from processMessage.
	 * 
	 ******************************************************************************/
	private void processBreak(String file) {
		dbgTrace.print("processBreak");
		this.requestLines(file);
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: synchronized, public
	 * 
	 * Return Value: void
	 * 
	 * Parameters: dbx message
	 * 
	 * Functional Description: use a switch to process the dbx message
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	@Override
	public synchronized void processMessage(jpgdbgMessage msg) {
		dbgTrace.print("processMessage");

		int token = msg.getToken();

		switch (token) {
		case jpgdbgParser.BREAK:
			this.processBreak(msg.getStrArg(0));
			break;

		case jpgdbgParser.FONTCHANGE:
			break;

		case jpgdbgParser.UNBREAK:
			break;

		case jpgdbgParser.STATE:
			break;
			
		case jpgdbgParser.TEXT:
			this.processText(msg.getText());
			break;

		default:
			jpgdbg.err.report(1, 3,
					"jpgdbgSrcLineConsole processMsg: unexpected msg token "
							+ Integer.toString(token), null);
		}
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: void
	 * 
	 * Parameters: dbx location structure
	 * 
	 * Functional Description: ask dbx for the lines info for the file in the
	 * location
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public void processLocation(DbgLocation loc) {
		this.requestLines(loc.file());

	}

	/*******************************************************************************
	 * 
	 * Method Attributes: private
	 * 
	 * Return Value: void
	 * 
	 * Parameters: text from dbx
	 * 
	 * Functional Description: parse the output from the dbx lines command,
	 * loading addresses into linesByAddrsMap and line numbers into linesMap.
	 * 
	 * Note: none
	 * 
	 ******************************************************************************/
	private void processText(String text) {
		dbgTrace.print("processText start: " + text);

		String trimmedText = text.trim();

		if (trimmedText.isEmpty()
				|| trimmedText.startsWith("Unrecognized source file")
				|| trimmedText.startsWith("No functions for")) {
			return;
		}

		int fileEOL = trimmedText.indexOf("\n");
		if (fileEOL <= 0) {
			return;
		}
		// fileEOL - 1 also drops the character just before the newline, along with the quotes
		// around the name. The name has to match the key the caller later looks up.
		String fileName = trimmedText.substring(0, fileEOL - 1).replaceAll(
				"\"", "");

		String linesText = trimmedText.substring(fileEOL);
		StringTokenizer st = new StringTokenizer(linesText);

		HashMap<Long, Integer> addrToLineMap = new HashMap<Long, Integer>();
		ArrayList<Integer> linesArray = new ArrayList<Integer>(1);
		while (st.hasMoreTokens()) {
			// An address that is missing or fails to parse stays -1 and is still stored, so bad
			// entries all share the -1 key in the address map.
			long addr = -1;
			String addrText = st.nextToken();
			if (addrText.startsWith("0x")) {
				addrText = addrText.replace("0x", "");
				try {
					addr = Long.parseLong(addrText, 16);
				} catch (NumberFormatException e) {
					jpgdbg.err
							.report(
									1,
									3,
									"jpgdbgSrcLineConsole processText: NumberFormatException (Long) for "
											+ addrText, null);
				}
			} else {
				jpgdbg.err
						.report(
								1,
								3,
								"jpgdbgSrcLineConsole processText: unexpected format of address "
										+ addrText, null);
			}
			// An address with no line number after it ends parsing, but the pairs read so far are
			// still saved.
			if (!st.hasMoreElements()) {
				jpgdbg.err.report(1, 3,
						"jpgdbgSrcLineConsole processText: missing line number",
						null);
				break;
			}
			// A line number that fails to parse is stored as -1 in both maps.
			int line = -1;
			String lineText = st.nextToken();
			try {
				line = Integer.parseInt(lineText);
			} catch (NumberFormatException e) {
				jpgdbg.err
						.report(
								1,
								3,
								"jpgdbgSrcLineConsole processText: NumberFormatException (Integer) for "
										+ lineText, null);
			}
			addrToLineMap.put(addr, line);
			linesArray.add(line);
		}

		// save the line info so we don't have to ask again
		this.linesByAddrsMap.put(fileName, addrToLineMap);

		this.linesMap.put(fileName, linesArray);

		// tell the source console the lines for this file are ready
		jpgdbg.srcConsole.notifyOfLinesEvent(fileName);

		// Only the first parsed lines output moves the progress tracker off 0.
		if (jpgdbg.loadProgressTracker.getLoadLines() == 0) {
			jpgdbg.loadProgressTracker.setLoadLines(1);
		}

	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: void
	 * 
	 * Parameters: updown structures
	 * 
	 * Functional Description: load the lines structures for this file or get one
	 * from dbx with "lines"
	 * 
	 * Note: only the first up down is used.
	 * 
	 ******************************************************************************/
	public void processUpDowns(ArrayList<UpDown> upDowns) {
		dbgTrace.print("processUpDowns");
		Iterator<UpDown> iter = upDowns.iterator();
		if (iter.hasNext()) {
			this.processLocation(iter.next().loc());
		}
	}

	/*******************************************************************************
	 * 
	 * Method Attributes: public
	 * 
	 * Return Value: void
	 * 
	 * Parameters: file name
	 * 
	 * Functional Description: request line info for this file if it has not
	 * been requested yet.
	 * 
	 * Note: none.
	 * 
	 ******************************************************************************/
	public void requestLines(String file) {

    		// "(unknown)" is the placeholder dbx gives when there is no file, so no lines request
    		// is sent for it.
    		if (file == null || file.isEmpty() || file.equals("(unknown)")) {
    			return;
    		}
		if (!this.requestedLines.contains(file)) {
			this.sendRedirectedText("lines \"" + file + "\"");
			// The file is marked as requested when the command is sent, so a reply that never
			// arrives blocks any further request until regenerateLines.
			this.requestedLines.add(file);
		}

	}

} // end jpgdbgSrcLineConsole class

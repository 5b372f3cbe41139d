import com.pgroup.util.DebugTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class jpgdbgDisasm extends jpgdbgComponent
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static tables are replaced, not cleared, by each constructor call, so a second instance
	 * drops what the first one gathered.
	 */
	private static HashMap<String, ArrayList<String>> disasmTable = null;
	private static HashMap<String, HashSet<Long>> addressTable = null;
	/**
	 * Filled only by getDisasmMap; once a map is stored it is returned for its key until
	 * reinitialize, even if more disassembly is merged later.
	 */
	private static HashMap<String, MixedMap> mapTable = null;

	/**
	 * Keys already asked of the debugger, so each location is requested at most once until
	 * reinitialize.
	 */
	private static HashSet<String> requestedFuncs = null;

	/**
	 * The character class is the union of a-z and '*', so the first lowercase letter or asterisk
	 * marks where the instruction text begins.
	 */
	private final Pattern ptrnLcLetterOrStars = Pattern.compile("[a-z[\\*\\*\\*]]");

	private final DebugTrace dbgTrace = new DebugTrace(false,"jpgdbgDisasm --");

	/**
	 * Used only when no function is known and the request must start from a bare address.
	 */
	static private final int NUMLINES = 50;  // Default number of disasm lines requested


	jpgdbgDisasm(int messageAddr,
					jpgdbg gui)
	{
		super(messageAddr,gui);

		disasmTable = new HashMap<String, ArrayList<String> >();
		mapTable = new HashMap<String, MixedMap>();
		addressTable = new HashMap<String, HashSet<Long> >();

		requestedFuncs = new HashSet<String>();
	}


	// *****************************************************************
	//  reinitialize -- clear all cached disasm state
	// *****************************************************************
	public void reinitialize()
	{
		dbgTrace.print("reinitialize");
		disasmTable.clear();

		mapTable.clear();

		addressTable.clear();

		requestedFuncs.clear();
	}


	public  DbgLocation addDisasmEntry(String disasmText)
	{
		dbgTrace.print("addDisasmEntry");
		return processDisasm(disasmText);
	}


	// *****************************************************************
	//  getKey --
	//  Return the hash key for the disasm map for the given file and routine
	// *****************************************************************
	private String getKey(String file, String func)
	{
		// For file x.c and func f the key is "x.c"@f with the quotes included; getLocationFromKey
		// reverses this.
		return "\"" +file+ "\"@" +func;
	}

	// *****************************************************************
	//  getLocationFromKey --
	//  Return the file and routine location for the given disasm map hash key
	// *****************************************************************
	private DbgLocation getLocationFromKey(String key)
	{
		String thisFile, thisFunc;

		// Splits at the first '@' and strips every quote from the file part.
		int atPos = key.indexOf("@");

		// Without '@' the whole key is taken as the function name.
		if (atPos < 0) {
			thisFile = "(unknown)";
			thisFunc = key;
		} else {
			thisFile = key.substring(0,atPos).replaceAll("\"","");
			thisFunc = key.substring(atPos+1);
		}

		return new DbgLocation(thisFile, thisFunc);
	}


    // *****************************************************************
	//  hasDisasm -- returns true if we have disasm already for this file and func
	// *****************************************************************
	public boolean hasDisasm(String file, String func)
	{
		String key = getKey(file, func);
		return disasmTable.containsKey(key);
	}


	// *****************************************************************
	//  processDisasm -- process message containing disasm
	// *****************************************************************
	private DbgLocation processDisasm(String msg)
	{
		dbgTrace.print("processDisasm");

		int lineNum=0;
		ArrayList<String> disasmList = null; // An array of disasm Lines
		HashSet<Long> disasmAddresses = null; // For keeping track of actually assembly
		ArrayList<Long> disasmAddressList = null;
		Long thisAddress = null;
		String thisLine;
		String key = null;
		ArrayList<String> disList;
		HashSet<Long> addrSet;
		Long dbgAddress = null;

		StringTokenizer tokenizer = new StringTokenizer(msg,"\n");

		int numLines = tokenizer.countTokens();

		while (tokenizer.hasMoreTokens())
		{

			thisLine = tokenizer.nextToken();

			// The first line names the location and becomes the table key as written.
			if (lineNum==0) {   // this should contain the location
				key = thisLine;
				dbgTrace.print("processDisasm for " + key);
				// A known key is returned as is; this reply is not merged.
				if (disasmTable.containsKey(key)) {
					return getLocationFromKey(key);  // Assume already have disasm for it
				}

				String file, func;

				// Analyze line 0 for location info file and function
				// The message from the debugger will be in the form:
				//   file@func:      For example:    x.c@f:
				//   @<address>:     For example     @0xabf0
				// Other formats are possible?

				StringTokenizer locTokenizer = new StringTokenizer(thisLine,"@");

				if (!locTokenizer.hasMoreTokens()) {
					return null;  // error!
				}

				func = locTokenizer.nextToken();


				if (locTokenizer.hasMoreTokens()) {
					// the first line is already a full key
					locTokenizer.nextToken();

					StringTokenizer fileTokenizer = new StringTokenizer(func,"\"");

					if (fileTokenizer.hasMoreTokens()) {
						fileTokenizer.nextToken();
					}
				} else {   // no file, just a function
					file = "(unknown)";

					// A leading colon (colonPos 0) is not taken as an address.
					int colonPos = func.indexOf(':');

					if (colonPos > 0)
					{
						String tempAddress = func.substring(0,colonPos).trim();
						boolean isAddress = true;

						if (dbgAddress==null)  dbgAddress = Long.valueOf(0);

						try {
							// Long.decode accepts hex with 0x, decimal and leading-zero octal.
							dbgAddress = Long.decode(tempAddress);
						} catch (NumberFormatException e) {
							isAddress = false;
						}

						if (isAddress) {
							// Reparses with a synthetic first line, e.g. "(unknown)"@0xabf0, so
							// the '@' branch runs; the original first line is then read as an
							// ordinary instruction line.
							return processDisasm("\"" +file + "\"@" + tempAddress + "\n" + msg);
						}
					}


					// Could have a function such as f01:

					key = "\"" + file + "\"@" + func;
				}

			} else {  // Not the first line

				// Lines starting with "line" are source markers; they are kept verbatim and add no
				// address.
				if (thisLine.length()>=4 && thisLine.substring(0,4).equals("line")) {
					if (disasmList==null) {
						disasmList = new ArrayList<String>(numLines);
					}

					disasmList.add(thisLine);

				} else {

					// Only the text before the first ':' is tried as an address; lines that fail
					// to decode are still kept.
					int dasmPos = thisLine.indexOf(':');

					if (dasmPos != -1)
					{
						String theAddress = thisLine.substring(0,dasmPos);

						if (dasmPos>0) {
							theAddress = theAddress.trim();

							boolean hasAddress = true;

							if (thisAddress==null)  thisAddress = Long.valueOf(0);

							try {
								thisAddress = Long.decode(theAddress);
							} catch (NumberFormatException e) {
								hasAddress = false;
							}

							if (hasAddress) {

								if (disasmAddresses==null) {
									disasmAddresses = new HashSet<Long>(numLines);
									disasmAddressList = new ArrayList<Long>(numLines);
								}

								disasmAddresses.add(thisAddress);
								disasmAddressList.add(thisAddress);

							}

						}

						// Drops the colon, e.g. "0x10: push" becomes "0x10 push", the form
						// extractDisInfo expects.
						thisLine = theAddress + thisLine.substring(dasmPos+1);

					}

					if (disasmList==null) {
						disasmList = new ArrayList<String>(numLines);
					}

					disasmList.add(thisLine);
				}
			}

			lineNum++;
		}

		// A reply with no decodable address stores nothing, so notification is skipped.
		if (key==null || disasmAddresses==null) {
			// no location or no disassembled addresses found
			return null;
		}

		addrSet = addressTable.get(key);

		// All the line from the disasm message have been processed
		if (disasmTable.containsKey(key)) {


			disList = disasmTable.get(key);

			int oldSize = disList.size();
			int newSize = disasmList.size();

			ArrayList<String> tempList = new ArrayList<String>(oldSize+newSize);

			for (int i=0; i<oldSize; i++) {
				tempList.add(disList.get(i));
			}

			for (int i=0; i<newSize; i++) {
				if (i<disasmAddressList.size() && addrSet.contains(disasmAddressList.get(i))) {
				} else {
					tempList.add(disasmList.get(i)); //  Don't add asm already disasmed
				}
			}

			int tempSize = tempList.size();

			Object [] disArray = tempList.toArray();

			// Natural String order, so "0x100 ..." sorts before "0x20 ..." and "line" entries come
			// after hex lines.
			Arrays.sort(disArray);

			disasmList.clear();

			for (int i=0; i<tempSize; i++) {
				disasmList.add((String) disArray[i]);
			}

			disasmTable.remove(key);
		}

		// The stored address set becomes the union of old and new addresses.
		if (addressTable.containsKey(key)) {
			disasmAddresses.addAll(addrSet);
			addressTable.remove(key);
		}

		disasmTable.put(key, disasmList);

		addressTable.put(key, disasmAddresses);

		return getLocationFromKey(key);
	}


	// *****************************************************************
	//  processMessage --
	//  Process a parsed message; TEXT carries disasm text
	// *****************************************************************
	public synchronized void processMessage (jpgdbgMessage dbgMsg)
	{
		dbgTrace.print("processMessage");

		int token = dbgMsg.getToken();

		switch (token) {

		case jpgdbgParser.BREAK:
		case jpgdbgParser.STATE:
		case jpgdbgParser.UNBREAK:
			break;

		case jpgdbgParser.TEXT:
		{
			DbgLocation loc = processDisasm(dbgMsg.getText());
			
			// The console is told only when something was stored or already present.
			if (loc != null) {
				jpgdbg.srcConsole.newDisassemblyAvailable(loc);
			}

		}
		break;

		default:
			jpgdbg.err.report(1, 3,
					"jpgdbgDisasm processMsg: unexpected msg token " + String.valueOf(token), null);
			break;
		}
	}

	public void processLocation(DbgLocation location)
	{
		// We have a new Disassemble request. First check that it has not
		// been requested already, then create and queue a
		// Disassemble command to bring that info in.

		String thisFile = location.file();
		String thisFunc = location.routine();
		long thisAddress = location.address();

		// If we are not showing assembly and the file is readable, don't bother
		// gathering disasm...

		if (!jpgdbg.srcConsole.isShowingAssembly() && jpgdbg.fileSelector.fileIsReadable(thisFile))
			return;

		boolean hasFile = true;
		boolean hasFunc = true;

		if (thisFile==null || thisFile.isEmpty()) {
			hasFile = false;
			thisFile = "(unknown)";
		} else if (thisFile.equals("(unknown)")) {
			hasFile = false;
		}

		if (thisFunc==null || thisFunc.isEmpty() || thisFunc.equals("(unknown)") || thisFunc.equals("<unknown-address>")) {
			// With no usable function, the address stands in as the name, e.g. 4096 gives
			// "0x1000".
			thisFunc = "0x"+ Long.toHexString(thisAddress);
			hasFunc = false;
		}

		String key = getKey(thisFile,thisFunc);

		// The key is recorded only after the request is sent; a repeated location sends nothing.
		if (requestedFuncs.contains(key)) return;  // Assume we have requested it already...

		// A known function is disassembled whole; a bare address gets NUMLINES instructions.
		// Without a file only the function or address is sent.
		if (hasFile) {
			if (hasFunc) {
				requestDisasm(key);
			} else {
				requestDisasm(key,NUMLINES);
			}
		} else {
			if (hasFunc) {
				requestDisasm(thisFunc);
			} else {
				requestDisasm(thisFunc,NUMLINES);
			}
		}

		requestedFuncs.add(key);
	}

	// *****************************************************************
	//  processUpDowns -- request disasm for the first location in the list
	// *****************************************************************
	public void processUpDowns(ArrayList<UpDown> updowns)
	{
		dbgTrace.print("processUpDowns");

		Iterator<UpDown> iter = updowns.iterator();

		if (iter.hasNext()) processLocation(iter.next().loc());
	}


	// *****************************************************************
	//  extractDisInfo -- extract disassembly info from a str that contains line info
	// *****************************************************************
	private void extractDisInfo(String str, MixedLine mixedLine)
	{
		String dbgMsg = str.trim();

		// if the string does not contain a space, then ignore it.

		int spacePos = dbgMsg.indexOf(" ");

		if (spacePos == -1) {
			return;
		}

		// tempStr begins with the space, so a match is at index 1 or later and dis_start-1 never
		// goes negative.
		String tempStr = dbgMsg.substring(spacePos);

		Matcher regexMatcher = ptrnLcLetterOrStars.matcher(tempStr);

		if (regexMatcher.find()) {
			int dis_start = regexMatcher.start();
			mixedLine.bytecode = tempStr.substring(0,dis_start-1);
			mixedLine.dis = tempStr.substring(dis_start);
		} else {
			mixedLine.bytecode = tempStr;
		}

		long thisAddress;

		tempStr = dbgMsg.substring(0, spacePos);

		try {
			thisAddress = Long.decode(tempStr);
			mixedLine.address = thisAddress;
		} catch (NumberFormatException e) {
			jpgdbg.err.report(1, 3,
					"invalid disassembly address " + tempStr, null);
			// On a bad address the line keeps whatever address it already had.
			return;
		}
	}

	// *****************************************************************
	//  extractSrcInfo -- extract source line info from a str that contains line info
	// *****************************************************************
	private void extractSrcInfo(String str, MixedLine mixedLine)
	{

		// Skips the five characters "line ".
		String first_last = str.substring(5);
		int start = first_last.indexOf("(");

		String tempStr;

		if (start >= 0) {
			String filet = first_last.substring(start+1);
			mixedLine.file = filet.replace(")", "");
			// start-1 drops the space before the parenthesis.
			tempStr = first_last.substring(0, start-1).trim();
		} else {
			tempStr = first_last.trim();
		}

		String[] first_last_token = tempStr.split(":");

		// With no ':' the range is reported and first and last stay unchanged.
		if (first_last_token.length < 2) {
			jpgdbg.err.report(1, 1,
					"invalid disassembly line range " + str, null);
			return;
		}

		// Non-numeric parts throw NumberFormatException, which is not caught here.
		mixedLine.first = new Integer(first_last_token[0]);
		mixedLine.last  = new Integer(first_last_token[1]);
	}

	protected MixedMap getDisasmMap(String file, String func)
	{
		dbgTrace.print("getDisasmMap for " + file + " " + func);

		String key = getKey(file,func);

		if (mapTable.containsKey(key)) {
			return mapTable.get(key);
		}

		// Without disassembly the request is sent once and null is returned.
		if (!disasmTable.containsKey(key)) {

			// Disasm not present yet: request it once

			if (!requestedFuncs.contains(key)) {
				if (file.equals("(unknown)")) {
					requestDisasm(func);
				} else {
					requestDisasm(key);
				}
				requestedFuncs.add(key);
			}

			return null;
		}

		ArrayList<String> disList = disasmTable.get(key);

		if (disList==null || disList.isEmpty()) {
			return null;
		}

		int numLines = disList.size();

		MixedMap newMap = new MixedMap(numLines);

		newMap.setFile(file);
		newMap.setFunc(func);

		int first_src_line = -1;
		int last_src_line = -1;
		String srcFile = "";

		int numDisLines = 0;

		Iterator<String> disIter = disList.iterator();

		while (disIter.hasNext())
		{
			String nextLine = disIter.next();
			MixedLine newLine = new MixedLine();

			// Check if it is a src code line
			if (nextLine.indexOf("line") == 0) {
				extractSrcInfo(nextLine, newLine);
				// The first source marker fixes the reference file and the lower bound.
				if (first_src_line==-1) {   // check for first line
					first_src_line = newLine.first;
					srcFile = newLine.file;
				}
				// The upper bound is the last line number of the last source marker.
				last_src_line = newLine.last;

			} else {
				extractDisInfo(nextLine, newLine);
				numDisLines++;
			}

			newMap.addLine(newLine);
		}

		newMap.setFirstSrcLine(first_src_line);
		newMap.setLastSrcLine(last_src_line);

		newMap.setNumDisLines(numDisLines);

		MixedLine prevMixedLine = null;
		int badFirst = 0;

		// Source blocks are set to -1,-1 when they come from another file, fall outside the
		// bounds, start before a block that was marked bad, or run backwards.
		for (MixedLine mixedLine : newMap.getLines()) {

			if (mixedLine.address > 0)
				continue;	// skip disasm lines


			if (!mixedLine.file.equals(srcFile)) {
				mixedLine.first = -1;
				mixedLine.last = -1;
				continue;
			}

			if (badFirst > 0) {
				// check that first line in current block is greater than or equal to previous lines
				if (mixedLine.first < badFirst)  {
					mixedLine.first = -1;
					mixedLine.last = -1;
					continue;
				}
				badFirst = 0;
			}

			// Check that current block is contained within overall limits of source block
			if (mixedLine.first < first_src_line || mixedLine.last > last_src_line ||
				mixedLine.last < first_src_line || mixedLine.last > last_src_line) {
				mixedLine.first = -1;
				mixedLine.last = -1;
				continue;
			}

			if (mixedLine.first > mixedLine.last) {
				mixedLine.first = -1;
				mixedLine.last = -1;
				// A backwards block also clears the previous block's end and sets badFirst to its
				// start. Later blocks starting below that are dropped until one reaches it.
				if (prevMixedLine!=null) {  // keep track of bad block
					prevMixedLine.last = -1;
					badFirst = prevMixedLine.first;
				}
				continue;
			}


			prevMixedLine = mixedLine;
		}

		mapTable.put(key, newMap);

		return newMap;
	}

	// *****************************************************************
	//  requestDisasm -- send a query to the debugger to request disasm
	// *****************************************************************
	private void requestDisasm(String dbgCmd)
	{
		dbgTrace.print("requestDisasm: " + dbgCmd);

		sendRedirectedText("disasm " + dbgCmd);
	}


	// *****************************************************************
	//  requestDisasm -- send a query to the debugger to request disasm
	// *****************************************************************
	private void requestDisasm(String dbgCmd, int numInstructions)
	{
		dbgTrace.print("requestDisasm: " + dbgCmd);

		// Print the location first so the reply starts with it; quotes in it are escaped
		sendRedirectedText("print \"" + dbgCmd.replace("\"", "\\\"") + "\\n\";" +
				"disasm " + dbgCmd + ", " + String.valueOf(numInstructions));
	}

}

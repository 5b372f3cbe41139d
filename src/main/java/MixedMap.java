/*
 * Holds one function's mixed source and disassembly view: its file, function name, source line
 * range, a count of disassembly lines and an ordered list of MixedLine entries appended by
 * addLine. Values that are never set stay null, -1 or 0.
 */
import java.util.ArrayList;

class MixedMap
{
	private String file;
	private String func;
	private int firstSrcLine;
	private int lastSrcLine;

	private int numDisLines;

	private ArrayList<MixedLine> lines;
	
	public MixedMap(int numLines)
	{
		file = null;
		func = null;
		firstSrcLine = -1;
		lastSrcLine = -1;
		numDisLines = 0;
		// numLines only sizes the initial capacity; the list starts empty and grows past that size
		// as needed.
		lines = new ArrayList<MixedLine>(numLines);
	}
	
	public String getFile() 
	{
		return file;
	}

	public void setFile(String file) 
	{
		this.file = file;
	}

	public String getFunc() 
	{
		return func;
	}

	public void setFunc(String func) 
	{
		this.func = func;
	}

	public int getFirstSrcLine()
	{
		return firstSrcLine;
	}

	public void setFirstSrcLine(int firstSrcLine) 
	{
		this.firstSrcLine = firstSrcLine;
	}

	public int getLastSrcLine() 
	{
		return lastSrcLine;
	}

	public void setLastSrcLine(int lastSrcLine) 
	{
		this.lastSrcLine = lastSrcLine;
	}

	public int getNumDisLines()
	{
		return numDisLines;
	}

	public void setNumDisLines(int numDisLines) 
	{
		this.numDisLines = numDisLines;
	}

	public void addLine(MixedLine line)
	{
		lines.add(line);
	}
	
	// Get the lines array for the given mixed map.
	// Return:
	// a reference to the mixed map's lines array.
	public ArrayList<MixedLine> getLines()
	{
		// This returns the live list, so a caller's edits change this map.
		return lines;
	}
}

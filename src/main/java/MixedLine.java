/**
 * One source line with its bytecode and disassembly. A line number of -1 or an empty string means
 * the field is not yet set.
 */
class MixedLine 
{
	int first;	// First line of the source range for a given function.
				// Initialized to -1. 
	int last;	// Last line of the source range for a given function.
				// Initialized to -1
	long address;	// Initialized to 0
	String file;	// Initialized to ""
	String bytecode;	// The bytecode for this source line, initialized to ""
	String dis;	// The disassembled code for this source line, initialized to ""
	
	public MixedLine()
	{
		first = -1;
		last = -1;
		address = 0;
		file = "";
		bytecode = "";
		dis = "";
				
	}

	@Override
	public String toString() 
	{
		return first + ":" + last + " " + file + " " + address + " " + bytecode + " " + dis;
	}

}

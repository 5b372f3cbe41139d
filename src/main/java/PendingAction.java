/**
 * Records one pending action as a file, function, line, address and integer action code, all fixed
 * at construction except the line. isSameSansLine compares every field except the line, so a
 * caller can match an action whose line differs and then move it with setLine.
 */
class PendingAction 
{
	private String file;
	private String func;
	private int line;
	private long addr;
	private int action;
	
	PendingAction(String file, int line, long addr, String func, int actionType)
	{
		this.file = file;
		this.func = func;
		this.line = line;
		this.addr = addr;
		action = actionType;
	}
	
	public String getFile()
	{
		return file;
	}
	
	public String getFunc()
	{
		return func;
	}
	
	public int getLine()
	{
		return line;
	}
	
	public long getAddr()
	{
		return addr;
	}

	public int getAction()
	{
		return action;
	}

	// Check whether the given action is the same as the calling one, 
	// except for the line number.
	public boolean isSameSansLine(PendingAction p)
	{
		// Two null files match, and one null against a non-null file does not; p itself must not
		// be null.
		if (this.file== null) {
			if (p.file != null)
				return false;
		}
		else if (!this.file.equals(p.file))
			return false;
		if (this.func== null) {
			if (p.func != null)
				return false;
		}
		else if (!this.func.equals(p.func))
			return false;
		if (this.addr != p.addr)
			return false;
		if (this.action != p.action)
			return false;
		return true;
	}
	
	// Set the breakpoint line to the given line number.
	public void setLine(int line)
	{
		this.line = line;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(" file: " + file);
		sb.append(", func: " + func);
		sb.append(", line: " + line);
		// The address prints in hex, so 4096 appears as 0x1000.
		sb.append(", addr: 0x" + Long.toHexString(addr));
		sb.append(", action: " + action);
		
		return sb.toString();
	}
}

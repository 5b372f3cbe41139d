/*
 * Holds a snapshot of one register group: a format, a group name, a user-facing name, an editable
 * flag parsed from text, and lists of process numbers, thread numbers and Register entries that
 * the add methods fill. The list getters return the live lists. registerNames and
 * registerDisplayNames build fresh lists in register order. toString gives a header naming the
 * processes and threads, then one name-tab-value line per register.
 */
import java.util.ArrayList;

// For a given thread, the group of registers that will be displayed.
class RegisterGroup 
{
	// Fields:
	private String format;
	private String group;
	private String username;
	private boolean isEditable;
	
	private ArrayList<Integer> procs;
	private ArrayList<Integer> threads;
	private ArrayList<Register> registers;
	
	// Constructors/Initializers:
	public RegisterGroup()
	{
		initialize("", "", "", "");
	}
	
	public RegisterGroup(String format, String group, String username, String isEditable)
	{
		initialize(format, group, username, isEditable);
	}
	
	// Private Functions:
	private void initialize(String format, String group, String username, String isEditable)
	{
		this.format = format;
		this.group = group;
		this.username = username;
		
		// Only the exact string "true" sets the flag; null, "TRUE" and "yes" all leave it false.
		if ((isEditable != null) && isEditable.equals("true"))
			this.isEditable = true;
		else
			this.isEditable = false;
		
		// Both constructors run this, so the list getters never return null.
		procs = new ArrayList<Integer>();
		threads = new ArrayList<Integer>();
		registers = new ArrayList<Register>();
	}
	
	// Public Functions:
	public String group()
	{
		return group;
	}
	
	public String format()
	{
		return format;
	}
	
	public boolean isEditable()
	{
		return isEditable;
	}
	
	public ArrayList<Integer> procs()
	{
		return procs;
	}
	
	public ArrayList<Register> registers()
	{
		return registers;
	}
	
	public ArrayList<Integer> threads()
	{
		return threads;
	}
	
	public String username()
	{
		return username;
	}
	
	public void addProc(int proc)
	{
		procs.add(proc);
	}
	
	public void addRegister(String rawName, String rawDisplayName, String value)
	{
		Register buffer = new Register(rawName, rawDisplayName, value);
		registers.add(buffer);
	}
	
	public void addThread(int thread)
	{
		threads.add(thread);
	}
	
	public ArrayList<String> registerNames()
	{
		ArrayList<String> buffer = new ArrayList<String>();
		// The result is a new list, so changing it does not alter the registers.
		for (Register r : this.registers)
			buffer.add(r.name());
		return buffer;
	}
	
	public ArrayList<String> registerDisplayNames()
	{
		ArrayList<String> buffer = new ArrayList<String>();
		for (Register r : this.registers)
			buffer.add(r.displayName());
		return buffer;
	}
	
	public String toString()
	{
		StringBuffer procs = new StringBuffer();
		// Numbers are joined by single spaces, so procs [1, 2] give "1 2"; an empty list gives "",
		// and the header then reads "Process ()".
		for (int p : this.procs) {
			if (procs.length() > 0)
				procs.append(" ");
			procs.append(p);
		}
		
		StringBuffer threads = new StringBuffer();
		for (int t : this.threads) {
			if (threads.length() > 0)
				threads.append(" ");
			threads.append(t);
		}
		
		StringBuffer headerBuffer = new StringBuffer(this.username + " (" + this.format + ") for Process (" + procs + ") and Thread (" + threads + ")\n\n");
		for (Register r : this.registers) {
			headerBuffer.append(r.toString() + "\n");
		}
		
		return headerBuffer.toString();
	}
}

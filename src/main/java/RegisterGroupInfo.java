import java.util.ArrayList;

// For each register group, store all of the format and mode types recognized, 
// e.g. "format" : hex, double, float, int64, int32, int16, int8, bin, 
// and "mode" : scalar and vector.
class RegisterGroupInfo 
{
	// Fields:
	private String groupName;
	
	// Initial formatting of the register window:
	private String formatDefault;
	private ArrayList<RegFormat> formats;
	
	private String modeDefault;
	private ArrayList<String> modes;
	
	// Constructors/Initializers:
	public RegisterGroupInfo()
	{
		initialize("");
	}
	
	public RegisterGroupInfo(String groupName)
	{
		initialize(groupName);
	}
	
	// Private Functions:
	private void initialize(String groupName)
	{
		this.groupName = groupName;
		
		// Both defaults and both lists start empty until the setters and add methods fill them.
		this.formatDefault = "";
		this.formats = new ArrayList<RegFormat>();
		this.modeDefault = "";
		this.modes = new ArrayList<String>();
	}
	
	// Public Functions:
	public String formatDefault()
	{
		return this.formatDefault;
	}
	
	public void formatDefault_Set(String formatDefault)
	{
		this.formatDefault = formatDefault;
	}
	
	/**
	 * This is the live list. addFormat and addMode append in call order, and that order becomes
	 * the order of the dropdown entries.
	 */
	public ArrayList<RegFormat> formats()
	{
		return this.formats;
	}
	
	public String groupName()
	{
		return groupName;
	}
	
	public String modeDefault()
	{
		return this.modeDefault;
	}
	
	public void modeDefault_Set(String modeDefault)
	{
		this.modeDefault = modeDefault;
	}
	
	public ArrayList<String> modes()
	{
		return this.modes;
	}
	
	public void addFormat(String rawFormat, String rawDisplayName)
	{
		RegFormat buffer = new RegFormat(rawFormat, rawDisplayName);
		formats.add(buffer);
	}
	
	public void addMode(String mode)
	{
		modes.add(mode);
	}
	
	public String toString()
	{
		StringBuffer headerBuffer = new StringBuffer(this.groupName + "\n");
		
		// Formats are appended as their display names with no separator, while each mode gets its
		// own line.
		for (RegFormat f : formats)
			headerBuffer.append(f.toString());
		
		for (String s : modes)
			headerBuffer.append(s + "\n");
		
		return headerBuffer.toString();
	}
}

/**
 * Pairs a format key with the name users see. toString returns the display name, so a dropdown
 * lists that name.
 */
class RegFormat 
{
	// Fields:
	private String format;
	private String displayName;
	
	// Constructors/Initializers:
	public RegFormat()
	{
		initialize("", "");
	}
	
	public RegFormat(String format, String name) 
	{
		initialize(format, name);
	}
	
	// Private Functions:
	private void initialize(String format, String name)
	{
		this.format = format;
		this.displayName = name;
	}
	
	// Public Functions:
	public String format() 
	{
		return format;
	}
	
	// This is the name that will be displayed in the format-selection 
	// dropdown list.
	public String displayName()
	{
		return displayName;
	}
	
	public String toString()
	{
		return this.displayName;
	}
}

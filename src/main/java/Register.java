// A register, comprising its name, display name and value.
class Register
{
	// Fields:
	private final String name;
	private final String displayName;
	private final String value;

	// Constructor:
	Register(String rawName, String rawDisplayName, String value)
	{
		this.name = rawName;
		
		// A null or empty display name falls back to the raw name, and either way one space pads
		// each side, so name "pc" with "" gives " pc ".
		if ((rawDisplayName != null) && (rawDisplayName.length() > 0))
			this.displayName = " " + rawDisplayName + " ";
		else
			this.displayName = " " + this.name + " ";
		this.value = value;
	}
	
	public String displayName()
	{
		return displayName;
	}
	
	public String name()
	{
		return name;
	}

	public String value()
	{
		return value;
	}
	
	public String toString() 
	{
		// Name and value are joined by a tab; the padded display name is not used here.
		return this.name + "\t" + this.value;
	}
}

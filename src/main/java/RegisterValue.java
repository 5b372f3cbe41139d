/*
 * Pairs a register's value text with the background color its table cell uses: sameColor while the
 * value is unchanged, and changeColor once showChange(true) marks it as changed.
 */
import java.awt.Color;

class RegisterValue 
{
	// Fields:
	private String value;
	private Color background;
	
	private static final Color sameColor = Color.white;
	private static final Color changeColor = new Color(255, 255, 153);
	
	// Constructors:
	RegisterValue() { }
	
	RegisterValue(String value)
	{
		this.value = value;
		this.background = sameColor;
	}
	
	// Public Functions:
	public Color background()
	{
		return this.background;
	}
	
	public String value()
	{
		return this.value;
	}
	
	/**
	 * The flag chooses between the two fixed colors; setBackground can set any other color.
	 */
	public void showChange(boolean hasChanged)
	{
		if (hasChanged)
			this.background = changeColor;
		else
			this.background = sameColor;
	}
	
	public void setBackground(Color newColor)
	{
		background = newColor;
	}
	
	public void setValue(String newValue)
	{
		value = newValue;
	}
}

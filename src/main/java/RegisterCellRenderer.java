/*
 * Renders table cells right-aligned, showing a RegisterValue's text on that value's background
 * color; every cell value must be a RegisterValue or the cast throws.
 */
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RegisterCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public RegisterCellRenderer()
	{
	}

	public void setValue(Object value) 
	{
		setHorizontalAlignment(SwingConstants.RIGHT);

		RegisterValue regValue = (RegisterValue)value;
		setText(regValue.value());
		setBackground(regValue.background());
	}
}

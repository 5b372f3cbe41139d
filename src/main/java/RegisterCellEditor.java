import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

// Edits a register table's cells with a borderless, right-aligned text field.
class RegisterCellEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = 1L;
	private JTextField textField;

	RegisterCellEditor()
	{
		super(new JTextField());
		textField = (JTextField)getComponent();
		textField.setBorder(BorderFactory.createEmptyBorder());
		textField.setHorizontalAlignment(JTextField.RIGHT);
	}

	public Object getCellEditorValue()
	{
		JTextField editor = (JTextField)getComponent();
		Object value = editor.getText();
		// The edited text comes back wrapped in a new RegisterValue, the same type the renderer
		// casts to.
		if (value instanceof String)
			return new RegisterValue(value.toString());
		else
			return null;
	} 

	// Called when the cell is selected (value, isSelected, row, column are used).
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Cell values must be RegisterValue objects. The field shows the bare value string, not
		// the object's toString.
		RegisterValue regValue = (RegisterValue)value;
		JTextField editor = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		editor.setText(regValue.value());
		return editor;
	}
}

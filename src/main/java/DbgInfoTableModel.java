/*
 * A DefaultTableModel whose cells are either all editable or all read-only, as set by one flag at
 * construction.
 */
import javax.swing.table.DefaultTableModel;

class DbgInfoTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	private boolean isEditable;
	
	DbgInfoTableModel()
	{
		isEditable = true;
	}
	
	DbgInfoTableModel(int rowCount, int columnCount, boolean isEditable)
	{
		super(rowCount, columnCount);
		this.isEditable = isEditable;
	}
	
	public boolean isCellEditable(int row, int column) 
	{
		return isEditable;
	}

}

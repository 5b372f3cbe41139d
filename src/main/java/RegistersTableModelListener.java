/*
 * Turns an edit of a register cell into a debugger command. The edited RegisterValue is flagged
 * with showChange(true). The register name comes from the list model at the same row, and an
 * "[process.column] assign $name = value" line is sent through jpgdbgRegisters.
 */
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class RegistersTableModelListener implements TableModelListener {

	private JpgdbgRegisters jpgdbgRegisters = null;
	private DbgInfoListModel lm = null;

	RegistersTableModelListener() {
	}

	/**
	 * Stores a new DbgInfoListModel built from lm, whereas updateListModel stores the argument
	 * itself.
	 */
	RegistersTableModelListener(JpgdbgRegisters jpgdbgRegisters, DbgInfoListModel lm) {
		this.jpgdbgRegisters = jpgdbgRegisters;
		this.lm = new DbgInfoListModel(lm);
	}

	public void tableChanged(TableModelEvent e) {
		int row = e.getFirstRow();
		int col = e.getColumn();
		TableModel model = (TableModel)e.getSource();
		// Swing sends -1 (HEADER_ROW or ALL_COLUMNS) for structure and whole-row events, which
		// name no single cell to assign.
		if (row < 0 || col < 0) {
			return;
		}
		RegisterValue rv = (RegisterValue)model.getValueAt(row, col);
		rv.showChange(true);

		String cmd, prefix;
		String changed;
		// The table row index is reused as the list index, so lm must list the names in the same
		// order as the table rows.
		String name = (String)lm.names_GetElementAt(row);
		changed = "$" + name;
		int currProc = jpgdbgRegisters.currentProcess();
		prefix = model.getColumnName(col);
		// Removes every "T" in the column name, so "T2" becomes "2" and the prefix becomes e.g.
		// "[3.2]" for process 3.
		prefix = prefix.replace("T", "");
		prefix = "[" + currProc + "." + prefix + "]";
		cmd = prefix + " assign " + changed + " = " + rv.value();
		jpgdbgRegisters.sendRedirectedText(cmd);
	}

	public void updateListModel(DbgInfoListModel lm) {
		this.lm = lm;
	}
}

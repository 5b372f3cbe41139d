import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * One row per register of the first group and one column per thread id in ascending order. A row
 * header shows the display names.
 */
class RegistersTable extends Table
{
	private static final long serialVersionUID = 1L;
	
	private static final int minimumColumnWidth = 50;
	
	private JList rowHeader;
	private DbgInfoListModel listModel;
	
	private RegistersTableModelListener tableModelListener;
	
	private boolean formatHasChanged;

	RegistersTable()
	{
		rowHeader = null;
		listModel = null;
		
		tableModelListener = null;
	}
	
	RegistersTable(JpgdbgRegisters DDT, ArrayList<RegisterGroup> dataVector, Font font)
	{
		rowHeader = null;
		listModel = null;
		
		tableModelListener = null;
		
		initialize(DDT, dataVector, font);
	}
	
	private void initialize(JpgdbgRegisters DDT, ArrayList<RegisterGroup> dataVector, Font font)
	{
		// dataVector must be non-empty. The first group supplies the row names for every column.
		ArrayList<String> names = dataVector.get(0).registerNames();
		ArrayList<String> displayNames = dataVector.get(0).registerDisplayNames();
		
		listModel = new DbgInfoListModel(names, displayNames);

		String[] columns = createColumnHeadings(dataVector);
		
		boolean isEditable = isGroupEditable(dataVector);
		
		model = new DbgInfoTableModel(listModel.getSize(), columns.length, isEditable);
		
		table = new JTable(model);
		table.setFont(font);
		// Auto-resize is off so the per-column widths set in updateModelData take effect. Wide
		// tables scroll sideways instead.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Set the custom cell renderer and editor.
		RegisterCellRenderer renderer = new RegisterCellRenderer();
		table.setDefaultRenderer(Object.class, renderer);
		renderer.setFont(font);
		RegisterCellEditor editor = new RegisterCellEditor();
		table.setDefaultEditor(Object.class, editor);
		
		int height = table.getRowHeight();
		rowHeaderRenderer = new RowHeaderRenderer(table, SwingConstants.RIGHT, font);
		rowHeader = new JList(listModel);
		// The header uses the table's row height so each name lines up with its row.
		rowHeader.setFixedCellHeight(height);
		rowHeader.setCellRenderer(rowHeaderRenderer);
		rowHeader.setOpaque(false);
		
		model.setColumnIdentifiers(columns);
		
		// After the table has been set up, update the formatHasChanged variable.
		formatHasChanged = false;
		
		scroll = new JScrollPane(table);
		scroll.setRowHeaderView(rowHeader);
		scroll.setOpaque(false);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.addCorners();
		
		this.getContentPane().add(scroll, BorderLayout.CENTER);
		
		tableModelListener = new RegistersTableModelListener(DDT, listModel);
		table.getModel().addTableModelListener(tableModelListener);
	}
	
	private String[] createColumnHeadings(ArrayList<RegisterGroup> dataVector)
	{
		ArrayList<Integer> threads = getThreads(dataVector);
		
		int numberThreads = threads.size();
		String[] buffer = new String[numberThreads];
			
		for (int i = 0; i < numberThreads; i++)
			buffer[i] = "T" + threads.get(i);
		
		return buffer;
	}
	
	private boolean isGroupEditable(ArrayList<RegisterGroup> dataVector)
	{
		if ( (dataVector == null) || dataVector.isEmpty())
			return false;
		else
			return dataVector.get(0).isEditable();
	}
	
	private ArrayList<Integer> getThreads(ArrayList<RegisterGroup> dataVector)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (RegisterGroup rg : dataVector) {
			for (Integer i : rg.threads()) {
				result.add(i);
			}
		}
		
		// Sorting fixes the column order. A thread id listed by two groups yields two columns.
		Collections.sort(result);
		return result;
	}
	
	// Set the model data - all of the table's new data, stored in the model.
	public void updateModelData(ArrayList<RegisterGroup> dataVector)
	{		
		// Update the corner to include the process number.
		String labelText = "P" + Integer.toString(getProcess(dataVector));
		String tooltipText ="Current process number";
		String alignment = "UPPER_LEFT_CORNER";
		this.addCorner(labelText, tooltipText, alignment);
		
		// The listener is detached while values are written, so these writes are not reported to
		// it. It is re-added at the end.
		table.getModel().removeTableModelListener(tableModelListener);
		
		// Determine if the table's structure has changed.
		boolean isStructureChange = false;		
		int currentNumberRows = table.getRowCount();
		int currentNumberCols= table.getColumnCount();
		
		String[] columns = createColumnHeadings(dataVector);

		int newNumberCols = columns.length;
		int newNumberRows = 0;

		// An empty dataVector leaves the row and column counts unchanged.
		if (dataVector.size() > 0)
		{
			// Get the size of the 'registers'-vector associated with the 0th
			// element of the 'dataVector'-vector.
			newNumberRows = dataVector.get(0).registers().size();

			// A change in either count is a structure change, and it turns off change highlighting
			// for this update.
			if (currentNumberRows != newNumberRows) {
				model.setRowCount(newNumberRows);
				isStructureChange = true;
			}
			if (currentNumberCols != newNumberCols) {
				model.setColumnCount(newNumberCols);
				model.setColumnIdentifiers(columns);
				isStructureChange = true;
			}
		}

		if (formatHasChanged)
			updateRowHeader(dataVector);
		
		int col = 0;
		for (RegisterGroup rg : sortGroups(dataVector)) {
			// A null group skips its column but still advances col, so later groups stay under
			// their own thread's heading.
			if (rg == null) {
				col++;
				continue;
			}
			
			int numberRows = rg.registers().size();
			
			TableColumn column = table.getColumnModel().getColumn(col);
			int maxWidth = minimumColumnWidth;
			
			for (int row = 0; row < numberRows; row++) 
			{
				String value = rg.registers().get(row).value();
				RegisterValue newValue = new RegisterValue(value);

				// Only check to see if the value changed if the structure
				// did not change.
				RegisterValue oldValue = null;
				// After a structure change the old values are not compared, so no cell is
				// highlighted.
				if (!isStructureChange)
					oldValue = (RegisterValue)(model.getValueAt(row, col));
				if (oldValue != null) {
					// After a format change the text differs while the value does not, so the old
					// highlight is kept. Otherwise any text change highlights the cell, e.g.
					// "0x10" followed by "0x11".
					if (formatHasChanged)
						newValue.setBackground(oldValue.background());
					else if (oldValue.value().equals(value))
						newValue.showChange(false);
					else
						newValue.showChange(true);
				}
				model.setValueAt(newValue, row, col);

				// Dynamically determine the column width.
				TableCellRenderer cellRenderer = table.getCellRenderer(row, col);
				// Each new value is measured with the cell's renderer. The preferred width is the
				// widest value, at least 50, plus 30, so a widest of 70 gives 100.
				Component cellComponent = cellRenderer.getTableCellRendererComponent(table, newValue, false, false, row, col);
				maxWidth = Math.max(maxWidth, cellComponent.getPreferredSize().width);
			}
			
			column.setPreferredWidth(maxWidth + 30);
			col++;
		}
		
		// The format flag lasts for one update only.
		formatHasChanged = false;
		table.getModel().addTableModelListener(tableModelListener);
	}
	
	public void formatChange(boolean isFormatChange)
	{
		// Set this before updateModelData so the next update refreshes the row header and keeps
		// the existing highlights.
		formatHasChanged = isFormatChange;
	}
	
	// Get the process number (from the list of processes, under procs) 
	// associated with the 0th element of thread numbers (under threads).  
	// Assume that every 'threads' set gathered corresponds to the same process number.
	private int getProcess(ArrayList<RegisterGroup> dataVector)
	{
		// A missing group or proc list falls back to process 0, shown as "P0".
		if (dataVector.isEmpty())
			return 0;
		else
		{
			ArrayList<Integer> procs = dataVector.get(0).procs();
			if (procs.isEmpty())
				return 0;
			else
				return procs.get(0);
		}
	}
	
 	/**
 	 * Returns the first group that lists the thread, or null if none does.
 	 */
 	private RegisterGroup getRegisterGroup(ArrayList<RegisterGroup> dataVector, int thread)
	{
		for (RegisterGroup rg : dataVector) {
			if (rg.threads().contains(thread))
				return rg;
		}
		
		return null;
	}
	
	// Sort the groups by their thread number.
 	private ArrayList<RegisterGroup> sortGroups(ArrayList<RegisterGroup> dataVector)
	{
		// One entry per sorted thread id, matching the column order. A group that serves several
		// threads appears once for each.
		ArrayList<RegisterGroup> result = new ArrayList<RegisterGroup>();
		
		for (Integer thread : getThreads(dataVector)) {
			result.add(getRegisterGroup(dataVector, thread));
		}
		
		return result;
	}
	
	// A formatting change has been made, so update the register names shown
	// in the row header.
	public void updateRowHeader(ArrayList<RegisterGroup> dataVector)
	{
		// dataVector must be non-empty.
		ArrayList<String> names = dataVector.get(0).registerNames();
		ArrayList<String> displayNames = dataVector.get(0).registerDisplayNames();
		listModel.setNames(names, displayNames);
		
		// Repaint so the row header shows the new names.
		rowHeader.repaint();

		// The tableModelListener also requires the update.
		tableModelListener.updateListModel(listModel);
	}
}

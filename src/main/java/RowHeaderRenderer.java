/*
 * Draws list entries so they look like the given table's header: the same cell border, foreground
 * and background, alignment and font. One JLabel serves as the renderer and is returned for every
 * cell.
 */
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

class RowHeaderRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	RowHeaderRenderer(JTable table, int align, Font font) {
		JTableHeader header = table.getTableHeader();
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(align);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFonts(table, font);
	}

	public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
		// A null entry shows as an empty label instead of "null".
		setText((value == null) ? "" : value.toString());
		// The same label is returned for every index, so only the text set here differs between
		// cells.
		return this;
	}

	public void justify(int align) {
		setHorizontalAlignment(align);
	}

	/**
	 * Sets the header's font as well, so the header and these labels change size together.
	 */
	public void setFonts(JTable table, Font font) {
		setFont(font);
		table.getTableHeader().setFont(font);
	}
}

/*
 * Draws list entries with the default renderer and gives each one a tooltip holding its full path.
 */
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class FileSelectorRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	public FileSelectorRenderer() {
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// Each non-null value must be a FileItem, or the cast throws.
		if (value != null) {
			this.setToolTipText(((FileItem) value).getFullPath());
		}
		return super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
	}
}

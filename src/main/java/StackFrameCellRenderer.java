/*
 * Renders a StackFrame cell as one line of text. A warning replaces everything else; otherwise the
 * frame number, routine, "line N" and "in file" are joined, and each part is dropped when negative
 * or empty.
 */
import javax.swing.table.DefaultTableCellRenderer;

class StackFrameCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public StackFrameCellRenderer( ) {
	}

	@Override
	public void setValue(Object value) {

		StackFrame sf = (StackFrame)value;
		StringBuilder sb = new StringBuilder("");
		if (sf.warning().length() > 0) {
			sb.append(sf.warning());
		} else {
			if (sf.frame() >= 0) {
				sb.append(sf.frame() + " ");
			}
			if (sf.routine().length() > 0) {
				sb.append(sf.routine() + " ");
			}
			if (sf.line() > -1) {
				sb.append("line " + sf.line() + " ");
			}
			if (sf.fileSansPath().length() >0) {
				sb.append("in " + sf.fileSansPath() + " ");
			}
		}

		// trim removes the space left after the last part.
		setText(sb.toString().trim());
	}
}

/*
 * Four-column call-stack view with columns for marker icon, frame, address and empty padding. It
 * is filled from StackFrame lists by updateModelData. A double-click or Enter on a row sends an
 * "up" or "down" command with the distance from the current frame, tracked in currFrame. Font size
 * picks the icon set: sizes below 24 use EditorImages icons, larger ones use 24-pixel GIFs. The
 * lookup methods return data from the first row whose full file path matches.
 */
import com.pgroup.plaf.PGOceanTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class StackTable extends Table {

	private static final long serialVersionUID = 1L;
	private JpgdbgStackTab jpgdbgStackTab;
	/**
	 * Frame number taken from the row marked current in the last updateModelData, or from the last
	 * frame change. changeFrames measures distances from it.
	 */
	private int currFrame;
	private Icon currFrameIcon;
	private Icon zeroFrameIcon;

	protected static final String gifLocationPtr24 = "location-ptr24.gif";
	protected static final String gifScopePtr24 = "scope-ptr24.gif";
	/**
	 * One entry each for the icon, frame and address columns, passed to adjustColumnWidths; the
	 * pad column has no entry.
	 */
	private ArrayList<Boolean> colSizingRules;

	private static final int COL_ICON  = 0;
	private static final int COL_FRAME = 1;
	private static final int COL_ADDR  = 2;
	private static final int COL_PAD   = 3;
	private static final int COL_TOTAL = 4;

	StackTable() {
		this.colSizingRules = null;
	}

	StackTable(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.colSizingRules = null;
	}

	StackTable(JpgdbgStackTab jpgdbgStackTab, ArrayList<StackFrame> data, Font font) {
		this.jpgdbgStackTab = jpgdbgStackTab;

		// The model starts with one row per frame and COL_TOTAL columns. Its cells stay empty
		// until updateModelData runs.
		this.model = new DbgInfoTableModel(data.size(), COL_TOTAL, false);

		this.table = new JTable(model) {

			private static final long serialVersionUID = 1L;
			// A selected row gets a one-pixel top and bottom line plus a one-pixel side inset,
			// instead of a colored background.
			private Border outside = new MatteBorder(1, 0, 1, 0, PGOceanTheme.getBorderColor4());
			private Border inside = new EmptyBorder(0, 1, 0, 1);
			private Border highlight = new CompoundBorder(outside, inside);

			@Override
			public Component prepareRenderer(TableCellRenderer renderer,
			                                 int rowIndex, int vColIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
				JComponent jc = (JComponent)c;
				if (isRowSelected(rowIndex)) {
					jc.setBorder(highlight);
				}
				return c;
			}
		};

		// Column sizing rules
		colSizingRules = new ArrayList<Boolean>(3);
		// add(index, value) inserts at that index, so the entries must be added in order 0, 1, 2,
		// or an IndexOutOfBoundsException is thrown.
		colSizingRules.add(COL_ICON, true);
		colSizingRules.add(COL_FRAME, false);
		colSizingRules.add(COL_ADDR, false);

		initTable();

		// Column widths are recomputed whenever the viewport is resized.
		scroll.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e1) {
				adjustColumnWidths(colSizingRules, scroll.getWidth(), true);
			}
		});

		// The white selection background leaves the border from prepareRenderer as the only mark
		// of selection.
		table.setSelectionBackground(Color.white);
		table.setTableHeader(null);
		table.setShowVerticalLines(false);
		// The icon column uses JTable's Icon renderer, so ImageIcon values are drawn as images,
		// not as text.
		table.getColumnModel().getColumn(COL_ICON).setCellRenderer(table.getDefaultRenderer(Icon.class));
		table.getColumnModel().getColumn(1).setCellRenderer(new StackFrameCellRenderer( ));
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(SwingConstants.RIGHT);
		table.getColumnModel().getColumn(2).setCellRenderer(dtcr);

		// Must come after the renderers are installed, because setFont casts the renderers of
		// columns 1 and 2. With no earlier font, this call also loads the first icon set.
		setFont(font);

		// Add a listener to change frames
		table.addMouseListener(new StackFrameMouseAdapter());
		table.addKeyListener(new StackFrameKeyAdapter());
	}

	@Override
	public void setFont(Font font) {

		// old stays 0 on the first call, which marks "no icons loaded yet".
		int old = 0;
		if (this.font != null) {
			old = this.font.getSize();
		}
		super.setFont(font);
		((StackFrameCellRenderer)table.getColumnModel().getColumn(1).getCellRenderer()).setFont(this.font);
		((DefaultTableCellRenderer)table.getColumnModel().getColumn(2).getCellRenderer()).setFont(this.font);

		int sz = this.font.getSize();
		if (sz != old) {
			// On the first call the rows hold no StackFrame yet, so the icons are only loaded, not
			// applied to rows.
			if (old == 0) {
				if (sz < 24) {
					zeroFrameIcon = EditorImages.getIcon(2);
					currFrameIcon = EditorImages.getIcon(1);
				} else {
					zeroFrameIcon = new ImageIcon(getClass().getResource(gifLocationPtr24));
					currFrameIcon = new ImageIcon(getClass().getResource(gifScopePtr24));
				}
			} else {
				// Icons are swapped only when the size crosses 24: 12 to 26 reloads and repaints
				// them, 12 to 14 keeps them and only readjusts the widths.
				if (sz < 24 && old >= 24) {
					zeroFrameIcon = EditorImages.getIcon(2);
					currFrameIcon = EditorImages.getIcon(1);
					updateIcons();
				} else if (sz >= 24 && old < 24) {
					zeroFrameIcon = new ImageIcon(getClass().getResource(gifLocationPtr24));
					currFrameIcon = new ImageIcon(getClass().getResource(gifScopePtr24));
					updateIcons();
				}
				adjustColumnWidths(colSizingRules, scroll.getWidth(), true);
			}
		}
	}

	/**
	 * Reapplies the marker icon for every row after the icon set changes.
	 */
	private void updateIcons() {
		int n = model.getRowCount();
		for (int i = 0; i < n; i++) {
			updateIcon((StackFrame)model.getValueAt(i, 1), i);
		}
	}

	private void updateIcon(StackFrame f, int row) {
		// Frame 0 gets the zero-frame icon even when it is also current. Other current frames get
		// the current-frame icon, and the rest are cleared.
		if (f.frame() == 0) {
			model.setValueAt(zeroFrameIcon, row, COL_ICON);
		} else if (f.isCurrent()) {
			model.setValueAt(currFrameIcon, row, COL_ICON);
		} else if (!f.isCurrent()) {
			model.setValueAt(null, row, COL_ICON);
		}
	}

	/**
	 * Resizes the model to the new list and fills each row with icon, frame, address and empty
	 * padding. If no frame is marked current, currFrame keeps its old value.
	 */
	public void updateModelData(ArrayList<StackFrame> data, int dockWidth) {
		int nRows = data.size();
		model.setRowCount(nRows);
		StackFrame f = null;
		for (int n = 0; n < nRows; n++) {
			f = data.get(n);
			updateIcon(f, n);
			if (f.isCurrent()) {
				currFrame = f.frame();
			}
			model.setValueAt(f, n, COL_FRAME);
			model.setValueAt(f.address(), n, COL_ADDR);
			model.setValueAt("", n, COL_PAD);
		}
		adjustColumnWidths(colSizingRules, dockWidth, true);
	}


	private void changeFrames(int row) {
		// rowAtPoint and getSelectedRow return -1 when no row applies, and that case ends here.
		if (row < 0 || row >= table.getRowCount()) {
			return;
		}
		StackFrame f = (StackFrame)table.getValueAt(row, COL_FRAME);
		// Warning rows and the frame that is already current send nothing.
		if (f.warning().length() > 0) {
			return;
		}
		int frame = f.frame();
		if (frame == currFrame) {
			return;
		}
		String cmd;
		// Example: with currFrame 2, choosing frame 5 sends "up -xml 3" and choosing frame 0 sends
		// "down -xml 2".
		if (frame < currFrame) {
			cmd = "down -xml " + String.valueOf(currFrame - frame);
		} else {
			cmd = "up -xml " + String.valueOf(frame - currFrame);
		}
		// currFrame is updated before sending, so the next choice is measured from the new frame.
		currFrame = frame;
		jpgdbgStackTab.currentCmd_SendWithPrefix(cmd);
	}

	/**
	 * Compares the full path from file(), not the name without directory, and returns false for a
	 * null path.
	 */
	public boolean fileHasStackFrame(String srcFile) {
		if (srcFile == null) {
			return false;
		}
		int nRows = model.getRowCount();
		for (int n = 0; n < nRows; n++) {
			StackFrame f = (StackFrame)model.getValueAt(n, COL_FRAME);
			if (f == null) {
				continue;
			}
			if (srcFile.equals(f.file())) {
				return true;
			}
		}
		return false;
	}

	// Search for stack frame match
	public boolean hasStackFrame(String srcFile, int lineno) {
		// Unlike fileHasStackFrame, this method and the lookups below need a non-null srcFile.
		int nRows = model.getRowCount();
		for (int n = 0; n < nRows; n++) {
			StackFrame f = (StackFrame)model.getValueAt(n, COL_FRAME);
			if (f == null) {
				continue;
			}
			if (lineno == f.line() && srcFile.equals(f.file())) {
				return true;
			}
		}
		return false;
	}

	public long getStackFileAddr(String srcFile) {
		int nRows = model.getRowCount();
		for (int n = 0; n < nRows; n++) {
			StackFrame f = (StackFrame)model.getValueAt(n, COL_FRAME);
			if (f == null) {
				continue;
			}
			if (srcFile.equals(f.file())) {
				// The address text is parsed as a decimal long; text such as "0x4005d0" throws
				// NumberFormatException. Returns 0 when no frame matches.
				return Long.valueOf(f.address());
			}
		}
		return 0;
	}

	public String getStackFileFunc(String srcFile) {
		int nRows = model.getRowCount();
		for (int n = 0; n < nRows; n++) {
			StackFrame f = (StackFrame)model.getValueAt(n, COL_FRAME);
			if (f == null) {
				continue;
			}
			if (srcFile.equals(f.file())) {
				return f.routine();
			}
		}
		// null when no frame is in srcFile; getStackFileLineno returns -1 in that case.
		return null;
	}

	public int getStackFileLineno(String srcFile) {
		int nRows = model.getRowCount();
		for (int n = 0; n < nRows; n++) {
			StackFrame f = (StackFrame)model.getValueAt(n, COL_FRAME);
			if (f == null) {
				continue;
			}
			if (srcFile.equals(f.file())) {
				return f.line();
			}
		}
		return -1;
	}

	private class StackFrameKeyAdapter extends KeyAdapter {
		public void keyPressed( KeyEvent e ) {
			if (!(e.getComponent().isEnabled())) {
				return;
			}
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Consuming Enter stops JTable's own Enter binding from moving the selection to
				// the next row.
				e.consume();
				int row = table.getSelectedRow();
				changeFrames(row);
			}
		}
	}

	private class StackFrameMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (!(e.getComponent().isEnabled())) {
				return;
			}
			// Only a double-click with the left button changes frames.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
				Point p = e.getPoint();
				int row = table.rowAtPoint(p);
				changeFrames(row);
			}
		}
	}
}

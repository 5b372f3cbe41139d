/*
 * A window that shows a JTable inside a scroll pane, with both scroll bars always visible, plain
 * labels in the corner cells, and helpers that size columns and rows from the font. The
 * two-argument constructor builds the table and then calls initTable. The no-argument constructor
 * leaves table, scroll, model and font null, so they must be set before initTable, setFont or
 * adjustColumnWidths is called. adjustColumnWidths reads the model and the font, so setFont must
 * run first.
 */
import com.pgroup.plaf.PGOceanTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class Table extends JFrame {
  private static final long serialVersionUID = 1L;
  protected JTable table = null;
  protected DbgInfoTableModel model = null;
  protected JScrollPane scroll = null;
  protected RowHeaderRenderer rowHeaderRenderer = null;
  protected Font font = null;

  Table(){
    super();
  }

  Table(Object[][] rows, Object[] names) {
    super();
    table = new JTable(rows, names);
    initTable();
  }

  protected void initTable() {
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setFillsViewportHeight(true);

    scroll = new JScrollPane(table);
    scroll.setOpaque(false);
    scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scroll.getViewport().setBackground(Color.WHITE);
    addCorners();

    getContentPane().add(scroll, BorderLayout.CENTER);
  }

  /**
   * Does nothing until initTable has created the scroll pane. Each border is drawn only on the
   * label sides that face the table, in the theme's scroll-bar border colour. The lower-right
   * corner matches no branch, so it gets no border. pos must not be null.
   */
  protected void addCorner(String text, String tip, String pos) {
    if (scroll == null)
      return;
    JLabel lab = new JLabel(text);

    lab.setHorizontalAlignment(JLabel.CENTER);
    lab.setFont(table.getFont());

    Color clr = PGOceanTheme.getBorderColorScrollBars();
    if (pos.equals("UPPER_LEFT_CORNER")) {
      lab.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, clr));
    } else if (pos.equals("UPPER_RIGHT_CORNER")) {
      lab.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, clr));
    } else if (pos.equals("LOWER_LEFT_CORNER")) {
      lab.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, clr));
    }
    if (tip != null && tip.length() > 0)
      lab.setToolTipText(tip);
    scroll.setCorner(pos, lab);
  }

  protected void addCorners() {
    addCorner("", "", "UPPER_LEFT_CORNER");
    addCorner("", "", "UPPER_RIGHT_CORNER");
    addCorner("", "", "LOWER_LEFT_CORNER");
    addCorner("", "", "LOWER_RIGHT_CORNER");
  }

  /**
   * Measures every cell's rendered preferred width to find the widest cell in each column.
   * greaterThan needs an entry for each measured column: true caps only the maximum width, and
   * false also fixes the minimum and preferred widths. The padding is the font size, so a widest
   * cell of 80 with a 12-point font gives min 80, max 92 and preferred 92.
   */
  protected void adjustColumnWidths(ArrayList<Boolean> greaterThan, int vwidth, boolean last)  {
    int ncols = table.getColumnCount();
    // With last set, the final column is not measured; it becomes a filler column sized below.
    if (last) {
      ncols--;
    }
    int[] maxWidths = new int[ncols];
    for (int i = 0; i < ncols; i++) {
      maxWidths[i] = 0;
    }
    int nrows = model.getRowCount();
    for (int i = 0; i < nrows; i++) {
      for (int j = 0; j < ncols; j++) {
        Object obj = model.getValueAt(i, j);
        int cRow = i;
        int cCol = j;
        TableCellRenderer renderer = table.getCellRenderer(cRow, cCol);
        Component comp = renderer.getTableCellRendererComponent(table, obj, false, false, cRow, cCol);
        maxWidths[j] = Math.max(maxWidths[j], comp.getPreferredSize().width);
      }
    }
    int adj = font.getSize();
    for (int col = 0; col < ncols; col++) {
      TableColumn tcol = table.getColumnModel().getColumn(col);
      if (greaterThan.get(col)) {
        tcol.setMaxWidth(maxWidths[col] + adj);
      } else {
        tcol.setMinWidth(maxWidths[col]);
        tcol.setMaxWidth(maxWidths[col] + adj);
        tcol.setPreferredWidth(maxWidths[col] + adj);
      }
    }
    // The filler is first set to zero width. It then takes whatever room the other columns leave
    // in vwidth, after the scroll bar width plus 3 is taken off. For example, vwidth 500 with a
    // 15-pixel bar leaves 482, so columns totalling 400 give the filler 82. When the columns fill
    // that room, the filler stays at zero.
    if (last) {
      TableColumn lastCol = table.getColumnModel().getColumn(ncols);
      adj = 0;
      lastCol.setMinWidth(adj);
      lastCol.setMaxWidth(adj);
      lastCol.setPreferredWidth(adj);
      int totalWidth = 0;
      for (int col = 0; col < ncols; col++) {
        TableColumn tcol = table.getColumnModel().getColumn(col);
        totalWidth += tcol.getWidth();
      }
      // Subtract vertical scroll bar width
      int vbarWidth = scroll.getVerticalScrollBar().getWidth() + 3;
      adj = 0;
      if (totalWidth < vwidth - vbarWidth) {
        adj = vwidth - vbarWidth - totalWidth;
      }
      if (adj > 0) {
        lastCol.setMaxWidth(adj);
        lastCol.setMinWidth(adj);
        lastCol.setPreferredWidth(adj);
      }
    }
  }
  /**
   * Row height is the font size plus padding of 15 minus the size, with the padding never below 4.
   * So 11 points gives rows of 15 and 14 points gives rows of 18. The stored font is also the
   * padding that adjustColumnWidths uses. table must already exist.
   */
  public void setFont(Font font) {
    this.font = font;
    int adj = 0;
    int fsize = this.font.getSize();
    adj = 15 - fsize;
    if (adj < 4) {
      adj = 4;
    }
    table.setFont(this.font);
    table.setRowHeight(fsize + adj);
    if (rowHeaderRenderer != null) {
      rowHeaderRenderer.setFonts(table, this.font);
    }
    if (scroll != null) {
      scroll.getCorner("UPPER_LEFT_CORNER").setFont(this.font);
    }
  }
}

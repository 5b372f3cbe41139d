/*
 * A two-column string table model of group name and composition, held in an array that is rebuilt
 * on each add, remove or sort. The copy constructor copies cell references into a new array. The
 * first constructor leaves every cell null, and searchColumn and sort call String methods on
 * cells, so cells must be filled first. These methods fire no table-change events.
 */
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

class focusTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private int num_rows;
    private String columnName[];
    final private static int num_cols = 2;
    Object[][] data;
    static Class[] columnClasses = { String.class, String.class };

    focusTableModel(int nrows, JpgdbgGroups groupData) {
        num_rows = nrows;
        data = new Object[num_rows][num_cols];
        columnName = new String[]{"Group Name", "Composition"};
    }

    focusTableModel(focusTableModel obj) {
        num_rows = obj.num_rows;
        data = new Object[num_rows][num_cols];
        columnName = new String[]{"Group Name", "Composition"};

        for (int i = 0; i < num_rows; i++) {
            for (int j = 0; j < num_cols; j++) {
                data[i][j] = obj.data[i][j];
            }
        }
    }

    /**
     * Copies every row into an array one row longer, so each add costs time in proportion to the
     * row count.
     */
    public void addRow(String n, String g) {
        Object[][] newData = new Object[num_rows + 1][num_cols];
        for (int i = 0; i < num_rows; i++) {
            for (int j = 0; j < num_cols; j++) {
                newData[i][j] = data[i][j];
            }
        }
        newData[num_rows][0] = n;
        newData[num_rows][1] = g;
        ++num_rows;
        data =  newData;
    }
    
    /**
     * Returns the index of the first row whose cell equals obj, or -1 when none does; a null cell
     * in the column throws.
     */
    public int searchColumn(String obj, int col) {
        for (int i = 0; i < num_rows; i++) {
            if (((String)data[i][col]).equals(obj)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Out-of-range indexes are ignored. Once the removed index has passed, reduced shifts each
     * later row up by one, so removing row 1 of 3 moves row 2 to index 1.
     */
    public void removeRow(int index){
        if (index > (num_rows-1) || index < 0) return;
        Object[][] newData = new Object[num_rows - 1][num_cols];
        int reduced = 0;
        for (int i = 0; i < num_rows; i++) {
            if(i == index) reduced = 1;
            else {
                for (int j = 0; j < num_cols; j++) {
                    newData[i-reduced][j] = data[i][j];
                }
            }
        }
        --num_rows;
        data =  newData;
    }
    
    public int getRowCount() {
        return num_rows;
    }

    public int getColumnCount() {
        return num_cols;
    }

    public Class getColumnClass(int col) {
        return columnClasses[col];
    }

    public String getColumnName(int col) {
        return columnName[col];
    }

    public Object getValueAt(int r, int c) {
        return data[r][c];
    }

    public void setValueAt(Object s, int r, int c) {
        data[r][c] = s;
    }

    public void sort(int col) {
        Integer[] tmpValues = new Integer[num_rows];
        Object[][] newData = new Object[num_rows][num_cols];      
        // Row numbers are sorted by their text in this column, so rows with the same text each
        // keep their own place.
        for (int i = 0; i < num_rows; i++) {
            tmpValues[i] = new Integer(i);
        }
        // The row numbers are ordered ascending by the column's text. For example, texts "b", "a",
        // "c" give the order 1, 0, 2, and the new array is built in that order.
        Arrays.sort(tmpValues, (a, b) -> ((String) data[a][col]).compareTo((String) data[b][col]));
        for (int i = 0; i < num_rows; i++){
            int index = tmpValues[i];
            for (int j = 0; j < num_cols; j++){
                newData[i][j] = data[index][j];
            }
        }
        data =  newData;
    }      
}

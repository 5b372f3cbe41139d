import com.pgroup.comp.PGComponent;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * PDBG User Interface Panel for Process/Thread Groups
 */
public class JpgdbgGroups extends jpgdbgComponent implements PGComponent {
    /**
     * The editor state below is static, so every instance shares one table selection, edit index
     * and pair of listeners; building a second instance replaces the first one's listeners.
     */
    private static final long serialVersionUID = 1L;

    private static int localFontSize;
    private static int modifyIndex;

    private static String focusName;
    private static String focusSet;
    private static boolean addAction;

    private static GroupsWindowListener windowListener;
    private static GroupsListSelectionListener selectionListener;

    /**
     * JpgdbgGroups Constructor
     */
    JpgdbgGroups(int messageAddr, jpgdbg gui) {
        super(messageAddr, gui);
        init();
    }

    /**
     * Initialize the table, add it to the focus panel and create the listener.
     */
    private void init() {
        // Closing the dialog window is handled as Cancel, so a row added by Add is removed and the
        // buttons are enabled again.
        windowListener = new GroupsWindowListener();
        jpgdbgGui.groupsDialog.getDialog().addWindowListener(windowListener);

        jpgdbgGui.groupsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        focusTableModel model = new focusTableModel(1,this);

        localFontSize = jpgdbgGui.getFontSize();
        // The table stays hidden while its model is replaced and filled, and is shown again once
        // the listener is attached.
        jpgdbgGui.groupsTable.setVisible(false);
        jpgdbgGui.groupsTable.setModel(model);
        // Set up the entries for the default "all" focus
        model.setValueAt("all", 0, 0);
        model.setValueAt("[*.*]", 0, 1);

        initFocusTable(model);

        // Row 0 is selected before the selection listener is added, so this first selection does
        // not trigger updateFocus.
        jpgdbgGui.groupsTable.changeSelection(0,0,false,false);
        jpgdbgGui.groupsTable.changeSelection(0,1,false,false);

        selectionListener = new GroupsListSelectionListener();
        jpgdbgGui.groupsTable.getSelectionModel().addListSelectionListener(selectionListener);
        jpgdbgGui.groupsTable.setVisible(true);

        initButtons();
    }

    /**
     *  Set focusTableModel size
     */
    private void initFocusTable(focusTableModel model) {
        // Row height follows the font, for example size 12 gives 22-pixel rows. The composition
        // column is fixed at 120 pixels because its minimum and maximum widths are the same.
        jpgdbgGui.groupsTable.setRowHeight(localFontSize + 10);
        TableColumn column = jpgdbgGui.groupsTable.getColumnModel().getColumn(1);
        column.setMinWidth(120);
        column.setWidth(120);
        column.setMaxWidth(120);
    }

    /**
     * Get the selected contents of the second "column" (attribute) from the
     * focus editor, if there is a current row.  If no selected row, return "".
     * @return contents of attribute column from selected row
     */
    public synchronized String getSelectedFocus() {
        // Get the index of the selected row.
        int rowIndex = jpgdbgGui.groupsTable.getSelectedRow();
        // If no row is selected, return.
        if (rowIndex == -1) return "";
        // Get the data model for this table
        AbstractTableModel model  =
            (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
        // If this is a focusTableModel, return the contents of the attribute
        // column (second column)
        if (model instanceof focusTableModel) {
            focusTableModel actualModel = (focusTableModel) model;
            // The selected index can be past the model's last row, for example just after rows
            // were removed; in that case no composition is returned.
            if ((rowIndex+1) > actualModel.getRowCount())
                return "";
            else
                return (String) actualModel.getValueAt(rowIndex, 1);
        } else {
            // else return "" if this isn't focusTableModel
            return "";
        }
    }

    /**
     * Re-read the selected focus and update the action points.
     */
    synchronized void updateFocus() {
        getSelectedFocus();
        jpgdbg.srcConsole.actionPtSet_Update();
    }

    /**
     * Get the selected contents of the first "column" (level name) from the
     * focus editor, if there is a current row.  If no selected row, return "".
     * @return contents of name column from selected row
     */
    public synchronized String getSelectedFocusName() {
        // Get the index of the selected row.
        int rowIndex = jpgdbgGui.groupsTable.getSelectedRow();
        // If no row is selected, return.
        if (rowIndex == -1) return "";
        // Get the data model for this table
        AbstractTableModel model  =
            (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
        // If this is a focusTableModel, return the contents of the name
        // column (first column)
        if (model instanceof focusTableModel) {
            focusTableModel actualModel = (focusTableModel) model;
            // Unlike getSelectedFocus, an index past the last row gives "all" here, not "".
            if ((rowIndex+1) > actualModel.getRowCount())
                return "all";
            else
                return (String) actualModel.getValueAt(rowIndex, 0);
        } else {
            // else return "" if this isn't focusTableModel
            return "";
        }
    }


    /**
     * Process Font Change:  Font and Size for both the Display Area and the
     * local fontSize for Request/Input controls.
     */
    private void processFontChange() {
        // The table is hidden while its font changes, and the row height and column width are set
        // again for the new size.
        localFontSize = jpgdbgGui.getFontSize();
        jpgdbgGui.groupsTable.setVisible(false);
        jpgdbgGui.groupsTable.setFont(new Font(jpgdbgGui.getFontName(), Font.PLAIN, localFontSize));
        AbstractTableModel model  = (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
        if (model instanceof focusTableModel) {
            focusTableModel actualModel = (focusTableModel) model;
            initFocusTable(actualModel);
        }
        jpgdbgGui.groupsTable.setVisible(true);
        jpgdbgGui.groupDialogNameText.setFont(new Font(jpgdbgGui.getFontName(), Font.PLAIN, localFontSize));
        jpgdbgGui.groupDialogCompositionText.setFont(new Font(jpgdbgGui.getFontName(), Font.PLAIN, localFontSize));
        jpgdbgGui.groupsDialogExamples.setFont(new Font(jpgdbgGui.getFontName(), Font.PLAIN, localFontSize));
    }

    /**
     * Process requests.
     * @param msg request message
    */
    public synchronized void processMessage(jpgdbgMessage msg) {
        final int token  = msg.getToken();
        switch (token) {
        case jpgdbgParser.FONTCHANGE:
            processFontChange();
            break;
        case jpgdbgParser.BREAK:
        case jpgdbgParser.STATE:
        case jpgdbgParser.TEXT:
        case jpgdbgParser.UNBREAK:
            break;
        default:
            jpgdbg.err.report(1,
                              3,
                              "jpgdbgFocus processMsg: unexpected msg token " +
                              String.valueOf(token),
                              null);
        }
    }

    /**
     * Close the focus editor dialog and reset the UI components.
     */
    private void closeFocusEditor() {
        // This undoes the disabling done in modifyRow; every path that opens the editor must end
        // here.
        jpgdbgGui.addGrpButton.setEnabled(true);
        jpgdbgGui.modifyGrpButton.setEnabled(true);
        jpgdbgGui.removeGrpButton.setEnabled(true);
        jpgdbgGui.groupsTable.setEnabled(true);

        jpgdbgGui.groupsDialog.closeDialog();
        refreshGroupPanel();
    }

    /**
     * Create the modal focus editor dialog for the model for which we know the index.
     * 
     * @param index row to edit
     * @param model table model containing the row
     * @param toAdd true if the row was just added
     */
    private synchronized void modifyRow(int index, focusTableModel model, boolean toAdd) {

        // An index past the last row opens nothing and leaves the controls enabled. Callers must
        // reject -1 themselves.
        if (index > model.getRowCount() - 1) return;

        // The row and mode are kept in fields because the OK and Cancel handlers run later and
        // read them.
        modifyIndex = index;
        addAction = toAdd;
        jpgdbgGui.addGrpButton.setEnabled(false);
        jpgdbgGui.modifyGrpButton.setEnabled(false);
        jpgdbgGui.removeGrpButton.setEnabled(false);
        jpgdbgGui.groupsTable.setEnabled(false);

        // The dialog text comes from the table's current selection, not from the index argument.
        focusName = getSelectedFocusName();
        focusSet = getSelectedFocus();

        jpgdbgGui.groupDialogNameText.setText(focusName);
        jpgdbgGui.groupDialogCompositionText.setText(focusSet);
        jpgdbgGui.groupsDialog.showDialog(jpgdbgGui);
    }

    /**
     * Initialize  the Add, Modify and Remove buttons and their actions.
     */
    private void initButtons() {

        // Add Action
        ActionListener faa = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AbstractTableModel model  = (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
                if (model instanceof focusTableModel) {
                    focusTableModel actualModel = (focusTableModel) model;
                    // The new row is blank and goes at the end. Cancel depends on it still being
                    // the last row, which holds because sorting happens only on OK.
                    actualModel.addRow("","");

                    // A copied model is installed so the table rebuilds its rows. Setting a model
                    // rebuilds the columns, so the fixed column width is applied again.
                    focusTableModel newModel = new focusTableModel(actualModel);
                    jpgdbgGui.groupsTable.setVisible(false);
                    jpgdbgGui.groupsTable.setModel(newModel);
                    initFocusTable(newModel);
                    jpgdbgGui.groupsTable.setVisible(true);

                    // The added row is the last one; for example, 3 rows after the add gives index
                    // 2.
                    int rowIndex = actualModel.getRowCount() - 1;

                    // Jump to edit mode
                    if (rowIndex != -1) modifyRow(rowIndex,actualModel,true);

                }
            }
        };
        jpgdbgGui.addGrpButton.addActionListener(faa);

        // Modify Action
        ActionListener fma = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AbstractTableModel model  = (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
                if (model instanceof focusTableModel) {
                    int rowIndex = jpgdbgGui.groupsTable.getSelectedRow();
                    focusTableModel actualModel = (focusTableModel) model;
                    if (rowIndex == -1) return;
                    // Jump to edit mode with respect to model!!
                    modifyRow(rowIndex,actualModel,false);
                }
            }
        };
        jpgdbgGui.modifyGrpButton.addActionListener(fma);

        // Remove Action
        ActionListener fsa = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int rowIndex = jpgdbgGui.groupsTable.getSelectedRow();
                if (rowIndex == -1) return;

                AbstractTableModel model  = (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
                // Removal is confirmed first and applies only to a focusTableModel.
                if (!(model instanceof focusTableModel)) return;

                // Pop up dialog asking if user is sure he wants to destroy focus
                String focusName = getSelectedFocusName();
                int n = JOptionPane.showConfirmDialog(
                                                      jpgdbgGui,"Remove Group \"" + focusName + "\"?",
                                                      "Confirm Group Removal",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE);
                if (n == JOptionPane.YES_OPTION) {
                    focusTableModel actualModel = (focusTableModel) model;
                    actualModel.removeRow(rowIndex);
                    focusTableModel newModel = new focusTableModel(actualModel);
                    jpgdbgGui.groupsTable.setVisible(false);
                    jpgdbgGui.groupsTable.setModel(newModel);
                    initFocusTable(newModel);
                    jpgdbgGui.groupsTable.setVisible(true);

                    // Refreshes the action points after the removal.
                    updateFocus();
                }
            }
        };
        jpgdbgGui.removeGrpButton.addActionListener(fsa);

        // Cancel button closes editor and removes latest focus if adding
        ActionListener cancel = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelAction();
            }
        };
        jpgdbgGui.groupDialogButtonCancel.addActionListener(cancel);

        // OK Action stores the name and composition of the new/edited row
        ActionListener ok = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AbstractTableModel model  = (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
                if (model instanceof focusTableModel) {
                    focusTableModel actualModel = (focusTableModel) model;
                    String focusName = jpgdbgGui.groupDialogNameText.getText();
                    // A name already used by another row is rejected, while a row being edited may
                    // keep its own name. The return leaves the dialog open so the user can fix the
                    // name.
                    int existing = actualModel.searchColumn(focusName, 0);
                    if (existing != -1 && existing != modifyIndex) {
                        showWarning("The Group name must be a unique identifier.\nPlease choose a different name.");
                        return;
                    }
                    actualModel.setValueAt(focusName, modifyIndex, 0);
                    actualModel.setValueAt(jpgdbgGui.groupDialogCompositionText.getText(), modifyIndex, 1);
                    // Rows are re-sorted by name after each store, so modifyIndex can point at a
                    // different row afterwards until modifyRow sets it again.
                    actualModel.sort(0);
                }
                // The editor is closed and the tab refreshed before the action points are updated.
                closeFocusEditor();
                updateFocus();
            }
        };
        jpgdbgGui.groupDialogButtonOK.addActionListener(ok);

    }
    /**
     * Refresh the Groups tab.
     */
    public synchronized void refreshGroupPanel() {
        jpgdbgGui.groupsTab_UpdateUI();
    }

    /**
     * Called from the Cancel button and from closing the window. In add mode it deletes the last
     * row, which is the blank row added by Add.
     */
    void cancelAction() {
        AbstractTableModel model;
        if (addAction) {
            model = (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
            if (model instanceof focusTableModel) {
                focusTableModel actualModel = (focusTableModel) model;
                actualModel.removeRow(actualModel.getRowCount() - 1);
                focusTableModel newModel = new focusTableModel(actualModel);
                jpgdbgGui.groupsTable.setVisible(false);
                jpgdbgGui.groupsTable.setModel(newModel);
                initFocusTable(newModel);
                jpgdbgGui.groupsTable.setVisible(true);
            }
        }
        closeFocusEditor();
    }

    /**
     * Same steps as processFontChange, but with an explicit font name and size.
     */
    public void setFont(String name, int size) {

        localFontSize = size;
        jpgdbgGui.groupsTable.setVisible(false);
        jpgdbgGui.groupsTable.setFont(new Font(name, Font.PLAIN, localFontSize));
        AbstractTableModel model  = (AbstractTableModel) jpgdbgGui.groupsTable.getModel();
        if (model instanceof focusTableModel) {
            focusTableModel actualModel = (focusTableModel) model;
            initFocusTable(actualModel);
        }
        jpgdbgGui.groupsTable.setVisible(true);
        jpgdbgGui.groupDialogNameText.setFont(new Font(name, Font.PLAIN, localFontSize));
        jpgdbgGui.groupDialogCompositionText.setFont(new Font(name, Font.PLAIN, localFontSize));
        jpgdbgGui.groupsDialogExamples.setFont(new Font(name, Font.PLAIN, localFontSize));
    }

    /**
     * Inner class to handle Window events for focus editor dialog.
     */
    class GroupsWindowListener implements WindowListener {
        public void windowClosing(WindowEvent e) {
            cancelAction();
        }

        public void windowOpened(WindowEvent e) {}
        public void windowClosed(WindowEvent e) {}
        public void windowIconified(WindowEvent e) {}
        public void windowDeiconified(WindowEvent e) {}
        public void windowActivated(WindowEvent e) {}
        public void windowDeactivated(WindowEvent e) {}

    }
    /**
     * Inner class to handle selection changes in the groups table.
     */
    class GroupsListSelectionListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // Selection changes update the action points only while applyDropDown_IsEnabled
            // returns true.
            if (jpgdbgGui.applyDropDown_IsEnabled()) updateFocus();
        }
    }
}

/*
 * Dockable frame whose panel shows either a read-only syntax text area or a Table, swapping the
 * two in the panel's center. appendText tracks caretPosition so that after each append the caret
 * sits at the start of the last, unfinished line. Each updateTable variant creates its table kind
 * only when no table exists yet, so one Tab holds one table kind.
 */
import com.jidesoft.docking.DockableFrame;
import com.pgroup.plaf.PGOceanTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Dockable view of table or text output
 */
class Tab {

	protected DockableFrame frame;
	private JPanel panel;
	private Table table;
	private RSyntaxTextArea rta;
	private RTextScrollPane sp;
	private Font font;
	private boolean isText;
	/**
	 * Offset where the last unfinished line of text starts.
	 */
	private int caretPosition;
	/**
	 * Characters appended so far to that unfinished line.
	 */
	private int characterCount;

	Tab() {
		this.frame = null;
		this.panel = null;
		this.table = null;
		this.rta = null;
		this.isText = false;
	}

	Tab(String label, int side, int index, Font font) {

		this.font = font;
		panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 2));
		panel.setBackground(PGOceanTheme.getBrighterGradientColor2());
		panel.setFocusable(true);

		// Read-only syntax highlighting text area
		rta = new RSyntaxTextArea();
		rta.setTabSize(4);
		rta.setHighlightCurrentLine(false);
		rta.setEditable(false);

		sp = new RTextScrollPane(rta);
		sp.setLineNumbersEnabled(false);
		modifyContextMenu();

		initializeFrame(panel, label, side, index);

		panel.add(sp, BorderLayout.CENTER);
		isText = true;

		caretPosition = 0;
		characterCount = 0;
	}

	protected void addInputPanel(JPanel inputPanel) {
		this.panel.add(inputPanel, BorderLayout.NORTH);
	}

	// Remove extraneous context menu items, keeping only the 5th and 9th entries
	private void modifyContextMenu( ) {

		// The popup menu needs at least nine items, or getComponent throws. The items at indexes 4
		// and 8 are taken before removeAll clears the menu.
		JPopupMenu popupMenu = rta.getPopupMenu();
		Component keptItem1 = popupMenu.getComponent(4);
		Component keptItem2 = popupMenu.getComponent(8);
		popupMenu.removeAll();
		popupMenu.add(keptItem1);
		popupMenu.add(keptItem2);
		rta.setPopupMenu(popupMenu);
	}

	public void addComponent(JComponent comp, String id) {
		panel.add(comp, id);
	}


	public void appendText(String text) {
		// text must not be null; empty text changes nothing.
		if (text.isEmpty( )) {
			return;
		}
		int len = text.length();
		int l;
		// Split apart text into lines so we can count the number of characters
		// to get the caret position.
		// Split() strips delimiters, which we add back into string lengths.
		if (len == 1) {
			// A single character counts toward the current line, and a newline moves the caret
			// past the whole line.
			characterCount += len;
			if (text.equals("\n")) {
				caretPosition += characterCount;
				characterCount = 0;
			}
		} else {
			// The -1 limit keeps trailing empty strings, so "ab\n" splits into ["ab", ""] and the
			// last element is always the unfinished line. Example: with both counters 0, "ab\ncd"
			// sets caretPosition to 3 and characterCount to 2.
			String[] lines = text.split("\n", -1);
			l = lines.length - 1; // Save so last line not counted (don't have a newline)
			for (int n = 0; n < l; n++) {
				int sl = lines[n].length() + 1; // Compensate for newline removed
				characterCount += sl;
				caretPosition += characterCount;
				characterCount = 0;
			}
			characterCount += lines[l].length();
		}
		rta.append(text);
		// Reset caret position after pane append
		rta.setCaretPosition(caretPosition);
	}

	public void clearText( ) {
		// Both counters go back to 0 so that offsets match the emptied document.
		caretPosition = characterCount = 0;
		rta.setText("");
		rta.setCaretPosition(0);
	}

	protected void initializeFrame(Component panel, String label, int side, int index) {
		this.frame = new DockableFrame(label);
		this.frame.add(panel);
		this.frame.setInitSide(side);
		this.frame.setInitIndex(index);
	}

	public void formatChange(boolean hex) {
		// Only a RegistersTable reacts to the hex or decimal format change.
		if (table != null && table instanceof RegistersTable) {
			((RegistersTable)table).formatChange(hex);
		}
	}

	public DockableFrame getFrame() {
		return frame;
	}

	public Table getTable() {
		return table;
	}

	public boolean isAvailable() {
		// frame is null after the no-argument constructor, so this call and the other frame-based
		// calls need the labeled constructor.
		return frame.isAvailable();
	}

	public boolean isShowing( ) {
		return frame.isShowing();
	}

	public void setCloseAction(Action action) {
		frame.setCloseAction(action);
	}

	public void setFont(Font font) {
		this.font = font;
		rta.setFont(this.font);
		if (table != null) {
			table.setFont(this.font);
		}
	}

	/**
	 * Has no effect once the table is showing. The table is added with no constraint, which
	 * BorderLayout places in the center.
	 */
	private void switchToTable( ) {
		if (isText) {
			panel.remove(sp);
			panel.validate();
			panel.add(table.getContentPane( ));
			isText = false;
		}
	}

	/**
	 * If this Tab already holds another table kind, the cast below throws ClassCastException.
	 */
	public void updateTable(JpgdbgRegisters jr, ArrayList<RegisterGroup> data) {
		if (table == null) {
			table = new RegistersTable(jr, data, font);
		}
		if (isText) {
			switchToTable( );
		}
		((RegistersTable)table).updateModelData(data);
		updateUI();
	}


	public void updateTable(JpgdbgStackTab jst, ArrayList<StackFrame> data) {
		if (table == null) {
			table = new StackTable(jst, data, font);
		}
		switchToTable( );
		((StackTable)table).updateModelData(data, frame.getWidth());
		updateUI();
	}

	/**
	 * rowData and columnNames are used only when the table is first created. Later calls just
	 * bring the table into view.
	 */
	public void updateTable(Object[][] rowData, Object[] columnNames) {
		if (table == null) {
			table = new Table(rowData, columnNames);
		}
		switchToTable( );
		updateUI();
	}

	public void updateText(String text) {
		// Puts the text area back in the center when the table is showing.
		if (!isText) {
			panel.remove(table.getContentPane( ));
			panel.validate();
			panel.add(sp, BorderLayout.CENTER);
			isText = true;
		}
		rta.setText(text);
		panel.updateUI();
	}

	public void updateUI( ) {
		frame.updateUI( );
	}

}

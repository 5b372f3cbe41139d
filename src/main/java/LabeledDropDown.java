/*
 * Builds a horizontal panel holding a blank-padded, right-aligned label, a combo box and a fixed
 * gap. The list, selection and listener calls pass straight through to the combo box. The label
 * and the combo box share one tooltip.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Pairs a right-aligned label with a drop-down list in one horizontal panel, the JComboBox sibling
 * of LabeledTextField. Callers place panel_Get(), not the combo box itself.
 */
class LabeledDropDown
{
	private JComboBox<Object> comboBox;
	private JLabel label;
	private JPanel panel;

	LabeledDropDown(String labelText, String toolTipText)
	{
		comboBox = new JComboBox<Object>();
		comboBox.setToolTipText(toolTipText);
		// The single blanks on each side keep the label off its neighbours; setLabel adds the same
		// padding so the width stays consistent.
		label = new JLabel(" " + labelText + " ");
		label.setOpaque(false);
		label.setForeground(Color.BLACK);
		label.setLabelFor(comboBox);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setToolTipText(toolTipText);
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setOpaque(false);
		panel.add(label);
		panel.add(comboBox);
		// A 5-pixel gap after the combo box separates this panel from the next one in a row.
		panel.add(Box.createRigidArea(new Dimension(5, 0)));
	}

	public JPanel panel_Get()
	{
		return panel;
	}

	public JComboBox comboBox_Get()
	{
		return comboBox;
	}

	public void setLabel(String labelText)
	{
		label.setText(" " + labelText + " ");
	}

	public void addItem(Object item)
	{
		// With the default model, adding to an empty list selects that first item, which fires the
		// registered action listeners.
		comboBox.addItem(item);
	}

	public void insertItemAt(Object item, int index)
	{
		comboBox.insertItemAt(item, index);
	}

	public Object getItemAt(int index)
	{
		return comboBox.getItemAt(index);
	}

	public int getItemCount()
	{
		return comboBox.getItemCount();
	}

	public Object getSelectedItem()
	{
		return comboBox.getSelectedItem();
	}

	public void setSelectedItem(Object item)
	{
		comboBox.setSelectedItem(item);
	}

	/**
	 * An index of -1 clears the selection; an index below -1 or at least getItemCount makes
	 * JComboBox throw IllegalArgumentException.
	 */
	public void setSelectedIndex(int index)
	{
		comboBox.setSelectedIndex(index);
	}

	public void removeAllItems()
	{
		comboBox.removeAllItems();
	}

	public void addActionListener(ActionListener listener)
	{
		comboBox.addActionListener(listener);
	}

	public ActionListener[] getActionListeners()
	{
		return comboBox.getActionListeners();
	}

	// Remove all action listeners from the combo box.
	public void removeActionListeners()
	{
		// The loop walks the array returned by getActionListeners, not the live listener list, so
		// removing entries inside it is allowed.
		for (ActionListener l : comboBox.getActionListeners())
			comboBox.removeActionListener(l);
	}

	public boolean isEnabled()
	{
		return comboBox.isEnabled();
	}

	/**
	 * With a prototype value, the combo box takes its width from that value instead of measuring
	 * every item.
	 */
	public void setPrototypeDisplayValue(Object value)
	{
		comboBox.setPrototypeDisplayValue(value);
	}

	public void setRenderer(ListCellRenderer renderer)
	{
		comboBox.setRenderer(renderer);
	}

	public void repaint()
	{
		comboBox.repaint();
	}

	public void updateUI()
	{
		comboBox.updateUI();
	}
}

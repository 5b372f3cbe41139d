/*
 * Wraps a text field and a right-aligned label in a horizontal panel that callers place through
 * getPanel(). Listeners, text, font, editability and size caps act on the text field. setEnabled
 * switches the label and the field together, and isEnabled is true only when both are enabled.
 * capHeight and capSize record the preferred size at the moment they are called, so they belong
 * after the font and column count are final.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;

class LabeledTextField 
{
	private JTextField text;
	private JLabel label;
	private JPanel panel;
	
	LabeledTextField(String labelText, String toolTipText, int numberColumns, Font font)
	{
		text = new JTextField(numberColumns);
		text.setBackground(Color.WHITE);
		text.setForeground(Color.BLACK);
		text.setFont(font);
		// The added spaces put a gap between the label text and its neighbours.
		label = new JLabel(" " + labelText + " ");
		label.setOpaque(false);
		label.setForeground (Color.BLACK);
		label.setLabelFor(text);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setToolTipText(toolTipText);
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setOpaque(false);
		panel.add(label);
		panel.add(text);
		// Add a strut to allow some space between neighboring components.
		panel.add(Box.createRigidArea(new Dimension(5,0)));
	}
	
	// Cap the height of the text field.
	public void capHeight()
	{
		Dimension prefSize = text.getPreferredSize();
		// The width stays unbounded so BoxLayout can still stretch the field sideways, while the
		// height cannot grow past the preferred height.
		text.setMaximumSize(new Dimension(Integer.MAX_VALUE, prefSize.height));
	}
	
	// Cap the size of the text field to its preferred size.
	public void capSize()
	{
		Dimension prefSize = text.getPreferredSize();
		// This records the preferred size at this moment, so a later font change does not move the
		// cap.
		text.setMaximumSize(new Dimension(prefSize.width, prefSize.height));
	}
	
	public JPanel getPanel()
	{
		return panel;
	}
	
	public void setFont(Font font)
	{
		text.setFont(font);
	}
	
	public void addActionListener(ActionListener listener)
	{
		text.addActionListener(listener);
	}

	public void addKeyListener(KeyListener listener)
	{
		text.addKeyListener(listener);
	}
	
	public void addDocumentListener(DocumentListener listener)
	{
		text.getDocument().addDocumentListener(listener);
	}
	
	public boolean isEnabled()
	{
		return text.isEnabled() && label.isEnabled();
	}
	
	public void setEditable(boolean isEditable)
	{
		text.setEditable(isEditable);
	}
	
	public void setEnabled(boolean isEnabled)
	{
		text.setEnabled(isEnabled);
		label.setEnabled(isEnabled);
	}
	
	public String getText()
	{
		return text.getText();
	}
	
	public void setText(String newText)
	{
		text.setText(newText);
		text.updateUI();
	}
	
	// Set the label's style.  Use the int values: Font.PLAIN, Font.BOLD, Font.ITALIC and Font.BOLD | Font.ITALIC
	public void setLabelStyle(int fontStyle)
	{
		Font font = label.getFont();
		label.setFont(new Font(font.getName(), fontStyle, font.getSize()));
	}
	
	public void setOpacity(boolean isTransparent)
	{
		// The flag goes straight to setOpaque: true paints the field's own background, and false
		// lets the panel show through.
		text.setOpaque(isTransparent);
	}
	
	// Remove all action listeners from the text field.
	public void removeActionListeners()
	{
		// Listeners added directly through this wrapper are all removed, so pressing Enter
		// afterwards fires none of them.
		ActionListener[] listeners = text.getActionListeners();
		for (ActionListener l : listeners)
			text.removeActionListener(l);
	}
}

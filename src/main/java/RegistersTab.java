/*
 * Builds a registers tab with a format drop-down and a mode drop-down in a toolbar along the top.
 * The full constructor fills each drop-down from the given lists and preselects the entry that
 * matches the given default. format() and mode() read the current selections, and
 * addActionListener registers one listener on both drop-downs. The no-argument constructor leaves
 * both drop-downs null, so those accessors rely on the full constructor.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JToolBar;

// The registers tab - allows for all-register formatting (format, mode) 
// using the dropdown menus.
class RegistersTab extends Tab
{
	private String group;
	
	private LabeledDropDown formatDropDown;
	private LabeledDropDown modeDropDown;
	
	// Constructor:
	RegistersTab()
	{
		group = null;
		formatDropDown = null;
		modeDropDown = null;
	}
	
	RegistersTab(String rawGroup, ArrayList<RegFormat> formats, String formatDefault, ArrayList<String> modes, String modeDefault, String tabName, int width, int height, Font font)
	{
		super(tabName, width, height, font);
		this.group = rawGroup;
		this.addDropDownLists(formats, formatDefault, modes, modeDefault);
	}

	public String group()
	{
		return group;
	}

	public String format()
	{
		// The items are RegFormat objects, so this returns the raw format string rather than the
		// display name shown in the list.
		return ((RegFormat)formatDropDown.getSelectedItem()).format();
	}

	public String mode()
	{
		return (String)modeDropDown.getSelectedItem();
	}

	public void addActionListener(ActionListener listener)
	{
		formatDropDown.addActionListener(listener);
		modeDropDown.addActionListener(listener);
	}
	
	private void addDropDownLists(ArrayList<RegFormat> formats, String formatDefault, ArrayList<String> modes, String modeDefault)
	{
		// Register format display type - chosen by the user from the drop-down menu.
		JPanel regFormatPanel = new JPanel(new BorderLayout(0, 0));
		regFormatPanel.setOpaque(false);
		
		formatDropDown = new LabeledDropDown("Format: ", "Select the format with which to display the registers");
		
		for (RegFormat f : formats) {
			formatDropDown.addItem(f);
			// This matches the raw format, not the display name, and formatDefault must not be
			// null. With no match, setSelectedItem is never called; with duplicate matches, the
			// last one stays selected.
			if (formatDefault.equals(f.format()))
				formatDropDown.setSelectedItem(f);
		}
		
		modeDropDown = new LabeledDropDown("Mode: ", "Select between scalar or vector mode for the display of registers with both views");
		for (String mode : modes) {
			modeDropDown.addItem(mode);
			// modeDefault must not be null; a mode missing from the list leaves the selection
			// untouched.
			if (modeDefault.equals(mode))
				modeDropDown.setSelectedItem(mode);
		}

		JToolBar formatToolBar = new JToolBar();
		formatToolBar.setOpaque(false);
		formatToolBar.setFloatable(false);
		formatToolBar.add(formatDropDown.panel_Get());
		formatToolBar.add(modeDropDown.panel_Get());
		// This empty toolbar takes the CENTER region, so the format toolbar in WEST keeps its
		// preferred width and the spare width goes to CENTER.
		JToolBar flagsToolBar = new JToolBar();
		flagsToolBar.setOpaque(false);
		flagsToolBar.setFloatable(false);
		
		regFormatPanel.add(formatToolBar, BorderLayout.WEST);
		regFormatPanel.add(flagsToolBar, BorderLayout.CENTER);
	
		this.addComponent(regFormatPanel, BorderLayout.NORTH);
	}
}

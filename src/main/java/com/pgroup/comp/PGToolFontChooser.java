/*
 * Keeps a copy-on-write list of components and pushes one font name and size to each of them. A
 * registration or removal during setFonts leaves the running loop on its snapshot. showDialog
 * builds a modal dialog with a font-family list, an editable size box and a preview label; one
 * shared update routine restyles the preview after each family or size change. OK disposes the
 * dialog and then applies the chosen font through setFonts.
 */
package com.pgroup.comp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Keeps the components whose font follows the user's choice, and offers a modal font dialog whose
 * OK applies the chosen font to all of them. Components may register and unregister at any time,
 * also while fonts are being applied.
 */
public class PGToolFontChooser
{
	/**
	 * Sizes are held as strings so they match the text items of the editable box and the caller's
	 * currentSizeAsString.
	 */
	private static final String[] SIZES = { "8", "9", "10", "11", "12", "13", "14", "16", "18",
			"20", "24", "28", "32", "36" };

	private final String title;
	private final String label;
	private final CopyOnWriteArrayList<PGComponent> components = new CopyOnWriteArrayList<PGComponent>();

	public PGToolFontChooser(String title, String label)
	{
		this.title = title;
		this.label = label;
	}

	public void registerComponent(PGComponent c)
	{
		// Registering the same component twice keeps a single entry, so each font reaches it once.
		components.addIfAbsent(c);
	}

	public void unregisterComponent(PGComponent c)
	{
		components.remove(c);
	}

	/** applies the font to every registered component */
	public void setFonts(String name, int size)
	{
		for (PGComponent c : components) {
			c.setFont(name, size);
		}
	}

	/** a modal dialog: font family, size and preview; OK applies the font */
	public void showDialog(Component parent, String currentName, String currentSizeAsString)
	{
		final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), title,
				JDialog.DEFAULT_MODALITY_TYPE);
		final JList<String> names = new JList<String>(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		// If currentName is not an available family, nothing is selected; the preview then stays
		// as it is and OK only closes the dialog.
		names.setSelectedValue(currentName, true);
		final JComboBox<String> sizes = new JComboBox<String>(SIZES);
		sizes.setEditable(true);
		// The box is editable, so a size not in SIZES, such as "15", is still selected as given.
		sizes.setSelectedItem(currentSizeAsString);
		final JLabel preview = new JLabel("AaBbCc 0123 {}[]()");
		preview.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		Runnable update = new Runnable() {
			public void run() {
				int size = parseSize(sizes.getSelectedItem());
				if (names.getSelectedValue() != null && size > 0) {
					preview.setFont(new Font(names.getSelectedValue(), Font.PLAIN, size));
				}
			}
		};
		names.addListSelectionListener(e -> update.run());
		sizes.addActionListener(e -> update.run());
		// Running update once here styles the preview before the user changes anything.
		update.run();

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(label));
		top.add(sizes);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			int size = parseSize(sizes.getSelectedItem());
			// Disposing first ends the modal wait in showDialog, so the components are restyled
			// after the dialog is gone.
			dialog.dispose();
			if (names.getSelectedValue() != null && size > 0) {
				setFonts(names.getSelectedValue(), size);
			}
		});
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(preview, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.SOUTH);

		dialog.add(top, BorderLayout.NORTH);
		dialog.add(new JScrollPane(names), BorderLayout.CENTER);
		dialog.add(bottom, BorderLayout.SOUTH);
		// Enter anywhere in the dialog presses OK.
		dialog.getRootPane().setDefaultButton(ok);
		dialog.setSize(420, 420);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private static int parseSize(Object item)
	{
		try {
			// For example, " 14 " gives 14, while "abc" or a null item (which becomes "null")
			// gives -1. The callers reject -1 and 0 through their size > 0 checks.
			return Integer.parseInt(String.valueOf(item).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}

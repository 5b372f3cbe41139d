package com.pgroup.comp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A dialog with a main panel and a bottom row of action buttons. A pseudo-modal dialog does not
 * block the caller: it disables its parent window until closeDialog.
 */
public class PGDialog
{
	private final JDialog dialog = new JDialog();
	private final JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel mainPanel;
	private boolean pseudoModal;
	/**
	 * The window that showDialog disabled. closeDialog re-enables it and clears this field.
	 */
	private Window blocked;

	public PGDialog()
	{
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(buttonRow, BorderLayout.SOUTH);
	}

	public JDialog getDialog()
	{
		return dialog;
	}

	public void setMainPanel(JPanel panel)
	{
		if (mainPanel != null) {
			dialog.getContentPane().remove(mainPanel);
		}
		mainPanel = panel;
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
	}

	public void setPseudoModal(boolean pseudoModal)
	{
		this.pseudoModal = pseudoModal;
	}

	/** adds a button to the bottom row; the caller attaches its listener */
	public JButton addActionButton(String label)
	{
		JButton button = new JButton(label);
		buttonRow.add(button);
		return button;
	}

	public void showDialog(Component parent)
	{
		// A pseudo-modal dialog is modeless, so setVisible returns at once and the caller carries
		// on.
		dialog.setModal(!pseudoModal);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		if (pseudoModal && parent != null) {
			// A parent that is not a window is resolved to its window. With no window found,
			// nothing is disabled.
			blocked = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
			if (blocked != null) {
				blocked.setEnabled(false);
			}
		}
		dialog.setVisible(true);
	}

	public void closeDialog()
	{
		dialog.setVisible(false);
		if (blocked != null) {
			blocked.setEnabled(true);
			// Brings the parent back to the front once it is enabled again.
			blocked.toFront();
			blocked = null;
		}
	}
}

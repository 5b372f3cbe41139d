import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Holds only a name, icon, tooltip, mnemonic and accelerator; actionPerformed here does nothing.
 */
class MenuAction extends AbstractAction 
{
	private static final long serialVersionUID = 1L;

	public MenuAction(String name, ImageIcon icon, String description, Integer mnemonic, KeyStroke accelerator) 
	{
		super(name, icon);
		// Description and mnemonic are stored even when null; the accelerator is stored only when
		// non-null.
		init(description, mnemonic, accelerator);
	}

	public void actionPerformed(ActionEvent e) 
	{
		
	}
		
	// Initialize the implicit AbstractAction values.  
	private void init(String description, Integer mnemonic, KeyStroke accelerator)
	{
		// Tooltips.
		// Swing's key, SHORT_DESCRIPTION, may be used to define the button's tooltip.
		putValue(SHORT_DESCRIPTION, description);
		
		// Mnemonics.
		putValue(MNEMONIC_KEY, mnemonic);
		
		// Accelerator keys.
		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
}

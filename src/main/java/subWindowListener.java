import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a custom window's frame closes the custom window.
 */
class subWindowListener extends WindowAdapter
{
	private final jpgdbgSubwin subwin;

	subWindowListener(jpgdbgSubwin subwin)
	{
		this.subwin = subwin;
	}

	/**
	 * The frame's close box goes through doClose; other window events keep the adapter's empty
	 * defaults.
	 */
	public void windowClosing(WindowEvent e)
	{
		subwin.doClose();
	}
}

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;

/**
 * An undecorated window, centred on the screen, that shows the splash image.
 */
class splashWindow extends Window
{
	private static final long serialVersionUID = 1L;

	private final Image image;

	private splashWindow(Frame owner, Image image)
	{
		super(owner);
		this.image = image;
		// getWidth and getHeight return -1 until the image is loaded, so splash() waits for
		// loading before building the window.
		setSize(image.getWidth(null), image.getHeight(null));
		// Runs after setSize so the window is centred at its final size; null means the screen.
		setLocationRelativeTo(null);
	}

	public void paint(Graphics g)
	{
		g.drawImage(image, 0, 0, this);
	}

	/** shows the image and returns the owner frame; disposing it removes the splash */
	static Frame splash(Image image)
	{
		// An invisible owner frame. Disposing it also disposes the splash window it owns.
		Frame owner = new Frame();
		MediaTracker tracker = new MediaTracker(owner);
		tracker.addImage(image, 0);
		try {
			// Blocks until the image is loaded or has failed.
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			// show what has loaded
		}
		new splashWindow(owner, image).setVisible(true);
		return owner;
	}
}

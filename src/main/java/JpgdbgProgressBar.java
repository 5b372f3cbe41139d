import javax.swing.JProgressBar;

/**
 * The program-load progress bar: follows and starts the current jpgdbg.loadProgressTracker.
 */
class JpgdbgProgressBar extends JProgressBar
{
	private static final long serialVersionUID = 1L;

	JpgdbgProgressBar()
	{
		super(0, 100);
		setStringPainted(true);
	}

	/** called right after startLoadProgressBar made a new tracker */
	public void initTask()
	{
		setValue(0);
		// Follows the current tracker. Only "progress" events move the bar; other property changes
		// are ignored.
		jpgdbg.loadProgressTracker.addPropertyChangeListener(e -> {
			if ("progress".equals(e.getPropertyName())) {
				setValue((Integer) e.getNewValue());
			}
		});
		jpgdbg.loadProgressTracker.execute();
	}
}

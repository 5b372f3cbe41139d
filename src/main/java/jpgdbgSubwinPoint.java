import java.awt.Point;

/*******************************************************************************
 *
 * Class : jpgdbgSubwinPoint
 *
 * Parent : None
 *
 * Derived Classes : None
 *
 * Abstract : This class keeps tracks of where subwindows for this invocation
 *		of the debugger has been placed on the screen last.
 *
 *******************************************************************************/
class jpgdbgSubwinPoint {
	/*
	 * X and Y used for newPoint, it's where the top left corner of the most
	 * recently created cascaded window would be placed.
	 */
	private int locationX;
	private int locationY;

	/*
	 * Remember the original X and Y so the locations can be reset.
	 */
	private int startX;
	private int startY;

	/*
	 * Constructor.
	 */
	jpgdbgSubwinPoint(int x, int y) {
		this.locationX = x;
		this.startX = x;
		this.locationY = y;
		this.startY = y;
	}

	/*
	 * Method returns next cascaded point.
	 */
	public synchronized Point newPoint() {
		// Each call returns the current point and then moves the next one 12 right and 22 down.
		// From (0,0), calls give (0,0), (12,22) and (24,44).
		Point pt = new Point(this.locationX, this.locationY);
		this.locationX += 12;
		this.locationY += 22;
		return pt;
	}

	/*
	 * Method returns next cascaded point, the same way as newPoint.
	 */
	public synchronized Point cascadeLocations() {
		Point pt = new Point(this.locationX, this.locationY);
		this.locationX += 12;
		this.locationY += 22;
		return pt;
	}

	/*
	 * Method just sets the locations back to their starting point.
	 */
	public synchronized void resetLocations() {
		this.locationX = this.startX;
		this.locationY = this.startY;
		return;
	}

	/*
	 * Method returns starting X point.
	 */
	public synchronized int getStartX() {
		return this.startX;
	}

	/*
	 * Method returns starting Y point.
	 */
	public synchronized int getStartY() {
		return this.startY;
	}


} // end jpgdbgSubwinPoint class

import java.awt.Point;

////////////////////////////////////////////////////////////////////////////
//jpgdbgPoint - Iterates through a java.awt.Point

public class jpgdbgPoint {

	/**
	 * The start values never change after construction; only location advances.
	 */
	private int startX, startY, locationX, locationY;

	// One time construct sets both location and start variables.
	jpgdbgPoint(int x, int y) {
		locationX = startX = x;
		locationY = startY = y;
	}

	// Each call returns the current point and advances
	// the location.
	public synchronized Point newPoint() {
		// Each call steps 12 right and 22 down, so from (10, 10) the second call returns (22, 32).
		Point p = new Point(locationX, locationY);
		locationX += 12;
		locationY += 22;
		return p;
	}

	// Get the current point and advance the x and y
	// location.
	public synchronized Point cascadeLocations() {
		Point p = new Point(locationX, locationY);
		locationX += 12;
		locationY += 22;
		return p;
	}

	// If cascading reset the X and Y values back to the
	// start values.
	public synchronized void resetLocations() {
		locationX = startX;
		locationY = startY;
	}

	// Get starting X value of first item in group.
	public synchronized int getStartX() {
		return startX;
	}

	// Get starting Y value of first item in group.
	public synchronized int getStartY() {
		return startY;
	}
}

/*
 * Static factories for the look's borders: a plain one-pixel black line, and borders made of a
 * line in PGOceanTheme's first border color with an inner margin.
 */
package com.pgroup.plaf;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

/**
 * The borders of the program's look: thin grey-blue lines with margins.
 */
public class PGBorders
{
	public static Border createBlackRectangularBorder()
	{
		return BorderFactory.createLineBorder(Color.BLACK, 1);
	}

	public static Border createButtonBorder()
	{
		return lineWithMargin(2, 6);
	}

	public static Border createTextFieldBorder()
	{
		return lineWithMargin(1, 2);
	}

	public static Border createToggleButtonBorder()
	{
		return lineWithMargin(2, 6);
	}

	/**
	 * The BorderUIResource wrapper lets a later look-and-feel change replace the border. For
	 * example, (2, 6) leaves 2 pixels above and below and 6 on the left and right, inside the
	 * line.
	 */
	private static Border lineWithMargin(int vertical, int horizontal)
	{
		return new BorderUIResource(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(PGOceanTheme.getBorderColor1(), 1),
				BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal)));
	}
}

package com.pgroup.comp;

/**
 * A view whose font follows the font chooser.
 */
public interface PGComponent
{
	/**
	 * Called with a family name and a point size for every registered component when a font is
	 * chosen.
	 */
	void setFont(String name, int size);
}

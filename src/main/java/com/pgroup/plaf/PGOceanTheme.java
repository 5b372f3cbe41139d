/*
 * Extends Ocean with fixed ColorUIResource constants exposed through static getters. PGBorders and
 * the other look classes can therefore read the colors without a theme instance. Among the
 * instance methods, only getName overrides the theme.
 */
package com.pgroup.plaf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.OceanTheme;

/**
 * The program's Metal theme: Ocean with light blue gradients and grey-blue borders.
 */
public class PGOceanTheme extends OceanTheme
{
	/**
	 * ColorUIResource marks these as look-and-feel values, which a later look-and-feel change may
	 * replace.
	 */
	private static final ColorUIResource GRADIENT1 = new ColorUIResource(0xC8DDF2);
	private static final ColorUIResource GRADIENT2 = new ColorUIResource(0xDDE8F3);
	private static final ColorUIResource BRIGHTER_GRADIENT2 = new ColorUIResource(0xEEF4FA);
	private static final ColorUIResource BORDER1 = new ColorUIResource(0x7A8A99);
	private static final ColorUIResource BORDER4 = new ColorUIResource(0x6382BF);
	private static final ColorUIResource BORDER_SCROLLBARS = new ColorUIResource(0xA3B8CC);
	private static final ColorUIResource TOOLTIP = new ColorUIResource(0xFFFFE1);
	private static final ColorUIResource COMBO_SELECTION = new ColorUIResource(0xB8CFE5);

	public String getName()
	{
		// The name the look and feel reports for this theme.
		return "PGOcean";
	}

	public static Color getGradientColor1()
	{
		return GRADIENT1;
	}

	public static Color getGradientColor2()
	{
		return GRADIENT2;
	}

	public static Color getBrighterGradientColor2()
	{
		return BRIGHTER_GRADIENT2;
	}

	public static Color getBorderColor1()
	{
		// This is the line color that PGBorders uses for its button, text-field and toggle-button
		// borders.
		return BORDER1;
	}

	public static Color getBorderColor4()
	{
		return BORDER4;
	}

	public static Color getBorderColorScrollBars()
	{
		return BORDER_SCROLLBARS;
	}

	public static Color getToolTipColor()
	{
		return TOOLTIP;
	}

	public static Color getComboSelColor()
	{
		return COMBO_SELECTION;
	}
}

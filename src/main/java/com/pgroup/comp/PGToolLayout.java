/*
 * A LayoutManager2 that holds an ordered list of toolbars, plus one infobar and one center
 * component, chosen by string constraint. layoutBand flows the visible band components left to
 * right and wraps them. layoutContainer gives the center all the space below the band's height.
 * The size methods measure the band as a single unwrapped row: they sum the widths and take the
 * tallest height.
 */
package com.pgroup.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

/**
 * Lays the "TOOLBAR" components, then the "INFOBAR", left to right in a top band that wraps onto
 * further rows when the width runs out; the "CENTER" component takes the rest.
 */
public class PGToolLayout implements LayoutManager2
{
	private final ArrayList<Component> toolbars = new ArrayList<Component>();
	private Component infobar;
	private Component center;

	public void addLayoutComponent(Component comp, Object constraints)
	{
		if ("TOOLBAR".equals(constraints)) {
			toolbars.add(comp);
		} else if ("INFOBAR".equals(constraints)) {
			infobar = comp;
		} else if ("CENTER".equals(constraints)) {
			center = comp;
		} else {
			// Any other constraint, including null, is rejected. A second INFOBAR or CENTER simply
			// replaces the stored reference.
			throw new IllegalArgumentException("PGToolLayout: unknown constraint " + constraints);
		}
	}

	public void addLayoutComponent(String name, Component comp)
	{
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp)
	{
		toolbars.remove(comp);
		if (comp == infobar) {
			infobar = null;
		}
		if (comp == center) {
			center = null;
		}
	}

	/**
	 * The band is rebuilt on every call, so hidden components take no space and show up again as
	 * soon as they become visible.
	 */
	private ArrayList<Component> band()
	{
		ArrayList<Component> band = new ArrayList<Component>();
		for (Component c : toolbars) {
			if (c.isVisible()) {
				band.add(c);
			}
		}
		if (infobar != null && infobar.isVisible()) {
			band.add(infobar);
		}
		return band;
	}

	/** places the band within the width (when place is true) and returns its height */
	private int layoutBand(int x0, int y0, int width, boolean place)
	{
		int x = x0;
		int y = y0;
		int rowHeight = 0;
		for (Component c : band()) {
			Dimension d = c.getPreferredSize();
			// The x > x0 test never wraps the first component of a row. Example with width 100 and
			// widths 60, 50, 30: 60 sits at x0; 60+50 passes 100, so 50 starts a new row; 30
			// follows at 50 because 80 still fits.
			if (x > x0 && x + d.width > x0 + width) {
				x = x0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (place) {
				// A component wider than the whole band is clipped to the band width instead of
				// spilling past it.
				c.setBounds(x, y, Math.min(d.width, width), d.height);
			}
			x += d.width;
			rowHeight = Math.max(rowHeight, d.height);
		}
		// The result is the sum of the rows' tallest heights, or 0 when no band component is
		// visible.
		return y + rowHeight - y0;
	}

	public void layoutContainer(Container parent)
	{
		// The tree lock keeps the child list and the sizes steady while the bounds are set.
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = parent.getWidth() - in.left - in.right;
			int height = parent.getHeight() - in.top - in.bottom;
			int bandHeight = layoutBand(in.left, in.top, width, true);
			if (center != null) {
				// The center's height is clamped at 0 when the band is taller than the space
				// inside the insets.
				center.setBounds(in.left, in.top + bandHeight, width, Math.max(0, height - bandHeight));
			}
		}
	}

	private Dimension size(Container parent, boolean preferred)
	{
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = 0;
			int bandHeight = 0;
			// Measured as one row: the widths add up and the height is the tallest component's,
			// with no wrapping.
			for (Component c : band()) {
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width += d.width;
				bandHeight = Math.max(bandHeight, d.height);
			}
			int centerHeight = 0;
			if (center != null) {
				Dimension d = preferred ? center.getPreferredSize() : center.getMinimumSize();
				width = Math.max(width, d.width);
				centerHeight = d.height;
			}
			return new Dimension(width + in.left + in.right,
					bandHeight + centerHeight + in.top + in.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	/**
	 * Nothing is cached between calls, so there is nothing to invalidate.
	 */
	public void invalidateLayout(Container target)
	{
	}
}

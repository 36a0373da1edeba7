// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A "North" child on top and a "Center" child below it, both full width; other children are hidden.
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;

public class BorderLayout extends Layout {
	public static final String CENTER = "Center";
	public static final String NORTH = "North";

	private Component north;
	private Component center;

	/**
	 * An unknown or null constraint is silently dropped here; LWUIT's BorderLayout throws
	 * IllegalArgumentException for it.
	 */
	public void addLayoutComponent(Object constraint, Component comp) {
		if (NORTH.equals(constraint))
			north = comp;
		else if (CENTER.equals(constraint))
			center = comp;
	}

	public void removeLayoutComponent(Component comp) {
		if (comp == north)
			north = null;
		if (comp == center)
			center = null;
	}

	public Object getComponentConstraint(Component comp) {
		if (comp == north)
			return NORTH;
		if (comp == center)
			return CENTER;
		return null;
	}

	public void layoutContainer(Container parent) {
		int width = parent.getWidth();
		int y = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			if (c != north && c != center) {
				c.setWidth(0);
				c.setHeight(0);
			}
		}
		if (north != null) {
			y = north.getPreferredH();
			place(north, 0, width, y);
		}
		if (center != null)
			place(center, y, width, Math.max(0, parent.getHeight() - y));
	}

	private static void place(Component c, int y, int width, int height) {
		c.setX(0);
		c.setY(y);
		c.setWidth(width);
		c.setHeight(height);
	}

	public int getPreferredW(Container parent) {
		int w = 0;
		if (north != null)
			w = preferredW(north);
		if (center != null)
			w = Math.max(w, preferredW(center));
		return w;
	}

	public int getPreferredH(Container parent) {
		int h = 0;
		if (north != null)
			h += north.getPreferredH();
		if (center != null)
			h += center.getPreferredH();
		return h;
	}
}

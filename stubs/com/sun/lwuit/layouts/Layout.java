// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// The common base of the layouts: places a container's children and gives its preferred size.
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;

public abstract class Layout {
	/**
	 * Sets the bounds of parent's children inside parent's width and height.
	 */
	public abstract void layoutContainer(Container parent);

	public abstract int getPreferredW(Container parent);

	public abstract int getPreferredH(Container parent);

	/** Called when a component is added with a constraint (which may be null). */
	public void addLayoutComponent(Object constraint, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	/** The constraint comp was added with, or null. */
	public Object getComponentConstraint(Component comp) {
		return null;
	}

	/** A preferred width as layouts use it: never negative. */
	protected static int preferredW(Component c) {
		int w = c.getPreferredW();
		return w < 0 ? 0 : w;
	}
}

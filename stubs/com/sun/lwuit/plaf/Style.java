// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A component's padding and whether it draws a frame.
package com.sun.lwuit.plaf;

public class Style {
	private int topBottom = 1;
	private int leftRight = 2;
	private boolean border = true;

	/**
	 * Any non-null value keeps the component's frame; null removes it.
	 */
	public void setBorder(Object border) {
		this.border = border != null;
	}

	/**
	 * topBottom pixels above and below the content, leftRight pixels left and right of it.
	 */
	public void setPadding(int topBottom, int leftRight) {
		// LWUIT's setPadding(int, int) takes a side and that side's gap instead.
		this.topBottom = topBottom;
		this.leftRight = leftRight;
	}

	/** Padding above the content (the same below it). */
	public int getPaddingTop() {
		return topBottom;
	}

	/** Padding left of the content (the same right of it). */
	public int getPaddingLeft() {
		return leftRight;
	}

	public boolean hasBorder() {
		return border;
	}
}

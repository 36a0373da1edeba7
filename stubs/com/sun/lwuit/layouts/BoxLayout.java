// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Children in a row (X_AXIS: preferred widths, cut at the right edge) or a column (Y_AXIS: full width).
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;

public class BoxLayout extends Layout {
	public static final int X_AXIS = 1;
	public static final int Y_AXIS = 2;

	private final int axis;

	public BoxLayout(int axis) {
		this.axis = axis;
	}

	public void layoutContainer(Container parent) {
		int width = parent.getWidth();
		int pos = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			if (axis == Y_AXIS) {
				int h = c.getPreferredH();
				c.setX(0);
				c.setY(pos);
				c.setWidth(width);
				c.setHeight(h);
				pos += h;
			} else {
				int w = Math.min(preferredW(c), Math.max(0, width - pos));
				c.setX(pos);
				c.setY(0);
				c.setWidth(w);
				c.setHeight(parent.getHeight());
				pos += w;
			}
		}
	}

	public int getPreferredW(Container parent) {
		int w = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			int cw = preferredW(parent.getComponentAt(i));
			w = (axis == Y_AXIS) ? Math.max(w, cw) : w + cw;
		}
		return w;
	}

	public int getPreferredH(Container parent) {
		int h = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			int ch = parent.getComponentAt(i).getPreferredH();
			h = (axis == Y_AXIS) ? h + ch : Math.max(h, ch);
		}
		return h;
	}
}

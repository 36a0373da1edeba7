// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A button with a box that pressing ticks or clears before the listeners run.
package com.sun.lwuit;

import javax.microedition.lcdui.Graphics;

public class CheckBox extends Button {
	static final int MARK = 11;

	private boolean selected;

	public CheckBox(String text) {
		super(text);
		getSelectedStyle().setBorder(null);
		getUnselectedStyle().setBorder(null);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	void activate() {
		setSelected(pressedState());
		super.activate();
	}

	/** The state pressing gives. */
	boolean pressedState() {
		return !selected;
	}

	int markWidth() {
		return MARK + GAP;
	}

	void paintMark(Graphics g, int x, int h) {
		int y = (h - MARK) / 2;
		g.drawRect(x, y, MARK - 1, MARK - 1);
		if (selected)
			g.fillRect(x + 3, y + 3, MARK - 6, MARK - 6);
	}
}

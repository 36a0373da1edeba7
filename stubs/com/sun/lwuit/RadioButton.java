// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A button with a round mark that pressing selects before the listeners run.
package com.sun.lwuit;

import javax.microedition.lcdui.Graphics;

/**
 * Extends CheckBox here; in LWUIT it extends Button.
 */
public class RadioButton extends CheckBox {
	public RadioButton(String text) {
		super(text);
	}

	boolean pressedState() {
		return true;
	}

	void paintMark(Graphics g, int x, int h) {
		int y = (h - MARK) / 2;
		g.drawArc(x, y, MARK - 1, MARK - 1, 0, 360);
		if (isSelected())
			g.fillArc(x + 3, y + 3, MARK - 6, MARK - 6, 0, 360);
	}
}

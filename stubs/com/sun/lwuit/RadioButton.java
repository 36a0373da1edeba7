// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A button with a round mark that pressing selects before the listeners run.
package com.sun.lwuit;

import javax.microedition.lcdui.Graphics;

public class RadioButton extends Button {
	private boolean selected;

	public RadioButton(String text) {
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
		setSelected(true);
		super.activate();
	}

	int markWidth() {
		return CheckBox.MARK + GAP;
	}

	void paintMark(Graphics g, int x, int h) {
		int y = (h - CheckBox.MARK) / 2;
		g.drawArc(x, y, CheckBox.MARK - 1, CheckBox.MARK - 1, 0, 360);
		if (selected)
			g.fillArc(x + 3, y + 3, CheckBox.MARK - 6, CheckBox.MARK - 6, 0, 360);
	}
}

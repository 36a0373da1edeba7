// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A focusable label that tells its listeners when it is pressed.
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Button extends Label {
	private final Vector listeners = new Vector();

	public Button(String text) {
		super(text);
		getSelectedStyle().setPadding(2, 4);
		getUnselectedStyle().setPadding(2, 4);
	}

	public void addActionListener(ActionListener l) {
		listeners.addElement(l);
	}

	/** Runs the listeners on the calling thread, as if the button had been pressed. */
	public void releaseAction() {
		ActionEvent evt = new ActionEvent(this);
		Vector copy = new Vector();
		for (int i = 0; i < listeners.size(); i++)
			copy.addElement(listeners.elementAt(i));
		for (int i = 0; i < copy.size(); i++)
			((ActionListener)copy.elementAt(i)).actionPerformed(evt);
	}

	boolean isFocusable() {
		return true;
	}

	void activate() {
		releaseAction();
	}

	public void paint(Graphics g) {
		boolean focus = hasFocus();
		int w = getWidth();
		int h = getHeight();
		if (focus) {
			g.setColor(Display.FOCUS);
			g.fillRect(0, 0, w, h);
		}
		if (getStyle().hasBorder()) {
			g.setColor(focus ? Display.FOCUS_TEXT : Display.FRAME);
			g.drawRect(1, 1, w - 3, h - 3);
		}
		super.paint(g);
	}
}

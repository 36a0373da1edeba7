// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A screen: title, components in a vertically scrolling area, menu commands and a back command.
package com.sun.lwuit;

import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class Form extends Container {
	private String title;
	private final Vector commands = new Vector();
	private Command backCommand;

	/** When set, the left soft key runs this instead of opening the menu. */
	Command leftSoftCommand;

	/** The focused component; it may have been removed from the form since (see getFocused). */
	Component focused;

	// Placement on the screen, set by place: the frame, the title bar's height, the visible
	// content area below it and how far the content is scrolled.
	int frameX, frameY, frameW, frameH, titleH, viewY, viewH, scrollY;

	public Form(String title) {
		super(new BoxLayout(BoxLayout.Y_AXIS));
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	/** Adds a command to the menu the left soft key opens. */
	public void addCommand(Command cmd) {
		commands.addElement(cmd);
		repaint();
	}

	public int getCommandCount() {
		return commands.size();
	}

	/** Commands in the order they were added, as the menu lists them. */
	public Command getCommand(int index) {
		return (Command)commands.elementAt(index);
	}

	/** The command of the right soft key. */
	public void setBackCommand(Command cmd) {
		backCommand = cmd;
		repaint();
	}

	public Command getBackCommand() {
		return backCommand;
	}

	/** The whole form always scrolls vertically in the stand-in; the setting is not used. */
	public void setScrollable(boolean scrollable) {
	}

	/** Nothing scrolls sideways in the stand-in; the setting is not used. */
	public void setScrollableX(boolean scrollable) {
	}

	/** Makes this the current screen; with nothing focused, the first focusable component gets focus. */
	public void show() {
		Display.getInstance().setCurrent(this);
	}

	/**
	 * Every key press but the soft keys comes here. Up and down move the focus through the
	 * focusable components in layout order, wrapping at the ends.
	 */
	public void keyPressed(int keyCode) {
		int action = Display.getInstance().getGameAction(keyCode);
		if (action == Canvas.UP) {
			moveFocus(-1);
		} else if (action == Canvas.DOWN) {
			moveFocus(1);
		}
	}

	/**
	 * Every key release but the soft keys comes here (when the press came to this form too).
	 * FIRE activates the focused component.
	 */
	public void keyReleased(int keyCode) {
		int action = Display.getInstance().getGameAction(keyCode);
		if (action == Canvas.FIRE) {
			Component c = getFocused();
			if (c != null)
				c.activate();
		}
	}

	/** The focused component if it is still on this form, else null. */
	Component getFocused() {
		Component c = focused;
		return (c != null && c.getForm() == this) ? c : null;
	}

	private Vector focusable() {
		Vector v = new Vector();
		synchronized (Display.LOCK) {
			collectFocusable(v);
		}
		return v;
	}

	void focusFirst() {
		Vector v = focusable();
		if (v.size() > 0)
			focused = (Component)v.elementAt(0);
	}

	private void moveFocus(int step) {
		Vector v = focusable();
		int n = v.size();
		if (n == 0)
			return;
		int i = v.indexOf(getFocused());
		if (i < 0)
			i = (step > 0) ? 0 : n - 1;
		else
			i = (i + step + n) % n;
		((Component)v.elementAt(i)).requestFocus();
	}

	/**
	 * Sets where the form goes on a screen screenW wide, above the soft-key bar at areaH.
	 * Caller holds LOCK.
	 */
	void place(int screenW, int screenH, int areaH) {
		placeIn(0, 0, screenW, areaH, areaH, false, 0);
	}

	/**
	 * Lays the form out in the frame (x, y, w, h) with a border of b pixels; with fit, the frame's
	 * height shrinks to the content and is centred. The content area ends at areaH at the latest.
	 * Scrolls so the focused component is visible. Caller holds LOCK.
	 */
	void placeIn(int x, int y, int w, int h, int areaH, boolean fit, int b) {
		String t = title;
		titleH = (t != null && t.length() > 0 && hasTitleBar()) ? Display.font().getHeight() + 4 : 0;
		setWidth(Math.max(0, w - 2 * b));
		int contentH = getPreferredH();
		if (fit) {
			int wanted = 2 * b + titleH + contentH;
			if (wanted < h) {
				y += (h - wanted) / 2;
				h = wanted;
			}
		}
		frameX = x;
		frameY = y;
		frameW = w;
		frameH = h;
		viewY = y + b + titleH;
		viewH = Math.max(0, Math.min(y + h - b, areaH) - viewY);
		setHeight(contentH);
		doLayout();
		Component c = getFocused();
		if (c != null) {
			int top = 0;
			for (Component p = c; p != this; p = p.parent)
				top += p.getY();
			if (top < scrollY)
				scrollY = top;
			if (top + c.getHeight() > scrollY + viewH)
				scrollY = top + c.getHeight() - viewH;
		}
		scrollY = Math.max(0, Math.min(scrollY, contentH - viewH));
		setX(x + b);
		setY(viewY - scrollY);
	}

	boolean hasTitleBar() {
		return true;
	}
}

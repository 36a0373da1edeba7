// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// The base of everything on a form: bounds, styles, client properties, focus and painting.
package com.sun.lwuit;

import com.sun.lwuit.plaf.Style;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Component {
	Container parent;
	private int x;
	private int y;
	private int width;
	private int height;
	private int preferredW;
	private boolean preferredWSet;
	private Hashtable clientProperties;
	private final Style selectedStyle = new Style();
	private final Style unselectedStyle = new Style();

	protected Component() {
	}

	public Container getParent() {
		return parent;
	}

	/**
	 * Makes this the focused component of its form, shown or not.
	 */
	public void requestFocus() {
		Form form = getForm();
		if (form != null) {
			form.focused = this;
			repaint();
		}
	}

	public boolean hasFocus() {
		Form form = getForm();
		return form != null && form.focused == this;
	}

	/** A null value removes the property. */
	public void putClientProperty(String key, Object value) {
		synchronized (Display.LOCK) {
			if (clientProperties == null)
				clientProperties = new Hashtable();
			if (value == null)
				clientProperties.remove(key);
			else
				clientProperties.put(key, value);
		}
	}

	public Object getClientProperty(String key) {
		synchronized (Display.LOCK) {
			return clientProperties == null ? null : clientProperties.get(key);
		}
	}

	public void repaint() {
		Display display = Display.getInstance();
		if (display != null)
			display.repaint();
	}

	public Style getSelectedStyle() {
		return selectedStyle;
	}

	public Style getUnselectedStyle() {
		return unselectedStyle;
	}

	/** The style to paint with: the selected one while focused. */
	Style getStyle() {
		return hasFocus() ? selectedStyle : unselectedStyle;
	}

	/** The width set with setPreferredW (which may be negative), else the width the content needs. */
	public int getPreferredW() {
		return preferredWSet ? preferredW : calcPreferredW();
	}

	public void setPreferredW(int preferredW) {
		this.preferredW = preferredW;
		preferredWSet = true;
		repaint();
	}

	public int getPreferredH() {
		return calcPreferredH();
	}

	protected int calcPreferredW() {
		return 0;
	}

	protected int calcPreferredH() {
		return 0;
	}

	/**
	 * Draws the component. The graphics origin is the component's top left corner and the clip
	 * is its visible part.
	 */
	public void paint(Graphics g) {
	}

	/** Paints the framed box of an input component, framed twice when it has the focus. */
	void paintBox(Graphics g, int w, int h, int background) {
		g.setColor(background);
		g.fillRect(0, 0, w, h);
		g.setColor(hasFocus() ? Display.FOCUS : Display.FRAME);
		g.drawRect(0, 0, w - 1, h - 1);
		if (hasFocus())
			g.drawRect(1, 1, w - 3, h - 3);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Screen position on the current screen, laid out anew if anything changed. */
	public int getAbsoluteX() {
		Display display = Display.getInstance();
		if (display != null)
			display.validate();
		return absoluteX();
	}

	public int getAbsoluteY() {
		Display display = Display.getInstance();
		if (display != null)
			display.validate();
		return absoluteY();
	}

	/** Screen position as last laid out. */
	int absoluteX() {
		return parent == null ? x : parent.absoluteX() + x;
	}

	int absoluteY() {
		return parent == null ? y : parent.absoluteY() + y;
	}

	/** The form this component is on, or null. */
	Form getForm() {
		Component c = this;
		while (c.parent != null)
			c = c.parent;
		return (c instanceof Form) ? (Form)c : null;
	}

	boolean isFocusable() {
		return false;
	}

	/** What FIRE or a tap does to the focused component. Runs on the UI thread. */
	void activate() {
	}
}

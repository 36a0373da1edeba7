// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// One line of text with an optional icon before it.
package com.sun.lwuit;

import javax.microedition.lcdui.Graphics;

public class Label extends Component {
	public static final int CENTER = 4;

	static final int GAP = 4;

	/**
	 * Fixed at construction in this stub; LWUIT's Label also has setText.
	 */
	private final String text;
	private Image icon;
	private int alignment;

	public Label() {
		this("");
	}

	public Label(String text) {
		this.text = (text == null) ? "" : text;
	}

	public Label(Image icon) {
		this("");
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
		repaint();
	}

	/** CENTER centres the content; anything else puts it at the left. */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		repaint();
	}

	/** Room a subclass needs before the icon for its mark (a check box or radio button). */
	int markWidth() {
		return 0;
	}

	/** Draws the mark at x, centred in height h, in the current colour. */
	void paintMark(Graphics g, int x, int h) {
	}

	private int contentWidth() {
		int w = markWidth() + Display.font().stringWidth(text);
		Image i = icon;
		if (i != null)
			w += i.getWidth() + (text.length() > 0 ? GAP : 0);
		return w;
	}

	protected int calcPreferredW() {
		return 2 * getUnselectedStyle().getPaddingLeft() + contentWidth();
	}

	protected int calcPreferredH() {
		int h = Display.font().getHeight();
		Image i = icon;
		if (i != null)
			h = Math.max(h, i.getHeight());
		return 2 * getUnselectedStyle().getPaddingTop() + h;
	}

	public void paint(Graphics g) {
		int pad = getStyle().getPaddingLeft();
		int x = pad;
		if (alignment == CENTER)
			x = Math.max(pad, (getWidth() - contentWidth()) / 2);
		int h = getHeight();
		g.setColor(hasFocus() ? Display.FOCUS_TEXT : Display.TEXT);
		paintMark(g, x, h);
		x += markWidth();
		Image i = icon;
		if (i != null) {
			g.drawImage(i.image, x, (h - i.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			x += i.getWidth() + GAP;
		}
		g.setFont(Display.font());
		g.drawString(text, x, (h - Display.font().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
}

// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A text box on the form; pressing it edits the text in a MIDP TextBox.
package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Extends Component in this stub; LWUIT's TextField extends TextArea, so TextArea methods and
 * instanceof checks differ.
 */
public class TextField extends Component {
	public static final int ANY = javax.microedition.lcdui.TextField.ANY;
	public static final int EMAILADDR = javax.microedition.lcdui.TextField.EMAILADDR;
	public static final int NUMERIC = javax.microedition.lcdui.TextField.NUMERIC;
	public static final int URL = javax.microedition.lcdui.TextField.URL;
	public static final int PASSWORD = javax.microedition.lcdui.TextField.PASSWORD;
	public static final int UNEDITABLE = javax.microedition.lcdui.TextField.UNEDITABLE;

	private String text;
	private int constraint = ANY;
	private int maxSize = 1000;
	private int rows = 1;

	public TextField() {
		this("");
	}

	public TextField(String text) {
		this.text = (text == null) ? "" : text;
		getSelectedStyle().setPadding(2, 3);
		getUnselectedStyle().setPadding(2, 3);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = (text == null) ? "" : text;
		repaint();
	}

	public int getConstraint() {
		return constraint;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
		repaint();
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/** The number of text lines the field shows. */
	public void setRows(int rows) {
		this.rows = Math.max(1, rows);
		repaint();
	}

	/** The text as drawn: a star per character for passwords. */
	private String shownText() {
		String t = text;
		if ((constraint & PASSWORD) == 0)
			return t;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < t.length(); i++)
			sb.append('*');
		return sb.toString();
	}

	protected int calcPreferredW() {
		int w = Math.max(Display.font().stringWidth(shownText()), 10 * Display.font().charWidth('x'));
		return 2 * getUnselectedStyle().getPaddingLeft() + w;
	}

	protected int calcPreferredH() {
		return 2 * getUnselectedStyle().getPaddingTop() + rows * Display.font().getHeight();
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		paintBox(g, w, h, (constraint & UNEDITABLE) != 0 ? Display.READONLY : Display.BACKGROUND);
		int padX = getStyle().getPaddingLeft();
		int padY = getStyle().getPaddingTop();
		g.clipRect(1, 1, w - 2, h - 2);
		g.setColor(Display.TEXT);
		g.setFont(Display.font());
		Vector lines = Display.wrap(shownText(), w - 2 * padX, rows);
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String)lines.elementAt(i), padX, padY + i * Display.font().getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	boolean isFocusable() {
		return true;
	}

	/** Opens a MIDP TextBox on the text; OK takes the edited text back. Uneditable fields do nothing. */
	void activate() {
		if ((constraint & UNEDITABLE) != 0)
			return;
		final Display display = Display.getInstance();
		Form form = getForm();
		String title = (form != null && form.getTitle() != null) ? form.getTitle() : "";
		int size = Math.max(1, Math.max(maxSize, text.length()));
		TextBox box;
		try {
			box = new TextBox(title, text, size, constraint);
		} catch (IllegalArgumentException e) {
			// The text does not suit the constraint (or the size is too big): edit it as plain text.
			box = new TextBox(title, text, Math.max(1, text.length()) + 1000, constraint & PASSWORD);
		}
		final TextBox textBox = box;
		final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command(Display.localize("ok", "OK"), javax.microedition.lcdui.Command.OK, 1);
		final javax.microedition.lcdui.Command cancel = new javax.microedition.lcdui.Command(Display.localize("cancel", "Cancel"), javax.microedition.lcdui.Command.CANCEL, 1);
		textBox.addCommand(ok);
		textBox.addCommand(cancel);
		textBox.setCommandListener(new CommandListener() {
			public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
				final String value = (c == ok) ? textBox.getString() : null;
				display.post(new Runnable() {
					public void run() {
						if (value != null)
							setText(value);
						display.showScreen();
					}
				});
			}
		});
		display.showNative(textBox);
	}
}

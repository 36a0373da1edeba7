// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Shows the selected item; pressing it picks another from a MIDP List.
package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class ComboBox extends Component {
	private static final int ARROW = 9;

	private final Vector items = new Vector();
	private int selected;

	public ComboBox() {
		getSelectedStyle().setPadding(2, 3);
		getUnselectedStyle().setPadding(2, 3);
	}

	public void addItem(Object item) {
		items.addElement(item);
		repaint();
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setSelectedIndex(int index) {
		selected = index;
		repaint();
	}

	private String selectedText() {
		int i = selected;
		return (i >= 0 && i < items.size()) ? String.valueOf(items.elementAt(i)) : "";
	}

	protected int calcPreferredW() {
		int w = 0;
		for (int i = 0; i < items.size(); i++)
			w = Math.max(w, Display.font().stringWidth(String.valueOf(items.elementAt(i))));
		return 2 * getUnselectedStyle().getPaddingLeft() + w + Label.GAP + ARROW;
	}

	protected int calcPreferredH() {
		return 2 * getUnselectedStyle().getPaddingTop() + Display.font().getHeight();
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		paintBox(g, w, h, Display.BACKGROUND);
		int pad = getStyle().getPaddingLeft();
		int ax = w - pad - ARROW;
		int ay = (h - ARROW / 2) / 2;
		g.fillTriangle(ax, ay, ax + ARROW, ay, ax + ARROW / 2, ay + ARROW / 2);
		g.clipRect(1, 1, Math.max(0, ax - Label.GAP), h - 2);
		g.setColor(Display.TEXT);
		g.setFont(Display.font());
		g.drawString(selectedText(), pad, (h - Display.font().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}

	boolean isFocusable() {
		return true;
	}

	/** Opens a MIDP List of the items; picking one selects it. */
	void activate() {
		if (items.size() == 0)
			return;
		final Display display = Display.getInstance();
		Form form = getForm();
		final List list = new List((form != null && form.getTitle() != null) ? form.getTitle() : "", List.IMPLICIT);
		for (int i = 0; i < items.size(); i++)
			list.append(String.valueOf(items.elementAt(i)), null);
		if (selected >= 0 && selected < items.size())
			list.setSelectedIndex(selected, true);
		final javax.microedition.lcdui.Command cancel = new javax.microedition.lcdui.Command(Display.localize("cancel", "Cancel"), javax.microedition.lcdui.Command.BACK, 1);
		list.addCommand(cancel);
		list.setCommandListener(new CommandListener() {
			public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
				final int index = (c == List.SELECT_COMMAND) ? list.getSelectedIndex() : -1;
				display.post(new Runnable() {
					public void run() {
						if (index >= 0)
							setSelectedIndex(index);
						display.showScreen();
					}
				});
			}
		});
		// LWUIT pops the choices up in its own dialog; this stub swaps in a native MIDP List,
		// applies the pick later through display.post and keeps the selection on Cancel.
		display.showNative(list);
	}
}

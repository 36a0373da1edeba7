// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Draws the current form on one MIDP canvas and runs the one UI thread that handles its events.
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.plaf.UIManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Display {
	public static final int GAME_UP = Canvas.UP;
	public static final int GAME_DOWN = Canvas.DOWN;

	/** Guards the component trees and the layout; changes, layout and painting hold it. */
	static final Object LOCK = new Object();

	static final int BACKGROUND = 0xFFFFFF;
	static final int TEXT = 0x000000;
	static final int FRAME = 0x808080;
	static final int FOCUS = 0x2F6FD0;
	static final int FOCUS_TEXT = 0xFFFFFF;
	static final int READONLY = 0xE8E8E8;
	static final int BAR = 0x203050;
	static final int BAR_TEXT = 0xFFFFFF;

	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;

	// Kinds of the int[] events on the queue; the other entries are Runnables.
	private static final int PRESS = 0;
	private static final int RELEASE = 1;
	private static final int TAP = 2;

	private static Display instance;
	private static Font font;

	private final javax.microedition.lcdui.Display midp;
	private final Screen screen;
	private final Thread uiThread;

	/** Events for the UI thread. Its monitor is also what modal dialogs wait on. */
	private final Vector queue = new Vector();

	/** For each key code held down, the form its press went to. UI thread only. */
	private final Hashtable pressedOn = new Hashtable();

	private volatile Form current;
	private volatile boolean dirty = true;

	// The menu of the current form's commands and where it was last laid out.
	private boolean menuOpen;
	private int menuIndex, menuFirst, menuRows, menuX, menuY, menuW;
	private int rowH, softH;

	private Display(MIDlet midlet) {
		midp = javax.microedition.lcdui.Display.getDisplay(midlet);
		screen = new Screen();
		screen.setFullScreenMode(true);
		uiThread = new Thread(new Runnable() {
			public void run() {
				handleEvents(null);
			}
		});
		uiThread.start();
		midp.setCurrent(screen);
	}

	/** Sets up the canvas and starts the UI thread. */
	public static void init(MIDlet midlet) {
		instance = new Display(midlet);
	}

	public static Display getInstance() {
		return instance;
	}

	/** The MIDP game action of a key code, 0 for keys that have none. */
	public int getGameAction(int keyCode) {
		try {
			return screen.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public int getDisplayWidth() {
		return screen.getWidth();
	}

	public int getDisplayHeight() {
		return screen.getHeight();
	}

	/** The form or dialog on the screen. */
	public Form getCurrent() {
		return current;
	}

	static synchronized Font font() {
		if (font == null)
			font = Font.getDefaultFont();
		return font;
	}

	static String localize(String key, String defaultValue) {
		return UIManager.getInstance().localize(key, defaultValue);
	}

	/** Splits text at newlines and where a line gets wider than width; at most maxLines lines. */
	static Vector wrap(String text, int width, int maxLines) {
		Vector lines = new Vector();
		Font f = font();
		int start = 0;
		while (lines.size() < maxLines) {
			int nl = text.indexOf('\n', start);
			String rest = text.substring(start, (nl < 0) ? text.length() : nl);
			while (rest.length() > 1 && f.stringWidth(rest) > width && lines.size() < maxLines) {
				int fit = 1;
				while (fit < rest.length() && f.substringWidth(rest, 0, fit + 1) <= width)
					fit++;
				int space = rest.lastIndexOf(' ', fit);
				lines.addElement(rest.substring(0, (space > 0) ? space : fit));
				rest = rest.substring((space > 0) ? space + 1 : fit);
			}
			if (lines.size() < maxLines)
				lines.addElement(rest);
			if (nl < 0)
				break;
			start = nl + 1;
		}
		return lines;
	}

	// ---- screens

	/**
	 * Makes f the current screen; with nothing focused on it, its first focusable component gets
	 * focus. A form (not a dialog) shown in place of dialogs ends them as a dispose would.
	 */
	void setCurrent(Form f) {
		synchronized (LOCK) {
			if (!(f instanceof Dialog))
				for (Form d = current; d instanceof Dialog && ((Dialog)d).showing; d = ((Dialog)d).previous)
					((Dialog)d).showing = false;
			current = f;
			menuOpen = false;
			if (f.getFocused() == null)
				f.focusFirst();
		}
		showScreen();
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	/** Puts the canvas back on the phone's display (after a TextBox or List). */
	void showScreen() {
		if (midp.getCurrent() != screen)
			midp.setCurrent(screen);
		repaint();
	}

	void showNative(Displayable d) {
		midp.setCurrent(d);
	}

	void dispose(Dialog d) {
		Form back = null;
		synchronized (LOCK) {
			d.showing = false;
			if (current == d)
				back = d.backTarget();
		}
		if (back != null)
			setCurrent(back);
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	/**
	 * Returns when d is disposed or a form is shown in its place. The UI thread handles events
	 * meanwhile; other threads wait.
	 */
	void waitWhileShowing(Dialog d) {
		if (Thread.currentThread() == uiThread) {
			handleEvents(d);
			return;
		}
		synchronized (queue) {
			while (d.showing) {
				try {
					queue.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	// ---- events

	void post(Object event) {
		synchronized (queue) {
			queue.addElement(event);
			queue.notifyAll();
		}
	}

	/** The UI thread's loop: forever, or (nested, for a modal dialog) until until has ended. */
	private void handleEvents(Dialog until) {
		while (true) {
			Object event;
			synchronized (queue) {
				while (queue.isEmpty() && (until == null || until.showing)) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
					}
				}
				if (until != null && !until.showing)
					return;
				event = queue.elementAt(0);
				queue.removeElementAt(0);
			}
			try {
				dispatch(event);
			} catch (RuntimeException e) {
				// A failing handler must not end the UI thread.
				e.printStackTrace();
			}
			repaint();
		}
	}

	private void dispatch(Object event) {
		if (event instanceof Runnable) {
			((Runnable)event).run();
			return;
		}
		int[] e = (int[])event;
		Form f = current;
		if (f == null)
			return;
		if (e[0] == PRESS)
			press(f, e[1]);
		else if (e[0] == RELEASE)
			release(f, e[1]);
		else
			tap(f, e[1], e[2]);
	}

	/** Soft keys and the open menu are handled here; every other press goes to the form. */
	private void press(Form f, int keyCode) {
		if (menuOpen) {
			menuKey(f, keyCode);
		} else if (keyCode == SOFT_LEFT) {
			if (f.leftSoftCommand != null) {
				run(f.leftSoftCommand);
			} else if (f.getCommandCount() > 0) {
				menuOpen = true;
				menuIndex = 0;
				menuFirst = 0;
			}
		} else if (keyCode == SOFT_RIGHT) {
			Command back = f.getBackCommand();
			if (back != null)
				run(back);
		} else {
			pressedOn.put(new Integer(keyCode), f);
			f.keyPressed(keyCode);
		}
	}

	/** A release goes to the form only if the press went to it too. */
	private void release(Form f, int keyCode) {
		if (pressedOn.remove(new Integer(keyCode)) == f)
			f.keyReleased(keyCode);
	}

	private void menuKey(Form f, int keyCode) {
		int n = f.getCommandCount();
		int action = getGameAction(keyCode);
		if (keyCode == SOFT_RIGHT || n == 0) {
			menuOpen = false;
		} else if (keyCode == SOFT_LEFT || action == Canvas.FIRE) {
			menuOpen = false;
			run(f.getCommand(Math.min(menuIndex, n - 1)));
		} else if (action == Canvas.UP) {
			menuIndex = (menuIndex + n - 1) % n;
		} else if (action == Canvas.DOWN) {
			menuIndex = (menuIndex + 1) % n;
		}
	}

	/** A tap on the soft-key bar acts as that soft key; on a menu row, picks it; else presses what it hits. */
	private void tap(Form f, int x, int y) {
		validate();
		if (y >= screen.getHeight() - softH) {
			press(f, (x < screen.getWidth() / 2) ? SOFT_LEFT : SOFT_RIGHT);
			return;
		}
		if (menuOpen) {
			if (x >= menuX && x < menuX + menuW && y >= menuY && y < menuY + menuRows * rowH) {
				menuIndex = menuFirst + (y - menuY) / rowH;
				menuKey(f, SOFT_LEFT);
			} else {
				menuOpen = false;
			}
			return;
		}
		Component c = null;
		synchronized (LOCK) {
			if (y >= f.viewY && y < f.viewY + f.viewH)
				c = f.focusableAt(x, y);
		}
		if (c != null) {
			c.requestFocus();
			c.activate();
		}
	}

	private static void run(Command c) {
		c.actionPerformed(new ActionEvent(c));
	}

	// ---- layout and painting

	/** Asks for a new layout and a repaint. Any thread; the canvas repaints on the phone's event thread. */
	void repaint() {
		dirty = true;
		midp.callSerially(screen);
	}

	/** Lays the current screen out again if anything changed since. */
	void validate() {
		synchronized (LOCK) {
			if (!dirty)
				return;
			dirty = false;
			try {
				layout();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** Lays out the current form (over the screens it covers) and the menu. Caller holds LOCK. */
	private void layout() {
		Form f = current;
		if (f == null)
			return;
		int w = screen.getWidth();
		int h = screen.getHeight();
		rowH = font().getHeight() + 4;
		softH = rowH;
		layoutForm(f, w, h, 0);
		if (menuOpen) {
			int n = f.getCommandCount();
			menuIndex = Math.max(0, Math.min(menuIndex, n - 1));
			menuRows = Math.max(1, Math.min(n, (h - softH - 2 * Dialog.MARGIN) / rowH));
			if (menuIndex < menuFirst)
				menuFirst = menuIndex;
			if (menuIndex >= menuFirst + menuRows)
				menuFirst = menuIndex - menuRows + 1;
			menuW = 0;
			for (int i = 0; i < n; i++)
				menuW = Math.max(menuW, font().stringWidth(f.getCommand(i).getCommandName()) + 12);
			menuW = Math.min(menuW, w - 4);
			menuX = 2;
			menuY = h - softH - menuRows * rowH - 2;
		}
	}

	private void layoutForm(Form f, int w, int h, int depth) {
		if (f instanceof Dialog && depth < 8) {
			Form back = ((Dialog)f).backTarget();
			if (back != null && back != f)
				layoutForm(back, w, h, depth + 1);
		}
		f.place(w, h, h - softH);
	}

	private void paintCanvas(Graphics g) {
		dirty = true;
		validate();
		synchronized (LOCK) {
			try {
				paintScreen(g);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void paintScreen(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int w = screen.getWidth();
		int h = screen.getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, w, h);
		g.setFont(font());
		Form f = current;
		if (f == null)
			return;
		paintForm(g, f, 0);
		g.setClip(0, 0, w, h);
		g.setColor(BAR);
		g.fillRect(0, h - softH, w, softH);
		String left = null;
		String right = null;
		if (menuOpen) {
			left = localize("select", "Select");
			right = localize("cancel", "Cancel");
		} else {
			if (f.leftSoftCommand != null)
				left = f.leftSoftCommand.getCommandName();
			else if (f.getCommandCount() > 0)
				left = localize("menu", "Menu");
			Command back = f.getBackCommand();
			if (back != null) {
				String name = back.getCommandName();
				right = (name == null || name.length() == 0) ? localize("cancel", "Cancel") : name;
			}
		}
		g.setColor(BAR_TEXT);
		if (left != null)
			g.drawString(left, 3, h - softH + 2, Graphics.TOP | Graphics.LEFT);
		if (right != null)
			g.drawString(right, w - 3, h - softH + 2, Graphics.TOP | Graphics.RIGHT);
		if (menuOpen)
			paintMenu(g, f);
	}

	private void paintMenu(Graphics g, Form f) {
		int height = menuRows * rowH;
		g.setColor(BACKGROUND);
		g.fillRect(menuX, menuY, menuW, height);
		g.setColor(TEXT);
		g.drawRect(menuX - 1, menuY - 1, menuW + 1, height + 1);
		for (int r = 0; r < menuRows && menuFirst + r < f.getCommandCount(); r++) {
			int i = menuFirst + r;
			int y = menuY + r * rowH;
			g.setClip(menuX, y, menuW, rowH);
			if (i == menuIndex) {
				g.setColor(FOCUS);
				g.fillRect(menuX, y, menuW, rowH);
				g.setColor(FOCUS_TEXT);
			} else {
				g.setColor(TEXT);
			}
			g.drawString(f.getCommand(i).getCommandName(), menuX + 6, y + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Paints f's frame, title and content; a dialog first paints the screen it covers. */
	private void paintForm(Graphics g, Form f, int depth) {
		if (f instanceof Dialog && depth < 8) {
			Form back = ((Dialog)f).backTarget();
			if (back != null && back != f)
				paintForm(g, back, depth + 1);
		}
		g.setClip(0, 0, screen.getWidth(), screen.getHeight());
		int b = 0;
		if (f instanceof Dialog) {
			b = Dialog.BORDER;
			g.setColor(FRAME);
			g.fillRect(f.frameX, f.frameY, f.frameW, f.frameH);
		}
		int x = f.frameX + b;
		int w = f.frameW - 2 * b;
		g.setColor(BACKGROUND);
		g.fillRect(x, f.frameY + b, w, f.frameH - 2 * b);
		if (f.titleH > 0) {
			g.setColor(BAR);
			g.fillRect(x, f.frameY + b, w, f.titleH);
			g.setClip(x, f.frameY + b, Math.max(0, w), f.titleH);
			g.setColor(BAR_TEXT);
			g.drawString(f.getTitle(), x + 4, f.frameY + b + 2, Graphics.TOP | Graphics.LEFT);
		}
		paintComponent(g, f, f.getX(), f.getY(), x, f.viewY, w, f.viewH);
	}

	/** Paints c at screen point (x, y) and its children, within the clip rectangle given. */
	private static void paintComponent(Graphics g, Component c, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		int x1 = Math.max(clipX, x);
		int y1 = Math.max(clipY, y);
		int x2 = Math.min(clipX + clipW, x + c.getWidth());
		int y2 = Math.min(clipY + clipH, y + c.getHeight());
		if (x2 <= x1 || y2 <= y1)
			return;
		g.setClip(x1, y1, x2 - x1, y2 - y1);
		g.translate(x, y);
		c.paint(g);
		g.translate(-x, -y);
		if (c instanceof Container) {
			Container ct = (Container)c;
			for (int i = 0; i < ct.getComponentCount(); i++) {
				Component child = ct.getComponentAt(i);
				paintComponent(g, child, x + child.getX(), y + child.getY(), x1, y1, x2 - x1, y2 - y1);
			}
		}
	}

	/** The full-screen canvas; it hands its events to the UI thread. Run serially, it asks for a repaint. */
	private class Screen extends Canvas implements Runnable {
		public void run() {
			repaint();
		}

		protected void paint(Graphics g) {
			paintCanvas(g);
		}

		protected void keyPressed(int keyCode) {
			post(new int[] {PRESS, keyCode});
		}

		/**
		 * Key repeats and pointer drags are not passed on, so holding a key or dragging does
		 * nothing here, unlike LWUIT.
		 */
		protected void keyReleased(int keyCode) {
			post(new int[] {RELEASE, keyCode});
		}

		/** Set by a press on this canvas: a release without one began on a TextBox or List. */
		private boolean pointerDown;

		protected void pointerPressed(int x, int y) {
			pointerDown = true;
		}

		protected void pointerReleased(int x, int y) {
			if (pointerDown)
				post(new int[] {TAP, x, y});
			pointerDown = false;
		}

		protected void sizeChanged(int w, int h) {
			dirty = true;
			repaint();
		}
	}
}

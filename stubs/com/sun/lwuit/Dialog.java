// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A form shown over the previous screen; modal ones block until disposed or replaced by a form.
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;

public class Dialog extends Form {
	public static final int TYPE_CONFIRMATION = 2;
	public static final int TYPE_INFO = 4;
	public static final int TYPE_WARNING = 5;

	static final int MARGIN = 8;
	static final int BORDER = 2;

	/** True from show until dispose, or until a form is shown in its place. */
	volatile boolean showing;

	/** The screen that was current when this dialog was shown. */
	Form previous;

	private boolean fixedMargins;
	private int top, bottom, left, right;
	private boolean includeTitle = true;

	public Dialog() {
		this(null);
	}

	public Dialog(String title) {
		super(title);
	}

	/**
	 * Shows the dialog, sized to its content, and blocks until dispose (or until a form is shown
	 * in its place): on the UI thread by handling events meanwhile, on any other thread by waiting.
	 */
	public void show() {
		fixedMargins = false;
		includeTitle = true;
		showDialog(true);
	}

	/**
	 * Shows the dialog with the given space left free around it. Modal blocks as show() does;
	 * otherwise it returns at once.
	 */
	public void show(int top, int bottom, int left, int right, boolean includeTitle, boolean modal) {
		this.top = Math.max(0, top);
		this.bottom = Math.max(0, bottom);
		this.left = Math.max(0, left);
		this.right = Math.max(0, right);
		this.includeTitle = includeTitle;
		fixedMargins = true;
		showDialog(modal);
	}

	private void showDialog(boolean modal) {
		Display display = Display.getInstance();
		Form current = display.getCurrent();
		if (current != this)
			previous = current;
		showing = true;
		display.setCurrent(this);
		if (modal)
			display.waitWhileShowing(this);
	}

	/**
	 * Ends the dialog. The screen goes back to the one shown before it only while this dialog is
	 * still the current screen.
	 */
	public void dispose() {
		Display.getInstance().dispose(this);
	}

	/**
	 * The screen to go back to: the previous one, skipping dialogs that are disposed already.
	 */
	Form backTarget() {
		Form f = previous;
		for (int guard = 0; guard < 16 && f instanceof Dialog && !((Dialog)f).showing; guard++)
			f = ((Dialog)f).previous;
		return (f instanceof Dialog && !((Dialog)f).showing) ? null : f;
	}

	void place(int screenW, int screenH, int areaH) {
		if (fixedMargins)
			placeIn(left, top, Math.max(0, screenW - left - right), Math.max(0, screenH - top - bottom), areaH, false, BORDER);
		else
			placeIn(MARGIN, MARGIN, Math.max(0, screenW - 2 * MARGIN), Math.max(0, areaH - 2 * MARGIN), areaH, true, BORDER);
	}

	boolean hasTitleBar() {
		return includeTitle;
	}

	/**
	 * Shows text (wrapped over lines) in a modal dialog with an OK button and, when cancelText is
	 * not null, a Cancel button. OK has the focus and the left soft key; Cancel (or OK when there
	 * is none) has the right soft key. Blocks as show() does; true when OK was chosen.
	 */
	public static boolean show(String title, String text, int type, Image icon, String okText, String cancelText) {
		// The type argument is ignored in this stub; LWUIT applies it as the dialog type.
		final Dialog dialog = new Dialog(title);
		final boolean[] result = new boolean[1];
		if (icon != null)
			dialog.addComponent(new Label(icon));
		// The dialog's inner width, less room for the labels' padding.
		int width = Display.getInstance().getDisplayWidth() - 2 * (MARGIN + BORDER) - 8;
		Vector lines = Display.wrap(text == null ? "" : text, width, Integer.MAX_VALUE);
		for (int i = 0; i < lines.size(); i++)
			dialog.addComponent(new Label((String)lines.elementAt(i)));
		Container buttons = new Container(new BoxLayout(BoxLayout.X_AXIS));
		final Button ok = new Button(okText);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				result[0] = true;
				dialog.dispose();
			}
		});
		buttons.addComponent(ok);
		Button back = ok;
		if (cancelText != null) {
			back = new Button(cancelText);
			back.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dialog.dispose();
				}
			});
			buttons.addComponent(back);
		}
		dialog.addComponent(buttons);
		dialog.leftSoftCommand = new ButtonCommand(ok);
		dialog.setBackCommand(new ButtonCommand(back));
		ok.requestFocus();
		dialog.show();
		return result[0];
	}

	/** A soft-key command that presses a button. */
	private static class ButtonCommand extends Command {
		private final Button button;

		ButtonCommand(Button button) {
			super(button.getText());
			this.button = button;
		}

		public void actionPerformed(ActionEvent evt) {
			button.releaseAction();
		}
	}
}

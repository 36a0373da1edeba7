package com.dranenix;

import com.sun.lwuit.Component;

import javax.microedition.lcdui.Graphics;

/**
 * The status dialog's moving bar: a frame filled from the left to the progress percentage.
 * LP.showstatus advances it from its own thread while a request runs.
 */
public class Progress extends Component {
	private byte progress;

	/** Sets the percentage (0 to 100) and redraws the bar. */
	public void setProgress(byte progress) {
		this.progress = progress;
		repaint();
	}

	public byte getProgress() {
		return progress;
	}

	protected int calcPreferredW() {
		return 100;
	}

	protected int calcPreferredH() {
		return 14;
	}

	public void paint(Graphics g) {
		// Four pixels of margin left and right, two above and below; a 108-wide component gives w
		// 100.
		int w = getWidth() - 8;
		int h = getHeight() - 4;
		if (w <= 2 || h <= 2)
			return;
		int percent = Math.max(0, Math.min(100, progress));
		g.setColor(0x808080);
		g.drawRect(4, 2, w - 1, h - 1);
		g.setColor(0x2F6FD0);
		// The inner width w - 2 is scaled by percent: with 98 inner pixels, 50 fills 49.
		g.fillRect(5, 3, (w - 2) * percent / 100, h - 2);
	}
}

/*
 * MIDlet entry class. Its constructor creates the LP singleton before other code reads
 * LPCommon.instance, switches the server prefix to https and sets the version sent at login.
 * Startup then defers to LPMIDlet.
 */
package com.dranenix.lpsymbian;

import com.dranenix.LPCommon;
import com.dranenix.LPMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

public class LPsymbian extends LPMIDlet implements CommandListener {
	public static LPsymbian instance = null;
	private Command exitCommand;

	public LPsymbian() {
		LP.setup_instance();

		instance = this;
		LPCommon.instance.URLPrefix2 = "https" + LPCommon.instance.URLPrefix2.substring(LPCommon.instance.URLPrefix2.indexOf("://"));
		LPCommon.instance.version = "1.70.0";
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand)
			exitMIDlet();
	}

	public void startApp() throws MIDletStateChangeException {
		super.startApp();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exitMIDlet() {
		notifyDestroyed();
	}
}

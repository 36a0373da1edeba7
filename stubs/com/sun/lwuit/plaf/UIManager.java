// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Holds the resource bundle that gives the stand-in its own labels (menu, select, cancel, ok).
package com.sun.lwuit.plaf;

import java.util.Hashtable;

public class UIManager {
	private static UIManager instance;

	private Hashtable bundle;

	private UIManager() {
	}

	public static synchronized UIManager getInstance() {
		if (instance == null)
			instance = new UIManager();
		return instance;
	}

	/**
	 * The stand-in has one fixed look; theme properties are accepted and not used.
	 */
	public void setThemeProps(Hashtable theme) {
	}

	public void setResourceBundle(Hashtable bundle) {
		this.bundle = bundle;
	}

	/**
	 * The bundle's text for key, or defaultValue when there is none.
	 */
	public String localize(String key, String defaultValue) {
		Hashtable b = bundle;
		if (b != null) {
			Object value = b.get(key);
			if (value != null)
				return value.toString();
		}
		return defaultValue;
	}
}

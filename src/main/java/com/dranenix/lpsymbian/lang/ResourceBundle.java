package com.dranenix.lpsymbian.lang;

import com.dranenix.LPCommon;

import java.util.Hashtable;

/**
 * Base of the string bundles. The bundle of the "language" preference (the phone's locale when it
 * is empty) is loaded once per run, with the default strings behind it, so a language change
 * takes effect after a restart.
 */
public class ResourceBundle {
	protected Hashtable resources = new Hashtable();

	private static ResourceBundle current = null;
	private static ResourceBundle fallback = null;

	/**
	 * Only the LPR bundle exists. A key found in neither bundle gives null.
	 */
	public static String getString(String bundle, String key) {
		// current and fallback are set together, so one check covers both.
		if (fallback == null) {
			String lang = LPCommon.instance.getpref("language");
			if (lang.equals("")) {
				String locale = System.getProperty("microedition.locale");
				// A locale such as "de-DE" is looked up as "de_DE".
				lang = locale != null ? locale.replace('-', '_') : "";
			}
			current = new LPR(lang);
			fallback = new LPR("");
		}
		String s = (String)current.resources.get(key);
		// A key missing from the chosen language falls back to the default strings.
		return s != null ? s : (String)fallback.resources.get(key);
	}
}

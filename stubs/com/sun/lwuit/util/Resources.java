// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Opens a resource file; the stand-in has one fixed look, so a theme read from it is always empty.
package com.sun.lwuit.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class Resources {
	private Resources() {
	}

	/**
	 * Throws IOException when the resource is not on the class path.
	 */
	public static Resources open(String resource) throws IOException {
		InputStream in = Resources.class.getResourceAsStream(resource);
		if (in == null)
			throw new IOException("resource not found: " + resource);
		// This stub only checks that the resource exists; LWUIT reads its contents here.
		in.close();
		return new Resources();
	}

	/**
	 * The stand-in does not read theme data, so the theme has no entries.
	 */
	public Hashtable getTheme(String id) {
		return new Hashtable();
	}
}

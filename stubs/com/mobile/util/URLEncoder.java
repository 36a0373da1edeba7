package com.mobile.util;

/**
 * Stand-in for the phone library's form encoder used by RequestThread, written for this project:
 * application/x-www-form-urlencoded encoding, handed to the JDK's encoder.
 */
public final class URLEncoder {
	public static String encode(String s, String enc) throws java.io.UnsupportedEncodingException {
		return java.net.URLEncoder.encode(s, enc);
	}
}

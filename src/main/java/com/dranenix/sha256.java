package com.dranenix;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * SHA-256 of a byte string (one char per byte, as ISO-8859-1), returned as lowercase hex.
 */
public final class sha256 {
	public static String hash(String s) {
		byte[] data = new byte[s.length()];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)s.charAt(i);
		SHA256Digest digest = new SHA256Digest();
		digest.update(data, 0, data.length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < out.length; i++) {
			// Masking after the shift undoes the sign extension of bytes above 127.
			hex.append("0123456789abcdef".charAt((out[i] >> 4) & 15));
			hex.append("0123456789abcdef".charAt(out[i] & 15));
		}
		return hex.toString();
	}
}

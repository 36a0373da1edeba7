package com.dranenix;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Bundled AES used when the platform cipher fails. Values are byte strings (one char per byte).
 * The block work is done by BouncyCastle's lightweight engine.
 */
public final class AES {
	/**
	 * pass holds the key (bits / 8 bytes), followed in cbc mode by the 16-byte IV. data (or, when
	 * data is null, datastr) is the input; b64 means base64 text on the ciphertext side.
	 */
	public static final class O {
		public String pass;
		public int[] data;
		public String datastr;
		public boolean b64;
		public String mode;
		public int bits;
	}

	public static String Encrypt(O o) {
		// The ciphertext is encoded only after run succeeds; a failed run passes null through
		// unencoded.
		String out = run(o, true, input(o), true);
		return (out != null && o.b64) ? Base64.encode(out) : out;
	}

	/**
	 * unpad strips the PKCS7 padding; without it the padded plaintext is returned. Returns null when
	 * the ciphertext is not valid.
	 */
	public static String Decrypt(O o, boolean unpad) {
		String in = input(o);
		if (o.b64)
			in = Base64.decode(in);
		// A null from decoding is returned as is, without running the cipher.
		return in == null ? null : run(o, false, in, unpad);
	}

	private static String input(O o) {
		if (o.data == null)
			return o.datastr;
		// Only the low 8 bits of each int are kept, so 300 becomes char 44.
		StringBuffer sb = new StringBuffer(o.data.length);
		for (int i = 0; i < o.data.length; i++)
			sb.append((char)(o.data[i] & 255));
		return sb.toString();
	}

	private static byte[] bytes(String s) {
		// The cast keeps the low 8 bits, so every char must be 0 to 255 to survive.
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte)s.charAt(i);
		return b;
	}

	private static String run(O o, boolean encrypt, String in, boolean padded) {
		byte[] pass = bytes(o.pass);
		// bits 128, 192 or 256 give 16, 24 or 32 key bytes; in cbc mode pass needs 16 more after
		// them.
		int keylen = o.bits / 8;
		CipherParameters params = new KeyParameter(pass, 0, keylen);
		AESEngine engine = new AESEngine();
		BufferedBlockCipher cipher;
		// Any other mode, null included, runs the engine on each block without chaining.
		if ("cbc".equals(o.mode)) {
			params = new ParametersWithIV(params, pass, keylen, 16);
			cipher = padded ? new PaddedBufferedBlockCipher(new CBCBlockCipher(engine), new PKCS7Padding()) : new BufferedBlockCipher(new CBCBlockCipher(engine));
		} else
			cipher = padded ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding()) : new BufferedBlockCipher(engine);
		cipher.init(encrypt, params);
		byte[] data = bytes(in);
		// Sized for the padding block added on encrypt; on decrypt only the len bytes doFinal
		// reports are real.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try {
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			StringBuffer sb = new StringBuffer(len);
			for (int i = 0; i < len; i++)
				sb.append((char)(out[i] & 255));
			return sb.toString();
		} catch (InvalidCipherTextException e) {
			return null;
		} catch (org.bouncycastle.crypto.DataLengthException e) {
			return null;
		}
	}
}

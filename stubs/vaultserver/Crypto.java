// Stand-in for the vault web server, written for this project's tests and demo:
// the byte-string and crypto rules it shares with the phone client (LPCommon / LP).
package vaultserver;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A "byte string" is a Java String whose chars are all 0..255 (one char per byte, ISO-8859-1),
 * the way the client holds every vault value.
 */
final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** E-mail lower-cased with every space removed. */
    static String fixUsername(String email) {
        return email.toLowerCase().replace(" ", "");
    }

    static byte[] bytes(String byteString) {
        try {
            return byteString.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(byte[] b) {
        try {
            return new String(b, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        }
        return sb.toString();
    }

    /** Lowercase hex of a byte string (how urls travel). */
    static String hex(String byteString) {
        return hex(bytes(byteString));
    }

    /** Byte string from hex; throws IllegalArgumentException on bad input. */
    static String unhex(String h) {
        if (h.length() % 2 != 0)
            throw new IllegalArgumentException("odd hex length");
        StringBuilder sb = new StringBuilder(h.length() / 2);
        for (int i = 0; i < h.length(); i += 2) {
            int hi = Character.digit(h.charAt(i), 16);
            int lo = Character.digit(h.charAt(i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("bad hex digit");
            sb.append((char) (hi * 16 + lo));
        }
        return sb.toString();
    }

    /** The user's AES-256 key: SHA-256 of UTF-8(fixedUser + password). */
    static byte[] userKey(String fixedUser, String password) {
        return sha256(utf8(fixedUser + password));
    }

    /** What the client posts as "hash" at login: sha256hex(utf8(sha256hex(utf8(user + pw)) + pw)). */
    static String loginHash(String fixedUser, String password) {
        String h1 = hex(sha256(utf8(fixedUser + password)));
        return hex(sha256(utf8(h1 + password)));
    }

    /**
     * Encrypts text (UTF-8 encoded first) with AES-256-CBC-PKCS7 under a random IV and returns the
     * raw byte string "!" + iv + ciphertext; empty text gives "".
     */
    static String encrypt(byte[] key, String text) {
        if (text.isEmpty())
            return "";
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(utf8(text));
            return "!" + str(iv) + str(ct);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /** The client's crypto_base64_encode of a raw value. */
    static String cryptoBase64Encode(String raw) {
        if (raw.length() >= 33 && raw.length() % 16 == 1 && raw.charAt(0) == '!')
            return "!" + b64(raw.substring(1, 17)) + "|" + b64(raw.substring(17));
        return b64(raw);
    }

    /** The client's crypto_base64_decode; throws IllegalArgumentException on bad base64. */
    static String cryptoBase64Decode(String s) {
        int bar = s.indexOf('|');
        if (s.length() >= 17 && s.charAt(0) == '!' && bar >= 0)
            return "!" + unb64(s.substring(1, bar)) + unb64(s.substring(bar + 1));
        return unb64(s);
    }

    static String b64(String byteString) {
        return java.util.Base64.getEncoder().encodeToString(bytes(byteString));
    }

    static String b64(byte[] b) {
        return java.util.Base64.getEncoder().encodeToString(b);
    }

    static String unb64(String s) {
        return str(java.util.Base64.getDecoder().decode(s));
    }

    static String randomHex(int nbytes) {
        byte[] b = new byte[nbytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }
}

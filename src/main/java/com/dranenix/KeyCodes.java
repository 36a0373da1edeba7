package com.dranenix;

/**
 * Key codes of the phone the program runs on.
 */
public final class KeyCodes {
	/**
	 * The Enter / select key; MicroEmulator sends -5 for it.
	 */
	public static final int KEY_ENTER = -5;
}

package com.dranenix;

/**
 * Piece 0 of the form-fill script that fflib joins. The text of this piece is not part of this
 * source, and nothing in this program runs the script (install_bookmarklets returns false and no
 * caller asks for fflib.get_ff_lib), so the piece is left empty.
 */
class fflib0 {
	/**
	 * An empty piece adds nothing to the joined script text.
	 */
	public static String ff_lib = "";
}

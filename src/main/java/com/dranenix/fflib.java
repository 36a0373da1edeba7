/*
 * Builds one string by appending fflib0 through fflib8 in order and passing the result through
 * utf8_decode. The result is cached in a static field, so only the first call does this work.
 */
package com.dranenix;

class fflib {
	private static String ff_lib = null;
	public static String get_ff_lib() {
		// A null cache means nothing has been built yet; afterwards the stored string is returned
		// unchanged.
		if (ff_lib == null) {
                        StringBuffer ff_lib_buf = new StringBuffer();
                        ff_lib_buf.append(fflib0.ff_lib);
                        ff_lib_buf.append(fflib1.ff_lib);
                        ff_lib_buf.append(fflib2.ff_lib);
                        ff_lib_buf.append(fflib3.ff_lib);
                        ff_lib_buf.append(fflib4.ff_lib);
                        ff_lib_buf.append(fflib5.ff_lib);
                        ff_lib_buf.append(fflib6.ff_lib);
                        ff_lib_buf.append(fflib7.ff_lib);
                        ff_lib_buf.append(fflib8.ff_lib);
                        ff_lib = LPCommon.instance.utf8_decode(ff_lib_buf.toString());
                }
                return ff_lib;
	}
}

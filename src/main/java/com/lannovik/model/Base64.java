package com.lannovik.model;

/**
 * The app's Base64 encoder. In the default mode (flag 0) the text is one line with padding, as the
 * FAQ service reads it.
 */
public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		// NO_WRAP is always added, so the text has no line breaks whatever the caller's flags. For
		// example, "ab" gives "YWI=".
		return android.util.Base64.encodeToString(input, flags | android.util.Base64.NO_WRAP);
	}
}

// Stand-in for the PDF reader's LengthUtils: emptiness checks.
package org.emdev.utils;

public class LengthUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

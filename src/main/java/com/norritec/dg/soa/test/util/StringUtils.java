package com.norritec.dg.soa.test.util;

/**
 * String checks used when reading optional XML attributes.
 */
public final class StringUtils {

	private StringUtils() {
	}


	/**
	 * @return <code>true</code> if the text is <code>null</code>, empty or only whitespace.
	 */
	public static boolean isBlank(String text) {
		// trim drops every character up to a space, so text of only tabs or newlines is also
		// blank.
		return (text == null) || (text.trim().length() == 0);
	}


	/**
	 * @return the opposite of {@link #isBlank(String)}.
	 */
	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}
}

package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * String helpers shared by the wizards and editors.
 */
public class StringUtil {

	/**
	 * The UTF-8 bytes of the text; a null text gives no bytes.
	 */
	public static byte[] changeToUTF8Bytes(String text) {
		if (text == null)
			return new byte[0];
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * "name" gives "Name"; null and "" come back unchanged.
	 */
	public static String capitalizeFirstChar(String text) {
		if (text == null || text.length() == 0)
			return text;
		// A single character works too, since substring(1) is then "": "a" gives "A".
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * Capitalises the first letter of every space-separated word: "first name" gives "First Name".
	 */
	public static String capitalizeAllFirstChar(String text) {
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			buf.append(wordStart ? Character.toUpperCase(c) : c);
			// Only a plain space starts a new word, so after a tab or underscore the next letter
			// is not capitalised. Runs of spaces are kept.
			wordStart = (c == ' ');
		}
		return buf.toString();
	}

	/**
	 * Underscores become spaces: "first_name" gives "first name".
	 */
	public static String spaceWordsByUnderline(String text) {
		if (text == null)
			return null;
		return text.replace('_', ' ');
	}

	/**
	 * A space goes before each upper-case letter that follows a lower-case letter or digit:
	 * "firstName" gives "first Name".
	 */
	public static String spaceWordsByUpperCase(String text) {
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length() + 4);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// An upper-case letter after another upper-case letter is not split: "URLValue" stays
			// as it is, while "a2B" gives "a2 B".
			if (i > 0 && Character.isUpperCase(c) && Character.isLetterOrDigit(text.charAt(i - 1))
					&& !Character.isUpperCase(text.charAt(i - 1))) {
				buf.append(' ');
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Drops the characters at both ends that cannot be part of a Java name, so "*a.b.C " gives
	 * "a.b.C".
	 */
	public static String trimNonAlphaChars(String text) {
		if (text == null)
			return null;
		int start = 0;
		int end = text.length();
		// Only the ends are trimmed, so the inner dots of "a.b.C" stay. A text with no identifier
		// characters gives "".
		while (start < end && !Character.isJavaIdentifierPart(text.charAt(start)))
			start++;
		while (end > start && !Character.isJavaIdentifierPart(text.charAt(end - 1)))
			end--;
		return text.substring(start, end);
	}

	/**
	 * Checks a name used as a web context: letters, digits, '-', '_' and '.' are allowed, and '/'
	 * too when allowSlash is set. An empty name is an error.
	 */
	public static IStatus validateContextName(String name, boolean allowSlash) {
		if (name == null || name.length() == 0) {
			return new Status(IStatus.ERROR, ObnonorCommonPlugin.PLUGIN_ID, "The name must not be empty."); //$NON-NLS-1$
		}
		// Only the first invalid character is reported.
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// isLetterOrDigit accepts non-ASCII letters and digits as well.
			if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || (allowSlash && c == '/'))) {
				return new Status(IStatus.ERROR, ObnonorCommonPlugin.PLUGIN_ID,
						"The name contains the invalid character '" + c + "'."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return Status.OK_STATUS;
	}
}

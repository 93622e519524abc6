/*
 * Reports whether a string is an unresolved expression: true only for non-null text starting with
 * "{*(" or "{bind(" and ending with ")}".
 */
package com.obnonor.visualeditor.utils;

public class DataHelper {

	public static boolean needsResolving(String str) {
		if (str == null)
			return false;

		if ((str.startsWith("{*(") && str
				.endsWith(")}"))|| (str.startsWith("{bind(") && str
				.endsWith(")}")))
			return true;
		else
			return false;
	}
}

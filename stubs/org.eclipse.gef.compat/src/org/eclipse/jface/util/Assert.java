// Stand-in for org.eclipse.jface.util.Assert, which the served GEF 3.2.100 (the only GEF on Maven
//  Central) calls and today's JFace no longer has: a fragment of org.eclipse.gef, so GEF finds it
//  after JFace's own org.eclipse.jface.util; only the members GEF calls, handing on to the runtime's Assert.
package org.eclipse.jface.util;

public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	/**
	 * Fails with the runtime's AssertionFailedException, not JFace's nested one.
	 */
	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}

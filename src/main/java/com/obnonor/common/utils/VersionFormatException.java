package com.obnonor.common.utils;

/**
 * Thrown when a version string is identified as bad.
 */
public class VersionFormatException extends RuntimeException {
	private static final long serialVersionUID = 8252504163270994107L;
	/**
	 * Held as a plain Object so any kind of comparator can be reported; it may be null.
	 */
	private final Object comparator;

	private final String version;

	/**
	 * Creates a new Version exception.
	 */
	public VersionFormatException(Object comparator, String version) {
		this.comparator = comparator;
		this.version = version;
	}

	/**
	 * Answer the comparator object given at construction.
	 */
	public Object getComparator() {
		return comparator;
	}

	/**
	 * Answer the String that was not a version.
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// The message is built only from the version string; the comparator is not included.
		return new StringBuilder("Cannot parser version ").append(version).toString();
	}
}

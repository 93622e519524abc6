package com.obnonor.common.xml;

/**
 * Layout settings for XMLWriter: whether the markup is indented and by how many spaces.
 */
public class OutputFormat {

	private boolean _indent;
	/**
	 * Read only when indenting; a plain new OutputFormat writes the markup without added line
	 * breaks.
	 */
	private int _indentSize = 2;

	/**
	 * A format that indents each nesting level on its own line.
	 */
	public static OutputFormat createPrettyPrint() {
		OutputFormat format = new OutputFormat();
		format._indent = true;
		return format;
	}

	public void setIndentSize(int indentSize) {
		_indentSize = indentSize;
	}

	boolean isIndent() {
		return _indent;
	}

	int getIndentSize() {
		return _indentSize;
	}
}

package com.obnonor.designer.wizards.macro.composite.xml;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Whitespace in xml text: space, tab, carriage return and line feed.
 */
public class XMLWhitespaceDetector implements IWhitespaceDetector {

    public boolean isWhitespace(char c) {
        // Form feed and other Unicode spaces are not treated as whitespace.
        return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
    }
}

package com.obnonor.designer.wizards.macro.composite.xml;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.graphics.Color;

/**
 * This class provides scanner for scanning attriibutes included in a tag.
 *
 */
public class XMLTagScanner extends RuleBasedScanner {

    /**
     * Creates the XML tag scanner instance.
     *
     * @param color the att vlu color
     */
    public XMLTagScanner(Color color) {
        IToken att = new Token(new TextAttribute(color));

        // Both quote styles share one color. A backslash escapes the closing quote, and a value
        // that does not close on its line is not colored.
        IRule[] rules = new IRule[3];

        // Add rule for double quotes
        rules[0] = new SingleLineRule("\"", "\"", att, '\\');
        // Add a rule for single quotes
        rules[1] = new SingleLineRule("'", "'", att, '\\');
        // Generic whitespace rule.
        rules[2] = new WhitespaceRule(new XMLWhitespaceDetector());

        setRules(rules);
    }
}

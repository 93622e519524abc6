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
 * The scanner for xml format.
 *
 */
public class XMLScanner extends RuleBasedScanner {

    /**
     * The Constructor.
     *
     * @param color defines the color of xml declaration
     */
    public XMLScanner(Color color) {

        IToken procInstr = new Token(new TextAttribute(color));

        // A processing instruction such as "<?xml ... ?>" is colored only when it closes on the
        // same line; everything else gets the scanner's default token.
        IRule[] rules = new IRule[2];

        //Add rule for processing instructions
        rules[0] = new SingleLineRule("<?", "?>", procInstr);
        // Add generic whitespace rule.
        rules[1] = new WhitespaceRule(new XMLWhitespaceDetector());

        setRules(rules);
    }
}

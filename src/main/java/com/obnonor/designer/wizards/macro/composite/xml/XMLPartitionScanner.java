/*
 * Splits a document into XML comment partitions and XML tag partitions for a document partitioner.
 * Text matching neither rule stays in the default partition.
 */
package com.obnonor.designer.wizards.macro.composite.xml;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * The partition scanner for xml format.
 *
 */
public class XMLPartitionScanner extends RuleBasedPartitionScanner {

    /** The Constant XML_COMMENT. */
    public final static String XML_COMMENT = "__xml_comment";

    /** The Constant XML_TAG. */
    public final static String XML_TAG = "__xml_tag";

    /**
     * The Constructor.
     *
     */
    public XMLPartitionScanner() {

        IToken xmlComment = new Token(XML_COMMENT);
        IToken xmlTag = new Token(XML_TAG);

        IPredicateRule[] rules = new IPredicateRule[2];

        // This rule is tried before the tag rule. TagRule also refuses any "<!" start, so "<!--"
        // text can only become a comment partition.
        rules[0] = new MultiLineRule("<!--", "-->", xmlComment);
        rules[1] = new TagRule(xmlTag);

        setPredicateRules(rules);
    }
}

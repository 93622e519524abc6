package com.obnonor.designer.wizards.macro.composite.xml;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;

/**
 * Rule for form xml tag:"&lt;" "/&gt;" or "&lt;" "&gt;", exception xml declaration:"&lt;?" "?&gt;".
 * 
 */
public class TagRule extends MultiLineRule {

    /**
     * constructs a tag rule which returns the token if sequence is detected.
     *
     * @param token token to return if rule is detected
     */
    public TagRule(IToken token) {
        super("<", ">", token);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.rules.MultiLineRule#sequenceDetected(org.eclipse.jface.text.rules.ICharacterScanner, char[], boolean)
     */
    @Override
    protected boolean sequenceDetected(ICharacterScanner scanner, char[] sequence, boolean eofAllowed) {
        // The caller has already consumed the first character of the sequence, so this reads the
        // character after it.
        int c = scanner.read();
        if (sequence[0] == '<') {
            // "<?" and "<!" are not tags: the character is put back and the match fails, leaving
            // them to the comment rule or the default partition.
            if (c == '?') { // xml declaration ends with "?>"
                scanner.unread();
                return false;
            } else if (c == '!') {
                scanner.unread();
                return false;
            }
        }
        else if (sequence[0] == '>') scanner.unread();
        // After ">", the next character was only peeked, so it is put back before the base check.
        return super.sequenceDetected(scanner, sequence, eofAllowed);
    }
}

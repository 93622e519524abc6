/*
 * Abstract base with no members, extended by CompletionProposalCollector.
 */
package com.obnonor.designer.ognl;

public abstract class CompletionRequestor {
}

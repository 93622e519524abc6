/*
 * Empty subclass of CompletionRequestor that adds no members.
 */
package com.obnonor.designer.ognl;

public class CompletionProposalCollector extends CompletionRequestor {
}

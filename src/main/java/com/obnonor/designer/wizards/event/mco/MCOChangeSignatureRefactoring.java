package com.obnonor.designer.wizards.event.mco;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;

/**
 * The signature of an MCO handler method as the MCO method pages edit it: JDT's change-signature
 * processor on that method.
 */
public class MCOChangeSignatureRefactoring extends ChangeSignatureProcessor {
	public MCOChangeSignatureRefactoring(IMethod method) throws JavaModelException {
		super(method);
	}
}

// Stand-in for org.eclipse.wst.wsdl (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.wst.wsdl.internal.impl;

import javax.wsdl.Definition;

/**
 * A WSDL operation that knows the definition it was read from.
 */
public class OperationImpl extends com.ibm.wsdl.OperationImpl {

	private static final long serialVersionUID = 1L;

	private final Definition enclosingDefinition;

	public OperationImpl(Definition enclosingDefinition) {
		this.enclosingDefinition = enclosingDefinition;
	}

	public Definition getEnclosingDefinition() {
		return enclosingDefinition;
	}
}

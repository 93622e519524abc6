package com.obnonor.designer.wizards.event.mco;

import com.obnonor.designer.controls.JavaParameterObject;

import java.util.List;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;

/**
 * The signature of an MCO handler method as the MCO method pages edit it: JDT's change-signature
 * processor on that method, its parameters JavaParameterObjects, which hold the values of the call.
 */
public class MCOChangeSignatureRefactoring extends ChangeSignatureProcessor {
	/**
	 * Throws when JDT cannot read the method's signature.
	 */
	public MCOChangeSignatureRefactoring(IMethod method) throws JavaModelException {
		super(method);
		List<ParameterInfo> parameters = getParameterInfos();
		// Replaced by index so order and count stay JDT's; each copy keeps the old type, name,
		// index and default value.
		for (int i = 0; i < parameters.size(); i++) {
			ParameterInfo parameter = parameters.get(i);
			parameters.set(i, new JavaParameterObject(parameter.getOldTypeName(), parameter.getOldName(), parameter.getOldIndex(), parameter.getDefaultValue()));
		}
	}
}

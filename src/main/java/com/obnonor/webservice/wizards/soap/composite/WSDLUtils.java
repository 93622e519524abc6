/*
 * Static helpers over the javax.wsdl API: loading a WSDL definition from a location, finding an
 * operation by port type and name, and listing the element names of an operation's input parts.
 */
package com.obnonor.webservice.wizards.soap.composite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

public class WSDLUtils {
	/**
	 * Returns null when reading fails with a WSDLException, after printing the stack trace.
	 */
	public static Definition getDefinition(String locationInput){
		Definition definition = null;
		
		try {
			WSDLFactory factory = WSDLFactory.newInstance();		
			javax.wsdl.xml.WSDLReader reader = factory.newWSDLReader();
			definition = reader.readWSDL(locationInput);
			
		} catch (WSDLException e) {
			e.printStackTrace();
		}
		return definition;
	}
	
	
	
	public static Operation getOperationFrom(Definition definition, QName portType, String input){
		String portTypeName;
		Operation operation = null;
		// portTypeName is the local part of the requested port type; when it is null or not found,
		// the loop never breaks early and pt ends as the last port type.
		portTypeName = portType == null ? null : portType.getLocalPart();
		PortType pt = null;
		Iterator<?> iter = definition.getPortTypes().values().iterator();

		while (iter.hasNext()) {
			pt = (PortType) iter.next();
			if (pt.getQName().getLocalPart().equals(portTypeName)) {
				break;
			}
		}

		// Returns the first operation of the chosen port type whose name equals input; the result
		// is null when there is no port type or no name matches.
		if (pt != null) {
			Iterator<?> iter2 = pt.getOperations().iterator();
			while (iter2.hasNext()) {
				Operation op = (Operation) iter2.next();
				if (op.getName().equals(input)) {
					return op;
				}
			}
		}

		return operation;
	}
	
	
	/**
	 * Parts declared with a type rather than an element are skipped, so the list is empty when
	 * every part is type-based, and its order follows the parts map.
	 */
	public static List<QName> getElementNamesOfOperation(Operation operation){
		Map<?, ?> parts = operation.getInput().getMessage().getParts();
		List<QName> results = new ArrayList<QName>(parts.size());
		for (Object o : parts.values()) {
			Part p = (Part) o;
			QName t = p.getElementName();
			if (t != null) {
				results.add(t);
			}
		}
		return results;
	}

}

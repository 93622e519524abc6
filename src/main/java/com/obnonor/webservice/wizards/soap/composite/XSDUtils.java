/*
 * Static helpers over the EMF XSD model. parse loads a schema from a stream, and the lookups scan
 * a given schema's top-level element declarations or type definitions for the first match.
 */
package com.obnonor.webservice.wizards.soap.composite;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceImpl;

public class XSDUtils {

	/**
	 * Holds the schema from the latest successful parse. The lookups do not use it; they take
	 * their schema as an argument.
	 */
	private static XSDSchema schema;

	/**
	 * An IOException is printed and yields null, leaving the earlier schema in the field.
	 */
	public static XSDSchema parse(InputStream in) {
		XSDResourceImpl xsdResourceImpl;
		try {
			xsdResourceImpl = new XSDResourceImpl(URI.createURI("*.xsd"));
			xsdResourceImpl.load(in, null);
			schema = xsdResourceImpl.getSchema();
			return schema;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares declaration names exactly and returns the first match, or null.
	 */
	public static XSDElementDeclaration getElementDeclarationFromName(
			XSDSchema schema, String name) {
		for (Iterator<?> iterator = schema.getElementDeclarations().iterator(); iterator
				.hasNext();) {
			XSDElementDeclaration ele = (XSDElementDeclaration) iterator.next();
			if (ele.getName().equals(name)) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * aliasName must be non-null. It sits on the left of equals, so a definition with a null alias
	 * simply does not match.
	 */
	public static XSDTypeDefinition getTypeDef(XSDSchema schema, String aliasName) {
		for (Iterator<?> iterator = schema.getTypeDefinitions().iterator(); iterator
				.hasNext();) {
			XSDTypeDefinition def = (XSDTypeDefinition) iterator.next();
            if (aliasName.equals(def
                            .getAliasName())) {
                return def;
            }
        }
        return null;
    }

	private static void printErr(Object obj) {
		System.err.println("Not handle: " + obj);
	}
}

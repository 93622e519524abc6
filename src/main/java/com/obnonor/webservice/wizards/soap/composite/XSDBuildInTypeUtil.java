package com.obnonor.webservice.wizards.soap.composite;

import java.util.Arrays;
import java.util.List;

import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;

/**
 * Tells the built-in XML Schema types apart and gives a valid starting value for each.
 */
public class XSDBuildInTypeUtil {

	/**
	 * Types whose value space holds 0. positiveInteger and negativeInteger do not, so they are
	 * handled below.
	 */
	private static final List<String> NUMBER_TYPES = Arrays.asList(new String[] {
			"int", "integer", "long", "short", "byte", "decimal", "float", "double",
			"unsignedInt", "unsignedLong", "unsignedShort", "unsignedByte",
			"nonNegativeInteger", "nonPositiveInteger" });

	/**
	 * True for a type of the XML Schema namespace; false for null and for types a schema defines.
	 */
	public static boolean isBuiltIn(XSDTypeDefinition typeDefinition) {
		return typeDefinition != null
				&& XSDConstants.isSchemaForSchemaNamespace(typeDefinition.getTargetNamespace());
	}

	/**
	 * A value that an instance of the built-in type accepts: "0" for numbers, a date or time
	 * at the epoch, and "" for strings and the rest.
	 */
	public static String getInstanceValue(String buildInType) {
		// Names are matched exactly as local names, so a prefixed "xsd:int" falls through to "".
		if (NUMBER_TYPES.contains(buildInType))
			return "0";
		if ("positiveInteger".equals(buildInType))
			return "1";
		if ("negativeInteger".equals(buildInType))
			return "-1";
		if ("dateTime".equals(buildInType))
			return "1970-01-01T00:00:00";
		if ("date".equals(buildInType))
			return "1970-01-01";
		if ("time".equals(buildInType))
			return "00:00:00";
		return "";
	}
}

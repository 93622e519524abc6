// Stand-in for org.eclipse.wst.ws.parser (not served by any registry): the WSDL reading that the
//  served ws.explorer classes call, handed on to WSDL4J; only the members they call, written from their callers.
package org.eclipse.wst.ws.internal.parser.wsil;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensionDeserializer;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

/**
 * Reads WSDL documents.
 */
public class WebServicesParser {

	private static final String[] SCHEMA_NAMESPACES = {
			"http://www.w3.org/2001/XMLSchema", "http://www.w3.org/2000/10/XMLSchema",
			"http://www.w3.org/1999/XMLSchema" };

	public WebServicesParser() {
	}

	/**
	 * The definition read from the location, imports included. The schemas of its types stay
	 * plain DOM elements (UnknownExtensibilityElement), which is how the explorer reads them.
	 */
	public Definition getWSDLDefinitionVerbose(String location) throws WSDLException {
		WSDLFactory factory = WSDLFactory.newInstance();
		ExtensionRegistry registry = factory.newPopulatedExtensionRegistry();
		for (int i = 0; i < SCHEMA_NAMESPACES.length; i++) {
			QName schema = new QName(SCHEMA_NAMESPACES[i], "schema");
			registry.registerDeserializer(Types.class, schema, new UnknownExtensionDeserializer());
			registry.mapExtensionTypes(Types.class, schema, UnknownExtensibilityElement.class);
		}
		WSDLReader reader = factory.newWSDLReader();
		reader.setExtensionRegistry(registry);
		return reader.readWSDL(location);
	}
}

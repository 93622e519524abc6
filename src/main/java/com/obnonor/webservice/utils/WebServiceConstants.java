/*
 * Shared names of the web service XML elements and attributes, plus one HTTP status code.
 */
package com.obnonor.webservice.utils;

public class WebServiceConstants
{	
	public static final String REST_REQUEST 	= "restRequest";
	public static final String SOAP_REQUEST 	= "soapRequest";
	public static final String REST_SERVICE_DEFINITION  = "restServiceDefinition";
	public static final String SOAP_SERVICE_DEFINITION  = "soapServiceDefinition";
	/**
	 * REQUEST_TYPES and WEBSERVICE_COMPONENT_TYPES list the same two request element names.
	 */
	public static final String[] REQUEST_TYPES	= 
		{REST_REQUEST, SOAP_REQUEST};
	public static final String[] WEBSERVICE_COMPONENT_TYPES	= 
		{REST_REQUEST, SOAP_REQUEST};
	/**
	 * WSUtils appends an element with this name, in its web service namespace, when the web
	 * service XML has none.
	 */
	public static final String  ROOT_WEBSERVICE_REQUESTS	= "webServiceRequests";
	public static final String  ROOT_WEBSERVICE_DEFS		= "webServiceDefinitions";
	public static final String  BODY						= "body";
	public static final String  URL_PARAMETERS				= "urlParameters";
	public static final String  HEADER						= "header";
	public static final String  SOAP_ACTION_URI				= "soapActionUri";
	public static final String  ENDPOINT_ADDRESS			= "endPointAddress";
	public static final String	URL_PARAMETER				= "urlParameter";
	public static final String	WSDL_LOCATION    			= "wsdlLocation";			
	public static final String	WEBSERVICE_ID   			= "webServiceId";
	/**
	 * HTTP status code 401, Unauthorized.
	 */
	public static final int   	SC_UNAUTHORIZED				= 401;
	public static final String	URL							= "url";
}

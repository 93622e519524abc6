/*
 * Maps XML namespace prefixes to URIs and back, as javax.xml.namespace.NamespaceContext requires
 * for resolving prefixed names. The constructor fills one map with a fixed set of prefixes, and
 * setNamespace can add more entries or replace existing ones afterwards. getNamespaceURI is a
 * direct lookup by prefix. getPrefix and getPrefixes scan every entry comparing URIs, so their
 * cost grows with the number of prefixes.
 */
package com.obnonor.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class ObnonorNamespaceContext implements NamespaceContext
{
	public static final String XAL = "xal";
	public static final String XAL_JAVA = "xal_java";
	public static final String XAL_HTML = "xal_html";
	public static final String XAL_MACRO = "xal_macro";
	public static final String MACRO = "macro";
	public static final String XAL_MCO = "xal_mco";
	public static final String MCO = "mco";
	public static final String XM = "xm";
	public static final String XU = "xu";
	public static final String XAL_XI = "xal_xi";
	public static final String XI = "xi";
	public static final String XAL_DATA = "xal_data";
	public static final String DATA = "data";
	public static final String XAL_VALIDATOR = "xal_validator";
	public static final String VALIDATOR = "validator";
	public static final String DATA_SERV = "data_serv";
	public static final String DATA_SERV_SQL = "data_serv_sql";
	public static final String WEBSERV = "webserv";
	public static final String XML = "xml";

	/**
	 * Keyed by prefix. HashMap iteration order is not defined, so if two prefixes are ever given
	 * the same URI, which one getPrefix returns is not determined.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	public ObnonorNamespaceContext()
	{
		// Each area appears both as an "xal" prefix under openxal.org and as a plain prefix under
		// obnonor.com.
		setNamespace(ObnonorNamespaceContext.XAL, "http://openxal.org/ui");
		setNamespace(ObnonorNamespaceContext.XAL_JAVA, "http://openxal.org/ui/java");
		setNamespace(ObnonorNamespaceContext.XAL_HTML, "http://openxal.org/ui/html");
		setNamespace(ObnonorNamespaceContext.XAL_MACRO, "http://openxal.org/core/macro");
		setNamespace(ObnonorNamespaceContext.MACRO, "http://obnonor.com/macro");
		setNamespace(ObnonorNamespaceContext.XAL_MCO, "http://openxal.org/core/mco");
		setNamespace(ObnonorNamespaceContext.MCO, "http://obnonor.com/mco");
		setNamespace(ObnonorNamespaceContext.XM, "http://openxal.org/core/xmodify");
		setNamespace(ObnonorNamespaceContext.XU, "http://obnonor.com/xupdate");
		setNamespace(ObnonorNamespaceContext.XAL_XI, "http://openxal.org/core/xinclude");
		setNamespace(ObnonorNamespaceContext.XI, "http://obnonor.com/xinclude");
		setNamespace(ObnonorNamespaceContext.XAL_DATA, "http://openxal.org/core/data");
		setNamespace(ObnonorNamespaceContext.DATA, "http://obnonor.com/data");
		setNamespace(ObnonorNamespaceContext.XAL_VALIDATOR, "http://openxal.org/core/validator");
		setNamespace(ObnonorNamespaceContext.VALIDATOR, "http://obnonor.com/validator");
		setNamespace(ObnonorNamespaceContext.DATA_SERV, "http://obnonor.com/service/data");
		setNamespace(ObnonorNamespaceContext.DATA_SERV_SQL, "http://obnonor.com/service/data/sql");
		setNamespace(ObnonorNamespaceContext.WEBSERV, "http://obnonor.com/service/data/webservice");
		setNamespace(ObnonorNamespaceContext.XML, "http://www.w3.org/XML/1998/namespace");
	}
	
	/**
	 * A later call with the same prefix overwrites the earlier URI. The URI should be non-null,
	 * because getPrefix and getPrefixes call equals on each stored URI.
	 */
	public void setNamespace(String prefix, String namespace)
	{
		map.put(prefix, namespace);
	}
	
    public String getNamespaceURI(String prefix)
    {
		// An unknown prefix yields null.
		return map.get(prefix);
    }

	// Get the prefix for a namespace URI
	public String getPrefix(String namespaceURI)
	{
		Iterator iterator = map.keySet().iterator();
		while(iterator.hasNext())
		{
			String prefix = (String) iterator.next();
			String uri = map.get(prefix);
			if(uri.equals(namespaceURI))
				return prefix;
		}
		return null;
	}

	// Get all prefixes for this namespaceURI
	public Iterator<String> getPrefixes(String namespaceURI)
	{
		// A fresh list is built on each call, so a URI with no prefix gives an empty iterator. The
		// XML namespace URI gives only "xml".
		List<String> list= new ArrayList<String>();
		
		Iterator iterator = map.keySet().iterator();
		while(iterator.hasNext())
		{
			String prefix = (String) iterator.next();
			String uri = map.get(prefix);
			if(uri.equals(namespaceURI))
				list.add(prefix);
		}
		
		return list.iterator();
	}
}

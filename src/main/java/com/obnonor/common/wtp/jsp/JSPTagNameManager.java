/*
 * Caches one JSPConverter per JSP version, creating it on first request and reusing it afterwards.
 * A null or blank version falls back to "1.2", so it shares that converter.
 */
package com.obnonor.common.wtp.jsp;

import java.util.HashMap;

public class JSPTagNameManager {
	public static final String DEFAULT_VERSION = "1.2";

	private static HashMap<String, JSPConverter> versionToTagNameCollection = new HashMap<String, JSPConverter>();

	private JSPTagNameManager() {
		
	}
	
	public static JSPConverter getJSPConverter(String version) {
		if (version == null || version.trim().length() == 0) {
			version = DEFAULT_VERSION;
		}
		JSPConverter converter = versionToTagNameCollection.get(version); 
		if(converter == null) {
			converter = new JSPConverter(version);
			versionToTagNameCollection.put(version, converter);
		}

		return converter;
	}
}

/*
 * Holds a provider name, empty by default, and a provider property array, null until set, for
 * subclassing details sections. addEvent and deleteEvent do nothing here.
 */
package com.obnonor.editors.core;

public abstract class ResourceProviderDisplaySection extends DetailsSection {
	protected String _providerName = "";
	protected String[] _providerProperties = null;

	public String getProviderName() {
		return _providerName;
	}

	public void setProviderName(String name) {
		_providerName = name;
	}

	public String[] getProviderProperties() {
		return _providerProperties;
	}

	public void setProviderProperties(String[] properties) {
		_providerProperties = properties;
	}

	public void addEvent() {
	}

	public void deleteEvent() {
	}
}

/*
 * Platform selection page whose facet ID makes validation look up the toolkit facet.
 */
package com.obnonor.arex.wizards.project;

public class ArexToolkitSelectionPage extends ArexPlatformSelectionPage {


	public ArexToolkitSelectionPage() {
		super();
	} 
	
	public String getFacetID() {
		return "obnonor.ajax.toolkit";
	}
	
}

/*
 * Checked exception carrying an optional message, declared with no-argument and message
 * constructors.
 */
package com.obnonor.licensing.utils;

public class StudioLicenseException extends Exception{
	private static final long serialVersionUID = 5315310081796289417L;

	public StudioLicenseException(){
		super();
	}

	public StudioLicenseException(String message){
		super(message);
	}
	
}

package com.obnonor.common.pluginprojectinfo;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * PluginElementValidationResult is a object containing all the validation result from a plugin element
 * inside a plugin resource file in a platform project folder. 
 * 
 *
 */


public class PluginElementValidationResult {
	//a flag indicating if the current plugin element is a "Valid" element.
	private boolean isValidPluginElement = false;
	/**
	 * Sets, so adding the same message twice keeps one copy.
	 */
	Set<String> warningMsgs = new HashSet<String>();
	Set<String> errorMsgs = new HashSet<String>();
	
	/**
	 * 
	 * @param isValid true is valid, false is invalid (have errors)
	 */
	public PluginElementValidationResult(boolean isValid){
		// Validity is only what the caller passes or sets; adding errors does not change it.
		isValidPluginElement = isValid;
	}
	/**
	 * @return the isValidPluginElement
	 */
	public boolean isValidPluginElement() {
		return isValidPluginElement;
	}
	/**
	 * @param isValidPluginElement the isValidPluginElement to set
	 */
	public void setValidPluginElement(boolean isValidPluginElement) {
		this.isValidPluginElement = isValidPluginElement;
	}
	/*
	 * Add a warning message. 
	 */
	public void addWarning(String warningMsg){
		warningMsgs.add(warningMsg);
	}
	/*
	 * Add an error message.
	 */
	public void addError(String errorMsg){
		errorMsgs.add(errorMsg);
	}
	/**
	 * @return the warningMsgs
	 */
	public Set<String> getWarningMsgs() {
		// Returns the live set, so changes by callers show up in this result.
		return warningMsgs;
	}
	/**
	 * @return the errorMsgs
	 */
	public Set<String> getErrorMsgs() {
		return errorMsgs;
	}
}

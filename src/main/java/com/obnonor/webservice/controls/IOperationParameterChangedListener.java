package com.obnonor.webservice.controls;

/**
 * Use to handle change on parameters of an operation
 */
public interface IOperationParameterChangedListener {

	/**
	 * a new parameter is added
	 * @param newParameter
	 */
	public void ParameterAdded(ParameterItem newParameter);

	/**
	 * a parameter will be deleted
	 * @param deletedParameter
	 */
	public void ParameterRemoved(ParameterItem deletedParameter);

	/**
	 * a parameter value has changed
	 * @param changedParameter
	 * @param oldValue
	 * @param newValue
	 */
	public void ParameterValueChanged(
			ParameterItem changedParameter, String oldValue, String newValue);

}

/*
 * Callbacks for changes to one parameter or to the parameter list.
 */
package com.obnonor.designer.controls;

public interface IParametersChangeListener {
	void parameterChanged(IParameterObject po);
	void parameterAdded(IParameterObject parameterObject);
	void parameterListChanged();
}

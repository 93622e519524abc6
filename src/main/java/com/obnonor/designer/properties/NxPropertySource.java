package com.obnonor.designer.properties;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * The property source of one designer element: its descriptors come from the PropertyManager
 * (schema attributes and custom attributes, filtered by the current property tab), its values are
 * the element's attributes, and a new value is applied through the active editor's designer.
 */
public class NxPropertySource implements IPropertySource {

	private ElementModel _elementModel;

	/** The property tab category this source was made for, or null */
	private String _category;

	public NxPropertySource(ElementModel elementModel) {
		this(elementModel, null);
	}

	public NxPropertySource(ElementModel elementModel, String category) {
		_elementModel = elementModel;
		_category = category;
	}

	public ElementModel getElementModel() {
		return _elementModel;
	}

	/**
	 * The source is its own editable value, so a nested entry writes this source object.
	 */
	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Without an element there are no descriptors, so no rows are shown.
		if (_elementModel == null) {
			return new IPropertyDescriptor[0];
		}
		return PropertyManager.getInstance().getPropertyDescriptors(this);
	}

	/**
	 * The attribute value of this source's element; "" when the attribute is not set. The
	 * descriptors are shared by the elements, so the element is not taken from the property object.
	 */
	public Object getPropertyValue(Object id) {
		// Ids are PropertyObjects, and the attribute is looked up by their _name.
		String value = _elementModel.getAttribute(((PropertyObject) id)._name);
		return value == null ? "" : value;
	}

	/**
	 * Always false for an element without a file element.
	 */
	public boolean isPropertySet(Object id) {
		return _elementModel.getFileElement() != null
				&& _elementModel.getFileElement().hasAttribute(((PropertyObject) id)._name);
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		// The value is not written to the element here; PropertyManager applies it.
		PropertyManager.getInstance().setPropertyValue(this, id, value);
	}
}

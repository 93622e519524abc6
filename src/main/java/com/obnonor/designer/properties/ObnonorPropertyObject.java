package com.obnonor.designer.properties;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * @introduction The specialized property object, gets/sets the Obnonor
 *               properties
 * 
 */

public class ObnonorPropertyObject extends PropertyObject { 
	/** provides access to the element model which is being edited */
	public ElementModel _element = null;
	/**
	 * Static, so it is shared by every property object. While it is set, both
	 * setPropertyStringValue methods return without changing anything, which blocks re-entrant
	 * edits caused by the change itself.
	 */
	public static boolean _bAttributeChangedTrap = false; 

	public String getText() {
		return _element.getAttribute(_name); // the value of the property
	}

	@Override
	public String getText(Object item) {
		final String s = getText();

		if (item != null) {
			// retrieve the property value from the component's properties
			return s;
		} else {
			return super.getText(item);
		}
	}

	/**
	 * Applies the value through the active editor's designer. Nothing happens when no such editor
	 * is active. The editor's dirty state is updated even when there is no designer.
	 */
	public void setPropertyStringValue(String value) {
		final ObnonorXmlEditor xmleditor = DesignerIDEHelper
				.getActiveObnonorXmlEditor();
		if (xmleditor != null) {
			final Designer designer = xmleditor.getObnonorVisualEditor().getDesigner();
			if (designer != null) {
				// A trapped call returns before the dirty state is updated.
				if (isAttributeChangedTrapped()) {
					return;
				}

				try {
					setTrap();
					// The property page stops listening during its own change so it does not react
					// to the edit it made, and is added back afterwards, even when the change throws.
					designer.removeModelListener(xmleditor.getPropertyPage());
					designer.changeComponentAttribute(_element, _name, value);
					// need to refresh control manager selections
					designer
							.getClientSession()
							.getDisplayService()
							.getVisualEditor()
							.refreshSelection();
				} catch (Exception e) {
					// Ignore the exception
				} finally {
					designer.addModelListener(xmleditor.getPropertyPage());
					// Always clears the trap, even when the change throws, so later edits are not
					// blocked for good.
					unsetTrap();
				}
			}
			xmleditor.updateIsDirty();
		}

	}

	/**
	 * Same as above, but the target element comes from the source. A source that is not an
	 * NxPropertySource fails inside the try, and that failure is swallowed.
	 */
	public void setPropertyStringValue(IPropertySource source, String value) {
		final ObnonorXmlEditor xmleditor = DesignerIDEHelper
				.getActiveObnonorXmlEditor();
		if (xmleditor != null) {
			final Designer designer = xmleditor.getObnonorVisualEditor()
					.getDesigner();
			if (designer != null) {
				if (isAttributeChangedTrapped()) {
					return;
				}
				try {
					setTrap();
					designer.removeModelListener(xmleditor.getPropertyPage());
					designer.changeComponentAttribute(((NxPropertySource) source)
							.getElementModel(), _name, value);
					// need to refresh control manager selections
					designer.getClientSession().getDisplayService()
							.getVisualEditor().refreshSelection();
				} catch (Exception e) {
					// Ignore the exception
				} finally {
					designer.addModelListener(xmleditor.getPropertyPage());
					unsetTrap();
				}
			}
			xmleditor.updateIsDirty();
		}

	}

	public String getPropertyStringValue() {
		return _element.getAttribute(_name);
	}

	/**
	 * Only String values are checked. Any other value returns null.
	 */
	public String isValid(Object value) {
		final PropertyManager propertyManager = PropertyManager.getInstance();
		if (value instanceof String) {
			// check the attribute via propertyManager to see if it's valid
			return propertyManager.isAttributeValid(_element,
					_xsdAttributeDeclaration, (String) value);
		}

		return null;
	}

	public ElementModel getElementModel() {
		return _element;
	}

	/**
	 * Set the trap boolean so no more setAttributes can be done until it is
	 * removed
	 */
	public static void setTrap() {
		_bAttributeChangedTrap = true;
	}

	/**
	 * removed the trap on attribute changes
	 */
	public static void unsetTrap() {
		_bAttributeChangedTrap = false;
	}

	/**
	 * Return the state of the attribute change boolean trap for attribute
	 * edits.
	 */
	public static boolean isAttributeChangedTrapped() {
		return _bAttributeChangedTrap;
	}
}

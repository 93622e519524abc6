package com.obnonor.designer.properties;

import com.obnonor.designer.outline.ExtensibleContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.tabbed.AbstractTypeMapper;

/**
 * Maps a selected object to the type the property sections are registered for: outline objects
 * and other objects that stand for a designer element map to ElementModel.
 */
public class NxPropertyTypeMapper extends AbstractTypeMapper {

	/**
	 * Outline objects map without being adapted. Other adaptables map only when their adapter
	 * really is an ElementModel. Everything else keeps the default mapping, the object's own
	 * class.
	 */
	public Class mapType(Object object) {
		if (object instanceof StructuralContentOutlineObject || object instanceof ExtensibleContentOutlineObject) {
			return ElementModel.class;
		}
		if (object instanceof IAdaptable && ((IAdaptable) object).getAdapter(ElementModel.class) instanceof ElementModel) {
			return ElementModel.class;
		}
		return super.mapType(object);
	}
}

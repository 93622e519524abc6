package com.obnonor.webservice.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDFragment;

/**
 * A node of the operation parameter tree: the operation, an element, a parameter
 * backed by its XSD fragment, or one value given to a parameter.
 */
public class ParameterItem {

	/**
	 * The kind of a node; toString gives the label shown in the Type column.
	 */
	public static enum WSDLType {
		OPERATION("WSDL Operation"),
		ELEMENT("WSDL Element"),
		PARAMETER("WSDL Parameter"),
		VALUE("Value");

		private String name;

		WSDLType(String name) {
			this.name = name;
		}

		/**
		 * This gives the label, not the constant name, so valueOf(toString()) does not round-trip;
		 * "WSDL Operation" is not OPERATION.
		 */
		public String toString() {
			return name;
		}
	}

	private String name;
	private IXSDFragment fragment;
	private WSDLType type;
	private String valueType;
	private String value;
	private Image image;
	private ParameterItem parent;
	/**
	 * Never null: the list starts empty and is handed out live by getChildren.
	 */
	private List<ParameterItem> children = new ArrayList<ParameterItem>();

	/**
	 * Type, value, value type, image and parent start null, and callers set them after
	 * construction.
	 */
	public ParameterItem(String name, IXSDFragment fragment) {
		this.name = name;
		this.fragment = fragment;
	}

	public String getName() {
		return name;
	}

	public IXSDFragment getFragment() {
		return fragment;
	}

	public WSDLType getType() {
		return type;
	}

	public void setType(WSDLType type) {
		this.type = type;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public ParameterItem getParent() {
		return parent;
	}

	/**
	 * This does not add the node to the parent's children, so callers keep both links in step.
	 */
	public void setParent(ParameterItem parent) {
		this.parent = parent;
	}

	/**
	 * The live list of child nodes; callers add and remove through it.
	 */
	public List<ParameterItem> getChildren() {
		return children;
	}
}

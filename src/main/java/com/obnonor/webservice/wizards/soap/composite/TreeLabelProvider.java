/*
 * Supplies the icon and text for each column of the tree table that shows a WSDLModel tree: column
 * 0 shows the node's icon and name, column 1 its type, and column 2 its current value. Every
 * element passed in is cast to WSDLModel, so the viewer's content must consist only of those
 * nodes.
 */
package com.obnonor.webservice.wizards.soap.composite;

import com.obnonor.webservice.WebServicePluginImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class TreeLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * The three icons are looked up once, when the provider is created, and reused for every row.
	 */
	private Image operationImage = WebServicePluginImages.get("com.obnonor.webservice.wsdl_operation_node.gif");
	private Image elementImage = WebServicePluginImages.get("com.obnonor.webservice.element_obj.gif");
	private Image parameterImage = WebServicePluginImages.get("com.obnonor.webservice.attribute_obj.gif");
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		WSDLModel model = (WSDLModel) element;
		switch(columnIndex){
			case 0:
				switch(model.getType()){
					case OPERATION: return operationImage;
					case PARAMETER: return parameterImage;
					case ELEMENT: return elementImage;
				}
				break;
			case 1: return null;
			case 2: return null;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		WSDLModel model = (WSDLModel) element;
		switch(columnIndex){
		case 0: return model.getName();
		// Parameters show their XML Schema type name, such as int, while operations and elements
		// show their kind's label, such as WSDL Element.
		case 1: 
			if(model.getType() == WSDLModel.WSDLType.PARAMETER){
				return model.getBuildInType();
			} else {
				return model.getType().toString();
			}
		case 2: return model.getValue();
		}
		return null;
	}
	
}

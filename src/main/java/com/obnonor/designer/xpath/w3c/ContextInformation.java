package com.obnonor.designer.xpath.w3c;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 * Context information of an XPath proposal: an image, the context shown in the proposal list and
 * the information shown as a tooltip; hands on to the JFace context information.
 */
public class ContextInformation implements IContextInformation {

	private final org.eclipse.jface.text.contentassist.ContextInformation information;

	public ContextInformation(Image image, String contextDisplayString, String informationDisplayString) {
		information = new org.eclipse.jface.text.contentassist.ContextInformation(image, contextDisplayString,
				informationDisplayString);
	}

	public String getContextDisplayString() {
		return information.getContextDisplayString();
	}

	public Image getImage() {
		return information.getImage();
	}

	public String getInformationDisplayString() {
		return information.getInformationDisplayString();
	}

	public boolean equals(Object object) {
		// Equal only to another wrapper of this class with equal JFace information; a plain JFace
		// ContextInformation is never equal, even with the same strings.
		return object instanceof ContextInformation && information.equals(((ContextInformation) object).information);
	}

	public int hashCode() {
		// Taken from the same object as equals, so equal wrappers hash alike.
		return information.hashCode();
	}
}

/*
 * Renders a live preview of a stylesheet gradient inside a client composite whose UI document is
 * replaced by a root pane holding one bordered label. displayGradient copies the given gradient,
 * with its coordinates and stops, into that UI document as a new linearGradient under its own defs
 * element and points the label's background at it; passing null sets the background back to white.
 * Each copy gets a new id from a counter shared by all instances, and the previous copy is removed
 * by its remembered id once the new one is attached. createSectionBody must run before
 * displayGradient, which writes to the label it builds.
 */
package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.xml.StylesheetParser;
import com.obnonor.designer.views.ObnonorClientComposite;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.NodeList;

public class PreviewSection extends GenericSection {
	private ObnonorClientComposite _obnonorComposite = null;
	private Element _labelElement = null;
	/**
	 * Static, so ids stay distinct across every PreviewSection instance; it only ever grows.
	 */
	private static int STATIC_COUNTER = 0;
	/**
	 * Id of the copy currently shown, looked up and removed on the next change.
	 */
	private String _oldGradientID = "";
	
	/**
	 * Constructor
	 */
	public PreviewSection() {
		super();
	}
	
	@Override
	public void createSectionBody(Composite parent) {
		
		
		parent.setLayout(new FillLayout());
		
		//create a obnonor client composite
		_obnonorComposite = new ObnonorClientComposite(null,parent,SWT.CENTER);
		
		_obnonorComposite.create("","",null,null,null,null,null,3);
		
		
		//we will wipe out the ui document and just add the specific elements for the preview
		Document doc = _obnonorComposite.getClientSession().getDocumentRegistry().getUiDocument();
		Element rootElement = doc.getRootElement();
		// With no root element the method returns before the label is built.
		if (rootElement == null) {
			return;
		}
		
		// The composite's UI document is emptied so the preview holds only the elements added
		// below.
		while (rootElement.getChildCount() > 0) {
			rootElement.removeChildAt(0);
		}
		
		Element rootPane = doc.createElement("rootPane");
		rootElement.appendChild(rootPane);
		
		rootElement.setAttribute("borderWidth","0");
		
		Element borderLayout = doc.createElement("borderLayout");
		rootPane.appendChild(borderLayout);
		
		_labelElement = doc.createElement("label");
		_labelElement.setAttribute("borderPosition","center");
		_labelElement.setAttribute("borderColor","black");
		_labelElement.setAttribute("borderStyle","solid");
		_labelElement.setAttribute("borderWidth","1");
		_labelElement.setAttribute("bgColor","white");
		
		// Keeps the node returned by appendChild as the label reference that displayGradient and
		// changeGradient later update.
		_labelElement = (Element)rootPane.appendChild(_labelElement);
	}

	@Override
	public void initialize(org.w3c.dom.Document d) {
		
	}

	/**
	 * Displays the specified gradient.
	 * 
	 * @param gradient The gradient to display.
	 */
	public void displayGradient(org.w3c.dom.Element gradient) {
		if (gradient != null) {
			changeGradient(gradient);
		} else {
			_labelElement.setAttribute("bgColor","white");
		}
	}
	
	/**
	 * Copies the gradient into the preview document under a fresh id and
	 * removes the previously shown copy.
	 * 
	 * @param gradient
	 */
	private void changeGradient(org.w3c.dom.Element gradient) {
		
		Document doc = _obnonorComposite.getUiDocument();
		Element rootElement = doc.getRootElement();
		if (rootElement == null) {
			return;
		}
		
		//the linear gradient
		Element linearGradient = doc.createElement("linearGradient");
		// DOM getAttribute yields an empty value for an absent attribute, so only coordinates the
		// source actually sets are copied; the others are left off the copy.
		String coord = gradient.getAttribute("x1");
		if (coord.length() > 0) {
			linearGradient.setAttribute("x1",coord);
		}
		
		coord = gradient.getAttribute("y1");
		if (coord.length() > 0) {
			linearGradient.setAttribute("y1",coord);
		}
		
		coord = gradient.getAttribute("x2");
		if (coord.length() > 0) {
			linearGradient.setAttribute("x2",coord);
		}
		
		coord = gradient.getAttribute("y2");
		if (coord.length() > 0) {
			linearGradient.setAttribute("y2",coord);
		}
		
		
		
		String gradientID = StylesheetParser.getGradientID(gradient);
		// Appending the counter gives each copy a fresh id: a gradient named sky shown while the
		// counter stood at 4 becomes sky5, and the label background is then set to #sky5.
		STATIC_COUNTER++;
		gradientID += STATIC_COUNTER;
		linearGradient.setAttribute("id",gradientID);
		
		//now all the stops
		NodeList stops = StylesheetParser.getGradientStops(gradient);
		for (int i = 0; i < stops.getLength(); i++) {
			org.w3c.dom.Element stopElement = (org.w3c.dom.Element)stops.item(i);
			
			Element stop = doc.createElement("stop");
			
			// Offset and color are copied exactly as the stylesheet stores them, with no checking
			// here.
			String offset = StylesheetParser.getGradientStopOffset(stopElement);
			String color = StylesheetParser.getGradientStopColor(stopElement);
			
			stop.setAttribute("offset",offset);
			stop.setAttribute("stop-color",color);
			
			linearGradient.appendChild(stop);
		}
		
		//defs element
		Element defsElem = doc.createElement("defs");
		defsElem.appendChild(linearGradient);
		// Each change appends its own defs element holding just the new copy.
		rootElement.appendChild(defsElem);
		
		_labelElement.setAttribute("bgColor","#" + gradientID);
		
		//now delete the old one
		Element oldGradient = doc.getElementById(_oldGradientID);
		if (oldGradient != null) {
			oldGradient.getParent().removeChild(oldGradient);
		}
		
		_oldGradientID = gradientID;
	}

}

/*
 * Lets the user pick the home page from the names of the "page" elements under the document's
 * "pages" element. Picking a name immediately writes it into the pageId attribute of the first
 * "homepage" element under "homepageConfig" and fires the dirty change. This class defines no
 * serialize step of its own. initialize stores the document, fills the combo and shows the current
 * pageId.
 */
package com.obnonor.editors.ref.section.general;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HomePageSection extends GenericSection {

	private CCombo homepageSelect = null;

	private Document doc = null;

	@Override
	public void createSectionBody(Composite composite) {
		composite.setLayout(new GridLayout(3, false));
		
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.minimumWidth = 80;
		
		_formToolkit.createLabel(composite,"Home page: ");
		homepageSelect = new CCombo(composite,SWT.BORDER | SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
		// doc is still null when the UI is built, so this call returns at once and the combo stays
		// empty until initialize fills it.
		this.parseComboData(homepageSelect);
		homepageSelect.addSelectionListener(new GenericListener(this));
		homepageSelect.setLayoutData(layoutData);
		_formToolkit.adapt(homepageSelect);
		
		// An invisible button fills the third grid cell so the row lines up with the other
		// three-column sections.
		_formToolkit.createButton(composite, "Browse...", SWT.NONE).setVisible(false);
		
		// This second listener runs in addition to the GenericListener registered above.
		homepageSelect.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				Element homepageConfigElement = XmlParser.getFirstElementByTagName(doc, "homepageConfig");
				Vector pageIdElements = XmlParser.getElementsByTagName(homepageConfigElement, "homepage");
				// initialize returns early when there is no homepage element, and then the combo
				// is never filled. So a selection, and this lookup of index 0, only happens when
				// at least one homepage element exists.
				Element pageIdElement = (Element) pageIdElements.get(0);
				pageIdElement.setAttribute("pageId",homepageSelect.getText());
				fireDirtyChange();
			}
			
		});
	}

	private void parseComboData(CCombo combo) {
		if(doc == null)
			return;
		
		// Cleared first so that calling initialize again does not add the names twice.
		combo.removeAll();
		
		Element pagesElement = XmlParser.getFirstElementByTagName(doc, "pages");
		Vector pageElements = XmlParser.getElementsByTagName(pagesElement, "page");
		for (Object pageObj : pageElements) {
			Element page = (Element) pageObj;
			String name = page.getAttribute("name");
			// getAttribute returns "" for a missing name, so pages without a name never appear in
			// the combo.
			if(name == null || name.equals("")) continue;
			combo.add(name);
		}
	}
	
	@Override
	public void initialize(Document doc) {
		if(doc == null) return;
		this.doc = doc;
		Element homepageConfigElement = XmlParser.getFirstElementByTagName(doc, "homepageConfig");
		Vector pageIdElements = XmlParser.getElementsByTagName(homepageConfigElement, "homepage");
		// With no homepage element, the stored document is kept but the combo is left unfilled.
		if(pageIdElements.size() == 0) return;
		Element pageIdElement = (Element) pageIdElements.get(0);
		this.parseComboData(homepageSelect);
		this.homepageSelect.setText(pageIdElement.getAttribute("pageId"));
	}
}

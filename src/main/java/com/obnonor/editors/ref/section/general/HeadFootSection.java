/*
 * Edits two preference values, the header and footer page paths. Each has a text field plus a
 * Browse button that picks a xal file. createSectionBody loads the label texts from a properties
 * resource and must run before initialize, which copies the "header" and "footer" values from the
 * document into the fields. serializeFormToDOM writes the field texts back under a "preferences"
 * element. Typing in either field goes through GenericListener.
 */
package com.obnonor.editors.ref.section.general;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.util.RefHelp;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeadFootSection extends GenericSection {

	private Text headPage = null;
	private Text footPage = null;
	private Properties config = null;
	/**
	 * The leading slash makes this an absolute classpath path for getResourceAsStream.
	 */
	private final String configName = "/com/obnonor/editors/ref/section/general/HeadFootSection.properties";

	public void createSectionBody(Composite composite) {
		this.config = new Properties();
		try {
			this.config.load(this.getClass().getResourceAsStream(configName));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each row has three cells: label, text field and Browse button.
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		// If the properties failed to load, the label gets whatever getProperty returns for a
		// missing key.
		_formToolkit.createLabel(composite, this.config.getProperty("header.display.title"));
		headPage = _formToolkit.createText(composite, "");
		headPage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headPage.addModifyListener(new GenericListener(this));
		Button headPageBrowseBnt = _formToolkit.createButton(composite, "Browse...", SWT.NONE);
		headPageBrowseBnt.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				RefHelp.browseApplicationURLWebAppPath(HeadFootSection.this.headPage, HeadFootSection.this._parentFormPage, new String[] { "xal" },
						"Select a xal file as the head page.", "Select a xal file as the head page", "Select a xal file as the head page");
				// for make the '*' sign
				HeadFootSection.this.fireDirtyChange();
			}
		});

		_formToolkit.createLabel(composite, this.config.getProperty("footer.display.title"));
		footPage = _formToolkit.createText(composite, "");
		footPage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		footPage.addModifyListener(new GenericListener(this));
		Button btnForFooterPage = _formToolkit.createButton(composite, "Browse...", SWT.NONE);
		// Only the footer's Browse button gets a fixed 60 by 17 size hint. The header's button
		// keeps its default size.
		GridData gdBrowseBtn = new GridData();
		gdBrowseBtn.widthHint = 60;
		gdBrowseBtn.heightHint = 17;
		btnForFooterPage.setLayoutData(gdBrowseBtn);
		btnForFooterPage.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				RefHelp.browseApplicationURLWebAppPath(footPage, HeadFootSection.this._parentFormPage, new String[] { "xal" }, "Select a xal file as the foot page.",
						"Select a xal file as the foot page", "Select a xal file as the foot page");
				// for make the '*' sign
				HeadFootSection.this.fireDirtyChange();
			}
		});
	}

	public void serializeFormToDOM(Document doc) {
		// Both values go into the one "preferences" element that GeneralSection also writes to.
		Element preferencesElement = RefHelp.getOrCreateTag(doc, "preferences");

		XmlParser.setStringValue(doc, preferencesElement, "header", headPage.getText());
		XmlParser.setStringValue(doc, preferencesElement, "footer", footPage.getText());
	}

	public void initialize(Document doc) {
		// This reads from the document passed in and touches fields created in createSectionBody,
		// so it cannot run before the UI is built.
		String headerPage = XmlParser.getStringValue(doc, "header");
		String footerPage = XmlParser.getStringValue(doc, "footer");

		headPage.setText(headerPage);
		footPage.setText(footerPage);
	}

}

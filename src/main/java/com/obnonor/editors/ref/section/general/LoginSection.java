/*
 * Builds a form section with one text field for the login page and a Browse button that fills it
 * with the path of a file with the xal extension. The field maps to the "login" value of the
 * document. createSectionBody must run before initialize or serializeFormToDOM, because both use
 * the text widget it creates. Typing reports changes through the shared GenericListener, while the
 * Browse handler marks the section dirty itself.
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

public class LoginSection extends GenericSection {
	private final String configName = "/com/obnonor/editors/ref/section/general/LoginSection.properties";
	private Text loginPage = null;
	
	// configuration
	private Properties config = null;
	
	@Override
	public void createSectionBody(Composite parent) {
		config = new Properties();
		try {
			// A failed read is only printed, so config stays empty and getProperty returns null
			// for the label title instead of section creation stopping.
			config.load(getClass().getResourceAsStream(configName));
		} catch (IOException e) {
			e.printStackTrace();
		}

		GridLayout gridLayout = new GridLayout();
		// Three columns keep the label, the text field and the Browse button on one row.
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		parent.setLayout(gridLayout);

		this._formToolkit.createLabel(parent,
				config.getProperty("login.display.title"));
		
		loginPage = this._formToolkit.createText(parent, "");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		loginPage.setLayoutData(gd);
		
		loginPage.addModifyListener(new GenericListener(this));

		Button selectLoginPage = this._formToolkit.createButton(parent,
				"Browse...", SWT.NONE);
		selectLoginPage.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				String[] fExt = new String[]{"xal"};
				RefHelp.browseApplicationURLWebAppPath( loginPage, _parentFormPage, fExt, "Select a xal file as the login page.", "Select a xal file as the login page", "Select a xal file as the login page" );
				// The section is marked dirty after every browse, whether or not the path in the
				// field changed.
				fireDirtyChange();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	public void serializeFormToDOM(Document doc) {
		// The value goes into a "login" entry inside the "preferences" element, which
		// RefHelp.getOrCreateTag returns or first creates.
		Element preSecurity = RefHelp.getOrCreateTag(doc, "preferences");
		XmlParser.setStringValue(doc, preSecurity, "login", this.loginPage.getText());
	}
	
	@Override
	public void initialize(Document doc) {
		// The value is looked up by the tag name "login" across the whole document, not only under
		// "preferences".
		this.loginPage.setText( XmlParser.getStringValue(doc, "login"));
	}
}

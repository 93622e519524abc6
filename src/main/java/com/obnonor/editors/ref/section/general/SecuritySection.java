/*
 * Builds a form section with an "Enable security" check box and a login page row made of a label,
 * a text field and a Browse button limited to xal files. These map to the "enabled" and
 * "loginPage" values under the document's "security" element. createSectionBody creates the
 * widgets that initialize, serializeFormToDOM and setLogonXalStatus use, so it must run first.
 * Ticking the box shows or hides the login page row and marks the section dirty, and typing
 * reports changes through GenericListener.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecuritySection extends GenericSection {
	private final String configName = "/com/obnonor/editors/ref/section/general/SecuritySection.properties";
	
	private Text loginPage = null;
	private Label xalLabel = null;
	private Button enableSecurity = null;
	private Button browseButton = null;
	
	// configuration
	private Properties config = null;
	
	@Override
	public void createSectionBody(Composite parent) {
		config = new Properties();
		try {
			// A failed read is only printed, leaving config empty so the title lookup below
			// returns null.
			config.load(getClass().getResourceAsStream(configName));
		} catch (IOException e) {
			e.printStackTrace();
		}

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		GridData grdText = new GridData(GridData.FILL_HORIZONTAL);
		// The text field takes spare width but keeps at least 80 pixels.
		grdText.minimumWidth = 80;
		
		parent.setLayout(gridLayout);

		//security enabled check
		this.enableSecurity = this.createCheckBox( parent, "Enable security" );
		this.enableSecurity.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				setLogonXalStatus();
				fireDirtyChange();
			}
		});
		
		this._formToolkit.createLabel(parent, ""); // empty filler cell
		
		xalLabel = this._formToolkit.createLabel(parent,
				config.getProperty("security.display.title"));
		// This fixed text replaces the configured title set on the line above.
		xalLabel.setText("Login Page: ");
		
		loginPage = this._formToolkit.createText(parent, "");
		loginPage.setLayoutData( grdText );
		loginPage.addModifyListener(new GenericListener(this));

		browseButton = this._formToolkit.createButton(parent,
				"Browse...", SWT.NONE);
		browseButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The trimmed text before and after the dialog is compared, so only a real change
				// of path marks the section dirty; for example, "a.xal" becoming " a.xal " stays
				// clean.
				String before = loginPage.getText().trim();
				String[] fExt = new String[]{"xal"};
				RefHelp.browseApplicationURLWebAppPath( loginPage, _parentFormPage, fExt, "Select a xal file as the login page.","Select a xal file as the login page", "Select a xal file as the login page" );
				String after = loginPage.getText().trim();
				if ( !before.equals(after)) {
					fireDirtyChange();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	public void serializeFormToDOM(Document doc) {
		Element sec = RefHelp.getOrCreateTag( doc, "security");
		XmlParser.setStringValue(doc, sec, "enabled", 
				this.enableSecurity.getSelection()? "true":"false");
		XmlParser.setStringValue(doc, sec, "loginPage", this.loginPage.getText());
	}
	
	private void setLogonXalStatus() {
		// Does nothing until createSectionBody has created the widgets.
		if ( this.loginPage != null ) {
			boolean bEnable  = this.enableSecurity.getSelection();
			this.xalLabel.setVisible( bEnable );
			this.loginPage.setVisible( bEnable );
			this.browseButton.setVisible( bEnable );
		}
	}
	
	@Override
	public void initialize(Document doc) {
		Element security = XmlParser.getFirstElementByTagName(doc, "security");
		String strEnabled = XmlParser.getStringValue(security, "enabled");
		// Only the exact string "true" selects the box; "TRUE", "yes" or any other value leaves it
		// cleared.
		if ( strEnabled.equals("true") ) {
			this.enableSecurity.setSelection( true );
		} else {
			this.enableSecurity.setSelection( false );
		}
		this.loginPage.setText( XmlParser.getStringValue( security, "loginPage" ) );
	}
}

/*
 * Edits application-wide preferences: document display style, command bar location, system menu
 * style with an optional xal menu file, and status bar visibility. createSectionBody loads the
 * label texts and combo choices from a properties resource, so it must run before initialize.
 * initialize copies the preference values from the document into the widgets. serializeFormToDOM
 * writes them back as children of a "preferences" element. The xal menu row is shown only while
 * the menu style combo reads "xal", and this is checked again after each menu style selection and
 * at the end of initialize.
 */
package com.obnonor.editors.ref.section.general;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.util.RefHelp;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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

public class GeneralSection extends GenericSection {
	/**
	 * Property keys whose values are comma-separated combo choices, read by parseComboData.
	 */
	private static final String DOCUMENT_DISPLAY_STYLE = "document.display";
	private static final String MENU_STYLE = "system.menu.style";
	private static final String COMMANDBAR_LOCATION = "command.bar.location";

	private CCombo documentDisplay = null;
	private CCombo systemMenuStyle = null;
	private CCombo commandBarLocation = null;
	private Button showStatusBar = null;
	private Text menuXal = null;
	private Label menuLabel = null;
	private Button menuButton = null;
	private Properties config = null;
	/**
	 * The leading slash makes getResourceAsStream resolve this as an absolute classpath path, not
	 * one relative to the package.
	 */
	private static final String configName = "/com/obnonor/editors/ref/section/general/GeneralSection.properties";

	public void createSectionBody(Composite composite) {
		this.config = new Properties();
		try {
			// An IOException is only printed, and the section is still built with whatever
			// properties were read.
			this.config.load(this.getClass().getResourceAsStream(configName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		// This one GridData object is set on all three combos, so any change to it affects all of
		// them.
		GridData gdForTabs = new GridData(GridData.FILL_HORIZONTAL);
		gdForTabs.minimumWidth = 80;

		_formToolkit.createLabel(composite, this.config.getProperty("document.display.title"));
		this.documentDisplay = new CCombo(composite, SWT.BORDER | SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
		this.parseComboData(DOCUMENT_DISPLAY_STYLE, this.documentDisplay);
		this.documentDisplay.addSelectionListener(new GenericListener(this));
		this.documentDisplay.setLayoutData(gdForTabs);
		_formToolkit.adapt(this.documentDisplay);

		// Create a dummy label
		_formToolkit.createLabel(composite, "");

		_formToolkit.createLabel(composite, this.config.getProperty("command.bar.loaction.title"));
		this.commandBarLocation = new CCombo(composite, SWT.BORDER | SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
		this.parseComboData(COMMANDBAR_LOCATION, this.commandBarLocation);
		this.commandBarLocation.addSelectionListener(new GenericListener(this));
		this.commandBarLocation.setLayoutData(gdForTabs);
		_formToolkit.adapt(this.commandBarLocation);

		// Create a dummy label
		_formToolkit.createLabel(composite, "");

		_formToolkit.createLabel(composite, this.config.getProperty("system.menu.style.title"));
		this.systemMenuStyle = new CCombo(composite, SWT.BORDER | SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
		this.systemMenuStyle.setLayoutData(gdForTabs);
		this.parseComboData(MENU_STYLE, this.systemMenuStyle);
		// The menu style combo gets its own listener instead of GenericListener because a
		// selection must also show or hide the xal row.
		this.systemMenuStyle.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				GeneralSection.this.fireDirtyChange();
				GeneralSection.this.setMenuRowVisible();
			}

		});
		_formToolkit.adapt(this.systemMenuStyle);

		// Create a dummy label
		_formToolkit.createLabel(composite, "");

		menuLabel = _formToolkit.createLabel(composite, this.config.getProperty("menu.xal.display.title"));
		menuXal = _formToolkit.createText(composite, "");
		menuXal.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		menuXal.addModifyListener(new GenericListener(GeneralSection.this));
		menuButton = _formToolkit.createButton(composite, "Browse...", SWT.NONE);
		menuButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				RefHelp.browseApplicationURLWebAppPath(menuXal, GeneralSection.this._parentFormPage, new String[] { "xal" }, "Select a xal file.", "Select a xal file",
						"Select a xal file");
				// for make the '*' sign
				GeneralSection.this.fireDirtyChange();
			}
		});

		this.showStatusBar = this.createCheckBox(composite, this.config.getProperty("show.status.bar.title"));
		this.showStatusBar.addSelectionListener(new GenericListener(this));
		// The combo has no text yet, so this first call hides the xal row.
		setMenuRowVisible();
	}

	public void setMenuRowVisible() {
		// The match is exact and case-sensitive, so "XAL" or " xal" keeps the row hidden.
		setMenuRowVisible(this.systemMenuStyle.getText().equals("xal"));
	}

	private void setMenuRowVisible(boolean isVisible) {
		this.menuLabel.setVisible(isVisible);
		this.menuXal.setVisible(isVisible);
		this.menuButton.setVisible(isVisible);
	}

	private void parseComboData(String dataConfigName, CCombo combo) {
		String availableItems = this.config.getProperty(dataConfigName);
		// The split does not trim, so "a, b" gives the items "a" and " b". The key must be
		// present, because a null value cannot be split.
		String[] items = availableItems.split(",");
		for (int i = 0; i < items.length; i++) {
			combo.add(items[i]);
		}
	}

	/**
	 * This writes into widgets built by createSectionBody, so that method must have run first.
	 */
	public void initialize(Document doc) {
		String pageStyle = XmlParser.getStringValue(doc, "pageStyle");
		String menuStyle = XmlParser.getStringValue(doc, "menuStyle");
		String commandbarLocation = XmlParser.getStringValue(doc, "commandbarLocation");
		boolean statusbarVisible = XmlParser.getBooleanValue(doc, "statusbarVisible");
		String xalMenu = XmlParser.getStringValue(doc, "xalMenu");

		this.documentDisplay.setText(pageStyle);
		this.systemMenuStyle.setText(menuStyle);
		this.commandBarLocation.setText(commandbarLocation);
		this.showStatusBar.setSelection(statusbarVisible);
		this.menuXal.setText(xalMenu);
		// Runs after the menu style is set, so a stored "xal" style makes the menu path row
		// visible.
		setMenuRowVisible();
	}

	public void serializeFormToDOM(Document doc) {
		Element preferencesElement = RefHelp.getOrCreateTag(doc, "preferences");

		XmlParser.setStringValue(doc, preferencesElement, "pageStyle", this.documentDisplay.getText());
		XmlParser.setStringValue(doc, preferencesElement, "menuStyle", this.systemMenuStyle.getText());
		XmlParser.setStringValue(doc, preferencesElement, "xalMenu", this.menuXal.getText());
		XmlParser.setStringValue(doc, preferencesElement, "commandbarLocation", this.commandBarLocation.getText());
		// The checkbox state is stored as the text "true" or "false".
		XmlParser.setStringValue(doc, preferencesElement, "statusbarVisible", this.showStatusBar.getSelection() ? "true" : "false");
	}

	/**
	 * A standalone entry point that loads a properties resource and then discards it, without
	 * building any UI.
	 */
	public static void main(String[] args) {
		Properties props = new Properties();
		String configName = "/com/obnonor/editors/ref/sections/GeneralSection.properties";
		try {
			props.load(GeneralSection.class.getClass().getResourceAsStream(configName));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}

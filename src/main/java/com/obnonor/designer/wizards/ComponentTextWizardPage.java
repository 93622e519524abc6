/*
 * Shows a multi-line, word-wrapped text box seeded with the element's current text and mirrors
 * every edit into a plain string that the owning wizard reads through getText. The seed comes from
 * the title attribute for window and dialog elements, otherwise from the oldValue passed to the
 * constructor, otherwise from the element's own text.
 */
package com.obnonor.designer.wizards;

import com.obnonor.client.ClientEvent;
import com.obnonor.client.mco.McoContainer;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ComponentTextWizardPage extends WizardPage {

	public class TextChangeListener {
		public void onTextChange() {
			
			ClientEvent ce = McoContainer.getClientSessionFromMco(this).getEventHandler().getClientEvent();
			
			_componentText = ce.getParameter("text");
			
	    }
	}

	private ElementModel _elementModel				= null;
	private StyledText _text 						= null;
	/**
	 * Starts as "" so getText returns an empty string when no seed value exists or createControl
	 * has not run yet.
	 */
	private String _componentText 					= "";
	private String oldValue							= null;
	
	public ComponentTextWizardPage(ElementModel model) {
		super("Servlet Parameter");
		setTitle("Create Servlet Parameter");
		setDescription("Enter servlet parameter name and value.");
		_elementModel = model;
	}

	public ComponentTextWizardPage(ElementModel model, String oldValue) {
		super("Servlet Parameter");
		setTitle("Create Servlet Parameter");
		setDescription("Enter servlet parameter name and value.");
		_elementModel = model;
		this.oldValue = oldValue;
	}
	

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		parent.setLayout(layout);
		
		// Create parameter text box
		_text = new StyledText(parent, SWT.MULTI | SWT.BORDER);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 220;
		gd.widthHint = 300;
		_text.setLayoutData(gd);
		_text.setWordWrap(true);
		_text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Copies each edit into a field, so getText returns the current text without
				// reading the widget.
				_componentText = _text.getText();
			}
		});
		
		/* windows and dialogs take their text from the title attribute */
		String localName = _elementModel.getLocalName();
		String value = "";
		
		// Example: a "dialog" element ignores oldValue and reads "title", while a "button" element
		// with oldValue "OK" shows "OK" instead of its stored text.
		if(localName.equals("window") || localName.equals("dialog"))
			value = _elementModel.getAttribute("title");
		else {
			if(oldValue != null) 
				value = oldValue;
			else
				value = _elementModel.getElementText();
		}
		
		// A null seed leaves the box empty and keeps _componentText at "".
		if(value != null) {
			_componentText = value;
			_text.setText(value);
		}

		setControl(_text);
	}

	public String getText() {
		return _componentText;
	}
}

/*
 * Wizard page with a text field for an MCO id, a live preview of the resulting mco tag and
 * validation against the designer's file document. Each edit copies the trimmed id into the event
 * model as the handler id and as handler text "mco:" plus the id, then redraws the preview and
 * revalidates. The page is complete only when the id is not blank and no element in the document
 * already uses it.
 */
package com.obnonor.arex.wizards.data.mco;

import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

public class ConfigAraxMCOWizardPage extends WizardPage {

	public static final String PAGE_NAME = "ConfigAraxMCOWizardPage";
	private static final String PAGE_TITLE = "Config ID";
	private static final String PAGE_DESCRIPTION = "Choose the MCO ID that will be used in the data source.";

	private EventModel eventModel;
	
	private Text mcoIDText;
	private Label mcoPreview;
	private Document designerDocument;
	
	public ConfigAraxMCOWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		this.eventModel = eventModel;
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		// The document is captured once; if it is null, validatePage skips the duplicate-id check.
		designerDocument = eventModel.getElementModel().getDesigner().getFileDocument();
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout gl = null;
		GridData gd = null;

		// master composite
		gl = new GridLayout(2, false);
		control.setLayout(gl);
		gd = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(gd);

		// contribute stuff to the control..
		createMCOIDControls(control);

		// set control
		setControl(control);
	}

	protected void createMCOIDControls(Composite parent) {
		Label label = null;
		GridLayout gl = null;
		GridData gd = null;

		// configure MCO
		label = new Label(parent, SWT.LEFT);
		label.setText("Configure the MCO");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		label.setLayoutData(gd);
		SWTUtil.setBold(label);

		// composite
		Composite comp = new Composite(parent, SWT.NONE);
		gl = new GridLayout(2, false);
		// Zero margins keep the nested controls lined up with the heading, with only the 5-pixel
		// indent set below.
		gl.marginWidth = 0;
		gl.marginHeight= 0;
		comp.setLayout(gl);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.horizontalIndent=5;
		comp.setLayoutData(gd);

		// descriptive label
		label = new Label(comp, SWT.WRAP);
		label.setText("Choose the id of the MCO tag that will be used to indentify this class");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		label.setLayoutData(gd);

		// id label
		label = new Label(comp, SWT.NONE);
		label.setText("MCO ID:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);

		// id text
		mcoIDText = new Text(comp, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mcoIDText.setLayoutData(gd);
		mcoIDText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				// Surrounding whitespace is trimmed for the model and the preview, and
				// validation checks the trimmed text as well.
				String mcoID = ((Text)e.widget).getText().trim();
				eventModel.setHandlerID(mcoID);
				eventModel.setHandlerText("mco:"+mcoID);
				// The preview always uses the openxal namespace, whatever namespace the collector
				// found.
				mcoPreview.setText("<mco:mco xmlns:mco=\"http://openxal.org/core/mco\" id=\""+mcoID+"\" src=\""+
						eventModel.getObject()+"\"/>");
				validatePage();
			}
		});

		// label, dynamic preview
		label = new Label(comp, SWT.LEFT);
		label.setText("MCO Tag Preview:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);

		mcoPreview = new Label(comp, SWT.WRAP);
		gd = new GridData(GridData.FILL_BOTH);
		mcoPreview.setLayoutData(gd);
		// The text field is still empty here, so the first preview shows an empty id.
		mcoPreview.setText("<mco:mco xmlns:mco=\"http://openxal.org/core/mco\" "+
				"id=\""+mcoIDText.getText()+"\" "+
				"src=\""+eventModel.getObject()+"\"/>");
	}

	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);
		if(visible){
			// Validating on show flags an empty id at once, so Finish stays disabled before
			// anything is typed.
			validatePage();
		}
	}

	protected void validatePage() {
		// check if the id is valid..
		String text = mcoIDText.getText();
		if((text == null || text.trim().length()==0)){
			setErrorMessage("Please specify a valid id.");
			setPageComplete(false);
		}else if(designerDocument != null && NodeUtil.getElementById(designerDocument, text.trim())!=null){
			// The message quotes the raw text, including any surrounding whitespace.
			setErrorMessage("ID '"+mcoIDText.getText()+"' is already defined, please specify different id.");
			setPageComplete(false);			
		}else{
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
}

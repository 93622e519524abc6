/*
 * Builds a form with an ID field and a label that previews the resulting mco tag. Each edit trims
 * the ID and stores it in the shared EventModel as the handler ID and as "mco:"+id handler text.
 * It then refreshes the preview and revalidates. The checks reject a blank ID, text that
 * IDGenerator.isValidStringValue refuses, and an ID already used in the designer document. Any
 * failure keeps the page incomplete so Finish stays disabled.
 */
package com.obnonor.designer.wizards.data.mco;

import com.obnonor.common.utils.IDGenerator;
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

/**
 *
 * The page assigning the ID for the mco tag.
 *
 */
public class ConfigJavaMCOWizardPage extends WizardPage {

    public static final String PAGE_NAME = "ConfigJavaMCOWizardPage";
    private static final String PAGE_TITLE = "Config ID";
    private static final String PAGE_DESCRIPTION = "Choose the MCO ID that will be used in the data source.";
    private EventModel eventModel;
    private Text mcoIDText;
    private Label mcoPreview;
    private Document designerDocument; // the designer document

    public ConfigJavaMCOWizardPage(EventModel eventModel) {
        super(PAGE_NAME);
        this.eventModel = eventModel;
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESCRIPTION);

        // The document is read once, here; if it is null, validatePage skips the duplicate-ID
        // check.
        this.designerDocument = eventModel.getElementModel().getDesigner().getFileDocument();
    }

    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        createMCOIDControls(container);

        setControl(container);
    }

    /**
     * Create the MCO ID controls and the tag preview.
     */
    protected void createMCOIDControls(Composite parent) {

        Label label = new Label(parent, SWT.LEFT);
        label.setText("Configure the MCO");

        // Spanning both columns of the two-column parent grid puts the bold heading on a row of
        // its own.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        label.setLayoutData(gd);

        SWTUtil.setBold(label);

        // create the controls
        Composite eventComp = new Composite(parent, SWT.NONE);
        // Zero margins keep the nested label/field grid flush with the heading; the indent of 5 on
        // its layout data offsets the whole group slightly.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        eventComp.setLayout(layout);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        gd.horizontalIndent = 5;
        eventComp.setLayoutData(gd);

        // info text
        Label infoLabel = new Label(eventComp, SWT.WRAP);
        infoLabel.setText("Choose the id of the MCO tag that will be used to indentify this class");
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        infoLabel.setLayoutData(gd);

        // mco id
        label = new Label(eventComp, SWT.NONE);
        label.setText("MCO ID:");

        mcoIDText = new Text(eventComp, SWT.BORDER);
        mcoIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mcoIDText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Trimmed before storing: typing " abc " stores handler ID "abc" and handler text
                // "mco:abc". validatePage reads the untrimmed field text instead.
                String id = ((Text)e.widget).getText().trim();
                eventModel.setHandlerID(id);
                eventModel.setHandlerText("mco:"+id);
                
                // update the preview
                mcoPreview.setText("<mco:mco xmlns:mco=\"http://openxal.org/core/mco\" id=\""+id+"\" src=\""+eventModel.getObject()+"\"/>");

                // Page completion is recomputed on every change, so the Finish button tracks the
                // current text.
                validatePage();
            }

        });

        // mco tag preview
        label = new Label(eventComp, SWT.NONE);
        label.setText("MCO Tag Preview:");

        // The listener above uses this label; it is assigned before any edit can fire, because
        // nothing sets the field's text earlier.
        mcoPreview = new Label(eventComp, SWT.NONE);
        mcoPreview.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // At creation the field is empty, so the preview shows id="" until the user types.
        mcoPreview.setText("<mco:mco xmlns:mco=\"http://openxal.org/core/mco\" id=\""+mcoIDText.getText()+"\" src=\""+eventModel.getObject()+"\"/>");
    }

    /**
     * Validating on show makes an empty field report its error and disable Finish as soon as the
     * page appears, before any typing.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible) {
            validatePage();
        }
    }

    /**
     * Checks run in order and the first failure sets the message: "" fails the blank check; a
     * non-blank value then goes to isValidStringValue, and only then to the document lookup.
     */
    protected void validatePage() {
        String id = mcoIDText.getText();
        if((id == null) || (id.trim().length() == 0)) {
            setErrorMessage("Please specify a valid id.");
            setPageComplete(false);
        } else if (!IDGenerator.isValidStringValue(id)) {
            setErrorMessage("ID '"+id+"' is not a valid string, contains invalid white space.");
            setPageComplete(false);
        } else if ((this.designerDocument != null) && !IDGenerator.isValidID(id, this.designerDocument)) {
            // The message quotes the raw, untrimmed field text.
            setErrorMessage("ID '"+mcoIDText.getText()+"' is already defined, please specify different id.");
            setPageComplete(false);
        } else {
            // A null message clears any earlier error from the page header.
            setErrorMessage(null);
            setPageComplete(true);
        }
    }
}

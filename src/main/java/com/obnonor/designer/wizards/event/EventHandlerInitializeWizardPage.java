package com.obnonor.designer.wizards.event;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.wizards.FileDialogWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

/**
 * Wizard page for specifying the handler configuration information.
 */
public class EventHandlerInitializeWizardPage extends WizardPage {
	/**
	 * The Browse dialog lists only files that match this filter.
	 */
	protected final String[] USE_FILE_EXTENSIONS = FileDialogWizard.XML_FILE_FILTER;
	
	/** the eventModel for this page */
	protected EventModel eventModel;
	
	/** flag for whether a specific event was chosen */
	protected boolean eventSpecified = false;
	
	/** flag for whether a handler has been chosen via selection or specification */
	protected boolean handlerSpecified = false;

	/** the panel for the handler configuration information group */
	protected Group createHandlerPanel;

	/** the radio button for specifying the handler */
	protected Button specifyButton;
	
	/** the text box for specifying the handler */
	protected Text specifyText;
	
	/** the radio button for using a file for the handler */
	protected Button useFileButton;
	
	/** the text box for using a file for the handler */
	protected Text useFileText;
	
	/** the browse button for using a file for the handler */
	protected Button browseButton;
	
	/** the radio button for selecting from existing handlers */
	protected Button selectExistingButton;

	/**
	 * Constructor.
	 * 
	 * @param eventModel the event wizard model
	 */
	public EventHandlerInitializeWizardPage(EventModel eventModel) {
		super("EventWizardInitialPage");
		this.eventModel = eventModel;
		setTitle(EventMessages.EventWizardInitialPage_title);
		setDescription(EventMessages.EventWizardInitialPage_description);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// create the page composite
		Composite pageComposite = new Composite(parent, SWT.NONE);
		// Two columns: a caption in the left column and its value in the right one.
		pageComposite.setLayout(new GridLayout(2, false));	

		// create the component controls
		Label componentLabel = new Label(pageComposite, SWT.LEFT);
		componentLabel.setText(EventMessages.EventWizardInitialPage_eventGroupComponent);
		
		componentLabel = new Label(pageComposite, SWT.LEFT);
		componentLabel.setText(eventModel.getComponent());
		componentLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// create the event label
		Label eventLabel = new Label(pageComposite, SWT.LEFT);
		eventLabel.setText(EventMessages.EventWizardInitialPage_eventGroupEvent);
		
		// create the event controls
		eventLabel = new Label(pageComposite, SWT.LEFT);
		// The event value label stays blank when no event has been chosen.
		if (eventModel.getEvent() != null) {
			String event = eventModel.getEvent();
			eventLabel.setText(event);
		}
		
		eventLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// create a panel for the configure handler details
		createHandlerPanel = new Group(pageComposite, SWT.NONE);
		createHandlerPanel.setText(EventMessages.EventWizardInitialPage_configGroupTitle);
		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		createHandlerPanel.setLayout(layout);
		// The configuration group spans both page columns and uses three columns of its own for
		// label, field and button.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);	
		createHandlerPanel.setLayoutData(gridData);

		// create the select existing button
		selectExistingButton = new Button(createHandlerPanel, SWT.RADIO);
		selectExistingButton.setText(EventMessages.EventWizardInitialPage_configGroupSelectButton);
		selectExistingButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// update the controls
				specifyText.setEnabled(false);
				useFileText.setEnabled(false);
				browseButton.setEnabled(false);
				setPageComplete(true);
			}
		});
		
		// handle double-click as next
		selectExistingButton.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// move to the next page
				getWizard().getContainer().showPage(getNextPage());
			}
		});
		
		GridData handlerGridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		// horizontalSpan is set to 5, which overrides the span of 3 given to the constructor.
		handlerGridData.horizontalSpan = 5;
		selectExistingButton.setLayoutData(handlerGridData);
		Label selectInstructions = new Label(createHandlerPanel, SWT.WRAP);
		GridData selectInstructionsData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		selectInstructionsData.horizontalIndent = 20;
		selectInstructionsData.widthHint = 300;
		selectInstructions.setLayoutData(selectInstructionsData);
		selectInstructions.setText(EventMessages.EventWizardInitialPage_configGroupSelectDescription);
		
		// create the specify button
		specifyButton = new Button(createHandlerPanel, SWT.RADIO);
		specifyButton.setText(EventMessages.EventWizardInitialPage_configGroupSpecify);
		if (EventHelper.isNXMLType(eventModel.getProject())) {
			specifyButton.setText(EventMessages.EventWizardInitialPage_configGroupSpecify_nxml);
		}
		specifyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// update the controls
				specifyText.setEnabled(true);
				useFileText.setEnabled(false);
				browseButton.setEnabled(false);	
				String specifyString = specifyText.getText();
				eventModel.setHandlerText(specifyString);
				// The page is complete only when the field is non-empty, because an empty handler
				// text cannot go to the summary.
				setPageComplete(specifyString != null && specifyString.length() > 0);
			}
		});
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);	
		specifyButton.setLayoutData(gridData);
		
		// create the handler label
		Label handlerLabel = new Label(createHandlerPanel, SWT.LEFT);
		handlerLabel.setText(EventMessages.EventWizardInitialPage_configGroupHandler);	
		GridData labelGridData = new GridData();
		labelGridData.horizontalIndent = 20;
		handlerLabel.setLayoutData(labelGridData);
		
		// create the content assist				
		SpecifyHandlerContentProposalProvider specifyHandlerProvider = new SpecifyHandlerContentProposalProvider(eventModel);
		// Wrapping the field in a FillLayout composite lets the text fill the cell.
		Composite comp = new Composite(createHandlerPanel, SWT.NO_FOCUS);
		comp.setLayout(new FillLayout());
		
		// fill up remaining horizontal space
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		comp.setLayoutData(gridData);
		
		// create the handler control
		specifyText = new Text(comp, SWT.LEFT | SWT.BORDER);
		specifyText.setEnabled(false);
		// The same provider object supplies the proposals and also the way a chosen proposal is
		// applied to the field.
		new ContentAssistCommandAdapter(specifyText, specifyHandlerProvider, specifyHandlerProvider, null, EventConstants.AUTO_ACTIVATION_CHARACTERS, true);
		specifyText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.getSource();
				String textValue = text.getText();
				eventModel.setHandlerText(textValue);
				setPageComplete(textValue != null && textValue.length() > 0);		
			}
		});
		
		// create the use file button
		useFileButton = new Button(createHandlerPanel, SWT.RADIO);
		String useExistingFileForNXML = EventMessages.EventWizardInitialPage_configGroupFile;
		// The label for the file option is adjusted to the project's type before it is shown.
		String updatedFormatedText = EventHelper.getXUpdateMessage(eventModel.getProject(), useExistingFileForNXML);
		useFileButton.setText(updatedFormatedText);
		useFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// update the controls
				specifyText.setEnabled(false);
				useFileText.setEnabled(true);
				browseButton.setEnabled(true);
				String textValue = useFileText.getText();
				eventModel.setHandlerText(textValue);
				setPageComplete(textValue != null && textValue.length() > 0);	
			}
		});
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);	
		useFileButton.setLayoutData(gridData);
		
		// create the filename label
		Label filenameLabel = new Label(createHandlerPanel, SWT.LEFT);
		filenameLabel.setText(EventMessages.EventWizardInitialPage_configGroupFilename);	
		labelGridData = new GridData();
		labelGridData.horizontalIndent = 20;
		filenameLabel.setLayoutData(labelGridData);
		
		// create the content assist				
		FileHandlerContentProposalProvider fileHandlerProvider = new FileHandlerContentProposalProvider(eventModel);
		comp = new Composite(createHandlerPanel, SWT.NONE);
		comp.setLayout(new FillLayout());

		// fill up remaining horizontal space
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gridData);

		// create the handler control
		useFileText = new Text(comp, SWT.LEFT | SWT.BORDER);
		useFileText.setEnabled(false);
		new ContentAssistCommandAdapter(useFileText, fileHandlerProvider, fileHandlerProvider, null, EventConstants.AUTO_ACTIVATION_CHARACTERS, true);
		useFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.getSource();
				String textValue = text.getText();
				eventModel.setHandlerText(textValue);
				setPageComplete(textValue != null && textValue.length() > 0);		
			}
		});
		
		// create the browse button
		browseButton = new Button(createHandlerPanel, SWT.PUSH);
		browseButton.setEnabled(false);
		browseButton.setText(EventMessages.EventWizardInitialPage_configGroupBrowse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Completeness is checked again after the dialog, because cancelling it leaves the
				// field as it was.
				chooseFile();
				String textValue = useFileText.getText();
				setPageComplete(textValue != null && textValue.length() > 0);	
			}
		});

		// set the overall control for the page
		setControl(pageComposite);	
		
		// if previously set, set it back
		if ((eventModel.getHandlerText() != null) && (eventModel.getHandlerText().length() > 0)) {
			specifyButton.setSelection(true);
			specifyText.setEnabled(true);
			specifyText.setText(eventModel.getHandlerText());
		}
	}

	/**
	 * Get the next page based on the selected option.
	 * 
	 * @return the next page
	 */
	public IWizardPage getNextPage() {
		// go to the summary when a handler is specified or a file is used, otherwise pass through
		if (specifyButton.getSelection() || useFileButton.getSelection()) {
			return getWizard().getPage("EventHandlerSummaryWizardPage");
		} else {
			return super.getNextPage();
		}
	}
	
	 /**
	  * Presents the file dialog to the user to select a file.
	  */
	public void chooseFile() {
		FileDialogWizard dialogWizard = new FileDialogWizard();
		dialogWizard.setFilters(USE_FILE_EXTENSIONS);
		IWorkbench workbench = PlatformUI.getWorkbench();
		StructuredSelection structuredSelection = new StructuredSelection(eventModel.getProject());
		dialogWizard.init(workbench.getActiveWorkbenchWindow().getWorkbench(), structuredSelection);
		int status = new WizardDialog(Display.getCurrent().getActiveShell(), dialogWizard).open();
		if (status == Window.OK) {
			// The dialog returns either a selected resource or a typed path. A selected resource
			// is used only when it is a file, stored as a path relative to the application.
			if (!dialogWizard.getUseTextBox()) {
				IResource resource = dialogWizard.getSelectedResource();
				// use the app relative path of the chosen file
				if (resource instanceof IFile) {
					String path = FileUtil.convertFileToAppRelativeString(resource);
					useFileText.setText(path);
				}
			} else {
				// use the path typed into the dialog's text box
				String textBoxPath = dialogWizard.getTextBoxString();
				useFileText.setText(textBoxPath);
			}

		}
	}
	
	public boolean canFinish() {
		// Finishing is blocked while "select existing" is chosen, because that path still needs
		// its later pages.
		if (selectExistingButton.getSelection() || !isPageComplete()) {
			return false;
		}
		return true;
	}
}

package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wizard page where the user either creates a new MCO ID or picks an existing one, and then
 * chooses an event of the current tag. setDesigner, setTagName, setNamespaceName, setEventName and
 * setMcoMethodWizardPage feed it state that createControl and validation read, so they are called
 * before the page is built. Every widget change calls updateStatus, which sets the error message
 * and marks the page complete only when the message is null. Each ID that passes validation is
 * forwarded to the method page.
 */
public class AddMcoEventDefinitionWizardPage extends WizardPage {
	
    /**
     * Shown when the page is first built, so the page starts incomplete.
     */
    private static final String ENTER_VALID_MCO_ID = "Please enter a valid MCO id";
	private Text _id = null;
	private Combo _existingIds = null;
	private Combo _eventNames = null;
	private Button _createTag = null;
    private Button _useExistingTag = null;
    /**
     * The tag name labels the event combo and, with the namespace, selects which schema events are
     * listed; both must be set before createControl.
     */
    private String _tagName = null;
	private String _namespaceName = null;
    /**
     * Optional event that is preselected once the event list is filled.
     */
    private String _eventName = null;
    /**
     * Receives each ID that passes validation, so it must be set before the first ID check
     * succeeds.
     */
    private AddMcoEventMethodWizardPage _mcoMethodWizardPage = null;
    private Designer _designer = null;
    
	public Designer getDesigner() {
		return _designer;
	}
	
	public void setDesigner(Designer designer) {
		this._designer = designer;
	}
	
	public AddMcoEventDefinitionWizardPage(String pageName) {
		this(pageName, null);
	}
	
	public AddMcoEventDefinitionWizardPage(String pageName, Designer designer) {
		super(pageName);
		this._designer = designer;
		setTitle("Event Wizard - Managed Client Object");
		setDescription("This dialog creates a mapping between a reference to a Managed Client Object " +
				"(MCO) and an event. Create a new MCO ID, or select an existing one, then select a " +
				"component event to assign the MCO to.");
	}

	public void createControl(Composite parent) {
		Composite pageComposite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		pageComposite.setLayout(layout);
		
        //
        // Create the New event tag section
        //
		this.createLabel(pageComposite, "New MCO ID:");
		
		// Choosing create mode disables the existing-ID combo, enables the text field and
		// revalidates.
		_createTag = new Button(pageComposite, SWT.RADIO);
		_createTag.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				_existingIds.setEnabled(false);
				_id.setEnabled(true);
				updateStatus();
			}

			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		// Create mode is the default, which is why the existing-ID combo starts disabled further
		// below.
		_createTag.setSelection(true);
		
		_id = new Text(pageComposite, SWT.BORDER);
		_id.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_id.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus();
			}
		});

        //
        // Create the Existing event tag section
        //
		this.createLabel(pageComposite, "Existing MCO ID:");
		
		_useExistingTag = new Button(pageComposite, SWT.RADIO);
		// Choosing existing mode does the opposite: combo on, text field off, then revalidates.
		_useExistingTag.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				_existingIds.setEnabled(true);
				_id.setEnabled(false);
				updateStatus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		_existingIds = new Combo(pageComposite, SWT.READ_ONLY);
		_existingIds.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_existingIds.setEnabled(false);
		_existingIds.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateStatus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		this.createLabel(pageComposite, "<" + _tagName + "> Event:");
		_eventNames = new Combo(pageComposite, SWT.READ_ONLY);
		_eventNames.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_eventNames.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateStatus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// Replaces the layout data set above so the event combo spans both grid columns.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		_eventNames.setLayoutData(gd);

		// initialize it to something.
		this.updateStatus(ENTER_VALID_MCO_ID);
		
		// The control is set before the combos are filled; initializing the ID combo may still
		// disable the existing radio.
		this.setControl(pageComposite);
		
        //
        //	Initialization
        //
        this.initializeEventCombobox();
		this.initializeMcoIdCombobox();
	}
	
	private void createLabel(Composite parent, String name) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(name);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
	}
	
    //
    //	This initialization method searches for the event names for that component, based upon the
    //  schema for the component type.
    //	The event names of the tagName are taken from the schema parser of the namespace
    //	in the project's schema repository.
    //
    private void initializeEventCombobox() {
		// The schema parser for the namespace supplies the event names of the tag; without a
		// repository the list stays empty.
		SchemaRepository schemaRepository = SchemaManager.getSchemaRepository(_designer.getProject());
		if (schemaRepository != null) {
            Vector events = schemaRepository.getSchemaParser(_namespaceName).getEventNames(_tagName);
            for (int i = 0; i < events.size(); i++) {
				_eventNames.add((String)events.elementAt(i));
			}
		}
        if (_eventName != null) {
			// On a read-only SWT combo this has effect only when the name is one of the listed
			// events.
			this._eventNames.setText(_eventName);
		}
	}
	
    //
    //  initializeMcoIdCombobox()
    //  -- If MCO's have already been declared in the application, list the ID's of all of them
    //		that have a non-empty id attribute. If there are no MCO's defined in the application,
    //		then only the create MCO radio button should be available 
    //
	private void initializeMcoIdCombobox() {
        // "//mco" matches mco elements at any depth in the designer's file element.
        NodeList nl = XPathUtil.evaluate("//mco", _designer.getRootElement().getFileElement());
        for (int i = 0; nl != null && i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element) {
                String id = ((Element)n).getAttribute("id");
                // DOM returns "" for a missing attribute, so the length check excludes MCOs
                // without an id.
                if (id != null && id.length() != 0) {
					_existingIds.add(id);
				}
			}
		}
		// if there are no existing ids (mco_ids), only the create id radio button should be enabled
		// (the default)
		if (_existingIds.getItemCount() == 0) {
			_useExistingTag.setEnabled(false);
		}
	}
	
	private void updateStatus() {
        String t;
		// For example, in create mode typing "orders" while "orders" is already listed gives the
		// duplicate error, and the ID is not forwarded.
		if (_createTag.getSelection()) {
			t = _id.getText();
			if (t == null || t.length() == 0) {
                this.updateStatus("Please enter a valid Managed Client Object ID.");
				return;
			}
			else if (isDuplicateId(t)) {
				this.updateStatus("Managed Client Object ID already exists please select below.");
				return;
			}
			// The ID is forwarded as soon as it is valid, even if no event has been chosen yet.
			_mcoMethodWizardPage.updateIdString(t);
		} else {
			// "Existing Event Tag" radio button selected
			t = this._existingIds.getText();
			if (t == null || t.length() == 0) {
				this.updateStatus("Please select a Managed Client Object ID.");
				return;
			}
			_mcoMethodWizardPage.updateIdString(t);
		}
		
		// Validate the event name
		t = _eventNames.getText();
        // The page becomes complete only when an ID check has passed and an event is selected.
        if( t == null || t.length() == 0){
            updateStatus("Please select an event.");
        }
        else{
		    updateStatus(null);
        }
	}
	
    //
    //	This method walks the items in the combobox (holding the mco ids) and determines if the id
    //	is already taken or not
    //
	public boolean isDuplicateId(String id) {
		boolean returnValue = false;
		String[] items = _existingIds.getItems();
		for (int i = 0; i < items.length; i++) {
			if (id.equals(items[i])) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
	
	/**
	 * A null message clears the error and completes the page; any text marks the page incomplete.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	public boolean getCreateNewMco() {
        return _createTag.getSelection();
	}
	
	/**
	 * Reads whichever input the selected radio mode enables.
	 */
	public String getMcoId() {
		String id = "";
		if (_createTag.getSelection()) {
			id = _id.getText();
		} else {
			id = _existingIds.getText();
		}
		return id;
	}
	
	public String getEventName() {
		return _eventNames.getText();
	}
	
	public void setEventName(String eventName) {
		this._eventName = eventName;
	}
	
	public String getTagName() {
		return _tagName;
	}
	
	public void setTagName(String tagName) {
		this._tagName = tagName;
	}
	
	public String getNamespaceName() {
		return _namespaceName;
	}
	
	public void setNamespaceName(String namespaceName) {
		this._namespaceName = namespaceName;
	}
	
	public void setMcoMethodWizardPage(AddMcoEventMethodWizardPage page) {
		this._mcoMethodWizardPage = page;
	}

}

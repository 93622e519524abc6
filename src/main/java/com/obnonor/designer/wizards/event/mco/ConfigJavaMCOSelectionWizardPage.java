package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.xml.Document;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.JdtFlags;
import org.eclipse.jdt.ui.CodeGeneration;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The wizard page used to choose the MCO id and the handler method.
 * 
 */
public class ConfigJavaMCOSelectionWizardPage extends WizardPage {

	final private static String CONFIG_CLASS_NAME = "WizardTempType"; //$NON-NLS-1$
	final private static String PAGE_TITLE = "Choose Method"; //$NON-NLS-1$
	final private static String PAGE_DESCRIPTION = "Choose the MCO ID and method that will be used to handle this event."; //$NON-NLS-1$
	final private static String PAGE_NAME = "com.obnonor.designer.wizards.event.mco.ConfigJavaMCOSelectionWizardPage"; //$NON-NLS-1$

	// widgets
	private Text mcoIDText; // The id of the mco object
	private Label methodPreview; // A preview of a selected method
	private Text methodDescription; // A text box used or description of the selected method
	private EventModel eventModel; // The event model
	private Document designerDocument;
	private IType configType; // type to generate method template
	private IMethod configMethod; // placeholder method used when creating a new method
	private IMethod selectMethod; // the method chosen from the tree
	private IMethod currMethod; // the current chosen method
	private IType mco;
	private boolean isCreateMethod = true;
	private Tree methodsTree;
	private Label mcoPreview; // Preview of the mco created for this wizard.

	/**
	 * Constructor for ConfigJavaMCOSelectionWizardPage.
	 * 
	 * @param eventModel
	 */
	public ConfigJavaMCOSelectionWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		this.eventModel = eventModel;

		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		setPageComplete(false);

		String designerXml = eventModel.getElementModel().getDesigner().getRootElement().toString();
		try {
			designerDocument = ParserFactory.getParser().parseXml(designerXml);
		} catch (ParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Must run before the controls are built: it sets mco and currMethod, which initMethodsTree
		// and validatePage read.
		createConfigMethod();
		createMCOIDControls(container);
		SWTUtil.addSpacer(container, 2);

		createMethodControls(container);
		// The tree is filled from the handler type found in createConfigMethod; if that lookup
		// failed, mco is null and the tree stays empty.
		initMethodsTree(mco);
		validatePage();
		// Set the current control.
		setControl(container);
	}

	/**
	 * Create the method template used to collect the user code needed for this mco. The template lives in a
	 * temporary type in the package of the mco class.
	 */
	private void createConfigMethod() {
		IType type;
		try {
			// If the handler source is not found, findType returns null and no method template is
			// created.
			type =  JavaCore.create(eventModel.getProject()).findType(eventModel.getHandlerModel().getSource());			
			this.mco = type;
			if (type == null) {
				return;
			}
			IPackageFragment fPackageFragment = type.getPackageFragment();	
			String cuName = CONFIG_CLASS_NAME + ".java"; //$NON-NLS-1$
			
			ICompilationUnit cuType = fPackageFragment.getCompilationUnit(cuName);
			// The temporary compilation unit is reused when it is already there, so an earlier
			// stub left in the package is not overwritten.
			if (cuType == null || !cuType.exists()) {
				String lineDelimiter = StubUtility.getLineDelimiterUsed(fPackageFragment.getJavaProject());
				String cuContents = constructTypeStub(cuType, lineDelimiter);
				cuType = fPackageFragment.createCompilationUnit(cuName, cuContents, false, null);
				
			}
			
			this.configType = cuType.getType(CONFIG_CLASS_NAME);
			String event = this.eventModel.getEvent();
			// The event name becomes the placeholder method name, for example an event "onCommand"
			// gives "public void onCommand"; "doSomething" is used when there is no event.
			String methodName = "public void " + (event != null ? event : "doSomething"); //$NON-NLS-1$ //$NON-NLS-2$
			String contents = methodName + "() {}"; //$NON-NLS-1$
			// The lookup passes the full "public void ..." text as the method name, so it does not
			// match an existing method and createMethod is normally called.
			IMethod configMethod = configType.getMethod(methodName, new String[] {});
			if (configMethod == null || !configMethod.exists()) {
				// createMethod with force true replaces any member with the same signature instead
				// of failing.
				configMethod = configType.createMethod(contents, null, true, null);				
			} 
			
			this.configMethod = configMethod;
			// Create New Method is the default radio choice, so the placeholder starts as the
			// current method.
			this.currMethod = this.configMethod;
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Create the controls used to specify the mco id.
	 * 
	 * @param parent
	 */
	private void createMCOIDControls(Composite parent) {
		Label titleLbl = new Label(parent, SWT.LEFT);
		titleLbl.setText("Configure the MCO");
		titleLbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		SWTUtil.setBold(titleLbl);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.horizontalIndent = 5;
		composite.setLayoutData(gd);

		// Id section.
		Label description = new Label(composite, SWT.WRAP);
		description.setText("Choose the id of the MCO tag that will be used to indentify this class");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		description.setLayoutData(gd);

		Label mcoIDLabel = new Label(composite, SWT.NONE);
		mcoIDLabel.setText("MCO ID:"); //$NON-NLS-1$
		mcoIDText = new Text(composite, SWT.BORDER);

		String handlerEventId = this.eventModel.getHandlerID();
		if (handlerEventId != null) {
			mcoIDText.setText(handlerEventId);
		}

		// An id that is already known, as from an existing mco element, is locked; only an empty
		// id can be edited, and validatePage checks the id only while the field is enabled.
		boolean enable = (handlerEventId == null || handlerEventId.length() == 0);
		mcoIDText.setEnabled(enable);
		mcoIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mcoIDText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String text = ((Text) e.widget).getText().trim();
				eventModel.setHandlerID(text);
				// mcoPreview is created after this listener is added, so it must not fire before
				// the label exists; setText on line 179 happens before the listener is attached.
				mcoPreview.setText("<mco:mco id=\"" + text + "\"/>");
				validatePage();

			}
		});
		
		Label mcoPreviewLabel = new Label(composite, SWT.NONE);
		mcoPreviewLabel.setText("MCO Tag Preview:"); //$NON-NLS-1$
		mcoPreview = new Label(composite, SWT.NONE);
		mcoPreview.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mcoPreview.setText("<mco:mco id=\"" + mcoIDText.getText() + "\"/>");
	}

	/**
	 * Create a tree view of the class methods and a document area to show description of the method.
	 * 
	 * @param parent
	 */
	private void createMethodControls(Composite parent) {
		Label titleLbl = new Label(parent, SWT.LEFT);
		titleLbl.setText("Choose Method"); //$NON-NLS-1$
		titleLbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		SWTUtil.setBold(titleLbl);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.horizontalIndent = 5;
		composite.setLayoutData(gd);

		Label description = new Label(composite, SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// The width hint lets the wrapped label compute a sensible preferred width instead of one
		// long line.
		gd.widthHint = 300; // hack: allows label to wrap by shifting default size
		description.setText("Choose the method that will be used to handle the event "
						+ "either by creating a new method or selecting an existing one. "
						+ "The method name and parameters will be configured on the next screen.");
		description.setLayoutData(gd);

		final Button createMethodBt = new Button(composite, SWT.RADIO);
		createMethodBt.setSelection(true);
		createMethodBt.setText("Create New Method"); //$NON-NLS-1$
		createMethodBt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		createMethodBt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {

					isCreateMethod = true;
					methodsTree.setEnabled(false);
					// The tree is disabled first so updateSelectMethod clears selectMethod and the
					// preview before currMethod is switched to the placeholder.
					updateSelectMethod();
					currMethod = configMethod;
					validatePage();
				}
			}
		});
		createMethodBt.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				if (canFlipToNextPage()) {
					getWizard().getContainer().showPage(getNextPage());
				}
			}
		});

		Label createDescription = new Label(composite, SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.horizontalIndent = 10;
		gd.widthHint = 300; // hack: allows label to wrap by shifting default size
		createDescription.setText("By choosing \"create new Method\" a new method will be added to the " +
				      "MCO object and configured as the handler.");
		createDescription.setLayoutData(gd);

		final Button useExistingMethodRB = new Button(composite, SWT.RADIO);
		useExistingMethodRB.setText("Use Existing Method"); //$NON-NLS-1$
		useExistingMethodRB.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		useExistingMethodRB.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					isCreateMethod = false;
					methodsTree.setEnabled(true);
					// The tree is enabled first so updateSelectMethod takes up any item still
					// selected; with none, currMethod becomes null and validation asks for a
					// method.
					updateSelectMethod();
					currMethod = selectMethod;
					validatePage();
				}
			}
		});
		useExistingMethodRB.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				if (canFlipToNextPage()) {
					getWizard().getContainer().showPage(getNextPage());
				}
			}
		});

		createMethodsTree(composite);
		createSignaturePreview(composite);
	}

	private void createMethodsTree(final Composite parent) {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.horizontalIndent = 10;
		final Tree tree = new Tree(parent, SWT.SINGLE | SWT.BORDER);
		tree.setEnabled(false);
		tree.setLayoutData(gd);
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectMethod();
				currMethod = selectMethod;
				validatePage();
			}
		});
		tree.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				if (canFlipToNextPage()) {
					getWizard().getContainer().showPage(getNextPage());
				}
			}
		});
		this.methodsTree = tree;
	}

	/**
	 * update the select method if and only if the selection tree enabled
	 * 
	 */
	private void updateSelectMethod() {
		TreeItem[] items = this.methodsTree.getSelection();
		// Only a method item counts; the root item holds the IType, so selecting it clears the
		// selection.
		if (!this.methodsTree.getEnabled() || items.length <= 0 || !(items[0].getData() instanceof IMethod)) {
			this.selectMethod = null;
			// update the signature preview and description
			updateSignaturePreview();
			return;
		}

		this.selectMethod = (IMethod) items[0].getData();
		// update the signature preview and description
		updateSignaturePreview();
	}

	/**
	 * Fill the tree with the given type and its public methods.
	 */
	private void initMethodsTree(IType type) {
		if (type == null) {
			return;
		}
		TreeItem item = new TreeItem(this.methodsTree, SWT.NONE);
		item.setText(type.getElementName());
		item.setData(type);
		item.setImage(DesignerPluginImages.getImage("com.obnonor.designer.java_object_class.gif"));
		// loop all methods in the class
		try {
			IMethod[] methods = type.getMethods();
			for (int i = 0; i < methods.length; i++) {
				// Only public methods are listed as possible handlers.
				if (!JdtFlags.isPublic(methods[i])) {
					continue;
				}
				TreeItem methodItem = new TreeItem(item, SWT.NONE);
				String[] paramTypes = methods[i].getParameterTypes();
				StringBuffer buffer = new StringBuffer();
				buffer.append("("); //$NON-NLS-1$
				if (paramTypes.length > 0) {
					buffer.append(EventHelper.getParameterType(paramTypes[0]));
				}
				for (int j = 1; j < paramTypes.length; j++) {
					buffer.append(" ," + EventHelper.getParameterType(paramTypes[j])); //$NON-NLS-1$
				}
				// The buffer always holds at least "(", so this branch always closes with ")" and
				// the else branch never runs; for example (String, int) shows as "name(String
				// ,int)".
				if (buffer.length() > 0) {
					buffer.append(")"); //$NON-NLS-1$
				} else {
					buffer.append("()"); //$NON-NLS-1$
				}
				methodItem.setText(methods[i].getElementName() + buffer);
				methodItem.setData(methods[i]);
				methodItem.setImage(DesignerPluginImages.getImage("com.obnonor.designer.java_public_method.gif"));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void dispose() {
		// The temporary type file is deleted when the page closes, so the placeholder method must
		// have been used by then.
		if (this.configType != null && this.configType.exists()) {
			IResource resource = configType.getResource();
			if (resource != null && resource.exists()) {
				try {
					resource.delete(true, new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}

			}
		}

		super.dispose();
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * If isCreateMethod is true then the user wants to create a new method.
	 * 
	 * @return true if new method.
	 */
	public boolean isCreateMethod() {
		return this.isCreateMethod;
	}

	/**
	 * The configType used to generate the method template.
	 * 
	 * @return IType
	 */
	public IType getConfigType() {
		return this.configType;
	}

	/**
	 * The selected handler for this confituation
	 * 
	 * @return IMethod
	 */
	public IMethod getMethod() {
		return this.currMethod;
	}

	private void createSignaturePreview(Composite parent) {

		this.methodPreview = new Label(parent, SWT.LEFT);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		this.methodPreview.setLayoutData(gd);
		this.methodDescription = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// Two text lines give room for a short javadoc; the scroll bar is shown only when the text
		// needs it.
		gd.heightHint = new PixelConverter(this.methodDescription).convertHeightInCharsToPixels(2);
		methodDescription.setLayoutData(gd);
		SWTUtil.autoHideVerticalScrollBar(this.methodDescription);
	}

	/**
	 * Method to do basic validations of the controls on this wizard.
	 */
	protected void validatePage() {
		// validate the mco id. we need to make sure that the mco id
		// is a valid string value and it is unique in the designer xml
		String oid = this.mcoIDText.getText();
		// A disabled id field holds a fixed id, so the empty, white-space and uniqueness checks
		// are skipped.
		if (this.mcoIDText.getEnabled()) {
			if (oid.trim().length() == 0) {
				setErrorMessage("Please specify a MCO ID");
				setPageComplete(false);

				return;
			}

			// we need to validate this id only if the edit is enabled
			// if it is disabled it is a stable id
			boolean bValueID = IDGenerator.isValidStringValue(oid);
			if (!bValueID) {
				setErrorMessage("ID '" + oid + "' is not a valid string, contains invalid white space.");
				setPageComplete(false);
				return;
			}

			// make sure it is unique in the designer xml.
			// we need to make sure that the designer is not null
			if (designerDocument != null) {				
				if (!IDGenerator.isValidID(oid, designerDocument)) {
					setErrorMessage("ID '" + oid + "' is already defined, please specify a different id.");
					setPageComplete(false);
					return;
				}
			}
		}
		// check if the method is not null
		if (currMethod == null) {
			setErrorMessage("Please select a method from the treeview.");
			setPageComplete(false);
			return;
		}

		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * Determine if this page is complete and ready for the next
	 * 
	 * @return true if this page can flip to the next page, false otherwise.
	 */
	public boolean canFlipToNextPage() {
		// Page flipping depends only on the error message, so a null or blank message allows the
		// next page.
		String msg = getErrorMessage();
		if (msg != null && !msg.trim().equals(""))
			return false;

		return true;
	}

	/**
	 * Show the signature and javadoc of the method selected in the tree.
	 */
	private void updateSignaturePreview() {
		this.methodPreview.setText("");
		this.methodDescription.setText("");

		if (methodsTree.getSelectionCount() <= 0) {
			return;
		}

		// The tree is single selection, so only the first selected item matters.
		TreeItem item = methodsTree.getSelection()[0];
		if (!(item.getData() instanceof IMethod)) {
			return;
		}

		try {

			methodPreview.setText(item.getText());
			// Passing null uses no progress monitor; a method with no attached javadoc shows the
			// default text.
			String javadoc = ((IMethod) item.getData()).getAttachedJavadoc(null);
			if (javadoc == null) {
				javadoc = EventMessages.No_description;

			}

			methodDescription.setText(javadoc);

		} catch (JavaModelException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares a simple stub for the name type. This is used to fill the file as a place holder for our generated
	 * method.
	 */
	private String constructTypeStub(ICompilationUnit parentCU, String lineDelim) throws CoreException {
		StringBuffer buf = new StringBuffer();

		// Flags.toString gives "public" here, so the stub starts "public class WizardTempType {".
		int flags = Flags.AccPublic;

		buf.append(Flags.toString(flags));
		if (flags != 0) {
			buf.append(' ');
		}
		String templateID = "org.eclipse.jdt.ui.text.codetemplates.classbody"; //$NON-NLS-1$
		buf.append("class "); //$NON-NLS-1$

		buf.append(CONFIG_CLASS_NAME);
		buf.append(" {").append(lineDelim); //$NON-NLS-1$

		// The body comes from the user's class body code template; a null result leaves an empty
		// body.
		String typeBody = CodeGeneration.getTypeBody(templateID, parentCU, CONFIG_CLASS_NAME, lineDelim);
		if (typeBody != null) {
			buf.append(typeBody);
		} else {
			buf.append(lineDelim);
		}
		buf.append('}').append(lineDelim);
		return buf.toString();
	}	
}

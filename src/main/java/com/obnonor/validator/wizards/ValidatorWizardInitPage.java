/*
 * Provides a wizard page where the user picks a validator element type from the schema's element
 * declarations and fills in that type's attributes. createControl builds the type tree. Each tree
 * selection calls updatePage, which rebuilds the attribute form from the type's attribute uses and
 * restores values typed earlier under the same attribute names. Every input change calls
 * validatePage, which checks the id, value and class fields. getNextPage first calls
 * updateElementModel to copy non-blank inputs into a fresh element model for the summary page,
 * then picks the next page from the chosen type and the class checkbox.
 */
package com.obnonor.validator.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.decorators.DescriptionFormatter;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventAttributeControlComposite;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.wizards.NxExplorerWizard;
import com.obnonor.validator.utils.ValidatorUtil;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.xml.ElementImpl;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;

public class ValidatorWizardInitPage extends WizardPage {
	/**
	 * Each item's data holds its element name; the "Validators" root item has no data, and only
	 * validatorChain sits beside it at the top level.
	 */
	private Tree validatorTypes;
	private Browser descriptionBrowser;
	private Composite rightComposite;
	protected Designer designer;
	private SchemaParser schemaParser;
	protected ElementModel elementModel;
	/**
	 * Stays null until createControl or a tree selection sets it; validatePage and getNextPage
	 * branch on its value.
	 */
	protected String selectedType = null;
	/**
	 * Holds the current type's controls, keyed by attribute name, including id, onSuccess and
	 * onFailure; updatePage clears and refills it, and validatePage and updateElementModel read
	 * from it.
	 */
	private Map<String, Control> attNameToControl = new HashMap<String, Control>();
	/**
	 * Filled only for schema attributes handled in the updatePage loop, so id, onSuccess and
	 * onFailure never appear in it.
	 */
	private Map<String, XSDAttributeUse> attNameToXSDAttributeUse = new HashMap<String, XSDAttributeUse>();
	/**
	 * Never cleared, so a non-blank value typed for one type comes back whenever a later type has
	 * an attribute with the same name.
	 */
	private Map<String, String> attNameToPrevAttValue = new HashMap<String, String>();
	protected Text idField;
	protected Text valueField;
	protected Text onSuccessField;
	protected Text onFailureField;
	protected Text classTextField;
	/**
	 * Disposed and recreated by every updatePage call, which also disposes all the attribute
	 * controls it contains.
	 */
	private Composite rightBottomPane;
	private Button choose;
	/**
	 * Created only when the current type has a class attribute; after the pane is rebuilt for
	 * another type it still points at the disposed widget, so readers check isDisposed first.
	 */
	protected Button newValidatorClassCheckbox;
	private Button browseValidatorClassButton;
	/**
	 * Keeps the node the wizard was opened on, while elementModel is replaced by updatePage;
	 * updatePage uses this node to prefill the value field.
	 */
	private ElementModel selectedElement;
	/**
	 * Read only inside createControl, so it must be set before the page's control is created to
	 * have any effect.
	 */
	private ISelection parentSelectedNode = null;

	protected ValidatorWizardInitPage(Designer designer, SchemaParser schemaParser) {
		this(designer, schemaParser, null);
	}

	/**
	 * The selected node seeds both elementModel, which updatePage later replaces, and
	 * selectedElement, which is kept as given.
	 */
	protected ValidatorWizardInitPage(Designer designer, SchemaParser schemaParser, ElementModel selectedNode) {
		super("NewValidatorInitPage");
		setTitle("Create Data Validator");
		setDescription("Select type of validator you want to create and fill in attributes.  Fields marked with (*) are required.");
		this.designer = designer;
		this.schemaParser = schemaParser;
		this.elementModel = selectedNode;
		this.selectedElement = selectedNode;
	}

	/**
	 * Lays out two columns: a 210-pixel-wide type tree on the left, and on the right a description
	 * browser above the attribute pane. The type is preselected from the parent selection's
	 * category id or, failing that, from the first item under the root.
	 */
	public void createControl(Composite parent) {
		Composite com = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 5;
		gl.marginHeight = 5;
		com.setLayout(gl);

		Composite leftComp = new Composite(com, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 210;
		leftComp.setLayoutData(gd);
		leftComp.setLayout(new GridLayout());
		Label label = new Label(leftComp, SWT.NONE);
		label.setText("Type:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		validatorTypes = new Tree(leftComp, SWT.SINGLE | SWT.BORDER);
		GridData gd2 = new GridData(GridData.FILL_BOTH);
		validatorTypes.setLayoutData(gd2);
		validatorTypes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelection();
				validatePage();
			}

			// Clicking the data-less root item keeps the previous selectedType, so the form is
			// simply rebuilt for that same type.
			private void handleSelection() {
				TreeItem[] items = validatorTypes.getSelection();
				// The tree is SWT.SINGLE, so a selection event carries at most one item.
				if (items[0].getData() != null) {
					selectedType = (String) items[0].getData();
				}
				if (selectedType == null)
					return;
				// sizeAfter is measured before the rebuild, so the difference after it is exactly
				// what the new controls add; e.g. preferred heights 400 then 460 grow a 500-high
				// shell to 560, and the width stays as it was.
				Point sizeBefore = getShell().getSize();
				Point sizeAfter = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);

				updatePage(rightComposite, selectedType);

				// grow the shell by the height the new attribute controls need
				Point sizeAfterAfter = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// Equal preferred heights mean the shell does not need to grow, so a full relayout
				// is enough to show the new controls.
				if (sizeAfterAfter.y == sizeAfter.y)
					getShell().layout(true, true);
				else
					getShell().setSize(new Point(sizeBefore.x, sizeBefore.y + (sizeAfterAfter.y - sizeAfter.y)));

			}
		});

		// A category id from the explorer selection preselects the tree item whose element name
		// equals it.
		if (parentSelectedNode != null && parentSelectedNode instanceof IStructuredSelection) {
			Object o = ((IStructuredSelection)parentSelectedNode).getFirstElement();
			if (o instanceof CategoryNxTreeViewObject) {
				selectedType = ((CategoryNxTreeViewObject)o).getId();
			}
		}		

		// populate validatorTypes tree
		TreeItem validatorRootItem = new TreeItem(validatorTypes, SWT.NONE);
		validatorRootItem.setText("Validators");
		validatorRootItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		// Each element declaration becomes one item; its name serves as both its label and its
		// data.
		for (Object obj : schemaParser.getSchema().getElementDeclarations()) {
			if (obj instanceof XSDElementDeclaration) {
				String name = ((XSDElementDeclaration) obj).getName();

				TreeItem item;
				if (name.equals("validatorChain")) {
					item = new TreeItem(validatorTypes, SWT.NONE);
				} else {
					item = new TreeItem(validatorRootItem, SWT.NONE);
				}
				// Matching by name selects the item before it gets its text; selection works on
				// the item itself, so this order does no harm.
				if (selectedType != null && selectedType.equals(name)) {
					validatorTypes.setSelection(item);
				}

				item.setText(name);
				item.setData(name);
				item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT));
			}
		}
		validatorRootItem.setExpanded(true);
		// When nothing matched, the first child of the root becomes the type; if the root has no
		// children, selectedType keeps whatever value it had.
		if (validatorTypes.getSelectionCount() == 0 && validatorRootItem.getItemCount() > 0) {
			selectedType = validatorRootItem.getItem(0).getText(); 
			validatorTypes.setSelection(validatorRootItem.getItem(0));
		}

		rightComposite = new Composite(com, SWT.NONE);
		GridData gd6 = new GridData(GridData.FILL_BOTH);
		rightComposite.setLayoutData(gd6);
		GridLayout gl2 = new GridLayout();
		rightComposite.setLayout(gl2);

		Label label2 = new Label(rightComposite, SWT.NONE);
		label2.setText("Description:");
		label2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		descriptionBrowser = new Browser(rightComposite, SWT.BORDER);
		// The browser starts with a formatted empty description; updatePage replaces it only when
		// the type's schema has documentation.
		descriptionBrowser.setText(DescriptionFormatter.getInstance().format(""));
		descriptionBrowser.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		GridData gd3 = new GridData(GridData.FILL_BOTH);
		descriptionBrowser.setLayoutData(gd3);
		// First build of the attribute pane; it is added to rightComposite after the browser, so
		// it sits below the description.
		updatePage(rightComposite, selectedType);

		setControl(com);
		
		// Marks the page incomplete first, then lets validatePage set completion from the
		// prefilled fields.
		this.setPageComplete(false);
		validatePage();
	}

	/**
	 * Regenerates the id from the type and the open document on every rebuild, so an id typed
	 * earlier is overwritten rather than restored.
	 */
	private void setID() {
		idField.setText(IDGenerator.getID(selectedType, designer.getFileDocument()));
	}

	/**
	 * Rebuilds the attribute pane for the given type in this order: show the type's description,
	 * save non-blank current values, dispose the old pane, build one row per attribute, add the
	 * two event rows, then create a fresh element model.
	 */
	private void updatePage(Composite rightComposite, String selectedType2) {
		XSDComplexTypeDefinition complexTypeDef = schemaParser.getComplexType(selectedType2);
		XSDAnnotation annotation = complexTypeDef.getAnnotation();
		if (annotation != null) {
			// Only the text of the first xsd:documentation element is shown; if there is none, the
			// previous type's description stays visible.
			org.w3c.dom.NodeList nodes = annotation.getElement().getElementsByTagName("xsd:documentation");
			if (nodes != null && nodes.getLength() > 0) {
				String desc = nodes.item(0).getFirstChild().getNodeValue();
				descriptionBrowser.setText(DescriptionFormatter.getInstance().format(desc));
			}
		}

		// Blank inputs are skipped, so an earlier non-blank value under the same name is not
		// erased by a field the user left empty.
		for (String name : attNameToControl.keySet()) {
			Control c = attNameToControl.get(name);
			if (c instanceof Text) {
				if (((Text) c).getText() != null && ((Text) c).getText().trim().length() > 0) {
					attNameToPrevAttValue.put(name, ((Text) c).getText());
				}
			} else if (c instanceof Combo) {
				if (((Combo) c).getText() != null && ((Combo) c).getText().trim().length() > 0) {
					attNameToPrevAttValue.put(name, ((Combo) c).getText());
				}
			}
		}		
		
		attNameToControl.clear();
		attNameToXSDAttributeUse.clear();
		
		if (rightBottomPane != null) {
			rightBottomPane.dispose();
		}
		
		rightBottomPane = new Composite(rightComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		rightBottomPane.setLayoutData(gd);
		// Three columns: label, input, and an optional button; inputs without a button span two
		// columns to keep rows aligned.
		GridLayout gl = new GridLayout(3, false);
		rightBottomPane.setLayout(gl);
		
		Label label = new Label(rightBottomPane, SWT.NONE);
		String labelStr = "ID:";
		// A derived wizard does not require an id, so the label gets no asterisk; validatePage
		// skips the id check under the same condition.
		if (!(((NewValidatorWizard) this.getWizard()).isDerived())) {
			labelStr = "*" + labelStr;
		}
		label.setText(labelStr);
		idField = new Text(rightBottomPane, SWT.BORDER);
		GridData gd9 = new GridData(GridData.FILL_HORIZONTAL);
		gd9.horizontalSpan = 2;
		idField.setLayoutData(gd9);
		idField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		attNameToControl.put("id", idField);
		setID();

		EList<XSDAttributeUse> attDecs = (schemaParser != null ? schemaParser.getProperties(selectedType2) : null);
		final Comparator<XSDAttributeUse> comparator = new Comparator<XSDAttributeUse>() {

			// Required attributes come first and are ordered by name among themselves; a required
			// one against an optional one returns -1. Between two optional attributes, names not
			// starting with "on" are ordered by name. An "on" name in first position returns -1
			// only when it is onSuccess and the other also starts with "on", and 1 otherwise.
			public int compare(XSDAttributeUse o1, XSDAttributeUse o2) {
				if (o1.isRequired()) {
					return (o2.isRequired() ? o1.getAttributeDeclaration().getName().compareTo(
							o2.getAttributeDeclaration().getName()) : -1);
				}

				if (!o2.isRequired()) {
					if (o1.getAttributeDeclaration().getName().startsWith("on")) {
						return (o2.getAttributeDeclaration().getName().startsWith("on") && o1.getAttributeDeclaration()
								.getName().equals("onSuccess") ? -1 : 1);
					} else {
						return o1.getAttributeDeclaration().getName().compareTo(o2.getAttributeDeclaration().getName());
					}
				}

				return 1;
			}
			
		};
		
		// TreeSet drops any attribute whose comparison with one already added returns 0, e.g. two
		// required uses with the same name.
		final TreeSet<XSDAttributeUse> orderedSortedSet = new TreeSet<XSDAttributeUse>(comparator);		
		orderedSortedSet.addAll(attDecs);

		for (XSDAttributeUse use : orderedSortedSet) {
			String attName = use.getAttributeDeclaration().getName();
			// id and the event attributes get their own controls
			if (attName.equals("id") || attName.equals("onSuccess") || attName.equals("onFailure")) continue;

			Label l = new Label(rightBottomPane, SWT.NONE);
			if (use.isRequired()) {
				l.setText("*" + StringUtil.capitalizeFirstChar(attName) + ":");
			} else {
				l.setText(StringUtil.capitalizeFirstChar(attName) + ":");
			}

			Control control = null;
			// A blank entry lets the attribute stay unset, because updateElementModel skips blank
			// values; a saved "true" or "false" is selected again by its index.
			if (attName.equals("failFast") || attName.equals("trim")) {
				control = createCombo(rightBottomPane);
				((Combo) control).add("");
				((Combo) control).add("true");
				((Combo) control).add("false");
				GridData gd8 = new GridData(GridData.FILL_HORIZONTAL);
				gd8.horizontalSpan = 2;
				control.setLayoutData(gd8);
				String prevAttValue = attNameToPrevAttValue.get(attName);
				if (prevAttValue != null) {
					((Combo) control).select(((Combo) control).indexOf(prevAttValue));
				}
			} else if (attName.equals("class")) {
				// The checkbox starts checked, which sends the page to the new-class page.
				// setSelection does not fire the listener, so the class field and Browse button
				// are disabled explicitly below.
				newValidatorClassCheckbox = new Button(rightBottomPane, SWT.CHECK);
				newValidatorClassCheckbox.setText("Create new validator class");
				GridData gd8 = new GridData(GridData.FILL_HORIZONTAL);
				gd8.horizontalSpan = 2;
				newValidatorClassCheckbox.setLayoutData(gd8);
				newValidatorClassCheckbox.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						update();
					}
					
					private void update() {
						classTextField
								.setEnabled(!newValidatorClassCheckbox.getSelection());
						browseValidatorClassButton
								.setEnabled(!newValidatorClassCheckbox.getSelection());
						validatePage();
					}
				});
				newValidatorClassCheckbox.setSelection(true);
				
				// Fills the first column so the class field and Browse button form the next row
				// under the checkbox.
				new Label(rightBottomPane, SWT.NONE);

				// Type completion works against the default package of the project's client source
				// folder.
				String sourceFolder = ObnonorProjectSettings.getInstance(
						designer.getProject()).getClientSourceFolder();
				IFolder folder = designer.getProject().getFolder(sourceFolder);
				IPackageFragmentRoot pfr = JavaCore.create(
						designer.getProject()).getPackageFragmentRoot(folder);

				classTextField = new Text(rightBottomPane, SWT.BORDER);
				GridData gd10 = new GridData(GridData.FILL_HORIZONTAL);
				classTextField.setLayoutData(gd10);
				classTextField.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validatePage();
					}
				});

				JavaTypeCompletionProcessor fCompletionProcessor = new JavaTypeCompletionProcessor(
						false, false);
				fCompletionProcessor.setPackageFragment(pfr
						.getPackageFragment(""));
				ControlContentAssistHelper.createTextContentAssistant(classTextField, fCompletionProcessor);
				TextFieldNavigationHandler.install(classTextField);

				control = classTextField;
				classTextField.setEnabled(false);
				
				browseValidatorClassButton = new Button(rightBottomPane, SWT.NONE);
				browseValidatorClassButton.setText("Browse...");		
				browseValidatorClassButton.setEnabled(false);
				browseValidatorClassButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						IType result = chooseSuperClass();
						if (result != null) {
							classTextField.setText(result.getFullyQualifiedName());	
						}
					}
				});				
			} else if (attName.equals("value")) {
				// The value field is prefilled from the value saved for this name if there is one.
				// Otherwise, when the opening node has a non-generated id, the schema decides: a
				// node with id "name" whose schema has a text attribute gives "name.text", and any
				// other gives "name.id".
				valueField = new Text(rightBottomPane, SWT.BORDER);
		    valueField.addModifyListener(new ModifyListener() {
		      public void modifyText(ModifyEvent e) {
		        validatePage();
		      }
		    });
		    // No horizontal span here, so the Choose button takes the third column.
		    GridData gd10 = new GridData(GridData.FILL_HORIZONTAL);
				if (attNameToPrevAttValue.get(attName) != null) {
					valueField.setText(attNameToPrevAttValue.get(attName));
				} else if (selectedElement != null) {
					String id = selectedElement.getAttribute("id");
					if (id != null && id.trim().length() > 0 && !ElementImpl.isGeneratedId(id)) {
						SchemaParser sp = SchemaManager.getSchemaRepository(designer.getProject())
								.getSchemaParser(selectedElement.getNamespaceUri());
						if (sp != null && sp.containsAttribute(selectedElement.getLocalName(), "text")) {
							valueField.setText(id + "." + "text");
						} else {
							valueField.setText(id + "." + "id");							
						}
					}
				}
		    valueField.setLayoutData(gd10);
		    control = valueField;
		    choose = new Button(rightBottomPane, SWT.NONE);
		    choose.setText("Choose...");
		    // Opens the explorer wizard on the active editor's file; on OK it writes
		    // "elementId.attribute" into the value field, provided that field has not been
		    // disposed.
		    choose.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		        if (getWizard() instanceof NewValidatorWizard) {
		          IFile file = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file;
		          
		          NxExplorerWizard nxExplorerWizard = new NxExplorerWizard(designer, file);
		          
		          WizardDialog dialog = new WizardDialog(getShell(), nxExplorerWizard);
		          dialog.setPageSize(600, 400);
		          int result = dialog.open();
		          
		          if (result == Dialog.OK) {
		        		if (valueField != null && !valueField.isDisposed()) {
		        			String elementId = nxExplorerWizard.selectedElement.getAttribute("id");
		        			String selectedAttr = nxExplorerWizard.selectedAttribute;

		        			valueField.setText(elementId + "." + selectedAttr);
		        		}
		          }
		        }
		      }
		    });			    
			} else {
				// Any other attribute gets a plain text field spanning two columns, prefilled from
				// the value saved for its name.
				control = new Text(rightBottomPane, SWT.BORDER);
		    ((Text) control).addModifyListener(new ModifyListener() {
		      public void modifyText(ModifyEvent e) {
		        validatePage();
		      }
		    });
				GridData gd10 = new GridData(GridData.FILL_HORIZONTAL);
				gd10.horizontalSpan = 2;
				if (attNameToPrevAttValue.get(attName) != null) {
					((Text) control).setText(attNameToPrevAttValue.get(attName));
				}
				control.setLayoutData(gd10);
			}

			attNameToControl.put(attName, control);
			attNameToXSDAttributeUse.put(attName, use);
			
		}

		// The event rows are built after the loop, so they always come last. Each composite
		// receives the elementModel held at build time, which is the previous type's model or, on
		// the first build, the constructor's node.
		String onSuccessAttrName = "onSuccess";
		Label onSuccessLabel = new Label(rightBottomPane, SWT.NONE);
		onSuccessLabel.setText(onSuccessAttrName + ":");
		EventAttributeControlComposite eacc = new EventAttributeControlComposite(rightBottomPane, SWT.NONE, elementModel, onSuccessAttrName);
		
		onSuccessField = eacc.getText();
		if (attNameToPrevAttValue.get(onSuccessAttrName) != null) {
			onSuccessField.setText(attNameToPrevAttValue.get(onSuccessAttrName));
		}
		attNameToControl.put(onSuccessAttrName, onSuccessField);
		GridData onSuccessGD = new GridData(GridData.FILL_HORIZONTAL);
		onSuccessGD.horizontalSpan = 2;
		eacc.setLayoutData(onSuccessGD);
		// elementModel is read when the button is clicked, so the event model wraps the model most
		// recently created by updatePage or updateElementModel.
		eacc.getButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (getWizard() instanceof NewValidatorWizard) {
					EventModel eventModel = new EventModel(elementModel);
					eventModel.setEvent("onSuccess");
					WizardDialog dialog = new WizardDialog(getShell(),
							new ValidatorEventWizard(ValidatorWizardInitPage.this, eventModel));
					dialog.setPageSize(550, 350);
					dialog.open();
				}
			}
		});

		String onFailureAttrName = "onFailure";
		Label onFailureLabel = new Label(rightBottomPane, SWT.NONE);
		onFailureLabel.setText(onFailureAttrName + ":");
		EventAttributeControlComposite eacc2 = new EventAttributeControlComposite(rightBottomPane, SWT.NONE, elementModel, onFailureAttrName);
		
		onFailureField = eacc2.getText();
		if (attNameToPrevAttValue.get(onFailureAttrName) != null) {
			onFailureField.setText(attNameToPrevAttValue.get(onFailureAttrName));
		}
		attNameToControl.put(onFailureAttrName, onFailureField);
		GridData onFailureGD = new GridData(GridData.FILL_HORIZONTAL);
		onFailureGD.horizontalSpan = 2;        
		eacc2.setLayoutData(onFailureGD);
		eacc2.getButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (getWizard() instanceof NewValidatorWizard) {
					EventModel eventModel = new EventModel(elementModel);
					eventModel.setEvent("onFailure");
					WizardDialog dialog = new WizardDialog(getShell(),
							new ValidatorEventWizard(ValidatorWizardInitPage.this, eventModel));
					dialog.setPageSize(550, 350);
					dialog.open();
				}
			}
		});

		// create elementModel
		elementModel = designer.createElementModel(selectedType2, ValidatorUtil.getValidatorNamespace(designer.getProject()), "validator", null, Integer.MAX_VALUE);		
	}

	/**
	 * Runs the checks in order and stops at the first failure, setting its message and marking the
	 * page incomplete; e.g. with an id filled in and an empty value, the page shows "Please fill
	 * in a valid value." and returns false.
	 */
	public boolean validatePage() {
		if (!(((NewValidatorWizard) this.getWizard()).isDerived())) {
			String elementId = idField.getText();
			if (elementId == null || elementId.trim().length() == 0) {
				setErrorMessage("Please fill in a valid id.");
				setPageComplete(false);
				return false;
			}
		}
		
    // The "value" key exists only when the current type has a value attribute, because updatePage
    // clears the map on every rebuild.
    Text valueText = (Text) attNameToControl.get("value");
    if (valueText != null) {
      String elementText = valueText.getText();
      if (elementText == null || elementText.trim().length() == 0) {
        setErrorMessage("Please fill in a valid value.");
        setPageComplete(false);
        return false;
      }    	
    }
    
    
    // The class name is required only for the "validator" type, and only when the user has
    // unchecked the option to create a new class.
    if ("validator".equals(selectedType)) {
			if (newValidatorClassCheckbox != null && !newValidatorClassCheckbox.isDisposed() && !newValidatorClassCheckbox.getSelection()) {
				Text field = (Text) attNameToControl.get("class");
				Assert.isNotNull(field, "Cannot find text field for class attribute");
				String fullClass = field.getText();
				if (fullClass == null || fullClass.trim().length() == 0) {
					setErrorMessage("Please fill in a valid class name");
					setPageComplete(false);
					return false;
				}
			}
    }	
    
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}

	/**
	 * JFace's canFlipToNextPage also calls getNextPage, so the element model is rebuilt and pushed
	 * to the summary page whenever button states are refreshed, not only when Next is pressed.
	 */
	@Override
	public IWizardPage getNextPage() {
		updateElementModel();
		if ("validatorChain".equals(selectedType)) {
			return getWizard().getPage("SelectValidatorPage");
		} 
		if ("validator".equals(selectedType)) {
			if (newValidatorClassCheckbox != null && !newValidatorClassCheckbox.isDisposed() && newValidatorClassCheckbox.getSelection()) {
				return getWizard().getPage("NewClassWizardPage");				
			}
		}
		// Any type other than validatorChain goes to the summary page unless it is "validator"
		// with the new-class checkbox checked.
		return getWizard().getPage("ValidatorSummaryPage");
	}

	/**
	 * Builds a new model on every call, so attributes cleared by the user disappear from it. The
	 * id is first set untrimmed; the loop then sets it again trimmed, because idField is also in
	 * the control map.
	 */
	protected void updateElementModel() {
		elementModel = designer.createElementModel(selectedType, 
				ValidatorUtil.getValidatorNamespace(designer.getProject()), 
				"validator", 
				null, 
				-1);
		if (idField.getText() != null && idField.getText().trim().length() > 0) {
			elementModel.setAttribute("id", idField.getText());
		}
		// Copies every non-blank text or combo value, the event fields included; the checkbox and
		// buttons are not in the map.
		for (String attName : attNameToControl.keySet()) {
			Control c = attNameToControl.get(attName);
			if (c instanceof Text) {
				if (((Text)c).getText() != null && ((Text)c).getText().trim().length() > 0) {
					elementModel.setAttribute(attName, ((Text)c).getText().trim());
				}
			} else if (c instanceof Combo) {
				if (((Combo)c).getText() != null && ((Combo)c).getText().trim().length() > 0) {
					elementModel.setAttribute(attName, ((Combo)c).getText().trim());
				}
			}
		}
		
		// let summarypage know about the latest element
		IWizardPage page = getWizard().getPage("ValidatorSummaryPage");
		if (page instanceof ValidatorSummaryPage) {
			((ValidatorSummaryPage)page).updatePage(elementModel);
		}
	}	

	/**
	 * Combos are read-only, so their text is always one of the added entries, and picking one
	 * revalidates the page.
	 */
	private Combo createCombo(Composite con) {
		Combo combo = new Combo(con, SWT.READ_ONLY);
		combo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}
		});
		return combo;
	}	
	
	/**
	 * Lists every class in the designer's Java project with single selection; it returns null when
	 * the dialog is cancelled.
	 */
	private IType chooseSuperClass() {
		IJavaProject jproject = JavaCore.create(designer.getProject());
		IJavaSearchScope fSearchScope = SearchEngine.createJavaSearchScope(new IJavaElement[] {jproject});
		FilteredTypesSelectionDialog dialog= new FilteredTypesSelectionDialog(
						getShell(), false, getWizard().getContainer(),
						fSearchScope, IJavaSearchConstants.CLASS);
		dialog.setTitle("Select Validator Class");
		dialog.setMessage("Please select a class that extends validator class");			
		if (dialog.open() == Window.OK) {
			return (IType) dialog.getFirstResult();
		}	
		return null;		
	}

	/**
	 * Takes effect only when called before createControl, which is the only place the selection is
	 * read.
	 */
	public void setSelectedTreeNode(ISelection selection) {
		this.parentSelectedNode = selection;
	}
}

/*
 * Builds a wizard page where a macro is put together from actions and, for a "modifications"
 * action, from XML operations. One pair of tables switches between two modes. In action mode the
 * left table lists MacroTypeEnum values and the right table lists the wizard model's macro models.
 * In operation mode the left table lists XModifyTypeEnum values and the right table lists the
 * operations of the macro model being edited. Selecting a right-hand entry puts its editor
 * composite in a second tab and its XML in the preview, and the page listens to that model so each
 * property change revalidates. The editingMacroModel and editingComposite fields carry the last
 * selection between the handlers.
 */
package com.obnonor.designer.wizards.macro;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.decorators.DescriptionFormatter;
import com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite;
import com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite.CompositeTypeEnum;
import com.obnonor.designer.wizards.macro.composite.MacroActionCompositeFactory;
import com.obnonor.designer.wizards.macro.composite.macro.MacroComposite;
import com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.model.MacroModel;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;
import com.obnonor.designer.wizards.macro.model.XModifyModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wizard page to select and define the actions of a macro.
 */
public class MacroWizardMacroPage extends WizardPage implements PropertyChangeListener {

	private static final String TITLE = MacroWizardBundle.getString("MacroWizardMacroPage.TITLE");
	private static final String DESC = MacroWizardBundle.getString("MacroWizardMacroPage.DESC");
	private static final String MACRO_MODIFICATION_DESC = MacroWizardBundle.getString("MacroWizardMacroPage.MACRO_MODIFICATION_DESC");

	private static final String DEFINED_ACTIONS_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.DEFINED_ACTIONS_LABEL");
	private static final String AVAILABLE_ACTIONS_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.AVAILABLE_ACTIONS_LABEL");
	
	private static final String OPERATION_PREVIEW_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.OPERATION_PREVIEW_LABEL");
	private static final String ACTION_PREVIEW_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.ACTION_PREVIEW_LABEL");
	
	private static final String DESCRIPTION_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.DESCRIPTION_LABEL");
	private static final String RIGHT_SLIDER_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.RIGHT_SLIDER_LABEL");
	private static final String LEFT_SLIDER_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.LEFT_SLIDER_LABEL");
	private static final String DEFINED_OPERATIONS_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.DEFINED_OPERATIONS_LABEL");
	private static final String AVAILABLE_OPERATIONS_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.AVAILABLE_OPERATIONS_LABEL");
	
	private static final String DOCUMENT_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.DOCUMENT_LABEL");
	private static final String MACRO_NAME_DEFINED_ERROR = MacroWizardBundle.getString("MacroWizardMacroPage.MACRO_NAME_DEFINED_ERROR");
	private static final String MACRO_NAME_EMPTY_ERROR = MacroWizardBundle.getString("MacroWizardMacroPage.MACRO_NAME_EMPTY_ERROR");
	private static final String MACRO_NAME_LABEL = MacroWizardBundle.getString("MacroWizardMacroPage.MACRO_NAME_LABEL");

	/**
	 * Name label used instead of MACRO_NAME_LABEL when the page edits an xmodify file; unlike the
	 * other labels it is not read from the bundle.
	 */
	private static final String XMODIFY_NAME_LABEL = "Xmodify File Name";
	
	/**
	 * Each page instance creates these three images once and holds their resources until dispose
	 * releases them.
	 */
	private final Image macroImage = ObnonorDesignerPlugin.getImageDescriptor("icons/designer/etool16/configJavaMacro.gif").createImage();
	private final Image xmodifyImage = ObnonorDesignerPlugin.getImageDescriptor("icons/designer/etool16/configXModify.gif").createImage();
	private final Image descriptionImage = ObnonorDesignerPlugin.getImageDescriptor("icons/macro_description.gif").createImage();
	
	/**
	 * Editor composites are built lazily and kept for the page's life, one per macro type, so
	 * every macro of the same type is loaded into the same composite when selected.
	 */
	private EnumMap<MacroTypeEnum, MacroComposite> macroCompositeMap = new EnumMap<MacroTypeEnum, MacroComposite>(MacroTypeEnum.class); 
	/**
	 * One operation composite per XModifyModel, keyed by the model object through its equals and
	 * hashCode, so separate operation models of the same type get separate composites.
	 */
	private Map<XModifyModel, MacroActionComposite> xmodifyCompositeMap = new HashMap<XModifyModel, MacroActionComposite>();
	
	private MacroWizardModel macroWizardModel = null;
	/**
	 * Macro model last selected or added on the right; operation mode, the document field and the
	 * preview all read it, and it is null at start and after a macro is removed.
	 */
	private MacroModel editingMacroModel = null;
	/**
	 * Editor shown in the second tab, or null while only the description shows or a modifications
	 * action is selected; validatePage and the up and down handlers check it.
	 */
	private AbstractMacroComposite editingComposite = null;
	
	private Text macroNameText;
	private TableViewer availableTableViewer;
	private TableViewer definedTableViewer;
	private Button leftSliderButton;
	private Button rightSliderButton;
	private TabFolder tabFolder;
	/**
	 * Second tab of the folder, which hosts the editor composite; it is disposed when only the
	 * description should show and is recreated on the next selection that needs an editor.
	 */
	private TabItem dynamicTabItem;
	private Browser descriptionBrowser;
	private Text previewText;
	private Composite previewComposite;
	private Text documentNameText;
	private Label leftLabel;
	private Label emptyLabel;
	private Label rightLabel;
	private Label previewlabel;
	private Button addButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;
	/**
	 * True while the tables show the operations of a modifications action instead of the macro's
	 * actions; getPreviousPage reads it.
	 */
	private boolean isEditingXModify = false;
	private boolean isXModifyFile = false;
	/**
	 * In edit mode the macro name is fixed, so the name field stays disabled and has no validation
	 * listener.
	 */
	private boolean isEditMode;

	public MacroWizardMacroPage(String pageName, MacroWizardModel macroWizardModel, boolean isEditMode) {
		// Delegates with isXModifyFile false, so the name field shows the macro name.
		this(pageName, macroWizardModel, isEditMode, false);
	}
	
	/**
	 * If <code>isXModifyFile</code> is <code>true</code>, the name field shows the xmodify file name and cannot be edited.
	 */
	public MacroWizardMacroPage(String pageName, MacroWizardModel macroWizardModel, boolean isEditMode, boolean isXModifyFile) {
		super(pageName);
		this.setDescription(DESC);
		this.setTitle(TITLE);
		this.macroWizardModel = macroWizardModel;
		this.isEditMode = isEditMode;
		this.isXModifyFile = isXModifyFile;
	}

	/**
	 * Works only after createControl has built the name field.
	 */
	public void setXModifyFileName(String fileName) {
		macroNameText.setText(fileName);
	}
	
	public void createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 1;
		mainComposite.setLayout(layout);
		mainComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		// The four areas are stacked in one column in this order: name and document fields, the
		// two tables with their buttons, the tab folder, and the preview.
		createHeaderControl(mainComposite);
		createActionsControl(mainComposite);
		createTabFolder(mainComposite);
		createPreviewControl(mainComposite);
		setControl(mainComposite);
	}

	private void createHeaderControl(Composite parent) {
		Composite headerComposite = new Composite(parent, SWT.NONE);
		headerComposite.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		// Two columns pair each bold label with its field: the name row first, then the document
		// row.
		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 5;
		headerComposite.setLayout(layout);
		
		Label nameLabel = new Label(headerComposite, SWT.LEFT);
		nameLabel.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, false, false));
		
		nameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		macroNameText = new Text(headerComposite, SWT.BORDER | SWT.LEFT);
		macroNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		nameLabel.setText(isXModifyFile ? XMODIFY_NAME_LABEL : MACRO_NAME_LABEL);
		// The name is fixed for an xmodify file or an edited macro. Otherwise every keystroke
		// revalidates the page, and a name that passes validation is also stored in the wizard
		// model.
		if(isXModifyFile || isEditMode) {
			macroNameText.setEnabled(false);
		} else {
			macroNameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
		}
		
		Label documentLabel = new Label(headerComposite, SWT.LEFT);
		documentLabel.setText(DOCUMENT_LABEL);
		documentLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		documentLabel.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, false, false));
		
		documentNameText = new Text(headerComposite, SWT.BORDER | SWT.LEFT);
		documentNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Copies the document field into the "document" attribute of the edited macro's XML, then
		// revalidates; nothing happens while no macro model is being edited.
		documentNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(editingMacroModel == null) return;
				
				// getElementsByTagName("*") on the document element returns its descendants in
				// document order, so item 0 is the first element nested inside it, not the
				// document element itself; that nested element carries the attribute.
				NodeList nodes = editingMacroModel.getDocument().getDocumentElement().getElementsByTagName("*");
				if(nodes == null || nodes.getLength() == 0) return;

				Element rootElement = (Element)nodes.item(0);
				String docName = documentNameText.getText();
				// An empty field removes the attribute instead of writing an empty value, and
				// initWhenEditXModify reads both cases back as an empty string.
				if(docName.length() != 0) {
					rootElement.setAttribute("document", documentNameText.getText());
				} else {
					rootElement.removeAttribute("document");
				}
				validatePage();
			}
		});
	}

	private void createActionsControl(Composite parent) {
		Composite actionsComposite = new Composite(parent, SWT.NONE);
		actionsComposite.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		// Three columns: the available table, the button column and the defined table. The first
		// row holds their headings, and emptyLabel fills the middle cell so each heading sits
		// above its own table.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		actionsComposite.setLayout(layout);		
		
		leftLabel = new Label(actionsComposite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		leftLabel.setLayoutData(data); 
		leftLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		leftLabel.setText(AVAILABLE_OPERATIONS_LABEL);
		
		emptyLabel = new Label(actionsComposite, SWT.NONE);
		emptyLabel.setText("");
		
		rightLabel = new Label(actionsComposite, SWT.NONE);
		GridData data1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightLabel.setLayoutData(data1); 
		rightLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		rightLabel.setText(DEFINED_OPERATIONS_LABEL);
		
		Composite leftComposite = new Composite(actionsComposite, SWT.NONE);
		GridLayout layout1 = new GridLayout(2, false);
		layout1.horizontalSpacing = 3;
		layout1.verticalSpacing = 0;
		leftComposite.setLayout(layout1);
		leftComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));

		// Returns from operation mode to action mode; it stays disabled while action mode is
		// shown.
		leftSliderButton = new Button(leftComposite, SWT.PUSH);
		GridData data2 = new GridData(SWT.LEFT, SWT.FILL, false, true);
		data2.horizontalIndent = -1;
		leftSliderButton.setLayoutData(data2);
		leftSliderButton.setEnabled(false);
		leftSliderButton.setText(LEFT_SLIDER_LABEL);
		leftSliderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initWhenEditMacro();
			}
		});
		Table table = new Table(leftComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data3 = new GridData(SWT.FILL,SWT.FILL,true,false);
		data3.heightHint = 80;
		data3.widthHint = 100;
		table.setLayoutData(data3);
		availableTableViewer = new TableViewer(table);
		availableTableViewer.setContentProvider(new ArrayContentProvider());
		availableTableViewer.setLabelProvider(new MacroPageLabelProvider());
		// Picking an available entry turns on only Add, because no defined entry is left selected
		// to remove or move, and then shows the entry's description.
		availableTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection selection = (IStructuredSelection)availableTableViewer.getSelection();
				if(selection == null || selection.getFirstElement() == null) return;
				addButton.setEnabled(true);
				removeButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				availableTableSelected(selection.getFirstElement());
			}
		});
		// A double click adds the clicked entry at once; Add, in contrast, adds every selected
		// entry.
		availableTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)availableTableViewer.getSelection();
				if (selection == null || selection.getFirstElement() == null) return;
				Object element = selection.getFirstElement();
				if (element instanceof MacroTypeEnum) {
					MacroTypeEnum mte = (MacroTypeEnum)element; 
					handleAddedMacro(mte);
				} else if (element instanceof XModifyTypeEnum) {
					XModifyTypeEnum xmte = (XModifyTypeEnum)element;
					handleAddedXModify(xmte);
				}
			}
		});

		Composite buttonComposite = new Composite(actionsComposite, SWT.NONE);
		GridLayout layout2 = new GridLayout(1, false);
		layout2.verticalSpacing = 0;
		buttonComposite.setLayout(layout2);
		
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText("  "+"Add"+"  ");
		addButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAddButtonClicked();
			}
		});
		
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText("  "+"Remove"+"  ");
		removeButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemoveButtonClicked();
			}
		});
		
		upButton = new Button(buttonComposite, SWT.PUSH);
		upButton.setText("  "+"Up"+"  ");
		upButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
		upButton.setEnabled(false);
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleUpButtonClicked();
			}
		});
		
		downButton = new Button(buttonComposite, SWT.PUSH);
		downButton.setText("  "+"Down"+"  ");
		downButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
		downButton.setEnabled(false);
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDownButtonClicked();
			}
		});
		
		Composite rightComposite = new Composite(actionsComposite, SWT.NONE);
		GridLayout layout3 = new GridLayout(2, false);
		layout3.horizontalSpacing = 3;
		layout3.verticalSpacing = 0;
		rightComposite.setLayout(layout3);
		rightComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		
		Table table2 = new Table(rightComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data4 = new GridData(SWT.FILL,SWT.FILL,true,false);
		data4.heightHint = 100;
		data4.widthHint = 100;
		table2.setLayoutData(data4);
		definedTableViewer = new TableViewer(table2);
		definedTableViewer.setContentProvider(new ArrayContentProvider());
		definedTableViewer.setLabelProvider(new MacroPageLabelProvider());
		// Sets the button states from the selection. Up and Down need a contiguous block that is
		// not the whole list; at the top only Down works and at the bottom only Up. With four
		// entries, selecting the first two gives Up off and Down on, the middle two gives both on,
		// and the first and third gives both off.
		definedTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@SuppressWarnings("unchecked")
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection selection = (IStructuredSelection)definedTableViewer.getSelection();
				List input = (List)definedTableViewer.getInput();
				// An empty list or an empty selection leaves nothing to remove or move.
				if(input.isEmpty() || selection.toList().isEmpty()) {
					removeButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					return;
				}
				
				removeButton.setEnabled(true);
				// Selecting every entry turns both moves off, because the block has nowhere to go.
				if(selection.toList().size() != input.size() && isSequentialSelection(selection, input)) {
					if(selection.toList().size() < input.size() && isTheFirstSelection(selection, input)) {
						upButton.setEnabled(false);
						downButton.setEnabled(true);
					} else if(selection.toList().size() < input.size() && isTheLastSelection(selection, input)) {
						upButton.setEnabled(true);
						downButton.setEnabled(false);
					} else {
						upButton.setEnabled(true);
						downButton.setEnabled(true);
					}
				} else {
					upButton.setEnabled(false);
					downButton.setEnabled(false);
				}
				// Add is off while a defined entry is selected, and only the first selected entry
				// is loaded into the editor and preview.
				addButton.setEnabled(false);
				definedTableSelected(selection.getFirstElement());
			}
		});
		
		// A double click enters operation mode only when the right slider is enabled, which
		// definedTableSelected does for a modifications action.
		definedTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if(rightSliderButton.getEnabled()) {
					initWhenEditXModify();
				}
			}
		});
		
		// Opens the operations of the selected modifications action; it is enabled only while such
		// an action is selected.
		rightSliderButton = new Button(rightComposite, SWT.PUSH);
		rightSliderButton.setText(RIGHT_SLIDER_LABEL);
		GridData data5 = new GridData(SWT.LEFT, SWT.FILL, false, false);
		rightSliderButton.setLayoutData(data5);
		rightSliderButton.setEnabled(false);
		rightSliderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initWhenEditXModify();
			}
		});
	}
	
	private void createTabFolder(Composite parent) {
		Composite tabComposite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL,SWT.FILL,true,true);
		// Keeps the editor area at least 250 pixels high when the shell is small.
		data.minimumHeight = 250;
		tabComposite.setLayoutData(data);
		tabComposite.setLayout(new GridLayout(2, false));

		tabFolder = new TabFolder(tabComposite, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		// Tab 0 always holds the description browser; index 1, when present, is dynamicTabItem
		// holding an editor composite.
		TabItem descriptionItem = new TabItem(tabFolder, SWT.NONE);
		descriptionItem.setText(DESCRIPTION_LABEL);
		descriptionItem.setImage(descriptionImage);
		
		descriptionBrowser = new Browser(tabFolder, SWT.NONE);
		descriptionBrowser.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		descriptionBrowser.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT)); 
		descriptionItem.setControl(descriptionBrowser);
	}

	private void createPreviewControl(Composite parent) {
		previewComposite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL,SWT.FILL,true,false);
		previewComposite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		previewComposite.setLayout(layout);
	
		previewlabel = new Label(previewComposite, SWT.NONE);
		previewlabel.setText(ACTION_PREVIEW_LABEL);
		previewlabel.setLayoutData(new GridData());
		previewlabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		previewlabel.setLayoutData(new GridData());
		previewText = new Text(previewComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData data1 = new GridData(SWT.FILL,SWT.FILL,true,true);
		data1.heightHint = 60;
		previewText.setLayoutData(data1);
		SWTUtil.autoHideVerticalScrollBar(previewText);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Each time the page is shown it returns to action mode, so leaving the page and coming
		// back drops any operation view.
		if(visible) {
			initWhenEditMacro();
		}
	}
	
	/**
	 * Switches to operation mode for editingMacroModel. The left table offers operation types with
	 * APPEND preselected, the right table lists the macro's operations, and isEditingXModify
	 * blocks Back. Setting a viewer selection notifies its listeners, so the selection handlers
	 * above run during this switch.
	 */
	private void initWhenEditXModify() {
		macroNameText.setEnabled(false);
		leftSliderButton.setEnabled(true);
		rightSliderButton.setEnabled(false);
		isEditingXModify = true;
		documentNameText.setEnabled(true);
		
		leftLabel.setText(AVAILABLE_OPERATIONS_LABEL);
		rightLabel.setText(DEFINED_OPERATIONS_LABEL);
		if(previewlabel != null) {
			previewlabel.setText(OPERATION_PREVIEW_LABEL);
		}
	
		availableTableViewer.setInput(XModifyTypeEnum.values());
		availableTableViewer.setSelection(new StructuredSelection(XModifyTypeEnum.APPEND));
		availableTableViewer.refresh();

		// The operation list comes from the macro being edited, and the name field is refreshed
		// unless it shows an xmodify file name.
		if(editingMacroModel != null) {
			definedTableViewer.setInput(editingMacroModel.getAllXModifies());
			if(!isXModifyFile) {
				macroNameText.setText(macroWizardModel.getMacroName());
			}
		}
		
		if(editingComposite != null && editingComposite.getModel() != null) {
			definedTableViewer.setSelection(new StructuredSelection(editingComposite.getModel()));
		} else {
			definedTableViewer.setSelection(null);
		}
		definedTableViewer.refresh();

		// Loads the document field from the same element the document listener writes;
		// getAttribute yields an empty string when the attribute is absent. Setting the text fires
		// that listener, which writes the value back.
		NodeList nodes = editingMacroModel.getDocument().getDocumentElement().getElementsByTagName("*");
		if(nodes != null && nodes.getLength() != 0) {
			Element rootElement = (Element)nodes.item(0);
			documentNameText.setText(rootElement.getAttribute("document"));
		}
		
		// Label texts have just changed, so the layout is recomputed.
		previewComposite.layout();
		getShell().layout(true);
		validatePage();
	}

	/**
	 * Switches back to action mode: MACRO_MODIFICATIONS is preselected on the left, and the right
	 * table lists every macro model with nothing selected. The document field is locked because it
	 * belongs to one modifications action.
	 */
	private void initWhenEditMacro() {
		if(!isXModifyFile && !isEditMode) {
			macroNameText.setEnabled(true);
		}
		leftSliderButton.setEnabled(false);
		isEditingXModify = false;
		documentNameText.setEnabled(false);
		
		leftLabel.setText(AVAILABLE_ACTIONS_LABEL);
		rightLabel.setText(DEFINED_ACTIONS_LABEL);
		if(previewlabel != null) {
			previewlabel.setText(ACTION_PREVIEW_LABEL);
		}
		
		availableTableViewer.setInput(MacroTypeEnum.values());
		availableTableViewer.setSelection(new StructuredSelection(MacroTypeEnum.MACRO_MODIFICATIONS));
		availableTableViewer.refresh();
		
		definedTableViewer.setInput(macroWizardModel.getMacroModels());
		definedTableViewer.setSelection(null, true);
		definedTableViewer.refresh();
		
		if(editingMacroModel != null) {
			updatePreview(editingMacroModel.getDocumentText());
		}
		
		// Shows the stored name, or the model's default name when none is stored yet; if the field
		// has a listener, setting its text validates and stores that name.
		if(!isXModifyFile) {
			if(macroWizardModel != null && macroWizardModel.getMacroName().length() != 0) {
				macroNameText.setText(macroWizardModel.getMacroName());
			} else {
				macroNameText.setText(macroWizardModel.getDefaultMacroName());
			}
		}
		
		previewComposite.layout();
		getShell().layout(true);
	}
	
	/**
	 * Leaves only the description on show. Tab 0 is selected before tab 1 is disposed, the preview
	 * is hidden, and the current editor is cleared so validatePage stops checking it.
	 */
	private void availableTableSelected(Object selectedElement) {
		if(tabFolder.getItemCount() > 1) {
			if(tabFolder.getSelectionIndex() != 0) {
				tabFolder.setSelection(0);
			}
			TabItem item = tabFolder.getItem(1);
			if(item != null && !item.isDisposed()) {
				item.dispose();
			}
		}
		previewComposite.setVisible(false);
		editingComposite = null;
		
		if (selectedElement instanceof MacroTypeEnum) {
			MacroTypeEnum mte = (MacroTypeEnum)selectedElement; 
			// The description text is looked up for the wizard model's project, passed through
			// DescriptionFormatter and given to the browser; operation types follow the same path
			// below.
			String macroDescription = MacroTypeEnum.getMacroDescription(macroWizardModel.getProject(), mte);
			String description = DescriptionFormatter.getInstance().format(macroDescription);
			descriptionBrowser.setText(description);
		} else if(selectedElement instanceof XModifyTypeEnum) {
			XModifyTypeEnum xmte = (XModifyTypeEnum)selectedElement;
			String xModifyDescription = XModifyTypeEnum.getXModifyDescription(macroWizardModel.getProject(), xmte);
			String description = DescriptionFormatter.getInstance().format(xModifyDescription);
			descriptionBrowser.setText(description);
		}
	}
	
	/**
	 * Loads the chosen defined entry into the editor tab and the preview, which becomes visible
	 * again.
	 */
	private void definedTableSelected(Object selectedElement) {
		previewComposite.setVisible(true);
		
		if(selectedElement instanceof MacroModel) {	
			// A selected macro becomes editingMacroModel, which operation mode, the document field
			// and the preview then use.
			editingMacroModel = (MacroModel)selectedElement;
			// A modifications action has no editor composite, so the editor tab is removed, its
			// fixed description is shown and the right slider is enabled to reach its operations.
			if(editingMacroModel.getMacroType() == MacroTypeEnum.MACRO_MODIFICATIONS) {
				editingComposite = null;
				tabFolder.setSelection(0);
				if(tabFolder.getItemCount() > 1){
					TabItem item = tabFolder.getItem(1);
					if(item != null && !item.isDisposed()) {
						item.dispose();
					}
				}
				rightSliderButton.setEnabled(true);
				String description = DescriptionFormatter.getInstance().format(MACRO_MODIFICATION_DESC);
				descriptionBrowser.setText(description);
			} else {
				// Any other action is loaded into its type's shared composite, and the page
				// subscribes so that edits revalidate through propertyChange and refresh the
				// preview.
				editingComposite = (MacroComposite)selectTabItemComposite(editingMacroModel);
				editingMacroModel.addPropertyChangeListener(this);
				editingComposite.updateComposite(editingMacroModel);
			}
			// Validation runs before the preview is redrawn from the model's document text.
			validatePage();
			updatePreview(editingMacroModel.getDocumentText());
		} else if(selectedElement instanceof XModifyModel) {
			XModifyModel model = (XModifyModel)selectedElement;
			// An operation gets its own composite and model. The fields are filled and the preview
			// is updated only when the model already has its XML element.
			editingComposite = (MacroActionComposite)selectTabItemComposite(model);
			editingComposite.setModel(model);
			model.addPropertyChangeListener(this);
			if(model.getElement() != null) {
				editingComposite.updateComposite(model);
				updatePreview(model.getElementText());
			}
		}
	}

	/**
	 * Writes only while a macro model is being edited, so operation previews also depend on
	 * editingMacroModel; previewText is null until createPreviewControl has run.
	 */
	private void updatePreview(String documentText) {
		if(editingMacroModel != null) {
			if(previewText != null) {
				previewText.setText(documentText);
			}
		}
	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure, which sets the message and
	 * marks the page incomplete: the macro name, at least one macro model, at least one operation
	 * in an edited modifications action, then the current editor. Passing every check clears the
	 * message, but the page is complete only if the wizard model reports no error.
	 */
	private boolean validatePage() {
		if(!validateMacroNameText()) return false;
		if(macroWizardModel != null && macroWizardModel.getMacroModels().size() == 0) {
			setErrorMessage("The editing Macro is empty. Select an available action and press the Add button to start defining the macro.");
			setPageComplete(false);
			return false;
		}
		if(editingMacroModel != null && editingMacroModel.getMacroType() == MacroTypeEnum.MACRO_MODIFICATIONS && 
				editingMacroModel.getAllXModifies().size() == 0) {
			setErrorMessage("The \"modifications\" action is empty.");
			setPageComplete(false);
			return false;
		}
		// A failing editor flags its model as in error and refreshes the table so the viewer reads
		// the model again; on success the flag is cleared below.
		if(editingComposite != null && !editingComposite.validate()) {
			setErrorMessage(editingComposite.getErrorMessage());
			setPageComplete(false);
			editingComposite.getModel().setError(true);
			definedTableViewer.refresh();
			return false;
		}
		if(editingComposite != null && editingComposite.getModel() != null) {
			editingComposite.getModel().setError(false);
		}
		definedTableViewer.refresh();
		setErrorMessage(null);
		setPageComplete(macroWizardModel.isError() ? false : true);
		return true;
	}
	
	/**
	 * Rejects a blank name, a name IDGenerator.isValidStringValue refuses, and a name the wizard
	 * model already has. A name that passes is stored in the wizard model before returning, and
	 * the preview is then redrawn from the edited macro's document text.
	 */
	private boolean validateMacroNameText() {
		String text = macroNameText.getText();
		if(text == null || text.trim().length() == 0) {
			setErrorMessage(MACRO_NAME_EMPTY_ERROR);
			setPageComplete(false);
			return false;
		} else if(!IDGenerator.isValidStringValue(text)) {
			setErrorMessage(MacroWizardBundle.getString("MacroWizardMacroPage.MACRO_NAME_INVALID_STRING_ERROR", new Object[]{text}));
			setPageComplete(false);
			return false;
		} else if(macroWizardModel.isExistingMacro(text)) {
			setErrorMessage(MACRO_NAME_DEFINED_ERROR);
			setPageComplete(false);
			return false;
		} 
		macroWizardModel.setMacroName(text);
		if(editingMacroModel != null) {
			updatePreview(editingMacroModel.getDocumentText());
		}
		return true;
	}

	/**
	 * Next is blocked while the wizard model reports an error, even when this page is complete.
	 */
	public boolean canFlipToNextPage() {
		if(macroWizardModel.isError()) {
			return false;
		}
		return super.canFlipToNextPage();
	}
	
	/**
	 * Returns the editor for a model and shows it in the second tab. Macro composites are reused
	 * per type and operation composites per model; both are made by MacroActionCompositeFactory on
	 * the tab folder the first time they are needed. For a modifications action it clears
	 * editingComposite, returns null and changes no tab.
	 */
	private AbstractMacroComposite selectTabItemComposite(AbstractModel model) {
		String tabText = "";
		AbstractMacroComposite composite = null;
		if(model.getClass() == MacroModel.class) {
			MacroTypeEnum macroType = ((MacroModel)model).getMacroType();
			if(macroType == MacroTypeEnum.MACRO_MODIFICATIONS) {
				editingComposite = null;
				return null;
			}
			
			composite = macroCompositeMap.get(macroType);
			if(composite == null) {
				UISyntaxType projectUiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(macroWizardModel.getProject());
				composite = MacroActionCompositeFactory.getMacroComposite(tabFolder, macroType, projectUiSyntaxType);
				macroCompositeMap.put(macroType, (MacroComposite)composite);
			}
			tabText = macroType.toString();
		} else if(model.getClass() == XModifyModel.class) {
			XModifyModel xModifyModel = (XModifyModel)model;
			composite = xmodifyCompositeMap.get(xModifyModel);
			if(composite == null) {
				composite = MacroActionCompositeFactory.getMacroActionComposite(tabFolder, xModifyModel.getXModifyType());
				xmodifyCompositeMap.put(xModifyModel, (MacroActionComposite)composite);
			}
			tabText = xModifyModel.getXModifyType().toString();
		} 
		// The tab item is reused while it is alive and recreated after an earlier selection has
		// disposed it.
		if(dynamicTabItem == null || dynamicTabItem.isDisposed()) {
			dynamicTabItem = new TabItem(tabFolder, SWT.NONE);
		}

		Control control = dynamicTabItem.getControl();
		// setControl is called only when a different composite has to be shown in the tab.
		if(control == null || !control.equals(composite)) {
			dynamicTabItem.setControl(composite);
		}
		
		dynamicTabItem.setText(tabText);
		// The tab icon follows the composite's type: the xmodify image for operation editors, the
		// macro image for all others.
		if(composite.getCompositeType() == CompositeTypeEnum.XMODIFY) {
			dynamicTabItem.setImage(xmodifyImage);
		} else {
			dynamicTabItem.setImage(macroImage);
		}
		
		// show the tab of the selected composite; on GTK a tab added to the folder on screen gets
		// no size, so the composite takes the size of the description's page
		tabFolder.setSelection(1);
		composite.setBounds(descriptionBrowser.getBounds());
		// The editor now shown belongs to an action or an operation, not to a modifications
		// action, so the right slider is turned off.
		rightSliderButton.setEnabled(false);
		
		return composite;
	}

	/**
	 * For a macro model the preview is refreshed only when the page validates; for an operation
	 * model it is refreshed whatever the result.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		Object source = event.getSource();
		if(source instanceof MacroModel) {
			if(validatePage()) {
				updatePreview(((MacroModel)source).getDocumentText());
			}
		}
		if(source instanceof XModifyModel) {
			validatePage();
			updatePreview(((XModifyModel)source).getElementText());
		}
	}

	/**
	 * A new action takes the current macro name, is appended to the wizard model and becomes
	 * editingMacroModel without being selected in the table.
	 */
	private void handleAddedMacro(MacroTypeEnum mte) {
		UISyntaxType projectUiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(macroWizardModel.getProject());
		MacroModel model = new MacroModel(mte, projectUiSyntaxType, macroWizardModel.getMacroName());				
		editingMacroModel = model;
		macroWizardModel.getMacroModels().add(model);
		definedTableViewer.refresh();
	}

	/**
	 * The new operation gets editingMacroModel as its parent and is added to it, and the right
	 * table is then refreshed to show it.
	 */
	private void handleAddedXModify(XModifyTypeEnum xmte) {
		UISyntaxType projectUiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(macroWizardModel.getProject());
		XModifyModel model = new XModifyModel(xmte, editingMacroModel, projectUiSyntaxType);
		editingMacroModel.addXModifyModel(model);
		definedTableViewer.refresh();
	}
	
	/**
	 * Returning null while operations are being edited leaves the wizard with no Back step, so the
	 * left slider is the way out of operation mode.
	 */
	public IWizardPage getPreviousPage() {
		if(isEditingXModify) {
			return null;
		}
		return super.getPreviousPage();
	}
	
	/**
	 * The page created these images itself, so it releases them before the superclass disposes the
	 * page.
	 */
	public void dispose() {
		macroImage.dispose();
		xmodifyImage.dispose();
		descriptionImage.dispose();
		
		super.dispose();
	}
	
	/**
	 * Unlike a double click, Add appends every selected entry, in selection order.
	 */
	private void handleAddButtonClicked() {
		IStructuredSelection selection = (IStructuredSelection) availableTableViewer.getSelection();
		if (selection == null || selection.getFirstElement() == null) return;
		
		for(Object element : selection) {
			if (element instanceof MacroTypeEnum) {
				MacroTypeEnum mte = (MacroTypeEnum)element;
				handleAddedMacro(mte);
			} else if (element instanceof XModifyTypeEnum) {
				XModifyTypeEnum xmte = (XModifyTypeEnum)element;
				handleAddedXModify(xmte);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleRemoveButtonClicked() {
		IStructuredSelection selection = (IStructuredSelection) definedTableViewer.getSelection();
		if(selection == null) {
			return;
		}
		for(Object element : selection) {
			if(element == null) continue;
			if(element instanceof MacroModel) {	
				MacroModel model = (MacroModel)element;
				// Removing a macro clears editingMacroModel and turns off the right slider,
				// because both may refer to the removed model.
				macroWizardModel.removeMacroModel(model);
				editingMacroModel = null;
				rightSliderButton.setEnabled(false);
			}
			if(element instanceof XModifyModel) {
				XModifyModel model = (XModifyModel)element;
				editingMacroModel.removeXModifyModel(model);
			}
		}
		// The selection is cleared so the selection listener turns off Remove, Up and Down before
		// a new entry is chosen.
		definedTableViewer.refresh();
		definedTableViewer.setSelection(null, true);
		definedTableViewer.getTable().deselectAll();
		
		List input = (List)definedTableViewer.getInput();
		// With the list empty, a default type is selected on the left (APPEND when an editor other
		// than a macro one was showing, MACRO_MODIFICATIONS otherwise), and the page is validated
		// so an empty macro reports its error. Otherwise the first remaining entry is selected and
		// loaded through the defined-table listener.
		if(input.size() == 0) {
			if(editingComposite != null && editingComposite.getCompositeType() != CompositeTypeEnum.MACRO) {
				availableTableViewer.setSelection(new StructuredSelection(XModifyTypeEnum.APPEND));
			} else {
				availableTableViewer.setSelection(new StructuredSelection(MacroTypeEnum.MACRO_MODIFICATIONS));
			}
			validatePage();
		} else {
			definedTableViewer.setSelection(new StructuredSelection(input.get(0)));
		}
	}

	/**
	 * Expects the selection the listener allows for Up: a contiguous block that does not start at
	 * the top. Each entry moves one place up in selection order, so the block passes the entry
	 * above it. Example: with [A,B,C,D] and C,D selected, the list becomes [A,C,B,D] and then
	 * [A,C,D,B].
	 */
	@SuppressWarnings("unchecked")
	private void handleUpButtonClicked() {
		if(definedTableViewer.getSelection() == null || !(definedTableViewer.getSelection() instanceof IStructuredSelection)) return;
		
		List movedElements = ((IStructuredSelection)definedTableViewer.getSelection()).toList();
		List input = (List)definedTableViewer.getInput();
		for(int i = 0; i < movedElements.size(); i++) {
			Object movedElement = movedElements.get(i);
			int idx = input.indexOf(movedElement);
			input.remove(idx);
			input.add(idx - 1, movedElement);
		}
		definedTableViewer.refresh();
		definedTableViewer.setSelection(new StructuredSelection(movedElements));
		
		// The XML is reordered only when the current editor is an operation editor; moving actions
		// changes the list alone.
		if(editingComposite == null || editingComposite.getCompositeType() != CompositeTypeEnum.XMODIFY) return;
		
		// After the move, the element just below the moved block is the one it jumped over.
		// Each moved DOM node, in order, is placed before that node's element so the DOM order
		// matches the new list order.
		XModifyModel firstElement = (XModifyModel)((IStructuredSelection)definedTableViewer.getSelection()).getFirstElement();
		// In the example C sits at index 1 and two entries moved, so index 3 gives B, and the
		// elements of C and then D are placed before B's element.
		int idx = input.indexOf(firstElement);
		idx += movedElements.size();
		XModifyModel element = (XModifyModel)input.get(idx);
		
		Element targetElement = element.getElement();
		Element parentNode = (Element)targetElement.getParentNode();
		for(Object movedElement : movedElements) {
			Element sourceElement = ((XModifyModel)movedElement).getElement();
			Element removedNode = (Element)parentNode.removeChild(sourceElement);
			parentNode.insertBefore(removedNode, targetElement);
		}
	}

	/**
	 * Expects a contiguous block that does not end at the bottom. Entries move one place down,
	 * last first, so no moved entry passes another. Example: with [A,B,C,D] and A,B selected, the
	 * list becomes [A,C,B,D] and then [C,A,B,D].
	 */
	@SuppressWarnings("unchecked")
	private void handleDownButtonClicked() {
		if(definedTableViewer.getSelection() == null || !(definedTableViewer.getSelection() instanceof IStructuredSelection)) return;
		
		List movedElements = ((IStructuredSelection)definedTableViewer.getSelection()).toList();
		List input = (List)definedTableViewer.getInput();
		for(int i = movedElements.size() - 1; i >= 0; i--) {
			Object movedElement = movedElements.get(i);
			int idx = input.indexOf(movedElement);
			input.remove(idx);
			input.add(idx + 1, movedElement);
		}
		definedTableViewer.refresh();
		definedTableViewer.setSelection(new StructuredSelection(movedElements));
		
		if(editingComposite == null || editingComposite.getCompositeType() != CompositeTypeEnum.XMODIFY) return;
		
		// The entry now just above the block is the one it passed, and moving its XML element
		// before the element of the block's first entry makes the XML order match the list. In the
		// example A sits at index 1, index 0 holds C, and C's element is placed before A's.
		XModifyModel firstElement = (XModifyModel)((IStructuredSelection)definedTableViewer.getSelection()).getFirstElement();
		int idx = input.indexOf(firstElement);
		idx--;
		XModifyModel element = (XModifyModel)input.get(idx);
		
		Element sourceElement = element.getElement();
		Element targetElement = firstElement.getElement();
		Element parentNode = (Element)targetElement.getParentNode();
		Element removedNode = (Element)parentNode.removeChild(sourceElement);
		parentNode.insertBefore(removedNode, targetElement);
	}

	/**
	 * True when each selected entry sits exactly one index after the previous one, so it relies on
	 * the selection listing entries in table order; a single entry counts as sequential. Example:
	 * indices 1,2,3 pass and 1,3 fail.
	 */
	private boolean isSequentialSelection(IStructuredSelection selection, List list) {
		boolean sequential = true;
		List selectedList = selection.toList();
		for(int i=0; i < selectedList.size(); i++){
			if(i == selectedList.size() -1) {
				break;
			} else {
				int index1 = list.indexOf(selectedList.get(i));
				int index2 = list.indexOf(selectedList.get(i+1));
				if(index2 - index1 != 1) {
					sequential = false;
					break;
				}
			}
		}
		return sequential;
	}
	
	/**
	 * True when the first selected entry is at index 0 of the list.
	 */
	private boolean isTheFirstSelection(IStructuredSelection selection, List list) {
		boolean result = false;
		if(list.indexOf(selection.getFirstElement()) == 0) {
			result = true;
		}
		return result;
	}
	

	/**
	 * True when the last selected entry is the list's final element; the caller reaches this only
	 * after it has returned on an empty selection.
	 */
	@SuppressWarnings("unchecked")
	private boolean isTheLastSelection(IStructuredSelection selection, List list) {
		boolean result = false;
		if(list.indexOf(selection.toList().get(selection.toList().size() - 1)) == list.size() - 1) {
			result = true;
		}
		return result;
	}
}

/*
 * Shows the request body of a WSDL operation in two tabs and keeps the two views in step. The
 * Source tab holds editable XML text; the View tab holds a Name/Type/Value tree fed by a
 * WSDLTreeContentProvider. Tree edits, Add and Remove rebuild the text through generateSourceText.
 * Each text change is parsed, and the resulting DOM Document is stored as the text widget's data.
 * Switching to View clears the parameter values and refills them from that Document, and falls
 * back to Source when the text did not parse. The content provider's operation model is the shared
 * state that both directions read.
 */
package com.obnonor.webservice.wizards.soap.composite;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class WSRequestBodyComposite extends Composite {
	private Text sourceText;
	private Definition definition;

	private TreeViewer treeViewer;
	/**
	 * The column titles also serve as the viewer's column properties. Only index 2 (Value) ever
	 * gets a cell editor, which is why the cell modifier compares against PROPERTY[2].
	 */
	private String[] PROPERTY = new String[] { "Name", "Type", "Value" };

	private WSDLTreeContentProvider wsdlTreeContentProvider;
	private TabFolder tabFolder;
	private TextCellEditor textCellEditor;

	/**
	 * Its starting items are replaced in canModify with the enum values of the element being
	 * edited, before it is shown.
	 */
	private ComboBoxCellEditor comboBoxCellEditor;

	/**
	 * Shows the parse error in red, "XML OK" in black, or nothing for blank text. getErrorText
	 * exposes this text to callers.
	 */
	private Label errorLabel;

	public WSRequestBodyComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new GridLayout());
		createNewView(this);
	}

	/**
	 * Builds both tabs and wires every listener. Add and Remove are final locals because the tree
	 * selection listener enables and disables them.
	 */
	private void createNewView(Composite parent) {
		tabFolder = new TabFolder(parent, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,
				1));
		TabItem sourceTab = new TabItem(tabFolder, SWT.NONE);
		sourceTab.setText("Source");
		TabItem viewTab = new TabItem(tabFolder, SWT.NONE);
		viewTab.setText("View");

		Composite sourceComposite = new Composite(tabFolder, SWT.NONE);
		sourceComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		sourceComposite.setLayout(new GridLayout());
		sourceTab.setControl(sourceComposite);

		sourceText = new Text(sourceComposite, SWT.MULTI | SWT.WRAP
				| SWT.BORDER);
		sourceText.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Parses on every change. On success the Document goes into sourceText's data; on a parse
		// error the data becomes null, which the tab listener reads to refuse the View tab. Blank
		// text only clears the label and leaves the stored data as it was.
		sourceText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String text = sourceText.getText();
				if (text.trim().length() != 0) {
					ByteArrayInputStream bais = new ByteArrayInputStream(
							StringUtil.changeToUTF8Bytes(text));
					Document document = null;
					try {
						document = getDocumentBuilder().parse(bais);
					} catch (Exception e1) {
						errorLabel.setText(e1.getMessage());
						errorLabel.setForeground(getShell().getDisplay()
								.getSystemColor(SWT.COLOR_RED));
						sourceText.setData(null);
						return;
					}
					if (document != null) {
						errorLabel.setText("XML OK");
						errorLabel.setForeground(getShell().getDisplay()
								.getSystemColor(SWT.COLOR_BLACK));

						sourceText.setData(document);
					}
				} else {
					errorLabel.setText("");
				}
			}
		});

		errorLabel = new Label(sourceComposite, SWT.WRAP);
		errorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite targetComposite = new Composite(tabFolder, SWT.NONE);
		targetComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		targetComposite.setLayout(new GridLayout(2, false));
		treeViewer = new TreeViewer(targetComposite, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		Tree tree = treeViewer.getTree();
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TreeColumn column = new TreeColumn(tree, SWT.NONE);
		column.setText(PROPERTY[0]);
		column.setWidth(250);

		column = new TreeColumn(tree, SWT.NONE);
		column.setText(PROPERTY[1]);
		column.setWidth(100);

		column = new TreeColumn(tree, SWT.NONE);
		column.setText(PROPERTY[2]);
		column.setWidth(150);
		// At this point definition is still null, because the constructor never sets it;
		// updateNewView hands the real definition to the provider later.
		wsdlTreeContentProvider = new WSDLTreeContentProvider(definition);
		treeViewer.setContentProvider(wsdlTreeContentProvider);

		treeViewer.setLabelProvider(new TreeLabelProvider());
		textCellEditor = new TextCellEditor(tree);
		comboBoxCellEditor = new ComboBoxCellEditor(tree, new String[] { "",
				"false", "true" }, SWT.READ_ONLY);
		treeViewer.setColumnProperties(PROPERTY);
		// Only the Value column is editable. canModify swaps the editor in this array per element.
		treeViewer.setCellEditors(new CellEditor[] { null, null, textCellEditor });
		treeViewer.setCellModifier(new ICellModifier() {

			// Only PARAMETER models in the Value column are editable. JFace asks canModify before
			// activating an editor, so the editor is chosen here: a combo filled with the model's
			// enum values when it has any, otherwise the text editor.
			public boolean canModify(Object element, String property) {
				if (property.equals(PROPERTY[2])
						&& (element instanceof WSDLModel)) {
					WSDLModel model = (WSDLModel) element;
					if (model.getType() != WSDLModel.WSDLType.PARAMETER) {
						return false;
					}
					if (model.getEnumValues() != null) {
						comboBoxCellEditor
								.setItems(model.getEnumValues()
										.toArray(new String[0]));
						treeViewer.setCellEditors(new CellEditor[] { null,
								null, comboBoxCellEditor });
					} else {
						treeViewer.setCellEditors(new CellEditor[] { null,
								null, textCellEditor });
					}
					return true;
				}
				return false;
			}

			// A combo editor expects an Integer index and a text editor expects a String. For
			// enums ["A","B"], a value "B" gives 1, while "" or an unknown value gives 0.
			public Object getValue(Object element, String property) {
				if (property.equals(PROPERTY[2])
						&& (element instanceof WSDLModel)) {
					WSDLModel model = (WSDLModel) element;
					String[] items = null;
					if (model.getEnumValues() != null) {
						items = model.getEnumValues().toArray(
								new String[0]);
					}
					if (items != null) {
						// The enum list is searched in its given order. A value not found maps to
						// index 0, the combo's first entry.
						int foundIndex = Arrays.asList(items).indexOf(model
								.getValue());
						return foundIndex >= 0 ? foundIndex : 0;
					} else {
						return ((WSDLModel) element).getValue();
					}
				}
				return null;
			}

			// JFace passes the TreeItem here, not the model, so the model is read from its data.
			// The editor currently installed decides whether value is an enum index or text. A
			// negative index leaves the value unchanged.
			public void modify(Object element, String property, Object value) {
				if (property.equals(PROPERTY[2])
						&& (element instanceof TreeItem)) {
					Object data = ((TreeItem) element).getData();
					if (data != null && (data instanceof WSDLModel)) {
						WSDLModel model = (WSDLModel) data;
						if (treeViewer.getCellEditors()[2] instanceof ComboBoxCellEditor) {
							int index = Integer.parseInt(value.toString());
							String[] items = model.getEnumValues()
									.toArray(new String[0]);
							if (index >= 0) {
								model.setValue(items[index]);
							}
						} else {
							// else text
							model.setValue(value.toString());
						}
						// Setting the text fires the parse listener, so the stored Document
						// follows the tree.
						treeViewer.refresh(model, true);
						String str = generateSourceText();
						sourceText.setText(str);
					}
				}
			}

		});
		viewTab.setControl(targetComposite);

		Composite buttonComposite = new Composite(targetComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		buttonComposite.setLayout(new GridLayout());

		final Button addBut = new Button(buttonComposite, SWT.PUSH);
		addBut.setText("Add");
		addBut.setEnabled(false);
		addBut.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Inserts a copy of the selected model right after it under the same parent, so a repeated
		// parameter can be filled in. The copy is then selected and the text rebuilt.
		addBut.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewer
						.getSelection();
				if (selection == null) {
					return;
				}
				Object selObj = selection.getFirstElement();
				if (selObj != null && (selObj instanceof WSDLModel)) {
					WSDLModel model = (WSDLModel) selObj;
					WSDLModel copyModel = model.getCopyModel();
					// For a model at position 2, the copy goes to index 3. A model missing from
					// the list gives -1, so the copy goes to index 0.
					int positon = model.getParent().getChildren().indexOf(model);
					model.getParent().addChild(positon+1, copyModel);
					treeViewer.refresh(model.getParent());
					treeViewer.setSelection(new StructuredSelection(copyModel));
					String str = generateSourceText();
					sourceText.setText(str);
				}
			}
		});

		final Button removeBut = new Button(buttonComposite, SWT.PUSH);
		removeBut.setText("Remove");
		removeBut.setEnabled(false);
		removeBut.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Removes the selected model only when isRemovable allows it. The same check governs
		// whether the button is enabled.
		removeBut.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewer
						.getSelection();
				if (selection == null) {
					return;
				}
				Object selObj = selection.getFirstElement();
				if (selObj != null && (selObj instanceof WSDLModel)) {
					WSDLModel model = (WSDLModel) selObj;
					if (!model.isRemovable()) {
						return;
					}
					WSDLModel parent = model.getParent();
					parent.removeChild(model);
					treeViewer.refresh(parent);
					String str = generateSourceText();
					sourceText.setText(str);
				}
			}
		});

		tabFolder.setSelection(0);
		// Index 0 is Source and 1 is View, following their creation order. Both branches do
		// nothing until an operation model has been loaded.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WSDLModel model = wsdlTreeContentProvider.getOperationModel();
				if (tabFolder.getSelectionIndex() == 0 && model != null) { // select
																			// source
																			// tab
					String str = generateSourceText();
					sourceText.setText(str);
				} else if (tabFolder.getSelectionIndex() == 1 && model != null) {
					Document document = (Document) sourceText.getData();
					// Without a parsed Document, the switch is undone and Source stays shown.
					if (document == null) { // not valid xml
						tabFolder.setSelection(0);
						return;
					} else {
						// Collects the PARAMETER models already filled. This lets repeated tags
						// with the same name land on successive copies.
						List<WSDLModel> set = new ArrayList<WSDLModel>();
						// Clears values first, so parameters absent from the XML end up empty
						// instead of keeping old values.
						clearParameterValues(model);
						handleElement2Model(document.getDocumentElement(),
								model, set);
						treeViewer.refresh();
					}

				}
			}
		});
		// Add is enabled for any PARAMETER selection; Remove also needs isRemovable. An empty
		// selection leaves both buttons as they were.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) treeViewer
						.getSelection();
				Object selObj = selection.getFirstElement();
				if (selObj != null && (selObj instanceof WSDLModel)) {
					WSDLModel model = (WSDLModel) selObj;
					if (model.getType() == WSDLModel.WSDLType.PARAMETER) {
						addBut.setEnabled(true);
						if (model.isRemovable()) {
							removeBut.setEnabled(true);
						} else {
							removeBut.setEnabled(false);
						}
					} else {
						addBut.setEnabled(false);
						removeBut.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * Builds a new DOM whose root is named after the operation model, fills it from the tree and
	 * serializes it. Returns "" when no operation is loaded.
	 */
	private String generateSourceText() {

		WSDLModel model = wsdlTreeContentProvider.getOperationModel();
		if (model == null) {
			return "";
		}
		DocumentBuilder documentBuilder = getDocumentBuilder();
		Document document = documentBuilder.newDocument();
		Element rootElement = document.createElement(model.getName());
		document.appendChild(rootElement);
		handleModel2Element(model, rootElement);
		return MacroXmlUtils.getStringFromElement(rootElement);
	}

	/**
	 * Walks the children in order. A child with a blank value and no children is left out
	 * entirely. Only ELEMENT children are descended into, so an ELEMENT whose children are all
	 * blank still appears as an empty tag such as <E/>.
	 */
	private static void handleModel2Element(WSDLModel model, Element element) {
		Collection<WSDLModel> children = model.getChildren();
		for (Iterator<WSDLModel> iterator = children.iterator(); iterator
				.hasNext();) {
			WSDLModel modelChild = iterator.next();
			String value = modelChild.getValue();
			if ((value == null || value.trim().length() == 0)
					&& modelChild.getChildren().size() <= 0) {
				continue;
			}
			Element child = element.getOwnerDocument().createElement(
					modelChild.getName());

			// Here only a null or empty value is skipped. A whitespace-only value on a child that
			// has children is still written as text.
			if (value != null && value.length() != 0) {
				child.setTextContent(value);
			}
			element.appendChild(child);
			if (modelChild.getType() == WSDLModel.WSDLType.ELEMENT) {
				handleModel2Element(modelChild, child);
			}
		}
	}

	/**
	 * For each child element in document order, the first PARAMETER child with the same name that
	 * is not yet in parentChecked takes the element's text and is recorded. For example, two <id>
	 * elements against two id copies fill the first copy and then the second. Elements matching no
	 * model are ignored.
	 */
	private static void handleElement2Model(Element element, WSDLModel model,
			List<WSDLModel> parentChecked) {
		NodeList childNodes = element.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);

			if (childNode instanceof Element) {
				Element childElement = (Element) childNode;

				Collection<WSDLModel> children = model.getChildren();
				WSDLModel selectedChild = null;
				for (Iterator<WSDLModel> it = children.iterator(); it.hasNext();) {
					WSDLModel wsdlModel = it.next();
					if (wsdlModel.getType() == WSDLModel.WSDLType.PARAMETER) {
						if (!wsdlModel.getName().equals(
								childElement.getTagName())
								|| parentChecked.contains(wsdlModel)) {
							continue;
						}
						wsdlModel.setValue(childElement.getTextContent());
						selectedChild = wsdlModel;
						break;
					} else if (wsdlModel.getType() == WSDLModel.WSDLType.ELEMENT
							&& wsdlModel.getName().equals(
									childElement.getTagName())) {
						// A nested ELEMENT model is searched with the child element whose tag
						// matches its name.
						handleElement2Model(childElement, wsdlModel,
								parentChecked);
					}
				}
				if (selectedChild != null) {
					parentChecked.add(selectedChild);
				}
			}
		}
	}

	/**
	 * Recurses into every child, whatever its type, so nested PARAMETER values are blanked too.
	 */
	private static void clearParameterValues(WSDLModel model) {
		for (WSDLModel child : model.getChildren()) {
			if (child.getType() == WSDLModel.WSDLType.PARAMETER) {
				child.setValue("");
			}
			clearParameterValues(child);
		}
	}

	/**
	 * Creates a new factory on each call. A feature the parser rejects is printed and the factory
	 * keeps its default for it. Returns null when no builder can be made.
	 */
	private static DocumentBuilder getDocumentBuilder() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// typed-in XML must not pull in external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the chosen operation, or null to reset. With an operation, binding must be non-null;
	 * the tree is set from the matching Operation and expanded, the text is generated and View is
	 * shown. With null, the provider's definition and operation model are cleared, so
	 * generateSourceText and the tab listener see no model. Both paths end by setting the arrow
	 * cursor.
	 */
	public void updateNewView(WSDLOperationElement operation,
			WSDLBindingElement binding, String wsdlPath) {

		if (operation != null) {
			// The definition is loaded again from wsdlPath on each selection. The operation is
			// looked up in the port type of the binding.
			definition = WSDLUtils.getDefinition(wsdlPath);
			wsdlTreeContentProvider.setDefinition(definition);
			Operation operationEx = WSDLUtils.getOperationFrom(definition,
					binding.getBinding().getPortType().getQName(), operation.getName());
			treeViewer.setInput(operationEx);
			treeViewer.expandAll();
			String str = generateSourceText();
			// This fires the parse listener, which stores the Document that the View tab needs.
			sourceText.setText(str);
			tabFolder.setSelection(1);
		} else {
			definition = null;
			wsdlTreeContentProvider.setDefinition(null);
			wsdlTreeContentProvider.setOperationModel(null);
			sourceText.setText("");
			tabFolder.setSelection(0);
			treeViewer.setInput(null);
		}
		getShell().setCursor(new Cursor(getShell().getDisplay(), SWT.CURSOR_ARROW));
	}

	public Element createBody() {

		return null;
	}

	public String getSourceText() {
		return sourceText.getText();
	}
	
	/**
	 * Returns null until an operation has been loaded, and again after a reset.
	 */
	public String getTargetNsmespace() {
		if (definition != null) {
			return definition.getTargetNamespace();
		}
		return null;
	}

	/**
	 * SWT notifies listeners in the order they were added, so by the time a listener added here
	 * runs, the internal parse listener has already updated the error label and the stored
	 * Document.
	 */
	public void addModifyListener(ModifyListener lis) {
		sourceText.addModifyListener(lis);
	}

	public String getErrorText() {
		return errorLabel.getText();
	}
}

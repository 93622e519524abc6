/*
 * Edits the tree of component nodes under the model's iterator node and the bindings of each
 * node's attributes to source fields. The tree viewer draws from ComponentTreeProvider, whose top
 * node is read from the model. Any selection change calls updateBindings, which rebuilds the
 * binding table and the attribute suggestions and enables the buttons. Add, Remove, Bind and
 * Unbind change the selected node directly, then refresh the viewer or the table. On showing, the
 * field combo is reloaded from the model, defaults are bound once, and the iterator node is
 * selected.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.xsd.XSDAttributeUse;

/**
 * Wizard page for the content the iterator repeats: the components under the iterator, which can
 * be added and removed, and the bindings of their attributes to the fields of the source data,
 * e.g. the text of a list item to the field "name" as {*('name')}.
 */
public class ConfigureIteratorChildrenWizardPage extends WizardPage
{
	private final static String PAGE_NAME = "ConfigureIteratorChildrenWizardPage";

	private IteratorModel iteratorModel;
	private TreeViewer treeViewer;
	private Table bindingTable;
	private Combo attributeCombo;
	private Combo fieldCombo;
	private Button removeButton;
	private Button bindButton;
	private Button unbindButton;
	/**
	 * bindDefaults runs only on the first showing. Otherwise a later showing would bind again a
	 * node whose only binding the user had removed, since that node has no attributes left.
	 */
	private boolean isFirstVisible = true;

	public ConfigureIteratorChildrenWizardPage(IteratorModel iteratorModel)
	{
		super(PAGE_NAME);
		setTitle("Configure the iterated components");
		setDescription("Add the components the iterator repeats and bind their attributes to the fields of the data.");
		this.iteratorModel = iteratorModel;
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(container, SWT.LEFT);
		label.setText("Components");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		SWTUtil.setBold(label);

		treeViewer = new TreeViewer(container, SWT.SINGLE | SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.heightHint = 120;
		treeViewer.getTree().setLayoutData(layoutData);
		// The top node is read from the model each time the tree is filled, so setInput picks up
		// the model's current iterator node.
		ComponentTreeProvider provider = new ComponentTreeProvider() {
			protected ComponentNode getTopNode()
			{
				return iteratorModel.getIteratorNode();
			}
		};
		treeViewer.setContentProvider(provider);
		treeViewer.setLabelProvider(provider);
		// Selections set in code (after Add, Remove and on showing) also fire this listener, which
		// is how the binding table follows them.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateBindings();
			}
		});

		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		Button addButton = new Button(buttons, SWT.PUSH);
		addButton.setText("Add...");
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				addComponent();
			}
		});
		removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				ComponentNode node = getSelectedNode();
				// Remove is disabled for the iterator node and when nothing is selected. Selecting
				// the parent afterwards reloads the bindings for it.
				node.getParent().removeChild(node);
				treeViewer.refresh();
				treeViewer.setSelection(new StructuredSelection(node.getParent()));
			}
		});

		label = new Label(container, SWT.LEFT);
		label.setText("Bound attributes of the selected component");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		layoutData.verticalIndent = 10;
		label.setLayoutData(layoutData);
		SWTUtil.setBold(label);

		bindingTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		layoutData.heightHint = 80;
		bindingTable.setLayoutData(layoutData);
		bindingTable.setHeaderVisible(true);
		TableColumn column = new TableColumn(bindingTable, SWT.NONE);
		column.setText("Attribute");
		column.setWidth(150);
		column = new TableColumn(bindingTable, SWT.NONE);
		column.setText("Field");
		column.setWidth(250);
		bindingTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// Clicking a binding row loads its attribute and field into the combos, so Bind
				// can change it or Unbind can remove it.
				attributeCombo.setText(((TableItem) e.item).getText(0));
				fieldCombo.setText(((TableItem) e.item).getText(1));
			}
		});

		Composite binding = new Composite(container, SWT.NONE);
		binding.setLayout(new GridLayout(4, false));
		binding.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		attributeCombo = new Combo(binding, SWT.DROP_DOWN);
		attributeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fieldCombo = new Combo(binding, SWT.DROP_DOWN);
		fieldCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bindButton = new Button(binding, SWT.PUSH);
		bindButton.setText("Bind");
		bindButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// The texts are trimmed, and bind ignores an empty attribute or field.
				bind(getSelectedNode(), attributeCombo.getText().trim(), fieldCombo.getText().trim());
				updateBindings();
			}
		});
		unbindButton = new Button(binding, SWT.PUSH);
		unbindButton.setText("Unbind");
		unbindButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// The attribute is removed by the name typed or selected in the attribute combo.
				getSelectedNode().removeAttribute(attributeCombo.getText().trim());
				updateBindings();
			}
		});

		setControl(container);
	}

	public void setVisible(boolean visible)
	{
		// The page is filled before super.setVisible, so it shows complete content when it
		// appears.
		if (visible)
		{
			// The field choices are reloaded from the model on every showing.
			fieldCombo.setItems(iteratorModel.getSourceDatas());
			if (isFirstVisible)
			{
				bindDefaults(iteratorModel.getIteratorNode());
				isFirstVisible = false;
			}
			// getElements ignores the input and returns the top node, so the model here only
			// triggers a refill.
			treeViewer.setInput(iteratorModel);
			treeViewer.expandAll();
			treeViewer.setSelection(new StructuredSelection(iteratorModel.getIteratorNode()));
		}
		super.setVisible(visible);
	}

	/**
	 * A new list item or cell without bindings shows the first field of the data as its text.
	 */
	private void bindDefaults(ComponentNode node)
	{
		String[] datas = iteratorModel.getSourceDatas();
		// A node is bound only if there is at least one source field, it has no component model,
		// no attributes and no children, and its tag is listItem or cell. For example, with fields
		// {"name", "price"} a bare listItem gets "text" bound to "name". The recursion then visits
		// every child as well.
		if (datas.length > 0 && node.getComponentModel() == null && node.getAttributes().isEmpty()
				&& node.getChildren().isEmpty()
				&& ("listItem".equals(node.getTagName()) || "cell".equals(node.getTagName())))
			bind(node, "text", datas[0]);
		for (ComponentNode child : node.getChildren())
			bindDefaults(child);
	}

	/**
	 * Binds the attribute of the node to the field, replacing an earlier binding of the attribute.
	 */
	private void bind(ComponentNode node, String attribute, String field)
	{
		// A null node means nothing is selected; an empty attribute or field is ignored silently.
		if (node == null || attribute.length() == 0 || field.length() == 0)
			return;
		node.setAttributeValue(attribute, field);
		// Refreshes the node so its label updates.
		treeViewer.refresh(node);
	}

	private ComponentNode getSelectedNode()
	{
		// The tree allows a single selection; the result is null when nothing is selected.
		return (ComponentNode) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
	}

	private void addComponent()
	{
		ComponentNode node = getSelectedNode();
		ElementModel uiElement = ComponentHelper.getUIElement(node);
		ComponentDialog dialog = new ComponentDialog(getShell(), node.getTagName(), uiElement);
		// A component is added only after OK with a name that is not blank, and the name is
		// trimmed.
		if (dialog.open() == Window.OK && dialog.getAddComponentName() != null
				&& dialog.getAddComponentName().trim().length() > 0)
		{
			String tagName = dialog.getAddComponentName().trim();
			ComponentNode child = new ComponentNode("<" + tagName + ">", tagName, null, node);
			node.addChild(child);
			treeViewer.refresh();
			// Selecting the new child fires updateBindings for it.
			treeViewer.setSelection(new StructuredSelection(child));
		}
	}

	/**
	 * Shows the bindings of the selected node and offers the attributes its tag has in the schema.
	 */
	private void updateBindings()
	{
		ComponentNode node = getSelectedNode();
		bindingTable.removeAll();
		attributeCombo.removeAll();
		boolean selected = node != null;
		// The iterator node itself can be neither removed nor bound, so all three buttons are
		// disabled for it and when nothing is selected.
		removeButton.setEnabled(selected && node != iteratorModel.getIteratorNode());
		bindButton.setEnabled(selected && node != iteratorModel.getIteratorNode());
		unbindButton.setEnabled(selected && node != iteratorModel.getIteratorNode());
		if (!selected)
			return;
		for (ComponentAttribute attribute : node.getAttributes())
		{
			TableItem item = new TableItem(bindingTable, SWT.NONE);
			// A binding with a null value shows as an empty cell.
			item.setText(new String[] { attribute.getName(), attribute.getValue() != null ? attribute.getValue() : "" });
		}
		// The suggested attributes come from the schema of the node's UI element. There are none
		// when no parser is found or the schema has no properties for the tag.
		SchemaParser parser = getSchemaParser(ComponentHelper.getUIElement(node));
		List<XSDAttributeUse> uses = parser != null ? parser.getProperties(node.getTagName()) : null;
		if (uses != null)
		{
			for (XSDAttributeUse use : uses)
				attributeCombo.add(use.getAttributeDeclaration().getName());
		}
		// "text" is preset in every case; the drop-down combo also accepts any typed name.
		attributeCombo.setText("text");
	}

	private SchemaParser getSchemaParser(ElementModel model)
	{
		if (model == null)
			return null;
		String namespaceUri = model.getNamespaceUri();
		// A missing or blank namespace uses the designer's UI schema parser; any other namespace
		// is looked up in the project's schema repository.
		if (namespaceUri == null || namespaceUri.trim().length() == 0)
			return model.getDesigner().getUiSchemaParser();
		return SchemaManager.getSchemaRepository(model.getDesigner().getProject()).getSchemaParser(namespaceUri);
	}
}

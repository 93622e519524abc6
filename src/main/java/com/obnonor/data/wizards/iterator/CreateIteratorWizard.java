/*
 * Sets up and runs a wizard that puts a "data:iterator" element into the designer's element tree
 * and applies it when the wizard finishes. Each constructor builds a tree of ComponentNodes in a
 * shared IteratorModel: one for a single selected element, one that wraps several selected
 * elements, and one for a dropped data source. The pages added by addPages edit that model.
 * performFinish then turns the node tree into ElementModels. It does this by reusing nodes that
 * already carry a model and creating the rest through the designer, firing a designer event for
 * each change.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.wizard.Wizard;

public class CreateIteratorWizard extends Wizard {

	private SelectDataSourceIteratorWizardPage selectDataSourcePage;

	private ConfigureIteratorWizardPage configurePage;

	private SelectDataToBindIteratorWizardPage selectSourcePage;

	private ConfigureIteratorPositionWizardPage positionPage;

	private ConfigureTableColumnWizardPage columnPage;

	private ConfigureIteratorChildrenWizardPage childrenPage;

	private ElementModel selectedElement;

	private IteratorModel iteratorModel;

	/**
	 * Set only by the wrap constructor; it makes performFinish insert the iterator at insertIndex
	 * and move the wrapped elements under it.
	 */
	private boolean isWrap = false;

	/**
	 * When true, dealWithComponent reshapes the node tree around the selected container, and
	 * addPages leaves out the position page.
	 */
	private boolean specialCase = false;

	/**
	 * Set by the drop constructor, which has already supplied the data source, so addPages leaves
	 * out the data source page.
	 */
	private boolean isDrop = false;

	/**
	 * Filled by getLatestParent with the smallest child index among the wrapped top-level
	 * elements; only meaningful in the wrap case.
	 */
	private int insertIndex;

	/**
	 * Set at the start of performFinish, before createElements reads prefix and namespace to
	 * create new elements.
	 */
	private String prefix;

	private String namespace;

	/**
	 * This is for normal case.
	 * 
	 * @param selectedElement
	 */
	public CreateIteratorWizard(ElementModel selectedElement,
			boolean specialCase) {
		// The normal case needs no common-parent search; the root node mirrors the selected
		// element's whole subtree.
		this.selectedElement = selectedElement;
		iteratorModel = new IteratorModel(DataUtil
				.getDataNamespace(selectedElement));
		iteratorModel.setSelectedElement(selectedElement);

		setWindowTitle("Create Iterator");
		setDefaultPageImageDescriptor(DesignerPluginImages
				.getDescriptor("com.obnonor.designer.iterator_wizard.gif"));
		iteratorModel.setRootNode(this.getTreeRootComponentNode(selectedElement));
		// The iterator node's model wraps the IteratorModel's own DOM element, so attributes set
		// on the model show up on the inserted element.
		iteratorModel.setIteratorNode(new ComponentNode("iterator",
				"data:iterator", null, null));
		iteratorModel.getIteratorNode().setComponentModel(
				new ElementModel(iteratorModel.getElement(), selectedElement
						.getDesigner().getRootElement(), selectedElement
						.getDesigner()));
		// If a container component is selected, deal with it.
		this.specialCase = specialCase;
		// Runs after the root and iterator nodes exist, because dealWithComponent rewires both.
		if (specialCase) {
			dealWithComponent();
		}
	}

	/**
	 * This is for wrap case.
	 * 
	 * @param selectedElements
	 */
	public CreateIteratorWizard(Vector<ElementModel> selectedElements) {
		isWrap = true;
		this.selectedElements = selectedElements;
		// The first selection supplies the namespace and the designer; an empty vector fails here.
		selectedElement = selectedElements.get(0);
		iteratorModel = new IteratorModel(DataUtil
				.getDataNamespace(selectedElement));
		iteratorModel.setSelectedElement(selectedElement);

		setWindowTitle("Create Iterator");
		setDefaultPageImageDescriptor(DesignerPluginImages
				.getDescriptor("com.obnonor.designer.iterator_wizard.gif"));
		// Starts empty and is filled below from the common parent of all selections.
		iteratorModel.setRootNode(new ComponentNode());
		iteratorModel.setIteratorNode(new ComponentNode("iterator",
				"data:iterator", null, null));
		// Set the ComponentModel of the root node.
		ArrayList<ElementModel> list = new ArrayList<ElementModel>();
		// Also sets insertIndex and fills list with the selections' top-level ancestors, one per
		// distinct ancestor.
		ElementModel latestParent = getLatestParent(selectedElements, list);
		iteratorModel.getRootNode().setComponentModel(latestParent);
		iteratorModel.getRootNode().setComponentName(latestParent.getTagName());
		iteratorModel.getRootNode().setTagName(latestParent.getTagName());
		iteratorModel.getIteratorNode().setParent(iteratorModel.getRootNode());
		iteratorModel.getIteratorNode().setComponentModel(
				new ElementModel(iteratorModel.getElement(), latestParent
						.getDesigner().getRootElement(), latestParent
						.getDesigner()));
		// Deal with the child node of iteratorNode.
		for (ElementModel parent : list) {
			// Each wrapped ancestor keeps its existing model and subtree as nodes, so
			// performFinish moves these elements rather than recreating them.
			ComponentNode parentNode = getTreeRootComponentNode(parent);
			parentNode.setParent(iteratorModel.getIteratorNode());
			iteratorModel.getIteratorNode().addChild(parentNode);
		}
	}

	/**
	 * This is for drop case.
	 * 
	 * @param selectedElement
	 */
	public CreateIteratorWizard(ElementModel selectedElement,
			ElementModel dataSource, String ref, String select) {
		// Passing true means dealWithComponent shapes the tree before the data source and its
		// attributes are stored.
		this(selectedElement, true);
		isDrop = true;
		iteratorModel.setDataSource(dataSource);
		iteratorModel.setIteratorAttribute("dataSource", ref);
		iteratorModel.setIteratorAttribute("select", select);
	}

	public boolean performFinish() {
		// The current trap setting is saved so it can be restored after the edits, leaving it as
		// the caller had it.
		boolean isMultiple = selectedElement.getDesigner().getUndoRedoAction()
				.isMultipleUndoRedoTrap();
		prefix = "";
		namespace = ComponentHelper.getUIElement(
				iteratorModel.getIteratorNode()).getNamespaceUri();
		ElementModel parentModel = null;
		selectedElement.getDesigner().getUndoRedoAction()
				.setMultipleUndoRedoTrap(true);
		if (isWrap) {
			ComponentNode root = iteratorModel.getIteratorNode();
			// The position is where the "iterator" got.
			ElementModel rootModel = iteratorModel.getRootNode()
					.getComponentModel();
			// The iterator goes in before any wrapped element is removed. With wrapped elements at
			// indices 2 and 4, it lands at 2, ahead of both.
			rootModel.insertChildAt(root.getComponentModel(), insertIndex, true);
			selectedElement.getDesigner().fireElementAdded(
					root.getComponentModel(), rootModel);
			// Move the wrapped models from their old parents under the
			// "iterator".
			for (ComponentNode iteratorChild : root.getChildren()) {
				if (iteratorChild.getComponentModel() != null) {
					// If got some model, change it to use this model. Delete
					// the old model.
					ElementModel child = iteratorChild.getComponentModel();
					ElementModel parent = child.getParentElement();
					// The old link is cut first; createElements then appends the same model under
					// the iterator's model.
					parent.removeChild(child);
					selectedElement.getDesigner().fireElementRemoved(child,
							parent);
				}
				createElements(iteratorChild);
			}
			parentModel = iteratorModel.getIteratorNode().getComponentModel()
					.getParentElement();
		} else {
			// Starts from the iterator node's parent, so that parent's existing element loses its
			// children, and they are rebuilt from the node tree, the iterator included.
			createElements(iteratorModel.getIteratorNode().getParent());
			// Keeps the selection unchanged after finishing; the wrap case already holds its own
			// vector.
			selectedElements = new Vector<ElementModel>();
			selectedElements.add(selectedElement);
			parentModel = iteratorModel.getIteratorNode().getComponentModel()
					.getParentElement();
			// If the selected is "table", the display paramter should be the
			// parent of it.
			if (selectedElement.getLocalName().equals("table")) {
				// A table's iterator sits one level further down, so the display goes up one more
				// level.
				parentModel = parentModel.getParentElement();
			}
		}
		selectedElement.getDesigner().display(parentModel, false);
		selectedElement.getDesigner().fireRefreshComponent(parentModel);
		selectedElement.getDesigner().selectionChanged(selectedElements);
		selectedElement.getDesigner().getUndoRedoAction()
				.setMultipleUndoRedoTrap(isMultiple);
		return true;
	}

	protected void dealWithComponent() {
		// Only the first matching tag name applies; any other tag leaves the tree as the
		// constructor built it.
		if (selectedElement.getTagName().equals("listBox")) {
			// Drops the mirrored children so that the iterator, holding one listItem, becomes the
			// only child; createElements later clears the real element to match.
			this.iteratorModel.getRootNode().getChildren().removeAllElements();
			iteratorModel.getRootNode().addChild(iteratorModel.getIteratorNode());
			iteratorModel.getIteratorNode().setParent(iteratorModel.getRootNode());
			ComponentNode listItem = new ComponentNode("<listItem>", "listItem",
					null, iteratorModel.getIteratorNode());
			iteratorModel.getIteratorNode().addChild(listItem);
		} else if (selectedElement.getTagName().equals("table")) {
			this.iteratorModel.getRootNode().getChildren().removeAllElements();
			// Marks the root as the table, which makes addPages add the column page.
			this.iteratorModel.setTableNode(iteratorModel.getRootNode());
			iteratorModel.getRootNode().addChild(iteratorModel.getIteratorNode());
			iteratorModel.getIteratorNode().setParent(iteratorModel.getRootNode());
			ComponentNode row = new ComponentNode("<row>", "row", null,
					iteratorModel.getIteratorNode());
			iteratorModel.getIteratorNode().addChild(row);
		} else if (selectedElement.getTagName().equals("comboBox")) {
			ElementModel child = null;
			// Only the first existing child decides how a comboBox is shaped.
			if (selectedElement.getChildren().size() > 0) {
				// find the already have child.
				child = selectedElement.getChildAt(0);
			}
			if (child == null) {
				// An empty comboBox gets a new listBox; its root node has no mirrored children, so
				// nothing needs clearing.
				ComponentNode listBox = new ComponentNode("<listBox>",
						"listBox", null, iteratorModel.getRootNode());
				iteratorModel.getRootNode().addChild(listBox);
				listBox.addChild(iteratorModel.getIteratorNode());
				iteratorModel.getIteratorNode().setParent(listBox);
				ComponentNode listItem = new ComponentNode("<listItem>",
						"listItem", null, iteratorModel.getIteratorNode());
				iteratorModel.getIteratorNode().addChild(listItem);
			} else {
				// child node structure is already ready.
				if (child.getTagName().equals("listBox")) {
					// The root's first node mirrors the same first child, because the root was
					// built from this element.
					ComponentNode listBox = iteratorModel.getRootNode()
							.getChildren().get(0);
					// With no parent, createElements keeps this existing element in place and does
					// not append it again; it only clears and rebuilds its children.
					listBox.setParent(null);
					listBox.getChildren().removeAllElements();
					listBox.addChild(iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().setParent(listBox);
					ComponentNode listItem = new ComponentNode("<listItem>",
							"listItem", null, iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().addChild(listItem);
				} else if (child.getTagName().equals("tree")) {
					ComponentNode tree = iteratorModel.getRootNode()
							.getChildren().get(0);
					tree.setParent(null);
					tree.getChildren().removeAllElements();
					// A tree gets a column before the iterator, and each iterated row gets one
					// cell.
					tree.addChild(new ComponentNode("<column>", "column", null,
							tree));
					tree.addChild(iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().setParent(tree);
					ComponentNode row = new ComponentNode("<row>", "row", null,
							iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().addChild(row);
					row.addChild(new ComponentNode("<cell>", "cell", null, row));
				} else if (child.getTagName().equals("table")) {
					ComponentNode table = iteratorModel.getRootNode()
							.getChildren().get(0);
					table.getChildren().removeAllElements();
					table.setParent(null);
					// Marks the table for the column page, as in the plain table case.
					iteratorModel.setTableNode(table);
					table.addChild(iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().setParent(table);
					ComponentNode row = new ComponentNode("<row>", "row", null,
							iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().addChild(row);
				}
				else if(child.getTagName().equals("treeTable"))
				{
					ComponentNode table = iteratorModel.getRootNode()
					.getChildren().get(0);
					table.getChildren().removeAllElements();
					table.setParent(null);
					iteratorModel.setTableNode(table);
					table.addChild(iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().setParent(table);
					ComponentNode row = new ComponentNode("<row>", "row", null,
							iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().addChild(row);
				}
				else {
					// Else put a "listBox" under the rootNode.
					iteratorModel.getRootNode().getChildren()
							.removeAllElements();
					ComponentNode listBox = new ComponentNode("<listBox>",
							"listBox", null, iteratorModel.getRootNode());
					iteratorModel.getRootNode().addChild(listBox);
					listBox.addChild(iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().setParent(listBox);
					ComponentNode listItem = new ComponentNode("<listItem>",
							"listItem", null, iteratorModel.getIteratorNode());
					iteratorModel.getIteratorNode().addChild(listItem);
				}
			}
		}
	}

	// Create the node tree under selected component.
	protected void createElements(ComponentNode componentNode) {
		// Parents are processed before children, so any node reached through recursion already has
		// a parent model.
		ElementModel model = componentNode.getComponentModel();
		if (model != null) {
			// already has a model, put it to new place.
			int count = 0;
			// Remove the model's children.
			while (model.getChildren().size() > 0) {
				// count stays 0, so the first child is removed each time until none remain.
				ElementModel child = model.getChildAt(count);
				model.removeChild(child);
				model.getDesigner().fireElementRemoved(child, model);
			}
			// A node without a parent keeps its element where it is.
			if (componentNode.getParent() != null) {
				// Find the place to insert into.
				componentNode.getParent().getComponentModel().appendChild(model,
						true);
				// No added event is fired for elements whose local name is "header", here and
				// below.
				if (!model.getLocalName().equals("header"))
					selectedElement.getDesigner().fireElementAdded(model,
							model.getParentElement());
			}
		} else {
			// New elements are appended after the parent's current last child.
			int index = componentNode.getParent().getComponentModel()
					.getChildren().size();
			model = selectedElement.getDesigner().createElementModel(
					componentNode.getTagName(), namespace, prefix,
					componentNode.getParent().getComponentModel(), index);
			componentNode.setComponentModel(model);
			if (!model.getLocalName().equals("header"))
				selectedElement.getDesigner().fireElementAdded(model,
						model.getParentElement());
		}
		// An attribute is written and announced only when the wrap value differs from the current
		// one. A missing attribute counts as "", so an empty wrap value causes no change.
		for (ComponentAttribute att : componentNode.getAttributes()) {
			String key = att.getName();
			String value = att.getWrapValue();
			String orig = model.getAttribute(key);
			if (orig == null)
				orig = "";
			if (!orig.equals(value)) {
				model.setAttribute(key, value);
				model.getDesigner().fireAttributeChanged(model, key, value,
						orig);
			}
		}
		// Recurses depth-first in child order, so siblings are appended in node order.
		for (ComponentNode child : componentNode.getChildren()) {
			createElements(child);
		}
	}

	private ComponentNode getTreeRootComponentNode(ElementModel element) {
		// The returned node has no parent; getChildren fills in the descendants.
		ComponentNode root = new ComponentNode(element.getElementLabel(),
				element.getTagName(), element, null);
		getChildren(root, element);
		return root;
	}

	private void getChildren(ComponentNode parentNode,
			ElementModel parentElement) {
		// The raw cast lets the children list be iterated as ElementModels.
		for (ElementModel child : (Vector<ElementModel>) (Vector) parentElement.getChildren()) {
			ComponentNode childComponent = new ComponentNode(child
					.getElementLabel(), child.getTagName(), child, parentNode);
			parentNode.addChild(childComponent);
			getChildren(childComponent, child);
		}
	}

	// Select the parent node according to the selected components.
	protected ElementModel getLatestParent(Vector<ElementModel> components,
			ArrayList<ElementModel> newParents) {
		// Each entry pairs a selection with the ancestor that is currently being compared.
		ElementNode[] nodes = new ElementNode[components.size()];
		int count = 0;
		// Reset here; it is assigned at the end from the sorted ancestors.
		insertIndex = Integer.MAX_VALUE;
		int maxLevel = Integer.MAX_VALUE;
		for (ElementModel model : components) {
			nodes[count] = new ElementNode();
			nodes[count].setCurrentNode(model);
			ElementModel root = model.getDesigner().getRootElement();
			int level = 0;
			// Depth is the number of parent steps up to the designer root. The root itself has
			// depth 0.
			while (model != root) {
				// Get the level of the node according to the root.
				model = model.getParentElement();
				level++;
			}
			nodes[count].setLevel(level);
			// Keeps the smallest depth, which is the shallowest selection.
			if (maxLevel > level)
				// maxLevel means the highest node.
				maxLevel = level;
			count++;
		}

		for (ElementNode node : nodes) {
			// Set the currentNode of each node to meet the hightNode level.
			int level = node.getLevel();
			// Lifts each entry to the shallowest depth. With A at depth 3 under X and B at depth
			// 2, both under P, A becomes X.
			for (int i = level; i > maxLevel; i--) {
				node.setCurrentNode(node.getCurrentNode().getParentElement());
			}
		}
		boolean isOK = false;
		// Moves every entry up one level until all share the parent of the first entry. X and B
		// share P, so the loop stops at once.
		while (!isOK) {
			ElementModel compare = nodes[0].getCurrentNode();
			isOK = true;
			for (int i = 1; i < nodes.length; i++) {
				// If the currentNodes of all the nodes are not equal, set all
				// the currentNodes are the parents of them and continue.
				if (compare.getParentElement() == nodes[i].getCurrentNode()
						.getParentElement())
					continue;
				// One differing parent is enough to lift all entries again.
				isOK = false;
			}
			if (!isOK) {
				for (ElementNode node : nodes) {
					node.setCurrentNode(node.getCurrentNode()
							.getParentElement());
				}
			} else {
				for (ElementNode node : nodes) {
					newParents.add(node.getCurrentNode());
				}
			}
		}
		ElementModel tempModel = null;
		// Removes repeated ancestors by identity; j-- re-checks the position that the removal
		// shifted into.
		for (int i = 0; i < newParents.size(); i++) {
			tempModel = newParents.get(i);
			for (int j = i + 1; j < newParents.size(); j++) {
				if (tempModel == newParents.get(j)) {
					newParents.remove(j);
					j--;
				}
			}
		}
		// Sort the element.
		boolean isContinue = true;
		ElementModel temp1, temp2;
		// Bubble sort by element index, stopping early after a pass that swaps nothing.
		for (int i = 0; i < newParents.size(); i++) {
			if (!isContinue)
				break;
			isContinue = false;
			for (int j = 0; j + 1 < newParents.size(); j++) {
				temp1 = newParents.get(j);
				temp2 = newParents.get(j + 1);
				if (temp1.getElementIndex() > temp2.getElementIndex()) {
					newParents.remove(j + 1);
					newParents.remove(j);
					newParents.add(j, temp2);
					newParents.add(j + 1, temp1);
					isContinue = true;
				}
			}
		}
		// The earliest wrapped ancestor gives the iterator's insert position.
		insertIndex = newParents.get(0).getElementIndex();
		// Returns the common parent, P in the example above.
		return nodes[0].getCurrentNode().getParentElement();
	}

	private Vector<ElementModel> selectedElements;

	@Override
	public void addPages() {
		// The position page appears only for a plain single selection.
		if (!(this.isWrap || specialCase || isDrop)) {
			positionPage = new ConfigureIteratorPositionWizardPage(iteratorModel);
			addPage(positionPage);
		}
		if (!isDrop) {
			selectDataSourcePage = new SelectDataSourceIteratorWizardPage(
					iteratorModel);
			addPage(selectDataSourcePage);
		}
		configurePage = new ConfigureIteratorWizardPage(iteratorModel);
		addPage(configurePage);
		selectSourcePage = new SelectDataToBindIteratorWizardPage(iteratorModel);
		addPage(selectSourcePage);
		// The column page needs a table node, which only dealWithComponent sets.
		if (specialCase) {
			if (iteratorModel.getTableNode() != null) {
				columnPage = new ConfigureTableColumnWizardPage(iteratorModel);
				addPage(columnPage);
			}
		}
		// The configure, bind and children pages are always added, after the optional pages.
		childrenPage = new ConfigureIteratorChildrenWizardPage(iteratorModel);
		addPage(childrenPage);
	}

	/**
	 * The item to sort and get the latest parent.
	 * 
	 */
	private class ElementNode {
		/**
		 * Starts as the selected element and is moved up to ancestors during the search.
		 */
		ElementModel currentNode;

		int level;

		public ElementModel getCurrentNode() {
			return currentNode;
		}

		public void setCurrentNode(ElementModel currentNode) {
			this.currentNode = currentNode;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}
}

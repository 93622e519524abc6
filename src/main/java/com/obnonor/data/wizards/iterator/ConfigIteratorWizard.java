/*
 * Edits an existing iterator element through a multi-page wizard and writes the result back into
 * the designer's element tree. The constructor mirrors the iterator's parent subtree as a
 * ComponentNode tree. Each node gets the attributes whose values have the {*('...')} binding form,
 * and the iterator node gets a new working ElementModel. The pages edit the shared IteratorModel.
 * performFinish copies the working model's attributes onto the real element, then createElements
 * walks the node tree, updating nodes that already have an element and creating elements for the
 * rest, with the undo/redo multiple-trap flag set until the end.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.wizard.Wizard;

public class ConfigIteratorWizard extends Wizard
{
	private SelectDataSourceIteratorWizardPage selectDataSourcePage;
	private ConfigureIteratorWizardPage configurePage;
	private SelectDataToBindIteratorWizardPage selectSourcePage;
	/**
	 * Created only for a table or treeTable root; performFinish treats a non-null value as the
	 * table case.
	 */
	private ConfigureTableColumnWizardPage columnPage;
	private ConfigureIteratorChildrenWizardPage childrenPage;
	private ElementModel iteratorElement;
	private IteratorModel iteratorModel;
	private String prefix;
	private String namespace;
	/**
	 * Matches a whole attribute value of the form {*('...')}; the greedy .* lets the quoted text
	 * itself contain quotes or parentheses.
	 */
	private Pattern stringPattern = Pattern.compile("\\{\\*\\(\\'.*\\'\\)\\}");
	
	public ConfigIteratorWizard(ElementModel iteratorElement)
	{
		this.iteratorElement = iteratorElement;
		this.setWindowTitle("Config Iterator");
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.iterator_wizard.gif"));
		iteratorModel = new IteratorModel(this.iteratorElement.getNamespaceUri());
		iteratorModel.setEditing(true);
		iteratorModel.setSelectedElement(iteratorElement);
		// Must come before the next line: building the subtree sets the iterator node when it
		// reaches iteratorElement, and getIteratorNode() below relies on that.
		iteratorModel.setRootNode(getTreeRootComponentNode(this.iteratorElement.getParentElement()));
		//create iterator component model which shares the same parent with the iterator element
		iteratorModel.getIteratorNode().setComponentModel(new ElementModel(iteratorModel.getElement(), iteratorElement.getParentElement(), iteratorElement.getDesigner()));
		String[] attributeNames = this.iteratorElement.getAttributeNames();
		for (String attributeName : attributeNames)
		{
			String attributeValue = this.iteratorElement.getAttribute(attributeName);
			iteratorModel.setIteratorAttribute(attributeName, attributeValue);
		}
		// The table node starts as the root, which is the iterator's parent.
		iteratorModel.setTableNode(iteratorModel.getRootNode());
	}
	
	public boolean performFinish()
	{
		// The current flag is saved so the last step can restore it after all the changes below.
		boolean multipleUndoRedoTrap = iteratorElement.getDesigner().getUndoRedoAction().isMultipleUndoRedoTrap();
		iteratorElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
		// The selection is captured first so it can be reapplied after the refresh.
		Vector selectedElement = iteratorElement.getDesigner().getSelectedElement();
		
		//get namespace
		ElementModel parentElement = iteratorElement;
		// Climbs from the iterator itself to the nearest element with a screen element; new
		// elements are created in that element's namespace.
		while (parentElement.getScreenElement() == null)
		{
			parentElement = parentElement.getParentElement();
		}
		namespace = parentElement.getNamespaceUri();
		
		ComponentNode iteratorNode = iteratorModel.getIteratorNode();
		String[] newAttributeNames = iteratorNode.getComponentModel().getAttributeNames();
		String[] oldAttributeNames = iteratorElement.getAttributeNames();
		
		for (String attributeName : newAttributeNames)
		{
			String newValue = iteratorNode.getComponentModel().getAttribute(attributeName);
			// Null and "" are treated alike, so a change from null to "" fires no event.
			newValue = newValue == null ? "" : newValue;
			String oldValue = iteratorElement.getAttribute(attributeName);
			oldValue = oldValue == null ? "" : oldValue;
			if (!oldValue.equals(newValue))
			{
				iteratorElement.setAttribute(attributeName, newValue);
				iteratorElement.getDesigner().fireAttributeChanged(iteratorElement, attributeName, newValue, oldValue);
			}
		}
		// Attributes on the real element that the working model no longer has are removed, with
		// notification.
		for (String attributeName : oldAttributeNames)
		{
			boolean needElimination = true;
			for (String newAttributeName : newAttributeNames)
			{
				if (attributeName.equals(newAttributeName))
				{
					needElimination = false;
					break;
				}
			}
			if (needElimination)
			{
				iteratorElement.removeAttributeFire(attributeName);
			}		
		}
		// The iterator node now points at the real element, so createElements updates it in place
		// instead of creating a new one.
		iteratorModel.getIteratorNode().setComponentModel(iteratorElement);
		
		ElementModel refreshElement;
		// Table case rebuilds the whole parent subtree and redisplays the table's parent;
		// prototype case rebuilds only the iterator subtree and redisplays the root.
		if (columnPage != null) //table case
		{
			createElements(iteratorModel.getRootNode());
			refreshElement = iteratorModel.getRootNode().getComponentModel().getParentElement();
		}
		else	//prototype case
		{
			createElements(iteratorModel.getIteratorNode());
			refreshElement = iteratorModel.getRootNode().getComponentModel();
		}
		iteratorElement.getDesigner().display(refreshElement, false);
		iteratorElement.getDesigner().fireRefreshComponent(iteratorElement);
		iteratorElement.getDesigner().selectionChanged(selectedElement);
		
		iteratorElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(multipleUndoRedoTrap);
		return true;
	}
	
	/**
	 * Syncs an existing element with its node: clears its children, re-attaches it if detached,
	 * applies the node's attributes, then recurses so the children are added again in node order.
	 */
	private void updateElementModel(ComponentNode componentNode)
	{
		ElementModel elementModel = componentNode.getComponentModel();
		if (elementModel == null)
			return;
		
		int index = 0;
		// index stays 0, so each pass removes the current first child; three children take three
		// passes.
		while (elementModel.getChildren().size()>0)
		{
			ElementModel child = elementModel.getChildAt(index);
			elementModel.removeChild(child);
			elementModel.getDesigner().fireElementRemoved(child, elementModel);
		}
		
		// Only a detached element whose node has a parent is appended, so the root is never
		// appended.
		if (componentNode.getParent() != null && elementModel.getParentElement() == null && componentNode.getParent() != null)
		{
			ElementModel parent = componentNode.getParent().getComponentModel();
			parent.appendChild(elementModel, true);
			if (!elementModel.getLocalName().equals("header"))	//there is no need to refresh for header element
				parent.getDesigner().fireElementAdded(elementModel, parent);
		}
		
		List attributes = componentNode.getAttributes();
		// Names are read before the attribute loop, so the removal pass checks the element's
		// original names.
		String[] attributeNames = elementModel.getAttributeNames();
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();)
		{
			ComponentAttribute attribute = (ComponentAttribute) iterator.next();
			// Status 3 always writes and fires, even if the value is unchanged; other statuses
			// write only on a change.
			if (attribute.getStatus() == 3)
			{
				String newValue = attribute.getWrapValue();
				newValue = newValue == null ? "" : newValue;
				String oldValue = elementModel.getAttribute(attribute.getName());
				oldValue = oldValue == null ? "" : oldValue;
				elementModel.setAttribute(attribute.getName(), newValue);
				elementModel.getDesigner().fireAttributeChanged(elementModel, attribute.getName(), newValue, oldValue);
			}
			else
			{
				String newValue = attribute.getWrapValue();
				newValue = newValue == null ? "" : newValue;
				String oldValue = elementModel.getAttribute(attribute.getName());
				oldValue = oldValue == null ? "" : oldValue;
				if (!oldValue.equals(newValue))
				{
					elementModel.setAttribute(attribute.getName(), newValue);
					elementModel.getDesigner().fireAttributeChanged(elementModel, attribute.getName(), newValue, oldValue);
				}
			}
		}
		
		// An original attribute with no matching node attribute is removed only if it still holds
		// a binding expression; plain values are kept.
		for (String attributeName : attributeNames)
		{
			boolean needElimination = true;
			for (Iterator iterator = attributes.iterator(); iterator.hasNext();)
			{
				ComponentAttribute attribute = (ComponentAttribute) iterator.next();
				if (attributeName.equals(attribute.getName()))
				{
					needElimination = false;
					break;
				}
			}
			if (needElimination)
			{
				String value = elementModel.getAttribute(attributeName);
				Matcher matcher = stringPattern.matcher(value);
				if (matcher.matches())
				{
					elementModel.removeAttributeFire(attributeName);
				}
			}		
		}
		
		// Children go through createElements: those with an element are updated and re-appended
		// when their element has no parent, the rest are created.
		List children = componentNode.getChildren();
		for (Iterator iterator = children.iterator(); iterator.hasNext();)
		{
			ComponentNode child = (ComponentNode) iterator.next();
			createElements(child);
		}
	}
	
	/**
	 * Creates an element for a node that has none, sets each node attribute to its wrapped value,
	 * then recurses; the node's parent must already have an element.
	 */
	private void createElementModel(ComponentNode node)
	{
		if (node.getComponentModel() != null)
			return;
		// The insert index is the parent's current child count, so each new element goes last and
		// siblings keep node order.
		ElementModel element = iteratorElement.getDesigner().createElementModel(node.getTagName(), namespace, prefix, node.getParent().getComponentModel(), node.getParent().getComponentModel().getChildren().size());
		node.setComponentModel(element);
		if (!element.getLocalName().equals("header"))	//there is no need to refresh for header element
			iteratorElement.getDesigner().fireElementAdded(element, element.getParentElement());
		List attributes = node.getAttributes();
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();)
		{
			ComponentAttribute attribute = (ComponentAttribute) iterator.next();
			element.setAttributeFire(attribute.getName(), attribute.getWrapValue());
		}
		List children = node.getChildren();
		for (Iterator iterator = children.iterator(); iterator.hasNext();)
		{
			ComponentNode child = (ComponentNode) iterator.next();
			createElements(child);
		}
	}
	
	/**
	 * Picks create or update per node; both helpers call back here for child nodes, which makes
	 * the walk recursive.
	 */
	protected void createElements(ComponentNode node)
	{
		if (node.getComponentModel() == null)
		{
			createElementModel(node);
		}
		else
		{
			updateElementModel(node);
		}
	}
	
	/**
	 * The root node has no parent node and no binding attributes, because getBindingAttributes is
	 * called only for children.
	 */
	private ComponentNode getTreeRootComponentNode(ElementModel element)
	{
		ComponentNode rootNode = new ComponentNode(element.getElementLabel(), element.getTagName(), element, null);
		getChildren(rootNode, element);
		return rootNode;
	}
	
	/**
	 * Depth-first: each child node gets its binding attributes and is added to its parent before
	 * its own subtree is built.
	 */
	private void getChildren(ComponentNode parentNode, ElementModel parent)
	{
		Vector vector = parent.getChildren();
		for (int i = 0; i < vector.size(); i++)
		{
			ElementModel child = (ElementModel) vector.get(i);
			ComponentNode node = new ComponentNode(child.getElementLabel(), child.getTagName(), child, parentNode);
			getBindingAttributes(node);
			parentNode.addChild(node);
			getChildren(node, child);
			if (child == iteratorElement)
			{
				iteratorModel.setIteratorNode(node);
			}
		}
	}
	
	private void getBindingAttributes(ComponentNode node)
	{
		ElementModel element = node.getComponentModel();
		if (element == null)
			return;
		String[] attributeNames = element.getAttributeNames();
		for (String attributeName : attributeNames)
		{
			String attributeValue = element.getAttribute(attributeName);
			Matcher matcher = stringPattern.matcher(attributeValue);
			if (matcher.matches())
			{
				// matches() covers the whole value, so start is 0 and end is its length; dropping
				// 4 leading and 3 trailing chars strips {*(' and ')}. E.g. "{*('name')}" (11
				// chars) gives substring(4, 8) = "name", while "{*('')}" gives "" and is skipped.
				String value = matcher.group().substring(matcher.start()+4, matcher.end()-3);
				if (value != null && value.length() > 0)
				{
					ComponentAttribute attribute = new ComponentAttribute();
					attribute.setName(attributeName);
					attribute.setValue(value);
					attribute.setWrapValue(attributeValue);
					node.addAttribute(attribute);
				}
			}
		}
	}
	
	@Override
	public void addPages()
	{
		selectDataSourcePage = new SelectDataSourceIteratorWizardPage(iteratorModel);
		addPage(selectDataSourcePage);
		configurePage = new ConfigureIteratorWizardPage(iteratorModel);
		addPage(configurePage);
		selectSourcePage = new SelectDataToBindIteratorWizardPage(iteratorModel);
		addPage(selectSourcePage);
		String tagName = iteratorModel.getRootNode().getComponentModel().getTagName();
		// The column page appears only for table and treeTable roots; the children page is always
		// added last.
		if (tagName.equals("table") || tagName.equals("treeTable"))
		{
			columnPage = new ConfigureTableColumnWizardPage(iteratorModel);
			addPage(columnPage);
		}
		childrenPage = new ConfigureIteratorChildrenWizardPage(iteratorModel);
		addPage(childrenPage);
	}
}

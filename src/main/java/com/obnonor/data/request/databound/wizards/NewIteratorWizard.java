/*
 * Runs a two-page wizard, `NewIteratorPage` then `IteratorSubElementPage`, to create an iterator.
 * The iterator is placed either inside the tree of an invoking `IteratorSubElementPage` or added
 * directly under the element model in the designer. With an invoking page, `addPages` walks up
 * from its selected tree item to offer the enclosing named iterators as data sources and
 * preselects the nearest one. Finishing is blocked on the first page. `performFinish` builds the
 * iterator, fills it from the second page and attaches it.
 */
package com.obnonor.data.request.databound.wizards;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;

public class NewIteratorWizard extends Wizard
{
	private NewIteratorPage newIteratorPage;
	private IteratorSubElementPage iteratorSubElementPage;
	private ElementModel elementModel;
	private IteratorSubElementPage invokerPage;
	
	public NewIteratorWizard(IteratorSubElementPage page, ElementModel element)
	{
		elementModel = element;
		invokerPage = page;
		setWindowTitle("New Iterator Wizard - Obnonor Studio");
	}
		
	/**
	 * Walks from the item up to the root, adding each `Element` whose local name is "iterator" and
	 * whose name is not blank, nearest first. For example, an item under "inner", which sits
	 * inside "outer", gives [inner, outer]. The walk stops at an item whose data is not an
	 * `Element`.
	 */
	private void collectAllIterators(TreeItem treeItem, List<Element> iterators)
	{
		if (treeItem != null && treeItem.getData() != null && treeItem.getData() instanceof Element)
		{
			Element element = (Element)treeItem.getData();
			if ("iterator".equals(element.getLocalName()))
			{
				String name = element.getAttribute("name");
				if (name != null && name.trim().length() > 0)
				{
					iterators.add(element);
				}
			}
			TreeItem parent = treeItem.getParentItem();
			if (parent != null)
			{
				collectAllIterators(parent, iterators);
			}
		}
	}
	
	/**
	 * Returns the nearest named iterator, counting the item itself, or null if none is found
	 * before the walk stops.
	 */
	private Element getParentIterator(TreeItem treeItem)
	{
		if (treeItem != null && treeItem.getData() != null && treeItem.getData() instanceof Element)
		{
			Element element = (Element)treeItem.getData();
			if ("iterator".equals(element.getLocalName()))
			{
				String name = element.getAttribute("name");
				if (name != null && name.trim().length() > 0)
				{
					return element;
				}
			}
			TreeItem parent = treeItem.getParentItem();
			if (parent != null)
			{
				return getParentIterator(parent);
			}		
		}
		return null;
	}
	
	public void addPages()
	{
		// Pages are added in this order so the first page's `getNextPage` yields the sub-element
		// page.
		newIteratorPage = new NewIteratorPage(null, elementModel);
		addPage(newIteratorPage);
		iteratorSubElementPage = new IteratorSubElementPage(null, elementModel);
		addPage(iteratorSubElementPage);
		if (invokerPage != null)
		{
			TreeItem[] items = invokerPage.iteratorSubElementTree.getSelection();
			// The invoker's previous page is cast to `NewIteratorPage`. Its current fields produce
			// a fresh, uninserted iterator that is offered here as an outer data source.
			NewIteratorPage prev = (NewIteratorPage)invokerPage.getPreviousPage();
			Element iterElement = prev.createIterator();
			List<Element> iteratorElements = new LinkedList<Element>();
			iteratorElements.add(iterElement);
			newIteratorPage.addOutterIterators(iteratorElements);
			if (items != null && items.length > 0)
			{
				List<Element> iterators = new LinkedList<Element>();
				// Only the first selected tree item is used.
				TreeItem item = items[0];
				collectAllIterators(item, iterators);
				if (!iterators.isEmpty())
				{
					newIteratorPage.addOutterIterators(iterators);
				}				
				// The nearest enclosing named iterator becomes the default data source; otherwise
				// the default is the name typed on the invoking wizard's first page.
				Element parentIterator = getParentIterator(item);
				if (parentIterator != null)
				{
					String itName = parentIterator.getAttribute("name");
					if (itName != null && itName.trim().length() > 0)
					{
						newIteratorPage.setDataSource(itName);
					}
				}
				else
				{
					String dataSource = ((NewIteratorPage)invokerPage.getPreviousPage()).getIteratorName();
					newIteratorPage.setDataSource(dataSource);
				}
			}
			else
			{
				String dataSource = ((NewIteratorPage)invokerPage.getPreviousPage()).getIteratorName();
				newIteratorPage.setDataSource(dataSource);
			}
		}
	}
	
	@Override
	public boolean canFinish()
	{
		// Returns false on the first page, so the user must reach the sub-element page before
		// finishing.
		IWizardContainer container = getContainer();
		IWizardPage currentPage = container.getCurrentPage();
		if (currentPage == newIteratorPage)
		{
			return false;
		}		
		return super.canFinish();
	}
	
	/**
	 * With an invoking page, the iterator goes under the first selected tree item's element, or
	 * under the invoker's `createdIterator` when nothing is selected. The tree is then refreshed,
	 * the new subtree checked and the iterator selected. Without an invoking page, the iterator is
	 * loaded into the designer as a child model, an element-added event is fired and the editor's
	 * dirty state is updated. Always returns true.
	 */
	public boolean performFinish()
	{
		Element iterator = newIteratorPage.createIterator();
		iteratorSubElementPage.addSubElementsToIterator(iterator);
		if (invokerPage != null)
		{
			TreeItem[] items = invokerPage.iteratorSubElementTree.getSelection();
			if (items != null && items.length > 0)
			{
				Element parentElement = (Element)items[0].getData();
				if (parentElement != null)
				{
					parentElement.appendChild(iterator);
				}
				invokerPage.subElementsTreeViewer.refresh(parentElement);
				invokerPage.subElementsTreeViewer.setSubtreeChecked(iterator, true);
				invokerPage.subElementsTreeViewer.setSelection(new StructuredSelection(iterator));
			}
			else
			{
				invokerPage.createdIterator.appendChild(iterator);
				invokerPage.subElementsTreeViewer.refresh(invokerPage.createdIterator);
				invokerPage.subElementsTreeViewer.setSubtreeChecked(iterator, true);
				invokerPage.subElementsTreeViewer.setSelection(new StructuredSelection(iterator));
			}
		}
		else
		{
			Designer designer = elementModel.getDesigner();
			ElementModel newModel = designer.load(iterator, null, false);
			elementModel.appendChild(newModel, true);
			designer.fireElementAdded(newModel, elementModel);
			ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(designer);
			editor.updateIsDirty();
		}
		return true;
	}
}

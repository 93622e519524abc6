/*
 * Lets the user pick where in the component tree the iterator node sits. The constructor first
 * moves the iterator under the root node. The tree viewer then shows the root's subtree, and each
 * qualifying selection makes the iterator node the last child of the selected node and redraws the
 * tree. The page and viewer change the iterator model's node graph in place, so each click takes
 * effect in the model right away.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.common.utils.SWTUtil;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page that places the new iterator: the components of the selected component are shown
 * as a tree, and the iterator becomes the last child of the one the user selects, at first of the
 * selected component itself.
 */
public class ConfigureIteratorPositionWizardPage extends WizardPage
{
	private final static String PAGE_NAME = "ConfigureIteratorPositionWizardPage";

	private IteratorModel iteratorModel;
	private TreeViewer treeViewer;

	public ConfigureIteratorPositionWizardPage(IteratorModel iteratorModel)
	{
		super(PAGE_NAME);
		setTitle("Position of the iterator");
		setDescription("Select the component the iterator goes into.");
		this.iteratorModel = iteratorModel;
		// The iterator starts as the last child of the root node, so the tree first shows it
		// there.
		moveIterator(iteratorModel.getRootNode());
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(container, SWT.LEFT);
		label.setText("Components");
		SWTUtil.setBold(label);

		treeViewer = new TreeViewer(container, SWT.SINGLE | SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ComponentTreeProvider provider = new ComponentTreeProvider() {
			protected ComponentNode getTopNode()
			{
				return iteratorModel.getRootNode();
			}
		};
		treeViewer.setContentProvider(provider);
		treeViewer.setLabelProvider(provider);
		treeViewer.setInput(iteratorModel);
		treeViewer.expandAll();
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)
			{
				ComponentNode selected = (ComponentNode) ((IStructuredSelection) event.getSelection()).getFirstElement();
				// Three selections are skipped. The iterator itself is skipped. So is its current
				// parent, where it already sits. So is any node inside the iterator, because
				// making the iterator a child of its own descendant would form a cycle. The
				// programmatic selection below lands on the iterator and so moves nothing.
				if (selected != null && selected != iteratorModel.getIteratorNode()
						&& selected != iteratorModel.getIteratorNode().getParent() && !isInsideIterator(selected))
				{
					moveIterator(selected);
					treeViewer.refresh();
					treeViewer.expandAll();
				}
			}
		});
		// Selecting the iterator node shows where it is now, and the listener ignores this
		// selection.
		treeViewer.setSelection(new StructuredSelection(iteratorModel.getIteratorNode()));
		setControl(container);
	}

	/**
	 * Makes the iterator the last child of the node.
	 */
	private void moveIterator(ComponentNode parent)
	{
		ComponentNode iteratorNode = iteratorModel.getIteratorNode();
		// Detaching from the old parent first keeps the node in exactly one children list. A node
		// without a parent, as on the first call, is only added.
		if (iteratorNode.getParent() != null)
			iteratorNode.getParent().removeChild(iteratorNode);
		parent.addChild(iteratorNode);
		// The parent link is set here as well, and the upward walk in isInsideIterator and the
		// next detach rely on it.
		iteratorNode.setParent(parent);
	}

	/**
	 * Tells whether the node is the iterator or lies below it.
	 */
	private boolean isInsideIterator(ComponentNode node)
	{
		// Walks the parent chain from the node up to the root. For example, a node two levels
		// below the iterator reaches it on the third step.
		for (ComponentNode n = node; n != null; n = n.getParent())
			if (n == iteratorModel.getIteratorNode())
				return true;
		return false;
	}
}

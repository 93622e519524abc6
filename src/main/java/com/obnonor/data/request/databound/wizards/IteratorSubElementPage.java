/*
 * Builds the elements that an iterator repeats for each data row inside a DOM element, the created
 * iterator, and lets the user check which of them to keep. The wizard supplies binding syntaxes
 * and that element. updateSubElementsTree empties the element, regenerates either a row of cells
 * or a single listItem from the bindings, and shows the result fully checked in a checkbox tree.
 * addSubElementsToIterator later copies only the checked elements into the iterator being written.
 * The tree shows createdIterator itself, so any change to it appears on the next refresh.
 */
package com.obnonor.data.request.databound.wizards;

import com.obnonor.common.utils.ElementUtil;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Shows the elements that the created iterator repeats for each row of its data: for a component
 * with columns (table, tree, tree table) a row with one cell a binding, for any other a list item
 * showing the bindings. Checked elements, and iterators added with New Iterator..., go into the
 * iterator that the wizard writes.
 */
public class IteratorSubElementPage extends WizardPage {

	public static final String PAGE_NAME = "IteratorSubElementPage"; //$NON-NLS-1$

	protected ElementModel elementModel;
	protected Element createdIterator;
	protected Tree iteratorSubElementTree;
	protected CheckboxTreeViewer subElementsTreeViewer;
	private String outerIterName;
	/**
	 * Starts empty so createSubElements can loop before setBindingSyntaxes is called;
	 * setBindingSyntaxes also turns a null argument into an empty array.
	 */
	private String[] bindingSyntaxes = new String[0];
	private Label iteratorLabel;

	public IteratorSubElementPage(IStructuredSelection selection, ElementModel elementModel) {
		super(PAGE_NAME);
		this.elementModel = elementModel;
		setTitle("Iterator Sub Elements");
		setDescription("Check the elements that the iterator creates for each row.");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		iteratorLabel = new Label(container, SWT.NONE);
		iteratorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		subElementsTreeViewer = new CheckboxTreeViewer(container, SWT.BORDER);
		iteratorSubElementTree = subElementsTreeViewer.getTree();
		iteratorSubElementTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		subElementsTreeViewer.setContentProvider(new SubElementContentProvider());
		subElementsTreeViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				Element subElement = (Element) element;
				String label = subElement.getAttribute("name"); //$NON-NLS-1$
				if (label.length() == 0)
					label = subElement.getAttribute("text"); //$NON-NLS-1$
				// getAttribute returns "" for an absent attribute. A cell with no name but text
				// "{x}" shows as "cell {x}"; with neither attribute it shows as just "cell".
				return subElement.getLocalName() + (label.length() > 0 ? " " + label : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		Button newIteratorButton = new Button(container, SWT.PUSH);
		newIteratorButton.setText("New Iterator...");
		newIteratorButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		newIteratorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new WizardDialog(getShell(), new NewIteratorWizard(IteratorSubElementPage.this, elementModel)).open();
			}
		});
		setControl(container);
		// Until this point subElementsTreeViewer is null and refreshTree returns early, so an
		// iterator set before the page was built is shown only now.
		refreshTree();
	}

	public void setOuterIterName(String outerIterName) {
		this.outerIterName = outerIterName;
	}

	public void setCreatedIterator(Element createdIterator) {
		this.createdIterator = createdIterator;
	}

	public void setBindingSyntaxes(String[] bindingSyntaxes) {
		this.bindingSyntaxes = bindingSyntaxes == null ? new String[0] : bindingSyntaxes;
	}

	/**
	 * Rebuilds the created iterator's elements from the bindings.
	 */
	public void updateSubElementsTree() {
		if (createdIterator == null)
			return;
		// Removes every child node, including text and anything added since the last rebuild, so
		// repeated calls never pile up rows.
		while (createdIterator.getFirstChild() != null)
			createdIterator.removeChild(createdIterator.getFirstChild());
		createSubElements(createdIterator);
		refreshTree();
	}

	public void updateSubElementsTree(Element iterator) {
		setCreatedIterator(iterator);
		updateSubElementsTree();
	}

	private void refreshTree() {
		if (subElementsTreeViewer == null || subElementsTreeViewer.getControl().isDisposed())
			return;
		iteratorLabel.setText("Elements created for each row of " + (outerIterName == null ? "the iterator" : outerIterName));
		// Wrapping the iterator in an array makes the element itself the single root of the tree.
		subElementsTreeViewer.setInput(createdIterator == null ? new Object[0] : new Object[] { createdIterator });
		subElementsTreeViewer.expandAll();
		// Checks the root and all its descendants, so each refresh re-checks anything the user had
		// unchecked.
		if (createdIterator != null)
			subElementsTreeViewer.setSubtreeChecked(createdIterator, true);
	}

	/**
	 * Adds to the iterator the elements made from the bindings, all of them.
	 */
	public void createSubElements(Element iterator) {
		// Null and empty bindings are dropped; if none remain, nothing is added and the iterator
		// stays empty.
		List<String> bindings = new ArrayList<String>();
		for (String binding : bindingSyntaxes) {
			if (binding != null && binding.length() > 0)
				bindings.add(binding);
		}
		if (bindings.isEmpty())
			return;
		// New elements take the component element's namespace and prefix so that they match the
		// document they are written into.
		String namespace = elementModel.getNamespaceUri();
		String prefix = elementModel.getPrefix();
		// With columns, bindings "a" and "b" give a row holding two cells with text "a" and "b".
		// Without columns they give one listItem with text "a b".
		if (ElementUtil.canHaveColumns(elementModel.getFileElement())) {
			Element row = createElement(iterator, namespace, prefix, "row"); //$NON-NLS-1$
			for (String binding : bindings)
				createElement(row, namespace, prefix, "cell").setAttribute("text", binding); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			createElement(iterator, namespace, prefix, "listItem").setAttribute("text", String.join(" ", bindings)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static Element createElement(Element parent, String namespace, String prefix, String localName) {
		// Prefix "x" gives the qualified name "x:row"; a null or empty prefix gives a bare "row".
		Element element = parent.getOwnerDocument().createElementNS(namespace,
				prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName); //$NON-NLS-1$
		parent.appendChild(element);
		return element;
	}

	/**
	 * Adds to the iterator copies of the created iterator's checked elements (all of them when the
	 * page was never shown).
	 */
	public void addSubElementsToIterator(Element iterator) {
		if (createdIterator == null)
			return;
		for (Node child = createdIterator.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element)
				copyChecked((Element) child, iterator);
		}
	}

	private void copyChecked(Element source, Element target) {
		// When the page was never shown, or its control is disposed, every element counts as
		// checked. An unchecked element is skipped together with its whole subtree, even if some
		// descendants are checked.
		if (subElementsTreeViewer != null && !subElementsTreeViewer.getControl().isDisposed() && !subElementsTreeViewer.getChecked(source))
			return;
		// importNode makes the copy belong to the target's document, which appendChild requires.
		// The copy is shallow, taking attributes only, so child elements arrive only through the
		// checked recursion below and text nodes are not copied.
		Element copy = (Element) target.getOwnerDocument().importNode(source, false);
		target.appendChild(copy);
		for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element)
				copyChecked((Element) child, copy);
		}
	}

	/**
	 * The input is an array holding the created iterator; an element's children are its child
	 * elements.
	 */
	private static class SubElementContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			// refreshTree always sets an Object[] as input, which this cast relies on.
			return (Object[]) inputElement;
		}

		public Object[] getChildren(Object parentElement) {
			List<Element> children = new ArrayList<Element>();
			for (Node child = ((Element) parentElement).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element)
					children.add((Element) child);
			}
			return children.toArray();
		}

		public Object getParent(Object element) {
			Node parent = ((Element) element).getParentNode();
			// Returns null for the root iterator, whose parent is not an element, which ends the
			// tree upward.
			return parent instanceof Element ? parent : null;
		}

		public boolean hasChildren(Object element) {
			// Rebuilds the full child list just to test whether it is empty.
			return getChildren(element).length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}

/*
 * Shows the element children of one XML element, found by a tag that subclasses supply, as rows of
 * a form table with Add, Delete, Up and Down buttons. The content and label providers read the DOM
 * directly. Add opens a new-tag wizard under that element, and Delete removes the selected
 * elements. Up and Down reorder table items, and rebuildDOM then copies that order back into the
 * element's children. Each completed change refreshes the viewer and reports the editor dirty.
 */
package com.obnonor.editors.core;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.wizards.NxNewTagWizard;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.pde.internal.ui.parts.TablePart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class NxTableSection extends SectionPart {
	protected TablePart part;
	protected TableViewer tableViewer;
	/**
	 * Owner document of the section root, set by initialize. It stays null while the root tag is
	 * absent, which makes handleAdd do nothing and rebuildDOM find no root.
	 */
	protected Document document;
	protected TableSelectionFormPage page;

	/**
	 * The order matters: page must be set before createClient, which reaches the editor through
	 * it, and part must exist before createViewerPartControl uses it. Because createClient runs
	 * inside this constructor and calls getSectionRootTag, a subclass override runs before that
	 * subclass's own fields are initialised.
	 */
	public NxTableSection(TableSelectionFormPage mypage, Composite parent, FormToolkit toolkit) {
		super(parent, toolkit, Section.TITLE_BAR | Section.EXPANDED);
		page = mypage;
		// Label positions 0 to 3 are the indexes that buttonSelected switches on and that
		// updateButtons enables.
		part = createViewerPart(new String[] { "Add...", "Delete", "Up", "Down" });
		createClient(getSection(), toolkit);
	}

	protected TablePart createViewerPart(String[] buttonLabels) {
		return new PartAdapter(buttonLabels);
	}

	public void createClient(Section section, FormToolkit toolkit) {
		Composite container = createClientContainer(section, 2, toolkit);
		createViewerPartControl(container, SWT.MULTI, 2, toolkit);
		tableViewer = part.getTableViewer();
		tableViewer.setContentProvider(new NxTableSectionContentProvider());
		tableViewer.setLabelProvider(new NxTableSectionLabelProvider());
		(tableViewer.getTable()).addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				updateButtons();
			}
		});

		(tableViewer.getTable()).addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {
				// 127 is the Delete key
				if (e.keyCode == SWT.DEL) {
					handleDelete();
					{
						updateButtons();
					}
				}
			}
		});
		toolkit.paintBordersFor(container);
		section.setClient(container);

		// Force initialize it here
		serializeFormToDOM(((TableSelectionFormEditor) page.getEditor()).getDocument());

		// update buttons' enabledness
		updateButtons();
	}

	protected Composite createClientContainer(Composite parent, int span, FormToolkit toolkit) {
		Composite container = toolkit.createComposite(parent);
		GridLayout glayout = new GridLayout();
		glayout.marginWidth = glayout.marginHeight = 2;
		glayout.numColumns = span;
		container.setLayout(glayout);
		return container;
	}

	/**
	 * Acts only once both the viewer and a root element exist. The viewer input is the root
	 * element itself, so its element children become the rows.
	 */
	protected void initialize(Element rootElement) {
		if (tableViewer != null && rootElement != null) {
			tableViewer.setInput(rootElement);
			document = rootElement.getOwnerDocument();
		}
	}

	public void fireDirtyChange() {
	    ((FormSourceEditor) page.getEditor()).fireDirtyChange();
	}

	/**
	 * An index outside 0 to 3 matches no case and does nothing.
	 */
	protected void buttonSelected(final int index) {
		BusyIndicator.showWhile(tableViewer.getTable().getDisplay(), new Runnable() {
			public void run() {
				switch (index) {
				case 0:
					handleAdd();
					break;
				case 1:
					handleDelete();
					break;
				case 2:
					handleMoveUp();
					break;
				case 3:
					handleMoveDown();
					break;
				}
			}
		});
	}

	protected void handleAdd() {
		if (document != null) {
			NodeList rNodes = document.getElementsByTagName(getSectionRootTag());
			if (rNodes.getLength() > 0) {
				Element rNode = (Element) rNodes.item(0);
				TableSelectionFormEditor editor = (TableSelectionFormEditor) page.getEditor();
				SchemaParser schemaParser = editor.getSchemaParser();
				// This local shadows the field: the wizard gets the editor's current document,
				// while the parent element was found in the field's document.
				Document document = editor.getDocument();
				NxNewTagWizard wizard = new NxNewTagWizard(schemaParser, document, rNode);
				WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);

				// Cancel leaves the DOM and the viewer untouched. On OK, the refresh runs before
				// the selection so that the new row exists.
				if (dialog.open() == Window.OK) {
					Element createdElement = wizard.getCreatedElement();
					tableViewer.refresh();
					tableViewer.setSelection(new StructuredSelection(createdElement));

					fireDirtyChange();
				}
			}
		}
	}

	/**
	 * Each row's data is a DOM Element supplied by the content provider, so removing it from its
	 * parent and refreshing drops the row. An empty selection returns before anything is marked
	 * dirty.
	 */
	protected void handleDelete() {
		IStructuredSelection ssel = (IStructuredSelection) tableViewer.getSelection();
		if (ssel.isEmpty()) {
			return;
		}

		for (Iterator iter = ssel.iterator(); iter.hasNext();) {
			Element curNode = (Element) iter.next();
			((Element) curNode.getParentNode()).removeChild(curNode);
		}

		tableViewer.refresh();
		fireDirtyChange();
		updateButtons();
	}

	/**
	 * Moves the selected row up by inserting a copy and disposing the original. With rows A, B, C
	 * and B selected, the copy goes to index 0 (B', A, B, C), and disposing B leaves B', A, C. The
	 * top row wraps: with A selected, the copy is appended (A, B, C, A'), leaving B, C, A'.
	 */
	protected void handleMoveUp() {
		Table table = tableViewer.getTable();
		int index = table.getSelectionIndex();
		TableItem item = table.getItem(index);
		TableItem newItem = null;

		if (index == 0) {
			index = table.getItemCount();
			newItem = new TableItem(table, SWT.NONE);
		} else {
			index -= 1;
			newItem = new TableItem(table, SWT.NONE, index);
		}

		newItem.setText(item.getText());
		newItem.setImage(item.getImage());
		newItem.setData(item.getData());

		table.select(index);
		item.dispose();
		// rebuildDOM runs before the refresh, so the viewer rereads children that are already in
		// the new order.
		rebuildDOM();
		tableViewer.refresh();

		fireDirtyChange();
	}

	/**
	 * The copy is inserted two places on because the original still holds its slot. With A, B, C
	 * and A selected, the copy at index 2 gives A, B, A', C, and disposing A leaves B, A', C. The
	 * bottom row wraps to index 0.
	 */
	protected void handleMoveDown() {
		Table table = tableViewer.getTable();
		int index = table.getSelectionIndex();
		TableItem item = table.getItem(index);
		TableItem newItem = null;

		if (index == table.getItemCount() - 1) {
			index = 0;
			newItem = new TableItem(table, SWT.NONE, index);
		} else {
			index += 2;
			newItem = new TableItem(table, SWT.NONE, index);
		}

		newItem.setText(item.getText());
		newItem.setImage(item.getImage());
		newItem.setData(item.getData());

		table.select(index);
		item.dispose();
		rebuildDOM();
		tableViewer.refresh();

		fireDirtyChange();
	}

	/**
	 * Rewrites the root's element children to match the table order. Each element is swapped for a
	 * placeholder, so text and comment nodes keep their places, and the row data then fill the
	 * placeholders in table order.
	 */
	protected void rebuildDOM() {
		Element rootElement = getSectionRootElement(document);
		if (rootElement != null) {
			Table table = tableViewer.getTable();
			Node reposBottomsNode = null;
			Element childElement = null;
			List slots = new LinkedList();

			// Cut out the old one, leaving an empty text node in its place
			reposBottomsNode = rootElement.getFirstChild();
			while (reposBottomsNode != null) {
				// The next sibling is read before removal, because a removed node no longer links
				// to its old siblings.
				Node next = reposBottomsNode.getNextSibling();
				if (reposBottomsNode instanceof Element) {
					// insertBefore returns the inserted empty text node, so slots holds one
					// placeholder per element child, in document order. Example: children text, A,
					// text, B become text, '', text, ''.
					slots.add(rootElement.insertBefore(document.createTextNode(""), reposBottomsNode));
					rootElement.removeChild(reposBottomsNode);
				}
				reposBottomsNode = next;
			}

			// Put the content of the table in the places of the old childs
			for (int i = 0; i < table.getItemCount(); i++) {
				childElement = (Element) table.getItem(i).getData();
				// Row i fills the i-th placeholder, so the table may have no more rows than the
				// root had element children. Continuing the example, after B moves up the children
				// read text, B, text, A.
				rootElement.replaceChild(childElement, (Node) slots.get(i));
			}
		}
	}

	// Tag name of the element whose children this section lists
	protected abstract String getSectionRootTag();

	/**
	 * Keeps the shell's preferred size unless it is below the minimum: preferred 420 by 610 with a
	 * 500 by 500 minimum becomes 500 by 610. The dialog's shell must already exist.
	 */
	public static void setDialogSize(Dialog dialog, int width, int height) {
		Point pnt = dialog.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		pnt.x = Math.max(pnt.x, width);
		pnt.y = Math.max(pnt.y, height);
		dialog.getShell().setSize(pnt.x, pnt.y);
	}

	public void serializeFormToDOM(Document document) {
		final Element rootElement = getSectionRootElement(document);
		if (rootElement != null) {
			initialize(rootElement);
		}
	}

	/**
	 * Returns the first element in document order with the section tag. It returns null when the
	 * document is null or holds no such element.
	 */
	public Element getSectionRootElement(Document doc) {
		if (doc != null) {
			// Find the section root tag
			NodeList neList = doc.getElementsByTagName(getSectionRootTag());

			if (neList.getLength() > 0) {
					return (Element) neList.item(0);
			}
		}
		return null;
	}

	protected void createViewerPartControl(Composite container, int style, int span, FormToolkit toolkit) {
		part.createControl(container, style, span, toolkit);
	}

	/**
	 * Button 0, Add, is never disabled here. Delete needs a selection; Up and Down also need at
	 * least two rows, so a lone row cannot be moved.
	 */
	public void updateButtons() {
		int selectionCount = tableViewer.getTable().getSelectionCount();
		int size = tableViewer.getTable().getItemCount();
		part.setButtonEnabled(1, selectionCount != 0);
		part.setButtonEnabled(2, selectionCount != 0 && size > 1);
		part.setButtonEnabled(3, selectionCount != 0 && size > 1);
	}

	/**
	 * Routes table part events to the section: selections go to the managed form, and button
	 * clicks go to buttonSelected by index.
	 */
	class PartAdapter extends TablePart {
		public PartAdapter(String[] buttonLabels) {
			super(buttonLabels);
		}

		public void selectionChanged(IStructuredSelection selection) {
			getManagedForm().fireSelectionChanged(NxTableSection.this, selection);
		}

		public void handleDoubleClick(IStructuredSelection selection) {
		}

		public void buttonSelected(Button button, int index) {
			NxTableSection.this.buttonSelected(index);
		}

		protected void createButtons(Composite parent, FormToolkit toolkit) {
			super.createButtons(parent, toolkit);
		}
	}

	class NxTableSectionLabelProvider extends LabelProvider {
		private Image nodeImage;

		public Image getImage(Object obj) {
			// Creates the Image once and returns the same one on later calls.
			if (nodeImage == null) {
				nodeImage = FormEditorsPlugin.getImageDescriptor("icons/tag-generic.gif").createImage(); //$NON-NLS-1$
			}
			return nodeImage;
		}

		public void dispose() {
			if (nodeImage != null) {
				nodeImage.dispose();
				nodeImage = null;
			}
			super.dispose();
		}

		public String getText(Object obj) {
			if (obj instanceof Element) {
				return ((Element) obj).getTagName();
			}
			return super.getText(obj);
		}
	}

	/**
	 * Rows are only the element children of the input element, with text and comment nodes
	 * skipped. So row i matches the i-th element child that rebuildDOM replaces, and any other
	 * input yields no rows.
	 */
	class NxTableSectionContentProvider extends ArrayContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object parent) {
			if (parent == null || !(parent instanceof Element)) {
				return new Object[0];
			}

			List al = new LinkedList();

			if (parent instanceof Element) {
				NodeList children = ((Element) parent).getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					if (children.item(i) instanceof Element) {
						al.add((Element) children.item(i));
					}
				}
			}
			return al.toArray();
		}
	}

}

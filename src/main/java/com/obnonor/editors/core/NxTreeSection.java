/*
 * Shows the element tree under a document's root element in a form section with one Add button and
 * a context menu. Content and label providers read the DOM directly, so each action edits elements
 * in place and then refreshes the tree. Add opens a new-tag wizard for the editor's root tag. For
 * one selected element, the menu offers a New submenu of the child names its schema allows, plus
 * Delete. For several selected elements, it offers a single Delete that removes them all.
 */
package com.obnonor.editors.core;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.wizards.NxNewTagWizard;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.pde.internal.ui.parts.TreePart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NxTreeSection extends SectionPart {
	private TreeViewer extensionTree;
	/**
	 * When true, each button click clears the shell's default button afterwards.
	 */
	protected boolean handleDefaultButton = true;

	private TreeSelectionFormPage page;
	private TreePart part;

	/**
	 * page must be set before createClient, which reaches the editor through it. The single Add
	 * label is button index 0.
	 */
	public NxTreeSection(TreeSelectionFormPage mypage, Composite parent, FormToolkit toolkit) {
		super(parent, toolkit, Section.TITLE_BAR | Section.EXPANDED);
		page = mypage;
		getSection().setText("Configuration Tags");
		part = createViewerPart(new String[] { "Add..." });

		createClient(getSection(), toolkit);
	}

	public void createClient(Section section, FormToolkit toolkit) {
		Composite container = createClientContainer(section, 2, toolkit);
		createViewerPartControl(container, SWT.MULTI, 2, toolkit);

		extensionTree = part.getTreeViewer();
		extensionTree.setContentProvider(new ExtensionContentProvider());
		extensionTree.setLabelProvider(new ExtensionLabelProvider());

		toolkit.paintBordersFor(container);
		section.setClient(container);
		initialize(((TreeSelectionFormEditor) page.getEditor()).getDocument());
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
	 * The input is the document element, so the tree's top level is that element's element
	 * children rather than the root itself. Nothing happens until both the viewer and a document
	 * exist.
	 */
	public void initialize(Document document) {
		if (extensionTree != null && document != null) {
			extensionTree.setInput(document.getDocumentElement());
		}
	}

	public void serializeFormToDOM(Document document) {
		initialize(document);
	}

	protected void buttonSelected(int index) {
		switch (index) {
		case 0:
			handleNew();
			break;
		}
	}

	/**
	 * The wizard is given the root tag name. dialog.create() runs before setDialogSize because the
	 * shell only exists after create. On OK, the tree is refreshed before the new element is
	 * selected, so its item exists.
	 */
	private void handleNew() {
		BusyIndicator.showWhile(extensionTree.getTree().getDisplay(), new Runnable() {
			public void run() {
				TreeSelectionFormEditor editor = (TreeSelectionFormEditor) page.getEditor();
				SchemaParser schemaParser = editor.getSchemaParser();
				Document document = editor.getDocument();
				String root = editor.getRootElementTag();
				NxNewTagWizard wizard = new NxNewTagWizard(schemaParser, document, root);
				WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
				dialog.create();
				setDialogSize(dialog, 500, 500);
				if (dialog.open() == Window.OK) {
					Element createdElement = wizard.getCreatedElement();
					extensionTree.refresh();
					extensionTree.setSelection(new StructuredSelection(createdElement));
				}
			}
		});
	}

	/**
	 * Enlarges the shell to at least width by height but keeps a larger preferred size: preferred
	 * 620 by 380 with a 500 by 500 minimum gives 620 by 500.
	 */
	public static void setDialogSize(Dialog dialog, int width, int height) {
		Point pnt = dialog.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		pnt.x = Math.max(pnt.x, width);
		pnt.y = Math.max(pnt.y, height);
		dialog.getShell().setSize(pnt.x, pnt.y);
	}

	/**
	 * This and the next two methods are empty hooks that PartAdapter calls on selection, double
	 * click and button creation.
	 */
	protected void selectionChanged(IStructuredSelection selection) {
	}

	protected void handleDoubleClick(IStructuredSelection selection) {
	}

	protected void enableButtons() {
	}

	protected TreePart createViewerPart(String[] buttonLabels) {
		return new PartAdapter(buttonLabels);
	}

	/**
	 * setRemoveAllWhenShown clears the menu each time it opens, and the listener then refills it
	 * from the current selection.
	 */
	protected void createViewerPartControl(Composite container, int style, int span, FormToolkit toolkit) {
		part.createControl(container, style, span, toolkit);
		MenuManager popupMenuManager = new MenuManager();
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager mng) {
				fillContextMenu(mng);
			}
		};
		popupMenuManager.addMenuListener(listener);
		popupMenuManager.setRemoveAllWhenShown(true);
		Control control = part.getControl();
		Menu menu = popupMenuManager.createContextMenu(control);
		control.setMenu(menu);
	}

	/**
	 * Builds the menu for the current selection. One Element gets a New submenu and a Delete;
	 * several items get a Delete that runs handleDelete. An empty selection, or a single
	 * non-element, adds nothing.
	 */
	private void fillContextMenu(IMenuManager manager) {
		IStructuredSelection selection = (IStructuredSelection) extensionTree.getSelection();
		Element ele = null;

		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof Element) {
				final Element node = (Element) obj;

				if (node != null) {
					MenuManager newSubMenu = new MenuManager("New");
					// The schema is looked up by the element's namespace in the project's
					// repository. Without a parser, the New submenu is still added, but empty.
					String namespace_uri = node.getNamespaceURI();
					SchemaParser schemaParser = SchemaManager.getSchemaRepository(((FormSourceEditor) page.getEditor()).getProject())
							.getSchemaParser(namespace_uri);

					if (schemaParser != null) {
						addActionsToMenuForConfigurationWithSchema(schemaParser, newSubMenu, node);
					}
					manager.add(newSubMenu);
					manager.add(new org.eclipse.jface.action.Separator());

					Action delete = new Action("Delete") {
						public void run() {
							// Removes only this element from its parent, then marks the editor
							// dirty and refreshes.
							node.getParentNode().removeChild(node);
							((FormSourceEditor) page.getEditor()).fireDirtyChange();
							extensionTree.refresh();
						}
					};
					delete.setEnabled(true);
					manager.add(delete);
				}
			}
		} else if (selection.size() > 1) {
			Action delete = new Action() {
				public void run() {
					handleDelete();
				}
			};

			delete.setText("Delete");
			manager.add(delete);
			manager.add(new org.eclipse.jface.action.Separator());

			delete.setEnabled(true);
		}
	}

	/**
	 * Removes every selected element from its DOM parent, refreshes, then marks the editor dirty.
	 * An empty selection returns first.
	 */
	private void handleDelete() {
		IStructuredSelection ssel = (IStructuredSelection) extensionTree.getSelection();
		if (ssel.isEmpty()) {
			return;
		}

		for (Iterator iter = ssel.iterator(); iter.hasNext();) {
			Element curNode = (Element) iter.next();
			((Element) curNode.getParentNode()).removeChild(curNode);
		}

		extensionTree.refresh();
		((FormSourceEditor) page.getEditor()).fireDirtyChange();
	}

	/**
	 * Asks the schema for the allowed child names of the parent's local name and adds one action
	 * per name. A null or empty answer adds nothing.
	 */
	private void addActionsToMenuForConfigurationWithSchema(SchemaParser schemaParser, IMenuManager manager, final Element parent) {
		String nodeName = NodeUtil.getLocalName(parent);
		Vector childElements = schemaParser.getChildElements(nodeName);

		if (childElements == null || childElements.isEmpty()) {
			return;
		}

		for (int i = 0; i < childElements.size(); i++) {
			final String candidateInfo = (String) childElements.get(i);

			Action candidateElementAction = new Action() {
				public void run() {
					// The child is created in the parent's namespace with the candidate name and
					// appended as the last child.
					Element childElement = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), candidateInfo);
					parent.appendChild(childElement);
					((FormSourceEditor) page.getEditor()).fireDirtyChange();
					extensionTree.refresh();
					extensionTree.setSelection(new StructuredSelection(childElement));
				}
			};
			candidateElementAction.setText(candidateInfo);
			manager.add(candidateElementAction);
		}
	}

	/**
	 * Routes part events to the section: selections go to the managed form and then to
	 * selectionChanged, clicks go to buttonSelected by index, and button creation goes to
	 * enableButtons.
	 */
	class PartAdapter extends TreePart {
		public PartAdapter(String[] buttonLabels) {
			super(buttonLabels);
		}

		public void selectionChanged(IStructuredSelection selection) {
			getManagedForm().fireSelectionChanged(NxTreeSection.this, selection);
			NxTreeSection.this.selectionChanged(selection);
		}

		public void handleDoubleClick(IStructuredSelection selection) {
			NxTreeSection.this.handleDoubleClick(selection);
		}

		public void buttonSelected(Button button, int index) {
			NxTreeSection.this.buttonSelected(index);
			if (handleDefaultButton) {
				button.getShell().setDefaultButton(null);
			}
		}

		protected void createButtons(Composite parent, FormToolkit toolkit) {
			super.createButtons(parent, toolkit);
			NxTreeSection.this.enableButtons();
		}
	}

	/**
	 * Items are labelled with the element's tag name, prefix included. No image is supplied beyond
	 * the base class.
	 */
	class ExtensionLabelProvider extends LabelProvider {
		public Image getImage(Object obj) {
			return super.getImage(obj);
		}

		public String getText(Object obj) {
			if (obj instanceof Element) {
				return ((Element) obj).getTagName();
			} else {
				return super.getText(obj);
			}
		}
	}

	/**
	 * Children are only the element children of an element, with text and comments skipped. A
	 * non-element has none.
	 */
	class ExtensionContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object parent) {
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

		/**
		 * For a top-level item, this is the document element, which is the viewer's input.
		 */
		public Object getParent(Object obj) {
			if (obj instanceof Element) {
				return ((Element) obj).getParentNode();
			}
			return null;
		}

		/**
		 * Builds the full child list just to test whether it is empty.
		 */
		public boolean hasChildren(Object obj) {
			return getChildren(obj).length > 0;
		}

		/**
		 * Top-level items are the element children of the input element.
		 */
		public Object[] getElements(Object parent) {
			if (parent == null)
				return new Object[0];

			return getChildren(parent);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

}

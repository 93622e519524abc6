/*
 * Shows each "shortcut" element under the document's "shortcutKeys" element as one row of a flat
 * tree. Each row's data holds its DOM element, so edits and removals act directly on the document.
 * New, Edit (or a double-click) and Remove either open a ShortcutKeyDialog or delete the node,
 * update the tree and the DOM together, and fire the dirty change. initialize stores the document
 * and reloads the tree, so it must run before any button action.
 */
package com.obnonor.editors.ref.section.general;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.dialog.ShortcutKeyDialog;
import com.obnonor.editors.ref.model.ShortcutKeyModel;
import com.obnonor.editors.ref.util.RefHelp;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeneralShortcutKeysSection extends GenericSection {
	private Tree shortcutKeyContainer = null;
	private Button addShortcutKeyButton = null;
	private Button editShortcutKeyButton = null;
	private Button removeShortcutKeyButton = null;
	/**
	 * Set by initialize and null until then. The add and edit handlers pass it to each new model.
	 */
	private Document doc = null;

	public void createSectionBody(Composite parent) {
		parent.setLayout(new GridLayout(3, false));
		_formToolkit.paintBordersFor(parent);
		// Add shortcutKeyContainer
		shortcutKeyContainer = _formToolkit.createTree(parent, SWT.FLAT | SWT.FULL_SELECTION | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// The tree spans two of the three columns, and the button column takes the third.
		gridData.horizontalSpan = 2;
		shortcutKeyContainer.setLayoutData(gridData);
		shortcutKeyContainer.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
		});

		shortcutKeyContainer.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				editShortcutKeyEvent();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		// Add buttonComposite
		Composite buttonComposite = _formToolkit.createComposite(parent, SWT.FLAT);
		buttonComposite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_END);
		buttonComposite.setLayoutData(gd);

		// This layout replaces the one set just above. It still has a single column, but drops the
		// margins so the buttons sit flush.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);
		// Add Button
		addShortcutKeyButton = createButton("New...", buttonComposite, new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				addShortcutKeyEvent();
			}
		});
		// Edit Button
		editShortcutKeyButton = createButton(" Edit... ", buttonComposite, new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				editShortcutKeyEvent();
			}
		});
		// Remove Button
		removeShortcutKeyButton = createButton("Remove", buttonComposite, new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				removeShortcutKeyEvent();
				// Called after removal because the selection is gone, which disables Edit and
				// Remove.
				updateButtons();
			}
		});
	}

	private void removeShortcutKeyEvent() {
		TreeItem[] selectedItems = shortcutKeyContainer.getSelection();
		if (selectedItems.length == 0) {
			return;
		}
		TreeItem selectedItem = selectedItems[0];
		if (selectedItem == null) {
			return;
		}

		Node data = (Node) selectedItem.getData();
		NodeList nodeLs = data.getChildNodes();
		for (int i = 0; i < nodeLs.getLength(); i++) {
			data.removeChild(nodeLs.item(i));
		}
		// Detaching the element from its parent takes it out of the document.
		data.getParentNode().removeChild(data);

		// Disposes any child rows before the row itself. Rows built in this class have no
		// children.
		this.removeItem(selectedItem);

		selectedItem.dispose();
		// make the '*' sign
		fireDirtyChange();
	}

	private void removeItem(TreeItem root) {

		// Depth-first: grandchildren are disposed before their parent.
		TreeItem[] childrenItems = root.getItems();
		for (int j = 0; j < childrenItems.length; j++) {
			TreeItem child = childrenItems[j];
			this.removeItem(child);
			child.dispose();
		}
	}

	private void addShortcutKeyEvent() {
		ShortcutKeyModel model = new ShortcutKeyModel();
		model.setDocument(doc);
		// dialog mode 0: add
		ShortcutKeyDialog dialog = new ShortcutKeyDialog(Display.getCurrent().getActiveShell(), getProject(), model, RefConfDialog.ACTION_MODE_ADD);
		if (dialog.open() == Window.OK) {
			Element applicationElement = XmlParser.getFirstElementByTagName(doc, "application");
			// checkOrCreateFatherNode supplies the "shortcutKeys" container under the first
			// application element, and the new element is appended there as its last child.
			Element xmlElement = RefHelp.checkOrCreateFatherNode(doc, applicationElement, "shortcutKeys");
			Element contentElement = model.modelToElement();
			xmlElement.appendChild(contentElement);

			// The new row is added at the end of the tree, which matches the element's position as
			// the last child.
			TreeItem item = new TreeItem(shortcutKeyContainer, SWT.NONE);
			String name = model.getKey();
			item.setText("ShortcutKey:" + name);
			item.setData(contentElement);
			item.setImage(ObnonorImages.createImage("icons/designer/tb_label.gif"));
			fireDirtyChange();
		}
	}

	private void editShortcutKeyEvent() {
		ShortcutKeyModel model = new ShortcutKeyModel();
		model.setDocument(doc);
		TreeItem[] selectedItems = shortcutKeyContainer.getSelection();
		if (selectedItems.length == 0) {
			return;
		}
		// The model is filled from the selected element before the dialog opens. Cancelling leaves
		// both the DOM and the row unchanged.
		Element row = (Element) selectedItems[0].getData();
		model.xmlToModel(row);
		// dialog mode 1: edit
		ShortcutKeyDialog dialog = new ShortcutKeyDialog(Display.getCurrent().getActiveShell(), getProject(), model, RefConfDialog.ACTION_MODE_EDIT);

		if (dialog.open() == Window.OK) {
			TreeItem treeItem = selectedItems[0];
			if (treeItem == null) {
				return;
			}

			Node data = (Node) treeItem.getData();
			Element xmlElement = model.modelToElement();
			// replaceChild keeps the element's position among its siblings. The row's data is then
			// pointed at the new element so later edits and removals find the node that is
			// actually in the document.
			data.getParentNode().replaceChild(xmlElement, data);

			String name = model.getKey();
			treeItem.setText("ShortcutKey:" + name);
			treeItem.setData(xmlElement);
			// make the '*' sign
			fireDirtyChange();
		}
	}

	public void initialize(Document doc) {
		// A null document leaves the previous tree and the stored document as they were.
		if (doc == null)
			return;
		this.doc = doc;
		// clear the tree
		this.shortcutKeyContainer.removeAll();
		loadXmlContent(doc);
	}

	private void updateButtons() {
		if (shortcutKeyContainer.getItemCount() == 0 || shortcutKeyContainer.getSelection().length == 0) {
			addShortcutKeyButton.setEnabled(true);
			editShortcutKeyButton.setEnabled(false);
			removeShortcutKeyButton.setEnabled(false);
		} else {
			addShortcutKeyButton.setEnabled(true);
			editShortcutKeyButton.setEnabled(true);
			removeShortcutKeyButton.setEnabled(true);
		}
	}

	private void loadXmlContent(Document doc) {
		if (doc == null) {
			return;
		}

		Element fatherElement = XmlParser.getFirstElementByTagName(doc, "shortcutKeys");
		Vector columns = XmlParser.getElementsByTagName(fatherElement, "shortcut");
		for (int i = 0; i < columns.size(); i++) {
			Element row = (Element) columns.get(i);
			TreeItem item = new TreeItem(shortcutKeyContainer, SWT.NONE);
			// A missing key attribute yields an empty string, so the row text reads
			// "ShortcutKey:".
			String name = row.getAttribute("key");
			item.setText("ShortcutKey:" + name);
			item.setData(row);
			item.setImage(ObnonorImages.createImage("icons/designer/tb_label.gif"));
		}
		// Nothing is selected after loading, so Edit and Remove start out disabled.
		updateButtons();
	}

}

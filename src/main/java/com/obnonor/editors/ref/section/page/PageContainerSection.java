/*
 * Shows the element children of a document's first "pages" element as a one-column table of page
 * names, with New... and Remove buttons below it. initialize rebuilds the table, the page-name
 * list and the access-key map from the document, then restores the remembered row. Every selection
 * change is sent to the registered page-selection listeners as a DOM node: the selected row's
 * node, else the first row's node, else null when the table is empty. New pages come from a wizard
 * that is given the name list and key map. Removal detaches the page node from the DOM and then
 * rebuilds the table. createSectionBody must run before initialize, which uses the table widget.
 */
package com.obnonor.editors.ref.section.page;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.section.page.wizard.NewPageModel;
import com.obnonor.editors.ref.section.page.wizard.NewPageWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageContainerSection extends GenericSection implements IPageInfoChangedListener {

	private Table pageTable;

	private Button addButton;

	private Button deleteButton;

	/**
	 * The "pages" element found by initialize; the Remove handler rebuilds from its owner
	 * document, so initialize must have run before Remove is used.
	 */
	private Element pagesFather;
	/**
	 * Last non-null document passed to initialize; it is handed to the page wizard.
	 */
	private Document doc = null;

	/**
	 * Holds access keys for the wizard as key -> page name, filled by initialize and added to by the
	 * wizard's OK path.
	 */
	private Map<String, String> hotKeysContainer = new HashMap<String, String>();
	/**
	 * Page names in table order, cleared by createTableBody and appended to when the wizard
	 * finishes; it is passed to the wizard's model alongside the key map.
	 */
	private List<String> pageContainer = new ArrayList<String>();

	/**
	 * Receivers of selectionChanged; addPageSelectionListener adds each listener at most once.
	 */
	private List<IPageSelectionChangedListener> listeners = new ArrayList<IPageSelectionChangedListener>();

	/**
	 * Row index of the last non-empty selection; initialize reselects it after a rebuild, and
	 * pageInfoChanged renames that row. Its start value of 0 makes the first rebuild select the
	 * first row.
	 */
	private int currentSelectedIndex = 0;
	
	/**
	 * One grid column stacks the table above the button panel, and the table must exist before the
	 * buttons are built.
	 */
	@Override
	public void createSectionBody(Composite parent) {

		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_VERTICAL));
		GridLayout layout = new GridLayout(1, false);
		parent.setLayout(layout);
		_formToolkit.paintBordersFor(parent);
		createTable(parent);
		createButtons(parent);
	}

	protected void createTable(Composite parent) {

		pageTable = _formToolkit
				.createTable(parent, SWT.FLAT);

		GridData d = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		// Asks the grid layout for at least 600 pixels of table height.
		d.minimumHeight = 600;
		pageTable.setLayoutData(d);

		// A plain selection and a default selection (for example a double-click or Enter) are
		// handled the same way.
		pageTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				updateButtons();
				selectionChanged(event);
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				updateButtons();
				selectionChanged(event);
			}
		});

	}

	/**
	 * Appends one row per element child and skips text nodes such as whitespace between tags. Each
	 * row keeps its DOM node as data, so a selection can hand that node to listeners. Each element
	 * child must have a name attribute. Rows are appended rather than replaced, so callers clear
	 * the table first, as initialize does.
	 */
	protected void createTableBody(NodeList childNodes) {

		pageContainer.clear();
		for (int i = 0; i < childNodes.getLength(); i++) {

			Node pageNode = childNodes.item(i);
			if (pageNode.getNodeType() == Node.ELEMENT_NODE) {
				String pageName = pageNode.getAttributes().getNamedItem("name")
						.getNodeValue();
				pageContainer.add(pageName);
				TableItem item = new TableItem(pageTable, SWT.NONE);
				item.setText(pageName);
				item.setData(pageNode);
				item.setImage(ObnonorImages
						.createImage("icons/rf-page.gif"));
			}
		}

	}

	/**
	 * Puts the New... and Remove buttons in one row beneath the table.
	 */
	protected void createButtons(Composite parent) {

		Composite panel = _formToolkit.createComposite(parent, SWT.FLAT);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		panel.setLayout(layout);

		addButton = _formToolkit.createButton(panel, "New...", SWT.NONE);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				addEvent();
			}
		});

		deleteButton = _formToolkit.createButton(panel, "Remove", SWT.NONE);
		deleteButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deleteButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {

			}

			// deleteEvent does not touch the name list or the key map, so the whole table is
			// rebuilt from the document to refresh them.
			public void widgetSelected(SelectionEvent e) {
				deleteEvent();
				initialize(pagesFather.getOwnerDocument());
			}

		});

	}

	/**
	 * Opens the new-page wizard with the current names, access keys, project, document and form
	 * page. On OK, the page name and any non-empty access key are recorded, a row is appended
	 * whose data is the model's page element, the editor is marked dirty, and the new row is
	 * selected and broadcast. On cancel nothing changes.
	 */
	public void createPageWizard() {

		NewPageWizard wizard = null;
		NewPageModel model = new NewPageModel();
		model.set_formToolkit(_formToolkit);
		
		model.setHotKeysContainer(hotKeysContainer);
		model.setPageContainer(pageContainer);
		model.setProject(getProject());
		
		wizard = new NewPageWizard(model, doc, _parentFormPage);

		WizardDialog dialog = new WizardDialog(Display.getCurrent()
				.getActiveShell(), wizard);
		dialog.setHelpAvailable(false);

		if (dialog.open() == Window.OK) {

			pageContainer.add(model.getPageName());
			// Null or empty keys are not recorded, the same rule that hotKeysContainerInit
			// applies.
			if (model.getAccesskey() != null && !model.getAccesskey().equals("")) {
				hotKeysContainer.put(model.getAccesskey(), model.getPageName());
			}

			TableItem item = new TableItem(pageTable, SWT.NONE);
			item.setText(model.getPageName());
			item.setData(model.getPageElement());
			item.setImage(ObnonorImages
					.createImage("icons/rf-page.gif"));
			fireDirtyChange();

			pageTable.setSelection(item);
			// selectionChanged reads the table's own selection, so no event is needed.
			selectionChanged(null);
		}

	}

	/**
	 * Rebuilds the key map from the accessKey attribute of each element under the first "pages"
	 * element.
	 */
	private void hotKeysContainerInit(Document doc) {

		hotKeysContainer.clear(); // clear content
		Element pagesElement = XmlParser.getFirstElementByTagName(doc, "pages");
		NodeList childNodes = pagesElement.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {

			Node pageNode = childNodes.item(i);
			if (pageNode.getNodeType() == Node.ELEMENT_NODE) {

				// DOM getAttribute returns an empty string for an absent attribute, so pages
				// without a key are skipped. If two pages share a key, the name of the later page
				// replaces the earlier one.
				String key = ((Element) pageNode).getAttribute("accessKey");
				if (key == null || key.equals("")) {
					continue;
				}
				hotKeysContainer.put(key, ((Element) pageNode)
						.getAttribute("name"));

			}
		}

	}

	public void addEvent() {
		createPageWizard();
	}

	/**
	 * With an empty selection, nothing is removed. The page node is detached from its parent before
	 * the row is disposed.
	 */
	public void deleteEvent() {
		TableItem[] items = pageTable.getSelection();
		if (items.length == 0) {
			return;
		}
		TableItem selectedItem = items[0];
		int selectedIndex = pageTable.getSelectionIndex(); // get current index
															// for selection
		Node pageNode = (Node) selectedItem.getData();
		// The node is read from the row and detached from its parent before the row is disposed,
		// because disposing loses access to the row's data.
		pageNode.getParentNode().removeChild(pageNode);
		selectedItem.dispose();

		// if delete last one, and current index == last Index +1,so set
		// selection for current index - 1
		if (selectedIndex == pageTable.getItemCount() && selectedIndex != 0) {
			// For example, with rows 0 to 2 and row 2 deleted, the count drops to 2, which equals
			// the index, so row 1 is selected and broadcast. Deleting the only row (index 0)
			// leaves no selection.
			pageTable.select(--selectedIndex);
			selectionChanged(null);
		}

		fireDirtyChange();
	}

	/**
	 * Records the index only when a row is selected. The event argument is never read, so code
	 * that changes the selection itself passes null. The side bar and status bar sections hide
	 * themselves when they receive null.
	 */
	public void selectionChanged(SelectionEvent event) {

		TableItem[] items = pageTable.getSelection();
		if (items.length > 0) {
			currentSelectedIndex = pageTable.getSelectionIndex();

			for (IPageSelectionChangedListener listener : listeners) {
				listener.pageSelectionChanged((Node) items[0].getData());
			}

		} else {

			if (pageTable.getItemCount() > 0) {
				for (IPageSelectionChangedListener listener : listeners) {
					listener.pageSelectionChanged((Node) pageTable.getItem(0)
							.getData());
				}

			} else {
				for (IPageSelectionChangedListener listener : listeners) {
					listener.pageSelectionChanged(null);
				}
			}

		}

	}

	private void updateButtons() {

	}

	/**
	 * A null document is ignored and leaves the current table as it is.
	 */
	public void initialize(Document doc) {

		if (doc == null) {
			return;
		}
		this.doc = doc;

		// clear content
		pageTable.removeAll();

		// init hotKeysContainer
		hotKeysContainerInit(doc);

		// init pageContainer
		pagesFather = XmlParser.getFirstElementByTagName(doc, "pages");
		// Each initialize clears the page-name list inside createTableBody, so it always matches
		// the rebuilt rows.
		NodeList childNodes = pagesFather.getChildNodes();
		createTableBody(childNodes);

		// if has input, change the selection in the table
		pageTable.setSelection(currentSelectedIndex);
		// After the remembered row is reselected (once a middle row is removed, this is the row
		// that moved into its place), listeners learn the current page. If no row is selected,
		// they get the first row, or null.
		selectionChanged(null);
	}

	public void addPageSelectionListener(IPageSelectionChangedListener listener) {

		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}

	}

	/**
	 * A null listener is ignored; a listener that was never added leaves the list unchanged.
	 */
	public void removePageFromListener(IPageSelectionChangedListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Renames the row at the last recorded selection index to the node's current name attribute.
	 * This requires the changed node to be the selected page and that row to still exist.
	 */
	public void pageInfoChanged(Node node) {

		pageTable.getItem(currentSelectedIndex).setText(
				node.getAttributes().getNamedItem("name").getNodeValue());
	}

}

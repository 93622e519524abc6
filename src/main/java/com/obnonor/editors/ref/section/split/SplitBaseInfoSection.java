/*
 * Edits the split-views part of an XML document through a three-level tree: view-table items at
 * the top, row or col items below them, and view-cell items under those. Each tree item holds its
 * DOM element as data, so add, edit, delete and move work on the selected item and its element
 * together. Adding and editing go through a dialog bound to a model. On OK the model is turned
 * into an element and inserted, or its values are written back to the selected element, and the
 * section is then marked dirty. After a selection change and after each add, edit, delete or move,
 * registered listeners receive the top-level view-table element of the current selection, but only
 * when it differs from the one sent last.
 */
package com.obnonor.editors.ref.section.split;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.dialog.SplitViewCellDialog;
import com.obnonor.editors.ref.dialog.SplitViewColRowDialog;
import com.obnonor.editors.ref.dialog.SplitViewDialog;
import com.obnonor.editors.ref.model.SplitViewCellModel;
import com.obnonor.editors.ref.model.SplitViewColRowModel;
import com.obnonor.editors.ref.model.SplitViewModel;
import com.obnonor.editors.ref.section.common.IModelAction;
import com.obnonor.editors.ref.section.common.SectionViewBase;
import com.obnonor.editors.ref.util.RefHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <pre>
 * 	SplitBaseInfoSection:分屏模式
 * 	此类是分屏模式中对应“分屏信息”Section
 * </pre>
 *
 */
public class SplitBaseInfoSection extends SectionViewBase {
	/**
	 * Direction attribute values of a view-table. Horizontal tables hold row children, and any
	 * other value leads to col children, as addNodes builds them.
	 */
	private static final String VIEW_VERTICAL = "vertical";
	private static final String VIEW_HORIZONTAL = "horizontal";
	/**
	 * Unit appended to every length shown in tree labels and written to size attributes.
	 */
	private static final String VIEW_UNIT_PERCENT_TEXT = "%";
	/**
	 * Kinds passed to addItem that choose where the new element goes and how its tree item is
	 * labelled.
	 */
	private static final int VIEW_TYPE_CELL = 1;
	private static final int VIEW_TYPE_VIEW = 2;
	private static final int VIEW_TYPE_ROW_COLUME = 3;
	
	/**
	 * Created in createAddCellButton and enabled only while a row, col or cell is selected (see
	 * updateUpDownStatus).
	 */
	private Button addCellButton = null;
	/**
	 * Notified in registration order; duplicates are kept, and each entry receives every
	 * notification.
	 */
	private List<ISplitViewChangedListener> listeners = new ArrayList<ISplitViewChangedListener>();
	/**
	 * Last node sent to listeners, used to suppress repeated notifications for the same
	 * view-table. Locals with the same name in addItem and modifyItem do not touch this field.
	 */
	private Node oldNode = null;

	/**
	 * Buttons are created in this order, which is the order they appear in the panel.
	 */
	@Override
	protected void baseCreateButtonPanel(Composite pButtonPanel) {
		// T--Add ViewTable
		createAddButton("Add View Table ...", pButtonPanel);

		// T--Add Row/Column
		createAddMenuItemButton("Add Row/Column...", pButtonPanel);

		// T--Add SplitViewcell
		createAddCellButton("Add cell...", pButtonPanel);

		// T--Edit
		createEditButton("Edit...", pButtonPanel);

		// T--Delete
		createDeleteButton("Delete", pButtonPanel);

		// T--Up
		createUpButton("Up", pButtonPanel);

		// T--Down
		createDownButton("Down", pButtonPanel);

	}

	private void createAddCellButton(String pLabel, Composite pButtonPanel) {
		// Button states are recomputed after the cell dialog closes, since an add changes the
		// sibling counts that up/down depend on.
		addCellButton = createButton(pLabel, pButtonPanel, new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addCellEvent();
				updateButtons();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}

	@Override
	protected void createTreeSection(Composite pButtonPanel) {
		// Single selection only: every event handler below reads just the first selected item.
		treeContainer = _formToolkit.createTree(pButtonPanel, SWT.FLAT | SWT.FULL_SELECTION | SWT.SINGLE);

		GridData data = new GridData(GridData.FILL_BOTH);
		data.minimumHeight = 600;
		treeContainer.setLayoutData(data);

		treeContainer.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Button states depend on the selected item's level and position, so they are
				// refreshed before listeners are told about the view-table.
				updateButtons();
				informChange();
			}
			
		});
		
		Composite treeButtons = _formToolkit.createComposite(pButtonPanel, SWT.FLAT);
		treeButtons.setLayout(new GridLayout(1, false));
		treeButtons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL));

		// Replaces the one-column layout set just above with a default GridLayout, also one
		// column, whose zero margins keep the buttons flush.
		GridLayout rl_buttonContainer = new GridLayout();
		rl_buttonContainer.marginHeight = 0;
		rl_buttonContainer.marginWidth = 0;
		treeButtons.setLayout(rl_buttonContainer);

		// to create the buttons for the tree list
		createButtonPanel(treeButtons);
	}

	@Override
	public void addContainerEvent() {
		// With nothing selected the new view-table goes under the split-views container of the
		// document's first application element; with a view-table selected it is inserted before
		// it (see addItem).
		SplitViewModel model = new SplitViewModel();
		model.setDocument(doc);
		int result = new SplitViewDialog(Display.getCurrent().getActiveShell(), getProject(), model, RefConfDialog.ACTION_MODE_ADD).open();
		if (result == Window.OK) {
			addItem(model, (Element) doc.getElementsByTagName("application").item(0) , "split-views", VIEW_TYPE_VIEW);
		}
	}

	@Override
	public void addMenuItemEvent() {
		// Needs a selected view-table or row/col item; the button is enabled only at those levels.
		TreeItem selectItem = getFirstSelectionItem();
		Element element = (Element) selectItem.getData();
		int mode = 0; // 0 for column and 1 for row
		SplitViewColRowModel model = new SplitViewColRowModel();
		// On a view-table, a horizontal direction means rows and any other direction leaves mode 0
		// for a column with no length set. On a row/col item the new entry copies that item's
		// kind, and only rows get a suggested length from their siblings.
		if (selectItem.getParentItem() == null) {
			if (element.getAttribute("direction").equals(VIEW_HORIZONTAL)) {
				mode = 1;
				model.setLength(getNextLength(selectItem));
			}
		} else {
			if (element.getNodeName().equals("row")) {
				mode = 1;
				model.setLength(getNextLength(selectItem.getParentItem()));
			}
		}
		model.setMode(mode);
		model.setUnit(VIEW_UNIT_PERCENT_TEXT);
		int result = new SplitViewColRowDialog(Display.getCurrent().getActiveShell(), getProject(), model, VIEW_UNIT_PERCENT_TEXT, RefConfDialog.ACTION_MODE_ADD).open();
		if (result == Window.OK) {
			this.addItem(model, (Element) doc.getElementsByTagName("application").item(0) , "split-views", VIEW_TYPE_ROW_COLUME);
		}
	}

	/**
	 * Suggests the percentage left over by the children of selectItem, parsed back from their
	 * labels. Each label must end in a number followed by '%]': for 'row[30%]' the text between
	 * '[' and the last two characters is 30. Children of 30 and 45 give 100 - 75 = 25; a total of
	 * 100 or more gives 0, and no children give 100.
	 */
	private int getNextLength(TreeItem selectItem) {
		int nextLength = 0;
		int totalLength = 0;
		for (int i = 0; i < selectItem.getItemCount(); i++) {
			String itemText = selectItem.getItem(i).getText();
			int indexS = itemText.indexOf("[");
			totalLength = totalLength
					+ Integer.parseInt(itemText.substring(indexS + 1, itemText.length() - 2));
		}
		if (totalLength >= 100) {
			nextLength = 0;
		} else {
			nextLength = 100 - totalLength;
		}
		return nextLength;
	}

	/**
	 * Needs a selected row/col or cell. On a view-table getParentItem() is null and the chained
	 * call below would fail, and the add-cell button is disabled there.
	 */
	public void addCellEvent() {
		SplitViewCellModel model = new SplitViewCellModel();
		boolean typeColumn = false;
		String direction = VIEW_VERTICAL; // default value
		TreeItem selectItem = getFirstSelectionItem();
		Element createElement = (Element) selectItem.getData();
		String nodeName = null;
		// A row/col selection supplies its own name and its children's lengths; a cell selection
		// uses its parent element's name and its siblings' lengths.
		if (selectItem.getParentItem().getParentItem() == null) {
			nodeName = createElement.getNodeName();
			model.setLength(getNextLength(selectItem));
		} else {
			nodeName = ((Element) createElement.getParentNode()).getNodeName();
			model.setLength(getNextLength(selectItem.getParentItem()));
		}
		// Cells under a col are column-typed and opened with horizontal direction; all others keep
		// the vertical default.
		if (nodeName.equals("col")) {
			typeColumn = true;
			direction = VIEW_HORIZONTAL;
		}
		model.setTypeColumn(typeColumn);
		int result = new SplitViewCellDialog(Display.getCurrent().getActiveShell(), getProject(), model, "%",
				direction, RefConfDialog.ACTION_MODE_ADD).open();
		if (result == Window.OK) {
			this.addItem(model, (Element) doc.getElementsByTagName("application").item(0) , "split-views", VIEW_TYPE_CELL);
		}
	}

	@Override
	public void createButtonPanel(Composite pButtonPanel) {
		baseCreateButtonPanel(pButtonPanel);
	}

	@Override
	public void deleteEvent() {
		// After deletion, listeners get the view-table of whatever item is now selected, if any.
		baseDeleteEvent();
		informChange();
	}

	/**
	 * The selected item's depth picks the model and dialog: top level is a view-table, second
	 * level a row/col, third level a cell.
	 */
	@Override
	public void editEvent() {
		TreeItem selectItem = getFirstSelectionItem();
		RefConfDialog dialog = null;
		IModelAction model = null;
		if (selectItem.getParentItem() == null) {
			model = new SplitViewModel();
			model.setDocument(doc);
			// Each model receives the document and is passed to xmlToModel before its dialog is
			// built.
			xmlToModel(model);
			dialog = new SplitViewDialog(Display.getCurrent().getActiveShell(), getProject(), (SplitViewModel) model, RefConfDialog.ACTION_MODE_EDIT);
		} else if (selectItem.getParentItem().getParentItem() == null) {
			model = new SplitViewColRowModel();
			model.setDocument(doc);
			xmlToModel(model);
			dialog = new SplitViewColRowDialog(Display.getCurrent().getActiveShell(), getProject(), (SplitViewColRowModel) model,
					VIEW_UNIT_PERCENT_TEXT, RefConfDialog.ACTION_MODE_EDIT);
		} else {
			model = new SplitViewCellModel();
			model.setDocument(doc);
			Element element = (Element) selectItem.getData();
			boolean typeColumn = false;
			// A cell's column type comes from its parent element's name and is set before
			// xmlToModel runs.
			if (((Element) element.getParentNode()).getNodeName().equals("col")) {
				typeColumn = true;
			}
			((SplitViewCellModel) model).setTypeColumn(typeColumn);
			xmlToModel(model);
			dialog = new SplitViewCellDialog(Display.getCurrent().getActiveShell(), getProject(), (SplitViewCellModel) model,
					VIEW_UNIT_PERCENT_TEXT, "direction", RefConfDialog.ACTION_MODE_EDIT);
		}
		// On OK, modifyItem writes the model back to the still-selected element and its label.
		int result = dialog.open();
		if (result == Window.OK) {
			this.modifyItem(model);
		}
	}

	@Override
	public void initialize(Document docXml) {
		// A null argument keeps the previous document, but the tree is still cleared.
		if(docXml!=null){
			doc=docXml;
		}
		treeContainer.removeAll();
		// addNodes adds nothing when given null.
		addNodes(XmlParser.getFirstElementByTagName(docXml, "split-views"));
		updateButtons();
	}

	@Override
	protected void baseUpOrMoveDownEvent(boolean isUp) {
		// do the real up or down operation
		super.baseUpOrMoveDownEvent(isUp);
		// A move can change which view-table is selected, so listeners are informed afterwards.
		informChange();
	}

	/**
	 * Inserts the model's new element into the document and adds a matching tree item, keeping
	 * tree order equal to DOM order. The container named by fracherNodeName under parentElement
	 * receives the element only when nothing is selected. Otherwise the selected item and
	 * pViewType decide the position.
	 */
	protected void addItem(IModelAction model, Element parentElement, String fracherNodeName, int pViewType) {
		
		Element fatherNode = RefHelp.checkOrCreateFatherNode(doc, parentElement, fracherNodeName);

		TreeItem oldItem = getFirstSelectionItem();
		Element newNode = model.modelToElement();
		TreeItem newItem = null;
		// Without a selection only a view-table can be added, so the model is cast to
		// SplitViewModel and appended at the end of both the container and the tree.
		if (oldItem == null) {
			SplitViewModel svModel = (SplitViewModel) model;
			fatherNode.appendChild(newNode);
			newItem = new TreeItem(treeContainer, SWT.NONE);
			if (svModel.getDirection().equals(VIEW_HORIZONTAL)) {
				newItem.setImage(ObnonorImages.createImage("icons/designer/category_row.png"));
			} else {
				newItem.setImage(ObnonorImages.createImage("icons/designer/category_column.png"));
			}
			newItem.setText(model.getItemName());
		} else {
			// Local node of the selected item; it hides the oldNode field.
			Node oldNode = (Node) oldItem.getData();
			int treeItemCount = 0;
			if (pViewType == VIEW_TYPE_VIEW) {
				SplitViewModel splitViewModel = (SplitViewModel) model;
				// The new view-table goes before the selected one, and its tree item takes the
				// selected item's index so both orders stay aligned.
				oldNode.getParentNode().insertBefore(newNode, oldNode);
				treeItemCount = treeContainer.indexOf(oldItem);
				newItem = new TreeItem(treeContainer, SWT.NONE, treeItemCount);
				if (splitViewModel.getDirection().equals(VIEW_HORIZONTAL)) {
					newItem.setImage(ObnonorImages.createImage("icons/designer/category_row.png"));
				} else {
					newItem.setImage(ObnonorImages.createImage("icons/designer/category_column.png"));
				}
				newItem.setText(model.getItemName());
			} else if (pViewType == VIEW_TYPE_ROW_COLUME) {
				SplitViewColRowModel colRowModel = (SplitViewColRowModel) model;
				// With a view-table selected, the row/col is appended as its last child. With a
				// row/col selected, it is inserted before that item at the same index.
				if (oldItem.getParentItem() == null) {
					oldNode.appendChild(newNode);
					newItem = new TreeItem(oldItem, SWT.NONE);
				} else {
					treeItemCount = oldItem.getParentItem().indexOf(oldItem);
					newItem = new TreeItem(oldItem.getParentItem(), SWT.NONE, treeItemCount);
					oldNode.getParentNode().insertBefore(newNode, oldNode);
				}
				// The label is the kind plus the length: mode 1 with length 40 gives 'row[40%]',
				// the format getNextLength parses back.
				StringBuffer sb = new StringBuffer();
				if (colRowModel.getMode() == 1) { // row
					sb.append("row");
					sb.append("[");
					sb.append(colRowModel.getLength() + VIEW_UNIT_PERCENT_TEXT);
					sb.append("]");
					newItem.setImage(ObnonorImages.createImage("icons/designer/tb_splitterv.gif"));
				} else { // col
					sb.append("col");
					sb.append("[");
					sb.append(colRowModel.getLength() + VIEW_UNIT_PERCENT_TEXT);
					sb.append("]");
					newItem.setImage(ObnonorImages.createImage("icons/designer/tb_splitterh.gif"));
				}
				newItem.setText(sb.toString());
			} else {
				// A selected row/col receives the cell as its last child; with a cell selected,
				// the new cell is inserted before it among its siblings.
				if (oldItem.getParentItem().getParentItem() == null) {
					oldNode.appendChild(newNode);
					newItem = new TreeItem(oldItem, SWT.NONE);
					newItem.setImage(ObnonorImages.createImage("icons/designer/tb_textView.gif"));
				} else {
					treeItemCount = oldItem.getParentItem().indexOf(oldItem);
					newItem = new TreeItem(oldItem.getParentItem(), SWT.NONE, treeItemCount);
					newItem.setImage(ObnonorImages.createImage("icons/designer/tb_textView.gif"));
					oldNode.getParentNode().insertBefore(newNode, oldNode);
				}
				// The cell label is its name and length, e.g. 'left[50%]'.
				StringBuffer sb = new StringBuffer();
				SplitViewCellModel cellModel = (SplitViewCellModel) model;
				sb.append(cellModel.getName());
				sb.append("[");
				sb.append(cellModel.getLength() + VIEW_UNIT_PERCENT_TEXT);
				sb.append("]");
				newItem.setText(sb.toString());
			}
		}
		// Binding the element to the item lets later edits, moves and notifications find it.
		newItem.setData(newNode);
		fireDirtyChange();
		informChange();
	}

	@Override
	protected void modifyItem(IModelAction model) {
		// Updates the selected item's element in place and refreshes its label from the edited
		// model.
		TreeItem seletItem = getFirstSelectionItem();
		Node oldNode = (Node) seletItem.getData();
		// newNode is the same element as oldNode, so every attribute change below alters the node
		// already in the document.
		Element newNode = (Element) oldNode;
		seletItem.setData(newNode);
		String direction = ((Element) oldNode).getAttribute("direction");
		if (model instanceof SplitViewColRowModel) {
			StringBuffer sb = new StringBuffer();
			sb.append(model.getItemName());
			sb.append("[");
			sb.append(((SplitViewColRowModel) model).getLength());
			sb.append("%");
			sb.append("]");
			seletItem.setText(sb.toString());
			// The new length, with '%', goes into whichever attribute comes first in the element's
			// attribute map.
			newNode.getAttributes().item(0)
					.setNodeValue(((SplitViewColRowModel) model).getLength() + "%");
		} else if (model instanceof SplitViewModel) {
			SplitViewModel newModel = (SplitViewModel) model;
			// On a direction change, every child row first becomes a col or the reverse (see
			// modifyChild), and then the new direction is stored.
			if (!newModel.getDirection().equals(direction)) {
				modifyChild(seletItem, newModel.getDirection());
				newNode.setAttribute("direction", newModel.getDirection());
			}
			newNode.setAttribute("name", model.getItemName());
			seletItem.setText(model.getItemName());
		} else {
			newNode.setAttribute("name", model.getItemName());
			SplitViewCellModel cellModel = (SplitViewCellModel) model;
			// A length of 0 leaves the size attribute unchanged, though the label still shows it,
			// e.g. 'left[0%]'. Column-typed cells store height, and other cells store width.
			if (cellModel.getLength() != 0) {
				if (cellModel.isTypeColumn()) {
					newNode.setAttribute("height", cellModel.getLength() + "%");
				} else {
					newNode.setAttribute("width", cellModel.getLength() + "%");
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append(cellModel.getName());
			sb.append("[");
			sb.append(cellModel.getLength() + "%");
			sb.append("]");
			seletItem.setText(sb.toString());
		}
		oldNode.getParentNode().replaceChild(newNode, oldNode);
		fireDirtyChange();
		informChange();
	}

	/**
	 * Listeners get the top-level view-table of the selection; nothing is sent without a selection.
	 */
	private void informChange() {
		TreeItem selectItem = getFirstSelectionItem();
		if (selectItem == null) {
			return;
		}
		informChange((Node)this.getItemFather(selectItem).getData());

	}
	
	/**
	 * Climbs parent items recursively until it reaches the top-level view-table item; a top-level
	 * item returns itself.
	 */
	private TreeItem getItemFather(TreeItem tree){
		if (tree.getParentItem() != null) {
			tree = getItemFather(tree.getParentItem());
		}
		return tree;
	}

	/**
	 * Sets the view-table icon for the new direction, then swaps each child between col and row. A
	 * col with width 30% becomes a row with height 30%, and each of its cells loses height and
	 * gains width with the same value; rows convert the other way. The new element then replaces
	 * the old one. Labels keep everything after their first three characters, so 'col[30%]'
	 * becomes 'row[30%]'.
	 */
	private void modifyChild(TreeItem oldItem, String style) {
		if (style.equals(VIEW_HORIZONTAL)) {
			oldItem.setImage(ObnonorImages.createImage("icons/designer/category_row.png"));
		} else {
			oldItem.setImage(ObnonorImages.createImage("icons/designer/category_column.png"));
		}
		if (oldItem.getItemCount() == 0) {
			return;
		}
		// Children are captured once. Their count does not change, because only their data and DOM
		// elements are replaced.
		TreeItem[] childItems = oldItem.getItems();
		for (int i = 0; i < oldItem.getItemCount(); i++) {
			TreeItem childItem = childItems[i];
			// node of the child item, replaced by a node of the other direction
			Node newNode = (Node) childItem.getData();
			Element element = null;
			if (newNode.getNodeName().equals("col")) {
				element = doc.createElement("row");
				element.setAttribute("height", ((Element) newNode).getAttribute("width"));
				childItem.setImage(ObnonorImages.createImage("icons/designer/tb_splitterv.gif"));
				childItem.setText("row" + childItem.getText().substring(3));
				TreeItem[] items = childItem.getItems();
				for (int j = 0; j < items.length; j++) {
					Node eleNode = (Node) items[j].getData();
					String value = ((Element) eleNode).getAttribute("height");
					((Element) eleNode).removeAttribute("height");
					((Element) eleNode).setAttribute("width", value);
					// Appending moves the cell out of the old element, since a DOM node has one
					// parent, before that element is replaced.
					element.appendChild(eleNode);
				}
				newNode.getParentNode().replaceChild(element, newNode);
			} else {
				element = doc.createElement("col");
				element.setAttribute("width", ((Element) newNode).getAttribute("height"));
				childItem.setImage(ObnonorImages.createImage("icons/designer/tb_splitterh.gif"));
				childItem.setText("col" + childItem.getText().substring(3));
				TreeItem[] items = childItem.getItems();
				for (int j = 0; j < items.length; j++) {
					Node eleNode = (Node) items[j].getData();
					String value = ((Element) eleNode).getAttribute("width");
					((Element) eleNode).removeAttribute("width");
					((Element) eleNode).setAttribute("height", value);
					element.appendChild(eleNode);
				}
				newNode.getParentNode().replaceChild(element, newNode);
			}
			// The item must point at the new element, or later edits and moves would act on the
			// detached one.
			childItem.setData(element);
		}
	}

	@Override
	protected void addNodes(Element element) {
		if(element==null){
			return;
		}
		Vector<Element> splitViews = (Vector<Element>) (Vector) XmlParser.getElementsByTagName(element, "view-table");
		for (Element viewTable : splitViews) {
			if (viewTable.getNodeType() != Element.ELEMENT_NODE) {
				continue;
			}
			String viewName = viewTable.getAttribute("name");
			String direction = viewTable.getAttribute("direction");
			TreeItem parentItem = new TreeItem(treeContainer, SWT.NONE);
			parentItem.setText(viewName);
			parentItem.setData(viewTable);
			if (direction.equals(VIEW_HORIZONTAL)) {
				parentItem.setImage(ObnonorImages.createImage("icons/designer/category_row.png"));
				Vector<Element> elements = (Vector<Element>) (Vector) XmlParser.getElementsByTagName(viewTable, "row");
				for (Element rowElement : elements) {
					TreeItem childRowItem = new TreeItem(parentItem, SWT.NONE);
					StringBuffer sb = new StringBuffer();
					sb.append("row");
					sb.append("[");
					sb.append(rowElement.getAttribute("height"));
					sb.append("]");
					childRowItem.setText(sb.toString());
					childRowItem.setData(rowElement);
					childRowItem.setImage(ObnonorImages.createImage("icons/designer/tb_splitterv.gif"));
					Vector<Element> cells = (Vector<Element>) (Vector) XmlParser.getElementsByTagName(rowElement, "view-cell");
					for (Element cellElement : cells) {
						TreeItem childCellItem = new TreeItem(childRowItem, SWT.NONE);
						StringBuffer buffer = new StringBuffer();
						buffer.append(cellElement.getAttribute("name"));
						buffer.append("[");
						buffer.append(cellElement.getAttribute("width"));
						buffer.append("]");
						childCellItem.setText(buffer.toString());
						childCellItem.setData(cellElement);
						childCellItem.setImage(ObnonorImages.createImage("icons/designer/tb_textView.gif"));
					}
				}
			} else {
				parentItem.setImage(ObnonorImages.createImage("icons/designer/category_column.png"));
				Vector<Element> elements = (Vector<Element>) (Vector) XmlParser.getElementsByTagName(viewTable, "col");
				for (Element colElement : elements) {
					TreeItem childColItem = new TreeItem(parentItem, SWT.NONE);
					StringBuffer sb = new StringBuffer();
					sb.append("col");
					sb.append("[");
					sb.append(colElement.getAttribute("width"));
					sb.append("]");
					childColItem.setText(sb.toString());
					childColItem.setData(colElement);
					childColItem.setImage(ObnonorImages.createImage("icons/designer/tb_splitterh.gif"));
					Vector<Element> cells = (Vector<Element>) (Vector) XmlParser.getElementsByTagName(colElement, "view-cell");
					for (Element cellElement : cells) {
						TreeItem childCellItem = new TreeItem(childColItem, SWT.NONE);
						StringBuffer buffer = new StringBuffer();
						buffer.append(cellElement.getAttribute("name"));
						buffer.append("[");
						buffer.append(cellElement.getAttribute("height"));
						buffer.append("]");
						childCellItem.setText(buffer.toString());
						childCellItem.setData(cellElement);
						childCellItem.setImage(ObnonorImages.createImage("icons/designer/tb_textView.gif"));
					}
				}
			}
		}

	}

	@Override
	public void moveDownEvent() {
		baseUpOrMoveDownEvent(false);
	}

	@Override
	public void moveUpEvent() {
		baseUpOrMoveDownEvent(true);
	}

	@Override
	public void updateButtons() {
		baseUpdateButtons();
	}

	@Override
	protected void updateUpDownStatus(TreeItem selectItem) {
		TreeItem parentItem = selectItem.getParentItem();
		if (parentItem == null) {
			addCellButton.setEnabled(false);
			addMenuItemButton.setEnabled(true);
			addContainerButton.setEnabled(true);
			if (treeContainer.getItemCount() == 1) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else if (treeContainer.indexOf(selectItem) == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (treeContainer.indexOf(selectItem) == treeContainer.getItemCount() - 1) {
				upButton.setEnabled(true);
				downButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		} else {
			addContainerButton.setEnabled(false);
			addCellButton.setEnabled(true);
			if (selectItem.getParentItem().getParentItem() == null) {
				addMenuItemButton.setEnabled(true);
			} else {
				addMenuItemButton.setEnabled(false);
			} 
			if (parentItem.getItemCount() == 1) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else if (parentItem.indexOf(selectItem) == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (parentItem.indexOf(selectItem) == parentItem.getItemCount() - 1) {
				upButton.setEnabled(true);
				downButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		}
	}
	/**
	 * Listeners are called from informChange(Node) with the top-level view-table of the selection.
	 */
	public void addListeners(ISplitViewChangedListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Sends node to every listener unless it equals the last node sent, so moving between items of
	 * the same view-table sends nothing.
	 */
	private void informChange(Node node){
		if(oldNode!=null&&oldNode.equals(node)){
			return;
		}
		
		for (ISplitViewChangedListener listener : listeners) {
			listener.selectedChanged(node);
		}
		// Stored only after all listeners have run; an exception from one listener skips the rest
		// and keeps the previous value.
		oldNode = node;
	}
}

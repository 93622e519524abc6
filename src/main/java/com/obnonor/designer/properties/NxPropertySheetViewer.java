/*
 * A JFace viewer that shows the child entries of a root NxPropertySheetEntry as rows of a
 * two-column SWT table: the property name and its value. setRootEntry and setInput push the input
 * array into the root entry, then updateChildrenOf brings the table rows into line with the
 * filtered, sorted child entries, keeping entryMap and the shared entryListener in step. Mouse and
 * key events go to a TableEditorImpl, which asks getCellEditor for an editor and reads and writes
 * values through the cell modifier. Renames in the 'Customize Attributes' category are checked
 * first, and errors appear both on the page and in a balloon window. Column widths are kept in
 * step with the property page of the active ObnonorXmlEditor.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.StylesheetParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetSorter;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This Viewer is used to display the properties of a selected component in a table.<br>
 * It creates table items as one column for property names and the other column for property values.
 * When the user clicks on the items, it creates {@link CellEditor}s according to the editor definitions.
 * <p>The constructor of this class requires a NxTabbedPropertySheetPage.
 */
public class NxPropertySheetViewer extends Viewer {
	/**
	 * Receives status and error messages and label-change notices. It is also passed to the
	 * designer as a model listener, removed and then added again around an attribute rename.
	 */
	protected NxTabbedPropertySheetPage nxtabbedPropertySheetPage;

	/**
	 * Always a non-null array once setInput has run; a null input is stored as an empty array.
	 */
	private Object[] input;

	/**
	 * Its child entries become the table rows; it is also stored as the table's data.
	 */
	private NxPropertySheetEntry rootEntry;

	/**
	 * Serve both as the header texts and as the column property ids passed to canModify; comparing
	 * a property against the first label is how the name column is recognised.
	 */
	private static String[] columnLabels = new String[] {
			org.eclipse.ui.internal.views.properties.PropertiesMessages.PropertyViewer_property,
			org.eclipse.ui.internal.views.properties.PropertiesMessages.PropertyViewer_value };

	private Table table;

	private TableEditor tableEditor;

	/**
	 * Drives editing: it turns mouse-downs into cell editors, keeps the pending value, and applies
	 * or cancels it.
	 */
	private TableEditorImpl fTableEditorImpl;

	/**
	 * One listener instance is attached to the root entry and to every row entry, and detached
	 * when the row or root is replaced.
	 */
	private IPropertySheetEntryListener entryListener;

	/**
	 * Create the new instance
	 * @param composite Which is the parent component
	 * @param nxtabbedPropertySheetPage
	 */
	public NxPropertySheetViewer(Composite composite, NxTabbedPropertySheetPage nxtabbedPropertySheetPage) {
		// The page is stored first because the listeners and updates installed below report to it.
		this.nxtabbedPropertySheetPage = nxtabbedPropertySheetPage;
		
		this.table = new Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.HIDE_SELECTION | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		addColumns();

		createEntryListener();

		hookControl(table);

		tableEditor = new TableEditor(table);
		fTableEditorImpl = createTableEditorImpl();
		fTableEditorImpl.setColumnProperties(columnLabels);
		fTableEditorImpl.setCellModifier(createCellModifier());

		// Field initialisers such as entryMap, sorter and activationListeners run before this
		// body, so they are ready here even though they are declared further down; the balloon is
		// the last piece created and starts hidden.
		balloonWindow = new ObnonorBalloonWindow(table.getShell(), SWT.TITLE | SWT.ON_TOP | SWT.NO_FOCUS);
		balloonWindow.setMargins(5);
		balloonWindow.setVisible(false);
	}

	protected TableEditorImpl createTableEditorImpl() {
		// Adapts the generic editing logic to a Table: bounds, selection and editor placement all
		// go through table and tableEditor.
		return new TableEditorImpl(this) {

			Rectangle getBounds(Item item, int column) {
				return ((TableItem) item).getBounds(column);
			}

			int getColumnCount() {
				return table.getColumnCount();
			}

			Item[] getSelection() {
				return table.getSelection();
			}

			void setEditor(Control w, Item item, int fColumnNumber) { 
				tableEditor.setEditor(w, (TableItem) item, fColumnNumber);
			}

			void setSelection(StructuredSelection sel, boolean b) {
				NxPropertySheetViewer.this.setSelection(sel, b);
			}

			void showSelection() {
				table.showSelection();
				// The returned editor control is not used; only the scrolling of showSelection has
				// an effect here.
				tableEditor.getEditor();
			}

			void setLayoutData(CellEditor.LayoutData layoutData) {
				// Copies the cell editor's layout wishes onto the TableEditor before the control
				// is placed.
				tableEditor.grabHorizontal = layoutData.grabHorizontal;
				tableEditor.horizontalAlignment = layoutData.horizontalAlignment;
				tableEditor.minimumWidth = layoutData.minimumWidth;
			}

			void handleDoubleClickEvent() {
			}

			@Override
			protected CellEditor getCellEditor(Item item, int columnNumber) {
				// Rows hold IPropertySheetEntry data; anything else gets no editor.
				Object element = item.getData();
				if (!(element instanceof IPropertySheetEntry)) {
					return null;
				}
				ICellModifier cellModifier = fTableEditorImpl.getCellModifier();
				// canModify turns down the name column for entries outside 'Customize Attributes',
				// so renaming is only offered there.
				if (!cellModifier.canModify(element, columnLabels[columnNumber])) {
					return null;
				}
				if (columnNumber == 0) {
					TextCellEditor editor = new TextCellEditor(table);
					editor.setValidator(new ICellEditorValidator() {

						// The check runs on each edit. An unchanged name gives no error; otherwise
						// the name must be non-blank, match the pattern, and not clash with an
						// existing or schema attribute. The result, or null, also drives the
						// balloon, so a valid value hides it.
						public String isValid(Object value) {
							ObnonorPropertyObject po = (ObnonorPropertyObject) ((NxPropertySheetEntry) element).getDescriptor().getId();
							final String oldAttrName = po._name;
							final String newAttrName = (String) value;
							String errorMsg = null;

							if (!oldAttrName.equals(newAttrName)) {
								if (newAttrName == null || newAttrName.trim().length() == 0) {
									errorMsg = PropertiesMessages.customize_attribute_name_empty_msg;
								} else {
									if (!isValidAttributeName(newAttrName)) {
										errorMsg = MessageFormat.format(PropertiesMessages.customize_attribute_name_error_msg, value);
									} else {
										if (isDuplicateAttributeName(po._element, (String) value)) {
											errorMsg = MessageFormat.format(PropertiesMessages.duplicate_attribute_name_error_msg, value);
										}
									}
								}
							}

							updateBalloonWindow(PropertiesMessages.balloonWindow_property_name_title, errorMsg);
							return errorMsg;
						}

						private boolean isValidAttributeName(String name) {
							boolean isValid = false;
							// The first character is a letter or underscore, then word characters
							// or hyphens: "my-attr" and "_x1" pass, "1abc" and "a.b" fail. The
							// name is trimmed before matching, so surrounding spaces do not fail
							// it.
							final String attrNamePattern = "[a-zA-Z_][\\w-]*";
							if (Pattern.compile(attrNamePattern).matcher(name.trim()).matches()) {
								isValid = true;
							}
							return isValid;
						}
					});
					return editor;
				} else {
					// The value column uses the entry's own editor, and a plain text editor when
					// the entry supplies none.
					CellEditor editor = ((IPropertySheetEntry) element).getEditor(table);
					if (editor == null) {
						return new TextCellEditor(table);
					}

					return editor;
				}
			}
			
		};
	}

	void addActivationListener(ICellEditorActivationListener listener) {
		activationListeners.add(listener);
	}

	protected void hookControl(Control control) {
		control.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				fTableEditorImpl.handleMouseDown(e);
			}
		});

		control.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// 0x1B is the Escape character: editing is dropped and any balloon message is
				// cleared.
				if (e.character == '\u001b') {
					fTableEditorImpl.cancelEditing();
					updateBalloonWindow(null, null);
				} else if (e.keyCode == SWT.F5) {
					// F5 feeds the current input back in, so every row is rebuilt from the model.
					setInput(getInput());
				}
			}
		});
	}

	/**
	 * Adjust the table columns width if the user has adjusted that for the active ObnonorXmlEditor.
	 */
	public void updateTableColumnWidths() {
		// Does nothing when no ObnonorXmlEditor is active; otherwise each column takes the width
		// that editor's property page stored for it.
		ObnonorXmlEditor nxe = DesignerIDEHelper.getActiveObnonorXmlEditor2();
		if (nxe != null) {
			NxTabbedPropertySheetPage pp = nxe.getPropertyPage();
			for (int i = 0; i < columnLabels.length; i++) {
				TableColumn tc = table.getColumn(i);
				if (tc != null) {
					if(tc.getWidth() != pp.getColumnWidth(i)) {
						tc.setWidth(pp.getColumnWidth(i));
					}
				}
			}
		}
	}

	/**
	 * Runs when the user resizes a column. The width is first raised to the page's default
	 * minimum, then stored on the page if it differs. For example, with a default of 80 a drag to
	 * 50 is reset to 80, and 80 is stored.
	 */
	private void setColumnWidth(int colIdx) {
		ObnonorXmlEditor nxe =  DesignerIDEHelper.getActiveObnonorXmlEditor2();
		if (nxe == null) {
			return;
		}
		NxTabbedPropertySheetPage pp = nxe.getPropertyPage();
		
		TableColumn tc = table.getColumn(colIdx);
		if (tc != null) { 
			if (tc.getWidth() < pp.getDefaultColumnWidth(colIdx)) {
				tc.setWidth(pp.getDefaultColumnWidth(colIdx));
			}
			if(tc.getWidth() != pp.getColumnWidth(colIdx)) {
				pp.setColumnWidth(colIdx, tc.getWidth());
			}
		}
	}

	/**
	 * Column order matters: index 0 is the name and index 1 the value, matching columnLabels and
	 * the indices used by the resize listeners and setText calls.
	 */
	private void addColumns() {
		TableColumn[] column = new TableColumn[columnLabels.length];
		for (int i = 0; i < column.length; i++) {
			column[i] = new TableColumn(table, SWT.LEFT);
			column[i].setText(columnLabels[i]);
		}
		// May have no effect this early if no editor is active yet; the one-time table listener
		// below retries.
		updateTableColumnWidths();
		
		column[0].addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				setColumnWidth(0);
			}
		});		
		column[1].addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				setColumnWidth(1);
			}
		});
		
		// Ensure the columns get updated at start if there is an active ObnonorXmlEditor.
		table.addControlListener(new ControlAdapter() {
			 public void controlResized(ControlEvent e) {
				 updateTableColumnWidths();
				 // The listener removes itself, so the stored widths are applied only on the first
				 // table resize.
				 table.removeControlListener(this);
			 }
		  } );
	}

	private void createEntryListener() {
		entryListener = new IPropertySheetEntryListener() {

			// Nothing to do here; row changes come in through setInput and refresh.
			public void childEntriesChanged(IPropertySheetEntry entry) {
			}

			public void errorMessageChanged(IPropertySheetEntry entry) {
				/*
				 * Display the error message in the status line and in the balloon window.
				 */
				nxtabbedPropertySheetPage.setErrorMessage(entry.getErrorText());
				updateBalloonWindow(PropertiesMessages.balloonWindow_property_value_title, entry.getErrorText());
			}

			public void valueChanged(IPropertySheetEntry entry) {
				// Passing null makes updateEntry find the row through entryMap.
				updateEntry(entry, null);
			}

		};
	}

	private ObnonorBalloonWindow balloonWindow;

	/**
	 * Null or empty content hides and clears the balloon. Otherwise the balloon is shown only when
	 * a row is selected, placed at the focused control's top-left corner in screen coordinates.
	 */
	private void updateBalloonWindow(String title, String content) {
		if (content == null || content.equals("")) {
			balloonWindow.setTitle("");
			balloonWindow.setContent("");
			balloonWindow.setVisible(false);
		} else {
			balloonWindow.setTitle(title);
			balloonWindow.setContent(content);
			/*
			 * Only if there is some item in the table selected, show the balloon window
			 * near the focused control.
			 */
			TableItem[] items = table.getSelection();
			if (items.length > 0 && items[0] != null) {
				// Subtracting the location after toDisplay(location) leaves the control's own
				// origin on screen. For example, a control at (10,20) in its parent with a screen
				// origin of (300,400): toDisplay gives (310,420), and subtracting gives (300,400).
				Point location = items[0].getDisplay().getFocusControl().getLocation();
				Point point = items[0].getDisplay().getFocusControl().toDisplay(location);
				point.x -= location.x;
				point.y -= location.y;
				balloonWindow.setLocation(point);
				balloonWindow.setVisible(true);
			}
		}
	}

	/**
	 * A negative index appends the row; otherwise it is inserted at that position. The new row is
	 * registered in entryMap, listened to, and filled in at once.
	 */
	protected TableItem createItem(Object elementOrTreePath,
			Widget item, int index) {

		TableItem it;
		if (index < 0) {
			it = new TableItem((Table) item, SWT.NONE);
		} else {
			it = new TableItem((Table) item, SWT.NONE, index);
		}

		it.setData(elementOrTreePath);
		entryMap.put((IPropertySheetEntry) elementOrTreePath, it);
		if (elementOrTreePath instanceof IPropertySheetEntry) {
			((IPropertySheetEntry) elementOrTreePath)
					.addPropertySheetEntryListener(entryListener);
			updateEntry((IPropertySheetEntry) elementOrTreePath, it);
		}

		return it;
	}

	HashMap<IPropertySheetEntry, TableItem> entryMap = new HashMap<IPropertySheetEntry, TableItem>();

	/**
	 * Compares each row's data with the entry by identity, scanning the rows in order rather than
	 * using entryMap; returns null when no row holds the entry.
	 */
	public TableItem findItem(IPropertySheetEntry entry) {
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			TableItem item = findItem(entry, items[i]);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private TableItem findItem(IPropertySheetEntry entry, TableItem item) {
		if (entry == item.getData()) {
			return item;
		}
		return null;
	}

	/**
	 * Only a Table has child rows here; any other widget yields an empty array.
	 */
	private TableItem[] getChildItems(Widget widget) {
		if (widget instanceof Table) {
			return ((Table) widget).getItems();
		}
		return new TableItem[0];
	}

	private List<IPropertySheetEntry> getChildren(Object element) {
		IPropertySheetEntry entry = null;
		if (element instanceof IPropertySheetEntry) {
			entry = (IPropertySheetEntry) element;
		}
		return getChildren(entry);
	}

	/**
	 * Child entries are filtered, then sorted; the order returned is the row order that
	 * updateChildrenOf enforces.
	 */
	private List<IPropertySheetEntry> getChildren(IPropertySheetEntry entry) {
		return getSortedEntries(getFilteredEntries(entry.getChildEntries()));
	}

	public Control getControl() {
		return table;
	}

	/**
	 * Drops null entries and any entry tagged with the expert filter. The input array is left as
	 * it is.
	 */
	private List<IPropertySheetEntry> getFilteredEntries(IPropertySheetEntry[] entries) {
		List<IPropertySheetEntry> list = new ArrayList<IPropertySheetEntry>(entries.length);
		for (int i = 0; i < entries.length; i++) {
			IPropertySheetEntry entry = entries[i];
			if (entry != null) {
				String[] filters = entry.getFilters();
				boolean inFilter = false;
				if (filters != null) {
					for (int j = 0; j < filters.length; j++) {
						if (filters[j]
								.equals(IPropertySheetEntry.FILTER_ID_EXPERT)) {
							inFilter = true;
							break;
						}
					}
				}
				if (!inFilter) {
					list.add(entry);
				}
			}
		}
		return list;
	}

	private List<IPropertySheetEntry> getSortedEntries(List<IPropertySheetEntry> children) {
		// Sorts a copy; the returned list is fixed-size.
		IPropertySheetEntry[] array = children.toArray(new IPropertySheetEntry[children.size()]);
		sorter.sort(array);
		return Arrays.asList(array);
	}

	/**
	 * Returns the model object for this property sheet.
	 * 
	 * @return the model object
	 */
	public Object getInput() {
		return input;
	}

	/**
	 * The viewer is internally realized with an entry. This returned the root
	 * entry that is used by the viewer.
	 * 
	 * @return IPropertySheetEntry the root entry used by the viewer
	 */
	public NxPropertySheetEntry getRootEntry() {
		return rootEntry;
	}

	/**
	 * Rows whose data is not an entry are skipped, so the selection may be smaller than the number
	 * of selected rows.
	 */
	public ISelection getSelection() {
		if (table.getSelectionCount() == 0) {
			return StructuredSelection.EMPTY;
		}
		TableItem[] items = table.getSelection();
		List<IPropertySheetEntry> entries = new ArrayList<IPropertySheetEntry>(items.length);
		for (int i = 0; i < items.length; i++) {
			Object d = items[i].getData();
			if (d instanceof IPropertySheetEntry) {
				entries.add((IPropertySheetEntry) d);
			}
		}
		return new StructuredSelection(entries);
	}

	/**
	 * If an item is selected in the table, make the status line show the name of the item,
	 * otherwise leave the status line to be blank.
	 */
	protected void updateStatusLine() {
		// The display name of the first selected row, or empty. The error message is cleared
		// before the new message is set, so a stale error from an earlier edit does not linger.
		String msg = "";
		TableItem[] items = table.getSelection();
		if (items.length == 0) {
			msg = "";
		} else {
			TableItem item = items[0];
			if (item != null && item.getData() instanceof PropertySheetEntry) {
				PropertySheetEntry entry = (PropertySheetEntry) item.getData();
				if (entry != null && entry.getDisplayName() != null) {
					msg = entry.getDisplayName();
				}
			}
		}

		this.nxtabbedPropertySheetPage.setMessage(null);
		this.nxtabbedPropertySheetPage.setErrorMessage(null);
		this.nxtabbedPropertySheetPage.setMessage(msg);
	}

	/**
	 * Refreshes this viewer completely with information freshly obtained from
	 * this viewer's model.
	 */
	public void refresh() {
		// Without a root entry there are no rows to rebuild, so this does nothing.
		if (rootEntry != null) {
			updateChildrenOf(rootEntry, table);
		}
	}

	void removeActivationListener(ICellEditorActivationListener listener) {
		activationListeners.remove(listener);
	}

	/**
	 * Order matters: the listener is detached and the map entry removed while the data is still
	 * known, and only then is the row disposed.
	 */
	private void removeItem(TableItem item) {
		Object data = item.getData();
		if (data instanceof IPropertySheetEntry) {
			((IPropertySheetEntry) data).removePropertySheetEntryListener(entryListener);
		}
		item.setData(null);
		entryMap.remove(data);
		item.dispose();
	}

	/**
	 * Resets the selected properties.
	 */
	public void resetProperties() {
		// Every selected item is an entry, because getSelection only collects entries.
		for (Iterator<?> iterator = ((IStructuredSelection) getSelection()).iterator(); iterator.hasNext();) {
			IPropertySheetEntry entry = (IPropertySheetEntry) iterator.next();
			entry.resetPropertyValue();
		}
	}

	/**
	 * Sets the model object for this property sheet viewer and, if there is a
	 * root entry, updates the table items.
	 * 
	 * @param input
	 *            the model object
	 */
	public void setInput(Object input) {
		// Any value pending in an open cell editor is applied first, so it reaches the old entries
		// before they receive new values.
		fTableEditorImpl.applyEditorValue();
		// The input must be an Object[] or null; F5 hands back the array stored here.
		this.input = (Object[]) input;
		if (this.input == null) {
			this.input = new Object[0];
		}

		if (rootEntry != null) {
			rootEntry.setValues(this.input);
			updateChildrenOf(rootEntry, table);
		}
	}

	/**
	 * Sets the root entry that is used by the viewer.
	 * 
	 * @param root
	 *            the property sheet entry that will be the root
	 */
	public void setRootEntry(NxPropertySheetEntry root) {
		// Moves the shared listener from the old root to the new one, then calls setInput with the
		// stored input to fill the rows.
		if (rootEntry != null) {
			/*
			 * If there was a root there was a listener so we have to remove it.
			 */
			rootEntry.removePropertySheetEntryListener(entryListener);
		}

		rootEntry = root;
		table.setData(rootEntry);
		rootEntry.addPropertySheetEntryListener(entryListener);
		setInput(input);
	}

	public void setSelection(ISelection selection, boolean reveal) {
	}

	/**
	 * Sets the sorter to be used by this viewer, or <code>null</code> to use
	 * the default sorter.
	 * 
	 * @param newSorter
	 *            the sorter, or <code>null</code> for the default sorter
	 */
	public void setSorter(PropertySheetSorter newSorter) {
		// A null sorter means the default PropertySheetSorter, so sorter is never null.
		if (newSorter == null) {
			newSorter = new PropertySheetSorter();
		}
		sorter = newSorter;
	}

	/**
	 * Update the children of a basic item.
	 * 
	 * @param entry
	 *            The entry to update the children of
	 * @param item
	 *            the widget for the entry
	 */
	private void updateChildrenOf(Object entry, Widget item) {
		// Redraw is switched off for the whole reconcile, and the finally block turns it back on
		// even if a step throws.
		try {
			table.setRedraw(false);

			TableItem[] children = getChildItems(item);
			List<IPropertySheetEntry> entries = getChildren(entry);
			Set<Object> entrySet = new HashSet<Object>(
					(children.length * 2) + 1);

			// First pass: rows whose entry is no longer listed are removed, rows with no data are
			// disposed, and the rest are remembered as kept.
			for (int i = 0; i < children.length; i++) {
				Object data = children[i].getData();
				if (data != null) {
					Object childData = data;
					if (entries.indexOf(childData) < 0) {
						removeItem(children[i]);
					} else {
						entrySet.add(childData);
					}
				} else if (data == null) {
					children[i].dispose();
				}
			}

			// Second pass: each new entry is inserted at its index in the sorted list. For
			// example, with rows [A,B] and entries [A,C,B], C is inserted at index 1, giving
			// [A,C,B].
			for (int i = 0, len = entries.size(); i < len; i++) {
				Object entryOrTreePath = entries.get(i);
				if (!entrySet.contains(entryOrTreePath)) {
					createItem(entryOrTreePath, item, i);
				}
			}

			children = getChildItems(item);

			// An empty table means no property is shown, so the page message is cleared.
			if(children.length ==0) {
				this.nxtabbedPropertySheetPage.setMessage(null);
			}

			// Third pass, by position: updateEntry also sets each row's data, so afterwards row i
			// shows entries.get(i).
			for (int i = 0, len = entries.size(); i < len; i++) {
				Object entryOrTreePath = entries.get(i);
				if (entryOrTreePath instanceof IPropertySheetEntry) {
					IPropertySheetEntry data = (IPropertySheetEntry) entryOrTreePath;
					updateEntry(data, children[i]);
				}
			}

			updateStatusLine();
			updateTableColumnWidths();

		} finally {
			table.setRedraw(true);
		}
	}

	/**
	 * With a null row, the row is looked up in entryMap; an entry that has no row is ignored.
	 */
	private void updateEntry(IPropertySheetEntry entry, TableItem item) {
		if (item == null) {
			item = entryMap.get(entry);
		}
		if (item == null) {
			return;
		}

		item.setData(entry);

		String displayName = null;
		displayName = entry.getDisplayName();

		if (entry instanceof NxPropertySheetEntry) {
			Object o = ((NxPropertySheetEntry) entry).getDescriptor().getId();

			if (o instanceof ObnonorPropertyObject) {
				// For Obnonor properties the name column shows either the friendly display name or
				// the raw attribute name, depending on the preference.
				if (!ObnonorPreferences.isDisplayAttributeNames()) {
					displayName = ((ObnonorPropertyObject) o)._displayName;
				} else {
					displayName = ((ObnonorPropertyObject) o)._name;
				}
			}
		}

		item.setText(0, displayName);
		item.setText(1, entry.getValueAsString());
		if (this.nxtabbedPropertySheetPage != null) {
			this.nxtabbedPropertySheetPage.labelProviderChanged(null);
		}

		Image image = entry.getImage();
		// The image is only replaced when it is a different object, so an unchanged icon is not
		// set again.
		if (item.getImage(1) != image) {
			item.setImage(1, image);
		}
	}

	/**
	 * Activates the cell editor for the given item and column.
	 */
	public void addCellEditor(TableItem item, int columnNr) {
		fTableEditorImpl.editElement(item, columnNr);
	}

	/**
	 * Lets the DOM decide whether the text is a legal attribute name: createAttribute throws a
	 * DOMException for illegal names. As a side effect the page's error message is set or cleared.
	 */
	private boolean isValidXmlText(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		Document doc = XmlParser.createEmptyDocument();
		try {
			doc.createAttribute(text);
		} catch (DOMException e) {
			this.nxtabbedPropertySheetPage.setErrorMessage(e.getMessage());
			return false;
		}
		nxtabbedPropertySheetPage.setErrorMessage(null);
		return true;
	}

	/**
	 * Reports true when the name already exists on the element or is defined by the element's
	 * namespace schema. Each path also sets or clears the page's error message.
	 */
	private boolean isDuplicateAttributeName(ElementModel em, String newAttrName) {
		if (em == null || em == null) {
			nxtabbedPropertySheetPage.setErrorMessage(null);
			return false;
		}
		final String errorMsg = MessageFormat.format(PropertiesMessages.duplicate_attribute_name_error_msg, newAttrName);

		String[] names = em.getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			if (newAttrName.equals(names[i])) {
				nxtabbedPropertySheetPage.setErrorMessage(errorMsg);
				return true;
			}
		}
		// A null schema parser means no schema is found for the namespace, and only the element's
		// own attributes are checked.
		SchemaParser sp = SchemaManager.getSchemaRepository(em.getDesigner().getProject()).getSchemaParser(em.getNamespaceUri());
		if (sp != null && sp.getAttribute(newAttrName) != null) {
			nxtabbedPropertySheetPage.setErrorMessage(errorMsg);
			return true;
		}
		nxtabbedPropertySheetPage.setErrorMessage(null);
		return false;
	}

	/**
	 * Creates the cell modifier of the table. The balloon window is hidden
	 * within the method modify(..).
	 * 
	 * @return Return a new instance of ICellModifier
	 */
	private ICellModifier createCellModifier() {

		return new ICellModifier() {
			// Value cells are always editable; name cells only for entries in the 'Customize
			// Attributes' category.
			public boolean canModify(Object element, String property) {
				/*
				 * Only names in the category 'Customize Attributes' can be
				 * edited.
				 */
				if (org.eclipse.ui.internal.views.properties.PropertiesMessages.PropertyViewer_property.equals(property)
						&& element instanceof IPropertySheetEntry) {
					final String category = ((IPropertySheetEntry) element).getCategory();
					return PropertiesMessages.property_tab_customize_attributes_category.equals(category);
				}
				return true;
			}

			public Object getValue(Object element, String property) {
				if (element instanceof IPropertySheetEntry) {
					// The cast assumes every row entry here is an NxPropertySheetEntry.
					NxPropertySheetEntry entry = (NxPropertySheetEntry) element;
					/*
					 * Handle the category 'Customize Attributes' differently in
					 * contrast to normal categories.
					 */
					if (org.eclipse.ui.internal.views.properties.PropertiesMessages.PropertyViewer_property.equals(property)) {
						return ((IPropertySheetEntry) element).getDisplayName();
					} else {
						final Object id = entry.getDescriptor().getId();
						final String attrName = ((PropertyObject) id)._name;
						// For a "class" attribute the value editor's choices are rebuilt from the
						// style classes named in the project's stylesheets each time editing
						// starts.
						if(attrName !=null && attrName.equals("class")){
							Map<String,String> classNames = new HashMap<String,String>();
							IProject activeProject = IDEHelper.getActiveProject() ;
							// collect the class names from the 'applyTo' attributes of the styles:
							if(ObnonorProject.isJavaPlatformProject(activeProject)){
								String strProject = activeProject.getLocation().toString();
								// Ensures a trailing separator so that project-relative file names
								// can be appended directly.
								if (!strProject.endsWith("/") && !strProject.endsWith("\\")) {
									strProject = strProject + "/";
								}
								
								String clientConfigFileName = ObnonorProjectSettings.getInstance(activeProject).getClientConfigurationFile();							
								String strClientConfig = strProject + clientConfigFileName;
								File f = new File(strClientConfig);
								if (f.exists()) {
									Vector styleSheetFiles = ClientConfigurationParser.getStylesheetFiles(XmlParser.read(strClientConfig));
									String defaultSSFile = ClientConfigurationParser.getDefaultStylesheetFiles(XmlParser.read(strClientConfig));
									String webApplicationFolder = ObnonorProjectSettings.getInstance(activeProject).getWebApplicationFolder();
						
									String strDefaultSSFile = strProject + webApplicationFolder + defaultSSFile;
									NodeList styles = null;
									if( defaultSSFile != null){
										styles =  StylesheetParser.getStyles(XmlParser.read(strDefaultSSFile));
										for(int i = 0; i < styles.getLength(); i++){
											Element ele = (Element)styles.item(i);									
											String applyToValue = ele.getAttribute("applyTo");
											if(applyToValue != null){
												// applyTo holds comma-separated selectors; only
												// tokens that start with "." and have more than one
												// character count. For example, ".header, Button,
												// .footer" gives "header" and "footer".
												String[] values = applyToValue.split(",");
												for(String s : values){
													s = s.trim();
													if(s.startsWith(".") && s.length() > 1){
														// ignore the . at the beginning: 
														classNames.put(s, s.substring(1, s.length()));
													}
												}
											}
										}
									}
									for(int i = 0; i < styleSheetFiles.size(); i++){
										String strStyleSheetFile = (String)styleSheetFiles.get(i);
										styles = StylesheetParser.getStyles(XmlParser.read(strProject+ webApplicationFolder  + strStyleSheetFile));
										for(int j = 0; j < styles.getLength(); j++){
											Element ele = (Element)styles.item(j);									
											String applyToValue = ele.getAttribute("applyTo");
											if(applyToValue != null){
												String[] values = applyToValue.split(",");
												for(String s : values){
													s = s.trim();
													if(s.startsWith(".") && s.length() > 1){
														// ignore the . at the beginning: 
														classNames.put(s, s.substring(1, s.length()));
													}	
												}
											}
										}										
									}	
								}								
							}
							else if(ObnonorProject.isJavaToolkitProject(activeProject)){
								// Java toolkit projects: the direct members of the web application
								// folder are scanned, not its subfolders.
								IFolder folder = activeProject.getFolder(ObnonorProjectSettings.getInstance(activeProject).getWebApplicationFolder());
								
								if (folder != null && folder.exists()) {

									try {
										for(IResource r: folder.members()){
											if(r instanceof IFile){
												String ext = r.getFileExtension() ;
												// Files pass when their extension is a suffix of
												// ".xss", so "xss" files are read.
												if(ext != null && ".xss".endsWith(ext)){
													NodeList styles =  StylesheetParser.getStyles(XmlParser.read(r.getRawLocation().toOSString()));
													for(int i = 0; i < styles.getLength(); i++){
														Element ele = (Element)styles.item(i);									
														String applyToValue = ele.getAttribute("applyTo");
														if(applyToValue != null){
															String[] values = applyToValue.split(",");
															for(String s : values){
																s = s.trim();
																if(s.startsWith(".") && s.length() > 1){
																	// ignore the . at the beginning: 
																	classNames.put(s, s.substring(1, s.length()));
																}	
															}
														}
													}	
												}
											}
										}
									} catch (CoreException e) {
										e.printStackTrace();
									}
								}
							}
							
							// One extra slot holds an empty string at the end, so the combo also
							// offers an empty class. For example, two classes give {a, b, ""}; the
							// order follows the HashMap.
							String[] vals = new String[classNames.size() + 1];

							int c = 0; 
							for(Object obj : classNames.keySet()){								
								vals[c] = classNames.get(obj); 
								c++; 
							}
							vals[c] = ""; 
							// Assumes the "class" attribute's editor is a TextComboCellEditor; the
							// same array becomes both the entry's values and the combo items.
							TextComboCellEditor tccEd = (TextComboCellEditor)entry.getEditor();
							entry.setValues(vals);
							tccEd.setItems(vals);
						}
					}
				}
				return ((IPropertySheetEntry) element).getValueAsString();
			}

			/**
			 * Called when the cell editor value is changed. We update the entry
			 * with the new value
			 * 
			 * @param target
			 *            The table item with the entry as data
			 * @param property
			 *            The property being modified
			 * @param value
			 *            The object value being set.
			 */
			public void modify(Object target, String property, Object value) {
				// Any earlier error is cleared, and the balloon is hidden unless it is itself the
				// active shell.
				nxtabbedPropertySheetPage.setErrorMessage("");
				if (balloonWindow != null && balloonWindow.getShell().getDisplay().getActiveShell() != balloonWindow.getShell()) {
					balloonWindow.setTitle("");
					balloonWindow.setContent("");
					balloonWindow.setVisible(false);
				}

				if (target instanceof TableItem) {
					TableItem item = (TableItem) target;
					NxPropertySheetEntry entry = (NxPropertySheetEntry) item.getData();
					/*
					 * Handle the category 'Customize Attributes' differently in
					 * contrast to normal categories.
					 */
					if (org.eclipse.ui.internal.views.properties.PropertiesMessages.PropertyViewer_property.equals(property)) {
						String newAttrName = (String) value;
						// An illegal XML name is rejected with a beep, and the row is left
						// unchanged.
						if (isValidXmlText(newAttrName)) {
							final Object id = entry.getDescriptor().getId();
							ElementModel em = ((ObnonorPropertyObject) id)._element;
							// Every early return below happens before the model listener is
							// removed, so removing it and adding it back always come as a pair.
							if (em == null) {
								return;
							}
							Designer d = em.getDesigner();
							// The current name column text is taken as the old attribute name, and
							// its value is carried over to the new name.
							String oldAttrName = entry.getDisplayName();
							String attrValue = em.getAttribute(oldAttrName);
							if (value != null && value.equals(oldAttrName)) {
								return;
							}
							if (isDuplicateAttributeName(em, newAttrName)) {
								return;
							}
							// The page stops listening while the attribute is removed and set
							// again, so those changes do not reach it. It gets the final state
							// through the explicit updates below and listens again at the end.
							d.removeModelListener(nxtabbedPropertySheetPage);
							em.removeAttributeFire(oldAttrName);
							em.setAttribute(newAttrName, attrValue);
							/*
							 * Notify the designer about the new attribute while
							 * the property page is not listening to the model.
							 */
							d.fireAttributeChanged(em, newAttrName, attrValue, attrValue);
							d.fireRefreshComponent(em);
							/*
							 * Update the entry properties for formatting
							 * specific information according to the element.
							 */
							entry.setDescriptor(PropertyManager.getInstance().getPropertyDescriptor(
											em,
											newAttrName,
											newAttrName,
											PropertiesMessages.property_tab_customize_attributes_category));
							entry.setValues(new String[] { attrValue });
							item.setText(0, newAttrName);
							d.addModelListener(nxtabbedPropertySheetPage);
						} else {
							Display.getDefault().beep();
						}
					} else {
						// A null value from the editor is ignored; otherwise the cell text and the
						// entry are both updated, with the value cast to a String for display.
						if (value == null) {
							return;
						} else {
							item.setText(1, (String) value);
							entry.setValues(new Object[] { value });
						}
					}
				}
			}
		};
	}

	/**
	 * Acts only on a single selected row, and only when the designer has selected elements. The
	 * name in column 0 is removed from every selected element; this method does not delete the row
	 * itself.
	 */
	public void handleRemoveAttributeAction(Designer designer) {
		if (designer == null) {
			return;
		}
		Vector selectedElement = designer.getSelectedElement();
		if (selectedElement.size() == 0) {
			return;
		}

		TableItem[] items = table.getSelection();
		if (items.length == 1) {
			TableItem item = items[0];
			int selectedIndex = table.getSelectionIndex();
			// Taken before removal, so it is the row count as it was when the action started.
			int maxIndex = table.getItemCount();
			boolean isItemSelected = false;
			if(selectedIndex != -1 && table.getItem(selectedIndex).equals(item)){
				isItemSelected = true;
			}
			String name = null;
			if (item != null && !item.isDisposed()) {
				name = item.getText(0); // 0: the column
				// index of table column 'Property'
			}
			if (name != null && !name.equals("")) {
				for (Object o : selectedElement) {
					ElementModel em = (ElementModel) o;
					if (em != null) {
						em.removeAttributeFire(name);
					}
				}
			}
			if(isItemSelected){
				// Keeps a selection close by. With 5 rows, removing index 4 selects 3; removing
				// index 2 keeps index 2, which then holds the following row.
				if(selectedIndex == maxIndex - 1){
					table.setSelection(selectedIndex - 1);
				} else{
					table.setSelection(selectedIndex);
				}	
			}
			fTableEditorImpl.cancelEditing();
		}
	}

	public void removeAttribute(String name) {
		// Every row whose name text equals the name is removed, not just the first one, and
		// editing is cancelled each time.
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			TableItem item = items[i];
			if (item != null
					&& !item.isDisposed()
					&& item.getText(0).equals(name)) { // 0: the column
				// index of table column
				// 'Property'
				removeItem(item);
				fTableEditorImpl.cancelEditing();
			}
		}
	}

	public void dispose() {
		// Only the balloon shell is disposed here; the table belongs to the parent composite.
		balloonWindow.dispose();
	}
	
	private ListenerList activationListeners = new ListenerList();
	
	private PropertySheetSorter sorter = new PropertySheetSorter();

}

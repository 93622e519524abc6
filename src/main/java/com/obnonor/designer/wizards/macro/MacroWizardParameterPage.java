/*
 * Shows the macro's parameters in a three-column table (element, attribute, value) where only the
 * value can be edited, and turns the list into a macro handler call. The table's input is the list
 * from the MacroWizardModel. Cell edits change those MacroParameter objects in place, so
 * getMacroParameters and getHandlerText see the edits. setVisible must run before
 * getMacroParameters, because the table has no input until then.
 */
package com.obnonor.designer.wizards.macro;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.macro.model.MacroParameter;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MacroWizardParameterPage extends WizardPage {
	protected final String title = MacroWizardBundle
			.getString("MacroWizardParameterPage.title");

	protected final String desc = MacroWizardBundle
			.getString("MacroWizardParameterPage.desc");

	protected final String ELEMENT_TEXT = "Element";

	protected final String ATTRIBUTE_TEXT = "Attribute";

	protected final String VALUE_TEXT = "Value";

	protected TableViewer tableViewer;

	private MacroWizardModel macroWizardModel = null;

	private List<MacroParameter> parameters = null;

	public MacroWizardParameterPage(MacroWizardModel model) {
		super("MacroWizardParameterPage");
		setTitle(title);
		setDescription(desc);
		macroWizardModel = model;
	}

	public void createControl(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());

		tableViewer = new TableViewer(comp, SWT.SINGLE | SWT.FULL_SELECTION
				| SWT.HIDE_SELECTION | SWT.BORDER);

		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		TableColumn elementColumn = new TableColumn(table, SWT.NONE);
		elementColumn.setText(ELEMENT_TEXT);
		elementColumn.pack();

		TableColumn attributeColumn = new TableColumn(table, SWT.NONE);
		attributeColumn.setText(ATTRIBUTE_TEXT);
		attributeColumn.pack();

		TableColumn valueColumn = new TableColumn(table, SWT.NONE);
		valueColumn.setText(VALUE_TEXT);
		valueColumn.pack();
		tableViewer.setLabelProvider(new ParameterLabelProvider());
		tableViewer.setContentProvider(new ArrayContentProvider());

		tableViewer.setCellModifier(new TableCellModifier());
		// Only the value column has a cell editor, so although canModify accepts every property,
		// the element and attribute columns cannot be edited.
		tableViewer.setCellEditors(new CellEditor[] { null, null,
				new TextCellEditor(table) });
		// Column properties reuse the header texts; TableCellModifier compares against these
		// strings to pick which field to read or set.
		tableViewer.setColumnProperties(new String[] { ELEMENT_TEXT,
				ATTRIBUTE_TEXT, VALUE_TEXT });
		setControl(comp);
	}

	public List<MacroParameter> getMacroParameters() {
		// Returns the same list the table shows, or null before the page was first made visible.
		return (List<MacroParameter>) tableViewer.getInput();
	}

	public void setVisible(boolean visible) {
		if (visible) {

			final Table table = tableViewer.getTable();
			// Columns share the client width equally: at 600 pixels each gets 200, and any
			// remainder from an uneven width goes unused.
			int width = table.getClientArea().width;
			table.getColumn(0).setWidth(width / 3);
			table.getColumn(1).setWidth(width / 3);
			table.getColumn(2).setWidth(width / 3);

			// As the last page, the table reloads from the model on each display. Otherwise the
			// list is fetched once and kept, so edits survive moving back and forth.
			if (getNextPage() == null) {

				tableViewer.setInput(macroWizardModel.getMacroParameters());
			} else {

				if (parameters == null) {
					parameters = macroWizardModel.getMacroParameters();
					tableViewer.setInput(parameters);
				}
			}
			tableViewer.refresh();
		}
		// This also runs when the page is hidden, so the page never blocks finishing.
		setPageComplete(true);
		super.setVisible(visible);
	}

	/**
	 * Builds a call such as macro<delimiter>name.execute('a','b') and registers each parameter on
	 * the event model as a String handler parameter. In the call a backslash or apostrophe of a
	 * value is escaped with a backslash, so it's gives 'it\'s'.
	 */
	public String getHandlerText(EventModel eventModel, String handlerName) {
		List<MacroParameter> parameters = getMacroParameters();
		StringBuffer buffer = new StringBuffer(".execute(");
		// A null or empty list gives ".execute()".
		if (parameters != null && parameters.size() > 0) {
			for (MacroParameter macroParameter : parameters) {
				String value = macroParameter.getValue();
				buffer.append("'").append(value.replace("\\", "\\\\").replace("'", "\\'")).append("'").append(",");
				eventModel.addEventHandlerParameter(macroParameter
						.getAttribute(), "String", macroParameter.getElement(),
						value, macroParameter.getIndex());
			}
			// Drops the trailing comma: 'a','b', becomes 'a','b'.
			buffer.deleteCharAt(buffer.length() - 1);
		}
		buffer.append(")");
		StringBuilder sb = new StringBuilder().append("macro").append(
				ObnonorProjectSettings.getTagDelimiter(eventModel.getProject()))
				.append(handlerName).append(buffer);
		return sb.toString();
	}

	private class ParameterLabelProvider extends LabelProvider  implements ITableLabelProvider{

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Columns follow the header order element, attribute, value; any other index has no
			// text.
			MacroParameter p = (MacroParameter) element;
			switch (columnIndex) {
			case 0:
				return p.getElement();
			case 1:
				return p.getAttribute();
			case 2:
				return p.getValue();
			default:
				return null;
			}
		}
	}

	private class TableCellModifier implements ICellModifier {

		public TableCellModifier() {

		}

		public boolean canModify(Object element, String property) {
			return true;
		}

		public Object getValue(Object element, String property) {
			// The viewer calls this with the row's model object, unlike modify, which receives the
			// TableItem.
			Assert.isTrue(element instanceof MacroParameter);

			if (property.equals(ELEMENT_TEXT)) {
				return ((MacroParameter) element).getElement();
			} else if (property.equals(ATTRIBUTE_TEXT)) {
				return ((MacroParameter) element).getAttribute();
			} else if (property.equals(VALUE_TEXT)) {
				return ((MacroParameter) element).getValue();
			}
			return null;
		}

		public void modify(Object element, String property, Object value) {

			Assert.isTrue(element instanceof TableItem);

			// The item's data is looked up in the input list by equals, and the matching list
			// entry is the one updated; the refresh then redraws the new value.
			Object data = ((TableItem) element).getData();
			if (data instanceof MacroParameter) {
				List<MacroParameter> list = (List<MacroParameter>) tableViewer
						.getInput();
				int i = list.indexOf(data);
				if (i != -1) {
					MacroParameter parameter = list.get(i);
					if (parameter != null) {
						if (property.equals(ELEMENT_TEXT)) {
							parameter.setElement(value.toString());
						} else if (property.equals(ATTRIBUTE_TEXT)) {
							parameter.setAttribute(value.toString());
						} else if (property.equals(VALUE_TEXT)) {
							parameter.setValue(value.toString());
						}
						tableViewer.refresh();
					}
				}
			}
		}

	}

}

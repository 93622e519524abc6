package com.obnonor.data.draganddrop;

import com.obnonor.data.utils.Constants;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.wizards.binding.CreateBindingWizard;
import com.obnonor.data.wizards.iterator.CreateIteratorWizard;
import com.obnonor.designer.views.visualeditor.ISelectionDropHandler;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

/**
 * Handles a data source, a node of its data or a formatter dropped onto a component, from the
 * outline, the Data view or onto the visual editor. A data source or data node dropped onto a
 * component that repeats its items (list box, combo box, table, tree) makes an iterator over the
 * data; onto any other component a binding of one of its attributes. A formatter makes a binding
 * that uses it. Dropped onto the document root or a category of the Data view, the binding
 * wizard first asks for the component.
 */
public class DataVisualEditorDropHandler implements ISelectionDropHandler {

	/**
	 * Kept across drops until set again. A category node here sends the drop to the binding
	 * wizard, as for the root.
	 */
	private AbstractNxTreeViewObject currentTarget;

	/**
	 * The Data view node the selection is dropped onto.
	 */
	public void setCurrentTarget(AbstractNxTreeViewObject currentTarget) {
		this.currentTarget = currentTarget;
	}

	public void drop(ElementModel target, ISelection selection) {
		// Only one dropped object onto a known component is handled; any other drop is ignored.
		if (target == null || !(selection instanceof IStructuredSelection) || ((IStructuredSelection) selection).size() != 1) {
			return;
		}
		Object dropped = ((IStructuredSelection) selection).getFirstElement();
		ElementModel dataSource = null;
		// Empty rather than null when no select statement can be made, because the wizards get the
		// string as it is.
		String select = "";
		String formatter = null;
		if (dropped instanceof AbstractNxTreeViewObject) {
			AbstractNxTreeViewObject node = (AbstractNxTreeViewObject) dropped;
			// A tree node with a data source id stands for data of that source. Any other node is
			// replaced by its element, which is then tested against the data source and formatter
			// tags.
			if (DataUtil.getDataSourceID(node) != null) {
				dataSource = node.getElement();
				String statement = DataUtil.createSelectStatement(node);
				select = statement != null ? statement : "";
			} else {
				dropped = node.getElement();
			}
		}
		if (dropped instanceof ElementModel) {
			String tag = ((ElementModel) dropped).getLocalName();
			if (Arrays.asList(Constants.DATASOURCE_TYPES).contains(tag)) {
				dataSource = (ElementModel) dropped;
			} else if (Arrays.asList(Constants.FORMATTER_TYPES).contains(tag)) {
				formatter = ((ElementModel) dropped).getAttribute("id");
			}
		}
		// An element that is neither a data source nor a formatter ends the drop without opening a
		// wizard.
		if (dataSource == null && formatter == null) {
			return;
		}

		// On the root element or a Data view category there is no component yet, so the binding
		// wizard asks for one.
		boolean onRoot = target == target.getDesigner().getRootElement() || currentTarget instanceof CategoryNxTreeViewObject;
		Wizard wizard;
		// An iterator needs a data source, a real component and a component that repeats items. A
		// formatter alone never makes one.
		if (dataSource != null && !onRoot && DataUtil.isBindableWidget(target)) {
			wizard = new CreateIteratorWizard(target, dataSource, dataSource.getAttribute("id"), select);
		} else {
			// a formatter alone leaves the data source to choose
			CreateBindingWizard bindingWizard = new CreateBindingWizard(target, onRoot, dataSource != null);
			if (dataSource != null) {
				bindingWizard.setdataSource(dataSource);
				bindingWizard.setDataSourceId(dataSource.getAttribute("id"));
				bindingWizard.setSelectString(select);
			} else {
				bindingWizard.setFormatter(formatter);
			}
			wizard = bindingWizard;
		}
		// Display.getCurrent() is non-null only on the UI thread.
		new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard).open();
	}
}

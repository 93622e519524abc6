/*
 * Adds Java behaviour to a parameter-editing table: the type and name cell editors get text-field
 * navigation and content assist, and parameters marked deleted stay in the shared
 * fParameterObjects list but are hidden from the table. Both public constructors chain to the
 * private one, which sets the filtering content provider and installs the editor helpers. Adding,
 * moving and selecting all work on that same list while respecting deleted entries, and the Add
 * button keeps any new varargs parameter last.
 */
package com.obnonor.designer.controls;

import com.obnonor.common.utils.SWTUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.internal.corext.refactoring.StubTypeContext;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.VariableNamesProcessor;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

public class ChangeJavaParametersControl extends ChangeParametersControl {

	/**
	 * Gives type completion its compilation-unit handle and surrounding text; null means
	 * completion runs with no context.
	 */
	private final StubTypeContext fTypeContext;
	private ContentAssistHandler fNameContentAssistHandler;
	/**
	 * Both public constructors pass an empty array, so name content assist is installed only
	 * through the private constructor with real proposals.
	 */
	private final String[] fParamNameProposals;

	public ChangeJavaParametersControl(Composite composite, String labelText, IParametersChangeListener listener) {
		this(composite, 0, labelText, listener, EnumSet.allOf(Visible.class), null, new String[0]);
	}

	public ChangeJavaParametersControl(Composite composite, int style, String labelText, IParametersChangeListener listener, EnumSet<Visible> flags, StubTypeContext typeContext) {
		this(composite, style, labelText, listener, flags, typeContext, new String[0]);
	}

	private ChangeJavaParametersControl(Composite composite, int style, String labelText, IParametersChangeListener listener, EnumSet<Visible> flags, StubTypeContext typeContext, String[] paramNameProposals) {
		super(composite, style, labelText, listener, flags);
		this.fTypeContext= typeContext;
		this.fParamNameProposals= paramNameProposals;
		// fTableViewer and the cell editors are used right after super returns, so they must exist
		// by then; this provider replaces the table's contents with the non-deleted parameters.
		fTableViewer.setContentProvider(new ParameterObjectContentProvider());

		TextFieldNavigationHandler.install(getTypeEditor().getText());
		TextFieldNavigationHandler.install(getNameEditor().getText());
		TextFieldNavigationHandler.install(getValueEditor().getText());
		installParameterTypeContentAssist(getTypeEditor());
		installParameterNameContentAssist(getNameEditor());
	}

	private void installParameterTypeContentAssist(TableTextCellEditor typeEditor) {
		if (typeEditor != null) {
			JavaTypeCompletionProcessor typeCompletionProcessor= new JavaTypeCompletionProcessor(true, false);
			if (fTypeContext == null)
				typeCompletionProcessor.setCompletionContext(null, null, null);
			else
				typeCompletionProcessor.setCompletionContext(fTypeContext.getCuHandle(), fTypeContext.getBeforeString(), fTypeContext.getAfterString());
			SubjectControlContentAssistant typeAssistant= ControlContentAssistHelper.createJavaContentAssistant(typeCompletionProcessor);
			ContentAssistHandler.createHandlerForText(typeEditor.getText(), typeAssistant);
			typeEditor.setContentAssistant(typeAssistant);
		}
	}

	private void installParameterNameContentAssist(TableTextCellEditor nameEditor) {
		// With no proposals nothing is installed and fNameContentAssistHandler stays null.
		if (nameEditor != null && fParamNameProposals.length > 0) {
			SubjectControlContentAssistant nameAssistant= ControlContentAssistHelper.createJavaContentAssistant(new VariableNamesProcessor(fParamNameProposals));
			fNameContentAssistHandler= ContentAssistHandler.createHandlerForText(nameEditor.getText(), nameAssistant);
			nameEditor.setContentAssistant(nameAssistant);
		}
	}

	protected Button createAddButton(Composite buttonComposite) {
		Button addButton= new Button(buttonComposite, SWT.PUSH);
		addButton.setText("&Add");
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SWTUtil.setButtonDimensionHint(addButton);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IParameterObject addedParam= JavaParameterObject.createObjectForAddedParameter();
				// Defaults to appending; the backward loop stops at the last new varargs
				// parameter, e.g. [a, b, v] with v new varargs gives index 2 and [a, b, added, v].
				int firstVarargIndex= fParameterObjects.size();
				// insert before the last new varargs parameter
				for (int index= fParameterObjects.size() - 1; index >= 0; index--) {
					JavaParameterObject parameter= (JavaParameterObject) fParameterObjects.get(index);
					if (parameter.isNewVarargs()) {
						firstVarargIndex= index;
						break;
					}
				}
				fParameterObjects.add(firstVarargIndex, addedParam);
				fListener.parameterAdded(addedParam);
				fTableViewer.refresh();
				fTableViewer.getControl().setFocus();
				fTableViewer.setSelection(new StructuredSelection(addedParam), true);
				updateButtonsEnabledState();
				// Starts editing at the first column of the added row.
				editColumnOrNextPossible(0);
			}
		});
		return addButton;
	}

	public void editParameter(IParameterObject parameter) {
		fTableViewer.getControl().setFocus();
		// Deleted parameters are filtered out of the table, so there is no row to select or edit.
		if (((JavaParameterObject)parameter).isDeleted())
			return;
		fTableViewer.setSelection(new StructuredSelection(parameter), true);
		updateButtonsEnabledState();
		editColumnOrNextPossible(NAME_COLUMN);
	}

	/**
	 * Moves each element in move ahead of the preceding unselected, non-deleted element; e.g. [a,
	 * b, c] with move {c} becomes [a, c, b]. Unselected deleted elements are collected and placed
	 * at the end.
	 */
	protected void moveUp(List elements, List move) {
		List res= new ArrayList(elements.size());
		List deleted= new ArrayList();
		Object last= null;
		for (final Iterator iter= elements.iterator(); iter.hasNext();) {
			Object mp= iter.next();
			if (move.contains(mp)) {
				res.add(mp);
			} else {
				if (((JavaParameterObject)mp).isDeleted())
					deleted.add(mp);
				else {
					if (last != null)
						res.add(last);
					last= mp;
				}
			}
		}
		if (last != null) {
			res.add(last);
		}
		res.addAll(deleted);
		// The caller's list is cleared and refilled rather than replaced, so the same list object
		// holds the new order.
		elements.clear();
		for (final Iterator iter= res.iterator(); iter.hasNext();) {
			elements.add(iter.next());
		}
	}

	protected boolean canMove(boolean isUp) {
		int nNotDeleted= 0;
		if (fParameterObjects != null) {
			for (final Iterator iter= fParameterObjects.iterator(); iter.hasNext();) {
				JavaParameterObject mp= (JavaParameterObject) iter.next();
				if (!mp.isDeleted())
					nNotDeleted++;
			}
		}
		if (nNotDeleted == 0)
			return false;

		// Selection indices count only visible rows, since deleted parameters are filtered out, so
		// the last row is nNotDeleted - 1; e.g. 4 parameters with 1 deleted gives a downward
		// boundary of 2.
		int[] indc= getTable().getSelectionIndices();
		if (indc.length == 0)
			return false;
		int boundary= isUp ? 0 : nNotDeleted - 1;
		for (int i= 0; i < indc.length; i++) {
			if (indc[i] == boundary)
				return false;
		}
		return true;
	}

	protected void installTextFieldNavigationHandler(Text text) {
		TextFieldNavigationHandler.install(text);
	}

	private static class ParameterObjectContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			// The input is the parameter list, each element cast to JavaParameterObject.
			return removeMarkedAsDeleted((List) inputElement);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Builds a new array and leaves the input list unchanged, so deleted entries remain
		 * available to moveUp and canMove.
		 */
		private IParameterObject[] removeMarkedAsDeleted(List<JavaParameterObject> elements) {
			List<JavaParameterObject> filtered= new ArrayList<JavaParameterObject>(elements.size());
			for (JavaParameterObject object : elements) {
				if (!object.isDeleted())
					filtered.add(object);
			}
			return filtered.toArray(new IParameterObject[filtered.size()]);
		}

	}

}

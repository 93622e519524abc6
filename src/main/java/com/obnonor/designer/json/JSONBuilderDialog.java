/*
 * Runs a resizable dialog for building JSON path expressions, one per line. The user can check
 * nodes in a tree of the model's JSONItem or type the expressions into a text viewer, and the two
 * views are kept in step. Checking or double-clicking a node updates fCheckedItems and rewrites
 * the whole document through updateJSONExpression. Editing the document goes through
 * ExpressionDocumentListener, which stores the text in the JSONModel and rebuilds the checks with
 * synchronizeSelectionViewer. fIsFromSelector is raised around the generated rewrite so that the
 * listener does not re-evaluate text the dialog just produced.
 */
package com.obnonor.designer.json;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class JSONBuilderDialog extends TitleAreaDialog
{
	private JSONModel fJSONModel;
	private TreeViewer fJSONObjectViewer;
	private SourceViewer fExpressionsViewer;
	/**
	 * Checked nodes, kept in the order they were checked, so the generated expression lines follow
	 * that order. Only the keys are read when building expressions; the values differ by path,
	 * holding the item's class when a node is clicked and its name when synchronizing.
	 */
	private Map<JSONItem, Object> fCheckedItems= new LinkedHashMap<JSONItem, Object>();
	/**
	 * True only while updateJSONExpression replaces the document, so the change event it causes
	 * does not rebuild the checks from the text.
	 */
	private boolean fIsFromSelector;

	public JSONBuilderDialog(Shell shell, JSONModel info)
	{
		super(shell);
		fJSONModel= info;
		Assert.isNotNull(fJSONModel);
		// The model must be non-null; the RESIZE bit is added on top of the default shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	public void create()
	{
		super.create();
		getShell().setText("JSON Builder");
		setTitle("Builder JSON Expression");
		setMessage("Edit an existing JSON expression or create a new one. Expression can be created by selecting the elements or by entering them directly or using content assistant.");
		setTitleImage(DesignerPluginImages.getImage("com.obnonor.designer.json_wizard.png"));
		// This runs after super.create has built both viewers and the buttons. The change event
		// from filling the document stores the text back in the model, re-checks the matching tree
		// nodes and enables OK.
		fExpressionsViewer.getDocument().set(fJSONModel.getExpression());
	}
	
	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control ret= super.createButtonBar(parent);
		// OK starts disabled and is enabled by the first change to the expression document.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return ret;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area= (Composite)super.createDialogArea(parent);
		Composite container= new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, true));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label elementsLbl= new Label(container, SWT.LEFT);
		GridData data= new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		elementsLbl.setLayoutData(data);
		elementsLbl.setText("Select JSON element");
		
		// SWT.CHECK gives every tree item a checkbox; one provider object serves as both label and
		// content provider.
		fJSONObjectViewer= new TreeViewer(container, SWT.BORDER | SWT.CHECK);
		data= new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		data.heightHint= 200;
		fJSONObjectViewer.getControl().setLayoutData(data);
		JSONObjectViewProvider contentProvider= new JSONObjectViewProvider();
		fJSONObjectViewer.setLabelProvider(contentProvider);
		fJSONObjectViewer.setContentProvider(contentProvider);
		JSONViewSelectionListener listener= new JSONViewSelectionListener();
		fJSONObjectViewer.addDoubleClickListener(listener);
		// The same listener toggles checks on double-click and reacts to checkbox clicks.
		fJSONObjectViewer.getTree().addSelectionListener(listener);
		
		Label expressionsLbl= new Label(container, SWT.LEFT);
		data= new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		expressionsLbl.setText("JSON Expression");
				
		fExpressionsViewer= new SourceViewer(container, null, SWT.BORDER | SWT.V_SCROLL);
		fExpressionsViewer.setDocument(new Document(""));
		fExpressionsViewer.getDocument().addDocumentListener(new ExpressionDocumentListener());
		
		StyledText textWidget= fExpressionsViewer.getTextWidget();
		data= new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		// The text area is sized to about four lines of ninety characters.
		data.heightHint= convertHeightInCharsToPixels(4);
		data.widthHint= convertWidthInCharsToPixels(90);
		textWidget.setLayoutData(data);
		
		// Without a JSON item the tree gets no input and stays empty. The root is wrapped in a
		// one-element array so that getElements shows the root itself as the single top node,
		// expanded to show two levels below it.
		if (fJSONModel.getJSONItem() != null)
		{
			fJSONObjectViewer.setInput(new JSONItem[]{fJSONModel.getJSONItem()});
			fJSONObjectViewer.expandToLevel(3);
			fJSONObjectViewer.getControl().setFocus();
		}
		
		return area;
	}

	public void updateJSONExpression()
	{
		// Each checked item yields one expression, joined by newlines with none trailing; checking
		// key "a" and then element 0 of array "b" gives "this.a\nthis.b[0]".
		List<String> exprs= JSONHelper.buildJSONExpressions(fCheckedItems);
		StringBuilder builder= new StringBuilder();
		for (int i = 0; i < exprs.size(); ++i)
		{
			builder.append(exprs.get(i));
			if (i < exprs.size() - 1)
			{
				builder.append('\n');
			}
		}
		// The flag brackets the set so that the resulting documentChanged skips
		// synchronizeSelectionViewer and the user's checks are not rebuilt from text they just
		// produced.
		fIsFromSelector= true;
		fExpressionsViewer.getDocument().set(builder.toString());
		fIsFromSelector= false;
	}
	
	private void synchronizeSelectionViewer()
	{
		// Clears every check and the map, then evaluates each document line against the root. It
		// checks the tree node whose data is the very JSONItem found. Lines that resolve to
		// nothing are dropped, and repeated lines collapse into one map key.
		if (fIsFromSelector || fJSONModel.getJSONItem() == null)
		{
			return;
		}
		
		fCheckedItems.clear();
		uncheckTreeItems(fJSONObjectViewer.getTree().getItems());
		String expr= fExpressionsViewer.getDocument().get();
		String[] exprs= expr.split("\n");
		JSONItem root= null;
		Object input= fJSONObjectViewer.getInput();
		// The input is normally the one-element array set in createDialogArea; a bare JSONItem
		// input is handled too.
		if (input instanceof JSONItem[])
		{
			root= ((JSONItem[])input)[0];
		}
		else
		{
			root= (JSONItem)input;
		}
		if (root != null)
		{
			for (int i = 0; i < exprs.length; ++i)
			{
				JSONItem item= JSONHelper.evaluate(exprs[i], root);
				if (item != null)
				{
					fCheckedItems.put(item, item.getName());
					checkTreeItem(item, fJSONObjectViewer.getTree().getItems());
				}
			}
		}
	}
	
	/**
	 * Recurses into every tree item, clearing checks at all depths.
	 */
	private void uncheckTreeItems(TreeItem[] items)
	{
		for (int i = 0; i < items.length; ++i)
		{
			if (items[i].getChecked())
			{
				items[i].setChecked(false);
			}
			uncheckTreeItems(items[i].getItems());
		}
	}
	
	/**
	 * Depth-first search comparing the item's data by identity with the wanted JSONItem.
	 */
	private void checkTreeItem(Object data, TreeItem[] items)
	{
		for (int i = 0; i < items.length; ++i)
		{
			if (items[i].getData() == data)
			{
				items[i].setChecked(true);
				break;
			}
			else
			{
				checkTreeItem(data, items[i].getItems());
			}
		}
	}
	
	private class ExpressionDocumentListener implements IDocumentListener
	{

		public void documentAboutToBeChanged(DocumentEvent event)
		{

		}

		public void documentChanged(DocumentEvent event)
		{
			String expr= event.getDocument().get();
			// An empty document empties the model expression and the tree checks, and enables OK.
			if (expr == null || expr.length() <= 0)
			{
				fJSONModel.setExpression("");
				fCheckedItems.clear();
				uncheckTreeItems(fJSONObjectViewer.getTree().getItems());
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
			else
			{
				// Non-empty text is stored as typed, then the tree checks are rebuilt from it
				// unless the change came from updateJSONExpression.
				fJSONModel.setExpression(expr);
				synchronizeSelectionViewer();
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		}
		
	}
	
	private class JSONViewSelectionListener extends SelectionAdapter implements IDoubleClickListener
	{

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			// e.item is the tree item whose box was clicked and its data is a JSONItem; plain
			// selections without SWT.CHECK leave the map untouched.
			TreeItem titem= (TreeItem)e.item;
			JSONItem selection= (JSONItem)titem.getData();
			if (e.detail == SWT.CHECK)
			{
				if (titem.getChecked())
				{
					fCheckedItems.put(selection, selection.getClass());
				}
				else
				{
					fCheckedItems.remove(selection);
				}
				updateJSONExpression();
			}
		}
		
		public void doubleClick(DoubleClickEvent event)
		{
			TreeViewer treeviewer= (TreeViewer)event.getViewer();
			StructuredSelection sel= (StructuredSelection)event.getSelection();
			JSONItem selection= (JSONItem)sel.getFirstElement();
			Tree tree= treeviewer.getTree();
			TreeItem item= tree.getSelection()[0];
			// A double-click toggles the first selected tree item's check by hand, then updates
			// the map and the document the same way a checkbox click does.
			item.setChecked(!item.getChecked());
			if (item.getChecked())
			{
				fCheckedItems.put(selection, selection.getClass());
			}
			else
			{
				fCheckedItems.remove(selection);
			}
			updateJSONExpression();
		}
		
	}

}

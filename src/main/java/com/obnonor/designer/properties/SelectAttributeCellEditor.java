/*
 * Edits a select-attribute value in a property-sheet cell that holds a single-line XPath source
 * viewer and the dialog button of DialogCellEditor. Each document change is validated as a
 * multi-expression XPath, and the result becomes the cell's error message. Each widget modify
 * event runs the editor's validator and notifies listeners through valueChanged. The button
 * delegates to the attached SelectAttributePropertyDescriptor, which must be set before the dialog
 * opens, while the check methods fire enablement changes only when selection, delete or select-all
 * state flips.
 */
package com.obnonor.designer.properties;

import com.obnonor.designer.xpath.w3c.XPathHelper;
import com.obnonor.designer.xpath.w3c.XPathSourceViewerConfiguration;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SelectAttributeCellEditor extends DialogCellEditor 
{
	protected SelectAttributePropertyDescriptor _buttonPropertyDescriptor = null;
	
	private StyledText styledText;
	
	protected SourceViewer sourceViewer;
	private ElementModel elementModel;
	private XPathHelper xpathHelper;
	
	private Designer designer = null;

	protected ModifyListener modifyListener;
	
	/**
	 * Last known enablement states, compared by the check methods to detect a change.
	 */
	protected boolean isSelection = false;
	protected boolean isDeleteable = false;
	protected boolean isSelectable = false;
		
	protected static final int defaultStyle = SWT.SINGLE;


	public SelectAttributeCellEditor() 
	{
		setStyle(defaultStyle);
	}

	public SelectAttributeCellEditor(Composite parent) 
	{
		this(parent, defaultStyle);
	}

	public SelectAttributeCellEditor(Composite parent, int style) 
	{
		super(parent, style);
	}

	/**
	 * The chained constructor runs DialogCellEditor's creation first, which calls createContents
	 * and so builds sourceViewer; createSelectControl relies on that and must stay after it. The
	 * XPath helper is built from the designer's project.
	 */
	public SelectAttributeCellEditor(Composite parent, ElementModel elemModel) 
	{
		this(parent, defaultStyle);
		elementModel = elemModel;
		designer = elementModel.getDesigner();	
		xpathHelper = new XPathHelper(designer.getProject());
		createSelectControl();
	}

	private void createSelectControl() 
	{
		// XPath assistance is rooted at the designer's document root, falling back to the edited
		// element when there is no designer.
		ElementModel elem = elementModel;
		if( designer != null )
		{
			elem = designer.getRootElement();
		}
		sourceViewer.setDocument(new Document(""));
		sourceViewer.configure(new XPathSourceViewerConfiguration(elem));
		sourceViewer.getDocument().addDocumentListener(new IDocumentListener(){
			public void documentAboutToBeChanged(DocumentEvent event){
				
			}
			// Validates the whole text on every change; a null result clears the error message.
			public void documentChanged(DocumentEvent event){
				String totalText = event.getDocument().get();
				String err = xpathHelper.validateMultiXPathExpression(totalText); 
				setErrorMessage(err);
			}
		});
		styledText = sourceViewer.getTextWidget();
		styledText.setText("");
        styledText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Keep escape and return inside the text widget. A traverse
                // listener receives these before the default bindings.
            	if (e.detail == SWT.TRAVERSE_ESCAPE ||
            		e.detail == SWT.TRAVERSE_RETURN ) 
            	{
                    e.doit = false;
                }
            }
        });
	}
	
	protected Control createContents(Composite cell)
	{
		// Builds the viewer with no vertical ruler; its text widget is the control handed to the
		// cell, and its modify events drive editOccured.
		sourceViewer = new SourceViewer(cell, null ,SWT.BORDER|SWT.H_SCROLL);
		styledText = sourceViewer.getTextWidget();
		
		styledText.setFont(cell.getFont());
		styledText.setBackground(cell.getBackground());
		styledText.addModifyListener(getModifyListener());
		return styledText;
	}
	
	/**
	 * Fires DELETE only when enablement actually flips, so repeated edits do not repeat the
	 * notification.
	 */
	protected void checkDeleteable() 
	{
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable) 
		{
			fireEnablementChanged(DELETE);
		}
	}
	
	protected void checkSelectable() 
	{
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable) 
		{
			fireEnablementChanged(SELECT_ALL);
		}
	}
	
	/**
	 * Copy and cut both depend on a non-empty selection, so a single flip fires both.
	 */
	protected void checkSelection() 
	{
		boolean oldIsSelection = isSelection;
		isSelection = styledText.getSelectionCount() > 0;
		if (oldIsSelection != isSelection) 
		{
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}

	public void performDelete() 
	{
		if (styledText.getSelectionCount() > 0) 
		{
			// Delete the selected text.
			styledText.insert(""); //$NON-NLS-1$
		} 
		else 
		{
			// Delete the character to the right of the caret.  
			// The caret may be beyond the last character; only perform
			// the delete if the caret is actually on a character.
			int pos = styledText.getCaretOffset();
			if (pos < styledText.getCharCount()) 
			{
				styledText.setSelection(pos, pos + 1);
				styledText.insert(""); //$NON-NLS-1$
			}
		}
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
    public boolean isDeleteEnabled() 
    {
        if (styledText != null && !styledText.isDisposed()) 
        {
            if (styledText.getSelectionCount() > 0) 
            {
                return true;
            }
            
            // Only enable Delete action when there is a character for it to delete.
            // The caret can be just beyond the last character.
            int pos = styledText.getCaretOffset();
            
            if (pos < styledText.getCharCount()) 
            {
                return true;
            }
        }
        return false;
    }
	
	protected Object doGetValue() 
	{
		return styledText.getText();
	}

	protected void doSetFocus() 
	{
		if (styledText != null) 
		{
			// Selecting all on focus lets typing replace the current value.
			styledText.selectAll();
			styledText.setFocus();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	}

	protected void doSetValue(Object value) 
	{
		// Requires an existing text widget and a String value. The modify listener is detached
		// around setText, so loading a value does not run editOccured or report a change.
		// getModifyListener always returns the same instance, which is what lets the removal
		// match.
		Assert.isTrue(styledText != null && (value instanceof String));
		
		styledText.removeModifyListener(getModifyListener());
		styledText.setText((String) value);
		styledText.addModifyListener(getModifyListener());
	}

	public LayoutData getLayoutData() 
	{
		return new LayoutData();
	}

	public boolean isCopyEnabled() 
	{
		if (styledText != null && !styledText.isDisposed()) 
		{
			if (styledText.getSelectionCount() > 0) 
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean isCutEnabled() 
	{
		if (styledText != null && !styledText.isDisposed()) 
		{
			if (styledText.getSelectionCount() > 0) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Paste stays enabled whenever the widget is alive, whatever its content.
	 */
	public boolean isPasteEnabled() 
	{
		if (styledText != null && !styledText.isDisposed()) 
		{		
			return true;
		}
		return false;
	}
	
	public boolean isSaveAllEnabled() 
	{
		if (styledText != null && !styledText.isDisposed()) 
		{
			return true;
		}
		return false;
	}
	
	public boolean isSelectAllEnabled() 
	{
		if (styledText != null && !styledText.isDisposed()) 
		{
			if (styledText.getCharCount() > 0) 
			{
				return true;
			}
		}
		return false;
	}

	public void performCopy() 
	{
		styledText.copy();
	}

	public void performCut() 
	{
		styledText.cut();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	public void performPaste() 
	{
		styledText.paste();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	/**
	 * Select-all leaves the character count unchanged, so select-all enablement is not rechecked.
	 */
	public void performSelectAll() 
	{
		styledText.selectAll();
		checkSelection();
		checkDeleteable();
	}
	
    /**
     * Passes the current text to the descriptor's dialog; under DialogCellEditor a non-null result
     * becomes the cell value and null leaves it unchanged. setButtonPropertyDescriptor must have
     * been called first.
     */
    protected Object openDialogBox(Control cellEditorWindow)
    {
   		return _buttonPropertyDescriptor.openDialogBox(styledText.getText());
    }  
    
    public SelectAttributePropertyDescriptor getButtonPropertyDescriptor()
    {
        return _buttonPropertyDescriptor;
    }
    
    public void setButtonPropertyDescriptor(SelectAttributePropertyDescriptor buttonPropertyDescriptor)
    {
        this._buttonPropertyDescriptor = buttonPropertyDescriptor;
    }
    
    private ModifyListener getModifyListener() 
    {
        if(modifyListener == null)
        {
            modifyListener = new ModifyListener()
            {
            	public void modifyText(ModifyEvent e) 
            	{
            		editOccured(e);
                }
            };
        }
        
        return modifyListener;
    }
    
    /**
     * Takes the validity from before this edit, runs the validator on the new text, and on failure
     * formats the current text into the validator's message as argument zero. For example, a
     * message bad value {0} with text a/b becomes bad value a/b. valueChanged then reports both
     * states to listeners.
     */
    protected void editOccured(ModifyEvent e) 
    {
    	String value = styledText.getText();
    	if (value == null)
    		value = ""; //$NON-NLS-1$
    	String newValue = value;
        boolean isValid = isValueValid();
        boolean oldValidState = isValid;
        boolean newValidState = isCorrect(newValue);
        if (newValue == null && newValidState) 
        {
            Assert
                    .isTrue(false,
                            PropertiesMessages.button_cell_editor_validation_error_msg);
        }
        if (!newValidState) 
        {
            // try to insert the current value into the error message.
            setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] { value }));
        }
        valueChanged(oldValidState, newValidState);
    }
}

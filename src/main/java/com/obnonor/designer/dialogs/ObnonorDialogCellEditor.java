package com.obnonor.designer.dialogs;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor made of a text field plus a "..." button that opens a dialog; subclasses supply the
 * dialog through openDialogBox.
 */
public abstract class ObnonorDialogCellEditor extends CellEditor {
    
	private final TableViewer tableViewer;
	private final int column;
	private final String property;
	SubjectControlContentAssistant contentAssistant;
	private IActivationListener activationListener;
	
	static {
	// Registers the dots image once per class load under CELL_EDITOR_IMG_DOTS_BUTTON, taken from
	// the DialogCellEditor resources.
	JFaceResources.getImageRegistry().put(
	     ObnonorDialogCellEditor.CELL_EDITOR_IMG_DOTS_BUTTON,
	     ImageDescriptor.createFromFile(DialogCellEditor.class,
	           "images/dots_button.gif")); //$NON-NLS-1$
	}
	
	public void activate() {
		super.activate();
		if(activationListener != null) {
			activationListener.activate();
		}
	}
	
	private void fireModifyEvent(Object result) {
		// Pushes the value straight to the cell modifier for the first selected row, so the table
		// must have a selection when this runs.
		tableViewer.getCellModifier().modify(((IStructuredSelection)tableViewer.getSelection()).getFirstElement(), property, result);
	}
	
	public ObnonorDialogCellEditor(TableViewer tableViewer, int column) {
		super(tableViewer.getTable(), defaultStyle);
		this.tableViewer = tableViewer;
		this.column = column;
		// The column index must be valid for getColumnProperties or this throws; the property name
		// is what the cell modifier receives.
		property = (String)tableViewer.getColumnProperties()[column];
	}
	
	public void setContentAssistant(SubjectControlContentAssistant contentAssistant) {
		this.contentAssistant = contentAssistant;
	}

	/**
     * Creates and returns the button that opens the dialog.
     * The default implementation of this framework method returns a button
     * displaying "...".
     *
     * @param cell the control for this cell editor
     * @return the underlying button control
     */
    protected Button createButton(Composite cell) {
        Button result = new Button(cell, SWT.DOWN);
        result.setText("...");
        return result;
    }

    /**
     * Creates and returns a composite with the contents of the cell.
     * The contents consist of a text field.
     *
     * @param cell the parent control for the composite
     * @return the composite control
     */
    protected Control createContents(Composite cell) {
        // Array holder lets the anonymous composite below reach the text field, which is created
        // only after the composite.
        final Control[] textControl = new Control[1];
        Composite composite = new Composite(cell, SWT.NONE) {
			public void addListener(int eventType, Listener listener) {
                // Forwards every listener except focus to the text field, so listeners the
                // framework attaches to the composite see the text field's events.
                if(eventType != SWT.FocusIn && eventType != SWT.FocusOut)   //$NON-NLS-1$
                    textControl[0].addListener(eventType, listener);
            }
        };
        composite.setFont(cell.getFont());
        composite.setBackground(cell.getBackground());
        composite.setLayout(new FillLayout());

        text = new Text(composite, getStyle());
        textControl[0] = text;
        text.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent event) {
            	handleDefaultSelection(event);
            }
        });
        text.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Ctrl or Shift with an up or down arrow ends the edit instead of moving rows.
                if (((e.stateMask == SWT.MOD1 || e.stateMask == SWT.MOD2)
                		&& (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP))
                	) {
                	deactivate();
                	e.doit = false;
                }
				// Any remaining modifier leaves the key to the text field's normal handling.
				if (e.stateMask != 0) return;
				switch (e.keyCode) {
					case SWT.ARROW_DOWN : {
						e.doit = false;
						// Moves editing to the next row and does nothing on the last row, so the
						// table size is never exceeded.
						int row = tableViewer.getTable().getSelectionIndex() + 1;
						if(row < tableViewer.getTable().getItemCount()) {
							editRow(row);
						}
						return;
					}
					case SWT.ARROW_UP : {
						e.doit = false;
						int row = tableViewer.getTable().getSelectionIndex() - 1;
						if(row >= 0) {
							editRow(row);
						}
						return;
					}
					case SWT.F2 : {
						e.doit = false;
						deactivate();
						break;
					}
				}
            }
            private void editRow(int row) {
				tableViewer.getTable().setSelection(row);
            	IStructuredSelection sel = (IStructuredSelection)tableViewer.getSelection();
            	// Edits only when exactly one element is selected after moving the selection.
            	if(sel.size() == 1) tableViewer.editElement(sel.getFirstElement(), column);
    		}
        });
        text.addKeyListener(new KeyAdapter() { // hook key pressed
            public void keyPressed(KeyEvent e) {
                keyReleaseOccured(e);

                // keyReleaseOccured may close the editor and dispose the control, so stop before
                // touching state again.
                if (getControl() == null || getControl().isDisposed()) {
					return;
				}
                checkSelection();
                checkDeleteable();
                checkSelectable();
            }
        });
        text.addTraverseListener(new TraverseListener() {// keep Escape and Return from traversing out of the editor
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
            }
        });
        text.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                checkSelection();
                checkDeleteable();
                checkSelectable();
            }
        });        

        text.addFocusListener(new FocusAdapter() {
        	public void focusLost(FocusEvent ev) {
        		// Leaving the text for the "..." button keeps the edit open; only focus moving
        		// elsewhere ends it.
        		if(!button.isFocusControl())
        			ObnonorDialogCellEditor.this.focusLost();
			}
		});
        
        text.setFont(cell.getFont());
        text.setBackground(cell.getBackground());
        text.setText("");//$NON-NLS-1$
        text.addModifyListener(getModifyListener());

        return composite;
    }

    private ModifyListener getModifyListener() {
        if (modifyListener == null) {
            modifyListener = new ModifyListener() {
            	// Allow data to be changed before sending it on to the listener
            	public void modifyText(ModifyEvent e) {
            		editOccured(e);
            	}
            };
        }
        return modifyListener;
    }

    /**
     * Validates every keystroke; an invalid value sets the error message with the text bound in,
     * and valueChanged reports the new validity.
     */
    protected void editOccured(ModifyEvent e) {
    	String value = text.getText();
    	boolean oldValidState = isValueValid();
    	boolean newValidState = isCorrect(value);
    	if (!newValidState) {
    		// Since we don't fireApplyEditorValue in editOccured,
            // we need to prevent it from turning into an apply later.
    		setErrorMessage(NLS.bind(getErrorMessage(), value)); //$NON-NLS-1$
    	}

    	valueChanged(oldValidState, newValidState);
    }

    /**
     * Creates the cell control and calls
     * <code>createContents</code> and <code>createButton</code> to populate it.
     *
     * @param cell the control for this cell editor
     * @return the underlying control
     */
    protected Control createControl(final Composite cell) {
        Font font = cell.getFont();
        Color bg = cell.getBackground();
        // Uses DialogCellLayout, so contents and button must both exist before the first layout.
        editor = new Composite(cell, getStyle());
        editor.setFont(font);
        editor.setBackground(bg);
		editor.setLayout(new DialogCellLayout());

        this.contents = createContents(editor);
        button = createButton(editor);
        button.setFont(font);

        button.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.character == '\u001b') { // Escape character //$NON-NLS-1$
                    fireCancelEditor();
                }
            }
        });
        
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// The button listener is removed while the dialog is open, because the dialog
            	// takes focus and would otherwise apply the editor value early.
            	button.removeFocusListener(getButtonFocusListener());
		      	Object newValue = openDialogBox(editor);
		      	button.addFocusListener(getButtonFocusListener());
		      	if (newValue != null) {
		      		// A valid result is written to the text, sent to the cell modifier, applied,
		      		// and the editor is closed, in that order.
		      		if(isCorrect(newValue)) {
		      			markDirty();
				      	doSetValue(newValue);
				      	fireModifyEvent(newValue);
				      	fireApplyEditorValue();
		      			deactivate();
		      		} else {
		      			setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] {newValue.toString()}));
		      			// An invalid result keeps the editor open and visible so the error can be
		      			// seen and the edit retried.
		      			if(!editor.getVisible()) {
		      				editor.setVisible(true);
		      			}
		      		}
		      	}
            }
        });

        // The editor starts in a valid state before any text is typed.
        setValueValid(true);
        return editor;
    }

    /**
     * Checks to see if the "deletable" state (can delete/
     * nothing to delete) has changed and if so fire an
     * enablement changed notification.
     */
    protected void checkDeleteable() {
        boolean oldIsDeleteable = isDeleteable;
        isDeleteable = isDeleteEnabled();
        if (oldIsDeleteable != isDeleteable) {
			fireEnablementChanged(DELETE);
		}
    }

    /**
     * Checks to see if the "selectable" state (can select)
     * has changed and if so fire an enablement changed notification.
     */
    protected void checkSelectable() {
        boolean oldIsSelectable = isSelectable;
        isSelectable = isSelectAllEnabled();
        if (oldIsSelectable != isSelectable) {
			fireEnablementChanged(SELECT_ALL);
		}
    }

    /**
     * Checks to see if the selection state (selection/
     * no selection) has changed and if so fire an
     * enablement changed notification.
     */
    protected void checkSelection() {
        boolean oldIsSelection = isSelection;
        // Copy and cut depend only on whether any text is selected, so both are reported together.
        isSelection = text.getSelectionCount() > 0;
        if (oldIsSelection != isSelection) {
            fireEnablementChanged(COPY);
            fireEnablementChanged(CUT);
        }
    }

    /**
     * Applies the current value and deactivates the editor
     * when the text field's default selection occurs.
     */
     protected void handleDefaultSelection(SelectionEvent event) {
         // same with enter-key handling code in keyReleaseOccured(e);
         fireApplyEditorValue();
         deactivate();
     }

    public void deactivate() {
    	// Removes the button focus listener so a later focus loss cannot apply a value after
    	// editing ends; checks disposal because deactivate can run during teardown.
    	if(button != null && !button.isDisposed()) button.removeFocusListener(getButtonFocusListener());
    	super.deactivate();
    }
    
    /**
     * The <code>DialogCellEditor</code> implementation of
     * this <code>CellEditor</code> framework method returns the text string.
     *
     * @return the text string
     */
    protected Object doGetValue() {
        return text.getText();
    }

    /**
     * The <code>DialogCellEditor</code> implementation of
     * this <code>CellEditor</code> framework method sets the
     * focus to the text control.
     */
    protected void doSetFocus() {
        if (text != null) {
            text.selectAll();
            text.setFocus();
            checkSelection();
            checkDeleteable();
            checkSelectable();
        }
		// Added on each focus request; FocusListener removal in deactivate and around the dialog
		// keeps it paired.
		button.addFocusListener(getButtonFocusListener());
    }

    private FocusListener buttonFocusListener;
    /**
     * Returns the same instance every time, which add and remove rely on to find it.
     */
    private FocusListener getButtonFocusListener() {
    	if(buttonFocusListener == null) {
    		buttonFocusListener = new FocusListener() {
    			public void focusGained(FocusEvent ev) {
				}
				public void focusLost(FocusEvent ev) {
    				fireApplyEditorValue();
				}
			};
    	}
    	return buttonFocusListener;
    }
    /**
     * The <code>DialogCellEditor</code> implementation of
     * this <code>CellEditor</code> framework method accepts a text string (type <code>String</code>)
     * and sets it into the embedded text control.
     */
    protected void doSetValue(Object value) {
        Assert.isTrue(text != null && value instanceof String);
        // The modify listener is detached so setting a value programmatically does not run
        // validation as if the user had typed.
        text.removeModifyListener(getModifyListener());
        text.setText((String) value);
        text.addModifyListener(getModifyListener());
    }

    /**
     * Returns the text widget.
     *
     * @return the text widget
     */
    public Text getText() {
        return text;
    }
    
    public Button getButton() {
        return button;
    }
    
    /**
     * Opens the dialog and returns the new value of this cell editor; 
     * <code>null</code> means no new value.
     *
     * @param cellEditorWindow the cell editor's window (use as parent for the dialog)
     * @return the new value of this cell editor;
     *   <code>null</code> means no new value
     */
    protected abstract Object openDialogBox(Control cellEditorWindow);
    
    protected void focusLost() {
    	// Keeps the editor open while the content assist proposal popup has focus.
    	if(contentAssistant == null || !contentAssistant.hasProposalPopupFocus()) {
    		super.focusLost();
    	}
    }
    
    public SubjectControlContentAssistant getContentAssistant() {
		return contentAssistant;
	}
    
    public static final String CELL_EDITOR_IMG_DOTS_BUTTON = "cell_editor_dots_button_image";
    public interface IActivationListener {
		public void activate();
	}
    
	private class DialogCellLayout extends Layout {
        public void layout(Composite editor, boolean force) {
            // The button keeps its preferred width at the right edge and the contents take the
            // rest; a very narrow cell gives the contents a negative width.
            Rectangle bounds = editor.getClientArea();
            Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            if (contents != null) {
                contents
                        .setBounds(0, 0, bounds.width - size.x, bounds.height);
            }
            button.setBounds(bounds.width - size.x, 0, size.x, bounds.height);
        }

        public Point computeSize(Composite editor, int wHint, int hHint,
                boolean force) {
            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
            Point contentsSize = contents
                    .computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT,
                    force);
            // Just return the button width to ensure the button is not clipped
            // if the label is long.
            // The label will just use whatever extra width there is
            return new Point(buttonSize.x, Math.max(contentsSize.y, buttonSize.y));
        }
    }

    /**
     * Default DialogCellEditor style
     */
    private static final int defaultStyle = SWT.NONE;

    /**
     * The editor control; initially <code>null</code>, and created by
     * <code>createControl</code>.
     */
    private Composite editor;
    
    /**
     * The contents control; initially <code>null</code>, and created by
     * <code>createControl</code>.
     */
    private Control contents;

    /**
     * The cell editor's button control; initially
     * <code>null</code>, and created by <code>createControl</code>.
     */
    private Button button;

    /**
     * The cell editor's text control; initially <code>null</code>, and
     * created by <code>createControl</code>.
     */
    private Text text;
    
    /**
     * The current selection state.
     */
    private boolean isSelection = false;

    /**
     * The current deletable state.
     */
    private boolean isDeleteable = false;

    /**
     * The current selectable state.
     */
    private boolean isSelectable = false;

    /** 
     * The modifyListener for the text field.
	 */
    private ModifyListener modifyListener;
}

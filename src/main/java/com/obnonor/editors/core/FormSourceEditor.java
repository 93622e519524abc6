/*
 * Combines one or more form pages with an embedded source text editor, and keeps both views of the
 * same document in step. init records whether the input is a file and calls initializeEditor,
 * which creates the source part before super.init. addPages then adds the form pages (only for
 * file inputs) and the source page. pageChange moves data between the views: serializeFormToDOM
 * writes form edits into the document, and synchronizeForm reads document text back into the
 * forms. While it does this, _bTrapDirtyFlag stops those programmatic edits from marking the
 * editor dirty. The source editor ID and its action bars are static, so every instance shares
 * them.
 */
package com.obnonor.editors.core;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

abstract public class FormSourceEditor extends org.eclipse.ui.forms.editor.FormEditor
	implements org.eclipse.jface.text.IDocumentListener {

	/**
	 * Registered on the source page's document provider. Only deletion is acted on: when the
	 * deleted element equals this editor's input, the editor is closed without saving.
	 */
	class ElementStateListener implements org.eclipse.ui.texteditor.IElementStateListener {
		private Display fDisplay;

		public void elementDirtyStateChanged(Object element, boolean isDirty) {
		}

		public void elementContentAboutToBeReplaced(Object element) {
		}

		public void elementContentReplaced(Object element) {
		}

		public void elementDeleted(Object element) {
			if (element != null && element.equals(getEditorInput())) {
				execute(new Runnable() {
					public void run() {
						close(false);
					}
				}, false);
			}
		}

		public void elementMoved(Object originalElement, Object movedElement) {
		}

		/**
		 * Runs the runnable inline when async is not requested and the caller is already on a UI
		 * thread (Display.getCurrent is non-null). Otherwise it posts the runnable to the shell's
		 * display, which is looked up once and cached in fDisplay.
		 */
		private void execute(Runnable runnable, boolean asyncExec) {
			if (asyncExec || Display.getCurrent() == null) {
				if (fDisplay == null)
					fDisplay = getSite().getShell().getDisplay();
				fDisplay.asyncExec(runnable);
			} else
				runnable.run();
		}

	}

	public static final String POPULATE_EVENT_WIZARD_ERROR_MESSAGE = 
		"Cannot retrieve project's package information.\nCheck to see if .classpath file is present and valid and if project is a Java project.";

	/**
	 * Fallback source editor ID, used when the preference is blank or the configured editor is not
	 * registered.
	 */
	public static final String DEFAULT_TEXT_EDITOR
	= "org.eclipse.ui.DefaultTextEditor";

	public org.eclipse.ui.IEditorPart _sourceEditorPart = null;
	/**
	 * Set in init from the input type; it decides whether form pages exist and whether forms are
	 * synchronized.
	 */
	public boolean _isFileEditorInput = false; 
	/**
	 * Set by documentChanged for untrapped edits and cleared after each pageChange and each full
	 * replace; it tells pageChange that leaving the source page needs a form resync.
	 */
	public boolean _bXmlEditorChanged = false;
	public boolean _bXmlEditorDirty = false; 
	public boolean _bFormEditorsDirty = false; 
	public org.eclipse.ui.internal.registry.EditorDescriptor _editorDescriptor = null;

	/**
	 * True while pageChange synchronizes, so document events and form refreshes caused by the sync
	 * do not count as user edits.
	 */
	private boolean _bTrapDirtyFlag = false;
	private static org.eclipse.ui.IEditorPart _sLastEditor = null;

	/**
	 * Static and only filled when null, so the first instance fixes the ID for later editors;
	 * createEditor resets it to null on failure, and the preference is then read again.
	 */
	public static String _sSourceEditorID = null;
	/**
	 * Captured in createEditor for one specific XML editor ID, and searched by prettyPrintSource
	 * for its pretty-print action.
	 */
	private static org.eclipse.ui.internal.EditorActionBars _actionBars = null;

	private int _sourceEditorPageIndex = 0;
	/**
	 * Page shown before the current switch; it stays -1 until the first pageChange finishes.
	 */
	private int _lastPageIndex = -1; 

	/** The element state listener */
	private IElementStateListener fElementStateListener = new ElementStateListener();

	/**
	 * Form pages are added before the source page, so the source page index comes after them; a
	 * non-file input gets only the source page.
	 */
	protected void addPages() {
		if (this._isFileEditorInput) {
			addFormPages();
		}
		createEditor();
	}

	abstract protected void addFormPages();

	abstract protected String serializeFormToDOM();

	abstract protected void synchronizeForm(String source, int pageIndex);

	/**
	 * When a form page is active, the forms are first serialized into the document so the save
	 * includes their edits. The save itself goes through the source page, which owns the document,
	 * and then both dirty halves are cleared.
	 */
	public void doSave(org.eclipse.core.runtime.IProgressMonitor monitor) {

		//
		// Update source editor (DOM) if last active page was a form editor.
		// 
		if (getActivePage() != _sourceEditorPageIndex) {
			updateSourceEditor();
		}

		//
		// Do the saving.
		//
		getEditor(_sourceEditorPageIndex).doSave(monitor);

		clearDirtyFlag();
	}
	/**
	 * Returns whether the contents of this editor have changed since the last save
	 * operation.  If this value changes the part must fire a property listener
	 * event with <code>PROP_DIRTY</code>.
	 * <p>
	 * The value of this method is used to determine the label of the save menu
	 * item, and the enablement of the save menu item and tool bar button.
	 * </p>
	 *
	 * @return <code>true</code> if the contents have been modified and need
	 *         saving, and <code>false</code>if they have not changed since the last
	 *         save.
	 * @see #isSaveAsAllowed
	 */
	public boolean isDirty() {
		boolean bDirty = isFormsDirty();
		
		// The source half only counts when a source part exists.
		if (_sourceEditorPart != null) {
			bDirty |= _bXmlEditorDirty;
		}
		
		return bDirty;
	}
  /**
   * Clears the dirty flag.
   */
  private void clearDirtyFlag()
  {
    _bXmlEditorDirty = false;
    _bFormEditorsDirty = false;
    // Firing PROP_DIRTY makes the workbench refresh the save action enablement and the editor's
    // dirty marker.
    firePropertyChange(org.eclipse.ui.IWorkbenchPartConstants.PROP_DIRTY);
  }
	/**
	 * Marks the form editors as dirty unless dirty tracking is trapped.
	 */
	public void fireDirtyChange() {
		// Returns early while trapped, so form widgets updated by synchronizeForm during a page
		// switch do not mark the editor dirty.
		if (_bTrapDirtyFlag)
			return;
		
		_bFormEditorsDirty = true;
		firePropertyChange(org.eclipse.ui.IWorkbenchPartConstants.PROP_DIRTY);
	}
	public void gotoMarker(org.eclipse.core.resources.IMarker marker) {
		// Page 0 is the first form page for file inputs, and the source page when there are no
		// form pages.
		setActivePage(0);
		org.eclipse.ui.ide.IDE.gotoMarker(getEditor(0), marker);
	}
	public void init(org.eclipse.ui.IEditorSite site, org.eclipse.ui.IEditorInput input)
		throws org.eclipse.ui.PartInitException {
		if (input instanceof org.eclipse.ui.IFileEditorInput) {
			_isFileEditorInput = true;
		}

		// The source part must exist before the pages are built, and _isFileEditorInput must
		// already be set when addPages runs.
		initializeEditor();
		super.init(site, input);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}


	/**
	 * Runs only for a text editor with that specific ID and with the preference on. It scans the
	 * captured toolbar and keeps the last action whose definition ID matches, then runs it. The
	 * dirty state is sampled before the action runs; if the editor was clean, it is saved straight
	 * away with a null monitor.
	 */
	private void prettyPrintSource()
	{
		if (_sourceEditorPart instanceof org.eclipse.ui.texteditor.ITextEditor && 
				ObnonorPreferences.isAutoPrettyPrintEnabled() && 
				_sSourceEditorID.equals("com.oxygenxml.editor.editors.xml.XMLTextEditor")) {
			//
			// Do a pretty print on the source editor contents.
			//
			if (_actionBars == null) {
				return;
			}

			org.eclipse.jface.action.IContributionItem[] items = _actionBars.getToolBarManager().getItems();

			org.eclipse.jface.action.IAction ppAction = null;
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof org.eclipse.jface.action.ActionContributionItem) {
					org.eclipse.jface.action.ActionContributionItem action = 
						(org.eclipse.jface.action.ActionContributionItem) items[i];
					org.eclipse.jface.action.IAction a = action.getAction();
					if (a != null && "com.oxygenxml.editor.prettyPrint".equals(a.getActionDefinitionId())) {
						ppAction = a;
					}
				}
			}

			boolean bDirty = isDirty();

			if (ppAction != null) {
				ppAction.run();

				// If dirty flag was not previously set, save the 
				// pretty print change.
				if (bDirty == false) { // was clean
					doSave(null);
				}
			}
		}
	}

	/**
	 * Example with form page 0 and source page 2: leaving page 0 while dirty writes the forms into
	 * the document, and entering page 2 refreshes the outline and may pretty-print. Leaving page 2
	 * after text edits resyncs the forms for the new page. getActivePage is read before
	 * super.pageChange and stored in _lastPageIndex, so the next call knows which page is being
	 * left; -1 maps to 0.
	 */
	protected void pageChange(int newPageIndex) {
		//
		// activePage: the page that WILL be moved on top
		//     
		try {
			_bTrapDirtyFlag = true;
			int activePage = getActivePage();

			//
			// sync form editor with source editor content
			//
			//
			if (_lastPageIndex != _sourceEditorPageIndex && _lastPageIndex != -1 && this.isDirty()) {
				updateSourceEditor();
			} else if (_lastPageIndex == _sourceEditorPageIndex && _bXmlEditorChanged) {
				updateFormEditorContents(newPageIndex);
			}

			//
			// change page
			//
			super.pageChange(newPageIndex);

			//
			// Source page clicked. Need to check to see if source editor content
			// and all fields have corresponding values.
			//
			if (newPageIndex == _sourceEditorPageIndex) {
				refreshOutlineView();
				if (_sLastEditor != _sourceEditorPart) {
					_sLastEditor = _sourceEditorPart;                    
				}

				if (this.isDirty()) {
					prettyPrintSource();
				}
			}

			// Runs on every switch, including into the source page, so the forms are resynced from
			// the document once more after any writes above.
			updateFormEditorContents(newPageIndex);
			if (activePage == -1) {
				_lastPageIndex = 0;
			} else {
				_lastPageIndex = activePage;
			}

			_bXmlEditorChanged = false;
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			_bTrapDirtyFlag = false;
		}
	}

	/**
	 * Does nothing for non-file inputs, which have no form pages.
	 */
	private void updateFormEditorContents(int newPageIndex) {
		//
		// Sync widgets with DOM
		// This would be a page click on one of the Form editors.
		//
		if (_isFileEditorInput) {
			synchronizeForm(getContents(), newPageIndex);
		}
	}

	/**
	 * Resolves an ITextEditor either directly or through the adapter of a multi-page part. It
	 * returns an empty string rather than null when neither a text editor nor a document is
	 * available.
	 */
	protected String getContents() {
		org.eclipse.ui.IEditorInput editorInput = _sourceEditorPart.getEditorInput();

		org.eclipse.ui.texteditor.ITextEditor textEditor = null;
		if (_sourceEditorPart instanceof org.eclipse.ui.texteditor.ITextEditor) {
			textEditor = (org.eclipse.ui.texteditor.ITextEditor) _sourceEditorPart;
		} else if (_sourceEditorPart instanceof org.eclipse.ui.part.MultiPageEditorPart) {
			org.eclipse.ui.part.MultiPageEditorPart multiEditorPart =
				(org.eclipse.ui.part.MultiPageEditorPart) _sourceEditorPart;
			textEditor =
				multiEditorPart.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class);
		}

		if (textEditor == null) {
			return "";
		}

		org.eclipse.jface.text.IDocument xmlDocument = textEditor.getDocumentProvider().getDocument(editorInput);

		if (xmlDocument != null) {
			return xmlDocument.get();
		}

		return "";
	}

	/**
	 * The serialized form output replaces the whole document. Nothing happens if no text editor
	 * can be resolved.
	 */
	private void updateSourceEditor() {
		String source = serializeFormToDOM();
		org.eclipse.ui.IEditorInput editorInput = _sourceEditorPart.getEditorInput();

		if (_sourceEditorPart instanceof org.eclipse.ui.texteditor.ITextEditor) {
			replaceTextEditorContents((org.eclipse.ui.texteditor.ITextEditor) _sourceEditorPart, source, editorInput);
		} else if (_sourceEditorPart instanceof org.eclipse.ui.part.MultiPageEditorPart) {
			org.eclipse.ui.part.MultiPageEditorPart multiEditorPart =
				(org.eclipse.ui.part.MultiPageEditorPart) _sourceEditorPart;
			org.eclipse.ui.texteditor.ITextEditor textEditor =
				multiEditorPart.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class);

			if (textEditor != null) {
				replaceTextEditorContents(textEditor, source, editorInput);
			}
		}

	}

	private void replaceTextEditorContents(
		org.eclipse.ui.texteditor.ITextEditor textEditor,
		String newContent,
		org.eclipse.ui.IEditorInput editorInput)
	{
		org.eclipse.jface.text.IDocument doc = textEditor.getDocumentProvider().getDocument(editorInput);
		try {

			if (doc == null) {
				return;
			}

			// A full-range replace fires documentChanged on this listener; pageChange traps it,
			// while in doSave the dirty flags it raises are cleared right after the save.
			doc.replace(0, doc.getLength(), newContent);
			// The document now mirrors the forms, so pending source edits are considered consumed.
			this._bXmlEditorChanged = false;
		}
		catch (org.eclipse.jface.text.BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the part made by initializeEditor as the "Source" page, registers both listeners and
	 * sets the page image from the descriptor. For the specific XML editor ID, its action bars are
	 * captured and deactivated. On any failure it shows an error, clears the descriptor, the part
	 * and the shared ID, and rethrows as a RuntimeException.
	 */
	protected void createEditor() {
		try
		{			
			_editorDescriptor = (org.eclipse.ui.internal.registry.EditorDescriptor) org.eclipse.ui.PlatformUI.getWorkbench().
				getEditorRegistry().findEditor(_sSourceEditorID);

			_sourceEditorPageIndex = addPage(_sourceEditorPart, this.getEditorInput());
			if (_sSourceEditorID.equals("com.oxygenxml.editor.editors.xml.XMLTextEditor")) {
				_actionBars =
					(org.eclipse.ui.internal.EditorActionBars) _sourceEditorPart.getEditorSite().getActionBars();
				_actionBars.deactivate();
			}

			addElementStateListener();
			addDocumentListener();

			setPageText(_sourceEditorPageIndex, "Source");

			org.eclipse.jface.resource.ImageDescriptor id = _editorDescriptor.getImageDescriptor();
			
			if (id != null) {
				org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image
					(org.eclipse.swt.widgets.Display.getCurrent(), id.getImageData());
				setPageImage(_sourceEditorPageIndex, image);
			}

		} catch (Throwable e) {
			
			SafeMessageDialog.errorMessage("Obnonor Designer", 
				"Unable to create source editor: " + _editorDescriptor.getLabel() + "\n\n" +
				"The most likely cause of this is the selected source editor is not supported.  Goto the Obnonor -> Source Editor preference page to change the source editor.");
			
			System.out.println("createEditor(exception)" + e.getMessage());
			
			_editorDescriptor = null;
			_sourceEditorPart = null;
			
			_sSourceEditorID = null;
			
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns null unless the source part is, or adapts to, a TextEditor, which is narrower than
	 * the ITextEditor checks used for the document listener.
	 */
	public org.eclipse.ui.texteditor.IDocumentProvider getDocumentProvider()
	{
		org.eclipse.ui.texteditor.IDocumentProvider documentProvider = null;
		
		org.eclipse.ui.editors.text.TextEditor textEditor = getSourceTextEditor();
		
		if (textEditor != null)
			documentProvider = textEditor.getDocumentProvider();
		 
		return documentProvider;
	}
	private org.eclipse.ui.editors.text.TextEditor getSourceTextEditor()
	{
		org.eclipse.ui.editors.text.TextEditor textEditor = null;
		//
		// Get the source editor part
		//
		if (_sourceEditorPart instanceof org.eclipse.ui.editors.text.TextEditor) {
			textEditor = (org.eclipse.ui.editors.text.TextEditor)_sourceEditorPart;
		}
		else if (_sourceEditorPart instanceof org.eclipse.ui.part.MultiPageEditorPart) {			
			org.eclipse.ui.part.MultiPageEditorPart multiEditorPart =
				(org.eclipse.ui.part.MultiPageEditorPart) _sourceEditorPart;
			
			textEditor = (org.eclipse.ui.editors.text.TextEditor) 
				multiEditorPart.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class);
			
		}
		
		return textEditor;
	}
	private void addElementStateListener()
	{
		org.eclipse.ui.texteditor.IDocumentProvider documentProvider = getDocumentProvider();
		
		if (documentProvider != null) {
			documentProvider.addElementStateListener(fElementStateListener);
		}
	}
	private void removeElementStateListener()
	{
		org.eclipse.ui.texteditor.IDocumentProvider documentProvider = getDocumentProvider();
		
		if (documentProvider != null) {
			documentProvider.removeElementStateListener(fElementStateListener);
		}
	}  
	/**
	 * Attaches this editor as the document listener on the source part's own input;
	 * documentChanged then keeps the source dirty flags up to date.
	 */
	private void addDocumentListener() {
		//
		// Get the input for the source editor part
		//
		org.eclipse.ui.IEditorInput editorInput = _sourceEditorPart.getEditorInput();

		if (_sourceEditorPart instanceof org.eclipse.ui.texteditor.ITextEditor) {
			registerDocumentListener(editorInput, (org.eclipse.ui.texteditor.ITextEditor) _sourceEditorPart);
		} else if (_sourceEditorPart instanceof org.eclipse.ui.part.MultiPageEditorPart) {
			org.eclipse.ui.part.MultiPageEditorPart multiEditorPart =
				(org.eclipse.ui.part.MultiPageEditorPart) _sourceEditorPart;
			org.eclipse.ui.texteditor.ITextEditor textEditor =
				multiEditorPart.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class);
			if (textEditor != null) {
				registerDocumentListener(editorInput, textEditor);
			}
		}
	}
	private void registerDocumentListener(org.eclipse.ui.IEditorInput _editorInput, org.eclipse.ui.texteditor.ITextEditor textEditor) {
		org.eclipse.jface.text.IDocument doc = textEditor.getDocumentProvider().getDocument(_editorInput);
		if (doc != null) {
			doc.addDocumentListener(this);
		}
	}
	/**
	 * Null-guarded because initializeEditor or createEditor can leave _sourceEditorPart null
	 * before dispose runs.
	 */
	private void removeDocumentListener() {

		if (_sourceEditorPart == null)
			return;
		
		org.eclipse.ui.IEditorInput editorInput = _sourceEditorPart.getEditorInput();

		if (_sourceEditorPart instanceof org.eclipse.ui.texteditor.ITextEditor) {
			removeDocumentListener(editorInput, (org.eclipse.ui.texteditor.ITextEditor)_sourceEditorPart);
		}
		else if (_sourceEditorPart instanceof org.eclipse.ui.part.MultiPageEditorPart) {
			org.eclipse.ui.part.MultiPageEditorPart multiEditorPart =
				(org.eclipse.ui.part.MultiPageEditorPart) _sourceEditorPart;
			org.eclipse.ui.texteditor.ITextEditor textEditor =
				multiEditorPart.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class);
			if (textEditor != null) {
				removeDocumentListener(editorInput, textEditor);
			}
		}
	}

	/**
	 * Tolerates a missing provider or document, and then just returns.
	 */
	private void removeDocumentListener(
		org.eclipse.ui.IEditorInput _editorInput,
		org.eclipse.ui.texteditor.ITextEditor textEditor) {
		org.eclipse.ui.texteditor.IDocumentProvider documentProvider = textEditor.getDocumentProvider();

		if (documentProvider == null)
			return;
		
		org.eclipse.jface.text.IDocument doc = documentProvider.
			getDocument(_editorInput);
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
	}

	/**
	 * Uses the preference ID, or the default when it is blank. The shared ID is only set if no
	 * earlier instance set it. An unregistered ID falls back to the default editor after an error
	 * message. If the preference names the WST XML multi-page editor, a StructuredTextEditor is
	 * created instead. That test uses this call's preference value, not the shared ID.
	 */
	protected void initializeEditor() {
		try {
			String sourceEditorID = ObnonorPreferences.getXmlSourceEditorID();

			if (sourceEditorID == null || sourceEditorID.length() == 0) {
				sourceEditorID = DEFAULT_TEXT_EDITOR;
			}

			if (_sSourceEditorID == null) {
				_sSourceEditorID = sourceEditorID;
			}

			_editorDescriptor = (org.eclipse.ui.internal.registry.EditorDescriptor) org.eclipse.ui.PlatformUI.getWorkbench().
				getEditorRegistry().findEditor(_sSourceEditorID);

			//
			// No editor could be found;
			//
			if (_editorDescriptor == null) {
				FormEditorsPlugin.errorMessage("", "Unable to create source editor (" + sourceEditorID + "), please choose one using in the Obnonor Preference.");

				_sSourceEditorID = DEFAULT_TEXT_EDITOR;
				_editorDescriptor = (org.eclipse.ui.internal.registry.EditorDescriptor) org.eclipse.ui.PlatformUI.getWorkbench().
					getEditorRegistry().findEditor(_sSourceEditorID);
			}

			//
			// Use a structured text editor in place of the XML multi page editor.
			//
			if (sourceEditorID.equals("org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart")) {
					_sourceEditorPart = new StructuredTextEditor();
			} else {
			
				_sourceEditorPart = createPart(_editorDescriptor);
			}

			if (_sourceEditorPart == null) {
				FormEditorsPlugin.errorMessage("", "Unable to create source editor: " + _editorDescriptor.getLabel());
			}

		} catch (org.eclipse.ui.PartInitException e) {
			FormEditorsPlugin.errorMessage("", "Unable to create source editor: " + _editorDescriptor.getLabel());
			System.out.println("createEditor(exception)" + e.getMessage());
		}
	}

	/**
	 * Hiding and then re-showing the outline view recreates it while the source page is active.
	 */
	public void refreshOutlineView() {
		org.eclipse.ui.IWorkbenchPage page =
			org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		org.eclipse.ui.IViewPart view =
			page.findView(org.eclipse.ui.IPageLayout.ID_OUTLINE);

		page.hideView(view);

		try {
			org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(org.eclipse.ui.IPageLayout.ID_OUTLINE);
		} catch (org.eclipse.ui.PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instantiates the editor class from the descriptor's configuration element inside SafeRunner.
	 * One-element arrays carry the result and any error out of the anonymous runnable. An error
	 * recorded by handleException is rethrown as a PartInitException.
	 */
	private org.eclipse.ui.IEditorPart createPart(org.eclipse.ui.internal.registry.EditorDescriptor desc) throws org.eclipse.ui.PartInitException {
        final org.eclipse.ui.IEditorPart[] editor = new org.eclipse.ui.IEditorPart[1];
        final Throwable[] ex = new Throwable[1];
        // Use a Safe Runnable since we're calling unkown methods.
        org.eclipse.core.runtime.ISafeRunnable body = new org.eclipse.jface.util.SafeRunnable() {
            public void run() throws org.eclipse.core.runtime.CoreException {
                editor[0] = (org.eclipse.ui.IEditorPart) org.eclipse.ui.internal.WorkbenchPlugin.
                	createExtension(desc.getConfigurationElement(),
                                   org.eclipse.ui.internal.registry.IWorkbenchRegistryConstants.ATT_CLASS);
            }
            public void handleException(Throwable exception) {
                ex[0] = exception;
            }
        };

        org.eclipse.core.runtime.SafeRunner.run(body);
        if (ex[0] != null) {
        	
            throw new org.eclipse.ui.PartInitException("Unable to instantiate source editor", ex[0]);
        }
        return editor[0];
    }
	/**
	 * Indicates the content of the document has been updated.
	 * 
	 * @param event the document event
	 * @see org.eclipse.jface.text.IDocumentListener#documentChanged(DocumentEvent)
	 */
	public void documentChanged(org.eclipse.jface.text.DocumentEvent event) {
		
		// Only untrapped changes count, so replacements made during page synchronization do not
		// set the source flags.
		if (_bTrapDirtyFlag == false) {
			_bXmlEditorChanged = true;
			_bXmlEditorDirty = true;
		}
		 
		// When a form page is showing, for example during a save or an external change, the forms
		// are resynced from the document immediately.
		if (this.getActivePage() != _sourceEditorPageIndex) {
			updateFormEditorContents(this.getActivePage());  // form viewer was active when doc was changed
		}
		
		firePropertyChange(org.eclipse.ui.IWorkbenchPartConstants.PROP_DIRTY);
	}

	/**
	 * Indicates that the content of the document is about to be changed.
	 * 
	 * @param event the document event
	 * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(DocumentEvent)
	 */
	public void documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent event) {
	}

	/**
	 * Returns whether the form editors hold unsaved changes.
	 */
	protected boolean isFormsDirty() {
		// Protected hook; subclasses can widen what counts as form dirtiness.
		return _bFormEditorsDirty;
	}

	/**
	 * Gets the project from the editor input.
	 * 
	 * @return IProject
	 */
	public org.eclipse.core.resources.IProject getProject() {
		org.eclipse.core.resources.IFile file = getFile();
		return (file != null) ? file.getProject() : null;
	}
	/**
	 * Gets the file for this editor from the editor input.
	 * 
	 * @return IFile
	 */
	public org.eclipse.core.resources.IFile getFile() {
		org.eclipse.core.resources.IFile file = null;
		org.eclipse.ui.IEditorInput input = getEditorInput();
		
		// Only FileEditorInput is accepted here, a narrower test than the IFileEditorInput check
		// in init, so getFile and getProject can return null.
		if (input instanceof org.eclipse.ui.part.FileEditorInput) {
			file = ((org.eclipse.ui.part.FileEditorInput) input).getFile();
		}
		
		return file;
	}
	public void set_bTrapDirtyFlag(boolean trap) {
		_bTrapDirtyFlag = trap;
	}
	/**
	 * Closes this editor.
	 */
	public void close(final boolean save) {
		// Deferred with asyncExec so the close happens after the current event finishes; it only
		// closes when a source part exists.
		getSite().getShell().getDisplay().	asyncExec(new Runnable() {
			public void run() {
				if (_sourceEditorPart != null) {			
					getSite().getPage().closeEditor(FormSourceEditor.this, save);
				} 
			}
		});
	}
	public void dispose() {
		
		// Listeners are removed first because both lookups go through the source part's document
		// provider, which must still be live.
		removeDocumentListener();
		removeElementStateListener();
	
		if (_sourceEditorPart != null) 
			_sourceEditorPart.dispose();
		
		org.eclipse.swt.widgets.Composite comp =
			this.getContainer();
		if (comp != null)
			comp.dispose();
		
		super.dispose();
	}
}

package com.obnonor.designer.editors;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.IXMLHandler;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.palette.PaletteView;
import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.designer.properties.PropertyManager;
import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.tigris.subversion.subclipse.ui.editor.RemoteFileEditorInput;

/**
 * Obnonor multi-page editor that manages the visual editor and text (source)
 * editor.
 * 
 */
public class ObnonorXmlEditor extends MultiPageEditorPart implements
		IDocumentListener, ITabbedPropertySheetPageContributor {

	private static Logger log = LogFactory.getLog(ObnonorXmlEditor.class
			.getName());

	/** Obnonor visual editor */
	private ObnonorVisualEditor _obnonorVisualEditor = null;

	/** Obnonor XML file name */
	public String _fileName = "";

	/** Obnonor XML file */
	public IFile _file = null;

	/** Obnonor Xml source editor part. */
	public IEditorPart _sourceEditorPart = null;

	/** Current active page */
	public int _activePage = 0;

	/** Obnonor Designer has been loaded? */
	public boolean _bDesignerLoaded = false;

	/** User wants to switch perspective for nexaml files? */
	public static boolean _bSwitchPerspective = true;

	/** Is xml editor changed ? */
	public boolean _bXmlEditorChanged = true;

	/** Is visual editor changed ? */
	public boolean _bVisualEditorChanged = false;

	/** Is xml editor already dirty ? */
	public boolean _bXmlEditorDirty = false;

	/** Descriptor used to create the source editor. */
	public EditorDescriptor _editorDescriptor = null;

	public String _colorString = "";

	/** Scrolled container hosting the visual editor */
	private ScrolledComposite _designerViewComposite = null;

	/** XML source editor - may be internal text editor */
	public static String _sSourceEditorID = null;

	/** Obnonor Content Outline */
	private ObnonorContentOutline _obnonorContentOutline = null;

	private NxTabbedPropertySheetPage tabbedPropertyPage = null;

	/** Obnonor Palette View */
	private PaletteView _paletteView = null;

	/**
	 * Listens for state changes of the source document, e.g. its deletion.
	 */
	private IElementStateListener fElementStateListener = new ElementStateListener();

	private Vector<IObnonorXmlEditorPageChangeListener> _pageChangeListeners = new Vector<IObnonorXmlEditorPageChangeListener>();

	private IObnonorXmlEditorViewPage[] pages = null;

	/**
	 * Conversion is needed or not when open a editor
	 */
	protected boolean needConverter = false;

	/**
	 * A converter implements the IXMLHandler interface
	 */
	protected IXMLHandler xmlConverter = null;

	/**
	 * Root content outline, get from converter
	 */
	protected ContentOutlineObject rootOutlineObject = null;

	/**
	 * Obnonor client editor constructor.
	 */
	public ObnonorXmlEditor() {
		super();

		_obnonorContentOutline = new ObnonorContentOutline(this);
		tabbedPropertyPage = new NxTabbedPropertySheetPage(this);

		loadObnonorXmlEditorViewPages("com.obnonor.designer.obnonorXmlEditorViewPages");
	}

	/**
	 * Loads obnonor xml editor view pages. Reads data from
	 * obnonorXmlEditorViewPages extension point.
	 * 
	 * @param extensionPointId
	 *            extension point id that should be used to read obnonor xml
	 *            editor view pages data.
	 * @return list of view pages
	 */
	public IObnonorXmlEditorViewPage[] loadObnonorXmlEditorViewPages(
			String extensionPointId) {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(extensionPointId);
		// Array slots stay null where the extension class fails to load; getAdapter calls pages[i]
		// without a null check.
		pages = new IObnonorXmlEditorViewPage[elements.length];
		for (int i = 0; i < elements.length; i++) {
			try {
				IObnonorXmlEditorViewPage pg = (IObnonorXmlEditorViewPage) elements[i]
						.createExecutableExtension("class");
				if (pg != null) {
					pages[i] = pg;
					pages[i].setObnonorXmlEditor(this);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

		return pages;
	}

	/**
	 * Closes this editor asynchronously.
	 * 
	 * @param save
	 */
	public void close(final boolean save) {
		// Posted asynchronously so the close happens after the current event; it is skipped once
		// dispose has cleared the visual editor.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (_obnonorVisualEditor != null) {
					getSite().getPage().closeEditor(ObnonorXmlEditor.this, save);
				}
			}
		});
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#dispose()
	 */
	public void dispose() {
		// Final clean up issues.
		removeDocumentListener();
		removeElementStateListener();
		if (tabbedPropertyPage != null) {
			tabbedPropertyPage.dispose();
		}
		if (_designerViewComposite != null) {
			_designerViewComposite.dispose();
			_designerViewComposite = null;
		}

		if (_obnonorVisualEditor != null) {
			_obnonorVisualEditor.destroy();
			_obnonorVisualEditor.dispose();
			_obnonorVisualEditor = null;
		}

		if (_sourceEditorPart != null) {
			// The outline is told the source part closed before it is disposed, so it drops any
			// page tied to it.
			ContentOutline outline = ObnonorContentOutline.getContentOutline();
			if (outline != null) {
				outline.partClosed(_sourceEditorPart);
			}
			_sourceEditorPart.dispose();
			_sourceEditorPart = null;
		}

		Composite c = getContainer();
		if (c != null) {
			c.dispose();
		}

		_fileName = null;
		_file = null;
		_obnonorContentOutline = null;
		_editorDescriptor = null;
		_colorString = null;
		_designerViewComposite = null;
		_obnonorVisualEditor = null;

		// The site's selection provider is dropped before the superclass dispose (the workbench
		// refuses a null input).

		IEditorSite site = getEditorSite();
		if (site instanceof MultiPageEditorSite) {
			((MultiPageEditorSite) site).setSelectionProvider(null);
		}

		super.dispose();
	}

	/**
	 * Creates our OBNONOR designer and nexaml page in out editor.
	 */
	protected void createPages() {
		createObnonorDesigner();
		// The visual editor is page 0 and the source editor page 1; doSave, doSaveAs, pageChange
		// and getAdapter all rely on these fixed indices.
		createEditor();
		askUserToSwitchPerspectives();

		// Runs after both pages exist so the designer is filled from the source document on first
		// open.
		updateVisualEditorContents();
	}

	/**
	 * Saves the editor if dirty and reloads the visual editor contents.
	 */
	public void reload() {
		if (_obnonorVisualEditor != null) {
			if (isDirty()) {
				doSave(new NullProgressMonitor());
			}
			_obnonorVisualEditor.loadObnonorClientComposite();
			updateVisualEditorContents();
		}
	}

	private void askUserToSwitchPerspectives() {
		if (PlatformUI.getWorkbench().isClosing()) {
			return; // don't show this dialog if the workbench is closing
		}

		IWorkbenchPage page = IDEHelper.getActivePage();
		if (page == null) {
			return;
		}

		// Get our current perspective
		IPerspectiveDescriptor descriptor = page.getPerspective();
		if (descriptor == null) {
			return;
		}

		String _sPerspectiveId = descriptor.getId();

		// Check if user wants to switch perspectives
		try {
			String messageText = "";
			String perspectiveId = "";

			IProject project = getProject();
			if (project == null) {
				return;
			}

			// Offer the Obnonor perspective for Obnonor Java and Ajax projects
			if (_bSwitchPerspective
					&& (project.hasNature("com.obnonor.common.obnonorProject")
					|| project.hasNature("com.obnonor.common.JavaToolkitNature"))) {
				// No prompt when the Obnonor perspective is already active.
				if (!_sPerspectiveId
						.equals("com.obnonor.designer.perspectives.ObnonorPerspective")) {
					messageText = Messages.ObnonorXmlEditor_OPEN_PERSPECTIVE_QUESTION;
					perspectiveId = "com.obnonor.designer.perspectives.ObnonorPerspective";
				} else {
					return;
				}
			} else if (_bSwitchPerspective
					&& (project.hasNature("com.obnonor.arex.ObnonorArexProject")
					|| project.hasNature("com.obnonor.arex.AjaxToolkitNature"))) {
				if (!_sPerspectiveId
						.equals("com.obnonor.designer.perspectives.ObnonorPerspective")) {
					messageText = Messages.ObnonorXmlEditor_OPEN_PERSPECTIVE_QUESTION;
					perspectiveId = "com.obnonor.designer.perspectives.ObnonorPerspective";
				} else {
					return;
				}
			} else {
				return;
			}

			int response = 0;
			String option = ObnonorPreferences.getPreferenceStore().getString(
					"switch_perspective_on_ui_file_open");

			// An empty or PROMPT preference asks the user, and the toggle dialog records the
			// choice under the same key; ALWAYS switches silently and any other value never
			// switches.
			if (option == null || option.trim().length() == 0
					|| MessageDialogWithToggle.PROMPT.equals(option)) {
				response = SafeMessageDialog.questionMessageWithToggle(
						"Obnonor Designer - Obnonor Studio", messageText,
						ObnonorPreferences.getPreferenceStore(),
						"switch_perspective_on_ui_file_open");
				if (response == IDialogConstants.YES_ID) {
					response = 1;
				} else {
					response = 0;
				}
			} else if (MessageDialogWithToggle.ALWAYS.equals(option)) {
				response = 1;
			} else {
				response = 0;
			}

			if (response != 0) {
				PlatformUI.getWorkbench().showPerspective(perspectiveId,
						page.getWorkbenchWindow());
			}
		} catch (Exception ex) {
			log.exception(Messages.ObnonorXmlEditor_CHANGE_PERSPECTIVE_FAILED,
					ex);
		}
	}

	/**
	 * Creates Obnonor visual editor as the first editor page.
	 */
	void createObnonorDesigner() {
		// Instantiate the visual editor
		_designerViewComposite = new ScrolledComposite(getContainer(),
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		_obnonorVisualEditor = new ObnonorVisualEditor();
		_obnonorVisualEditor.setFile(_file);
		_obnonorVisualEditor._obnonorXmlEditor = this;
		_obnonorVisualEditor.createPartControl(_designerViewComposite);
		_designerViewComposite.setExpandHorizontal(true);
		_designerViewComposite.setExpandVertical(true);
		// Starting minimum size until setMinDesignerSize is called.
		_designerViewComposite.setMinSize(800, 800);

		int index = addPage(_designerViewComposite);
		setPageText(index, Messages.ObnonorXmlEditor_VISUAL_EDITOR);
		setPageImage(index, ObnonorImages
				.createImage(ObnonorPluginResources.DESIGNER_ICON));
	}

	/**
	 * Sets minimum designer size and adjusts the scroll increments to it. A
	 * value of -1 stands for 1000.
	 * 
	 * @param width
	 * @param height
	 */
	public void setMinDesignerSize(int width, int height) {
		// -1 means 1000 for either dimension; any other value is used as given.
		if (width == -1) {
			width = 1000;
		}

		if (height == -1) {
			height = 1000;
		}

		_designerViewComposite.setMinSize(width, height);

		// Scroll steps are one twentieth of the size, rounded; a page step is ten of them. For
		// width 1000 the step is 50 and the page step 500; for width 30 it is (int)(1.5 + 0.5) =
		// 2.
		int dim = (int) (width / 20.0F + 0.5F);
		_designerViewComposite.getHorizontalBar().setIncrement(dim);
		_designerViewComposite.getHorizontalBar().setPageIncrement(dim * 10);

		dim = (int) (height / 20.0F + 0.5F);
		_designerViewComposite.getVerticalBar().setIncrement(dim);
		_designerViewComposite.getVerticalBar().setPageIncrement(dim * 10);
	}

	/**
	 * Adds the source editor as the second editor page.
	 */
	protected void createEditor() {

		try {
			int index = addPage(_sourceEditorPart, getEditorInput());
			addElementStateListener();
			addDocumentListener();

			setPageText(index, Messages.ObnonorXmlEditor_SOURCE_EDITOR);
			ImageDescriptor imageDesc = _editorDescriptor.getImageDescriptor();
			if (imageDesc != null) {
				setPageImage(index, new Image(Display.getCurrent(), imageDesc
						.getImageData()));
				ObnonorXmlEditorContributor._sourceAction
						.setImageDescriptor(imageDesc);

				// Update retarget action imagery
				ObnonorXmlEditorContributor._sourceAction._retargetAction
						.setImageDescriptor(imageDesc);
			}
		} catch (Throwable e) {
			String msg = NLS
					.bind(Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR1,
							_editorDescriptor != null ? " - " + //$NON-NLS-1$
									_editorDescriptor.getLabel() : ""); //$NON-NLS-1$
			log.exception(msg, e);
			_editorDescriptor = null;
			_sSourceEditorID = null;
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the document provider for this source editor.
	 * 
	 * @return the document provider for this source editor or
	 *         <code>null</code> if none is known
	 */
	public IDocumentProvider getDocumentProvider() {
		TextEditor editor = getSourceTextEditor();
		if (editor != null)
			return editor.getDocumentProvider();
		return null;
	}

	/**
	 * Returns the TextEditor
	 * 
	 * @return
	 */
	private TextEditor getSourceTextEditor() {
		// A multi-page source editor is asked for its ITextEditor adapter; the cast assumes that
		// adapter is a TextEditor.
		if (_sourceEditorPart instanceof TextEditor)
			return (TextEditor) _sourceEditorPart;
		if (_sourceEditorPart instanceof MultiPageEditorPart)
			return (TextEditor) _sourceEditorPart.getAdapter(ITextEditor.class);
		return null;
	}

	/**
	 * Adds a State listener to the current document provider so we can
	 * determine if a document gets deleted, etc.
	 */
	private void addElementStateListener() {
		IDocumentProvider provider = getDocumentProvider();
		if (provider != null)
			provider.addElementStateListener(fElementStateListener);
	}

	/**
	 * Removes the State listener from the document provider.
	 */
	private void removeElementStateListener() {
		IDocumentProvider provider = getDocumentProvider();
		if (provider != null)
			provider.removeElementStateListener(fElementStateListener);
	}

	/**
	 * Adds a document listener to the current document so we can be informed
	 * when changes are made to it.
	 */
	private void addDocumentListener() {
		IEditorInput input = _sourceEditorPart.getEditorInput();
		TextEditor editor = getSourceTextEditor();
		if (editor != null)
			registerDocumentListener(input, editor);
	}

	/**
	 * Set up a document listener on the given input.
	 * 
	 * @param input
	 *            to monitor
	 * @param editor
	 *            to monitor within
	 */
	private void registerDocumentListener(IEditorInput input, ITextEditor editor) {
		IDocumentProvider provider = editor.getDocumentProvider();
		IDocument doc = provider.getDocument(input);

		if (doc != null) {
			doc.addDocumentListener(this);
		}
	}

	/**
	 * Removes the document listener from the current document that we set
	 * during the creation of the source editor.
	 */
	private void removeDocumentListener() {
		if (_sourceEditorPart == null)
			return;
		IEditorInput input = _sourceEditorPart.getEditorInput();
		TextEditor editor = getSourceTextEditor();
		if (editor != null)
			removeDocumentListener(input, editor);
	}

	/**
	 * Removes the document listener from the current document.
	 * 
	 * @param input
	 *            to remove listener from
	 * @param editor
	 *            to resolve document information
	 */
	private void removeDocumentListener(IEditorInput input, ITextEditor editor) {
		IDocumentProvider provider = editor.getDocumentProvider();
		if (provider == null)
			return;
		IDocument doc = provider.getDocument(input);
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
	}

	/**
	 * Looks up a visual editor configuration for the given file extension and,
	 * if one exists, sets up its converter and root outline object.
	 * 
	 * @return the configured source editor id, or the default one
	 */
	protected String bindConverter(String inFileExt, String defEditorId) {
		// Returns defEditorId unchanged when no configuration lists the extension.
		String editorId = defEditorId;

		boolean existConverter = false;

		IConfigurationElement[] configurationElements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.obnonor.designer.visualEditorConfigure");

		for (IConfigurationElement element : configurationElements) {

			String fileExt = element.getAttribute("fileExtension");
			// fileExtension is a comma-separated list; each entry is trimmed and lower-cased
			// before comparing, e.g. " XML, nxml" matches "nxml". The caller lower-cases inFileExt
			// too.
			String fext[] = fileExt.split(",");
			for (String str : fext) {
				if (str.trim().toLowerCase().equals(inFileExt)) {

					// Set as soon as an extension matches, even if the converter class then fails
					// to load; needConverter() also checks xmlConverter for that reason.
					needConverter = true;

					IConfigurationElement[] childrenElelement = element
							.getChildren();
					for (IConfigurationElement child : childrenElelement) {
						if (child.getName().equals("sourceEditor")) {
							editorId = child.getAttribute("editorId");
						} else if (child.getName().equals("outlineObject")) {
							try {
								rootOutlineObject = (ContentOutlineObject) child
										.createExecutableExtension("rootClass");
							} catch (CoreException e) {
								e.printStackTrace();
								rootOutlineObject = null;
							}
						} else if (child.getName().equals("viewPage")) {
						}
					}

					try {
						xmlConverter = (IXMLHandler) element
								.createExecutableExtension("class");
					} catch (CoreException e) {
						e.printStackTrace();
						xmlConverter = null;
					}

					// The first matching configuration wins; later ones are not looked at.
					existConverter = true;

					break;
				}
			}

			if (existConverter) {
				break;
			}
		}

		return editorId;
	}

	/**
	 * Determines which source editor to use and creates its part before the
	 * editor is initialized.
	 */
	protected void initializeEditor() {

		try {
			String sourceEditorID = ObnonorPreferences.getXmlSourceEditorID();
			if (sourceEditorID == null || sourceEditorID.length() == 0) {
				sourceEditorID = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
			}

			// The static id is fixed by the first editor opened and shared by all instances;
			// preference changes after that are ignored unless a fallback below resets it.
			if (_sSourceEditorID == null) {
				_sSourceEditorID = sourceEditorID;
			}

			String fileExt = getFileExtension();
			if (fileExt != null && fileExt.trim().length() != 0) {
				sourceEditorID = bindConverter(fileExt.trim().toLowerCase(),
						sourceEditorID);
			}

			IEditorRegistry registry = PlatformUI.getWorkbench()
					.getEditorRegistry();

			// Without a converter the shared preference id is used; with one, the id from the
			// matching configuration.
			if (!needConverter) {
				this._editorDescriptor = (EditorDescriptor) registry
						.findEditor(_sSourceEditorID);
			} else {
				this._editorDescriptor = (EditorDescriptor) registry
						.findEditor(sourceEditorID);
			}

			// Fallback order: configured editor, then the WST XML editor, then the default text
			// editor.
			if (this._editorDescriptor == null) {
				log
						.error(NLS
								.bind(
										com.obnonor.designer.editors.Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR3,
										_sSourceEditorID));

				// Fall back to the WST XML editor
				this._editorDescriptor = (EditorDescriptor) registry
						.findEditor("org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart");
				_sSourceEditorID = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
			}

			if (this._editorDescriptor == null) {
				this._editorDescriptor = (EditorDescriptor) registry
						.findEditor("org.eclipse.ui.DefaultTextEditor");
				_sSourceEditorID = "org.eclipse.ui.DefaultTextEditor";
			}

			if (this._editorDescriptor == null) {
				// No file association, no editor extension
				log
						.error(NLS
								.bind(
										com.obnonor.designer.editors.Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR4,
										_sSourceEditorID));
				return;
			}

			// Must create editor part prior to the init below
			_sourceEditorPart = createSourceEditorPart(_editorDescriptor);
			if (_sourceEditorPart == null) {
				log
						.error(NLS
								.bind(
										com.obnonor.designer.editors.Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR2,
										_editorDescriptor.getLabel()));
			}
		} catch (PartInitException e) {
			log
					.error(NLS
							.bind(
									com.obnonor.designer.editors.Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR2,
									_editorDescriptor.getLabel()));
		} catch (Exception e) {
			log
					.error(NLS
							.bind(
									com.obnonor.designer.editors.Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR2,
									_editorDescriptor.getLabel()));
		}
	}

	/**
	 * Creates the source editor part described by the given descriptor. For
	 * the WST XML editor a structured text editor is instantiated directly.
	 * 
	 * @param desc
	 * @return
	 * @throws PartInitException
	 */
	private IEditorPart createSourceEditorPart(final EditorDescriptor desc)
			throws PartInitException {
		// For the WST XML multi-page editor a plain StructuredTextEditor is created instead,
		// loaded by name from its bundle, so getSourceTextEditor sees a TextEditor directly.
		if (desc
				.getId()
				.equals(
						"org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart")) {
			IEditorPart xmlEditor;
			try {
				xmlEditor = (IEditorPart) Platform.getBundle(
						"org.eclipse.wst.sse.ui").loadClass(
						"org.eclipse.wst.sse.ui.StructuredTextEditor")
						.newInstance();
				return xmlEditor;
			} catch (Exception e) {
				throw new PartInitException(
						com.obnonor.designer.editors.Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR,
						e);
			}
		}
		// Create the editor using the DescriptorEditor
		final IEditorPart[] editor = new IEditorPart[1];
		// One-element arrays carry the result and the failure out of the anonymous SafeRunnable.
		final Throwable[] ex = new Throwable[1];
		SafeRunnable safe = new SafeRunnable() {
			public void run() throws CoreException {
				editor[0] = (IEditorPart) WorkbenchPlugin.createExtension(desc
						.getConfigurationElement(), "class");
			}

			public void handleException(Throwable exception) {
				ex[0] = exception;
			}
		};
		SafeRunner.run(safe);
		// A failure caught by SafeRunner is rethrown as PartInitException so initializeEditor logs
		// it.
		if (ex[0] != null) {
			throw new PartInitException(
					com.obnonor.designer.editors.Messages.ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR,
					ex[0]);
		}
		return editor[0];
	}

	/**
	 * Do the Save operation. If the Visual Editor is active, the source editor
	 * is updated first, otherwise the Visual Editor is updated from the source.
	 * 
	 * @param monitor
	 *            progress monitor
	 */
	public void doSave(IProgressMonitor monitor) {

		doSave(monitor, true);
	}

	public void doSave(IProgressMonitor monitor, boolean updateVisualEditor) {

		// The listener is detached while saving so that writing designer output into the document
		// does not fire documentChanged and mark the XML side changed and dirty again.
		removeDocumentListener();

		// On page 0 the designer is the newer copy and is written into the source; on page 1 the
		// source is newer and is parsed into the designer.
		if (getActivePage() == 0) {
			updateSourceEditorContents(false);
		} else {
			updateVisualEditorContents(updateVisualEditor);
		}

		_bVisualEditorChanged = false;

		// Saving always goes through the source editor on page 1, which owns the file on disk.
		IEditorPart editor = getEditor(1);
		editor.doSave(monitor);

		_bXmlEditorDirty = false;

		firePropertyChange(IEditorPart.PROP_DIRTY);

		// Re-attached after the save; an exception in the source save skips this, leaving the
		// document unobserved.
		addDocumentListener();
	}

	/**
	 * Switches the editor to the new file if the current input is the renamed
	 * one.
	 * 
	 * @param oldPath
	 *            path of the file before renaming
	 * @param newFile
	 *            the renamed file
	 */
	public void doRename(IPath oldPath, IFile newFile) {
		IEditorPart editor = _sourceEditorPart;
		FileEditorInput newInput;
		FileEditorInput input = (FileEditorInput) editor.getEditorInput();
		// The path comparison uses endsWith, so the old path only has to match the tail of the
		// current input's path.
		if (input.getPath().toOSString().endsWith(oldPath.toOSString())) {
			newInput = new FileEditorInput(newFile);
			setPartName(newFile.getName());
			setInput(newInput);
			_file = newInput.getFile();
			_fileName = _file.getLocation().toOSString();
			_obnonorVisualEditor.setFile(newFile);
		}
	}

	/**
	 * Perform the Save As operation through the source editor. If the Save As
	 * operation is canceled, the tab label is not updated.
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#doSaveAs()
	 */
	public void doSaveAs() {
		// Same ordering as doSave: detach the listener, sync the pages, save through page 1, then
		// re-attach.
		removeDocumentListener();

		if (getActivePage() == 0) {
			updateSourceEditorContents(false);
		} else {
			updateVisualEditorContents();
		}

		IEditorPart editor = getEditor(1);
		editor.doSaveAs();
		// A still dirty source editor means Save As was cancelled, so the input and tab label are
		// left as they were.
		if (editor.isDirty()) {
			addDocumentListener();
			return;
		}

		setPartName(editor.getEditorInput().getName());
		// The new input comes from the source editor, which chose the target during Save As.
		setInput(editor.getEditorInput());

		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			_file = ((IFileEditorInput) editor.getEditorInput()).getFile();
			_fileName = _file.getLocation().toOSString();
			_obnonorVisualEditor.setFile(_file);
		} else if (editorInput instanceof IURIEditorInput) {
			IURIEditorInput jarInput = (IURIEditorInput) editorInput;
			IPath path = Path.fromPortableString(jarInput.getURI().toString());
			_fileName = path.toFile().getName();
		} else if (editorInput instanceof RemoteFileEditorInput) {
			RemoteFileEditorInput jarInput = (RemoteFileEditorInput) editorInput;
			_fileName = jarInput.getName();
		}

		addDocumentListener();

		_bVisualEditorChanged = false;
		_bXmlEditorDirty = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	private String getSrcContentsFromUiDom() {
		String srcContent = "";

		Designer designer = _obnonorVisualEditor.getDesigner();
		if (designer == null) {
			return srcContent;
		}

		if (designer.getRootElement() != null) {
			srcContent = XmlParser.convertNodeToString(
					designer.getRootElement().getFileElement(), true);
		}

		return srcContent;
	}

	/**
	 * If changes were made to the content of this editor's part by making
	 * design changes on the visual side - update the XML file's text editor
	 * content with the UI DOM
	 */
	public void updateSourceEditorContents(boolean updateVisualEditor) {
		// Check if designer is loaded
		Designer designer = _obnonorVisualEditor.getDesigner();
		if (designer == null) {
			return;
		}

		// Convert the document into the string.
		String content = getSrcContentsFromUiDom();
		IEditorInput input = _sourceEditorPart.getEditorInput();

		TextEditor editor = getSourceTextEditor();
		if (editor != null)
			replaceTextEditorContents(editor, content, input);

	}

	/**
	 * Replace the contents of a editor with the input string.
	 * 
	 * @param editor
	 *            text editor
	 * @param input
	 *            contents of the document
	 * @param editorInput
	 *            input of the editor whose document is replaced
	 */
	protected void replaceTextEditorContents(ITextEditor editor, String input,
			IEditorInput editorInput) {
		// Replace existing source editor contents with our new one.
		IDocumentProvider provider = editor.getDocumentProvider();
		IDocument doc = provider.getDocument(editorInput);

		if (doc == null)
			return;

		String content = input;

		// Files bound to a converter keep a source form distinct from the designer's XML;
		// convertToSource maps designer XML back to it.
		if (this.needConverter && xmlConverter != null) {
			content = xmlConverter.convertToSource(content);
		}

		doc.set(content);
		// The source now matches the designer, so no reparse is needed on the next switch to page
		// 0.
		_bXmlEditorChanged = false;
	}

	/**
	 * If changes were made to the content of the file being edited using the
	 * internal XML editor - update THAT file's DOM with the document's contents
	 * 
	 * @return true if contents updates, false otherwise.
	 */
	public boolean updateVisualEditorContents() {
		return updateVisualEditorContents(true);
	}

	public boolean updateVisualEditorContents(boolean updateVisualEditor) {
		IEditorInput input = _sourceEditorPart.getEditorInput();
		TextEditor editor = getSourceTextEditor();
		if (editor != null)
			return updateVisualEditor(editor, input, updateVisualEditor);
		return false;

	}

	private boolean updateVisualEditor(ITextEditor editor, IEditorInput input,
			boolean updateVisualEditor) {

		IDocumentProvider provider = editor.getDocumentProvider();
		IDocument doc = provider.getDocument(input);

		if (doc == null)
			return false;

		String content = doc.get();

		// The reverse mapping: source text is turned into XML before the designer parses it.
		if (this.needConverter && xmlConverter != null) {
			content = xmlConverter.convertToXML(content);

		}
		return _obnonorVisualEditor.updateContents(content, updateVisualEditor);
	}

	/**
	 * Activates the first page and shows the given marker in its editor.
	 */
	public void gotoMarker(IMarker marker) {
		setActivePage(0);
		IDE.gotoMarker(getEditor(0), marker);
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
	 *      org.eclipse.ui.IEditorInput)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#init(org.eclipse.ui.IEditorSite,
	 *      org.eclipse.ui.IEditorInput
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {

		if (input instanceof IFileEditorInput) {
			this._file = ((IFileEditorInput) input).getFile();
			this._fileName = _file.getLocation().toOSString();
			// The palette exists only for workspace files; for URI or remote inputs the
			// PalettePage adapter returns null.
			_paletteView = PaletteView.createPaletteView(_file);
		} else if (input instanceof IURIEditorInput) {
			IURIEditorInput jarInput = (IURIEditorInput) input;
			IPath path = Path.fromPortableString(jarInput.getURI().toString());
			this._fileName = path.toFile().getName();
		} else if (input instanceof RemoteFileEditorInput) {
			RemoteFileEditorInput jarInput = (RemoteFileEditorInput) input;
			this._fileName = jarInput.getName();
		}

		setPartName(input.getName());

		// initializeEditor reads the file extension, so _file or _fileName must be set above
		// before it runs.
		initializeEditor();
		// The source editor part must exist before the multi-page init because createPages later
		// adds it via addPage; initializeEditor leaves it null when no descriptor is found, which
		// makes createEditor fail.
		super.init(site, input);

		// Set the object that can be interrogated to the active
		// page of this multi-page editor. The workbench will check
		// the adapters provided by the active page in order to
		// provide values for certain views (ex. Content Outline)
		site
				.setSelectionProvider(new ObnonorXmlEditorSelectionProvider(
						this));
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int newPageIndex) {
		// When changing to the Visual (Designer) editor - if their
		// were changes to make where there "marked flag" us to
		// update the Designer's content

		if (newPageIndex == 0) {
			// Only reparses the source when documentChanged has flagged an edit; otherwise the
			// designer's existing selection is re-announced.
			if (_bXmlEditorChanged) {
				if (updateVisualEditorContents()) {
					// The flag stays set if the update fails, so the next switch to page 0 tries
					// again.
					_bXmlEditorChanged = false;
				}

				_obnonorVisualEditor.getDesigner().getClientSession()
						.getDisplayService().getVisualEditor()
						.clearSelection();
			} else {
				Vector selectedVector = _obnonorVisualEditor.getDesigner()
						.getSelectedElement();
				_obnonorVisualEditor.getDesigner().selectionChanged(
						selectedVector);
			}
		} else {
			if (newPageIndex == 1) {
				// When changing to the SOURCE (text) editor, check first if the
				// designer changed
				if (_bVisualEditorChanged) {
					// The designer is serialized into the source only if updateIsDirty flagged a
					// visual change.
					updateSourceEditorContents(true);
				}
			}
		}

		// Dependent views are re-pointed before the superclass switches pages, so outline,
		// properties and palette follow the new page.
		revalidateDependentViews(newPageIndex);
		super.pageChange(newPageIndex);
	}

	/**
	 * Reset active views on page change.
	 * 
	 * @param page
	 *            active page
	 */
	public void revalidateDependentViews(int page) {
		ContentOutline outline = ObnonorContentOutline.getContentOutline();
		if (outline != null && outline.getCurrentPage() != null) {
			if (page == 0) {
				// A different outline page is showing, so this part is closed first to force the
				// outline to request a fresh page from getAdapter.
				if (!(outline.getCurrentPage() instanceof ObnonorContentOutline)) {
					outline.partClosed(this);
				}
				outline.partActivated(this);
			} else {
				// On the source page the outline follows the inner text editor rather than this
				// part.
				outline.partActivated(getActiveEditor());
			}
		}
		// Reload displayed page data for active editor.
		PropertySheet propertySheet = PropertyManager.getPropertySheet();
		if (propertySheet != null) {
			if (page == 0) {
				propertySheet.partActivated(this);
			}
		}

		org.eclipse.gef.ui.views.palette.PaletteView palette = PaletteView
				.getPaletteView();
		if (palette != null && palette.getCurrentPage() != null) {
			if (page == 0)
				palette.partActivated(this);
			else
				palette.partActivated(getActiveEditor());
		}

		// Notify page change listeners
		for (int i = 0; i < _pageChangeListeners.size(); i++) {
			_pageChangeListeners.get(i).pageChanged(
					new ObnonorXmlEditorPageChangedEvent(this, page));
		}
	}

	public void setActivePage(int pageIndex) {
		// Negative indices are ignored rather than passed to the superclass.
		if (pageIndex >= 0) {
			super.setActivePage(pageIndex);
		}
	}

	/**
	 * If conversion is needed and has a converter return true;
	 * 
	 * @return
	 */
	public boolean needConverter() {
		if (needConverter && xmlConverter != null) {
			return true;
		} else {
			return false;
		}
	}

	public int getActivePage() {
		return super.getActivePage();
	}

	/**
	 * Dirty means either the designer changed since the last save or the source document was
	 * edited; each part counts only while it exists.
	 */
	public boolean isDirty() {
		// if either xml editor or the visual editor made any changes, then
		// return true
		boolean dirty = false;
		if (_obnonorVisualEditor != null) {
			dirty = _bVisualEditorChanged;
		}

		if (_sourceEditorPart != null) {
			dirty |= _bXmlEditorDirty;
		}

		return dirty;
	}

	/**
	 * Return the object that can be interogated to check for content outline
	 * info.
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		if (type == IContributedContentsView.class) {
			if (getActivePage() == 0) {
				return new IContributedContentsView() {
					public IWorkbenchPart getContributingPart() {
						return ObnonorXmlEditor.this;
					}
				};
			} else {
				return new IContributedContentsView() {
					public IWorkbenchPart getContributingPart() {
						return getActiveEditor();
					}
				};
			}
		} else {
			if (type == IContentOutlinePage.class) {
				if (getActivePage() == 0) {
					return _obnonorContentOutline;
				} else {
					return getActiveEditor().getAdapter(type);
				}
			} else {
				if (type == IPropertySheetPage.class) {
					if (getActivePage() == 0) {
						return tabbedPropertyPage;
					} else {
						return getActiveEditor().getAdapter(type);
					}
				} else {
					if (type == PalettePage.class) {
						// The palette page is offered only while the designer is active.
						if (getActivePage() == 0) {
							return _paletteView;
						} else {
							return null;
						}
					} else {
						if (type == IFile.class) {
							return _file;
						} else if (type != null && pages != null
								&& pages.length > 0) {
							// The first page that is an instance of the requested type and
							// supports this project is returned; otherwise the superclass adapter
							// is used.
							for (int i = 0; i < pages.length; i++) {
								if (type.isInstance(pages[i])
										&& pages[i]
												.isViewSupported(getProject())) {
									return pages[i];
								}
							}
						}

					}
				}
			}
		}

		return super.getAdapter(type);
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#setFocus()
	 */
	public void setFocus() {
		super.setFocus();
	}

	public void updateIsDirty() {
		updateIsDirty(true);
	}

	public void updateIsDirty(boolean changed) {
		// Only the flag is set here; the dirty event is posted to the UI thread because callers
		// may run elsewhere.
		_bVisualEditorChanged = changed;

		// must change on SWT thread
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		});
	}

	public void documentAboutToBeChanged(DocumentEvent e) {
	}

	/**
	 * Document changed so an update to our DOM just happened. Now, when a
	 * <b>page change</b> occurs we'll check to see
	 * 
	 * @param e
	 */
	public void documentChanged(DocumentEvent e) {
		// If the source editor was changed
		// Need to set a boolean flag so when the {@link #pageChange(int)} method
		// runs we can determine which editor has changed.
		_bXmlEditorChanged = true;
		// Any keystroke in the source document marks the editor dirty, independently of the visual
		// flag.
		_bXmlEditorDirty = true;
		firePropertyChange(IEditorPart.PROP_DIRTY);

		// If the Visual (Designer) editor is active, update its content
		// right away
		if (getActivePage() == 0) {
			// With the designer visible, the source edit is applied at once instead of waiting for
			// a page change.
			updateVisualEditorContents();
		}
	}

	public NxTabbedPropertySheetPage getPropertyPage() {
		return tabbedPropertyPage;
	}

	public ObnonorContentOutline getObnonorContentOutline() {
		return _obnonorContentOutline;
	}

	public ObnonorVisualEditor getObnonorVisualEditor() {
		return _obnonorVisualEditor;
	}

	public PaletteView getPaletteView() {
		return _paletteView;
	}

	public ContentOutlineObject getRootOutlineObject() {
		return rootOutlineObject;
	}

	public IFile getFile() {
		return this._file;
	}

	public String getFileExtension() {
		String fileExt = null;
		if (this._file != null) {
			fileExt = _file.getFileExtension();
		} else if (this._fileName != null) {
			int i = this._fileName.lastIndexOf(".");
			// Without an IFile the extension is cut from the name after the last dot; "a." and
			// names with no dot give null.
			if (i > -1 && i + 1 < this._fileName.length()) {
				fileExt = this._fileName.substring(i + 1);
			}

		}

		return fileExt;
	}

	public IProject getProject() {
		if (_file != null) {
			return _file.getProject();
		}

		return null;
	}

	/**
	 * Add page change listener.
	 * 
	 * @param listener
	 */
	public void addPageChangeListener(IObnonorXmlEditorPageChangeListener listener) {
		// Duplicate listeners are ignored, so each is notified once per page change.
		if (!_pageChangeListeners.contains(listener)) {
			_pageChangeListeners.addElement(listener);
		}
	}

	public String getContributorId() {
		return "com.obnonor.designer.tabbedPropertyContributor";
	}

	public boolean isEditable() {
		IFile resource = this._file;
		if (resource != null && resource.isAccessible() && resource.exists()
				&& !resource.isReadOnly() && isObnonorProject()) {
			return true;
		}
		return false;
	}

	private boolean isObnonorProject() {
		boolean isNxProject = false;
		// Accepts Ajax, Java and Dojoe platform or toolkit projects, and plugin projects;
		// isEditable needs one of them together with a writable, existing file.
		if (ObnonorArexProject.isAjaxPlatformProject(this._file.getProject())
				|| ObnonorArexProject.isAjaxToolkitProject(this._file
						.getProject())) {
			isNxProject = true;
		} else if (ObnonorProject.isJavaPlatformProject(this._file
				.getProject())
				|| ObnonorProject.isJavaToolkitProject(this._file.getProject())) {
			isNxProject = true;
		} else if (ObnonorDojoeProject.isDojoePlatformProject(this._file
				.getProject())
				|| ObnonorDojoeProject.isDojoeToolkitProject(this._file
						.getProject())) {
			isNxProject = true;
		} else if (PluginProject.isPluginProject(this._file.getProject())) {
			isNxProject = true;
		}
		return isNxProject;
	}

	/**
	 * Selection provider that forwards to the active page's editor, or to the
	 * visual editor's selection when no inner editor is active.
	 */
	private class ObnonorXmlEditorSelectionProvider extends
			MultiPageSelectionProvider {

		public ObnonorXmlEditorSelectionProvider(
				MultiPageEditorPart multiPageEditor) {
			super(multiPageEditor);

		}

		/**
		 * Returns the current selection.
		 * 
		 * @return the current selection
		 */
		public ISelection getSelection() {
			ObnonorXmlEditor obnonorMultiPageEditor = (ObnonorXmlEditor) getMultiPageEditor();
			IEditorPart innerEditor = obnonorMultiPageEditor.getActiveEditor();
			ISelection resultSelection = null;
			// With no active inner editor, the designer's selected elements form the selection.
			if (innerEditor == null) // Check if any page is active!
			{
				Vector selectedVector = _obnonorVisualEditor.getDesigner()
						.getSelectedElement();
				resultSelection = new StructuredSelection(selectedVector);
			} else {
				IWorkbenchPartSite site = (IWorkbenchPartSite) innerEditor
						.getEditorSite();
				ISelectionProvider provider = site.getSelectionProvider();
				resultSelection = provider.getSelection();
			}

			return resultSelection;
		}

		/**
		 * Sets the selection
		 * 
		 * @param selection
		 *            the new selection
		 */
		public void setSelection(ISelection selection) {
			ObnonorXmlEditor obnonorMultiPageEditor = (ObnonorXmlEditor) getMultiPageEditor();
			IEditorPart innerEditor = obnonorMultiPageEditor.getActiveEditor();
			if (innerEditor != null) {
				ISelectionProvider provider = innerEditor.getSite()
						.getSelectionProvider();
				if (provider != null)
					provider.setSelection(selection);
			} else {
				SelectionChangedEvent e = new SelectionChangedEvent(this,
						selection);
				fireSelectionChanged(e);
				firePostSelectionChanged(e);
			}
		}
	}

	class ElementStateListener implements IElementStateListener {
		private Display fDisplay;

		public void elementDirtyStateChanged(Object element, boolean isDirty) {
		}

		public void elementContentAboutToBeReplaced(Object element) {
		}

		public void elementContentReplaced(Object element) {
		}

		public void elementDeleted(Object element) {
			if (element != null
					&& element.equals(ObnonorXmlEditor.this.getEditorInput()))
				execute(new Runnable() {
					public void run() {
						close(false);
					}
				}, false);
		}

		public void elementMoved(Object originalElement, Object movedElement) {
		}

		private void execute(Runnable runnable, boolean inSync) {
			// Runs at once on the UI thread; from any other thread, or when inSync is set, it is
			// posted to the display, which is looked up once and cached.
			if (inSync || Display.getCurrent() == null) {
				if (fDisplay == null) {
					fDisplay = ObnonorXmlEditor.this.getSite().getShell()
							.getDisplay();
				}
				fDisplay.asyncExec(runnable);
				return;
			}
			runnable.run();
		}
	}
}

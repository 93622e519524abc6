package com.obnonor.visualeditor.ui;

import com.obnonor.client.ClientSession;
import com.obnonor.client.visualeditor.VisualEditor;
import com.obnonor.common.constants.XmlConstants;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObject;
import com.obnonor.designer.outline.RootContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.actions.SelectionHandler;
import com.obnonor.visualeditor.actions.UndoRedoAction;
import com.obnonor.visualeditor.adapters.ErrorMessageHandler;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.adapters.SelectionDecorator;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.utils.Clipboard;
import com.obnonor.visualeditor.utils.Group;
import com.obnonor.xml.Element;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Designer {

	private boolean fBlockModelListeners = false;

	private static Logger log = LogFactory.getLog(Designer.class.getName());

	private ClientSession fClientSession = null;

	// Screen elements live in the ui document of the client session

	// The root element model
	private ElementModel fRootElementModel = null;

	// The visual element model
	private ElementModel fVisualElementModel = null;

	private Vector<ModelListener> fModelListeners = new Vector<ModelListener>();

	private Vector<ElementModel> fSelectedElements = new Vector<ElementModel>();

	private static final Vector<ElementModel> EMPTY_SELECTION = new Vector<ElementModel>();

	private boolean fIsDirty = false;

	// Contains the Groups from the file
	private Vector<Group> fOldGroups = new Vector<Group>();

	private ErrorMessageHandler fErrorMessageHandler = null;

	private MenuEnablementHandler fMenuEnablementHandler = null;

	private Clipboard fClipBoard = null;

	private UndoRedoAction fUndoRedoAction = null;

	// This hash contains mappings from a screen element to its corresponding
	// ElementModel
	private Hashtable<Element, ElementModel> fScreenElementToElementModel = new Hashtable<Element, ElementModel>();

	// This hash contains mappings from a ElementModel to its corresponding
	// screen element
	private Hashtable<ElementModel, Element> fElementModelToScreenElement = new Hashtable<ElementModel, Element>();

	// This hash contains mappings from a file elemnt to its corresponding
	// ElementModel
	private Hashtable<org.w3c.dom.Element, ElementModel> fFileElementToElementModel = new Hashtable<org.w3c.dom.Element, ElementModel>();

	// This element model keeps a reference to the desktop pane that is used
	// for design time
	private ElementModel fDesktopPaneElementModel = new ElementModel(null, null, this);

	// The parsed document of the xml being edited
	private Document _fileDocument = null;

	// Holds the selection decorator for the design view
	private SelectionDecorator fSelectionDecorator = null;

	// Holds the project being edited
	private IProject fProject = null;

	// The editor this designer belongs to
	private ObnonorXmlEditor fObnonorXmlEditor = null;

	/**
	 * Creates a designer in the specified project
	 * 
	 * @param project
	 *            the project being edited
	 * @param clientSession
	 *            The client session associated with this designer
	 */
	public Designer(IProject project, ClientSession clientSession) {
		super();
		fProject = project;
		fClientSession = clientSession;
		fMenuEnablementHandler = new MenuEnablementHandler(this);
		fClipBoard = new Clipboard();
		fUndoRedoAction = new UndoRedoAction(this);
		addModelListener(fUndoRedoAction);
		// Point the desktop pane element model at the design desktop pane
		fDesktopPaneElementModel.setDesigner(this);
		fDesktopPaneElementModel.setScreenElementID(getDesktopPaneId());
		addDesktopToScreenElements();
	}

	/**
	 * Creates a designer in the specified project without a client session.
	 * 
	 * @param project
	 *            the project being edited
	 */
	public Designer(IProject project) {
		super();
		fProject = project;
	}

	/**
	 * Returns the desktop pane element
	 * 
	 * @return element the desktop pane element
	 */
	public Element getDesktopPane() {
		return getUiDocument().getElementById(getDesktopPaneId());
	}

	/**
	 * Returns the desktop pane Id
	 * 
	 * @return Id the desktop pane id
	 */
	public String getDesktopPaneId() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			return "obnonor-visual-editor-design-nxml-desktoppane";
		}
		return "obnonor-visual-editor-design-desktoppane";
	}

	/**
	 * Load the specified path into the visual editor.
	 * 
	 * @param xmlContents
	 *            Xml contents to display in visual editor.
	 * @return boolean true if dom was able to be loaded in the clientsession
	 *         false otherwise
	 */

	public boolean load(String xmlContents) {
		// Clear mappings from last load
		fScreenElementToElementModel.clear();
		fElementModelToScreenElement.clear();
		fFileElementToElementModel.clear();

		getUndoRedoAction().clearUndoHistory();

		// There is always a desktop pane associated with a loaded file, so go
		// ahead
		// and add it
		addDesktopToScreenElements();

		// Clear screen content
		synchronized (getUiDocument().getDomSynchronizationObject()) {
			ElementModel.removeAllChildren(getDesktopPane());
		}

		IStatusLineManager statusLineManager = null;
		String errorMsg = "Cannot load xml contents, please make sure the xml contents are well formed.";
		// fObnonorXmlEditor must be set through setObnonorXmlEditor before load is called; it is
		// dereferenced here without a null check.
		IEditorSite site = fObnonorXmlEditor.getEditorSite();
		if (site != null) {
			IActionBars bars = site.getActionBars();
			if (bars != null) {
				statusLineManager = bars.getStatusLineManager();
				// Any error left from an earlier load is cleared before this attempt.
				statusLineManager.setErrorMessage("");
			}
		}

		// Convert the page string to a document
		try {
			_fileDocument = XmlParser.parseString(xmlContents, true);
		} catch (IllegalStateException e) {
			log.error(errorMsg, e, fObnonorXmlEditor._file);
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorMsg);
			return false;
		} catch (Exception e) {
			// There is no documentElement, meaning that this was a blank page,
			// so go ahead and create a skeleton for the page
			if (xmlContents.trim().length() == 0) {
				_fileDocument = XmlParser.createEmptyDocument();
				org.w3c.dom.Element documentElement = null;
				if (getUiSyntax() == UISyntaxType.NXML)
					documentElement = _fileDocument.createElement("nxml");
				else
					documentElement = _fileDocument.createElement("xal");
				_fileDocument.appendChild(documentElement);
			} else {
				log.error(errorMsg, e, fObnonorXmlEditor._file);
				if (statusLineManager != null)
					statusLineManager.setErrorMessage(errorMsg);
				return false;
			}
		}

		// If the document is still null after parsing then there was an
		// exception
		// parsing the document
		if (_fileDocument == null) {
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorMsg);
			return false;
		}

		// Get the document element
		org.w3c.dom.Element documentElement = _fileDocument.getDocumentElement();

		// The trap is raised before the page is built so the whole initial load does not land on
		// the undo stack; the finally block lowers it again.
		getUndoRedoAction().incrementTrap();
		try {
			// Display refreshes stay frozen while the whole tree is built and attached, and the
			// finally block always unfreezes, so an exception cannot leave the view frozen.
			freezeUiUpdates(true);
			// Load the document starting with the root node
			fRootElementModel = load(documentElement, null, true);

			SchemaParser schemaParser = getSchemaParser(documentElement);

			// Calculate where the visual root is located (the
			// visualElementModel).
			// For Nxml and AFX the visual root is usually just first display
			// element.
			// The visualElementModel is set as screen element of desktoppane.
			ElementModel newRootElementModel = calculateVisualRoot(fRootElementModel, schemaParser);
			if (newRootElementModel != null) {
				setUiRoot(newRootElementModel);
			} else {
				fVisualElementModel = fRootElementModel;
				fVisualElementModel.setScreenElement(fDesktopPaneElementModel.getScreenElement());
			}
			fireElementAdded(fRootElementModel, null);
		} catch (Exception e) {
			// Report the failure but still treat the page as loaded so that the
			// user can correct the source code.
			String errorStr = "Displaying Page Failed.";
			log.error(errorStr, e, fObnonorXmlEditor._file);
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorStr);
			return true;
		} catch (NoClassDefFoundError e) {
			String errorStr = "Displaying Plugin Failed, " + "A plugin failed to display. During design, setup the obnonor-client.xml to have the classes needed "
					+ "for the plugin listed in the \"Classpath Entries\" as well as in the \"Preloaded Classpath Entries\"";
			log.error(errorStr, e, fObnonorXmlEditor._file);
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorStr);
			return true;
		} catch (ExceptionInInitializerError e) {
			String errorStr = "Displaying Page Failed.";
			log.error(errorStr, e);
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorStr);
			return true;
		} finally {
			// Remove trap from the undo/redo stack
			getUndoRedoAction().decrementTrap();
			// Turn off the temporary freeze
			freezeUiUpdates(false);
		}

		return true;
	}

	/**
	 * Load the specified document into the visual editor.
	 * 
	 * @param document
	 *            Document to display in the visual editor.
	 * @return boolean true if dom was able to be loaded in the clientsession
	 *         false otherwise
	 */
	public boolean load(Document document) {
		// Clear mappings from last load
		fScreenElementToElementModel.clear();
		fElementModelToScreenElement.clear();
		fFileElementToElementModel.clear();

		_fileDocument = document;

		getUndoRedoAction().clearUndoHistory();

		// There is always a desktop pane associated with a loaded file, so go
		// ahead
		// and add it
		addDesktopToScreenElements();

		// Clear screen content
		synchronized (getUiDocument().getDomSynchronizationObject()) {
			ElementModel.removeAllChildren(getDesktopPane());
		}

		IStatusLineManager statusLineManager = null;
		String errorMsg = "Cannot load xml contents, please make sure the xml contents are well formed.";
		IEditorSite site = fObnonorXmlEditor.getEditorSite();
		if (site != null) {
			IActionBars bars = site.getActionBars();
			if (bars != null) {
				statusLineManager = bars.getStatusLineManager();
				statusLineManager.setErrorMessage("");
			}
		}

		// A null document cannot be displayed
		if (_fileDocument == null) {
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorMsg);
			return false;
		}

		// Get the document element
		org.w3c.dom.Element documentElement = _fileDocument.getDocumentElement();

		getUndoRedoAction().incrementTrap();
		try {
			freezeUiUpdates(true);
			// Load the document starting with the root node
			fRootElementModel = load(documentElement, null, true);

			SchemaParser schemaParser = getSchemaParser(documentElement);

			// Calculate where the visual root is located (the
			// visualElementModel).
			// For Nxml and AFX the visual root is usually just first display
			// element.
			// The visualElementModel is set as screen element of desktoppane.
			ElementModel newRootElementModel = calculateVisualRoot(fRootElementModel, schemaParser);
			if (newRootElementModel != null) {
				setUiRoot(newRootElementModel);
			} else {
				fVisualElementModel = fRootElementModel;
				fVisualElementModel.setScreenElement(fDesktopPaneElementModel.getScreenElement());
			}
			fireElementAdded(fRootElementModel, null);
		} catch (Exception e) {
			// Report the failure but still treat the page as loaded so that the
			// user can correct the source code.
			String errorStr = "Displaying Page Failed.";
			log.error(errorStr, e, fObnonorXmlEditor._file);
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorStr);
			return true;
		} catch (NoClassDefFoundError e) {
			String errorStr = "Displaying Plugin Failed, " + "A plugin failed to display. During design, setup the obnonor-client.xml to have the classes needed "
					+ "for the plugin listed in the \"Classpath Entries\" as well as in the \"Preloaded Classpath Entries\"";
			log.error(errorStr, e, fObnonorXmlEditor._file);
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorStr);
			return true;
		} catch (ExceptionInInitializerError e) {
			String errorStr = "Displaying Page Failed.";
			log.error(errorStr, e);
			if (statusLineManager != null)
				statusLineManager.setErrorMessage(errorStr);
			return true;
		} finally {
			// Remove trap from the undo/redo stack
			getUndoRedoAction().decrementTrap();
			// Turn off the temporary freeze
			freezeUiUpdates(false);
		}

		return true;
	}

	/**
	 * Unlike loadEditor, this creates a screen element for every descendant while walking the file
	 * DOM depth first, appending each child at the end (-1).
	 */
	private void loadChildren(ElementModel parent) {
		org.w3c.dom.Element documentElement = parent.getFileElement();
		NodeList childNodes = documentElement.getChildNodes();
		for (int i = 0; (childNodes != null && i < childNodes.getLength()); i++) {
			Node node = childNodes.item(i);
			if (node instanceof org.w3c.dom.Element) {
				org.w3c.dom.Element element = (org.w3c.dom.Element) node;
				ElementModel newElementModel = new ElementModel(element, parent, this);
				newElementModel.createScreenElement(true);
				parent.insertChildAtInternal(newElementModel, -1, true, false);
				loadChildren(newElementModel);
			}
		}
	}

	/**
	 * Builds only the ElementModel tree from the file DOM, keeping only element children and
	 * skipping text and comments; screen elements are created later by display. isRootElement is
	 * passed along but not used.
	 */
	private ElementModel loadEditor(org.w3c.dom.Element documentElement, ElementModel parent, boolean isRootElement) {
		ElementModel newElementModel = new ElementModel(documentElement, parent, this);
		NodeList childNodes = documentElement.getChildNodes();
		for (int i = 0; (childNodes != null && i < childNodes.getLength()); i++) {
			Node node = childNodes.item(i);
			if (node instanceof org.w3c.dom.Element) {
				org.w3c.dom.Element element = (org.w3c.dom.Element) node;
				ElementModel newChildElementModel = loadEditor(element, newElementModel, false);
				newElementModel.appendChild(newChildElementModel, false);
			}
		}
		return newElementModel;
	}

	/**
	 * Load the specified document element and children into the visual editor.
	 * 
	 * @param documentElement
	 *            Document element to display in the visual editor.
	 * @param parent
	 *            ElementModel which contains the documentElement as child.
	 * @param isRootElement
	 *            True if its a root element, false otherwise
	 * @return The loaded element model.
	 */
	public ElementModel load(org.w3c.dom.Element documentElement, ElementModel parent, boolean isRootElement) {
		// Import the node if necessary
		if (_fileDocument != null) {
			if (_fileDocument != documentElement.getOwnerDocument()) {
				documentElement = (org.w3c.dom.Element) _fileDocument.importNode(documentElement, true);
			}
		}
		// The loading step only builds up the ElementModels and does
		// not create screen elements
		ElementModel elementModel = loadEditor(documentElement, parent, isRootElement);
		elementModel.setDesigner(this);
		return elementModel;
	}

	/**
	 * Returns the first visual root found among the children of parent.
	 * 
	 * @param parent
	 *            The parent element model
	 * @param schemaParser
	 *            schemaParser for current project
	 * @return element model
	 */

	public ElementModel getCalculateVisualRoot(ElementModel parent, SchemaParser schemaParser) {
		Vector children = parent.getChildren();
		ElementModel newVE = null;
		for (int j = 0; j < children.size(); j++) {
			newVE = calculateVisualRoot(parent.getChildAt(j), schemaParser);
			// If a visual element has been found, break from loop
			if (newVE != null)
				return newVE;
		}
		return null;
	}

	/**
	 * Returns the element model that should be displayed as the visual root,
	 * starting the search at parent.
	 * 
	 * @param parent
	 *            The parent element(for modifications, it can be rootpane)
	 * @param schemaParser
	 * 
	 * @return element model
	 */

	public ElementModel calculateVisualRoot(ElementModel parent, SchemaParser schemaParser) {
		String parentLocalName = parent.getLocalName();
		if ("rootPane".equals(parentLocalName))
			return parent;
		if ("nxml".equals(parentLocalName) || "xal".equals(parentLocalName) || "html".equalsIgnoreCase(parentLocalName)) {
			return getCalculateVisualRoot(parent, schemaParser);
		}
		// First, lets handle if parent is modifications, and see if
		// we can display if modifications includes a rootPane.
		if ("modifications".equals(parentLocalName)) {
			ElementModel canDisplayModTag = null;
			for (int i = 0; i < parent.getChildren().size(); i++) {
				ElementModel modTag = parent.getChildAt(i);
				if (canDisplayModificationTag(modTag)) {
					// Lets see if we find a rootPane below here
					for (int j = 0; j < modTag.getChildren().size(); j++) {
						ElementModel child = modTag.getChildAt(j);
						String localName = child.getLocalName();
						if ("rootPane".equals(localName)) {
							return child;
						}
					}
					// Keeps being overwritten, so when no rootPane is found the last displayable
					// modification tag wins, not the first.
					canDisplayModTag = modTag;
				}
			}
			// If we made it here, we couldn't find a rootpane but a modifications
			// tag that could be displayed was found, return that.
			if (canDisplayModTag != null)
				return canDisplayModTag;
			return null;
		}
		// A screen element outside of defs is displayed through its parent
		if (!parent.isOrInDefs() && ScreenDuplicator.isScreenElement(getProject(), parent.getFileElement())) {
			ElementModel ancestorElement = parent.getParentElement();
			if (ancestorElement != null) {
				return ancestorElement;
			} else {
				// create a new rootElement so the parent has a parent.
				org.w3c.dom.Element documentElement = null;
				if (getUiSyntax() == UISyntaxType.NXML) {
					documentElement = getFileDocument().createElement("nxml");
				} else {
					String nsURI = parent.getFileElement().getNamespaceURI();
					documentElement = getFileDocument().createElementNS(nsURI, "xal");
				}
				ElementModel newParent = new ElementModel(documentElement, null, this);

				newParent.appendChild(parent, true);
				// mark this newParent as fauxRoot
				newParent.setIsFauxRoot(true);
				return newParent;
			}
		} else {
			if (isPossibleDisplayRoot(parentLocalName)) {
				ElementModel newVE = getCalculateVisualRoot(parent, schemaParser);
				if (newVE != null) {
					return newVE;
				}
			}
		}
		return null;
	}

	/**
	 * This method will return true if the nodeName is a possible visual screen
	 * root
	 * 
	 * @param nodeName
	 *            The name of the node to examine
	 * @return Return true is possible root, false otherwise
	 */
	public boolean isPossibleDisplayRoot(String nodeName) {
		for (int i = 0; i < XmlConstants.POSSIBLE_ROOT_TAGS.length; i++) {
			if (XmlConstants.POSSIBLE_ROOT_TAGS[i].equals(nodeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for local names listed in XmlConstants.VALID_DISPLAY_MODIFICATION; the namespace
	 * is not checked.
	 */
	public boolean canDisplayModificationTag(ElementModel model) {
		String nodeName = model.getLocalName();
		for (int i = 0; i < XmlConstants.VALID_DISPLAY_MODIFICATION.length; i++) {
			if (XmlConstants.VALID_DISPLAY_MODIFICATION[i].equals(nodeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the visual element
	 * 
	 * @param newVE
	 *            The passed in visual element model
	 */
	public void setUiRoot(ElementModel newVE) {

		try {
			freezeUiUpdates(true);
			// Mark the new visual element as root
			newVE.setIsRootElement(true);

			// Set the desktop pane to point to the selected newVE
			fDesktopPaneElementModel.setFileElement(newVE.getFileElement());

			// The current ui root is no longer going to be the ui root, change
			// that
			if (fVisualElementModel != null) {
				fVisualElementModel.setIsRootElement(false);
				fVisualElementModel.setScreenElement(null);
				// Clear old visual element
				clear(fVisualElementModel);
			}

			fVisualElementModel = newVE;
			fVisualElementModel.setScreenElement(fDesktopPaneElementModel.getScreenElement());

			// If the LayoutPane was the root but no layout manager was specified,
			// create the default layout
			createDefaultLayout();

			// A root that is the document root is displayed with isRoot false, so its children go
			// under the nearest ancestor with a screen element; any other root puts its children
			// directly on the desktop pane.
			if (fVisualElementModel == fRootElementModel && fVisualElementModel.isRootElement()) {
				display(fVisualElementModel, false);
			} else {
				display(newVE, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			freezeUiUpdates(false);
		}
	}

	/**
	 * If a LayoutPane was added as root, but no layout manager was specified,
	 * then this will create the default layout.
	 */
	private void createDefaultLayout() {

		// A borderLayout is added only when children use layout positions but no layout manager is
		// present. It is appended to the desktop pane's screen element, not to the file document.
		if (!LayoutHandler.containsLayoutManager(fVisualElementModel)) {
			if (LayoutHandler.containsLayoutPosition(fVisualElementModel)) {
				Element layoutManager = getUiDocument().createElement("borderLayout");
				synchronized (getUiDocument().getDomSynchronizationObject()) {
					fDesktopPaneElementModel.getScreenElement().appendChild(layoutManager);
				}
			}
		}
	}

	/**
	 * This method will change the visual root to the first selected element
	 */
	public void changeVisualRoot() {

		ElementModel e = getFirstSelectedElement();
		// If the first child is a rootPane, display that instead
		if (e != null && e.getChildren().size() > 0) {
			ElementModel nextChild = e.getChildAt(0);
			String localName = nextChild.getLocalName();
			if ("rootPane".equals(localName)) {
				e = nextChild;
			}
		}
		// If there was a selection and that selection is not currently the ui
		// root
		if (e != null && e != fVisualElementModel) {
			setUiRoot(e);
		}
	}

	/**
	 * Is display-able check
	 * 
	 * @param model
	 *            The passed in ElementModel model
	 * @return boolean True if the model can be displayed in design view, false
	 *         otherwise
	 */
	private boolean isDisplayable(IProject project, ElementModel model) {
		String nodeName = model.getLocalName();
		String namespace = model.getNamespaceUri();
		// Data iterators fall under a non-UI namespace but are still displayed
		if (("http://obnonor.com/data".equals(namespace) || "http://openxal.org/core/data".equals(namespace)) && "iterator".equals(nodeName)) {
			return true;
		}
		for (int i = 0; i < XmlConstants.NON_UI_NAMESPACES.length; i++) {
			if (XmlConstants.NON_UI_NAMESPACES[i].equals(namespace)) {
				return false;
			}
		}
		// Do not allow a defs tag without namespace
		if ((namespace == null || namespace.trim().length() == 0) && "defs".equals(nodeName)) {
			return false;
		}

		if ("http://openxal.org/ui/html".equals(namespace) || "http://openxal.org/ui/java".equals(namespace) || "http://openxal.org/ui".equals(namespace)) {
			if ("defs".equals(nodeName)) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Display the specified element and its children if it is a DISPLAY_ELEMENT
	 * 
	 * @param element
	 *            The element to display.
	 * @param isRoot
	 *            Whether or not element is the desktop pane
	 */
	public void display(ElementModel element, boolean isRoot) {
		// If it is non-displayable, return!
		if (!isDisplayable(element.getDesigner().getProject(), element) && !canDisplayModificationTag(element) && !canDisplayJspTag(element)) {
			return;
		}

		// If this element is an ajax plugin and does not have a visual delegate
		// then do not display it.
		if (getUiSchemaParser() != null && ScreenDuplicator.isAjaxPlugin(getUiSchemaParser(), getProject(), element.getFileElement())) {
			if (ScreenDuplicator.getAjaxPluginVisualDelegate(element.getFileElement()) == null) {
				return;
			}
		}

		// Display all the children, depth first.
		Vector children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ElementModel child = (ElementModel) children.get(i);
			// First create the screen element of the child.
			child.createScreenElement(false);
			display(child, false);
			// Now add the resultant screen element to the nearest displayed
			// ancestor
			if (isRoot == false) {
				// Get the nearest ancestor will have a screen element
				ElementModel ancestor = element;
				// Walks up past models with no screen element, such as undisplayable wrappers.
				// This loop assumes some ancestor has one; otherwise getParentElement eventually
				// returns null and the loop fails.
				while (ancestor.getScreenElement() == null) {
					ancestor = ancestor.getParentElement();
				}
				if (child.getScreenElement() != null && ancestor.getScreenElement() != null) {
					synchronized (getUiDocument().getDomSynchronizationObject()) {
						try {
							ancestor.getScreenElement().appendChild(child.getScreenElement());
						} catch (Exception ex) {
							ex.printStackTrace();
						} catch (ExceptionInInitializerError ex) {
							ex.printStackTrace();
						}
					}
				}
			} else {
				// Add the content to the screen
				addElementToDesktop(child);
			}
		}
	}

	private boolean canDisplayJspTag(ElementModel model) {
		String nodeName = model.getLocalName();
		String namespace = model.getNamespaceUri();
		if ("http://java.sun.com/JSP/Page".equals(namespace) && "root".equals(nodeName)) {
			return true;
		}
		return false;
	}

	/**
	 * Add the element specified element to the desktop pane component
	 * 
	 * @param element
	 *            The desktop pane content(must have a rootPane)
	 */
	private void addElementToDesktop(ElementModel element) {
		// If the screen element is not null
		if (element.getScreenElement() != null) {
			try {
				Element desktopPane = getDesktopPane();
				Element screenElement = element.getScreenElement();
				synchronized (getUiDocument().getDomSynchronizationObject()) {
					if (screenElement != null)
						desktopPane.appendChild(screenElement);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (ExceptionInInitializerError ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Clear the specified document element and its children.
	 * 
	 * @param element
	 *            The element to clear.
	 */
	private void clear(ElementModel element) {
		// Clear all the children, depth first.
		Vector children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ElementModel child = (ElementModel) children.get(i);
			clear(child);

			// Get the parent
			Element screenElement = child.getScreenElement();
			if (screenElement != null) {
				Element parentElement = screenElement.getParent();
				if (parentElement != null) {
					if (screenElement != null) {
						synchronized (getUiDocument().getDomSynchronizationObject()) {
							parentElement.removeChild(screenElement);
						}
					}
				}
			}
			// Remove the screen element
			child.setScreenElement(null);
			child.setScreenElementID("");
		}
	}

	/**
	 * Adds the model listener to the desired list of listeners
	 * 
	 * @param listener
	 *            The model listener to add
	 */
	public void addModelListener(ModelListener listener) {
		// Each listener is registered at most once; adding it again is ignored.
		if (!fModelListeners.contains(listener)) {
			fModelListeners.addElement(listener);
		}
	}

	/**
	 * Removes the model listener from the list of listeners
	 * 
	 * @param listener
	 *            The model listener to remove
	 */
	public void removeModelListener(ModelListener listener) {
		fModelListeners.removeElement(listener);
	}

	/**
	 * @return the fRootElement
	 */
	public ElementModel getRootElement() {
		return fRootElementModel;
	}

	/**
	 * @param rootElement
	 *            the fRootElement to set
	 */
	public void setRootElement(ElementModel rootElement) {
		fRootElementModel = rootElement;
	}

	/**
	 * @return the fVisualElement
	 */
	public ElementModel getVisualElementModel() {
		return fVisualElementModel;
	}

	/**
	 * @param visualElement
	 *            the fVisualElement to set
	 */
	public void setVisualElementModel(ElementModel visualElement) {
		fVisualElementModel = visualElement;
	}

	/**
	 * Create a new element model at the specified index
	 * 
	 * @param localName
	 *            the local name of the element model
	 * @param namespaceUri
	 *            the namespace URI of the element model
	 * @param prefix
	 *            the namespace prefix of the element model
	 * @param m
	 *            the parent to add the new element model to
	 * @param index
	 *            the index to add the new element model at
	 * @return ElementModel the new element model
	 */
	public ElementModel createElementModel(String localName, String namespaceUri, String prefix, ElementModel m, int index) {
		return createElementModel(localName, namespaceUri, prefix, m, index, false);
	}

	/**
	 * Create a new element model at the specified index
	 * 
	 * @param localName
	 *            the local name of the element model
	 * @param namespaceUri
	 *            the namespace URI of the element model
	 * @param prefix
	 *            the namespace prefix of the element model
	 * @param m
	 *            the parent to add the new element model to
	 * @param index
	 *            the index to add the new element model at
	 * @param addToOutline
	 *            Specifies whether or not the element should be added to the
	 *            outline view
	 * @return ElementModel the new element model
	 */
	public ElementModel createElementModel(String localName, String namespaceUri, String prefix, ElementModel m, int index, boolean addToOutline) {
		// A prefix is applied only when both namespace and prefix are non-empty. A non-null but
		// empty namespace still takes the createElementNS path, and a null namespace creates a
		// non-namespaced element.
		org.w3c.dom.Element newElement = null;
		if (namespaceUri != null && namespaceUri.length() != 0 && prefix != null && prefix.length() != 0) {
			newElement = _fileDocument.createElementNS(namespaceUri, localName);
			newElement.setPrefix(prefix);
		} else if (namespaceUri != null)
			newElement = _fileDocument.createElementNS(namespaceUri, localName);
		else
			newElement = _fileDocument.createElement(localName);
		return createElementModel(newElement, m, index, addToOutline);
	}

	/**
	 * Creates a new element model at the specified index
	 * 
	 * @param localName
	 *            the local name of the element model
	 * @param m
	 *            the parent to add the new element model to
	 * @param index
	 *            the index to add the new element model at
	 * @return ElementModel the new element model
	 */
	public ElementModel createElementModel(String localName, ElementModel m, int index) {
		org.w3c.dom.Element newElement = _fileDocument.createElement(localName);
		return createElementModel(newElement, m, index);
	}

	/**
	 * Creates a new element model
	 * 
	 * @param element
	 *            the file element to add
	 * @param m
	 *            the parent to add the new element model to
	 * @return ElementModel the new element model
	 */
	public ElementModel createElementModel(org.w3c.dom.Element element, ElementModel m) {
		// Integer.MAX_VALUE is outside any child index, so the element is appended at the end.
		return createElementModel(element, m, Integer.MAX_VALUE);
	}

	/**
	 * Creates a new element model at the specified index
	 * 
	 * @param element
	 *            the file element to add
	 * @param m
	 *            the parent to add the new element model to
	 * @param index
	 *            the index to add the new element model at
	 * @return ElementModel the new element model
	 */
	public ElementModel createElementModel(org.w3c.dom.Element element, ElementModel m, int index) {
		return createElementModel(element, m, index, false);
	}

	/**
	 * Creates a new element model at the specified index
	 * 
	 * @param element
	 *            the file element to add
	 * @param m
	 *            the parent to add the new element model to
	 * @param index
	 *            the index to add the new element model at
	 * @param addToOutline
	 *            Specifies whether or not the element should be added to the
	 *            outline view
	 * @return ElementModel the new element model
	 */
	public ElementModel createElementModel(org.w3c.dom.Element element, ElementModel m, int index, boolean addToOutline) {
		return createElementModel(element, m, index, addToOutline, true);
	}

	/**
	 * Creates a new element model at the specified index
	 * 
	 * @param element
	 *            the file element to add
	 * @param m
	 *            the parent to add the new element model to
	 * @param index
	 *            the index to add the new element model at
	 * @param addToOutline
	 *            Specifies whether or not the element should be added to the
	 *            outline view
	 * @param checkBorderLayout
	 *            Specifies whether to call checkForBorderLayoutChange() in
	 *            ElementModel
	 * @return ElementModel the new element model
	 */
	public ElementModel createElementModel(org.w3c.dom.Element element, ElementModel m, int index, boolean addToOutline, boolean checkBorderLayout) {
		// Create a new element model
		ElementModel newModel = new ElementModel(element, null, this);
		if (m != null) {
			// Insert the file element before the child currently at index
			Vector children = m.getChildren();
			int countChildren = (children != null) ? children.size() : 0;
			if (index >= 0 && index < countChildren) {
				ElementModel em = (ElementModel) children.get(index);
				org.w3c.dom.Element fileElement = m.getFileElement();
				if (fileElement != null) {
					NodeList nodeList = fileElement.getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node n = nodeList.item(i);
						if (n.isSameNode(em.getFileElement())) {
							m.getFileElement().insertBefore(element, n);
							break;
						}
					}
				}
			} else
				m.getFileElement().appendChild(element);
			newModel.setParentElement(m);
			// Special handling for border layout
			if (checkBorderLayout) {
				// A cancel of the border layout prompt in checkForBorderLayoutChange makes the
				// undo action undo when finished.
				int value = m.checkForBorderLayoutChange(newModel);
				// If the border layout change was cancelled, trap the undo stack
				if (value == ElementModel.BORDER_LAYOUT_CANCEL)
					getUndoRedoAction().undoWhenFinished();
			}
		}

		// Dom 1 model
		newModel.createScreenElement(true);

		// Load the children of the new element model as well
		loadChildren(newModel);

		// DOM 2 Model
		if (m != null) {
			m.insertChildAt(newModel, index, false);
			if (addToOutline) {
				// We need to only refresh this node
				fireRefreshComponent(m);
			}
		}

		return newModel;
	}

	/**
	 * Creates a new element model at the specified index.
	 */
	public ElementModel createElementModel(org.w3c.dom.Element element, Element screenDup, ElementModel m, int index) {
		ElementModel newModel = loadElementModel(element, screenDup, null);
		if (m != null)
			m.insertChildAtInternal(newModel, index, false, true);
		return newModel;
	}

	/**
	 * Load the specified document element and children into the visual editor.
	 */
	private ElementModel loadElementModel(org.w3c.dom.Element documentElement, Element screenElement, ElementModel parent) {
		Assert.isNotNull(documentElement);
		Assert.isNotNull(screenElement);
		ElementModel newElementModel = new ElementModel(documentElement, parent, this);
		newElementModel.setScreenElement(screenElement);
		NodeList childNodes = documentElement.getChildNodes();
		// File element children and screen children are paired by position. Non-element file nodes
		// are skipped, but a non-Element screen child still uses up a pairing slot, and file
		// children left over after the screen children run out get no model.
		List screenChildNodes = screenElement.getChildren();
		Iterator itr = screenChildNodes.iterator();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			// if node instanceof Element
			if (node instanceof org.w3c.dom.Element) {
				org.w3c.dom.Element element = (org.w3c.dom.Element) node;
				if (itr.hasNext()) {
					Object obj = itr.next();
					// if obj instanceof Element
					if (obj instanceof Element) {
						ElementModel newChildElementModel = loadElementModel(element, (Element) obj, newElementModel);
						newElementModel.insertChildAtInternal(newChildElementModel, -1, false, false);
					}
				}
			}
		}
		return newElementModel;
	}

	/**
	 * This method changes the component, all components in Vector
	 * slectedElements recieve the attribute change
	 * 
	 * @param attrName
	 *            The attribute to change
	 * @param newValue
	 *            The attribute value
	 */
	public void changeComponentAttribute(String attrName, String newValue) {
		for (int i = 0; i < fSelectedElements.size(); i++) {
			changeComponentAttribute(fSelectedElements.get(i), attrName, newValue);
		}
	}

	/**
	 * Calls change attribute in ElementModel class
	 * 
	 * @param attrName
	 *            Value that you are changing
	 * @param newValue
	 *            The new attribute value
	 * @param model
	 *            The element model
	 */
	public void changeComponentAttribute(ElementModel model, String attrName, String newValue) {
		// The old value is read before the change so listeners such as undo can restore it.
		String oldValue = model.getAttribute(attrName);
		model.setAttribute(attrName, newValue);
		fireAttributeChanged(model, attrName, newValue, oldValue);
	}

	/**
	 * This method will add an nxml root element to the file if the root is
	 * neither nxml nor xal.
	 */
	@SuppressWarnings("deprecation")
	public void addNxmlRootElement() {
		// Get the root element model to determine if there is already an nxml
		// element
		ElementModel oldRoot = getRootElement();
		if (oldRoot == null)
			return;
		String localName = oldRoot.getLocalName();
		// If this is already a root elemnt
		if (localName.equals("nxml") || localName.equals("xal"))
			return;
		// Create the nxml file document element
		org.w3c.dom.Element docElement = _fileDocument.createElement("nxml");
		ElementModel newRoot = new ElementModel(docElement, null, this);

		// Notify listeners that the old root element was removed
		fireElementRemoved(oldRoot, null);

		// Create and append the new root element model
		newRoot.appendChild(oldRoot, true);
		fRootElementModel = newRoot;
		// For find and replace
		setElementModelByFileElement(docElement, fRootElementModel);
		// Notify listeners that the new root element was added
		fireElementAdded(fRootElementModel, null);
	}

	/**
	 * This method will add an xal root element to the file if the root is
	 * neither nxml nor xal.
	 */
	@SuppressWarnings("deprecation")
	public void addXALRootElement() {
		// Get the root element model to determine if there is already an xal
		// element
		ElementModel oldRoot = getRootElement();
		if (oldRoot == null)
			return;
		String localName = oldRoot.getLocalName();
		// If this is already a root elemnt
		if (localName.equals("nxml") || localName.equals("xal"))
			return;
		// Create the xal file document element
		org.w3c.dom.Element docElement = _fileDocument.createElement("xal");
		ElementModel newRoot = new ElementModel(docElement, null, this);

		// Notify listeners that the old root element was removed
		fireElementRemoved(oldRoot, null);

		// Create and append the new root element model
		newRoot.appendChild(oldRoot, true);
		fRootElementModel = newRoot;
		// For find and replace
		setElementModelByFileElement(docElement, fRootElementModel);
		// Notify listeners that the new root element was added
		fireElementAdded(fRootElementModel, null);
	}

	/**
	 * Maps an outline node to the model to highlight in the design view. Structural nodes map to
	 * their own model, except that an iterator maps to its first child when that child has a
	 * screen element. Root and expanded nodes defer to their outline parent, and other objects
	 * give null.
	 */
	private ElementModel getVisualSelection(Object obj) {
		ElementModel visualModel = null;
		if (obj instanceof StructuralContentOutlineObject) {
			StructuralContentOutlineObject oc = (StructuralContentOutlineObject) obj;
			ElementModel m = oc._element;
			// Special handling for Iterator tag...
			// if iterator tag child get as visual selection
			if ("iterator".equals(NodeUtil.getLocalName(m.getFileElement()))) {
				if (m.getChildren() != null && m.getChildren().size() > 0) {
					ElementModel child = m.getChildAt(0);
					if (child != null && child.getScreenElement() != null) {
						return child;
					}
				}
			}

			return m;
		} else if (obj instanceof RootContentOutlineObject) {
			RootContentOutlineObject rc = (RootContentOutlineObject) obj;
			Object parent = rc._parent;
			visualModel = getVisualSelection(parent);
		} else if (obj instanceof ExpandedComponentOutlineObject) {
			ExpandedComponentOutlineObject ec = (ExpandedComponentOutlineObject) obj;
			Object parent = ec._parent;
			visualModel = getVisualSelection(parent);
		}
		return visualModel;
	}

	/**
	 * This method will set the selections in both the design and outline views.
	 * Note that the structured selection passed to this method contains outline
	 * objects, not the Node that is part of a DOMTree
	 * 
	 * @param selection
	 *            the structured selection to set in the design and outline view
	 * @return the selected element models
	 */
	public Vector<ElementModel> selectionChanged(StructuredSelection selection) {
		// Get the selection
		Object[] selectedElements = selection.toArray();
		Vector visualSelections = new Vector();
		Vector outlineSelections = new Vector();
		for (int i = 0; i < selectedElements.length; i++) {
			Object obj = selectedElements[i];
			// Setup for visual editor selection
			ElementModel visualSelectedObject = getVisualSelection(obj);
			if (visualSelectedObject != null) {
				visualSelections.addElement(visualSelectedObject);
			}
			// Setup for outline editor selection
			if (obj instanceof ContentOutlineObject) {
				ElementModel outlineEm = ((ContentOutlineObject) obj)._element;
				if (outlineEm != null) {
					// Only keep outline selections that also have a visual
					// selection
					if (visualSelectedObject != null)
						outlineSelections.add(outlineEm);
				}
			}
		}
		// Set in visual editor
		VisualEditor ve = getClientSession().getDisplayService().getVisualEditor();
		Vector selectedVe = new Vector();
		// Convert between screen elements and element models

		for (int i = 0; i < visualSelections.size(); i++) {
			Element sElement = getScreenElementByElementModel((ElementModel) visualSelections.get(i));
			if (sElement != null)
				selectedVe.add(sElement);
		}
		// Outline-only selections still go to the site even when no visual editor is available.
		if (ve != null) {
			if (selectedVe.isEmpty())
				ve.clearSelection();
			else
				ve.selectComponents(selectedVe);
		}
		setSelectedElement(outlineSelections);
		// Return the outline selections
		return fSelectedElements;
	}

	/**
	 * This method will set the selections in both the design and outline views
	 * for the specified element models.
	 * 
	 * @param v
	 *            The elment models to set selected
	 * @return The vector contain the selected element models
	 */
	public Vector<ElementModel> selectionChanged(Vector<ElementModel> v) {
		// Set in visual editor
		VisualEditor ve = getClientSession().getDisplayService().getVisualEditor();
		// Models with no mapped screen element are left out of the visual selection but still kept
		// in the outline selection.
		Vector selectedVe = new Vector(v.size());
		// Convert between screen elements and element models
		for (int i = 0; i < v.size(); i++) {
			Element sElement = getScreenElementByElementModel(v.get(i));
			if (sElement != null)
				selectedVe.add(sElement);
		}
		if (ve != null) {
			if (selectedVe.isEmpty())
				ve.clearSelection();
			else
				ve.selectComponents(selectedVe);
		}

		// Setup for outline editor selection
		setSelectedElement(v);
		// Return the outline selections
		return fSelectedElements;
	}

	/**
	 * Notifies the listeners that a node has been added
	 * 
	 * @param node
	 *            The added node
	 * @param parent
	 *            if null add as root
	 */
	public void fireNodeAdded(Node node, ElementModel parent) {
		// While blocked, all notifications are dropped rather than queued, so listeners miss those
		// changes entirely.
		if (fBlockModelListeners == true)
			return;
		// Listeners never see the design desktop pane as a parent; additions made directly under
		// it are reported against the root element model instead.
		if (parent == fDesktopPaneElementModel)
			parent = fRootElementModel;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).componentAdded(node, parent);
		}
	}

	/**
	 * Notifies the listeners that a node has been removed
	 * 
	 * @param node
	 * @param parent
	 */
	public void fireNodeRemoved(Node node, ElementModel parent) {
		if (fBlockModelListeners == true)
			return;
		if (parent == fDesktopPaneElementModel)
			parent = fRootElementModel;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).componentRemoved(node, parent);
		}
	}

	/**
	 * This method will fire the component added to the model.
	 * 
	 * @param em
	 * @param parent
	 */
	public void fireElementAdded(ElementModel em, ElementModel parent) {
		if (fBlockModelListeners == true)
			return;
		if (parent == fDesktopPaneElementModel)
			parent = fRootElementModel;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).componentAdded(em, parent);
		}
	}

	/**
	 * This method will fire the component deleted from the model
	 * 
	 * @param em
	 * @param parent
	 */
	public void fireElementRemoved(ElementModel em, ElementModel parent) {
		// Unlike the add notifications, removals keep the desktop pane as parent when one is
		// passed in, so listeners may receive it here.
		if (fBlockModelListeners == true)
			return;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).componentRemoved(em, parent);
		}
	}

	/**
	 * This method will call the componentsRemoved method for each listener
	 * 
	 * @param v
	 *            The vector containing element models to delete
	 * @param parent
	 *            The parent of the elements to delete
	 */
	public void fireElementsRemoved(Vector<ElementModel> v, ElementModel parent) {
		if (fBlockModelListeners == true)
			return;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).componentsRemoved(v, parent);
		}
	}

	/**
	 * @param blockInputListeners
	 */
	public void setBlockModelListeners(boolean blockInputListeners) {
		fBlockModelListeners = blockInputListeners;
	}

	public boolean isBlockModelListeners() {
		return fBlockModelListeners;
	}

	/**
	 * This method will set the attribute change for the node
	 * 
	 * @param node
	 * @param name
	 * @param value
	 * @param oldValue
	 */
	public void fireAttributeChanged(ElementModel node, String name, String value, String oldValue) {
		if (fBlockModelListeners == true)
			return;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).componentAttributeChanged(node, name, value, oldValue);
		}
	}

	/**
	 * @param em
	 */
	public void fireRefreshComponent(ElementModel em) {
		if (fBlockModelListeners == true)
			return;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).refreshComponent(em);
		}
	}

	public void fireSelectionChanged() {
		if (fBlockModelListeners == true)
			return;
		for (int i = 0; i < fModelListeners.size(); i++) {
			fModelListeners.get(i).selectionChanged(fSelectedElements);
		}
	}

	/**
	 * @return the fSelectedElement
	 */
	public Vector<ElementModel> getSelectedElement() {
		return fSelectedElements;
	}

	/**
	 * This method sets the selected element and then fires changes to all
	 * listeners This is where the listeners selection change get fired
	 * 
	 * @param v
	 *            The selected elements
	 */
	public void setSelectedElement(final Vector<ElementModel> v) {
		// The vector is stored as given, not copied, so a caller that later changes it also
		// changes the designer's selection. clearSelection passes the shared EMPTY_SELECTION,
		// which must therefore never be modified.
		fSelectedElements = v;
		final Display display = ObnonorDesignerPlugin.getStandardDisplay();
		// Workbench selection providers must be driven from the SWT display thread; calls from any
		// other thread are queued with asyncExec and run later, so listeners may observe the new
		// fSelectedElements before the site selection is updated.
		if (display.getThread() == Thread.currentThread())
			setSiteSelection(v);
		else {
			display.asyncExec(new Runnable() {
				public void run() {
					setSiteSelection(v);
				}
			});
		}
	}

	private void setSiteSelection(Vector<ElementModel> v) {
		// Assumes the editor site is also a workbench part site and that its selection provider is
		// set.
		IWorkbenchPartSite site = (IWorkbenchPartSite) fObnonorXmlEditor.getEditorSite();
		ISelectionProvider provider = site.getSelectionProvider();
		provider.setSelection(new StructuredSelection(v));
		fireSelectionChanged();
	}

	/**
	 * This method clears all listener selections
	 */
	public void clearSelection() {
		setSelectedElement(EMPTY_SELECTION);
	}

	/**
	 * Convenience method for getting the first selected element.
	 * 
	 * @return The element that was selected first.
	 */
	public ElementModel getFirstSelectedElement() {
		// Returns null on an empty selection, never throws.
		if (fSelectedElements.size() == 0)
			return null;
		return fSelectedElements.get(0);
	}

	/**
	 * @return the fIsDirty
	 */
	public boolean isDirty() {
		return fIsDirty;
	}

	/**
	 * @param isDirty
	 *            the fIsDirty to set
	 */
	public void setDirty(boolean isDirty) {
		fIsDirty = isDirty;
	}

	/**
	 * Groups the selemented elements, fSelectedElement share the same parent
	 */
	public void group() {
		SelectionHandler.group(this);
	}

	/**
	 * Splits groups into individual elements
	 */
	public void ungroup() {
		SelectionHandler.ungroup(this);
	}

	/**
	 * Splits groups into individual elements then places them back in proper
	 * group
	 */
	public void regroup() {
		SelectionHandler.regroup(this);
	}

	/**
	 * @return the oldGroups
	 */
	public Vector<Group> getOldGroups() {
		return fOldGroups;
	}

	public ClientSession getClientSession() {
		return fClientSession;
	}

	/**
	 * @return Returns the document.
	 */
	public com.obnonor.xml.Document getUiDocument() {
		// Fails when the designer was built without a client session, as with the one-argument
		// constructor.
		return fClientSession.getDocumentRegistry().getUiDocument();
	}

	public ErrorMessageHandler getErrorMessageHandler() {
		return fErrorMessageHandler;
	}

	public void setErrorMessageHandler(ErrorMessageHandler errorMessageHandler) {
		fErrorMessageHandler = errorMessageHandler;
	}

	public MenuEnablementHandler getMenuEnablementHandler() {
		return fMenuEnablementHandler;
	}

	public void setMenuEnablementHandler(MenuEnablementHandler menuEnablementHandler) {
		fMenuEnablementHandler = menuEnablementHandler;
	}

	/**
	 * @param obnonorXmlEditor
	 *            the fObnonorXmlEditor to set
	 */
	public void setObnonorXmlEditor(ObnonorXmlEditor obnonorXmlEditor) {
		fObnonorXmlEditor = obnonorXmlEditor;
	}

	/**
	 * @return the fObnonorXmlEditor
	 */
	public ObnonorXmlEditor getObnonorXmlEditor() {
		return fObnonorXmlEditor;
	}

	/**
	 * @return the fClipBoard
	 */
	public Clipboard getClipBoard() {
		return fClipBoard;
	}

	/**
	 * Get the fUndoRedoAction for this designer where this designer's undo/redo
	 * operations are placed
	 * 
	 * @return the action
	 */
	public UndoRedoAction getUndoRedoAction() {
		return fUndoRedoAction;
	}

	public void freezeUiUpdates(boolean freeze) {
		// Temporarily stop refreshing the display
		getClientSession().getDisplayService().freezeUiUpdates(freeze);
	}

	public Point getLocationFromTop(Element ele) {
		return fClientSession.getDisplayService().getLocationFromTop(ele);
	}

	public Rectangle getBounds(Element ele) {
		return fClientSession.getDisplayService().getBounds(ele);

	}

	/**
	 * Returns the element model associated with the specified screen element
	 * 
	 * @param screenElement
	 *            Screen element
	 * @return Element model associated with the specified screen element
	 */
	public ElementModel getElementModelByScreenElement(Element screenElement) {
		// Null keys are filtered out here because Hashtable throws on a null lookup key.
		if (screenElement != null)
			return fScreenElementToElementModel.get(screenElement);
		else
			return null;
	}

	/**
	 * Returns the screen element associated with the specified element model
	 * 
	 * @param elementModel
	 *            Element model
	 * @return Screen element associated with the specified element model
	 */
	public Element getScreenElementByElementModel(ElementModel elementModel) {
		if (elementModel != null)
			return fElementModelToScreenElement.get(elementModel);
		else
			return null;
	}

	/**
	 * Returns the element model associated with the specified file element
	 * 
	 * @param fileElement
	 *            File element
	 * @return Element model associated with the specified file element
	 */
	public ElementModel getElementModelByFileElement(org.w3c.dom.Element fileElement) {
		if (fileElement != null)
			return fFileElementToElementModel.get(fileElement);
		else
			return null;
	}

	/**
	 * Creates a mapping between an element model and its associated screen
	 * element
	 * 
	 * @param screenElement
	 *            Screen element
	 * @param elementModel
	 *            Element model
	 */
	public void setElementModelByScreenElement(Element screenElement, ElementModel elementModel) {
		// Both directions are written together so the two tables stay inverse. An old entry for a
		// replaced screen element is not removed from the reverse table.
		fScreenElementToElementModel.put(screenElement, elementModel);
		fElementModelToScreenElement.put(elementModel, screenElement);
	}

	/**
	 * @param fileElement
	 *            The fileElement to set
	 * @param elementModel
	 *            The elementModel to set for the element
	 */
	public void setElementModelByFileElement(org.w3c.dom.Element fileElement, ElementModel elementModel) {
		fFileElementToElementModel.put(fileElement, elementModel);
	}

	/**
	 * This is the placeholder desktop pane element model.
	 * 
	 * @return The desktop pane element model
	 */
	public ElementModel getDesktopPaneElementModel() {
		return fDesktopPaneElementModel;
	}

	/**
	 * Only direct children of the ui document root are searched.
	 */
	public Element getRootPane() {
		Element uiDomRoot = getUiDocument().getRootElement();
		for (int i = 0; i < uiDomRoot.getChildCount(); i++) {
			Object obj = uiDomRoot.getChildAt(i);
			if (obj instanceof Element) {
				if (((Element) obj).getLocalName().equals("rootPane")) {
					return (Element) obj;
				}
			}
		}
		return null;
	}

	/**
	 * @return Returns the _fileDocument.
	 */
	public Document getFileDocument() {
		return _fileDocument;
	}

	/**
	 * @return the fSelectionDecorator
	 */
	public SelectionDecorator getSelectionDecorator() {
		return fSelectionDecorator;
	}

	/**
	 * @param selectionDecorator
	 *            the fSelectionDecorator to set
	 */
	public void setSelectionDecorator(SelectionDecorator selectionDecorator) {
		fSelectionDecorator = selectionDecorator;
	}

	// Map the desktop pane to its element model
	private void addDesktopToScreenElements() {
		Element desktopPane = getUiDocument().getElementById(getDesktopPaneId());
		// If the desktoppane is found
		if (desktopPane != null && fDesktopPaneElementModel != null) {
			fScreenElementToElementModel.put(desktopPane, fDesktopPaneElementModel);
			fElementModelToScreenElement.put(fDesktopPaneElementModel, desktopPane);
		}
	}

	public IProject getProject() {
		return fProject;
	}

	public void setProject(IProject project) {
		fProject = project;
	}

	/**
	 * Get the elements by tag name from the file document.
	 * 
	 * @param ns
	 *            the namespace
	 * @param localName
	 *            The target local name
	 * @return The list of elements,
	 */
	public List<org.w3c.dom.Element> getElementsByTagName(String ns, String localName) {
		LinkedList<org.w3c.dom.Element> elements = new LinkedList<org.w3c.dom.Element>();
		String stepName = XPathUtil.getXPathStepName(ns, localName);

		// The // step matches at any depth in the file document. Only element nodes are kept, in
		// XPath result order.
		NodeList nodes = XPathUtil.evaluate("//" + stepName, _fileDocument);
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof org.w3c.dom.Element) {
				elements.add((org.w3c.dom.Element) node);
			}
		}
		return elements;
	}

	/**
	 * Get the element with the specified ID.
	 * 
	 * @param targetId
	 *            The target id
	 * @return The element if found null otherwise
	 */
	public org.w3c.dom.Element getElementsByID(String targetId) {
		return NodeUtil.getElementById(_fileDocument, targetId);
	}

	/**
	 * Gets the ui syntax of open xml file on behalf of which designer is
	 * dealing.
	 * 
	 * @return: UI Syntax
	 */
	public UISyntaxType getUiSyntax() {
		return ObnonorProjectSettings.getProjectUiSyntaxType(getProject());
	}

	/**
	 * Get the namespace for the mcoid(localName) based on ui syntax type.
	 */
	public String getMcoNamespace() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			return "http://obnonor.com/mco";
		} else {
			return "http://openxal.org/core/mco";
		}
	}

	/**
	 * Get the prefix for the mcoid(localName) from preference. When there is no
	 * prefix, use mco as default prefix.
	 * 
	 * @return: prefix for the mcoid
	 */
	public String getMcoPrefix() {
		// Blank or missing preferences fall back to the built-in prefix; nxml and xal projects
		// read separate preference keys.
		if (getUiSyntax() == UISyntaxType.NXML) {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("mco_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "mco";
			}
			return prefix;
		} else {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("xal_mco_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "mco";
			}
			return prefix;
		}
	}

	/**
	 * Get the namespace for the macro definitions based on ui syntax type.
	 */
	public String getMacroNamespace() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			return "http://obnonor.com/macro";
		} else {
			return "http://openxal.org/core/macro";
		}
	}

	/**
	 * Get the prefix for the macro(localName) from preference. When there is no
	 * prefix, use macro as default prefix.
	 * 
	 * @return: prefix for the macro
	 */
	public String getMacroPrefix() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("macro_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "macro";
			}
			return prefix;
		} else {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("xal_macro_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "macro";
			}
			return prefix;
		}
	}

	/**
	 * Get the namespace for the xinclude definitions based on ui syntax type.
	 */
	public String getXincludeNamespace() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			return "http://obnonor.com/xinclude";
		} else {
			return "http://openxal.org/core/xinclude";
		}
	}

	/**
	 * Get the prefix for the xinclude(localName) from preference. When there is
	 * no prefix, use xi as default prefix.
	 * 
	 * @return: prefix for the xinclude
	 */
	public String getXIncludePrefix() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("xinclude_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "xi";
			}
			return prefix;
		} else {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("xal_xinclude_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "xi";
			}
			return prefix;
		}
	}

	/**
	 * Get the namespace for xmodify based on ui syntax type.
	 */
	public String getXModifyNamespace() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			return "http://obnonor.com/xupdate";
		} else {
			return "http://openxal.org/core/xmodify";
		}
	}

	/**
	 * Get the prefix for xmodify(localName) from preference. When there is no
	 * prefix, use xu (nxml) or xm (xal) as default prefix.
	 * 
	 * @return: prefix for the xmodify
	 */
	public String getXModifyPrefix() {
		if (getUiSyntax() == UISyntaxType.NXML) {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("xupdate_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "xu";
			}
			return prefix;
		} else {
			String prefix = ObnonorPreferences.getPreferenceStore().getString("xal_xmodify_namespace_prefix");
			if (prefix == null || prefix.trim().length() == 0) {
				prefix = "xm";
			}
			return prefix;
		}
	}

	/**
	 * Gets the tag delimiter for open xml file on behalf of which designer is
	 * dealing.
	 * 
	 * @return: Tag Delimiter
	 */
	public String getTagDelimiter() {
		return ObnonorProjectSettings.getTagDelimiter(fProject);
	}

	/**
	 * Gets the Supported namespace for open xml file on behalf of which
	 * designer is dealing.
	 * 
	 * @return: Supported namespace
	 */
	public String getSupportedNamespace() {
		return ObnonorProjectSettings.getProjectNamespace(getProject());
	}

	/**
	 * The document root's namespace is tried first and the visual root's file element second. This
	 * fails if neither gives a parser and no visual root is set.
	 */
	public SchemaParser getUiSchemaParser() {
		org.w3c.dom.Element uiElement = null;
		if (getRootElement() != null) {
			uiElement = getRootElement().getFileElement();
		}
		SchemaParser schemaParser = getSchemaParser(uiElement);
		if (schemaParser == null) {
			schemaParser = getSchemaParser(getVisualElementModel().getFileElement());

		}
		return schemaParser;
	}

	private SchemaParser getSchemaParser(org.w3c.dom.Element uiElement) {

		SchemaParser schemaParser = null;
		IProject project = getProject();
		if (project == null) {
			return null;
		}

		// A non-blank namespace selects the schema directly; otherwise the project's natures and
		// platform version decide.
		if (uiElement != null && uiElement.getNamespaceURI() != null && uiElement.getNamespaceURI().trim().length() != 0) {
			schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser(uiElement.getNamespaceURI());
		} else {
			try {
				if (project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature")
						|| project.hasNature("com.obnonor.plugin.obnonorPluginProject")) {
					int versionComparison = 0;
					if (project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature")) {
						versionComparison = ObnonorProject.create(project).getObnonorProjectSettings().compareVersion("4", "5", "1");
					} else {
						PluginProjectSettings settings = PluginProjectSettings.getInstance(project);
						versionComparison = ObnonorProjectSettings.compareVersion(settings.getPlatformDirectory(), "4", "5", "1");
					}
					// Below version 4.5.1 the Obnonor xml schema is always used. From 4.5.1 on,
					// only an nxml root uses it and everything else uses the openxal java ui
					// schema.
					if (versionComparison < 0) {
						schemaParser = SchemaManager.getSchemaRepository(project).getObnonorXmlSchema();
					} else if (versionComparison >= 0) {
						if (uiElement != null && "nxml".equals(NodeUtil.getLocalName(uiElement)))
							schemaParser = SchemaManager.getSchemaRepository(project).getObnonorXmlSchema();
						else
							schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://openxal.org/ui/java");
					}
				} else if (project.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
					schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://openxal.org/ui/html");
				}
			} catch (CoreException e) {
				return null;
			} catch (Exception e) {
				return null;
			}
		}
		return schemaParser;
	}

}

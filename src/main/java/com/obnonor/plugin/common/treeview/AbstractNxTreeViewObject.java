package com.obnonor.plugin.common.treeview;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.properties.ObnonorPropertyObject;
import com.obnonor.designer.properties.NxPropertySource;
import com.obnonor.designer.properties.PropertyManager;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AbstractNxTreeViewObject.
 * The base abstract class for view objects used in the NxTreeView.
 * 
 * Each plug-in can add objects to this tree view by extending AbstractNxTreeViewObject.
 * 
 * We have 3 different object view types:
 * <b>RootNxTreeViewObject</b> is the root object in the tree. 
 * <b>CategoryNxTreeViewObject</b> which implements a group of similar objects which are separated under a specific tree node. 
 * <b>NxElementTreeViewObject</b> which implements an object that is used for every xml component in the application xml-files which was added to the NxTreeView.
 * For example such components can be: ser-service, pop3-incoming etc.
 */
public abstract class AbstractNxTreeViewObject implements IActionFilter, IAdaptable, IPropertySource {

	/** The treeViewContributor which added current tree view object. */
	protected NxTreeViewContributor treeViewContributor;

	/** The element represented by this object. */
	protected ElementModel _element = null;

	/** The parent of current object. */
	protected AbstractNxTreeViewObject _parent = null;

	/** The children of current object. */
	protected Vector<Object> _children = new Vector<Object>();

	/** The path to the application xml file, where current object was defined. */
	protected String _filePath = null;

	/** The name of the application xml file, where current object was defined. */
	protected String _fileName = null;

	/** Reference to the project's designer. */
	protected Designer _designer = null;

	/** The id of current object in the tree view. */
	protected String _id = null;

	/** The label which will be displayed under this element in the tree view. */
	protected String _labelText = null;

	/** The image of the element. */
	protected Image _image = null;

	/** Defines if current object is global element or is defined in a local application xml file. */
	protected boolean isGlobal = false;

	/**
	 * Logger for this class
	 */
	private static Logger log = LogFactory.getLog(AbstractNxTreeViewObject.class.getName());

	/**
	 * This method is needed so that we can access properties in Property View.
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class key) {
		// Only these three adapter types are served; any other key yields null, so the Properties
		// view sees this object itself as its property source.
		if (key == IPropertySource.class)
			return this;

		if (key == ElementModel.class)
			return _element;

		if (key == Image.class)
			return _image;

		return null;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		PropertyManager manager = PropertyManager.getInstance();

		// Category and root objects carry no element, so they show an empty property sheet instead
		// of failing on a null element.
		if (_element == null)
			return new IPropertyDescriptor[0];

		String localName = _element.getLocalName();
		String namespaceUri = _element.getNamespaceUri();

		// MCO elements are recognised by both local name and namespace; an element named "mco" in
		// another namespace takes the generic descriptor path below.
		if ("mco".equals(localName) && "http://obnonor.com/mco".equals(namespaceUri))
			return manager.getMcoPropertyDescriptors(_element);

		return manager.getPropertyDescriptors(new NxPropertySource(_element));

	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id) {
		return PropertyManager.getInstance().getPropertyValue(id);
	}

	/**
	 * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public boolean testAttribute(Object target, String name, String value) {
		// Only "hasChildren" is recognised here; subclasses check their own attribute names first
		// and defer to this for the rest.
		if (name.equals("hasChildren"))
			return hasChildren();
		return false;
	}

	/**
	 * Return the id of the current object in the tree view.
	 * 
	 * @return the id of the current object in the tree view.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Set the id of the current object in the tree view.
	 * 
	 * @param id The id to set.
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * Changes specific property value.
	 * 
	 * @param id Property Name/Id.
	 * @param value Property Value to be set.
	 */
	public void setPropertyValue(Object id, Object value) {
		// The id must be a ObnonorPropertyObject, as produced by the descriptors above; any other
		// id type fails this cast.
		ObnonorPropertyObject property = (ObnonorPropertyObject) id;
		String strValue = ""; //$NON-NLS-1$
		// RGB colours are stored as hex strings, and other non-string values fall back to
		// toString(); a null value throws here.
		if (value instanceof RGB)
			strValue = PropertyObject.rgbToHex((RGB) value);
		else if (value instanceof String)
			strValue = (String) value;
		else
			strValue = value.toString();
		setAttribute(property._name, strValue);
	}

	/**
	 * Sets an attribute into current object.
	 * 
	 * @param attributeName The name of the attribute to set.
	 * @param attributeValue The value of the attribute to set.
	 */
	public void setAttribute(String attributeName, String attributeValue) {

		// Requires a designer with a project; a null _designer throws before either update path is
		// tried.
		String projectName = _designer.getProject().getName();
		XPathExpression xPathForElement = getXPathForElement();

		// We try to change the attribute value from the currently opened ObnonorXmlEditor. If there is no such ObnonorXmlEditor
		// we try to change directly in the file using xml parse. In both cases we get the tree view object's corresponding ObnonorXmlEditor / file.
		ObnonorXmlEditor openedEditor = getOpenedEditor();

		// An open editor takes precedence so the change goes through its in-memory model and undo
		// state instead of overwriting the file under it.
		if (openedEditor != null) {

			boolean setAttrFromSelectedElement = false;
			Vector selectedElements = openedEditor.getObnonorVisualEditor().getDesigner().getSelectedElement();

			// If the currently selected element in the opened editor is not the same as the current object's element then try to select
			// that current object's element. We do this by applying the current object's xpath expression to the opened editor's xml file.
			// If we have an element as the result of the xpath evaluation, then we select that element and after that we set the attribute
			// to the element. 
			if ((selectedElements == null) || (selectedElements.size() == 0) || (selectedElements.get(0) != _element)) {
				try {
					Object objAsRoot = xPathForElement.evaluate(openedEditor.getObnonorVisualEditor().getDesigner().getRootElement().getFileElement(),
							XPathConstants.NODE);
					// If the xpath finds no element, the selection is left unchanged and only the
					// editor-side property update below runs.
					if (objAsRoot instanceof Element) {
						Vector selectedElementsInner = new Vector();
						ElementModel elementModelByFileElement = openedEditor.getObnonorVisualEditor().getDesigner().getElementModelByFileElement((Element) objAsRoot);
						if (elementModelByFileElement != null) {
							selectedElementsInner.addElement(elementModelByFileElement);
						}
						// Runs even when no model matches the DOM element, in which case the
						// editor selection is cleared.
						openedEditor.getObnonorVisualEditor().getDesigner().selectionChanged(selectedElementsInner);

						setAttrFromSelectedElement = true;
					}
				} catch (XPathExpressionException e) {
					log.exception("Cannot create xpath expression.", e);
				}
			}

			if (setAttrFromSelectedElement) {
				_element.setAttribute(attributeName, attributeValue);
				treeViewContributor.getTreeViewer().refresh(this, true);

				// Page 1 is switched back to page 0 so the visual page shows the changed
				// attribute.
				if (openedEditor.getActivePage() == 1) {
					openedEditor.setActivePage(0);
				}
			}

			// Runs only when this object's element is, or has just been made, the editor selection.
			if (setAttrFromSelectedElement || ((selectedElements != null) && (selectedElements.size() > 0) && (selectedElements.get(0) == _element))) {
				setPropertyStringValue(attributeName, attributeValue, openedEditor);
			}

			openedEditor.updateIsDirty();
			return;
		}

		// If we get here, that means that we need to change the attribute value 
		// directly in file using xml parse.

		IFile file = _designer.getProject().getFile(_filePath.replaceFirst(projectName, "")); //$NON-NLS-1$

		try {
			Document doc = XmlParser.read(file.getContents());

			Object objAsRoot = xPathForElement.evaluate(doc, XPathConstants.NODE);
			// An xpath that matches nothing leaves both the file and the model unchanged, with
			// nothing logged.
			if (objAsRoot == null) {
				return;
			}

			if (objAsRoot instanceof Element) {
				Element node = (Element) objAsRoot;
				node.setAttribute(attributeName, attributeValue);

				// The whole document is reserialised as UTF-8 and written with FORCE, so it
				// replaces the file even when the workspace copy is out of sync with disk.
				file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(XmlParser.convertDocumentToString(doc))), IResource.FORCE, new NullProgressMonitor());

				// The in-memory element is updated only after the file write succeeds, so a
				// CoreException leaves the tree unchanged.
				_element.setAttribute(attributeName, attributeValue);

				treeViewContributor.getTreeViewer().refresh(this, true);
			}
		} catch (CoreException e) {
			log.exception("Exception while setting property value.", e);
		} catch (XPathExpressionException e) {
			log.exception("Exception while setting property value.", e);
		}
	}

	/**
	 * Return the currently opened {@link ObnonorXmlEditor} for current object.
	 * If the {@link ObnonorXmlEditor} for current object is not opened return null.
	 * 
	 * @return the currently opened {@link ObnonorXmlEditor} for current object.
	 */
	public ObnonorXmlEditor getOpenedEditor() {

		// Editors are matched by resolved IFile rather than by name, using the same
		// project-relative path as setAttribute.
		String projectName = _designer.getProject().getName();
		Iterator iter = DesignerIDEHelper.getAllOpenedObnonorXmlEditors(_designer.getProject()).iterator();

		while (iter.hasNext()) {
			ObnonorXmlEditor editor = (ObnonorXmlEditor) iter.next();
			IFile file = editor.getProject().getFile(_filePath.replaceFirst(projectName, ""));
			if (editor._file.equals(file)) {
				return editor;
			}
		}
		return null;
	}

	/**
	 * Set the attribute to the node depending on the file at the {@link ObnonorXmlEditor}.
	 * 
	 * @param attributeName The name of the attribute to set.
	 * @param attributeValue The value of the attribute to set.
	 * @param editor The current editor. 
	 */
	public void setPropertyStringValue(String attributeName, String attributeValue, ObnonorXmlEditor editor) {
		if (editor != null) {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			if (designer != null) {
				// The property page is detached from the model listeners while the attribute is changed.
				designer.removeModelListener(editor.getPropertyPage());
				designer.changeComponentAttribute(attributeName, attributeValue);
				designer.addModelListener(editor.getPropertyPage());
			}
			editor.updateIsDirty();
		}
	}

	/**
	 * Return the xpath expression for the current element. Depending on where the 
	 * tree view object was added (as a local file element or a global component) it will return the corresponding xpath expression.
	 * 
	 * @return the xpath expression which points to that current node.
	 */
	public abstract XPathExpression getXPathForElement();

	/**
	 * Returns the image path for the current element.
	 * The image path is taken from the <gatherElement> tag whose tag name matches the
	 * current element. If there is none, null is returned and getImage() falls back
	 * to its own lookup.
	 *
	 * @return the image path for the current element.
	 */
	public String getImagePathForElement() {
		// Only "gatherElement" tags are considered, and the first whose tagname equals the
		// element's local name wins. A gatherElement without a tagname attribute throws here.
		IConfigurationElement[] gatherTags = ObnonorProjectInfoManager.getInstance().getGatherTags();
		for (int i = 0; i < gatherTags.length; i++) {
			if (gatherTags[i].getName().equals("gatherElement")) {
				if (gatherTags[i].getAttribute("tagname").equals(_element.getLocalName())) {
					return gatherTags[i].getAttribute("image");
				}
			}
		}
		return null;
	}

	/**
	 * Returns the label for the current tree view object.
	 * The label is taken from the <gatherElement> tag whose tag name matches the
	 * current element. If there is none, null is returned.
	 *
	 * @return the label for the current tree view object.
	 */
	public String getLabelForElement() {
		// Same lookup as getImagePathForElement but reads "label"; requires a non-null _element.
		IConfigurationElement[] gatherTags = ObnonorProjectInfoManager.getInstance().getGatherTags();
		for (int i = 0; i < gatherTags.length; i++) {
			if (gatherTags[i].getName().equals("gatherElement")) {
				if (gatherTags[i].getAttribute("tagname").equals(_element.getLocalName())) {
					return gatherTags[i].getAttribute("label");
				}
			}
		}
		return null;
	}

	/**
	 * Returns the image for the current element.
	 * At first the image path from the 'gatherElement' tag is used, defaulting to
	 * "icons/<element name>.gif" in the given plug-in.
	 * If the image is not found there, the plug-in tag image or a generated tag image is used.
	 *
	 * @param pluginNamespace the id of the plug-in that holds the image
	 * @return the image for the current tree view object.
	 */
	public Image getImage(String pluginNamespace) {
		// The image is created once and cached; objects built with an image, such as categories,
		// never reach this lookup.
		if ((_image == null) && (_element != null)) {
			String imagePath = getImagePathForElement();
			String elementName = _element.getLocalName();

			// A blank path falls back to the convention icons/<local name>.gif; for element
			// "pop3-incoming" this is "icons/pop3-incoming.gif".
			if ((imagePath == null) || (imagePath.trim().length() == 0)) {
				imagePath = "icons/" + elementName + ".gif"; //$NON-NLS-1$ 
			}

			ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginNamespace, imagePath);
			if (desc != null) {
				_image = desc.createImage();
				return _image;
			}
			else {
				// If no descriptor is found, Java plug-in namespaces use the jar's manifest icon
				// and all other elements get a generated tag image.
				if (ScreenDuplicator.isJavaPlugin(_element.getNamespaceUri())) {
					_image = getPluginImage();
				}
				else {
					_image = ObnonorImages.createTagImage(elementName);
				}
			}
		}
		return _image;
	}

	/**
	 * Returns the image of the plugin's element.
	 *
	 * @return	the image for the current tree view object
	 */
	public Image getPluginImage() {
		Image pluginImage = null;
		String namespaceUri = _element.getNamespaceUri();
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(_element.getDesigner().getProject());
		IFile pluginResource = (IFile) PluginInfo.getNamespacePluginJarResource(projectSettings.getPluginFolder(), namespaceUri);
		// With no jar for the namespace, or no matching icon mapping in its manifest, the generic
		// plug-in image is used, so this method never returns null.
		if (pluginResource == null) {
			pluginImage = ObnonorImages._pluginImage;
		}
		else {
			String iconPath = null;

			String pluginJarExactPath = pluginResource.getRawLocation().toOSString();
			try {
				Document pluginManifestDoc = PluginInfo.getPluginManifestDocument(pluginJarExactPath);
				Vector mappings = PluginManifestParser.getMappings(pluginManifestDoc);
				for (int i = 0; i < mappings.size(); i++) {
					Element curElement = (Element) mappings.elementAt(i);
					if (_element.getLocalName().equals(PluginManifestParser.getTagMappingName(curElement))) {
						iconPath = PluginManifestParser.getTagMappingStudioIcon(curElement);
						break;
					}
				}
			} catch (IOException e) {
				log.exception("IOException occured when trying to get image from plugin", e);
			}
			if (iconPath != null) {
				pluginImage = PluginInfo.getPluginTagImage(pluginJarExactPath, iconPath);
			}
			if (pluginImage == null) {
				pluginImage = ObnonorImages._pluginImage;
			}
		}
		return pluginImage;
	}

	/**
	 * Return the label which will be displayed under current element in the tree view.
	 * 
	 * @return the label which will be displayed under current element in the tree view.
	 */
	public String getElementLabel() {
		// A null label is looked up again on every call, because a missing gather label is not
		// cached.
		if (_labelText == null) {
			_labelText = getLabelForElement();
		}
		if (_labelText != null) {
			return _labelText;
		}

		if (_element != null) {
			return _element.getElementLabel();
		}
		return null;
	}

	/**
	 * Return the parent of current element in the tree view.
	 * 
	 * @return the parent of current element in the tree view.
	 */
	public Object getParent() {
		return _parent;
	}

	/**
	 * Return the children of current element in the tree view.
	 * 
	 * @param elementsCountByType Not used.
	 *   
	 * @return the children of current element in the tree view.
	 */
	public Object[] getChildren(Hashtable elementsCountByType) {
		// _children may hold objects that are not tree objects; only AbstractNxTreeViewObject
		// entries are counted and copied, so the array has no gaps.
		int size = getChildrenCount();

		int currentPosition = 0;
		AbstractNxTreeViewObject[] retValues = new AbstractNxTreeViewObject[size];

		for (int i = 0; i < _children.size(); i++) {
			Object curVal = _children.elementAt(i);
			if (curVal instanceof AbstractNxTreeViewObject) {
				retValues[currentPosition] = (AbstractNxTreeViewObject) curVal;
				currentPosition++;
			}
		}

		return retValues;
	}

	/**
	 * Return whether current element in the tree view has children or not.
	 * 
	 * @return whether current element in the tree view has children or not.
	 */
	public boolean hasChildren() {
		// Uses the same filter as getChildrenCount, so this agrees with getChildren(null).length >
		// 0.
		boolean result = false;
		for (int i = 0; i < _children.size(); i++) {
			Object curVal = _children.elementAt(i);
			if (curVal instanceof AbstractNxTreeViewObject) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Return the number of the current element's children in the tree view.
	 *  
	 * @return the number of the current element's children in the tree view.
	 */
	public int getChildrenCount() {
		int result = 0;
		for (int i = 0; i < _children.size(); i++) {
			Object curVal = _children.elementAt(i);
			if (curVal instanceof AbstractNxTreeViewObject) {
				result++;
			}
		}

		return result;
	}

	/**
	 * Add a child object to the children collection of current element in the tree view.
	 * @param command A child object (generally - a tree view object) to add to current element's children.
	 */
	public void addChild(Object command) {
		// Duplicates are skipped, matched by equals(), so adding twice leaves the object only
		// once.
		if (!_children.contains(command)) {
			_children.addElement(command);
		}
	}

	/**
	 * Remove the given tree view object from the children of current element.
	 * 
	 * @param command The tree view object to remove from the children.
	 */
	public void removeChild(Object command) {
		if (_children.contains(command)) {
			_children.removeElement(command);
		}
	}

	/**
	 * Return the element which was used to create current tree view object.
	 * 
	 * @return The element which was used to create current tree view object.
	 */
	public ElementModel getElement() {
		return _element;
	}

	/**
	 * @return the treeViewContributor
	 */
	public NxTreeViewContributor getTreeViewContributor() {
		return treeViewContributor;
	}

	/**
	 * Return the file path of file where current tree view object is defined.
	 * 
	 * @return the file path of file where current tree view object is defined.
	 */
	public String getFilePath() {
		return _filePath;
	}

	/**
	 * Return the designer reference for the project (the project in which the current tree view object is defined).
	 * 
	 * @return the designer reference for the project (the project in which the current tree view object is defined).
	 */
	public Designer getDesigner() {
		return _designer;
	}

	/**
	 * Return whether this object is global element or is defined in a local application xml file. 
	 * 
	 * @return whether this object is global element or is defined in a local application xml file.
	 */
	public boolean isGlobal() {
		return isGlobal;
	}

	/**
	 * Set whether this object is global or not.
	 * 
	 * @param isGlobal The global property of current component. 
	 */
	public void setGlobal(boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	/**
	 * Gives the same project-relative file as setAttribute and getOpenedEditor; requires _filePath
	 * to be set.
	 */
	public IFile getFile() {
		String projectName = _designer.getProject().getName();
		return _designer.getProject().getFile(_filePath.replaceFirst(projectName, "")); //$NON-NLS-1$
	}

	/**
	 * @return the name of the application xml file where current object was defined.
	 */
	public String getFileName() {
		return _fileName;
	}

}

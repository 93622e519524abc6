package com.obnonor.plugin.palette;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.palette.DropContext;
import com.obnonor.common.palette.PaletteTransferObject;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.palette.DesignerDropContext;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Palette payload for a tag of a workspace plugin project; dropping it copies the plugin into the
 * target project if it is not there yet.
 */
public class WorkspacePluginPaletteTransferObject extends PaletteTransferObject {
	private IProject _project = null;
	private String _tagName = null;
	private String namespace = null;

	public WorkspacePluginPaletteTransferObject(IProject project, Element element) {
		super(element);
		_project = project;
		_tagName = PluginManifestParser.getTagMappingName(getElement());
		namespace = getElement().getNamespaceURI();
	}
	
	public IProject getProject() {
		return _project;
	}

	public boolean validateDrop(DropContext propertyNode) {
		// Retrieve the plugin project data
		PluginProject project = PluginProject.getInstance(_project);
		
		// Get the schema parser 
		SchemaParser parser = project.getSchemaParser();
		// Without a schema parser any drop is accepted.
		if (parser == null) {
			// Validate the drop if we do not have a valid parser
			return true;
		}
		
		// The drop is allowed only if the schema lists the tag under the target tag
		return parser.containsElement(propertyNode.getTargetTagName(), _tagName, namespace);
	}

	public int drop(DropContext dropContext) {
		// Copy the plugin into the target project if it isn't a part of it yet
		if(!PluginInfoManager.isPluginInProject(getProject(), dropContext.getProject())) {
			// The user is asked about preloading only when the plugin has to be copied.
			boolean preload = SafeMessageDialog.questionMessage("Obnonor Studio - Preloaded Plugin", "Would you like the plugin \"" + getProject().getName() + "\" to be preloaded?");
			
			// Add/copy plugin to project
			PluginInfoManager.copyPlugin(getProject(), dropContext.getProject(), preload);
		}

		// Add a new element to the document.
		if(dropContext instanceof DesignerDropContext) {
			Document doc = PluginProject.getInstance(_project).getPluginXmlDocument();
			DesignerDropContext designerDropContext = (DesignerDropContext)dropContext;
			// Namespace and prefix come from the plugin's own manifest, not the element's
			// namespace used in validateDrop.
			String namespace = PluginManifestParser.getNamespace(doc);
			String prefix = PluginManifestParser.getNamespacePrefix(doc);
			prefix = PluginManifestParser.calculatePrefix(namespace, prefix);
			ElementModel pe = designerDropContext.getDesigner().createElementModel(_tagName, namespace, prefix, null, designerDropContext.getInsertIndex());
			
			Vector elements = new Vector();
			elements.addElement(pe);
			designerDropContext.setCreatedElements(elements);
		}
		
		// Always returns the same value; the position comes from the context's insert index
		// instead.
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the namespace of the plugin.
	 * @return the namespace declared in the plugin manifest
	 */
	public String getNamespaceUri() {
		PluginProject p = PluginProject.getInstance(getProject());
		Document doc = p.getPluginXmlDocument();
		String namespaceUriString = PluginManifestParser.getNamespace(doc);
		return namespaceUriString;
	}

	public String getTagName() {
		return _tagName;
	}
}

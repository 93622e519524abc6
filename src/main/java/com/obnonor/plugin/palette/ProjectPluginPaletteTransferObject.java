/*
 * Palette template for one tag of a plugin that a project references. The constructor reads the
 * tag name from the tag mapping element, and the namespace URI and prefix from the plugin
 * manifest. validateDrop loads the plugin schema parser on its first call and reuses it after
 * that. drop creates a single element model in the designer, sized from getSize, and returns the
 * insert index it used.
 */
package com.obnonor.plugin.palette;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.palette.DropContext;
import com.obnonor.common.palette.PaletteTransferObject;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.palette.DesignerDropContext;
import com.obnonor.plugin.utils.DataComponentInjector;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectPluginPaletteTransferObject extends PaletteTransferObject {
	private IFile _pluginFile = null;
	private String _tagName = null;
	private SchemaParser _pluginSchemaParser = null;
	private String namespace = null;
	private String namespacePrefix = null;

	public ProjectPluginPaletteTransferObject(IFile pluginFile, Element element) {
		super(element);
		_pluginFile = pluginFile;
		// getElement() gives back the tag mapping element passed to super, so the tag name is read
		// from it.
		_tagName = PluginManifestParser.getTagMappingName(getElement());
		namespace = getNamespaceUri(_pluginFile);
		namespacePrefix = getNamespacePrefix(_pluginFile);
	}

	public boolean validateDrop(DropContext dropContext) {
		// If the document parser is not yet initiated, do so
		
		if (_pluginSchemaParser == null) {
			// If reading the schema throws, the parser stays null, so the next validateDrop call
			// tries to load it again.
			try {
				_pluginSchemaParser = PluginInfo.getPluginSchemaParser(
						_pluginFile.getRawLocation().toOSString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Java plugins and tags without a complex type in the schema can be dropped; so can every
		// tag of a plugin whose schema cannot be read or that has none
		if (ScreenDuplicator.isJavaPlugin(namespace)) {
			return  true;
		} else 	if (_pluginSchemaParser == null || _pluginSchemaParser.getComplexType(_tagName) == null) {
			return true;
		} else {
			return false;
		}
	}

	public int drop(DropContext dropContext) {
		// Integer.MAX_VALUE is what a non-designer drop context gets back, since nothing is
		// inserted for it.
		int index = Integer.MAX_VALUE;
		
		if(dropContext instanceof DesignerDropContext) {
			DesignerDropContext designerDropContext = (DesignerDropContext)dropContext;
			// The result overwrites the namespacePrefix field, so each drop passes the previous
			// drop's result back into calculatePrefix.
			namespacePrefix = PluginManifestParser.calculatePrefix(namespace, namespacePrefix);

			// The index is computed from the tag name and the drop target, is used for the insert,
			// and is also the method's return value.
			index = DataComponentInjector.getInsertIndex(_tagName, designerDropContext.getDropTarget());
			ElementModel pe = designerDropContext.getDesigner().createElementModel(_tagName, namespace, namespacePrefix, null, index);
			pe.setAttribute("width", String.valueOf(getSize().width));
			pe.setAttribute("height", String.valueOf(getSize().height));
			
			Vector elements = new Vector();
			elements.addElement(pe);
			designerDropContext.setCreatedElements(elements);
		}
		
		return index;
	}

	public Dimension getSize() {
		return super.getSize();
	}
	
	public String getTagName() {
		return _tagName;
	}
	
	/**
	 * @param pluginFile the plugin file
	 * @return the plugin manifest document, or null if it could not be read
	 */
	private Document getPluginManifestDocument(IFile pluginFile) {
		Document result = null;
		
		try {
			result = PluginInfo.getPluginManifestDocument(pluginFile.getRawLocation().toOSString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getNamespaceUri(IFile pluginFile) {
		String namespaceUriString = PluginManifestParser.getNamespace(getPluginManifestDocument(pluginFile));
		// For example, "uriA uriB" splits into two parts: an Nxml project takes "uriA" and a Java
		// platform project takes "uriB". A single-token string, or a project of neither kind,
		// keeps the string whole.
		String uriid[] = namespaceUriString.split(" ");
		if(uriid.length != 1) {
			if(ObnonorProject.isNxmlProject(pluginFile.getProject())) {
				namespaceUriString = uriid[0];
			} else if(ObnonorProject.isJavaPlatformProject(pluginFile.getProject())) {
				namespaceUriString = uriid[1];
			}
		}
		return namespaceUriString;
	}
	
	public String getNamespacePrefix(IFile pluginFile) {
		return PluginManifestParser.getNamespacePrefix(getPluginManifestDocument(pluginFile));
	}

}

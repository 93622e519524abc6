/*
 * Decides whether an XML element's local name is a tag that a plugin jar maps for the element's
 * namespace. The element form only extracts the local name and namespace and passes them on. The
 * string form finds the jar for that namespace in the project's plugin folder and scans the jar's
 * plugin mappings for a matching name.
 */
package com.obnonor.visualeditor.element;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;

public class PluginInfoHelper {

	static public boolean isPluginTagName(IProject project, Element xelement) {
		String name = xelement.getLocalName();
		String namespace = xelement.getNamespaceURI();
		return isPluginTagName(project, name, namespace);
	}

	static public boolean isPluginTagName(IProject project, String name,
			String namespace) {
		ObnonorProjectSettings settings = ObnonorProjectSettings
				.getInstance(project);
		IFolder pluginFolder = settings.getPluginFolder();
		IResource pluginJar = PluginInfo.getNamespacePluginJarResource(
				pluginFolder, namespace);
		// If no jar is registered for the namespace, the tag cannot be a plugin tag.
		if (pluginJar == null) {
			return false;
		}
		try {
			String filePath = pluginJar.getRawLocation().toOSString();
			Iterator plugins = PluginInfo.getPluginMappings(filePath).iterator();
			while (plugins.hasNext()) {
				Element xelement = (Element) plugins.next();
				// Each mapping's name attribute is compared exactly with the local name, and the
				// first match ends the search. A read failure of the jar answers false, just like
				// no match.
				String tag = xelement.getAttribute("name");
				if (tag == null) {
					tag = "";
				}
				if (tag.equals(name)) {
					return true;
				}
			}
		} catch (IOException ioe) {
			return false;
		}
		return false;
	}
}

/*
 * Reads the project's reference configuration file, found through the project settings, and turns
 * each "page" element in it into a handler model with scope "project" whose object is the DOM node
 * itself. getHandlers builds a new list on every call; that list stays empty when the file is
 * missing or cannot be read, because any exception is only printed.
 */
package com.obnonor.designer.wizards.event.pagecontainer;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This handler collector reads the project's configuration file and
 * collects each of its page elements as a handler.
 */
public class PageContainerCollector extends BasicHandlerCollector {
	
	protected String[] getCollectTags() {
		return new String[0];
	}
	
	protected String[] getNamespacesForTag(String tag) {
		return new String[1];
	}

	public List<HandlerModel> getHandlers() {		
		List<HandlerModel> handlers = new LinkedList<HandlerModel>();
    	IProject project = designer.getProject();
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		IFile configFile = project.getFile(settings.getRefConfigurationFile());
		if (configFile != null && configFile.exists()) {
			try {
				NodeList pages = XmlParser.readWithException(configFile.getLocation().toOSString())
						.getElementsByTagName("page");
				for (int i = 0; i < pages.getLength(); i++) {
					Node page = pages.item(i);
					HandlerModel model = new HandlerModel();
					model.setScope("project");					
					// The raw node is stored as the handler object; a consumer that casts it to
					// Element, as the method selection page does, relies on getElementsByTagName
					// yielding element nodes only.
					model.setObject(page);
					handlers.add(model);  					
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return handlers;
	}
}

/*
 * Builds the list of service handlers offered to the event wizard from a system-services XML
 * template, using the platform directory's copy when it exists and otherwise the plugin's own.
 * Each element child of the root becomes a project-scoped HandlerModel unless its sinceVersion is
 * newer than the project's platform version or one of its natures does not fit the project. Nature
 * checks use the project nature helpers and project settings; for Java services they also use the
 * deprecation flag of the named class in the JDT model.
 */
package com.obnonor.designer.wizards.event.service;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is responsible for providing service event handlers.
 *
 */
public class ServiceHandlerCollector extends BasicHandlerCollector {

	/**
	 * <p>Returns the tags to collect on XML elements.</p>
	 * 
	 * @return List of tags
	 */
	protected String[] getCollectTags() {
		// No XML element tags are collected for service handlers, since they come from the
		// template file instead.
		return new String[0];
	}
	
	/**
	 * <p>Returns the list of services specific namespaces for handlers of the specified attribute or event.</p>
	 * 
	 * @param tagType - The event or attribute.
	 * 
	 * @return List of Strings
	 */
	protected String[] getNamespacesForTag(String tagType){
		// Returns null rather than an empty array, so no namespaces are supplied for any tag.
		return null;
	}
	
	
	/**
	 * <p>Returns the list of service handlers.</p>
	 * 
	 * @return List of HandlerModel
	 */
	public List<HandlerModel> getHandlers(){
		IProject project = designer.getProject();
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		String pluginSystemServiceFile = settings.getPlatformDirectory() + "templates/system-services.xml"; //$NON-NLS-1$
		File systemServiceFile = new File(pluginSystemServiceFile);
		// The plugin directory's copy is not checked for existence, so a missing template reaches
		// XmlParser.read.
		if (!systemServiceFile.exists()) {
			pluginSystemServiceFile = ObnonorDesignerPlugin.getPluginDirectory() + "templates/system-services.xml"; //$NON-NLS-1$
		}

		List<HandlerModel> models = new LinkedList<HandlerModel>();
		Document doc = XmlParser.read(pluginSystemServiceFile);
		// When no document is returned, the result is an empty list.
		if (doc != null) {
			NodeList nodes = doc.getDocumentElement().getChildNodes();

			for (int i = 0; nodes != null && i < nodes.getLength(); i ++) {
				Node node = nodes.item(i);
				// Only element children count; text and comment nodes between elements are
				// skipped.
				if (node instanceof Element) {
					boolean show = true;

					String version = ((Element) node).getAttribute("sinceVersion");
					// getAttribute gives an empty string for a missing attribute, so an element
					// without sinceVersion is always kept. For example, sinceVersion 3.2 on a 3.1
					// project compares greater than zero and hides the element.
					if (null != version && version.trim().length()>0) {
						Version projVersion = VersionUtil.getVersion(settings.getPlatformVersion());
						if (VersionUtil.getVersion(version).compareTo(projVersion) > 0) {
							show = false;
						}
					}

					if (show) {
						// Nature values are split on commas and matched exactly, without trimming.
						// A missing attribute yields a single empty string, which matches no
						// branch and keeps the element.
						String[] natures = ((Element) node).getAttribute("nature").split(",");//$NON-NLS-1$ //$NON-NLS-2$
						String[] natureList = natures;
						int natureCount = natures.length;

						// No branch resets show to true, so any one failing nature hides the
						// element. Unknown nature names are ignored.
						for (int j = 0; j < natureCount; ++j) {
							String nature = natureList[j];
							if ("java".equals(nature)) {
								if (!ObnonorProject.isJavaPlatformProject(project) && !ObnonorProject.isJavaToolkitProject(project)) {
									show = false;
								}

								if (show) {
									String className = ((Element) node).getAttribute("class");
									if (className != null && className.trim().length() > 0) {
										IJavaProject javaProject = JavaCore.create(project);
										if (javaProject != null) {
											try {
												IType type = javaProject.findType(className);
												// A class that cannot be found keeps the handler,
												// while a deprecated one hides it. On
												// JavaModelException the stack trace is printed and
												// the handler stays visible.
												if (type != null && Flags.isDeprecated(type.getFlags())) {
													show = false;
												}
											} catch (JavaModelException ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							} else if ("ajax".equals(nature)) {
								if (!ObnonorArexProject.isAjaxPlatformProject(project) && !ObnonorArexProject.isAjaxToolkitProject(project)) {
									show = false;
								}
							} else if ("desktop".equals(nature)) {
								if (!settings.getAddDesktopLibJar()) {
									show = false;
								}
							} else if ("dataBinding".equals(nature)) {
								if (!settings.hasDataBindingSupport()) {
									show = false;
								}
							}
						}

						if (show) {
							HandlerModel hm = new HandlerModel();
							// The raw DOM element is stored as the handler's object for later use.
							hm.setScope("project");
							hm.setObject(node);
							models.add(hm);
						}
					}
				}
			}
		}

		return models;
	}
}

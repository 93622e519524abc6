package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.JavaElement;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/**
 * Collects MCO handlers from the current file, from the project info, and from MCO classes on the
 * Java source path.
 */
public class JavaMCOHandlerCollector extends BasicHandlerCollector {

	protected String[] getCollectTags() {
		return new String[] { "mco" };
	}

	@Override
	protected String[] getNamespacesForTag(String tagName) {
		return new String[] { "http://obnonor.com/mco",
				"http://openxal.org/core/mco" };
	}

	/**
	 * Gets all project known handlers.
	 */
	@Override
	protected List<HandlerModel> getProjectHandlers() {
		List<HandlerModel> handlers = new LinkedList<HandlerModel>();

		// This must run first: getUnusedClassHandlers drops any class whose name already appears
		// as a handler source in the list.
		getFileInfoHandlers(handlers);

		getUnusedClassHandlers(handlers);

		return handlers;
	}

	/**
	 * Checks all children nodes from the given element and adds to the list any
	 * matching the supported tags.
	 */
	@Override
	protected void getLocalHandlers(List<HandlerModel> list, ElementModel elem) {
		if (elem != null) {
			String[] tags = getCollectTags();
			// Checks the element itself against each tag, then recurses depth-first into its
			// children. A null child ends only its own branch.
			for (String tag : tags) {
				String name = elem.getLocalName();
				if (tag.equals(name)) {
					HandlerModel hm = new HandlerModel();
					hm.setScope("current");
					hm.setSource(elem.getAttribute("src"));
					hm.setElement(elem);
					list.add(hm);
				}
			}
			Vector cols = elem.getChildren();
			for (int i = 0; i < cols.size(); i++) {
				getLocalHandlers(list, elem.getChildAt(i));
			}
		}
	}

	/**
	 * Checks the elements contributed to the project info and adds to the list
	 * any matching the supported tags and namespaces.
	 */
	@Override
	protected void getFileInfoHandlers(List<HandlerModel> list) {
		IProject project = designer.getProject();
		ObnonorProjectInfo pi = ObnonorProjectInfoManager.getInstance().getInfo(
				project);
		String[] tags = getCollectTags();
		for (String tag : tags) {
			String[] nss = getNamespacesForTag(tag);
			for (String ns : nss) {
				// Each tag is looked up under every namespace listed for it, so the same tag is
				// queried once per namespace.
				List<Element> nodes = pi.getContributedElements(tag, ns);
				Iterator<Element> nodesiter = nodes.iterator();
				while (nodesiter.hasNext()) {
					Element element = nodesiter.next();
					// Contributed DOM elements are loaded into element models. A missing src
					// attribute yields the DOM empty string.
					ElementModel emodel = designer.load(element, null, false);
					HandlerModel hm = new HandlerModel();
					hm.setScope("project");
					hm.setSource(element.getAttribute("src"));
					hm.setElement(emodel);
					list.add(hm);
				}
			}
		}
	}

	/**
	 * Adds from the MCO class list in the java source path the ones that are
	 * not found in other location
	 */
	protected void getUnusedClassHandlers(List<HandlerModel> list) {
		Vector classes = JavaElement.getMCOClasses(designer.getProject());
		// Exclude the ones used..
		for (int i = classes.size() - 1; i >= 0; i--) {
			Iterator<HandlerModel> iterator = list.iterator();
			while (iterator.hasNext()) {
				HandlerModel mod = iterator.next();
				// Uses exact string equality, so a class is excluded only when a handler's src
				// matches its name exactly.
				if (mod.getSource().equals(classes.get(i))) {
					// remove it..
					classes.remove(i);
					break;
				}
			}
		}

		// process the ones remaining..
		Iterator<String> iterator = classes.iterator();
		while (iterator.hasNext()) {
			String imp = iterator.next();
			HandlerModel hm = new HandlerModel();
			hm.setScope("project");
			hm.setSource(imp);
			// A null element marks a handler known only from the Java source path.
			hm.setElement(null);
			list.add(hm);
		}
	}

}

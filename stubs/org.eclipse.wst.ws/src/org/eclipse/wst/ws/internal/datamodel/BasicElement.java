// Stand-in for org.eclipse.wst.ws (not served by any registry): the element model that the served
//  ws.explorer classes extend; only the members this project and those classes call, written from their callers.
package org.eclipse.wst.ws.internal.datamodel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An element that joins itself to its model when made, keeps its relations by name in the order
 * they were first used, and keeps properties by name.
 */
public class BasicElement implements Element {

	private String name;
	private final Model model;
	private final Map<String, BasicRel> rels = new LinkedHashMap<String, BasicRel>();
	private final Hashtable<String, Object> properties = new Hashtable<String, Object>();

	public BasicElement(String name, Model model) {
		this.name = name;
		this.model = model;
		if (model != null)
			model.addElement(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Model getModel() {
		return model;
	}

	private BasicRel rel(String relName) {
		BasicRel rel = rels.get(relName);
		if (rel == null) {
			rel = new BasicRel(relName);
			rels.put(relName, rel);
		}
		return rel;
	}

	public boolean connect(Element target, String relName, String inverseRelName) {
		if (target == null || relName == null)
			return false;
		rel(relName).add(target);
		if (inverseRelName != null && target instanceof BasicElement)
			((BasicElement) target).rel(inverseRelName).add(this);
		return true;
	}

	public Enumeration getElements(String relName) {
		BasicRel rel = rels.get(relName);
		return rel == null ? new Vector<Element>().elements() : rel.getTargetElements();
	}

	public int getNumberOfElements(String relName) {
		BasicRel rel = rels.get(relName);
		return rel == null ? 0 : rel.targets.size();
	}

	public Enumeration getRels() {
		return new Vector<Rel>(rels.values()).elements();
	}

	/** Drops the relation, and this element from the relations of its targets. */
	public boolean disconnectRel(String relName) {
		BasicRel rel = rels.remove(relName);
		if (rel == null)
			return false;
		for (Element target : rel.targets) {
			if (target instanceof BasicElement)
				((BasicElement) target).forget(this);
		}
		return true;
	}

	/** Drops the target from the relation, and this element from the relations of the target. */
	public boolean disconnect(Element target, String relName) {
		BasicRel rel = rels.get(relName);
		if (rel == null || !rel.targets.remove(target))
			return false;
		if (target instanceof BasicElement)
			((BasicElement) target).forget(this);
		return true;
	}

	private void forget(Element element) {
		for (BasicRel rel : rels.values())
			rel.targets.remove(element);
	}

	public boolean disconnectAll() {
		for (String relName : new Vector<String>(rels.keySet()))
			disconnectRel(relName);
		return true;
	}

	public boolean remove() {
		disconnectAll();
		return model != null && model.removeElement(this);
	}

	public void setPropertyAsObject(String name, Object value) {
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}

	public Object getPropertyAsObject(String name) {
		return properties.get(name);
	}

	public void setPropertyAsString(String name, String value) {
		setPropertyAsObject(name, value);
	}

	public String getPropertyAsString(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}

	private static class BasicRel implements Rel {
		private final String name;
		final Vector<Element> targets = new Vector<Element>();

		BasicRel(String name) {
			this.name = name;
		}

		void add(Element target) {
			if (!targets.contains(target))
				targets.add(target);
		}

		public String getName() {
			return name;
		}

		public Enumeration getTargetElements() {
			return new Vector<Element>(targets).elements();
		}
	}
}

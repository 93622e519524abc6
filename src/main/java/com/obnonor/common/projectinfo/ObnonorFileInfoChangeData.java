package com.obnonor.common.projectinfo;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * The element changes of one file update: for each kind of gathered element, the elements that
 * were added, changed or removed. A kind without changes has a null table.
 */
public class ObnonorFileInfoChangeData
{
	private final Hashtable<Element, ObnonorFileInfoChangeType> _mcoDeltas;
	private final Hashtable<Element, ObnonorFileInfoChangeType> _macroDeltas;
	private final Hashtable<Element, ObnonorFileInfoChangeType> _gradientDeltas;
	private final Hashtable<Element, ObnonorFileInfoChangeType> _popupDeltas;
	private final Hashtable<Element, ObnonorFileInfoChangeType> _popupMenuDeltas;
	private final Hashtable<Element, ObnonorFileInfoChangeType> _eventComponentDeltas;
	private final Hashtable<String, Hashtable<Element, ObnonorFileInfoChangeType>> _contributedTagDeltas;

	public ObnonorFileInfoChangeData(Hashtable<Element, ObnonorFileInfoChangeType> mcoDeltas,
			Hashtable<Element, ObnonorFileInfoChangeType> macroDeltas,
			Hashtable<Element, ObnonorFileInfoChangeType> gradientDeltas,
			Hashtable<Element, ObnonorFileInfoChangeType> popupDeltas,
			Hashtable<Element, ObnonorFileInfoChangeType> popupMenuDeltas,
			Hashtable<Element, ObnonorFileInfoChangeType> eventComponentDeltas,
			Hashtable<String, Hashtable<Element, ObnonorFileInfoChangeType>> contributedTagDeltas)
	{
		// The tables are kept as given, not copied, and any of them may be null.
		_mcoDeltas = mcoDeltas;
		_macroDeltas = macroDeltas;
		_gradientDeltas = gradientDeltas;
		_popupDeltas = popupDeltas;
		_popupMenuDeltas = popupMenuDeltas;
		_eventComponentDeltas = eventComponentDeltas;
		_contributedTagDeltas = contributedTagDeltas;
	}

	private static Enumeration<Element> keys(Hashtable<Element, ObnonorFileInfoChangeType> deltas)
	{
		// A kind without changes gives an empty enumeration rather than null.
		if (deltas == null)
			return Collections.emptyEnumeration();
		// Hashtable keys come in no set order.
		return deltas.keys();
	}

	private static ObnonorFileInfoChangeType change(Hashtable<Element, ObnonorFileInfoChangeType> deltas, Element element)
	{
		// A null answer means either that this kind has no changes or that the element is not
		// among them.
		return (deltas == null) ? null : deltas.get(element);
	}

	/**
	 * The mco elements that changed; the old element for a removed or changed one, the new
	 * element for an added one.
	 */
	public Enumeration<Element> getChangedMcos()
	{
		return keys(_mcoDeltas);
	}

	public Enumeration<Element> getChangedMacros()
	{
		// As getChangedMcos, for macro elements.
		return keys(_macroDeltas);
	}

	/**
	 * How the mco element changed, or null when it is not among the changes.
	 */
	public ObnonorFileInfoChangeType getMcoChange(Element mco)
	{
		return change(_mcoDeltas, mco);
	}

	public ObnonorFileInfoChangeType getMacroChange(Element macro)
	{
		// As getMcoChange, for macro elements.
		return change(_macroDeltas, macro);
	}

	/**
	 * The changes of the elements gathered for a contributed tag, or null when none changed.
	 */
	public Hashtable<Element, ObnonorFileInfoChangeType> getChangedComponents(String tagName)
	{
		// The table returned is the one held here, keyed by element, with no copy made.
		return (_contributedTagDeltas == null) ? null : _contributedTagDeltas.get(tagName);
	}
}

// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): the plain Swing renderer of the visual editor, only the members this project calls.
package com.obnonor.client.tags;

import com.obnonor.xml.Element;

/**
 * The bridge between an element of the UI document and what shows it. The document handler
 * creates one for each element it renders and tells it of the element's changes.
 */
public abstract class AbstractTagImpl
{
	private PluginDocumentHandler _documentHandler;
	private Element _element;
	private ContainerBridge _parent;

	void init(PluginDocumentHandler documentHandler, Element element, ContainerBridge parent)
	{
		_documentHandler = documentHandler;
		_element = element;
		_parent = parent;
	}

	public Element getElement()
	{
		return _element;
	}

	/** The component that shows the element; null when nothing shows it. */
	public Object getPeer()
	{
		return null;
	}

	public PluginDocumentHandler getDocumentHandler()
	{
		return _documentHandler;
	}

	public ContainerBridge getParentBridge()
	{
		return _parent;
	}

	/** The stand-in applies no stylesheet rules, so there are no rule attributes to remove. */
	public void removeStyleSheetAttributes()
	{
	}

	/** Shows the element's attributes again. */
	public void updateStylesForVisualEditor()
	{
		attributeChanged(null);
	}

	/** Called once the bridge is bound to its element. */
	protected void create()
	{
	}

	/** Called when an attribute (null: any attribute) or the text of the element changed. */
	protected void attributeChanged(String name)
	{
	}

	/**
	 * Reports an attribute value the bridge cannot use to the client's log.
	 */
	protected void reportInvalidXmlException(String attribute, String value, Element element, Exception e)
	{
		_documentHandler.getClientSession().getLogProvider().log((short) 4,
			"Invalid value \"" + value + "\" of attribute " + attribute + " of <" + element.getLocalName() + ">", e, element);
	}
}

/*
 * Holds one macro's DOM document together with the modification models placed inside it. A new
 * model builds a skeleton with a macro:macro root that carries the macro name and a namespace
 * chosen by UI syntax. The root gets one child for its kind: a prefixed modifications container, a
 * macroCall, or an mco:execute element. XModifyModel appends its elements under the modifications
 * container, and removeXModifyModel detaches them again. isError combines a check for empty
 * modifications, each child's error state and the model's own flag.
 */
package com.obnonor.designer.wizards.macro.model;

import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MacroModel extends AbstractModel
{
	private MacroTypeEnum type;
	private Document document;
	private List<XModifyModel> children = new ArrayList<XModifyModel>();

	public MacroModel(MacroTypeEnum type, Document document, UISyntaxType uiType)
	{
	    super(uiType);
		this.type = type;
		// A null document leaves the field null, and the name-based constructor fills it in
		// afterwards.
		if (document != null)
		{
			this.document = document;
		}	
	}

	public MacroModel(MacroTypeEnum type, UISyntaxType uiType, String macroName)
	{
		this(type, (Document) null, uiType);		
		// The document is built only after super has set uiType, because createDocument reads it
		// for prefixes and namespaces.
		document = createDocument(type, macroName);
	}

	public void addXModifyModel(XModifyModel child)
	{
		children.add(child);
	}
	
	public void addXModifyModel(Collection<XModifyModel> children) {
		this.children.addAll(children);
	}

	public void removeXModifyModel(XModifyModel child)
	{
		// The child leaves the list even when its element is null or no container is found, and in
		// those cases the document is left unchanged.
		children.remove(child);
		Element element = child.getElement();
		if (element == null) {
			return;
		}
		
		String tagName = new StringBuilder(getXModifyPrefix()).append("modifications").toString();
		// The match is on the qualified name as written, for example 'xm:modifications' for
		// non-NXML syntax or 'xu:modifications' for NXML.
		NodeList nodeList = document.getDocumentElement().getElementsByTagName(tagName);
		// With zero or several containers the document is left untouched. removeChild throws a
		// DOMException if the element is not a direct child of the single container.
		if (nodeList == null || nodeList.getLength() != 1)
		{
			return;
		}

		Element modifyElement = (Element) nodeList.item(0);
		modifyElement.removeChild(element);
	}

	public Document getDocument()
	{
		return document;
	}

	public List<XModifyModel> getAllXModifies()
	{
		return children;
	}

	public MacroTypeEnum getMacroType()
	{
		return type;
	}

	public String getDocumentText()
	{
		String content = "";
		// Takes the first descendant of the root in document order, which is the macro's first
		// child element, and serializes it. A root with no child elements gives an empty string.
		NodeList nodes = document.getDocumentElement().getElementsByTagName("*");
		if (nodes != null && nodes.getLength() != 0)
		{
			Element macroCall = (Element) nodes.item(0);
			content = MacroXmlUtils.getStringFromElement(macroCall);
		}
		return content;
	}

	public boolean isError()
	{
		// A modifications macro with no operations is an error, while the other kinds may be
		// empty. Any erroneous child also makes the macro erroneous before the model's own flag is
		// checked.
		if (type == MacroTypeEnum.MACRO_MODIFICATIONS && children.size() == 0)
		{
			return true;
		}

		for (XModifyModel xmodify : children)
		{
			if (xmodify.isError())
			{
				return true;
			}
		}

		return super.isError();
	}

	/**
	 * construct a new document which doesnot contain any modify element
	 * */
	private Document createDocument(MacroTypeEnum type, String macroName)
	{
		// The elements are created with createElement, so namespaces exist only as xmlns
		// attributes and not as DOM namespace URIs.
		Document doc = XmlParser.createEmptyDocument();

		Element macroElem = doc.createElement("macro:macro");
		macroElem.setAttribute("name", macroName);
		if (uiType == UISyntaxType.NXML)
		    macroElem.setAttribute("xmlns:macro", "http://obnonor.com/macro");
		else
		    macroElem.setAttribute("xmlns:macro", "http://openxal.org/core/macro");

		doc.appendChild(macroElem);

		switch (type)
		{
			case MACRO_MODIFICATIONS:
			{
				// The container's prefix and its xmlns declaration both follow uiType, giving 'xu'
				// for NXML and 'xm' otherwise.
				Element xmodifies = doc.createElement(getXModifyPrefix() + "modifications");
                if (uiType == UISyntaxType.NXML)
                    xmodifies.setAttribute("xmlns:xu", "http://obnonor.com/xupdate");
                else
                    xmodifies.setAttribute("xmlns:xm", "http://openxal.org/core/xmodify");
				
				macroElem.appendChild(xmodifies);
				break;
			}
			case MACRO_MACROCALL:
			{
				Element macroCall = doc.createElement("macro:macroCall");
				macroCall.setAttribute("name", "macroName");
	            if (uiType == UISyntaxType.NXML)
	                macroElem.setAttribute("xmlns:macro", "http://obnonor.com/macro");
	            else
	                macroElem.setAttribute("xmlns:macro", "http://openxal.org/core/macro");
	            macroElem.appendChild(macroCall);
			    
				break;
			}
			case MACRO_EXCUTE:
			{
				// The execute element declares its own mco namespace, chosen by uiType like the
				// others.
				Element execute = doc.createElement("mco:execute");
				
	            if (uiType == UISyntaxType.NXML)
	                execute.setAttribute("xmlns:mco", "http://obnonor.com/mco");
	            else
	                execute.setAttribute("xmlns:mco", "http://openxal.org/core/mco");
	            macroElem.appendChild(execute);
				
				break;
			}
		}
		return doc;
	}
}

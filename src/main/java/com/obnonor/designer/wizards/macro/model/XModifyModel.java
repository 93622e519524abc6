/*
 * Wraps one modification element inside a macro document. A new model reads a template file chosen
 * by operation and UI syntax, then takes the first element named by the prefix plus the operation.
 * It tags that element with the syntax's namespace, imports it into the macro's document and
 * appends it under the modifications container. If any step fails the element stays null, and
 * MacroModel.removeXModifyModel then only drops the model from its list.
 */
package com.obnonor.designer.wizards.macro.model;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XModifyModel extends AbstractModel
{
    private static final String NXML_SELECT_ATTR_DEFAULT = "/nxml/rootPane";
    private static final String XAL_SELECT_ATTR_DEFAULT = "/ui/rootPane";
	private XModifyTypeEnum type;
	private Element element;

	public XModifyModel(XModifyTypeEnum type, Element element, UISyntaxType uiType)
	{
	    super(uiType);
		this.type = type;
		if (element != null)
		{
			this.element = element;
		}
	}

	public XModifyModel(XModifyTypeEnum type, MacroModel macroModel, UISyntaxType uiType)
	{
	    this(type, (Element)null, uiType);
		// The macro document must already contain a modifications container, otherwise no element
		// is attached and this model's element is null.
		element = createElement(macroModel.getDocument(), type);
	}

	public Element getElement()
	{
		return element;
	}

	public XModifyTypeEnum getXModifyType()
	{
		return type;
	}

	public String getElementText()
	{
		return MacroXmlUtils.getStringFromElement(element);
	}
	
	private Element createElement(Document doc, XModifyTypeEnum type)
	{	    
	    String fileName = getTemplateFileName();
	    String str = FileUtil.readFile(fileName);
        
	    Element xmodify = null;
        try {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		// templates must not pull in external entities
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		// The template text is converted to UTF-8 bytes and parsed from memory.
    		Document template = builder.parse(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(str)));
    		
    		// The factory is not namespace-aware, so this matches the literal qualified name, such
    		// as 'xm:insert-after', and uses only the first match.
    		NodeList nodes = template.getElementsByTagName(getXModifyPrefix() + type);
    		if (nodes != null && nodes.getLength() > 0)
    			xmodify = (Element) nodes.item(0);
    		
        } catch (Exception e) {
            // Any read, configuration or parse error is printed and leaves the model without an
            // element.
            e.printStackTrace();
            return null;
        }
        
		if (xmodify == null)
			return null;		
		
        // The namespace declaration is added before import, so the copied element carries it into
        // the macro document.
        if (uiType == UISyntaxType.NXML)
            xmodify.setAttribute("xmlns:xu", "http://obnonor.com/xupdate");
        else
            xmodify.setAttribute("xmlns:xm", "http://openxal.org/core/xmodify");
        
		// importNode copies the element with its whole subtree into the macro document, and the
		// template document is not used after this.
		Node node = doc.importNode(xmodify, true);
		
		NodeList nodes = doc.getElementsByTagName(getXModifyPrefix() + "modifications");
	    // Without a container the imported copy is left unattached and null is returned.
	    if (nodes == null || nodes.getLength() == 0)
            return null;
	    
	    Node parent = nodes.item(0);
	    parent.appendChild(node);
	    Element result = (Element)node;
	    
	    if (type == XModifyTypeEnum.SET_ATTRIBUTE)
	        MacroXmlUtils.removeChildren(result);
	    
	    // A select attribute from the template is replaced with the root pane path for the syntax:
	    // '/nxml/rootPane' for NXML or '/ui/rootPane' otherwise.
	    if (result.hasAttribute("select"))
	    {
	        if (uiType == UISyntaxType.NXML)
	            result.setAttribute("select", NXML_SELECT_ATTR_DEFAULT);
	        else
	            result.setAttribute("select", XAL_SELECT_ATTR_DEFAULT);
	    }
		    
	    return result;
	}
	
	private String getTemplateFileName() {
        StringBuffer sb = new StringBuffer(PluginPreferenceStore.getTemplateDirectory());
        // The path is the template directory, then the xupdate_templates preference, then the
        // operation's tag name. For example, INSERT_AFTER under XAL_HTML ends in
        // 'insert-after_html.xm'.
        sb.append(PluginPreferenceStore.getReadOnlyPreferenceString("xupdate_templates")).append(type);
        
        switch(uiType) {
        case NXML:
            sb.append(".xu");
            break;
        case XAL_JAVA:
            sb.append(".xm");
            break;
        case XAL_HTML:
            sb.append("_html.xm");
            break;
        // Any other syntax type gets no extension.
        default:
            break;
        }
        
        return sb.toString();
	}
}

/*
 * Gathers the macro wizard's state for one project: the macro name, a root macro document, the
 * macro models built for it, and the names of macros that already exist. Setting the macro name
 * writes it into the root document and into every current macro model's document. Default names
 * are numbered so that they avoid existing ones. Parameters are found by walking each model's
 * document for attribute values that hold a number in braces.
 */
package com.obnonor.designer.wizards.macro.model;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MacroWizardModel
{
	/**
	 * Base for generated names, whose numbered variants start at defaultMacro1.
	 */
	private final static String MACRO_NAME_DEFAULT = "defaultMacro";
	private IProject project;
	private String macroName = "";
	private Document macroDocument;
	private List<MacroModel> macroModels = new ArrayList<MacroModel>();
	private List<String> existingMacroNames = new ArrayList<String>();

	public MacroWizardModel(IProject project, Document macroDocument)
	{
		Assert.isNotNull(project);
		this.project = project;
		this.macroDocument = macroDocument;
		// With no document given, a fresh root is built with the empty macro name and a namespace
		// taken from the project's UI syntax setting.
		if(this.macroDocument == null){
		    this.macroDocument = createNewDocument(macroName);
		}
	}

	public List<MacroModel> getMacroModels()
	{
		return macroModels;
	}

	public void addMacroModel(MacroModel macroModel)
	{
		if (macroModel != null)
		{
			macroModels.add(macroModel);
		}
	}
	
	public void addMacroModel(Collection<MacroModel> macroModels) {
		this.macroModels.addAll(macroModels);
	}
	
	public void removeMacroModel(MacroModel macroModel) {
	    macroModels.remove(macroModel);
	}

	public IProject getProject()
	{
		return project;
	}

	/**
	 * An empty list of macro models counts as an error, as does any model that reports one.
	 */
	public boolean isError()
	{
		if (macroModels.size() == 0)
			return true;
		
		for (MacroModel macro : macroModels)
		{
			if (macro.isError())
			{
				return true;
			}
		}
		return false;
	}
	
    public void setExistingMacroNames(List<String> existingMacros) {
        // The caller's list is stored by reference, so later changes to it are seen by
        // isExistingMacro.
        this.existingMacroNames = existingMacros;
    }
    
    public String getDefaultMacroName() {
        String defaultName = MACRO_NAME_DEFAULT;
        int count = 1;
        // Tries defaultMacro, then defaultMacro1, defaultMacro2 and so on. For example, if
        // defaultMacro and defaultMacro1 exist, the second pass sets defaultMacro2 with count 3,
        // and that name is returned.
        while (isExistingMacro(defaultName)) {
            defaultName = MACRO_NAME_DEFAULT + count;
            count ++;
        }
        
        return defaultName;
    }
    
    public boolean isExistingMacro(String name) {
        // A name that is a suffix of the current macro name is never treated as taken. With
        // macroName 'defaultMacro1', both 'defaultMacro1' and 'Macro1' return false even if they
        // appear in the existing list.
        if (macroName.endsWith(name)) {
            return false;
        } else if (existingMacroNames.contains(name)) {        
            return true;
        } else {
            return false;
        } 
    }
    
    public String getMacroName() {
        return macroName;
    }
    
    public void setMacroName(String macroName) {
        this.macroName = macroName;
        // A document with a root element is required. Only the root document and models already
        // added are renamed, so models added later keep the name they were created with.
        macroDocument.getDocumentElement().setAttribute("name", macroName);
        for (MacroModel model : macroModels)
        {
            model.getDocument().getDocumentElement().setAttribute("name", macroName);
        }
    }

    public Document getDocument() {
        return macroDocument;
    }
    
    public void setDocument(Document macroDocument) {
        this.macroDocument = macroDocument;
    }
    
    private Document createNewDocument(String macroName) {
        Document doc = XmlParser.createEmptyDocument();
        
        
        Element macroElem = doc.createElement("macro:macro");
        doc.appendChild(macroElem);
        macroElem.setAttribute("name", macroName);
        if (ObnonorProjectSettings.getProjectUiSyntaxType(project) == UISyntaxType.NXML) {
            macroElem.setAttribute("xmlns:macro", "http://obnonor.com/macro");
        } else {
            macroElem.setAttribute("xmlns:macro", "http://openxal.org/core/macro");
        }
        
        return doc;
    }
    
    public List<MacroParameter> getMacroParameters() {
        List<MacroParameter> parameterList = new ArrayList<MacroParameter>();
        for (int i=0; i<macroModels.size(); i++) {
            MacroModel macroModel = macroModels.get(i);
            // The walk starts from the document's child nodes, so the root macro element and its
            // name attribute are scanned too.
            NodeList nodes = macroModel.getDocument().getChildNodes();
            List<MacroParameter> parameters = addMacroParameters(nodes);
            parameterList.addAll(parameters);
        }
        
        return parameterList;
    }
    
    /**
     * Collects parameters recursively in document order, taking each node's attributes before
     * descending into its children.
     */
    private List<MacroParameter> addMacroParameters(NodeList nodes) {
        if (nodes == null || nodes.getLength() == 0)
            return new ArrayList<MacroParameter>();
        
        List<MacroParameter> parameters = new ArrayList<MacroParameter>();
        for (int i=0; i<nodes.getLength(); i++) {
            Node node = nodes.item(i);
            
            NamedNodeMap nodeMap = node.getAttributes();
            if (nodeMap != null && nodeMap.getLength() > 0) {
                for (int j=0; j<nodeMap.getLength(); j++) {
                    Node attr = nodeMap.item(j);
                    String value = attr.getNodeValue();
                    
                    // An attribute counts only if its value contains both braces. For example, a
                    // value of '{2}' gives order '2' and number 2.
                    boolean isParameter = value != null && value.indexOf("{") != -1 && value.indexOf("}") != -1;                    
                    if (!isParameter) {
                        continue;
                    }                    
                    
                    // Only the first '{' and the first '}' are used, so 'a{1}{2}' gives order '1'.
                    String order = value.substring(value.indexOf("{") + 1, value.indexOf("}"));
                    
                    // MIN_VALUE marks text that is not a number, so values such as '{x}' or '{}'
                    // add no parameter.
                    int number = Integer.MIN_VALUE;
                    try {
                        number = Integer.valueOf(order);
                    } catch (NumberFormatException e) {
                        
                    }
                    
                    // Each parameter records the owning element's name, the attribute name, an
                    // empty string and the number.
                    if (number != Integer.MIN_VALUE)
                        parameters.add(new MacroParameter(node.getNodeName(), attr.getNodeName(), "", number));
                }
            }
            
            if (node.hasChildNodes()) {
                List<MacroParameter> subParameters = addMacroParameters(node.getChildNodes());
                parameters.addAll(subParameters);
            }
        }
        
        return parameters;
    }
}

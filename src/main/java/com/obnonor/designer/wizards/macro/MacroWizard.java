/*
 * Runs the wizard that creates or edits a macro block in the active designer's XML file. A
 * MacroWizardModel, either given or rebuilt from a stream by getMacroWizardModelFromName, holds
 * one MacroModel per macro call, execute or modifications entry, each in its own small document.
 * On finish, updateCurrentDocument merges every MacroModel back into the model's document and
 * serializes it. It then either adds the result under the designer root or replaces an existing
 * element model. Existing macro names are read from the active designer at construction and stored
 * on the model.
 */
package com.obnonor.designer.wizards.macro;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.MacroModel;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;
import com.obnonor.designer.wizards.macro.model.XModifyModel;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MacroWizard extends Wizard {
    /**
     * Read from the resource bundle; a missing key yields the key wrapped in exclamation marks
     * instead of an exception.
     */
    private final String WIZARD_TITLE = MacroWizardBundle.getString("MacroWizard.title");

    private static final String XAL_MACRO_XPATH_EXP = "//xal_macro:macro[@name]";
    private static final String NXML_MACRO_XPATH_EXP = "//macro:macro[@name]";

    protected MacroWizardModel macroWizardModel;

    protected IFile iFile = null;

    /**
     * Set only by the ElementModel constructor; when non-null, finishing replaces this element
     * instead of adding a new one under the designer root.
     */
    private ElementModel elementModel = null;

    private boolean useParameterPage = false;

    protected MacroWizardMacroPage macroWizardPage = null;

    protected MacroWizardParameterPage macroWizardParameterPage = null;

    private boolean isEditMode = false;

    /**
     * Create mode: a null model is replaced by an empty one for the file's project. Existing names
     * are collected only after the model is settled, because they are stored on it.
     */
    public MacroWizard(IFile xmlFile, MacroWizardModel model,
            boolean createParameterPage) {		
		super();
		this.setWindowTitle( WIZARD_TITLE );
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MACRO_WIZARD);
        this.iFile = xmlFile;
        this.useParameterPage = createParameterPage;

        if (model == null) {
            this.macroWizardModel = new MacroWizardModel(iFile.getProject(), null);
        } else {
            this.macroWizardModel = model;
        }
        this.macroWizardModel.setExistingMacroNames(getExistingMacroNames());
        this.isEditMode = false;
    }

    /**
     * Edit mode for an element already shown in a designer; the file comes from that designer's
     * editor, and the parameter page is never added.
     */
    public MacroWizard(MacroWizardModel model, ElementModel elementModel) {
        this(
                elementModel.getDesigner()
                        .getObnonorXmlEditor().getFile(), model, false);
        this.elementModel = elementModel;
        this.isEditMode = true;
    }

    /**
     * Edit mode without an element model: the page opens in edit mode, yet updateCurrentDocument
     * takes the branch that adds a new element under the designer root.
     */
    public MacroWizard(MacroWizardModel model, IFile iFile) {
        this(iFile, model, false);
        this.isEditMode = true;
    }

    /**
     * Returns names in document order, duplicates kept. The designer's document is serialized and
     * reparsed from UTF-8 bytes, so the XPath runs on that copy and not on the live document.
     */
    private List<String> getExistingMacroNames() {
       
        List<String> names = new ArrayList<String>();
        // an XModify file edited from the Project Explorer has no UI page open beside it
        if (DesignerIDEHelper.getActiveDesigner() == null)
            return names;
   
        String strXml = XmlParser.convertDocumentToString(DesignerIDEHelper.getActiveDesigner().getFileDocument());
        
      
        Document doc = MacroXmlUtils.getDocumentFromStream(new ByteArrayInputStream(StringUtil
                .changeToUTF8Bytes(strXml)));

        
        NodeList macroNames = XPathUtil.evaluate(getMacroXPathString(), doc);

        String name = null;
        
        for (int i = 0; macroNames != null && i < macroNames.getLength(); i++) {
        	
            Element element = (Element) macroNames.item(i);
            name = element.getAttribute("name");

          
            names.add(name );
        }
        return names;
    }
    
    /**
     * NXML projects use the macro: prefix; every other syntax type, XAL_HTML included, uses
     * xal_macro:.
     */
    protected String getMacroXPathString() {
        if( ObnonorProjectSettings.getProjectUiSyntaxType(iFile.getProject()) == UISyntaxType.NXML )
            return NXML_MACRO_XPATH_EXP;
        else
            return XAL_MACRO_XPATH_EXP;
            
    }

    @Override
    public void addPages() {
        // The macro page always comes first; the parameter page exists only when the first
        // constructor was given createParameterPage true.
        macroWizardPage = new MacroWizardMacroPage("wizardPage",
                macroWizardModel, isEditMode);
        this.addPage(macroWizardPage);

        if (useParameterPage) {
            macroWizardParameterPage = new MacroWizardParameterPage(
                    macroWizardModel);
            this.addPage(macroWizardParameterPage);
        }
    }

    @Override
    public boolean canFinish() {
        // With a parameter page, Finish is enabled only while that page is showing, so parameter
        // entry cannot be skipped from the macro page.
        if (useParameterPage && !(getContainer().getCurrentPage() instanceof MacroWizardParameterPage)) {
            return false;
        }
        return super.canFinish();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // Returns the parameter page after the macro page; it is null when that page was not
        // added, which makes the macro page the last one.
        if (page.equals(macroWizardPage)) {
            return macroWizardParameterPage;
        }
        return super.getNextPage(page);
    }

    @Override
    public boolean performFinish() {
        try {
            // A failed update returns false, which keeps the wizard open; updateCurrentDocument
            // has already printed the cause.
            updateCurrentDocument();
        } catch (IllegalStateException e) {
            return false;
        }

        return true;
    }

    /**
     * Appends each macro model's first element into the wizard's root macro element, serializes it
     * with indent 2, then inserts it into the designer. Any failure is printed and rethrown as an
     * IllegalStateException, so performFinish returns false.
     */
    private void updateCurrentDocument() {
        try {
            Document macrosDocument = macroWizardModel.getDocument();
            Element rootElement = macrosDocument.getDocumentElement();
            for (MacroModel model : macroWizardModel.getMacroModels()) {
                Element macroRoot = model.getDocument().getDocumentElement();
                // getElementsByTagName lists descendants in document order, so item(0) is the
                // single entry that getMacroModelsFromType placed under the copied root.
                NodeList list = macroRoot.getElementsByTagName("*");
                // A deep import is needed because the entry belongs to the MacroModel's own
                // document.
                rootElement.appendChild(macrosDocument.importNode(list.item(0), true));
            }

            String macrosXmlString = MacroXmlUtils.getStringFromDocument(macrosDocument,
                    2);
            if (this.elementModel == null) {
                // The wrapper gives the serialized macros a default namespace before reparsing;
                // getFirstChild then returns the wrapped macros element.
                macrosXmlString = addDefaultNamespace(macrosXmlString);
                Document d = MacroXmlUtils.parseString(macrosXmlString, true);
                Node importedNode = d.getDocumentElement().getFirstChild();
                Designer designer = DesignerIDEHelper.getActiveDesigner();
                ElementModel root = designer.getRootElement();
                ElementModel newModel = designer.createElementModel(
                        (Element) designer.getFileDocument().importNode(importedNode, true),
                        root, 0);
                designer.fireElementAdded(newModel, root);

            } else {

                // In edit mode the new element is added to the old element's parent in the file,
                // the old model is removed, and the new model is announced under that same
                // parent.
                Document d = MacroXmlUtils.parseString(macrosXmlString, true);
                // The reparsed root has to be imported into the file's document before it can be
                // appended there.
                Node importedNode = elementModel.getFileElement().getOwnerDocument()
                        .importNode(d.getDocumentElement(), true);
                Element addedNode = (Element) elementModel.getParentElement().getFileElement()
                        .appendChild(importedNode);
                Designer designer = elementModel.getDesigner();
                ElementModel parent = elementModel.getParentElement();
                // The old model is removed and announced before the new one is created, so
                // listeners see a remove and then an add under the same parent.
                parent.removeChild(elementModel);
                designer.fireElementRemoved(elementModel, parent);
                ElementModel newModel = designer.createElementModel(addedNode,
                        parent, 0);
                designer.fireElementAdded(newModel, parent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps the XML in a root element whose default namespace follows the project. XAL-supported
     * projects get the Java UI namespace, other XAL_HTML projects get the HTML one, and the rest
     * get an empty xmlns attribute. For example, <macros/> becomes <root
     * xmlns="…"><macros/></root>.
     */
    private String addDefaultNamespace(String xmlContent) {
        String namespace = "";
        if (ObnonorProjectSettings.isXalSupportedProject(macroWizardModel.getProject())) {
            namespace = "http://openxal.org/ui/java";
        } else {
            if ( ObnonorProjectSettings.getProjectUiSyntaxType(macroWizardModel.getProject()) == UISyntaxType.XAL_HTML )
                namespace = "http://openxal.org/ui/html";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<root xmlns=\"").append(namespace).append("\">").append(
                xmlContent).append("</root>");
        return sb.toString();
    }

    /**
     * Rebuilds a wizard model from a macros XML stream. The root is copied without children into a
     * fresh document; importNode with deep false keeps its attributes. Its name attribute becomes
     * the macro name, and each direct child matched by the XPath union becomes one MacroModel, in
     * document order. Any exception, or a document with no root, is printed and yields a model
     * with a null document.
     */
    public static MacroWizardModel getMacroWizardModelFromName(InputStream inputStream, IProject project) {

        try {
            Document tmpDoc = MacroXmlUtils.getDocumentFromStream(inputStream);
           
            Element macrosElement = tmpDoc.getDocumentElement();
         
            if(macrosElement != null) {
	            Document document = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().newDocument();
	            
	            Node node = document.importNode(macrosElement,false);
	            document.appendChild(node);
	            // find macro macroCall, mco execute and xm modifications 
	
	            MacroWizardModel macroWizardModel = new MacroWizardModel(project,
	                    document);
	            
	            String macroName = macrosElement.getAttribute("name");
	            macroWizardModel.setMacroName(macroName);
	            
	            XPath xpath = XPathUtil.getObnonorNamespaceXPath();
	            
	            // These are relative paths evaluated against the root, so only direct children
	            // match and nested entries are ignored.
	            String expression = "xal_macro:macroCall|xal_mco:execute|xu:modifications|xm:modifications";
	            NodeList nodeList = (NodeList) xpath.evaluate(expression,macrosElement,XPathConstants.NODESET);
	            for (int i = 0; i < nodeList.getLength(); i++) {
	            	Element current = (Element) nodeList.item(i);
	                macroWizardModel.addMacroModel(getMacroModelsFromType(ObnonorProjectSettings
	                        .getProjectUiSyntaxType(project), macrosElement,current));
	            }        
	            
	            return macroWizardModel;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    
        return new MacroWizardModel( project, null );         
    }

    /**
     * Each entry gets its own document: a childless copy of the macros root holding a deep copy of
     * the entry, which is the shape updateCurrentDocument reads back. Returns null for a null
     * argument or when no document builder can be made. A modifications entry also gets its
     * XModify children.
     */
    private static MacroModel getMacroModelsFromType(UISyntaxType syntax,
    		Element macrosNode, Element macroNode) {
        if (macrosNode == null || macroNode == null)
            return null;

  
        Document document = null;
        MacroModel model = null;
     
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .newDocument();
        } catch (ParserConfigurationException e) {
 
            e.printStackTrace();
        }
        if (document != null) {

            Element macroElem = (Element) document.importNode(macrosNode, false);
            document.appendChild(macroElem);
            macroNode = (Element) document.importNode(macroNode, true);
            macroElem.appendChild(macroNode);
            MacroTypeEnum type = null;
            type = getMacroTypeEnumFromTag(macroNode.getTagName());
            model = new MacroModel(type, document, syntax);
            if (type == MacroTypeEnum.MACRO_MODIFICATIONS) {
                model.addXModifyModel(getAllXModifyList(syntax, macroNode));
            }
        }
        return model;

    }

    /**
     * Matches the qualified tag name, prefix included. For example, "xm:modifications" maps to
     * MACRO_MODIFICATIONS, while an unlisted prefix such as "foo:execute" gives null.
     */
    private static MacroTypeEnum getMacroTypeEnumFromTag(String tag) {
        if (tag.equals("xu:modifications") || tag.equals("xm:modifications"))
            return MacroTypeEnum.MACRO_MODIFICATIONS;
        else if (tag.equals("macro:macroCall") || tag.equals("xal_macro:macroCall"))
            return MacroTypeEnum.MACRO_MACROCALL;
        else if (tag.equals("mco:execute") || tag.equals("xal_mco:execute"))
            return MacroTypeEnum.MACRO_EXCUTE;
        else
            return null;
    }

    /**
     * Only direct element children count: text and comment nodes are skipped, and an element whose
     * local name has no XModifyTypeEnum constant is dropped. Order follows the document.
     */
    private static List<XModifyModel> getAllXModifyList(UISyntaxType syntax, Element modifications) {
        List<XModifyModel> models = new ArrayList<XModifyModel>();
        NodeList nodeList = modifications.getChildNodes();
        Element current = null;
        XModifyTypeEnum type = null;

        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i) instanceof Element) {
                current = (Element) nodeList.item(i);
                type = XModifyTypeEnum.getEnum(NodeUtil.getLocalName(current));
                if (type != null) {
                    models.add(new XModifyModel(type, current, syntax));
                }
            }
        }
        return models;

    }

}

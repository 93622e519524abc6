/*
 * Turns a WSDL operation into a WSDLModel tree for a JFace tree viewer. When the input changes to
 * an Operation, inputChanged reads the WSDL's embedded schema and walks the XSD types of the
 * operation's input through mutually recursive helpers. These add ELEMENT nodes for complex
 * elements and PARAMETER leaves for simple ones. The viewer then reads the finished tree through
 * getElements and getChildren. The definition must be set before an Operation arrives, since its
 * types section supplies the schema.
 */
package com.obnonor.webservice.wizards.soap.composite;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.webservice.wizards.soap.composite.WSDLModel.WSDLType;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

import org.apache.axis.utils.XMLUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDConstrainingFacet;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTerm;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Element;

class WSDLTreeContentProvider implements ITreeContentProvider {
	private WSDLModel operationModel = null;
	private Definition definition;
	/**
	 * Holds the complex types being expanded along the current recursion path, which stops a type
	 * that contains itself from expanding forever. The set is static, so every instance of this
	 * provider shares it.
	 */
	private static final Set<XSDComplexTypeDefinition> typesInProgress = new HashSet<XSDComplexTypeDefinition>();
	
	public WSDLTreeContentProvider(Definition definition){
		this.definition = definition;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if(newInput == null) return;
		if(!(newInput instanceof Operation)) return;
		Operation op = (Operation) newInput;
		operationModel = new WSDLModel(op.getName(), WSDLType.OPERATION, "");
		
		List<QName> l = WSDLUtils.getElementNamesOfOperation(op);
		
		// A non-empty list means the input message is described by element parts; an empty one
		// means its parts name schema types directly.
		if(l.size() > 0){
			//take care of the first input only
			QName elementName = l.get(0);
			List<?> es = definition.getTypes().getExtensibilityElements();
			if(es != null && es.size() > 0){
				// Only the first extensibility element of the types section is read, whether it
				// appears as a raw DOM element or as a Schema.
				Object o = es.get(0);
				Element e = null;
				if(o instanceof UnknownExtensibilityElement){
					UnknownExtensibilityElement ee = (UnknownExtensibilityElement) definition.getTypes().getExtensibilityElements().get(0);
					e = ee.getElement();
				} else if(o instanceof Schema){
					Schema is = (Schema) definition.getTypes().getExtensibilityElements().get(0);
					e = is.getElement();
				}
				if(e != null){
					//create schema
					String s = XMLUtils.ElementToString(e);
					XSDSchema schema = XSDUtils.parse(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(s)));
					
					XSDElementDeclaration eleDec = XSDUtils.getElementDeclarationFromName(schema, elementName.getLocalPart());
					if(eleDec != null){
						XSDTypeDefinition typeDef = eleDec.getType();
						if(typeDef instanceof XSDComplexTypeDefinition){
							XSDComplexTypeDefinition complexTypeDefinition = (XSDComplexTypeDefinition) typeDef;
							// Members of the top-level complex type are added directly under the
							// operation node, with no ELEMENT node for the wrapping element
							// itself.
							handleComplexTypeDefinition(complexTypeDefinition, operationModel);
						} else {
							hanldeSimpleTypeDefinition(eleDec.getName(), (XSDSimpleTypeDefinition)typeDef, operationModel);
						}
					}
				}
			}
		} else {
			//Parameters of non-element type
			Map<?, ?> parts = op.getInput().getMessage().getParts();
			for(Object po : parts.values()){
				Part part = (Part) po;
				QName typeName = part.getTypeName();
				// Only parts typed in the XML Schema namespace, such as xsd:int, become
				// parameters; parts of any other type are only logged to standard error.
				if(typeName.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")){
					
					WSDLModel param = new WSDLModel(part.getName(), WSDLType.PARAMETER, typeName.getLocalPart());
					operationModel.addChild(param);
				} else {
					printErr(po);
				}
			}
		}
	}

	/**
	 * Flattens a model group into current: element particles are handled in order, nested groups
	 * add their elements to the same node, and wildcards are only logged.
	 */
	private static void hanldeModelGroup(XSDModelGroup modelGroup, WSDLModel current){
		List<?> particles = modelGroup.getParticles();
		for(Object po : particles) {
			XSDParticle particle = (XSDParticle) po;
			XSDTerm term = particle.getTerm();
			if(term instanceof XSDElementDeclaration){
				XSDElementDeclaration eleDec = (XSDElementDeclaration) term;
				handleElementDeclaration(eleDec, current);
			} else if(term instanceof XSDModelGroup) {
				hanldeModelGroup((XSDModelGroup)term, current);
			} else {
				System.err.println("No Imp yet of XSDWildCard");
			}
		}
	}
	
	private static void handleComplexTypeDefinition(XSDComplexTypeDefinition complexTypeDefinition, WSDLModel current){
		// add returns false when the type is already being expanded higher up, so a recursive type
		// is expanded once and its inner reference adds nothing. Removing it in finally lets the
		// same type expand again in sibling branches, even after an exception.
		if(!typesInProgress.add(complexTypeDefinition)) return;
		try {
			XSDParticle particle = complexTypeDefinition.getComplexType();
			if(particle != null){
				XSDTerm term = particle.getTerm();
				if(term instanceof XSDModelGroup){
					XSDModelGroup modelGroup = (XSDModelGroup) term;
					hanldeModelGroup(modelGroup, current);
				} else if(term instanceof XSDElementDeclaration) {
					XSDElementDeclaration eleDec = (XSDElementDeclaration) term;
					handleElementDeclaration(eleDec, current);
				}
			}
		} finally {
			typesInProgress.remove(complexTypeDefinition);
		}
	}
	
	private static void handleElementDeclaration(XSDElementDeclaration eleDec, WSDLModel current){
		XSDSchema schema = eleDec.getSchema();
		XSDTypeDefinition typeDef = eleDec.getType();
		// A named, non-built-in type is looked up again by name in the element's own schema before
		// its kind is tested.
		if(!XSDBuildInTypeUtil.isBuiltIn(typeDef) && typeDef != null && typeDef.getName() != null){
			typeDef = XSDUtils.getTypeDef(schema, eleDec.getType().getName());
		}
		
		if(typeDef instanceof XSDSimpleTypeDefinition){
			hanldeSimpleTypeDefinition(eleDec.getName(), (XSDSimpleTypeDefinition)typeDef, current);
		} else if(typeDef instanceof XSDComplexTypeDefinition){
			WSDLModel eleModel = new WSDLModel(eleDec.getName(), WSDLType.ELEMENT, "");
			current.addChild(eleModel);
			handleComplexTypeDefinition((XSDComplexTypeDefinition)typeDef, eleModel);
		} else {
			hanldeSimpleTypeDefinition(eleDec.getName(), (XSDSimpleTypeDefinition) eleDec.getType(), current);
		}
	}
	

	
	private static void hanldeSimpleTypeDefinition(String name, XSDSimpleTypeDefinition std, WSDLModel current){
		if(XSDBuildInTypeUtil.isBuiltIn(std)){
			WSDLModel primModel = new WSDLModel(name, WSDLType.PARAMETER, std.getAliasName());
			current.addChild(primModel);
		} else {
			
			// For a derived type, the parameter takes the alias name of the first built-in type
			// found by walking up its base types, for example two restrictions above it.
			XSDSimpleTypeDefinition buildInType = getBuildInBaseType(std);
			if(XSDBuildInTypeUtil.isBuiltIn(buildInType)){
				WSDLModel primModel = new WSDLModel(name, WSDLType.PARAMETER, buildInType.getAliasName());
				for(Object facetO : std.getFacets()){
					XSDConstrainingFacet facet = (XSDConstrainingFacet) facetO;
					if(facet instanceof XSDEnumerationFacet){
						XSDEnumerationFacet enumFacet = (XSDEnumerationFacet) facet;
						// Each enumeration facet's lexical value is split on commas and trimmed,
						// and an empty entry is added; for example, "red, green" gives the sorted
						// set empty, green, red. A later enumeration facet replaces the set from
						// an earlier one.
						String values = enumFacet.getLexicalValue();
						String[] valueArray = values.split(",");
						Set<String> s = new TreeSet<String>();
						for(String ss : valueArray){
							s.add(ss.trim());
						}
						s.add("");
						primModel.setEnumValues(s);
					}
				}
				current.addChild(primModel);
			} else {
				// When no built-in ancestor is found, the type is logged and the parameter keeps
				// the type's own alias name.
				printErr(std);
				WSDLModel primModel = new WSDLModel(name,WSDLType.PARAMETER, std.getAliasName());
				current.addChild(primModel);
			}
		}
	}
	
	/**
	 * Walks the base-type chain upward and returns the first built-in ancestor. If the chain
	 * reaches a null base first, it returns the last type reached, which is not built in.
	 */
	private static XSDSimpleTypeDefinition getBuildInBaseType(XSDSimpleTypeDefinition s){
		XSDSimpleTypeDefinition baseType = (XSDSimpleTypeDefinition) s.getBaseType();
		if(XSDBuildInTypeUtil.isBuiltIn(baseType)){
			return baseType;
		} else if(baseType == null){
			return s;
		} else {
			return getBuildInBaseType(baseType);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// The stored root is returned whatever the input is; it stays null until an Operation
		// input or setOperationModel sets it.
		return new Object[]{operationModel};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof WSDLModel){
			WSDLModel elePro = (WSDLModel)parentElement;
			return elePro.getChildren().toArray();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		if(this.getChildren(element).length > 0){
			return true;
		}
		return false;
	}

	/**
	 * @param definition the definition to set
	 */
	public void setDefinition(Definition definition) {
		this.definition = definition;
	}

	/**
	 * @return the operationModel
	 */
	public WSDLModel getOperationModel() {
		return operationModel;
	}

	/**
	 * @param operationModel the operationModel to set
	 */
	public void setOperationModel(WSDLModel operationModel) {
		this.operationModel = operationModel;
	}
	
	
	private static void printErr(Object o){
		System.err.println("Not handle: " +o);
	}

}

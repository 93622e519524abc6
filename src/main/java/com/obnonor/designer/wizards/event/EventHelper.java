/*
 * Static helpers for the event wizards. They decide whether a visual-editor element may carry
 * event handlers, classify a project by its natures or application type, load handler icons into
 * the designer plugin's shared image registry, and convert method text between forms. Method text
 * is handled as "name(type arg, ...)" strings: getMethodName and getMethodParameters split it
 * apart, getMethodSignatureWithoutParameterType strips the types, and getParametersPreview joins
 * argument values back together, quoting String-typed ones through correctStringParameterValue.
 * The class keeps no fields; the only shared state it touches is the plugin image registry, keyed
 * by icon path.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.ParameterObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventHelper {

	
	/**
	 * Checks three cases in order and stops at the first that holds: the schema lists events for
	 * the element's local name, the element's namespace is a Java plugin, or the parser reports a
	 * v1 plugin. If the project has no schema repository, the answer is false.
	 */
	public static boolean canHaveEventHandler(ElementModel eleModel){

		boolean canHaveHandlers = false;
		SchemaRepository schemaRepo = SchemaManager.getSchemaRepository(eleModel.getDesigner().getProject());
		if(schemaRepo!=null){
			SchemaParser parser = schemaRepo.getSchemaParser(eleModel.getNamespaceUri());
			// A missing parser counts as an element with no schema events, so the Java and v1
			// checks still run, with the null parser passed to the v1 check.
			Vector events = parser!=null?parser.getEventNames(eleModel.getLocalName()):new Vector();
			
			// 1. if schema has <event> definition
			if(events.size()>0){
				canHaveHandlers = true;
			}
			// 2. if element is of Java plugin type
			else if(ScreenDuplicator.isJavaPlugin(eleModel.getNamespaceUri())){
				canHaveHandlers = true;
			}
			// 3. if element is of v1 plugin type
			else if(ScreenDuplicator.isV1Plugin(parser, eleModel.getLocalName())){
				canHaveHandlers = true;
			}
		}
		return canHaveHandlers;
	}
	
	
	/**
	 * Only a project whose application type is exactly "NXML" counts; a project that is not a
	 * Obnonor project gives false.
	 */
	public static boolean isNXMLType(IProject project) {
		ObnonorProject xProject = ObnonorProject.create(project);
		
		if(xProject != null && xProject.getApplicationType().equals("NXML")) {
			return true;
		}
		
		return false;
	}
	/**
	 * A project counts as Java if either the platform check or the toolkit check holds;
	 * isAjaxProject below follows the same rule with the Ajax checks.
	 */
	public static boolean isJavaProject(IProject project) {
		boolean isJava = false;
		
		if(ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
			isJava = true;
		}
		
		return isJava;
	}
	public static boolean isAjaxProject(IProject project) {
		boolean isAjax = false;
		
		if(ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project)) {
			isAjax = true;
		}
		
		return isAjax;
	}

	/**
	 * For NXML projects every "XModify" in the message becomes "XUpdate", so "Configure XModify"
	 * reads "Configure XUpdate"; any other project gets the message unchanged.
	 */
	public static String getXUpdateMessage(IProject project, String message) {
		if(isNXMLType(project)) {
			return message.replace("XModify", "XUpdate");
		}
		
		return message;
	}
	
	/**
	 * Returns the plugin specific icon.
	 * 
	 * @param elem the configuration element
	 * @return image the icon
	 */
	public static Image getImage(IConfigurationElement elem) {
		String pluginId = null;
		Image image = null;
		if(elem != null) {
			// The icon path is resolved against the plugin that declared the extension, not
			// against this designer plugin.
			IExtension ext = elem.getDeclaringExtension();
			pluginId = ext.getNamespaceIdentifier();
			String iconPath = elem.getAttribute("icon");
			
			if(iconPath != null && iconPath.trim().length() > 0) {
				ImageRegistry imageRegistry = ObnonorDesignerPlugin.getDefault().getImageRegistry();
				// The registry is keyed only by the icon path, so a descriptor is registered once
				// and later calls reuse it; another plugin using the same relative path gets the
				// image registered first.
				if(imageRegistry.getDescriptor(iconPath) == null) {
					// create a new image descriptor in the image registry
					imageRegistry.put(iconPath, AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, iconPath));
				}
	
				return imageRegistry.get(iconPath);
			}
		}
		
		// Reached when elem is null or its icon attribute is missing or blank, giving null.
		return image;
	}
	
	
	/**
	 * Returns the plugin specific icon.
	 * 
	 * @param project the project
	 * @param element the element holding the icon attribute
	 * @return image the icon
	 */
	public static Image getImageFromElement(IProject project, Element element) {
		Image image = null;
		if(element != null) {
			Element methodElement = element;
			// Unlike getImage, the path is resolved through the designer plugin's own descriptor
			// lookup, but it shares the same registry keys.
			String iconPath = methodElement.getAttribute( "icon" );
			
			if(iconPath != null && iconPath.trim().length() > 0) {
				ImageRegistry imageRegistry = ObnonorDesignerPlugin.getDefault().getImageRegistry();
				if(imageRegistry.getDescriptor(iconPath) == null) {
					// create a new image descriptor in the image registry
					imageRegistry.put(iconPath, ObnonorDesignerPlugin.getImageDescriptor(iconPath));
				}
	
				return imageRegistry.get(iconPath);
			}
		}
		
		return image;
	}
	
	public static boolean isNotEmpty(String str){
		boolean isNotEmpty = false;
		
		// Only null and "" count as empty; a string of spaces such as " " counts as not empty.
		if(str != null && !str.equals("")){
			isNotEmpty = true;
		}
		
		return isNotEmpty;
	}
	
    public static String getMethodSignature(IMethod method) {
        if(method == null) {
            return null;
        }
        // With these flags the label lists each parameter's type and name after the method name,
        // for example "save(String name, int count)".
        long flags = JavaElementLabels.M_PARAMETER_TYPES | JavaElementLabels.M_PARAMETER_NAMES;
        return JavaElementLabels.getTextLabel(method, flags);
    }


	public static String getMethodSignature(Element method)
	{
		String methodSig = null;
		// Only a DOM element tagged "method" yields a signature; null or any other tag gives null.
		if( method != null && "method".equals(method.getTagName()) )
		{						
			String methodName = method.getAttribute("name");
			methodSig = methodName + "(";
			
			// getElementsByTagName searches all descendants, not just direct children. For <method
			// name="save"> holding params a and b, the loop builds "save(a,b)"; with no params it
			// gives "save()".
			NodeList children = method.getElementsByTagName( "param" );
			for( int t = 0; t < children.getLength(); t++ )
			{
				Element param = (Element)children.item( t );
				methodSig = methodSig + param.getAttribute( "name" );
				
				if( t < children.getLength() - 1 )
				{
					methodSig = methodSig + ",";
				}				
			}
			
			methodSig = methodSig + ")";
		}
	    return methodSig;
	}

    /**
     * Takes a method(...) string and creates a List<IParameterObject> of the arguments 
     * 
     * @param methodStr the <methodName>(arg1,arg2,...) type of text
     * @return a  List<IParameterObject> of the arguments
     */
    public static List<IParameterObject> getMethodParameters(String methodStr) {

        List<IParameterObject> parameters = new ArrayList<IParameterObject>();

        if((methodStr.indexOf("(") != -1) || methodStr.endsWith(")")) {
            // Takes the text between the first '(' and the first ')'. For "run(String id, int n)"
            // that is "String id, int n", split on commas into "String id" and "int n"; "run()"
            // yields no tokens and an empty list.
            String fContainer = methodStr.substring(methodStr.indexOf("(") + 1,
                    methodStr.indexOf(")"));

            StringTokenizer tokenizer = new StringTokenizer(fContainer.trim(), ",");

            while(tokenizer != null && tokenizer.hasMoreElements()) {
                String fCont = tokenizer.nextToken().trim();

                int indexOfSpace = fCont.indexOf(" ");
                // Type is the text before the first space and name the text after the last, so
                // "String id" gives type String and name id.
                if(indexOfSpace > -1) {
                    String type = fCont.substring(0, indexOfSpace);
                    String name = "";
                    int lastIndexOfSpace = fCont.lastIndexOf(" ");
                    if(lastIndexOfSpace > -1) {
                        name = fCont.substring(lastIndexOfSpace + 1);
                    }
                    // The value is the literal text "null", not a Java null.
                    IParameterObject pObj = new ParameterObject(type, name, "null");
                    parameters.add(pObj);
                }
                else {
                    // A bare token such as "x" becomes a parameter of type Object named x.
                    IParameterObject pObj = new ParameterObject("Object", fCont, "null");
                    parameters.add(pObj);
                }
            }
        }
         return parameters;
    }

    /**
     * Takes a method(...) string and creates a String representation of the method name 
     * 
     * @param methodStr a method String of the format name(args)
     * @return a String of the method name as derived from the param methodStr
     */
	public static String getMethodName( String methodStr )
	{
		String methodName = null;
		methodStr = methodStr.trim();
		
		// Get the method name
		int moduleMethodDelimiter = methodStr.indexOf("(");
		// The caller must pass text that contains '('; for " foo (a)" the result is "foo".
		methodName = methodStr.substring(0, moduleMethodDelimiter).trim();
		
	    return methodName;
	}
	
    /**
     * Joins the values with ", " and quotes String-typed ones. A String param with value abc
     * followed by an int param with value 5 gives "'abc', 5"; a null or empty list gives "".
     */
    public static String getParametersPreview(List<IParameterObject> parameters) {

	    StringBuilder bldr = new StringBuilder("");
	    if(parameters != null) {
            for(Iterator<IParameterObject> i = parameters.iterator(); i.hasNext();) {
                IParameterObject param = i.next();
                bldr.append(correctStringParameterValue(param));
                if(i.hasNext()) {
                    bldr.append(", ");
                }
            }
		}
			
	    return bldr.toString();
    }
	
	
	/**
	 * Takes a JDT type signature and drops one array dimension. "[[I" has element "I" and count 2,
	 * so it is rebuilt as "[I" and printed "int[]". "[I" gives "int", and a non-array "QString;"
	 * gives "String".
	 */
	public static String getParameterType(String parameterInfoType)
	{
		String typeSig = Signature.getElementType( parameterInfoType );

		int arrayCount = Signature.getArrayCount(parameterInfoType);
		
		if( arrayCount > 1 )
		{
			typeSig = Signature.createArraySignature( 
									Signature.getElementType( parameterInfoType ), arrayCount - 1 );
		}
		
		String signature = Signature.toString(typeSig);

		return signature;
	}
	
	public static String getMethodSignatureWithoutParameterType( String method )
	{
		int argsPos = method.indexOf( '(' );
		int rParenPos = method.indexOf( ')' );
		
		StringBuilder buf = new StringBuilder();
		// Needs ')' after '('; otherwise the result is "". For "save(String a, int b)" the loop
		// keeps the last word of each argument and gives "save(a, b)"; "save()" splits into one
		// empty piece and stays "save()".
		if( rParenPos > argsPos )
		{
			buf.append( method.substring( 0, argsPos ) );
			buf.append( '(' );

			// Keep only the argument names, dropping their types.
			String args = method.substring( argsPos + 1, rParenPos );
			String[] argArray = args.split( "," );
			
			for( int t = 0; t < argArray.length; t++ )
			{
				String[] typeAndArgName = argArray[t].trim().split( " " );
				String typeFree = typeAndArgName[typeAndArgName.length - 1];
				
				buf.append( typeFree );
				
				if( t < argArray.length - 1 )
				{
					buf.append( ", " );
				}				
			}
			
			buf.append( ')' );
		}

		return buf.toString();
	}

	
	
    /**
     * Only a type of exactly "String" gets quoted; any other value is returned as is.
     */
    public static String correctStringParameterValue(IParameterObject param) {
        String value = param.getValue();

        if(param.getType().equals("String")) {
            value = correctStringParameterValue(value);
        }
        return value;
    }

    /**
     * Same rule as above, applied to the refactoring parameter's default value and new type name.
     */
    public static String correctStringParameterValue(ParameterInfo parameter) {
        String value = parameter.getDefaultValue();

        if(parameter.getNewTypeName().equals("String")) {
            value = correctStringParameterValue(value);
        }
        return value;
    }

    /**
     * Adds whichever quote is missing at each end, matching an existing double quote and otherwise
     * using a single quote. abc becomes 'abc', abc" becomes "abc", "abc becomes "abc", and 'abc'
     * is unchanged. Null and "" are returned as they are.
     */
    public static String correctStringParameterValue(String value) {
        
        String fInput = value;
        if(fInput != null && fInput.length() > 0) {
            if(!(fInput.startsWith("'") || fInput.startsWith("\""))) {
                if(fInput.endsWith("\"")) {
                    fInput = "\"".concat(fInput);
                }
                else {
                    fInput = "'".concat(fInput);
                }
            }
            if(!(fInput.endsWith("'") || fInput.endsWith("\""))) {
                if(fInput.startsWith("\"")) {
                    fInput = fInput.concat("\"");
                }
                else {
                    fInput = fInput.concat("'");
                }
            }
        }
        return fInput;
    }
}

/*
 * Adds an "Execute Request" button that sends the current operation's SOAP request and shows the
 * result in the operations results view. On a click, createBody passes the parameter map from
 * OperationSection into each body part's fragment. getBodyEntries then turns those fragments into
 * XML elements, addRPCWrapper wraps them for RPC-style operations, and createtBodyElement gathers
 * them under a "body" element. The operation element and the parameter map are captured in
 * createSectionBody, so createBody returns null until that has run. processSourceViewParsedResults
 * is a static path that loads fragment values from raw XML source text instead.
 */
package com.obnonor.webservice.editors.operation;

import com.obnonor.editors.core.GenericSection;
import com.obnonor.webservice.views.operationresults.OperationsResultsView;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Part;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.ws.internal.explorer.platform.util.MultipartFormDataException;
import org.eclipse.wst.ws.internal.explorer.platform.util.MultipartFormDataParser;
import org.eclipse.wst.ws.internal.explorer.platform.util.XMLUtils;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.transport.HTTPException;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.util.SoapHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OperationExecution extends GenericSection {
	
	
	private WSDLOperationElement _wsdlOperationElement = null;
	

	//hold a hashtable that was retrieved from OperationSection
	//this map represents operation parameters
	private Hashtable<String,Vector<String>> _properties = null;
	
	
	public OperationExecution() {
		super();
	}

	public void createSectionBody(final Composite client) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = false;
		client.setLayout(gridLayout);
		
		// This creates a push button; MULTI and V_SCROLL are simply passed through as the button's
		// style bits.
		final Button button = _formToolkit.createButton(client,"Execute Request",SWT.MULTI | SWT.V_SCROLL);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
		
		button.setLayoutData(data);

		button.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
									
			}

			public void widgetSelected(SelectionEvent e) {
				
				// The view is opened on the active page of the active workbench window.
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					
					//show a result view
					OperationsResultsView resultView = (OperationsResultsView) page.showView(OperationsResultsView.VIEW_ID);
					
					//apply the entered parameter values to the operation element
					if (createBody() == null) {
						// If the body cannot be built, no request is sent, but the results view
						// has already been shown.
						return;
					}
					// The action is not given the built body element. It works from
					// _wsdlOperationElement, whose fragments createBody has just updated with the
					// entered values.
					InvokeWSDLSOAPOperationAction action = new InvokeWSDLSOAPOperationAction();
					// This reads the endpoint selected in OperationAdvanced, so that section must
					// belong to the same WSOperationPage.
					String endPoint = ((WSOperationPage)_parentFormPage).getOperationAdvanced().getEndPoint();
					action.run(resultView, _wsdlOperationElement, endPoint);
				} catch (PartInitException e1) {
					e1.printStackTrace();
				}				
				
			}
		});
		
		
		
		// These fields are set after the listener is registered but before any click can happen,
		// so the listener sees them filled in.
		_wsdlOperationElement =  ((WSOperationEditor)_parentFormPage.getEditor()).getWSDLOperationElement();
		_properties = ((WSOperationPage)_parentFormPage).getOperationSection().getPropertiesMap();
		
		
	}
	
    /**
     * Returns null when no operation element is set or when building the body throws; the
     * exception's stack trace is printed.
     */
    public Element createBody() {
       // The element is null until createSectionBody has run.
       if(_wsdlOperationElement == null) {
    	return null;  
       } 
       
        WSDLBindingElement bindingElement = (WSDLBindingElement)_wsdlOperationElement.getParentElement();
		WSDLServiceElement serviceElement = (WSDLServiceElement)bindingElement.getParentElement();
        
        // Before each build, the operation's "soapResponseCached" property is set to false.
        _wsdlOperationElement.setPropertyAsObject( "soapResponseCached", new Boolean(false));        
        
        try {
        	// The boolean result is ignored, so a fragment that fails to process its values does
        	// not stop the build.
        	processParsedResults (new MultipartFormDataParser(_properties));
        	// This map starts with the default envelope namespaces; fragment generation in
        	// getBodyEntries can add more.
        	Hashtable nameSpaceMap = new Hashtable();
        	
        	
        	SoapHelper.addDefaultSoapEnvelopeNamespaces(nameSpaceMap);
        	// getBodyEntries runs before createtBodyElement, so any namespaces added while
        	// generating entries are declared on the body element.
        	return createtBodyElement(nameSpaceMap,
                    getBodyEntries(nameSpaceMap,_wsdlOperationElement, bindingElement, serviceElement));
        }catch (ParserConfigurationException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (HTTPException e) {
        	e.printStackTrace();
        } catch (MultipartFormDataException e) {
        	e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The map's keys are namespace URIs and its values are prefixes. For example, key U with value
     * "ns1" becomes the attribute xmlns:ns1=U.
     */
    private Element createtBodyElement(Hashtable<String,String> namespaces, Vector<Element> bodyEntries) 
    	throws ParserConfigurationException {
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = XMLUtils.createNewDocument(db);
        Element bodyElement = doc.createElement("body");
        
        Enumeration enumeration = namespaces.keys();
		//attach all namespaces
        while( enumeration.hasMoreElements() ) {
        	String namespace = (String)enumeration.nextElement();
        	StringBuffer s =new StringBuffer( "xmlns:" );
        	s.append(namespaces.get(namespace));
        	bodyElement.setAttribute(s.toString(), namespace);
        }
        
        for (int i = 0; i < bodyEntries.size(); i++) {
        	// Each entry is deep-copied into this new document, because the entries were created
        	// in other documents.
        	bodyElement.appendChild(doc.importNode(bodyEntries.elementAt(i), true));
        }
        
        // The body element becomes the document root, and it is returned without a surrounding
        // envelope.
        doc.appendChild(bodyElement);
        
        return bodyElement;
    }
    
    /**
     * Replaces the contents of bodyEntries with one element named after the operation, holding
     * copies of all previous entries. Its namespace comes from the soap:body of the binding input,
     * then the operation's encoding namespace, and last the target namespace of wsdlElement's
     * definition.
     */
    final protected void addRPCWrapper(Vector<Element> bodyEntries, WSDLElement wsdlElement, WSDLOperationElement wsdlOperationElement, Hashtable<String,String> namespaceDeclarations) throws ParserConfigurationException
    {
      String targetNamespaceFromBinding = null;
      BindingOperation bindingOperation = wsdlOperationElement.getBindingOperation();
      if (bindingOperation != null) {
        BindingInput bindingInput = bindingOperation.getBindingInput();
        if (bindingInput != null) {
          Iterator it = bindingInput.getExtensibilityElements().iterator();
          while( it.hasNext()) {
            ExtensibilityElement extElement = (ExtensibilityElement)it.next();          
            if(extElement instanceof SOAPBody) { 
              targetNamespaceFromBinding = ((SOAPBody)extElement).getNamespaceURI();
              // Only the first SOAPBody extension of the binding input is used.
              break;
            }
          }          
        }
      }
    	
      // In the absence of a targetNamespace in the body's soap:binding, 
      // the namespace from the soapbind:operation is used
      String targetNamespace = (targetNamespaceFromBinding == null) ? wsdlOperationElement.getEncodingNamespace() : targetNamespaceFromBinding; 

      // If all else fails, use the WSDL target namespace as the default namespace for the 
      // body RPC wrapper
      if(targetNamespace == null) {
        targetNamespace = wsdlElement.getDefinition().getTargetNamespace();
      }
      Document doc = XMLUtils.createNewDocument(null);
      // With literal use, the wrapper gets no encoding style.
      String encodingStyle = wsdlOperationElement.isUseLiteral() ? null : wsdlOperationElement.getEncodingStyle();   // no encoding style if use="literal"
      Element element = SoapHelper.createRPCWrapperElement(doc,namespaceDeclarations, targetNamespace, wsdlOperationElement.getOperation().getName(),encodingStyle);
      
      for (int i = 0; i < bodyEntries.size(); i++) {
        element.appendChild(doc.importNode(bodyEntries.elementAt(i), true));
      }
      
      // This clearing has to happen after the copies are appended, so callers see one wrapper
      // entry in place of the separate parts.
      bodyEntries.removeAllElements();
      bodyEntries.addElement(element);
    }
    
    /**
     * Builds one or more elements per ordered body part from its fragment's parameter values,
     * skipping null elements. The second argument to the generator is true for encoded use.
     */
    protected  Vector<Element> getBodyEntries(Hashtable<String,String> namespaceDeclarations, WSDLOperationElement wsdlOperationElement, WSDLBindingElement bindingElement, WSDLServiceElement wsdlServiceElement) throws ParserConfigurationException, Exception {
        Vector bodyEntries = new Vector();
        
        boolean isUseLiteral = wsdlOperationElement.isUseLiteral();
        String  encodingStyle = wsdlOperationElement.getEncodingStyle();
        // This is true only for encoded use whose encoding style is not the standard SOAP encoding
        // URI; in that case each generated element gets its own soapenv:encodingStyle attribute.
        boolean isNonStandardEncodingStyle = isUseLiteral == false && !"http://schemas.xmlsoap.org/soap/encoding/".equals(encodingStyle);

        List parts = wsdlOperationElement.getOrderedBodyParts();
        Iterator it = parts.iterator();
        while(it.hasNext()) {
          Part part = (Part)it.next();
          IXSDFragment fragment = wsdlOperationElement.getFragment(part);
          Element[] elements = fragment.genInstanceDocumentsFromParameterValues(!isUseLiteral, namespaceDeclarations ,XMLUtils.createNewDocument(null));
          for(int j=0; j<elements.length; j++){
            if(elements[j] != null) {
              if(isNonStandardEncodingStyle) {
                elements[j].setAttribute("soapenv:encodingStyle", encodingStyle);
              }
              bodyEntries.addElement(elements[j]);             
            }
          }          
        }
        // Enclose the SOAP body contents in an RPC wrapper if we are processing an RPC request
        if(!wsdlOperationElement.isDocumentStyle())   {
          try    {
            // The service's parent is cast to WSDLElement so that its definition can supply the
            // fallback target namespace.
            addRPCWrapper(bodyEntries,(WSDLElement)wsdlServiceElement.getParentElement() ,wsdlOperationElement,namespaceDeclarations);
          }    catch(ParserConfigurationException e)    {
          	throw e;
          }
        }        
        
        return bodyEntries;
    }
    
    
    
	/**
	 * When a "::sourceContent" parameter is present, the form values are left untouched and the
	 * method returns true. Otherwise every part's fragment processes the parser, even after an
	 * earlier one fails, and the result is false if any of them failed.
	 */
	protected boolean processParsedResults(MultipartFormDataParser parser) throws MultipartFormDataException {
		boolean returnResult = true;
		
		if(parser.getParameter (  "::sourceContent") == null) {
			List parts = _wsdlOperationElement.getOrderedBodyParts();
			for( Iterator it = parts.iterator(); it.hasNext();) {
			  IFragment fragment = _wsdlOperationElement.getFragment((Part)it.next());     
		        
			  if(fragment.processParameterValues(parser) == false) {
			    returnResult = false;
			  } 
			}
		}
		
		return returnResult;
	}
	
	  /**
	   * Stores the raw source text and its namespace values as operation properties. It then
	   * parses the text and gives every remaining part's fragment the same array of top-level
	   * elements. Any Throwable during parsing or assignment makes the result false instead of
	   * escaping.
	   */
	  public static boolean processSourceViewParsedResults(MultipartFormDataParser parser, WSDLOperationElement wsdlOperationElement, Iterator orderedBodyParts) throws MultipartFormDataException {
		    boolean returnResult = true;		    
		    String[] sourceContent = null;
		        		    
		    String propertyValue = parser.getParameter("::sourceContent");
		    if( propertyValue!= null) {
		        wsdlOperationElement.setPropertyAsString( "propSourceContent", propertyValue);
		     
		    }
		    sourceContent = parser.getParameterValues ("::sourceContentNS");
		    if(sourceContent!= null) {
			    wsdlOperationElement.setPropertyAsObject("propSourceContentNS", sourceContent);
			}
		    
		    	
		    // The wrapper lets source text with several top-level elements parse as a single
		    // document.
		    propertyValue = addRootElement(propertyValue);
		    		    
		    try {		    	
		        Element wrappedRoot = XMLUtils.stringToElement(propertyValue);
		        NodeList rawChildren = wrappedRoot.getChildNodes();
		        Vector childElementsVector = new Vector();
		        for(int i=0; i<rawChildren.getLength(); i++) {
		          Node node = rawChildren.item(i);
		          // Text, comment and other non-element children are skipped, so only element
		          // nodes reach the fragments.
		          if((node == null) || !(node instanceof Element)) {
		            continue;
		          }
		          childElementsVector.add(node);
		        }
		        Element[] elements = new Element[childElementsVector.size()] ;
		        childElementsVector.copyInto(elements);
		        
		        while( orderedBodyParts.hasNext()) {
			       Part part = (Part)orderedBodyParts.next();
				   IXSDFragment fragment = wsdlOperationElement.getFragment(part);
	        	   if(fragment.setParameterValuesFromInstanceDocuments(elements) == false) {
		        		returnResult = false;
		        	}
				}
		    } catch (Throwable t) {		     
		        returnResult = false;
		    }
		    return returnResult;
    }
    
    /**
     * For example, "<a/><b/>" becomes "<root><a/><b/></root>".
     */
    private static String addRootElement(String propertyValue) {
    	 StringBuffer s = new StringBuffer();
    	 s.append("<root>");
    	 s.append(propertyValue);
    	 s.append("</root>");
		return s.toString();
	}

	/**
	 * This section builds nothing from the document, so the method is left empty.
	 */
	public void initialize(Document doc) {
		
	}
	
	
}

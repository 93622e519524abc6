package com.obnonor.webservice.editors.operation;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.webservice.views.operationresults.OperationsResultsView;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.wsdl.Part;

import org.eclipse.wst.ws.internal.explorer.platform.util.XMLUtils;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.util.SoapHelper;
import org.eclipse.wst.ws.internal.explorer.transport.ISOAPMessage;
import org.eclipse.wst.ws.internal.explorer.transport.ISOAPTransport;
import org.w3c.dom.Element;

/**
 * Sends the SOAP request of a WSDL operation, built from the parameter values its fragments
 * hold, to an endpoint through the SOAP transport of the operation's binding, and shows the
 * request and the response in the results view.
 */
public class InvokeWSDLSOAPOperationAction {

	public InvokeWSDLSOAPOperationAction() {
	}

	/**
	 * A failure (no transport for the binding, an unreachable endpoint, an HTTP error) is shown
	 * in an error dialog and leaves the results view as it was.
	 */
	public void run(OperationsResultsView resultView, WSDLOperationElement wsdlOperationElement, String endPoint) {
		try {
			// A new transport is made on each run; none is kept between invocations.
			ISOAPTransport transport = wsdlOperationElement.getSOAPTransportProvider().newTransport();
			ISOAPMessage request = transport.newMessage(wsdlOperationElement.getMessageContext());

			// One namespace table is shared by all fragments, which add to it before it is set on
			// the request.
			Hashtable namespaces = new Hashtable();
			SoapHelper.addDefaultSoapEnvelopeNamespaces(namespaces);
			Vector bodyEntries = new Vector();
			// True means literal use. The fragments are given its negation, true for encoded use.
			boolean isUseLiteral = wsdlOperationElement.isUseLiteral();
			for (Iterator it = wsdlOperationElement.getOrderedBodyParts().iterator(); it.hasNext();) {
				// Parts are taken in the operation's ordered body list, so body entries keep that
				// order.
				IXSDFragment fragment = wsdlOperationElement.getFragment((Part) it.next());
				Element[] elements = fragment.genInstanceDocumentsFromParameterValues(!isUseLiteral, namespaces,
						XMLUtils.createNewDocument(null));
				for (int i = 0; i < elements.length; i++) {
					// Null elements are dropped, so the body array holds no nulls.
					if (elements[i] != null)
						bodyEntries.add(elements[i]);
				}
			}
			// The transport's serializer adds the envelope and, for an RPC operation, the wrapper.
			request.setNamespaceTable(namespaces);
			request.setBodyContent((Element[]) bodyEntries.toArray(new Element[bodyEntries.size()]));
			request.setProperty(ISOAPMessage.PROP_SOAP_ACTION, wsdlOperationElement.getSoapAction());
			// The request text is set before the send.
			resultView.setInputText(request.toXML());

			// A single response element (the usual answer, or a fault) is shown itself, so its parts
			// are the rows; any other answer is shown as the whole body.
			ISOAPMessage response = transport.send(endPoint, null, null, request);
			Element[] content = response.getBodyContent();
			resultView.setOutputText(XMLUtils.serialize(content != null && content.length == 1 ? content[0] : response.getBody(true), true));
		} catch (Exception e) {
			// Any exception, runtime ones included, ends here; its toString gives the class and
			// message.
			SafeMessageDialog.errorMessage("Execute Request", "The operation could not be invoked at " + endPoint + ":\n" + e);
		}
	}
}

/*
 * Runs a service request element from the designer's tree and loads the server's reply into a
 * matching document data source. execute makes sure the project's server is started or starting
 * and schedules ServiceRequestExecuteJob. The job switches to the UI thread, where
 * createExecuteRequest builds the request from the element's child XML. When that XML holds
 * numbered placeholders such as {0}, the user supplies values through ParameterInputDialog.
 * executeRequest then sends the request and gives the response to each document data source whose
 * id matches the element's target attribute.
 */
package com.obnonor.data.request.dataview;

import com.obnonor.client.ClientSession;
import com.obnonor.client.netservice.HttpResponse;
import com.obnonor.client.netservice.NetServiceException;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.utils.DataSourceHelper;
import com.obnonor.data.views.DataViewContributor;
import com.obnonor.data.views.DocumentDataSourceDataViewOutlineObject;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.plugin.datarequest.datarequest.ServiceRequestImpl;
import com.obnonor.plugin.datarequest.exceptions.DataRequestInitializationException;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.wtp.launch.util.ServerManager;
import com.obnonor.xml.ParserException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.core.IServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataRequestDataViewObject extends NxElementTreeViewObject {

	/**
	 * Matches numbered placeholders with optional inner whitespace, such as "{0}" or "{ 12 }", but
	 * not "{a}" or "{}".
	 */
	private static final Pattern PARAMETER_PATTERN = Pattern.compile("\\{\\s*\\d+\\s*\\}");

	/**
	 * Constructor of class DataRequestDataViewObject.
	 * @param contributor
	 * @param parent
	 * @param element
	 * @param designer
	 * @param elementFileName
	 * @param elementFilePath
	 */
	public DataRequestDataViewObject(NxTreeViewContributor contributor, AbstractNxTreeViewObject parent, ElementModel element, Designer designer, String elementFileName, String elementFilePath) {
		super(contributor, parent, element, designer, elementFileName, elementFilePath);
	}

	/**
	 * Constructor of class DataRequestDataViewObject.
	 * @param contributor
	 * @param parent
	 * @param element
	 * @param designer
	 * @param elementFileName
	 * @param elementFilePath
	 * @param isGlobal
	 */
	public DataRequestDataViewObject(NxTreeViewContributor contributor, AbstractNxTreeViewObject parent, ElementModel element, Designer designer, String elementFileName, String elementFilePath, boolean isGlobal) {
		super(contributor, parent, element, designer, elementFileName, elementFilePath, isGlobal);
	}

	/**
	 * Builds the runtime request from the element's first child element (a serviceRequest may
	 * have none). Returns null when the element or its file element is absent, when an
	 * embeddedServiceRequest has no children, or when the user cancels parameter input.
	 */
	private ServiceRequestImpl createExecuteRequest(ClientSession clientSession) throws NetServiceException, ParserException, DataRequestInitializationException {
		
		if(this._element == null || this._element.getFileElement() == null)
			return null;
		
		ServiceRequestImpl request = null;

		//<serviceRequest> or <embeddedServiceRequest> creation on client side (send from client).
		
		if  ("serviceRequest".equals(this._element.getLocalName())) {
			
			org.w3c.dom.Element parenthesesElement = null;

			// Only the first child element is examined: text and comment nodes before it are
			// skipped, and any later elements are ignored.
			NodeList children = this._element.getFileElement().getChildNodes();
			for(int i = 0, len = children.getLength(); i < len; ++i) {
	
				Node node = children.item(i);
				if(node instanceof org.w3c.dom.Element) {
	
					parenthesesElement = (org.w3c.dom.Element)node;
					break;
				}
			}
			
			// A serviceRequest whose first child element is not parameters is rejected as invalid
			// format; one without child elements is a request without parameters.
			if (parenthesesElement != null && !"parameters".equals(parenthesesElement.getLocalName()))
				throw new DataRequestInitializationException("invalidElementFormat",  //$NON-NLS-1$
						new String[] {
						"serviceRequest",
						"(parameters?)", //$NON-NLS-1$
						this._element.toString() }); 

			//check for the presence of the dataRequestId attribute
			String requestId = this._element.getFileElement().getAttribute("dataRequestId");
			// DOM getAttribute returns an empty string for a missing attribute, so the length test
			// is what actually catches its absence.
			if (requestId == null || requestId.length() == 0)
				throw new DataRequestInitializationException("requiredAttributeMissing",  //$NON-NLS-1$
						new String[] {
						"dataRequestId",
						this._element.toString() }); 


			com.obnonor.xml.Element parentheses = null;
			if (parenthesesElement != null) {
				// A null here means the user cancelled the dialog or the substituted XML did not
				// parse, and the whole run is then dropped without any message.
				Element parenthesesFormattedElement = formatParameters(parenthesesElement);
				if (parenthesesFormattedElement == null)
					return null;
				parentheses = NodeUtil.getObnonorElementFromW3cElement(parenthesesFormattedElement);
			}
			request = new ServiceRequestImpl(requestId, parentheses, clientSession);
		} else {//embeddedServiceRequest

			org.w3c.dom.Element parenthesesElement = null;

			NodeList children = this._element.getFileElement().getChildNodes();
			// An element whose only child nodes are text, such as whitespace, gets past this test
			// and ends in the invalid-format exception below instead.
			if(children == null || children.getLength() <= 0)
				return null;
	
			for(int i = 0, len = children.getLength(); i < len; ++i) {
	
				Node node = children.item(i);
				if(node instanceof org.w3c.dom.Element) {
	
					parenthesesElement = (org.w3c.dom.Element)node;
					break;
				}
			}
			
			if (parenthesesElement == null)
				throw new DataRequestInitializationException("invalidElementFormat",  //$NON-NLS-1$
						new String[] {
						"embeddedServiceRequest",
						"(*ANY*?)", //$NON-NLS-1$
						this._element.toString() }); 

			Element parenthesesFormattedElement = formatParameters(parenthesesElement);
			if (parenthesesFormattedElement == null)
				return null;
			if (parenthesesFormattedElement != parenthesesElement)
				parenthesesElement = parenthesesFormattedElement;
			com.obnonor.xml.Element parentheses = NodeUtil.getObnonorElementFromW3cElement(parenthesesElement);
			// Unlike the serviceRequest branch, no dataRequestId is read here; the request is
			// built only from the first child element and the session.
			request = new ServiceRequestImpl(parentheses, clientSession);
		}
		
		return request;
	}

	private void executeRequest(ServiceRequestImpl request) throws NetServiceException, ParserException {
		
		if (this._element == null)
			return;
		
		if (request == null)
			return;
		
		//use output target to find a matching document data source. 
		//load data source with the content from http response of service request.
		Designer designer = this._element.getDesigner();
		String target = this._element.getAttribute("target");
        // The response is fetched once, before any data source is searched, so the request is sent
        // even when no data source matches the target.
        HttpResponse response = request.retrieve(new Object[0]);
        // Every DataViewContributor in the same tree view is searched, and each matching data
        // source in each of them is given the response.
        for (int i = 0; i < this.getTreeViewContributor().getNxTreeView().getNxTreeViewContributors().length; i++) {
        	if (this.getTreeViewContributor().getNxTreeView().getNxTreeViewContributors()[i] instanceof DataViewContributor) {
        		DataViewContributor contributor = (DataViewContributor)this.getTreeViewContributor().getNxTreeView().getNxTreeViewContributors()[i];
        		
    			Object[] dataSources = contributor.tagNameToRootComponent.get("documentDataSource").getChildren(null);
    			for (int j = 0; j < dataSources.length; j++) {
    				if (dataSources[j] instanceof DocumentDataSourceDataViewOutlineObject) {
    					
    					DocumentDataSourceDataViewOutlineObject dsObj = (DocumentDataSourceDataViewOutlineObject)dataSources[j]; 
    					String dsId = dsObj.getElement().getAttribute("id");
    					// Example: with delimiter ":" and id "orders", the expected target is
    					// "dataSource:orders"; with "://", "dataSource://orders" or, as the request
    					// wizard names a data source it creates, "dataSource:orders".
    					String dsTarget = "dataSource" + designer.getTagDelimiter() + dsId;
    					if (target.equals(dsTarget) || target.equals("dataSource:" + dsId)) {
    						try {
    							// The response stream is parsed into a document, the source is
    							// marked connected and its subtree refreshed. Any failure is
    							// printed, and the loop moves on to the next source.
    							dsObj.setDocument(DataSourceHelper.getDocumentDataSourceDocument(response.getInputStream()));
    							dsObj.setConnected(true);
    							contributor.getTreeViewer().refresh(dsObj, true);
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    					}//end of if
    				}
    			}//end of for
        	}
        }
	}
	
	/**
	 * Nothing happens when no server is found for the project. A server that is neither started
	 * nor starting is started in run mode, with the job and the active window's shell passed
	 * along.
	 */
	public void execute() {	
		
		if (this._element == null)
			return;
		
		try {
			
			Job executionJob = new ServiceRequestExecuteJob();
			IServer server = ServerManager.getInstance().getServer(this._element.getDesigner().getProject(), ILaunchManager.RUN_MODE, new NullProgressMonitor());
			if (server != null) {
				if (server.getServerState() == IServer.STATE_STARTED || server.getServerState() == IServer.STATE_STARTING) {
					executionJob.schedule();
				} else {
					ServerManager.getInstance().startServer(server, ILaunchManager.RUN_MODE, executionJob, getActiveWorkbenchWindow().getShell());
				}
			}
		} catch (CoreException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Format xml element parameter with value.
	 * @param paren element needs value replacements.
	 */
	private Element formatParameters(Element paren) {
		
		// Without placeholders the original element is returned unchanged and no dialog opens.
		if (needSpecifyParameter(paren)) {
			ParameterInputDialog dialog = new ParameterInputDialog(Display.getCurrent().getActiveShell(), paren);
			// open blocks until the dialog closes, so the formatted element is read only
			// afterwards, and it stays null when the user cancels.
			dialog.open();
			
			return dialog.getFormattedElement(); 
		}
		
		return paren;
	}
	
	/**
	 * Determine if we are suppose to popup dialog to provide value of parameters.
	 * @param element
	 * @return whether the element contains ordered parameters.
	 */
	private boolean needSpecifyParameter(Element element) {
		
		if (element == null) 
			return false;
		
		// The element is serialized and searched as plain text, so a placeholder in an attribute
		// value counts the same as one in text content. The loop returns on the first match.
		String elementStr = XmlParser.convertNodeToString(element);
		Matcher matcher = PARAMETER_PATTERN.matcher(elementStr);
		while(matcher.find()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Scheduled by execute, possibly only after a server start. It returns the cancel status when
	 * the element has no non-blank target, before building or sending anything.
	 */
	private class ServiceRequestExecuteJob extends Job {
		public ServiceRequestExecuteJob() {
			super("ServiceRequestExecuteJob");
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			
			final Designer designer = DataRequestDataViewObject.this._element.getDesigner();
			String target = DataRequestDataViewObject.this._element.getAttribute("target");
			if (target == null || target.trim().length() == 0)
				return Status.CANCEL_STATUS;

			final ClientSession clientSession = designer.getClientSession();
			// Runs on the UI thread because the parameter dialog and the tree refresh use SWT
			// widgets. syncExec keeps the job waiting until that work is finished.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ServiceRequestImpl request = null;
					try {
						request = createExecuteRequest(clientSession);
						executeRequest(request);
					} catch (NetServiceException e) {
						// On a network failure nothing is retried if the request was never built.
						// Otherwise the editor and the data view tree are reloaded, and the same
						// request is retried once with the reloaded designer's client session.
						if (request == null)
							return;
						ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(designer);
				    	editor.reload();
                        Designer newDesigner = editor.getObnonorVisualEditor().getDesigner();
						// reload Data View tree
						DataRequestDataViewObject.this.getTreeViewContributor().getNxTreeView().loadComponents();
						ClientSession newClientSession = newDesigner.getClientSession();
						try {
							request.setSession(newClientSession);
							executeRequest(request);
						} catch (NetServiceException e1) {
							e1.printStackTrace();
						} catch (ParserException e1) {
							e1.printStackTrace();
						}
						
					} catch (ParserException e) {
						e.printStackTrace();
					} catch (DataRequestInitializationException e) {						
						e.printStackTrace();
					}
				}
			});
			
			// OK is returned even when the request failed, because every exception is caught and
			// printed inside the runnable.
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Shows the serialized element read-only above one label and text field per placeholder. OK
	 * stays disabled until validate finds every field filled and the numbers forming a run that
	 * starts at 0.
	 */
	private class ParameterInputDialog extends TitleAreaDialog {
		private static final String TITLE = "Parameter Input Dialog";
		private static final String MESSAGE = "Please specify values for service request parameters";
		private Element element = null;
		/**
		 * Keyed by placeholder number. A number that appears twice creates two fields but keeps
		 * only the later field here, so that one field supplies both occurrences.
		 */
		private Map<Integer, Text>paramNumberToTextField = new HashMap<Integer, Text>(10);
		private Element formattedElement = null;
		
		public ParameterInputDialog(Shell parentShell, Element element) {
			super(parentShell);	
			this.element = element;
		}
		
		protected Control createDialogArea(Composite parent) {
			setTitle(TITLE);
			
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			Text xmlText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
			String content = "";
			if (element != null)
				content = XmlParser.convertNodeToString(element);
			xmlText.setText(content);
			GridData textdata = new GridData(GridData.FILL_BOTH);
			textdata.horizontalSpan = 2;
			textdata.widthHint = 400;
			xmlText.setLayoutData(textdata);
			
			createText(composite, element);
			validate();
			return composite;
		}
		
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
		    newShell.setText("Service Request Parameters");
		}
		
		/**
		 * Example: fields {0}="a<b" and {1}="x" give values ["a<b","x"]. Each placeholder in the
		 * serialized element is replaced, with "a<b" written as "a&lt;b", and the result is parsed
		 * again.
		 */
		protected void okPressed() {
			Iterator<Integer> iter = paramNumberToTextField.keySet().iterator();
			// validate has already made sure every key is below the map's size, so each key is a
			// valid index into this array.
			Object[] values = new Object[paramNumberToTextField.size()];
			while (iter.hasNext()) {
				Integer num = iter.next();
				values[num.intValue()] = paramNumberToTextField.get(num).getText();
			}
			
			// Each numbered placeholder is replaced with its XML-escaped value; a result that does
			// not parse leaves formattedElement null.
			Matcher matcher = PARAMETER_PATTERN.matcher(XmlParser.convertNodeToString(element));
			StringBuffer buf = new StringBuffer();
			while (matcher.find()) {
				String value = (String) values[getParamNumber(matcher.group()).intValue()];
				// quoteReplacement stops a "$" or "\" in a value from being read as a group
				// reference by appendReplacement.
				matcher.appendReplacement(buf, Matcher.quoteReplacement(escapeXml(value)));
			}
			matcher.appendTail(buf);
			String sub = buf.toString();
			Document parenDoc = XmlParser.parseString(sub);
			if (parenDoc != null)
				formattedElement = parenDoc.getDocumentElement();
			
			super.okPressed();
		}
		
		private void createText(Composite parent, Element paren) {
			if (paren == null) return;
			
			String parenStr = XmlParser.convertNodeToString(paren);
			Matcher matcher = PARAMETER_PATTERN.matcher(parenStr);
			while(matcher.find()) {
				String param = matcher.group();
				Label label = new Label(parent, SWT.NONE);
				label.setText(param);
				Text text = new Text(parent, SWT.BORDER);
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				text.setLayoutData(data);
				text.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validate();
					}
				});
				Integer num = getParamNumber(param);
				paramNumberToTextField.put(num, text);
			}
		}
		
		/**
		 * Overridden so that setting any error message also disables OK, and clearing the message
		 * enables it again.
		 */
		public void setErrorMessage(String newErrorMessage) {
			super.setErrorMessage(newErrorMessage);
			Button button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(newErrorMessage == null);
			}
		}
		
		/**
		 * Keys are distinct and each must be below their count, so passing the first loop means
		 * the numbers are exactly 0 to n-1. For example, {0} and {2} fail because 2 is not below
		 * 2.
		 */
		private void validate() {
			Iterator<Integer> iter = paramNumberToTextField.keySet().iterator();
			int paramNum = paramNumberToTextField.size();
			while (iter.hasNext()) {
				Integer num = iter.next();
				if (num.intValue() >= paramNum) {
					setErrorMessage("Parameter index {" + num + "} is out of range of " + paramNum + " value(s) provided.");
					return;
				}
			}
			
			iter = paramNumberToTextField.keySet().iterator();
			while (iter.hasNext()) {
				Integer num = iter.next();
				String text = paramNumberToTextField.get(num).getText();
				if (text == null || text.trim().length() == 0) {
					setErrorMessage("Please specify value for parameter {" + num + "}");
					return;
				}	
			}
			
			setErrorMessage(null);
		}
		
		/**
		 * The button bar is built after the dialog area, so the validate call made there found no
		 * OK button. OK therefore starts disabled until an edit runs validate again.
		 */
		protected Control createButtonBar(Composite parent) {
			Control buttonControl = super.createButtonBar(parent);		
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			setMessage(MESSAGE);
			return buttonControl;
		}
	
		/**
		 * Get parameter key from parameter string. In particular, extract 1 in parameter {1}.
		 * @param param
		 * @return parameter key
		 */
		private Integer getParamNumber(String param) {
			// Example: "{ 12 }" loses its first and last characters to give " 12 ", which is
			// trimmed and parsed to 12.
			return Integer.valueOf(param.substring(1, param.length() - 1).trim());
		}
	
		/**
		 * "&" must be replaced first; otherwise the ampersands of the entities added afterwards
		 * would be escaped a second time.
		 */
		private String escapeXml(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&apos;");
		}
	
		public Element getFormattedElement() {
			return formattedElement;
		}
	}
}

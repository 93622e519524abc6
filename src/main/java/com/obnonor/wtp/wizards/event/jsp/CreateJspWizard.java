/*
 * Wizard that creates a new JSP handler file and binds it to an element event. addPages sets up
 * the parameter page and a summary page. performFinish takes the file location from the parameter
 * page, writes generated JSP content there in a workspace operation and opens the file. Only after
 * that does it store the event model's handler text as the element's event attribute. The
 * generated content declares one request variable per parameter named on the page.
 */
package com.obnonor.wtp.wizards.event.jsp;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jst.jsp.ui.internal.JSPUIMessages;
import org.eclipse.jst.jsp.ui.internal.editor.JSPEditorPluginImageHelper;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

/**
 * 
 * Wizard class of create jsp
 *
 */
public class CreateJspWizard extends Wizard {
	private EventModel eventModel;
	protected Designer designer;	
	/**
	 * Kept so that performFinish and the content builder can read the file location and parameter
	 * names from the page.
	 */
	private CreateJspParameterPage jspInitialPage = null;

	public CreateJspWizard(EventModel _model) {
		eventModel = _model;
		// The element model must already be set on the event model, because the designer is taken
		// from it here.
		designer = eventModel.getElementModel().getDesigner();
		
		setWindowTitle(JSPUIMessages._UI_WIZARD_NEW_TITLE);
		setDefaultPageImageDescriptor(JSPEditorPluginImageHelper.getInstance().getImageDescriptor("icons/full/wizban/newjspfile_wiz.png"));	
	}

	public void addPages() {	
		jspInitialPage = new CreateJspParameterPage("jspPage", eventModel);
		addPage(jspInitialPage);
		
		addPage(new EventHandlerSummaryWizardPage(eventModel));
	}

	public boolean performFinish() {		
		IFile jspFile = jspInitialPage.getNewJspFile();
		
		boolean createResult = createJspFile(jspFile);
		// If the file cannot be created, the attribute is left untouched and the wizard stays
		// open.
		if (!createResult) return false;
		
		final String key = eventModel.getEvent();
		String oldValue = eventModel.getElementModel().getAttribute(key);
		// A missing attribute and a null handler text both count as empty, so old null and new ""
		// compare equal and no change is fired.
		if (oldValue == null) oldValue = "";
		String value = eventModel.getHandlerText();
		if (value == null) value = "";
		if (!oldValue.equals(value)) {
			eventModel.getElementModel().setAttribute(key, value);
			// The attribute is already set when listeners are told; the new value is passed before
			// the old one.
			designer.fireAttributeChanged(eventModel.getElementModel(), key, value, oldValue);
		}
        
		return true;
	}
	
	private boolean createJspFile(final IFile newFile) {
		// Without a file nothing is created and finish fails.
		if (newFile == null) return false;			
				
		if (!newFile.getParent().exists()) {
			try {
				// Creates the missing parent folder first. The cast holds because getNewJspFile
				// resolves the file inside the web application folder.
				FileUtil.createFolder((IFolder)newFile.getParent());
			} catch (CoreException e) {
				MessageDialog.openError(getShell(), "Error", e.getMessage());
				
				return false;
			}
		}
		
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation () {
			@Override
			public void execute(final IProgressMonitor monitor) throws InvocationTargetException {
				try {
					InputStream inputStream = getJspContentInputStream();					
					
				    // A file that appeared after the page validated is overwritten instead of
				    // failing on create.
				    if (newFile.exists()) {
						newFile.setContents(inputStream, true, true, monitor);
				    } else {
				    	newFile.create(inputStream, true, monitor);
				    }
				    
				    inputStream.close();
				    
				} catch (CoreException e) {
					// Wrapped so that the container's run rethrows it; it is unwrapped and shown
					// below.
					throw new InvocationTargetException(e);
				} catch (IOException e2)
	            {
	                throw new RuntimeException(e2);
	            }			
				finally {
					monitor.done();
				}
			}
		};

		try {
			// Runs the write in a forked thread with no cancel support, inside a workspace
			// operation so the resource changes are batched.
			this.getContainer().run(true, false, operation);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			
			return false;
		}
		
		try {
			final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The JSP opens without taking focus, then the event model's file opens activated so
			// the user returns to it. Editor failures are only logged, and finish still succeeds.
			IDE.openEditor(page, newFile, false);
			IDE.openEditor(page, eventModel.getFile(), true);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	private InputStream getJspContentInputStream() {
		StringBuffer headerContent = new StringBuffer();
		
		headerContent.append("<%@ page import=\"com.obnonor.server.session.*\" %>\n");
		headerContent.append("<%@ page import=\"com.obnonor.server.services.*\" %>\n");
		headerContent.append("<%@ page import=\"com.obnonor.xml.*\" %>\n\n");

		headerContent.append("<%\n");
		
		headerContent.append("\tSessionManager smgr = ServiceManager.getSessionManager();\n");
		headerContent.append("\tServerSession nxsession = smgr.findByRequest(request);\n");
		headerContent.append("\tDocumentRegistry docprovider = nxsession.getDocumentRegistry();\n");
		headerContent.append("\tDocument uidoc = docprovider.getUiDocument();\n\n");
		headerContent.append("    //Get information from the Request object by using \n");
		headerContent.append("    //String parameterValue = request.getParameter(\"foo\");\n");
		
		StringBuffer parameterContent = new StringBuffer();
		// One line per parameter; for example, "id" gives: String id = request.getParameter("id");
		String [] paramNames = jspInitialPage.getParamNames();
		for (int i = 0; i < paramNames.length; i++) {
			parameterContent.append("    String ").append(paramNames[i]).append(" = request.getParameter(\"");
			parameterContent.append(paramNames[i]).append("\");\n");
		}
		
		StringBuffer footerContent = new StringBuffer();
		footerContent.append("\n    //or get the information from the DOM directly by\n");
	    footerContent.append("    //Element\t\ttextBoxFoo = uidoc.getElementById(\"foo-element\");\n");
	    footerContent.append("    //String parameterValue = textBoxFoo.getAttribute(\"text\");\n");
				
		footerContent.append("%>\n");
		
		UISyntaxType xmlType = ObnonorProjectSettings.getProjectUiSyntaxType(eventModel.getProject());
		// Root markup follows the project's UI syntax: NXML gets an nxml free layout, XAL_HTML the
		// HTML XAL namespace, and XAL or any other type the Java XAL namespace.
		switch (xmlType) {
			case NXML: 
			    footerContent.append("<nxml>\n\t<freeLayout />\n\n</nxml>");
			    break;
			case XAL_HTML:
			    footerContent.append("<xal xmlns=\"http://openxal.org/ui/html\">\n");
			    footerContent.append("\t<freePane width=\"300px\" height=\"300px\">\t\n");
			    footerContent.append("\t</freePane>\n");
			    footerContent.append("</xal>\n");
			    break;
			case XAL:
			default:
				footerContent.append("<xal xmlns=\"http://openxal.org/ui/java\">\n");
			    footerContent.append("\t<freePane width=\"300px\" height=\"300px\">\t\n");
			    footerContent.append("\t</freePane>\n");
			    footerContent.append("</xal>\n");
			    break;
		}			
				
		// Header, parameter lines and footer are joined in that order and turned into bytes by
		// StringUtil.changeToUTF8Bytes.
		byte[] bytes = StringUtil.changeToUTF8Bytes(headerContent.append(parameterContent).append(footerContent).toString());
		
		return new ByteArrayInputStream(bytes);
	}


}

/*
 * Wizard with a single CreateJspParameterPage that, on finish, creates the JSP file the page
 * describes and fills it with a generated template. performFinish takes the file from
 * getNewJspFile and hands it to createJspFile. That method creates the parent folder if needed,
 * writes the content inside a WorkspaceModifyOperation run by the wizard container, and then opens
 * editors. getJspContentInputStream builds the template from fixed session-lookup scriptlet code,
 * one request.getParameter declaration per name from getParamNames, and a markup block chosen by
 * the project's UI syntax type.
 */
package com.obnonor.wtp.wizards.data.jsp;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.StringUtil;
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
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jst.jsp.ui.internal.JSPUIMessages;
import org.eclipse.jst.jsp.ui.internal.editor.JSPEditorPluginImageHelper;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

/**
 * A wizard that appears when user select the new Handler for the Source access
 * It will guide the designer user to 1) generate a new jsp file, 2) add the
 * parameter for the jsp file
 * 
 */
public class NewJspWizard extends Wizard {

	private EventModel eventModel;
	protected Designer designer;
	private CreateJspParameterPage jspInitialPage = null;


	public NewJspWizard(EventModel eventModel) {

		this.eventModel = eventModel;
		this.designer = eventModel.getElementModel().getDesigner();

		setWindowTitle(JSPUIMessages._UI_WIZARD_NEW_TITLE);
		ImageDescriptor wizardImage = JSPEditorPluginImageHelper.getInstance().getImageDescriptor("icons/full/wizban/newjspfile_wiz.png");
		setDefaultPageImageDescriptor(wizardImage);
	}

	public void addPages() {
		// The page exists only from here on; performFinish and the template builder both read it.
		jspInitialPage = new CreateJspParameterPage("jspPage", eventModel);
		addPage(jspInitialPage);
	}

	public boolean performFinish() {
		
		if (!createJspFile(jspInitialPage.getNewJspFile()))
			return false;
		
		return true;
	}

	private boolean createJspFile(final IFile newFile) {
		if ( newFile == null) {
			return false;
		}
		
		// The folder is created up front because creating a file needs an existing parent; a
		// failure is reported and keeps the wizard open.
		if (!newFile.getParent().exists()) {
			try {
				FileUtil.createFolder((IFolder)newFile.getParent());
			} catch (CoreException e) {
				MessageDialog.openError(getShell(), "Error", e.getMessage());
				return false;
			}
		}
		
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					InputStream is = getJspContentInputStream();
					// An existing file is overwritten, with force set and local history kept,
					// instead of making create fail.
					if (newFile.exists())
						newFile.setContents(is, true, true, monitor);
					else {
						newFile.create(is, true, monitor);
					}
					is.close();
				} catch (CoreException e) {
					// Wrapping lets the container rethrow the error to createJspFile, which shows
					// its message and keeps the wizard open.
					throw new InvocationTargetException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// Forked so the write runs off the UI thread, with cancel disabled; the call returns
			// only once the operation has finished.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", t.getMessage());
			return false;
		}

		try {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The new file opens without activation, and the event model's file is then opened
			// with activation so focus returns to it. An editor failure is only printed and still
			// counts as success.
			IDE.openEditor(activePage, newFile, false);
			
			IDE.openEditor(activePage, eventModel.getFile(), true);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	private InputStream getJspContentInputStream () {
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append("<%@ page import=\"com.obnonor.server.session.*\" %>\n");
		contentBuffer.append("<%@ page import=\"com.obnonor.server.services.*\" %>\n");
		contentBuffer.append("<%@ page import=\"com.obnonor.xml.*\" %>\n\n");
		contentBuffer.append("<%\n");
		contentBuffer.append('\t').append("SessionManager smgr = ServiceManager.getSessionManager();\n");
		contentBuffer.append('\t').append("ServerSession nxsession = smgr.findByRequest(request);\n");
		contentBuffer.append('\t').append("DocumentRegistry docprovider = nxsession.getDocumentRegistry();\n");
		contentBuffer.append('\t').append("Document uidoc = docprovider.getUiDocument();\n\n");
		
		contentBuffer.append("    //Get information from the Request object by using \n");
		contentBuffer.append("    //String parameterValue = request.getParameter(\"foo\");\n");
		
		StringBuffer parameterBuffer = new StringBuffer();
		String[] params = jspInitialPage.getParamNames();
		// For a parameter named id this emits String id = request.getParameter("id"); with the
		// name used unchanged as the variable name.
		for (int i=0;i<params.length;i++) {
			// String foo = request.getParameter("foo");
			parameterBuffer.append("    String ").append(params[i]);
			parameterBuffer.append(" = request.getParameter(\"").append(params[i]).append("\");\n");
		}
		
		StringBuffer templateBuffer = new StringBuffer();
		templateBuffer.append("\n    //or get the information from the DOM directly by\n");
		templateBuffer.append("    //Element\t\ttextBoxFoo = uidoc.getElementById(\"foo-element\");\n");
		templateBuffer.append("    //String parameterValue = textBoxFoo.getAttribute(\"text\");\n");
		templateBuffer.append("%>\n");
		
		// NXML gets an nxml root and XAL_HTML an HTML-namespace xal root; any other syntax type
		// falls to the Java-namespace xal root.
		switch(ObnonorProjectSettings.getProjectUiSyntaxType(eventModel.getProject())) {
			case NXML :
				templateBuffer.append("<nxml>\n");
		 		templateBuffer.append("\t<freeLayout />\n\n");
	 			templateBuffer.append("</nxml>");
		 		break;
		 	case XAL_HTML:
		 		templateBuffer.append("<xal xmlns=\"http://openxal.org/ui/html\">\n");
				templateBuffer.append("\t<freePane width=\"300px\" height=\"300px\">\t\n");
				templateBuffer.append("\t</freePane>\n");
				templateBuffer.append("</xal>\n");
				break;
			default:
				templateBuffer.append("<xal xmlns=\"http://openxal.org/ui/java\">\n");
				templateBuffer.append("\t<freePane width=\"300px\" height=\"300px\">\t\n");
				templateBuffer.append("\t</freePane>\n");
				templateBuffer.append("</xal>\n");
				break;
		}
		
		
		// Parts are joined in order: fixed header, parameter declarations, then the closing
		// scriptlet and markup, and the whole text is turned into bytes by
		// StringUtil.changeToUTF8Bytes.
		return new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(contentBuffer.append(parameterBuffer).append(templateBuffer).toString()));
	}

}

/*
 * Wraps the workbench new-file page to create a JavaScript formatter under the project's web
 * application folder. The constructor starts in that folder with formatter.js as the file name,
 * and validatePage rejects any container outside it. getNextPage stores the file's path below the
 * web application folder as the element's class attribute. performFinished then creates the file
 * from a subclass template and opens it.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.utils.DesignerIDEHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Element;

public class NewFormatterJSWizardPage extends WizardNewFileCreationPage implements IPerformedFinishedPage { 
	private static final String PAGE_TITLE = FormatterWizardBundle.getString("NewFormatterJSWizardPage.title"); //$NON-NLS-1$
	private static final String PAGE_DESC = FormatterWizardBundle.getString("NewFormatterJSWizardPage.desc"); //$NON-NLS-1$
	private static final String PAGE_ICON = FormatterWizardBundle.getString("NewFormatterJSWizardPage.icon"); //$NON-NLS-1$
	
	private FormatterWizardModel formatterWizardModel;
	
	public NewFormatterJSWizardPage(String pageName, FormatterWizardModel wizardModel) {
		// The initial container is the web application folder of the designer's project.
		super(pageName, new StructuredSelection(wizardModel.getElementModel().getDesigner().getProject().getFolder(ObnonorProjectSettings.getInstance(wizardModel.getElementModel().getDesigner().getProject()).getWebApplicationFolder())));
		formatterWizardModel = wizardModel;
		
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		setFileName("formatter.js");
		setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PAGE_ICON));
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			((WizardDialog)getContainer()).updateSize();
			validatePage();
		}
	}
	
	@Override
	protected boolean validatePage() {
		// The base checks on container and file name run first; the location check runs only when
		// they pass.
		boolean isValid = super.validatePage();
		if (!isValid) {
			return false;
		} else {
			IPath containerPath = getContainerFullPath();
			IProject project = formatterWizardModel.getElementModel().getDesigner().getProject();
			String webAppFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
			// Compares path segments, so shop/WebContent matches /shop/WebContent/js and lets
			// subfolders pass, while /shop/src fails.
			boolean isValidLocation = new Path(project.getName()).append(webAppFolder).isPrefixOf(containerPath);
   		 	if (!isValidLocation) {
   		 		setErrorMessage("The Formatter file should be in sub folder of " + webAppFolder);
   		 		return false;
   		 	}
			return true;
		}
	}

	@Override
	public IWizardPage getNextPage() {
		Element element = formatterWizardModel.getElement();
		String fileName = getFileName();
		// Drops the project segment and the one after it: container /shop/WebContent/js with
		// formatter.js gives js/formatter.js, and /shop/WebContent alone gives formatter.js. This
		// strips exactly the web application folder only when that setting is a single segment.
		IPath path = getContainerFullPath().removeFirstSegments(2);
		if (path.isEmpty()) {
			element.setAttribute("class", fileName);
		} else {
			element.setAttribute("class", path + "/" + fileName);
		}
		return super.getNextPage();
	}
	
	@Override
	protected InputStream getInitialContents() {
		// The class name is the file name without its extension, so formatter.js gives formatter.
		// The template assigns that global, sets its prototype to an AbstractFormatter, registers
		// it as a subclass and stubs format to return null, encoded as UTF-8.
		String className = new Path(getFileName()).removeFileExtension().toString();
		StringBuffer buffer = new StringBuffer();
		buffer.append("  Xap.require(\"xap.data.formatter.AbstractFormatter\");\n");
		buffer.append("  Xap.require(\"xap.util.TypeUtils\");\n");
		buffer.append("\n");
		buffer.append("  ").append(className).append("= function () {}\n");
		buffer.append("\n");
		buffer.append("  ").append(className).append(".prototype = ").append("new xap.data.formatter.AbstractFormatter();\n");
		buffer.append("\n");
		buffer.append("  Xap.setupClassAsSubclassOf(\"").append(className).append("\", \"xap.data.formatter.AbstractFormatter\");\n");
		buffer.append("\n");
		buffer.append("  ").append(className).append(".prototype.format = function (object) {\n");
		buffer.append("      return null;\n");
		buffer.append("  };");
		return new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(buffer.toString()));
	}
	
	public void performFinished() {
		// createNewFile builds the file from getInitialContents; a null or missing file returns
		// before any editor opens.
		IFile jsFile = createNewFile();
		if (jsFile == null || !jsFile.exists()) return;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// The new script opens in the background, then the designer's file is activated so it
			// stays in front.
			IDE.openEditor(page, jsFile, false);
			IDE.openEditor(page, DesignerIDEHelper.getEditorForDesigner(formatterWizardModel.getElementModel().getDesigner()).getFile(), true);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}

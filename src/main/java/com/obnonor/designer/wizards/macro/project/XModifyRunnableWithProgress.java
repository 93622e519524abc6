/*
 * Builds one XML root holding all macros of a MacroWizardModel and replaces a file's contents with
 * it. The root's name depends on whether the file's project has a namespace. Each macro adds a
 * deep copy of one element from its own document. The root is serialized to a string, converted by
 * StringUtil.changeToUTF8Bytes and written with IFile.setContents. Only CoreException is wrapped
 * for the calling wizard container.
 */
package com.obnonor.designer.wizards.macro.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.wizards.macro.model.MacroModel;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.w3c.dom.Element;

/**
 * The operation which writes the macros of the model into an x:modify file with progress
 * 
 *
 */
public class XModifyRunnableWithProgress implements IRunnableWithProgress {

	private MacroWizardModel macroWizardModel;
	
	private IFile file;
	
	public XModifyRunnableWithProgress(
			MacroWizardModel macroWizardModel,
			IFile file){
		// Null arguments are rejected here instead of failing later inside run.
		if(macroWizardModel==null || file==null)
			throw new IllegalArgumentException("Argument should not be null");
		
		this.macroWizardModel = macroWizardModel;
		this.file = file;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		try {
			String namespace = ObnonorProjectSettings.getProjectNamespace(file);
			Element root = null;
			// With no project namespace the root is nxml. Otherwise it is xal, with the namespace
			// as its xmlns attribute.
			if (namespace == null) {
				root = macroWizardModel.getDocument().createElement("nxml");
			} else {
				root = macroWizardModel.getDocument().createElement("xal");
				root.setAttribute("xmlns", namespace);
			}
			
			List<MacroModel> macroModels = macroWizardModel.getMacroModels();
			for (MacroModel macroModel:macroModels){
				// getElementsByTagName("*") lists descendants in document order, so item(0) is the
				// first element below the document element. importNode makes a deep copy owned by
				// the root's document, so appending it is allowed. Two macros give the root two
				// children, in list order.
				Element element = macroModel.getDocument().getDocumentElement();
				root.appendChild(root.getOwnerDocument().importNode(
						element.getElementsByTagName("*").item(0),
						true
				));
			}
			ByteArrayInputStream bais;
			String xml;
			
			xml = MacroXmlUtils.getStringFromElement(root);
			bais = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(xml));
			
			// force is true and keepHistory is false, and the monitor is passed through to the
			// write.
			file.setContents(bais, true, false, monitor);
			
		} catch (CoreException e) {
			// Wrapping lets the wizards show the cause's message in their error dialog.
			throw new InvocationTargetException(e);
		} finally {
			// Runs after both success and failure.
			monitor.done();
		}
	}
}

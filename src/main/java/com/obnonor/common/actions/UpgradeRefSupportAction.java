/*
 * Records which project is selected in the workbench and, when run, opens a wizard for that
 * project that picks a reference framework archive, version and build. After the wizard finishes,
 * it writes those values to the project's settings. Inside a progress dialog it then copies jar
 * entries out of the archive into temp files and installs them into the project. If sample loading
 * was chosen, it also merges the project's earlier framework XML file into the one the sample
 * install leaves behind. The only state kept between calls is activeProject, which
 * selectionChanged writes and run reads.
 */
package com.obnonor.common.actions;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.ReferenceFrameworkProject;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wizards.projects.UpgradeRefSupportWizard;
import com.obnonor.common.xml.XmlParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.PartEventAction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is the workbench window and object action delegate for the
 * "Upgrade Reference Framework Support" menu action
 * 
 */
public class UpgradeRefSupportAction extends PartEventAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * These are read from read-only plugin preferences once, when the class loads. The two jar
	 * values are entry names inside the archive, and the file value is appended to the project
	 * location plus the web application folder.
	 */
	public static String REFERENCE_FRAMEWORK_JAR = PluginPreferenceStore.getReadOnlyPreferenceString("reference_framework_jar");
	public static String REFERENCE_FRAMEWORK_SAMPLE_JAR = PluginPreferenceStore.getReadOnlyPreferenceString("reference_framework_sample_jar");
	public static String REFERENCE_FRAMEWORK_FILE = PluginPreferenceStore.getReadOnlyPreferenceString("reference_framework_file_location");
	
	/**
	 * This stays null until a selection holding a resource or Java project arrives, and run passes
	 * it on unchanged.
	 */
	protected IProject activeProject = null;
	
	/**
	 * Constructor
	 */
	public UpgradeRefSupportAction() {
		super("Upgrade Reference Framework Support");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		upgradeRefSupport(activeProject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// An empty selection keeps the previously recorded project.
		if (selection.isEmpty()) {
			return;
		}
		if (selection instanceof IStructuredSelection) {
			Iterator it = ((IStructuredSelection) selection).iterator();
			while (it.hasNext()) {
				Object element = it.next();

				// A resource ends the scan at once, while a Java project is recorded but scanning
				// goes on, so a later resource or Java project in the same selection replaces it.
				if (element instanceof IResource) {
					activeProject = ((IResource) element).getProject();
					break;
				}
				if (element instanceof IJavaProject) {
					activeProject = ((IJavaProject) element).getProject();
				}
			}
		}
	}

	/**
	 * Runs the wizard
	 * 
	 * @param project
	 * @return
	 */
	public static boolean upgradeRefSupport(final IProject project) {
		UpgradeRefSupportWizard wizard = new UpgradeRefSupportWizard(project);
		Shell shell = ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		int returnCode = dialog.open();
		boolean loadSample = false;
		// Cancelling the wizard returns true with nothing changed. Only a refused editor close or
		// a failed operation returns false.
		if (returnCode == WizardDialog.OK) {
			final String refPath = wizard.getRefPath();
			loadSample = wizard.isLoadSample();
			// Open editors of the project must close first. If that call returns false, nothing is
			// written and false is returned.
			if (!IDEHelper.closeAllOpenEditors(project)) {
				return false;
			}
			
			// The nature, the global framework path preference and the project settings are
			// written before the extraction runs, so they remain even if the later operation
			// fails.
			ReferenceFrameworkProject.addRefNature(project);
			ObnonorPreferences.setFrameworkPath(refPath);
			final ObnonorProjectSettings obnonorProjectSettings = ObnonorProjectSettings.getInstance(project, true);
			obnonorProjectSettings.setReferenceFrameworkVersion(wizard.getRefVersion());
			obnonorProjectSettings.setReferenceFrameworkBuild(wizard.getRefBuild());
			obnonorProjectSettings.setReferenceFrameworkPath(refPath);
			if (loadSample) {
				obnonorProjectSettings.setReferenceFrameworkLoadSample(true);
			}
			
			try {
				// This is copied into a final local so the anonymous runnable can read it.
				final boolean loadSampl = loadSample;
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException {
						try {
							// The temp copy is deleted only when the install call returns true,
							// and otherwise stays in the temp directory.
							File refFile = loadFileFromZip(refPath, REFERENCE_FRAMEWORK_JAR);
						
							if (NexawebifyUtils.addReferenceFrameworkSupport(project.getLocation(), project, monitor, refFile.getAbsolutePath(), false)) {
								refFile.delete();
							}

							if (loadSampl) {
								File refSampleFile = loadFileFromZip(refPath, REFERENCE_FRAMEWORK_SAMPLE_JAR);
								// The framework file is read before the sample install and again
								// after it. The earlier version's elements are then merged into
								// the later document, which is what gets saved.
								String frameworkFilePath = project.getLocation().toOSString() + obnonorProjectSettings.getWebApplicationFolder() + REFERENCE_FRAMEWORK_FILE;
								Document frameworkDoc = XmlParser.read(frameworkFilePath);
								if (NexawebifyUtils.addFrameworkSampleSupport(project.getLocation(), project, monitor, refSampleFile.getAbsolutePath(), false)) {
									refSampleFile.delete();
								}
								Document sample = XmlParser.read(frameworkFilePath);
								sample = mergeFiles(frameworkDoc, sample);
								XmlParser.save(frameworkFilePath, sample);
								// The file was written through java.io, so the workspace resource
								// is refreshed to see the new contents.
								IFile file = project.getFile(obnonorProjectSettings.getWebApplicationFolder() + REFERENCE_FRAMEWORK_FILE);
								file.refreshLocal(IResource.DEPTH_ZERO, null);
							}
						} catch (IOException e) {
							// IO and Core errors inside the runnable are passed on to the dialog,
							// so the error dialog is shown and the method returns false.
							throw new InvocationTargetException(e, e.getMessage());
						} catch (CoreException e) {
							throw new InvocationTargetException(e, e.getMessage());
						}
					}
				};
				// The runnable runs forked from the UI thread with cancel disabled. Its wrapped
				// exceptions reach the catch below.
				new ProgressMonitorDialog(shell).run(true, false, runnable);
			} catch (Exception e) {
				e.printStackTrace();
				SafeMessageDialog.errorMessage("Obnonor Application Project - Obnonor Studio", "The Obnonor Application Project operation failed with the following error: " + e.getMessage());
				return false;
			}
		}
		else {
			return true;
		}
		
		return true;
	}
 
	/**
	 * Merge two docs together
	 * 
	 * @param sampleDoc
	 * @param fWorkDoc
	 * @return
	 */
	private static Document mergeFiles(Document sampleDoc, Document fWorkDoc) {
		
		// These are parallel arrays, so an unmatched sampleElements[i] element is appended under
		// the first frameworkElements[i] element of the target. For example, an unmatched button
		// goes under the first main-command-bar.
		String[] frameworkElements = {"split-views", "main-menu", "main-command-bar", "main-status-bar", "pages"};
		String[] sampleElements = {"view-table", "container", "button", "panel", "page"};
		
		NodeList sampleNodes, frameworkNodes; 
		String tagName;
		String parentWrapperTag;
		Element fWorkParent;
		// Candidate list is cleared for each tag kind, so only elements of the current tag are
		// candidates.
		ArrayList parent = new ArrayList();
		
		for (int i=0; i < sampleElements.length; i++) {
			parent.clear();
			tagName = sampleElements[i];
			parentWrapperTag = frameworkElements[i];
			sampleNodes = sampleDoc.getElementsByTagName(tagName);
			frameworkNodes = fWorkDoc.getElementsByTagName(tagName); 
			fWorkParent = (Element)fWorkDoc.getElementsByTagName(parentWrapperTag).item(0);
			// The target's elements of this tag are copied into a list before any import, so the
			// live NodeList changing as nodes are replaced or appended does not affect matching.
			// Each candidate can be matched at most once.
			for (int j=0; j < frameworkNodes.getLength(); j++) {
				parent.add((Element)frameworkNodes.item(j)); 
			}
			
			for (int j=0; j < sampleNodes.getLength(); j++) {
				boolean matched = false;
				Element sample = (Element)sampleNodes.item(j);
				// Matching is by the name attribute, so elements with no name match each other.
				// For example, two source pages named home replace the first two target pages
				// named home in order, and a third is appended under pages.
				String name = sample.getAttribute("name");
				if (name == null) {
					name = "";
				}
				for (Iterator iter = parent.iterator(); iter.hasNext();) {
					Element frameworkElement = (Element)iter.next();
					if (!name.equals(frameworkElement.getAttribute("name"))) {
						continue;
					}

					// Removing from the list while iterating is allowed only because the loop
					// breaks right after, before the iterator is used again.
					parent.remove(frameworkElement);
					matched = true; 
					
					// The node belongs to the other document, so it is deep-imported. replaceChild
					// keeps it at the replaced element's position.
					Element newSample = (Element)fWorkDoc.importNode(sample, true);
					frameworkElement.getParentNode().replaceChild(newSample, frameworkElement);
					break;
				}
				if (!matched) {
					fWorkParent.appendChild((Element)fWorkDoc.importNode(sample, true));
				}
			}
		}
		
		// The second argument is changed in place and returned.
		return fWorkDoc;
	}
	
	/**
	 * Return the specified file from the zip archive
	 * 
	 * @param zipFilePath
	 * @param fileInZipFile
	 * @return
	 * @throws IOException
	 */
	private static File loadFileFromZip(String zipFilePath, String fileInZipFile) throws IOException {
		if ("".equals(fileInZipFile)) {
			return null;
		}

		// The prefix is the text between the first slash and the last dot, and the suffix starts
		// at the last dot. For example, lib/ref.jar gives prefix ref and suffix .jar, and
		// createTempFile rejects prefixes shorter than three characters.
		File temp = File.createTempFile(fileInZipFile.substring(fileInZipFile.indexOf("/") + 1, fileInZipFile.lastIndexOf(".")), fileInZipFile.substring(fileInZipFile.lastIndexOf(".")));
		ZipFile zipFile = new ZipFile(zipFilePath);

		try {
			Enumeration enumeration = zipFile.entries();
			ZipEntry zipEntry = null;
			while (enumeration.hasMoreElements()) {
				zipEntry = (ZipEntry) enumeration.nextElement();
				if (!zipEntry.isDirectory()) {
					// The full entry name must match exactly and only the first match is copied.
					// If none matches, the empty temp file is still returned.
					if (fileInZipFile.equals(zipEntry.getName())) {
						final BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
						final BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(temp));

						int len = 0;
						final byte[] buf = new byte[8192];
						// read returns -1 only at end of stream, so a zero-length read just writes
						// nothing.
						while ((len = is.read(buf)) >= 0) {
							dest.write(buf, 0, len);
						}

						is.close();
						dest.close();
						break;
					}
				}
			}
		} finally {
			// The archive is closed even when copying fails, but the temp file is left in place.
			zipFile.close();
		}

		return temp;
	}

}

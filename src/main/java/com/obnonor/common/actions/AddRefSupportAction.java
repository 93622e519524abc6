package com.obnonor.common.actions;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.ReferenceFrameworkProject;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wizards.projects.AddRefSupportWizard;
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

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.PartEventAction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Action that adds reference framework support to the selected project via a wizard and a
 * background operation.
 */
public class AddRefSupportAction extends PartEventAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	//Constants for preferences location
	public static String REFERENCE_FRAMEWORK_JAR = PluginPreferenceStore.getReadOnlyPreferenceString(
			"reference_framework_jar");
	/**
	 * These constants, like REFERENCE_FRAMEWORK_JAR, are read once when the class loads. The two
	 * jar names are entries inside the framework archive; the file name is appended to the web
	 * application folder.
	 */
	public static String REFERENCE_FRAMEWORK_SAMPLE_JAR = PluginPreferenceStore.getReadOnlyPreferenceString(
			"reference_framework_sample_jar");
	public static String REFERENCE_FRAMEWORK_FILE = PluginPreferenceStore.getReadOnlyPreferenceString(
			"reference_framework_file_location");
	
	/**
	 * First selected project in active window's project explorer.
	 */
	protected IProject activeProject = null;

	/**
	 * Constructor.
	 */
	public AddRefSupportAction() {

		super("Add Reference Framework Support");

	}

	/**
	 * Sets the active workbenchPart, which should be the project explorer.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

		// do nothing

	}

	/**
	 * Adds reference framework support to the activeProject.
	 *
	 * @param action action
	 */
	public void run(IAction action) {

		addRefSupport(activeProject);

	}
	
	/**
	 * Selection in the workbench has been changed. Get the selected project.
	 *
	 * @param a action
	 * @param selection selection
	 */
	public void selectionChanged(IAction a, ISelection selection) {

		// Unlike AddObnonorSupportAction, activeProject is not cleared here, so an empty or
		// non-project selection keeps the previous project.
		if (selection.isEmpty()) {
			
			return;
			
		}
		
		if (selection instanceof IStructuredSelection) {
			
			IStructuredSelection ss = (IStructuredSelection) selection;
			for (Object o : ss) {
				
				if (o instanceof IResource) {
					
					activeProject = ((IResource) o).getProject();
					return;
					
				} else if (o instanceof IJavaProject) {
					
					activeProject = ((IJavaProject)o).getProject();
					
				}
				
			}
			
		}

	}

	/**
	 * Add reference framework support to selected project
	 * 
	 * @param project selected project
	 */
	static public boolean addRefSupport(IProject project) {

		//Open the wizard to get user's input
		AddRefSupportWizard wizard = new AddRefSupportWizard(project);

		IWorkbenchWindow workbenchWindow = ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		Shell shell = workbenchWindow.getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Cancelling also returns true. False comes only from editors refusing to close or
		// doAddRefSupport failing.
		if (dialog.open() == Window.OK) {
			
			//To perfrom nexawebify, all opened files have to be closed
			if (!IDEHelper.closeAllOpenEditors(project)) {
				
				return false;
				
			}

			return doAddRefSupport(project, wizard.getRefPath(), wizard.getRefVersion(), wizard.getRefBuild(), wizard.isLoadSample());
			
		}
		
		return true;

	}
	
	/**
	 * The nature, framework path and project settings are written before the background work runs,
	 * and they stay in place even if that work fails. The sample flag is only ever set to true
	 * here.
	 */
	public static boolean doAddRefSupport(final IProject project, final String refPath, String version, String build, final boolean loadSample) {

		Shell shell =
			ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		
		//Add Reference Framework nature
		ReferenceFrameworkProject.addRefNature(project);
		
		//Set up the ui common studio preferences
		ObnonorPreferences.setFrameworkPath(refPath);
		
		//Save version number and framework location in project preferences for future use
		final ObnonorProjectSettings obnonorProjectSettings = ObnonorProjectSettings.getInstance(project, true);
		obnonorProjectSettings.setReferenceFrameworkVersion(version);
		obnonorProjectSettings.setReferenceFrameworkBuild(build);
		obnonorProjectSettings.setReferenceFrameworkPath(refPath);
		
		//Mark the sample data loaded for later install process
		if (loadSample) {
			
			obnonorProjectSettings.setReferenceFrameworkLoadSample(true);
			
		}
		
		try {
			
			//Perform addning Reference Framework Support
			IRunnableWithProgress op = new IRunnableWithProgress() {
				// I/O, Java model and core errors are printed and rethrown from the runnable,
				// so the dialog rethrows them and the method returns false.
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					
					try {
						
						//Extract the reference framework jar from the framework archive to a temp file
						File jarFile = loadFileFromZip(refPath, REFERENCE_FRAMEWORK_JAR);
						
						// A true result means the extracted temporary jar may be deleted
						// afterwards.
						boolean bDeleteJars = NexawebifyUtils.addReferenceFrameworkSupport(project.getLocation(), project, monitor, jarFile.getAbsolutePath(), false);
						
						//Add reference framework classpath entry
						IJavaProject javaProject = JavaCore.create(project);
						IClasspathEntry[] oldEntries = javaProject.getRawClasspath();
						// One extra slot at the end for the container entry, so existing entries
						// keep their order and precedence.
						IClasspathEntry[] newEntries = new IClasspathEntry[oldEntries.length + 1];
						for (int i = 0; i < oldEntries.length; i++) {
							
							newEntries[i] = oldEntries[i];
							
						}
						
						IClasspathEntry findingFrameworkEntry = JavaCore.newContainerEntry(new Path(
								"com.obnonor.designer.classpath.RefClasspathContainerEntry"));
						newEntries[newEntries.length - 1] = findingFrameworkEntry;
						javaProject.setRawClasspath(newEntries, null);
						
						//Delete the temporary jar once it has been used
						if (bDeleteJars) {
							
							jarFile.delete();
							
						}
						
						if (loadSample) {
							
							//Load sample jar file to a temp location 
							File jarSampleFile = loadFileFromZip(refPath, REFERENCE_FRAMEWORK_SAMPLE_JAR);
							
							//Merge the reference framework file to project
							String sourceFile = project.getLocation().toOSString() + 
								obnonorProjectSettings.getWebApplicationFolder() + REFERENCE_FRAMEWORK_FILE;
							
							// The project's copy is read before the sample jar is applied, so its
							// items can be merged back over the sample's version of the same file.
							Document doc = XmlParser.read(sourceFile);
							if (NexawebifyUtils.addFrameworkSampleSupport(project.getLocation(), project, monitor, 
									jarSampleFile.getAbsolutePath(), false)) {

								//Delete uploaded jar
								jarSampleFile.delete();
							
							};
							
							// The pre-sample document wins: its items replace same-named items in
							// the freshly read file, and the rest are appended.
							XmlParser.save(sourceFile, mergeFiles(doc, XmlParser.read(sourceFile)));
			
							project.getFile(obnonorProjectSettings.getWebApplicationFolder() + REFERENCE_FRAMEWORK_FILE).refreshLocal(IResource.DEPTH_ZERO, null);
							
						}
						
					} catch (IOException e) {
						
						e.printStackTrace();
						throw new InvocationTargetException(e, e.getMessage());
						
					} catch (JavaModelException e) {
						
						e.printStackTrace();
						throw new InvocationTargetException(e, e.getMessage());
						
					} catch (CoreException e) {
						
						e.printStackTrace();
						throw new InvocationTargetException(e, e.getMessage());
						
					}
					
				}
				
			};
			
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
			// fork=true runs the operation on a worker thread; cancelable=false hides the cancel
			// button.
			progressDialog.run(true, false, op);
			
			return true;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			// Failures that reach here come from running the dialog itself, for example an
			// InvocationTargetException or InterruptedException.
			String error = "The Obnonor Application Project operation failed with the following error: ";
			SafeMessageDialog.errorMessage(
					"Obnonor Application Project - Obnonor Studio",
					error + e.getMessage()
					);
			
			return false;
			
		} 
		
	}
	
  	/*
	 * Merge two reference framework files into one; items of original_doc replace
	 * items of new_doc that have the same name, the others are appended
	 * @param original_doc document whose items take priority
	 * @param new_doc document that receives the merged items
	 * @return Document
	 */
	private static Document mergeFiles(Document original_doc, Document new_doc) {
		
		// Parallel arrays: items with tag item_tags[i] go under the first group_tags[i] element,
		// e.g. "button" goes into "main-command-bar".
		String[] group_tags = {"split-views", "main-menu", "main-command-bar", "main-status-bar", "pages"};
		String[] item_tags = {"view-table", "container", "button", "panel", "page"};
		ArrayList added_names = new ArrayList();

		for (int i=0; i < item_tags.length; i++) {
			
			added_names.clear();
			NodeList original_itemList = original_doc.getElementsByTagName(item_tags[i]);
			NodeList new_itemList = new_doc.getElementsByTagName(item_tags[i]);
			
			Element groupElement = (Element)new_doc.getElementsByTagName(group_tags[i]).item(0);
			
			//Add new item to list for later comparison
			for (int j=0; j < new_itemList.getLength(); j++) {
				
				Element newItemElement = (Element)new_itemList.item(j);
				// Candidates in new_doc that an original item may overwrite. Each is removed once
				// matched, so it is replaced at most once.
				added_names.add(newItemElement);
				
			}
				
			for (int j=0; j < original_itemList.getLength(); j++) {
			
				boolean toAdd = true;
				Element itemElement = (Element)original_itemList.item(j);
				
				//Get the name of the item
				String itemName = itemElement.getAttribute("name");
				// An item without a name compares as "" and can match another unnamed item.
				if (itemName == null) {
					
					itemName = "";
					
				};

				for (Iterator iter = added_names.iterator(); iter.hasNext(); ) {
					
					Element alteredElement = (Element)iter.next();
					String name = alteredElement.getAttribute("name");
					if (itemName.equals(name)) {
						
						// The loop breaks right after this removal, so the iterator is never
						// advanced over the changed list.
						added_names.remove(alteredElement);

						toAdd = false;
							
						//Over-write the item
						Node newItem = new_doc.importNode(itemElement, true);
						// Replacing in place keeps the item's position in new_doc.
						alteredElement.getParentNode().replaceChild(newItem, alteredElement);
						break;
								
					}
					
				}
				
				if (toAdd) {
					
					// importNode is needed because DOM does not allow inserting nodes owned by
					// another document. Unmatched items go at the end of the group.
					groupElement.appendChild((Element)new_doc.importNode(itemElement, true));
					
				}
			
			}
			
		}
		
		return new_doc;

	}	

	/*
	 * Get the file from a zip file. 
	 * @param path file's path of zip file 
	 * @param fileName path and name of a file under zip file 
	 * @return File
	 */
	private static File loadFileFromZip(String path, String fileName)
	throws IOException {
		
		// An empty name returns null and creates no temp file.
		if ("".equals(fileName)) {
			
			return null;
			
		}
		
		// The name must contain a '.' and yield a prefix of at least three characters, as
		// File.createTempFile requires. For example, "lib/refjar.jar" gives prefix "refjar" and
		// suffix ".jar".
		String prefix = fileName.substring(fileName.indexOf("/") + 1, fileName.lastIndexOf("."));
		String subfix = fileName.substring(fileName.lastIndexOf("."));
		// The temp file exists before the archive is searched, so when no entry matches, an empty
		// file is returned.
		File tempFile = File.createTempFile(prefix, subfix);
		
		//Open the archive
		ZipFile zFile = new ZipFile(path);
		try {
		
				//Load entries from jar file
			Enumeration entries = zFile.entries();
		
			while (entries.hasMoreElements()) {
				
				ZipEntry entry = (ZipEntry)entries.nextElement();
				if (!entry.isDirectory()) {
						
					// Matches the full entry path exactly, including case.
					if (fileName.equals(entry.getName())) {
							
						BufferedInputStream in = new BufferedInputStream(zFile.getInputStream(entry));
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
				        byte[] buf = new byte[8192];
				        int len;
				        
						// read returns -1 at end of stream; a zero-length read writes nothing.
						while ((len = in.read(buf)) >= 0) {
							
							out.write(buf, 0, len);
							
						}
						
						in.close();
						out.close();
						break;
							
					}
					
				}
					
			}
			
		} finally {
			
			// The archive is closed even when copying throws.
			zFile.close();
			
		}
		
		return tempFile;

	}
	
	public void dispose() {


	}

	public void init(IWorkbenchWindow window) {


	}

}

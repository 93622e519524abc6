/*
 * Builds a wizard that creates a JavaScript file and then, once the inherited finish succeeds,
 * appends a generated constructor and event-handler function to that file. addPages reuses the
 * inherited file page, pointing it at a default folder with a free file name, then adds an event
 * page and a parameter page. performFinish reads their values by scanning getPages. getFile finds
 * the file on disk, getMCO builds the text and writeFile appends it through the workspace. When
 * the parameter page is in loopback mode, performFinish resets it and returns to the file page
 * instead of closing, so one session can write several files.
 */
package com.obnonor.designer.wizards.ajax.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class ArexMCOWizard extends NewJSWizard{
	/**
	 * Project used for settings, folders and disk paths; the constructors without a project
	 * argument take the IDE's active project.
	 */
	protected IProject project = null;
	protected ArexMCOEventPage eventPage;
	protected ArexMCOParameterPage paramPage;
	
	/**
	 * Set by performFinish from the file page and returned by getMCOFilename, so it is null before
	 * a finish.
	 */
	protected String filename;
	
	/**
	 * Passed to the event page, the parameter page and the file page; subclasses read it through
	 * isNested.
	 */
	protected boolean nested = false;
		
	
	public ArexMCOWizard(){
		this(IDEHelper.getActiveProject(), false);
	}
	
	public ArexMCOWizard(boolean nested){
		this(IDEHelper.getActiveProject(), nested);
	}
	
	public ArexMCOWizard(IProject project){
		this(project, false);
	}
	
	public ArexMCOWizard(IProject project, boolean nested){
		this.project = project;
		this.nested = nested;
	}
	
	
	public void init(IWorkbench workbench, IStructuredSelection selection){
		super.init(workbench, selection);
		setWindowTitle(ArexMCOBundle.getString("ArexMCOWizard.title"));
	}
	
	
	/**
	 * Retitles each page up to and including the first NewJSFileWizardPage, then stops; the event
	 * and parameter pages are appended after the inherited ones.
	 */
	public void addPages() {
		super.addPages();
		IWizardPage[] pages = getPages();
		if(pages!=null){
			for (int i = 0; i < pages.length; i++) {
				IWizardPage aPage = pages[i];
				aPage.setTitle(ArexMCOBundle.getString("ArexMCOWizard.page.title"));
				aPage.setDescription(ArexMCOBundle.getString("ArexMCOWizard.page.desc"));
				if(aPage instanceof NewJSFileWizardPage){
					initExternalPage((NewJSFileWizardPage)aPage);
					break;
				}
			}
		}
		eventPage = new ArexMCOEventPage(project, nested);
		addPage(eventPage);
		paramPage = new ArexMCOParameterPage(project, nested);
		addPage(paramPage);
	}
	
	
	/**
	 * Points the file page at project/webFolder/defaultLocation and fills in a file name not yet
	 * on disk; performFinish calls it again on loopback to start a fresh file.
	 */
	protected void initExternalPage(NewJSFileWizardPage page){				
		ObnonorProjectSettings obnonorProjectSettings = ObnonorProjectSettings.getInstance(project);
		
		String path = obnonorProjectSettings.getWebApplicationFolder() + File.separator + ArexMCOBundle.getString("ArexMCOWizard.default.location");
		IFolder ifolder = project.getFolder(path);
		// Any exception from folder creation is ignored, so the page setup still continues.
		try {
			FileUtil.createFolder(ifolder);
		} catch (Exception e) {}
		
		// The page's container path is workspace-relative, so the project name is put in front of
		// the project-relative folder.
		path = project.getName() + File.separator + path;	
		
		page.setContainerFullPath(new Path(path));
        page.setFileName(getDefaultFilename());
        page.clearCachedFile();
        page.setNested(nested);
	}

	
	
	/**
	 * Probes the disk for the default name, then name2, name3 and so on, and returns the first
	 * with no .js file; for example, if X.js and X2.js exist, the loop tries X3.js and returns it.
	 */
	public String getDefaultFilename(){
		String defaultName = ArexMCOBundle.getString("ArexMCOWizard.default.filename");
		String newName = defaultName;

		int count = 1;	
				
		String projectPath = project.getLocation().toPortableString();
		if(projectPath!=null && !projectPath.endsWith("/") && !projectPath.endsWith("\\")){
			projectPath += File.separator;
		}
		String jsPath = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		if(jsPath!=null && !jsPath.endsWith("/") && !jsPath.endsWith("\\")){
			jsPath += File.separator;
		}
		
		// Absolute folder on disk: project location, web folder and default location, with a
		// separator added only where one is missing.
		String path = projectPath + jsPath + ArexMCOBundle.getString("ArexMCOWizard.default.location")+ File.separator;
		
		while(true){
			File file = new File(path + newName + ".js");
			if(!file.exists())
				break;
			
			// count is pre-incremented, so the first retry uses suffix 2, never 1.
			newName = defaultName + ++count;		
		}
		
		return newName + ".js";
	}
		
	
	/**
	 * Finish is offered only from a complete event or parameter page, and never while the
	 * parameter page is in loopback mode.
	 */
	public boolean canFinish(){
		if(getContainer()!=null){
			IWizardPage currentPage = getContainer().getCurrentPage();
			if(currentPage.isPageComplete() && (currentPage instanceof ArexMCOEventPage || currentPage instanceof ArexMCOParameterPage)){
				if(!paramPage.isLoopback())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks the user first and opens the editor only on a yes; editor errors are printed, not
	 * thrown.
	 */
	protected void openEditor(IFile file){
		if(file != null && file.exists()){
			if(SafeMessageDialog.questionMessage(ArexMCOBundle.getString("ArexMCOWizard.openEditor.title"), ArexMCOBundle.getString("ArexMCOWizard.openEditor.message"))){			
				try {
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		}		
	}
	
	public boolean performFinish(){
		// The superclass finish runs first; nothing is appended unless it reports success.
		boolean done = super.performFinish();

		//write the mco
		IWizardPage nfPage = null;
		if(done){
			IPath fullpath = null;
			String componentName = null, eventName = null, functionName = null;
			String[] parameterNames = null;
					
			// The last file page found also becomes nfPage, which the loopback branch below
			// reinitialises and shows.
			IWizardPage[] pages = getPages();
			if(pages!=null){
				for (int i=0; i<pages.length; i++) {
					IWizardPage aPage = pages[i];
					if(aPage instanceof NewJSFileWizardPage){
						nfPage = aPage;
						fullpath = ((NewJSFileWizardPage)aPage).getContainerFullPath().removeTrailingSeparator();
						filename = ((NewJSFileWizardPage)aPage).getFileName();
					}
					else if(aPage instanceof ArexMCOEventPage){
						componentName = ((ArexMCOEventPage)aPage).getComponentName();
						eventName = ((ArexMCOEventPage)aPage).getEventName();
						functionName = ((ArexMCOEventPage)aPage).getFunctionName();
					}
					else if(aPage instanceof ArexMCOParameterPage){
						parameterNames = ((ArexMCOParameterPage)aPage).getParameters();
					}
				}
				
				// Null when the path or name is missing or the file is not on disk; then nothing
				// is appended and done keeps the superclass result.
				String filepath = getFile(fullpath, filename);
				if(filepath!=null){
					boolean hasContent = false;
					File file = new File(filepath);
					// A non-empty file already holds its constructor, so only the handler block is
					// appended.
					if(file.exists()){
						if(file.length()>0)
							hasContent = true;
					}
					String parameter = getParameters(parameterNames);
					String mco = getMCO(hasContent, filename, componentName, eventName, functionName, parameter);					
					
					// getMCO returns an empty string rather than null when a required value is
					// missing, so this branch still runs and appends nothing.
					if(mco != null){
						done = writeFile(filepath, mco);
					}
				}
			}
			
			// In loopback mode the written file stays, the parameters are cleared and the file
			// page gets a new free name and is shown; returning false keeps the wizard open.
			if(getContainer().getCurrentPage() == paramPage){
				if(paramPage.isLoopback()){
					paramPage.setLoopback(false);
					paramPage.clearParameters();
					
					initExternalPage((NewJSFileWizardPage)nfPage);	
					
					getContainer().showPage(nfPage);
					
					return false;
				}
			}						
		}
		
		return done;
	}
	
	
	/**
	 * The container path starts with the project name, so it is joined to the project location's
	 * parent; for example /ws plus proj/web/loc and a.js gives /ws/proj/web/loc/a.js, returned in
	 * canonical form only if it exists.
	 */
	protected String getFile(IPath fullpath, String filename){
		String filepath = null;
		
		if(fullpath!=null && !fullpath.equals("") && filename!=null && !filename.equals("")){
			try {
				String projectPath = project.getLocation().removeLastSegments(1).removeTrailingSeparator().toPortableString();
				if(projectPath!=null && !projectPath.endsWith("/") && !projectPath.endsWith("\\")){
					projectPath += File.separator;
				}
				String ifilepath = fullpath.toPortableString();
				if(ifilepath!=null && !ifilepath.endsWith("/") && !ifilepath.endsWith("\\")){
					ifilepath += File.separator;
				}
				File file = new File(projectPath + ifilepath + filename);						
				if(file.exists()){
					filepath = file.getCanonicalPath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return filepath;
	}
	
	
	/**
	 * Joins names with a comma and a space, so {"a","b","c"} gives "a, b, c"; null or an empty
	 * array gives "".
	 */
	protected String getParameters(String[] params){
		String parameter = "";
		if(params!=null && params.length>0){
			for (int i=0; i<params.length; i++) {
				parameter += params[i];
				if(i<params.length-1)
					parameter += ", ";
			}					
		}else{
			return parameter;
		}
		return parameter;
	}
	
	
	/**
	 * Returns "" when the file name, function name or parameter list is null; otherwise returns
	 * the handler block, preceded by the constructor block when the file was empty, with each
	 * block followed by a blank line.
	 */
	protected String getMCO(boolean hasContent, String filename, String componentName, String eventName, String functionName, String parameter){
		String mco = "";
		
		if(filename!=null && functionName!=null && parameter!=null){	
			// Only the last extension is cut, so a.b.js becomes a.b, which names the object in
			// both declarations.
			if(filename.lastIndexOf(".")!=-1){
				filename = filename.substring(0, filename.lastIndexOf("."));
			}
			
			String constructorComment = ArexMCOBundle.getString("ArexMCOWizard.constructor.comment") + System.getProperty("line.separator");
			String constructor = filename + ArexMCOBundle.getString("ArexMCOWizard.constructor.format") + System.getProperty("line.separator") + "};"+ System.getProperty("line.separator");
			
			String mcoComment = ArexMCOBundle.getString("ArexMCOWizard.mco.comment") + componentName + ArexMCOBundle.getString("ArexMCOWizard.mco.comment2") + eventName + System.getProperty("line.separator");
			String mcoFunction = filename + ArexMCOBundle.getString("ArexMCOWizard.mco.format") + functionName + ArexMCOBundle.getString("ArexMCOWizard.mco.format2") + parameter + ") {" + System.getProperty("line.separator") + "};"+ System.getProperty("line.separator");
			
			if(!hasContent)	 mco = constructorComment + constructor + System.getProperty("line.separator") + mcoComment + mcoFunction + System.getProperty("line.separator");
			else mco = mcoComment + mcoFunction + System.getProperty("line.separator");
		}		
	
		return mco;
	}
	
	
	/**
	 * Appends the text as UTF-8 through the workspace file, with force and keep-history set;
	 * returns false only on an exception, and returns true without writing when the path maps to
	 * no existing workspace file.
	 */
	protected boolean writeFile(String filepath, String mco){
		boolean result = true;		
		try{
			File file = new File(filepath);
			IFile ifile = FileUtil.getIFileFromProjectFile(file, project);
			if(ifile!=null && ifile.exists()){
				ifile.appendContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(mco)), true, true, new NullProgressMonitor());					
			}
		}catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;		
	}
	
	
	/**
	 * Returns the file page's name without its last extension, or null when the name has no dot or
	 * there is no file page.
	 */
	public String getMCOName(){
		String mcoName = null;
		IWizardPage[] pages = getPages();
		if(pages!=null){
			for (int i = 0; i < pages.length; i++) {
				IWizardPage aPage = pages[i];
				if(aPage instanceof NewJSFileWizardPage){
					String filename = ((NewJSFileWizardPage)aPage).getFileName();
					if(filename.lastIndexOf(".")!=-1){
						mcoName = filename.substring(0, filename.lastIndexOf("."));
					}
					break;
				}
			}
		}
		return mcoName;
	}
	
	public String getMCOFilename(){
		return filename;
	}
	
	
	public boolean isNested(){
		return nested;
	}
	
	public void setNested(boolean isNested){
		this.nested = isNested;
	}
}

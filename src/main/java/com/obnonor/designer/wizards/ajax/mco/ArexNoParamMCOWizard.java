/*
 * Creates a JavaScript file and appends a generated constructor and a parameterless event-handler
 * function, using only the inherited file page and an event page. addPages preselects a free file
 * name under the web folder. canFinish copies the chosen name into the event model. performFinish
 * reads the page values, records the file's workspace path, finds the file on disk and appends the
 * text. getMCOFileName and getMcoName then report that path with its first two segments removed.
 */
package com.obnonor.designer.wizards.ajax.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.mco.IMcoWizard;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class ArexNoParamMCOWizard extends NewJSWizard implements IMcoWizard {
	/**
	 * Must be set by a constructor or by setProject before addPages, because the file-name and
	 * path helpers dereference it.
	 */
	private IProject project = null;
	private ArexMCOEventPage eventPage;
		
	private String fileName;
	private IPath mcoPath;
	private String type;
	/**
	 * Optional; when present, the file page is marked nested and canFinish writes the file name
	 * into it.
	 */
	private EventModel eventModel;
	
	public ArexNoParamMCOWizard() {
		
	}
	
	
	public ArexNoParamMCOWizard(IProject project) {
		this.project = project;
	}
	
	public ArexNoParamMCOWizard(IProject project, EventModel eventModel) {
		this.project = project;
		this.eventModel = eventModel;
	}
	
	
	/**
	 * Expects args[0] to be the workbench and args[1] the selection, and passes both to init.
	 */
	public void config(Object args[]){
		init((IWorkbench)args[0],(IStructuredSelection)args[1]);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection){
		super.init(workbench, selection);
		setWindowTitle(ArexMCOBundle.getString("ArexMCOWizard.title"));
	}
	
	/**
	 * Retitles pages up to the first file page, then adds only the event page, created not nested.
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
					if(eventModel != null)
						((NewJSFileWizardPage)aPage).setNested(true);
					break;
				}
			}
		}
		eventPage = new ArexMCOEventPage(project, false);
		addPage(eventPage);
	}
	
	
	/**
	 * initial external page properties.
	 * @param page
	 */
	private void initExternalPage(NewJSFileWizardPage page){
		// Sets the workspace-relative container project/webFolder/defaultLocation and a free file
		// name; the folder itself is not created here.
		ObnonorProjectSettings obnonorProjectSettings = ObnonorProjectSettings.getInstance(project);
		String path = project.getName() + File.separator + obnonorProjectSettings.getWebApplicationFolder() +File.separator + ArexMCOBundle.getString("ArexMCOWizard.default.location");
		page.setContainerFullPath(new Path(path));
        page.setFileName(getDefaultFilename());
        page.clearCachedFile();
	}

	
	/**
	 * generate default file name.
	 * @return
	 */
	private String getDefaultFilename(){
		// Returns name.js, or name2.js, name3.js and so on, whichever first has no file in the
		// folder on disk; with X.js present it returns X2.js.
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
		
		String path = projectPath + jsPath + ArexMCOBundle.getString("ArexMCOWizard.default.location")+ File.separator;
		
		while(true){
			File file = new File(path + newName + ".js");
			if(!file.exists())
				break;
			
			// The pre-increment makes 2 the first suffix tried.
			newName = defaultName + ++count;		
		}
		
		return newName + ".js";
	}
		
	
	/**
	 * Finish is allowed only from a complete event page; each such check also copies the file
	 * page's current name into the event model, so the model follows later edits.
	 */
	public boolean canFinish(){
		if(getContainer()!=null){
			IWizardPage currentPage = getContainer().getCurrentPage();
			if(currentPage.isPageComplete() && currentPage instanceof ArexMCOEventPage){
				IWizardPage[] pages = getPages();
				if(pages!=null){
					for (int i = 0; i < pages.length; i++) {
						IWizardPage aPage = pages[i];
						if(aPage instanceof NewJSFileWizardPage){
							String filename = ((NewJSFileWizardPage)aPage).getFileName();
							if(eventModel != null)
								eventModel.setHandlerText(filename);
						}
					}
				}
				return true;
			}				
		}
		return false;
	}
	
	
	public boolean performFinish(){	
		// The superclass finish runs first, and text is appended only after it succeeds.
		boolean done = super.performFinish();

		//write the mco
		if(done){
			IPath fullpath = null;
			String componentName = null, eventName = null, functionName = null;
					
			IWizardPage[] pages = getPages();
			if(pages!=null){
				for (int i=0; i<pages.length; i++) {
					IWizardPage aPage = pages[i];
					if(aPage instanceof NewJSFileWizardPage){
						fullpath = ((NewJSFileWizardPage)aPage).getContainerFullPath().removeTrailingSeparator();
						fileName = ((NewJSFileWizardPage)aPage).getFileName();
					}
					else if(aPage instanceof ArexMCOEventPage){
						componentName = ((ArexMCOEventPage)aPage).getComponentName();
						eventName = ((ArexMCOEventPage)aPage).getEventName();
						functionName = ((ArexMCOEventPage)aPage).getFunctionName();
					}
				}
				// Stored as project/webFolder/location/name, the form that getMCOFileName trims.
				mcoPath = fullpath.append(fileName);
				// Null when the file is not found on disk; the file is then left as it is and done
				// keeps the superclass result.
				String filepath = getFile(fullpath, fileName);
				if(filepath!=null){
					boolean hasContent = false;
					File file = new File(filepath);
					if(file.exists()){
						// Existing content means the constructor is already present, so only the
						// handler block is added.
						if(file.length()>0)
							hasContent = true;
					}
					String mco = getMCO(hasContent, fileName, componentName, eventName, functionName);					
					
					if(mco != null){
						done = writeFile(filepath, mco);
					}
				}
			}									
		}
		
		return done;
	}
	
	
	/**
	 * get canonical file path.
	 * @param fullpath
	 * @return
	 */
	private String getFile(IPath fullpath, String filename){
		// The container path begins with the project name, so it is joined to the project
		// location's parent; the canonical path is returned only when the file exists, and null
		// otherwise.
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
	 * generate mco string.
	 * @param hasContent
	 * @param filename
	 * @param componentName
	 * @param eventName
	 * @param functionName
	 * @return
	 */
	private String getMCO(boolean hasContent, String filename, String componentName, String eventName, String functionName){
		// Strips the last extension to get the object name; returns "" if the file or function
		// name is null, otherwise the handler block with an empty parameter list, preceded by the
		// constructor block when the file was empty.
		String mco = "";
		
		if(filename!=null && functionName!=null){	
			if(filename.lastIndexOf(".")!=-1){
				filename = filename.substring(0, filename.lastIndexOf("."));
			}
			
			String constructorComment = ArexMCOBundle.getString("ArexMCOWizard.constructor.comment") + System.getProperty("line.separator");
			String constructor = filename + ArexMCOBundle.getString("ArexMCOWizard.constructor.format") + System.getProperty("line.separator") + "};"+ System.getProperty("line.separator");
			
			String mcoComment = ArexMCOBundle.getString("ArexMCOWizard.mco.comment") + componentName + ArexMCOBundle.getString("ArexMCOWizard.mco.comment2") + eventName + System.getProperty("line.separator");
			String mcoFunction = filename + ArexMCOBundle.getString("ArexMCOWizard.mco.format") + functionName + ArexMCOBundle.getString("ArexMCOWizard.mco.format2") + ") {" + System.getProperty("line.separator") + "};"+ System.getProperty("line.separator");
			
			if(!hasContent)	 mco = constructorComment + constructor + System.getProperty("line.separator") + mcoComment + mcoFunction + System.getProperty("line.separator");
			else mco = mcoComment + mcoFunction + System.getProperty("line.separator");
		}		
	
		return mco;
	}
	
	
	/**
	 * write mco.
	 * @param filepath
	 * @param mco
	 * @return
	 */
	private boolean writeFile(String filepath, String mco){
		// Appends the text as UTF-8 to the matching workspace file; returns false only on an
		// exception, and true with nothing written when no existing workspace file matches.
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
	 * Drops the first two segments, the project name and the next one, so proj/web/js/a.js gives
	 * js/a.js; returns "" before a successful finish.
	 */
	public String getMCOFileName() {
		if(this.mcoPath != null)
			return mcoPath.removeFirstSegments(2).toString();
		else
			return "";
	}

	
	public void setType(String type) {
		this.type = type;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	
	/**
	 * Returns whatever setType stored; nothing else in this class reads it.
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Returns the trimmed path from getMCOFileName, not a bare name.
	 */
	public String getMcoName() {
		return getMCOFileName();
	}
}

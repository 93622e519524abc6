/*
 * Shows three image links that launch the project's Arex application in a browser, and reacts to a
 * server operation finishing through done. Each link resolves the page on click through
 * getDefaultHTML, which gives a page name, and the first two links also call getDefaultURL, which
 * gives an absolute path used only to check that the file exists in the project. Both helpers read
 * the project's "initial-page" setting and fall back to a bundle default. When a project is
 * neither Arex nor Dojoe, they wrap it with createAjaxProject and then createDojoeProject to reach
 * its settings. runInDefaultBrowser is shared by the third link and by done.
 */
package com.obnonor.arex.editors;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.arex.launch.actions.ArexLaunchAction;
import com.obnonor.common.events.HyperlinkMouseListener;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.editors.core.FormEditorsCoreBundle;
import com.obnonor.editors.core.GenericSection;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.wst.server.core.IServer;
import org.w3c.dom.Document;

/**
 * Form section with links to start an Arex application.
 *
 */
public class ArexStartApplicationSection extends GenericSection implements IServer.IOperationListener{
  
  protected IEditorPart editorPart = null;
  protected IProject project = null;
  
  /**
   * Keeps the editor given by the caller; the project is set separately through setProject and
   * must be set before a link is clicked, or every link resolves to null.
   */
  public ArexStartApplicationSection(IEditorPart parent){
    editorPart = parent;
  }
  
  public void initialize(Document d){
    
  }
  
  public void setProject(IProject project){
    this.project = project;
  }
  
  public void createSectionBody(Composite parent) {
	// A one-column grid stacks the three links vertically in creation order.
	parent.setLayout( new GridLayout() );
		
	// Style SWT.TOP is passed unchanged to the toolkit for all three links so that they render the
	// same way.
	ImageHyperlink runInDefaultBrowserHyperlink = _formToolkit.createImageHyperlink(parent,SWT.TOP);
	runInDefaultBrowserHyperlink.setText(FormEditorsCoreBundle.getString("ArexStartApplicationSection.runInMozilla"));
	// The icon path is a bundle key resolved through the plugin; createImage is called once for
	// each link that uses it, so each link gets its own Image instance.
	ImageDescriptor desc = FormEditorsPlugin.getImageDescriptor(FormEditorsCoreBundle.getString("ArexStartApplicationSection.icon"));
	runInDefaultBrowserHyperlink.setImage(desc.createImage());
	runInDefaultBrowserHyperlink.addMouseListener(new HyperlinkMouseListener(){
	  public void execute(){
	    // The absolute path is used only for the existence check; the launch itself receives the
	    // page name from getDefaultHTML.
	    String path = ArexStartApplicationSection.this.getDefaultURL(project);
	    if(path != null ){
	      IFile file = FileUtil.getIFileFromProjectFile(new File(path),project);
	      if(file != null){
	        if(file.exists()){
	          // Runs only when the file exists inside the project; a null path, an unmapped file or
	          // a missing file makes the click do nothing.
	          ArexLaunchAction.launchInBrowser(project, getDefaultHTML(project), null, false);
	        }
	      }
	    }
	  }
	});
	
	// Same checks as the first link; the only difference is that launchInBrowser receives true as
	// its last argument.
	ImageHyperlink runInDefaultBrowserInDebugHyperlink = _formToolkit.createImageHyperlink(parent,SWT.TOP);
	runInDefaultBrowserInDebugHyperlink.setText(FormEditorsCoreBundle.getString("ArexStartApplicationSection.debugInMozilla"));
	runInDefaultBrowserInDebugHyperlink.setImage(desc.createImage());
	runInDefaultBrowserInDebugHyperlink.addMouseListener(new HyperlinkMouseListener(){
	  public void execute(){
	    String path = ArexStartApplicationSection.this.getDefaultURL(project);
	    if(path != null ){
	      IFile file = FileUtil.getIFileFromProjectFile(new File(path),project);
	      if(file != null){
	        if(file.exists()){
	          ArexLaunchAction.launchInBrowser(project, getDefaultHTML(project), null, true);
	        }
	      }
	    }
	  }
	});
	
	// Unlike the two links above, this one skips the path and existence checks and uses a shared
	// image instead of creating one.
	ImageHyperlink runInBrowserHyperlink = _formToolkit.createImageHyperlink(parent,SWT.TOP);
	runInBrowserHyperlink.setText(FormEditorsCoreBundle.getString("ArexStartApplicationSection.runInBrowser"));
	runInBrowserHyperlink.setImage(ObnonorImages._startInBrowser);
	runInBrowserHyperlink.addMouseListener(new HyperlinkMouseListener(){
      public void execute(){
        runInDefaultBrowser();
      }
    });
  }
  
  /**
   * Get the initial page from the project settings, or the default Arex file
   * if none is set.
   */
  protected String getDefaultHTML(IProject project){
    // Returns null when the project is null or no settings object is found; otherwise returns a
    // page name, not a full path.
    String returnString = null;
    if(project != null){
      ObnonorProjectSettings settings = null;
      // A project that is not already an Arex or Dojoe project is wrapped with createAjaxProject,
      // or createDojoeProject when that returns null, just to read its settings.
      if(project instanceof ObnonorArexProject)
        settings = ((ObnonorArexProject)project).getObnonorProjectSettings();
      else if(project instanceof ObnonorDojoeProject)
        settings = ((ObnonorDojoeProject)project).getObnonorProjectSettings();
      else{
        ObnonorProject np = ObnonorArexProject.createAjaxProject(project);
        if(np == null)
          np = ObnonorDojoeProject.createDojoeProject(project);
        if(np != null)
          settings = np.getObnonorProjectSettings();
      }
      if(settings != null){
        returnString = settings.getProperty("initial-page");
        // An absent or empty "initial-page" property both fall back to the bundle's default Arex
        // file name.
        if(returnString == null || returnString.equals("")){
          returnString = FormEditorsCoreBundle.getString("ArexStartApplicationSection.defaultArexFile");
        }
      }
    }
    return returnString;
  }
  
  protected String getDefaultURL(IProject project){
    String returnString = null;
    if(project != null){
      ObnonorProject np = null;
      if(project instanceof ObnonorArexProject)
        np = (ObnonorArexProject)project;
      else if(project instanceof ObnonorDojoeProject)
        np = (ObnonorDojoeProject)project;
      else{
        // Tries the Arex wrapper first and falls back to the Dojoe wrapper. If both return null,
        // np is null and the call to getObnonorProjectSettings below throws.
        np = ObnonorArexProject.createAjaxProject(project);
        if(np == null)
          np = ObnonorDojoeProject.createDojoeProject(project);
      }
      ObnonorProjectSettings settings = np.getObnonorProjectSettings();
      if(settings != null){
        String location = null;
        String initialPage = settings.getProperty("initial-page");
        if(initialPage == null || initialPage.equals("")){
          initialPage = FormEditorsCoreBundle.getString("ArexStartApplicationSection.defaultArexFile");
          // Both branches join the web application folder and the page with a slash, for example
          // "web" and "index.html" give "web/index.html".
          location = settings.getWebApplicationFolder()+"/"+initialPage;
        }else{
          location = settings.getWebApplicationFolder()+"/"+initialPage;
        }
        // Prefixes the project's file system location, so a project at /ws/app gives
        // "/ws/app/web/index.html" in the example above.
        returnString = project.getLocation().toPortableString()+"/"+location;
      }
    }
    return returnString;
  }
  
  /**
   * Listener callback for a finished server operation: on success the browser launch runs on the
   * UI thread, and on failure an error dialog is shown instead.
   */
  public void done(IStatus result){
    if(result.isOK()){
      // syncExec runs the launch on the display thread and makes the calling thread wait until it
      // finishes.
      Display.getDefault().syncExec(new Runnable(){
        @Override
        public void run() {
          runInDefaultBrowser();
        }
      });
    }else{
      SafeMessageDialog.errorMessage(
          FormEditorsCoreBundle.getString("ArexStartApplicationSection.title"),
          FormEditorsCoreBundle.getString("ArexStartApplicationSection.startServer.error")
      );
    }
  }
  
  /**
   * Launches with the initial page and false as the last flag, without checking that the file
   * exists.
   */
  protected void runInDefaultBrowser(){
    ArexLaunchAction.launchInBrowser(project, getDefaultHTML(project), null, false);
  }
}

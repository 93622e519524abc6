/*
 * Import wizard that copies a WSDL file from the local file system or a URL into the workspace and
 * then registers it in the services explorer view. addPages builds the source page and a
 * file-creation page and links them, so the source page proposes the target file name. On finish,
 * copyWsdl resolves the target IFile from the second page and calls the local or remote loader
 * chosen by the source page's radio state. The loaders report failure only through the shared
 * _copyFailed flag. performFinish resets that flag first and checks it after the copy to decide
 * whether to show an error and keep the wizard open.
 */
package com.obnonor.webservice.wizards.importwizard.wsdl;

import com.obnonor.webservice.utils.WSUtils;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.wizards.importwizard.hp.MyAuthenticator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class Services extends Wizard implements INewWizard {
	protected ServerSelection _serverSelection = null;
		
	protected String _folderName = "";
	
	/**
	 * Set by init from the workbench and used as the initial container selection of the
	 * file-creation page, so init has to run before addPages.
	 */
	protected IStructuredSelection _structuredSelection = null;
	
	protected WizardNewFileCreationPage _wizardNewFileCreationPage = null;
	
	private boolean _bStartLocal = true;
	private String _startLocation = "";
	/**
	 * Set by either loader on any caught exception; it is the only failure signal between the copy
	 * and performFinish.
	 */
	private boolean _copyFailed = false;
	
	public Services() {
		setWindowTitle("Obnonor WSDL File Import");
	}
	
	@Override
	public void addPages() {
		_serverSelection = new ServerSelection();
		_serverSelection.setDescription("Enter the location of the WSDL file to imprt.");
		_serverSelection.setTitle("WSDL File Location");
		// The start settings are passed before addPage, so the page's createControl, which runs
		// later, sees them.
		_serverSelection.setStartLocal(_bStartLocal);
		_serverSelection.setStartLocation(_startLocation);
		addPage(_serverSelection);
		
		_wizardNewFileCreationPage = new WizardNewFileCreationPage("Location of WSDL", _structuredSelection);
		_wizardNewFileCreationPage.setDescription("Enter the location of where the WSDL file will be copied to");
		_wizardNewFileCreationPage.setTitle("Workspace Location");
		
		// Linked before either page's controls exist, because ServerSelection's validation writes
		// the file name into this page as soon as a location is non-empty.
		_serverSelection.setWizardNewFileCreationPage(_wizardNewFileCreationPage);
		// Proposed name from the start location; the source page overwrites it whenever its
		// location validates.
		_wizardNewFileCreationPage.setFileName(WSUtils.convertToWsdlName(_startLocation));
		
		addPage(_wizardNewFileCreationPage);
		
		super.addPages();
	}

	@Override
	public boolean performFinish() {		
		_copyFailed = false;
		addToServiceExplorer();
		if(_copyFailed) {
			MessageDialog.openError(getShell(), "Obnonor WSDL File Import", "The WSDL file could not be copied to the workspace.");
		}
		// Returning false leaves the wizard open, so the user can change the location and retry.
		return !_copyFailed;
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		_structuredSelection = selection;		
	}
	
	public void setStartLocal(boolean bStartLocal) {
		_bStartLocal = bStartLocal;
	}
	
	public void setStartLocation(String location) {
		_startLocation = location;
	}
	
	/**
	 * Once the copying of the WSDL to the workspace is done then add it to the service explorer
	 */
	private void addToServiceExplorer() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			
		try {
			// showView opens or activates the view; if it throws PartInitException, nothing is
			// copied, _copyFailed stays false and the finish still succeeds.
			ServicesExplorer servicesExplorer = (ServicesExplorer)activePage.showView(ServicesExplorer.VIEW_ID);
			IFile wsdlFile = copyWsdl();
			// copyWsdl returns the handle even when the copy failed, so this flag is what keeps a
			// failed file out of the explorer.
			if(!_copyFailed) {
				servicesExplorer.addWsdl(wsdlFile,true);
			}
		} catch (PartInitException e) {

			e.printStackTrace();
		}		
	}
		
	/**
	 * Copies the wsdl over to the workspace
	 * 
	 * @return {@link IFile} newly create WSDL file
	 */
	public IFile copyWsdl() {
		IPath newFilePath;
		
		// Path to folder
		newFilePath = _wizardNewFileCreationPage.getContainerFullPath();
			
	    // Full path including the file name.
		IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(newFilePath.append(_wizardNewFileCreationPage.getFileName()));
				
		// The radio state at finish time decides the source, not which fields hold text.
		if(_serverSelection.isLocalFile()) {
			loadLocalWsdl(newFile, _serverSelection.getLocalLocation());
		}else {
			loadRemoteWsdl(newFile, _serverSelection.getServerLocation(), _serverSelection.getUsername(), _serverSelection.getPassword());
		}
		
		return newFile;
	}
	
	private void loadLocalWsdl(IFile newFile,String localWsdlFile) {
		InputStream wsdlContents = null;
		
		try {			
			wsdlContents = new FileInputStream(new File(localWsdlFile));
			
			// Make sure the file does not already exist or it will throw an exception
			if(!newFile.exists()) {
				newFile.create(wsdlContents, true, new NullProgressMonitor());		
			}else {
				// setContents with force and keepHistory both true replaces an existing file and
				// keeps its old contents in local history.
				newFile.setContents(wsdlContents, true, true, new NullProgressMonitor());
			}														
		}
		catch (CoreException e) {		 
			_copyFailed = true;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			_copyFailed = true;
			e.printStackTrace();
		}				
	}
	
	/**
	 * Credentials are set only when both username and password are non-empty. They go in as the
	 * JVM-wide default Authenticator, and the one before it is put back when this call ends.
	 */
	private void loadRemoteWsdl(IFile newFile,String server, String username, String password) {
		InputStream wsdlContents = null;
		// Captured before the try so the finally block can put it back.
		Authenticator previous = Authenticator.getDefault();
		
		try {
			
			// An empty username or password leaves the current default Authenticator in place.
			if(username.length() > 0 && password.length() > 0) {
				Authenticator.setDefault(new MyAuthenticator(username, password));
			}
			
			URL wsdlUrl = new URL(server);
				
			URLConnection wsdlConnection = wsdlUrl.openConnection();
			wsdlContents = wsdlConnection.getInputStream();
			
			// Make sure the file does not already exist or it will throw an exception
			if(!newFile.exists()) {
				newFile.create(wsdlContents, true, new NullProgressMonitor());		
			}else {
				newFile.setContents(wsdlContents, true, true, new NullProgressMonitor());
			}
			
			wsdlContents.close();
			
		} catch (MalformedURLException e) {			
			_copyFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			_copyFailed = true;
			e.printStackTrace();
		}	
		catch (CoreException e) {		 
			_copyFailed = true;
			e.printStackTrace();
		}			
		finally {
			// Same test as when installing, so the default is restored only if this call replaced
			// it.
			if(username.length() > 0 && password.length() > 0) {
				Authenticator.setDefault(previous);
			}
		}
	}
}

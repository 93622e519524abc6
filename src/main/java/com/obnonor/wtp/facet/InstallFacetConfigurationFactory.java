/*
 * Supplies the facets framework with a configuration object for the install action and defines
 * that object as a holder of install settings. create builds a new holder on each call, so
 * separate install actions do not share state. Setters fill in the project name, facet version,
 * directories, platform version, UI syntax and wizard context, and getters read most of them back.
 * The holder is an inner, non-static class, so each instance keeps a reference to the factory that
 * created it.
 */
package com.obnonor.wtp.facet;

import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

public class InstallFacetConfigurationFactory
    implements IActionConfigFactory {

    /**
     * Called by the framework when it needs an action config; nothing is cached between calls.
     */
    public Object create()
        throws CoreException {      
        return new InstallObnonorConfigurationInfo();
    }
    
    public class InstallObnonorConfigurationInfo
        implements IActionConfig {
        
        IProjectFacetVersion _iProjectFacetVersion = null;
        String               _projectName  = null;   
        String               _platformDirectory   = null;
        String               _clientSourceDirectory = null;
        String               _sharedSourceDirectory = null;
        String               _platformVersion = null;
        /**
         * The only field with a default value; the other fields stay null until their setters run.
         */
        UISyntaxType         uiSyntax= UISyntaxType.XAL;
        
    	/**
    	 * Wizard context handed in through setContext; it stays null if that setter is never
    	 * called.
    	 */
    	protected IWizardContext context;
        
        
    	public IWizardContext getContext() {
    		return context;
    	}
    
    	public void setContext(IWizardContext context) {
    		this.context = context;
    	}
        
        
        public void setVersion(IProjectFacetVersion iProjectFacetVersion){
            _iProjectFacetVersion = iProjectFacetVersion;
        }
        
        public void setProjectName(String projectName){
            _projectName = projectName;
        }

        public String getPlatformDirectory() {
            return _platformDirectory;
        }

        public void setPlatformDirectory(String platformDirectory) {
            _platformDirectory = platformDirectory;
        }

        public String getClientSourceDirectory() {
            return _clientSourceDirectory;
        }

        public void setClientSourceDirectory(String codeDirectory) {
            _clientSourceDirectory = codeDirectory;
        }

        public String getSharedSourceDirectory() {
            return _sharedSourceDirectory;
        }

        public void setSharedSourceDirectory(String sharedSourceDirectory) {
            _sharedSourceDirectory = sharedSourceDirectory;
        }

        /**
         * Returns an OK status under the plugin id com.obnonor.wtp unconditionally, so blank or
         * null settings do not stop the wizard at this check.
         */
        public IStatus validate() {
            
            return new Status(IStatus.OK, "com.obnonor.wtp", IStatus.OK, "Facet configuration complete", null);
        }

        /**
         * @return a UISyntaxType
         */
        public UISyntaxType getUiSyntax()
        {
            return uiSyntax;
        }

        public void setUiSyntax(UISyntaxType uiSyntax)
        {
            this.uiSyntax = uiSyntax;
        }
        
        public String get_platformVersion() {
        	return _platformVersion;
        }
        
        public void set_platformVersion(String _platformVersion) {
        	this._platformVersion = _platformVersion;
        }
    }   
}

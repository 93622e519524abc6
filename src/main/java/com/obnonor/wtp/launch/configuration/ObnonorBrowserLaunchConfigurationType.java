/*
 * Concrete launch type that turns a server host and port into an application URL and opens it in
 * the default or a configured browser. The base class calls launchApp once the server is ready.
 * launchApp builds the URL from the inherited _serverHost and _serverPort, preferences, the
 * project's context and configuration attributes. Two static entry points each create a new
 * configuration of this type, apply the tab defaults and set a server and either a URL or the
 * service console flag. Both pass it to LaunchHelper.launchObnonorClient, reporting problems in a
 * dialog or the log instead of throwing.
 */
package com.obnonor.wtp.launch.configuration;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.wtp.launch.util.LaunchHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.wst.server.core.IServer;

public class ObnonorBrowserLaunchConfigurationType extends AbstractObnonorLaunchConfigurationType{

	/**
	 * Used when "start_page" is missing or empty.
	 */
	private static final String INDEX_JSP_DEFAULT = "/index.jsp";
	
	/**
	 * This launch configuration type id is passed to getLaunchConfigurationType by both static
	 * launchers.
	 */
	public static final String OBNONOR_BROWSER_LAUNCH_CONFIGURATION = "com.obnonor.designer.launchers.ObnonorBrowserLaunchConfigurationType";
	
	/* (non-Javadoc)
	 * @see com.obnonor.wtp.launch.configuration.AbstractObnonorLaunchConfigurationType#launchApp(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.resources.IProject)
	 */
	public void launchApp(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor, IProject project) throws CoreException {
		
        // The URL is built first, from fields set during the base launch, then opened.
        launchWithBrowser(configuration, getBrowserLaunchURL(configuration, project));			
	}

	/**
	 * Opens the url in the default browser or in the configured browser.
	 */
	public static void launchWithBrowser(ILaunchConfiguration configuration, String url) throws CoreException {
		// The default here is false while the tab defaults to true, so a configuration lacking the
		// attribute goes to "browser_location", which defaults to "".
		boolean use_default_browser = configuration.getAttribute("use_default_browser", false);	
        if (use_default_browser) 
            LaunchHelper.startInDefaultBrowser(url);
        else
            LaunchHelper.startInBrowser(configuration.getAttribute("browser_location", ""), url);
	}

	/**
	 * Builds the url to open in the browser for the given project.
	 */
	public String getBrowserLaunchURL(ILaunchConfiguration configuration, IProject project) {
		
        // Start from the host and port the base class found; the branches below may replace them.
        String server_address = _serverHost;
        String port           = _serverPort;       
        String web_application_context = "";
        String start_page = "";
        String custom_ulr = "";
        String custom_ulr_raw = "";
        int beg_qstr = 0;
        int end_qstr = 0;
        String custom_ulr_qSTR = null;
        
        try{	
        	
        	// server address and port
            if (configuration.getAttribute("override_server_settings", false) == false){
                // Without overridden settings, the preference address always replaces the server
                // host, while the preference port is used only when no port was found.
                server_address = ObnonorPreferences.getObnonorServerAddress();
                if (port == null){
                	port = ObnonorPreferences.getObnonorPortNumber();
                }
            }
            
            if (port == null){
            	// Still null after the steps above, so the plugin decides the port, given null.
            	port = ObnonorDesignerPlugin.getObnonorStartPort(port);
            }
            
        	// web application context: the project's, or with no project (the custom URL mode) the tab's
           	web_application_context = project == null ? configuration.getAttribute("custom_app_context", "")
           			: new WebToolsProjectInfoParser(project).getContextName();
           	
           	// With no context name and a project, the context is "/" plus the project name, e.g. "/Shop" for
           	// project Shop.
           	if ((web_application_context == null || web_application_context.length() == 0) && project != null)
        	    web_application_context = "/" + project.getName();

           	// should we launch the service console ?
           	boolean launch_service_console = configuration.getAttribute("launch_service_console", false);
           	
           	if (launch_service_console)
           		return server_address + ":" + port  + web_application_context + PluginPreferenceStore.getManagementConsolePage();
           	
           	//==================================
			// start page
           	boolean use_custom_url = configuration.getAttribute("use_custom_url", true);
			// "use_custom_url" defaults to true here, although launch in the base class reads it
			// with a default of false.
			custom_ulr = configuration.getAttribute("custom_url", "");
						
			// The custom URL becomes one encoded initialPage parameter: "/x?y=1" gives
			// "initialPage=%2Fx%3Fy%3D1", and a space becomes "+".
			if (use_custom_url)
				custom_ulr_qSTR = "initialPage=" + URLEncoder.encode(custom_ulr, "UTF-8");						
					
			// get the start page value 
        	start_page = configuration.getAttribute("start_page", INDEX_JSP_DEFAULT);
        	// Normalises the page: "" becomes "/index.jsp", "main.jsp" becomes "/main.jsp", and
        	// "/main.jsp" stays as it is.
        	if (start_page.length() == 0)
        		start_page = INDEX_JSP_DEFAULT;
        	else if (start_page.startsWith("/") == false)
        		start_page = "/" + start_page;	
    
        	
		} catch (CoreException ex) {
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		
		// After a caught exception the URL is built from whatever was set before it; values not
		// reached keep their initial empty strings or inherited fields.
		String url;
	 
        if (new ObnonorProjectSettings(project).getjRexSupport()){
        	url = server_address + ":" + port + web_application_context + "/java-index.html";
        }else{
        	url = server_address + ":" + port + web_application_context + start_page;
        	if (custom_ulr_qSTR != null){        		
        		url += "?" + custom_ulr_qSTR;
        	}
        }
        
		return url;
	}	
	
	
	
    /**
     *  Launches an instance of the internal default browser, adding optional server configuration and / or url parameter overrides.
     */
    public static void launchApplicationInBrowser(IProject project, String url, IServer server) {
        // Any exception is logged with a user-visible flag and not rethrown to the caller.
        try {
        	
    		// Get project from IDE
    		if (project == null)
    			project = IDEHelper.getActiveProject();
    		if (project == null) {
    			SafeMessageDialog.errorMessage("Obnonor Studio - Browser Launch Failed","The obnonor client failed to launch because no project was selected.");				
    			return;	
    		}
    		    			    
            ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
            ILaunchConfigurationType type = manager.getLaunchConfigurationType(OBNONOR_BROWSER_LAUNCH_CONFIGURATION);
            // Each call makes a new working copy with a unique name derived from "Internal Default
            // Web Browser".
            ILaunchConfigurationWorkingCopy config = type.newInstance(null, manager.generateUniqueLaunchConfigurationNameFrom("Internal Default Web Browser"));
            
            // If target server is provided, configure configuration launch attributes of the assoc java launch tab group
            if (server != null) {
            	Map map = new HashMap();
            	map.put("deployed_server", server);
            	// The server object itself is stored as an attribute, which the base launch reads
            	// back through getAttributes.
            	config.setAttributes(map);
            }
            
            // Initialize as if launch from menu
            ObnonorBrowserConfigurationTabGroup b = new ObnonorBrowserConfigurationTabGroup();
            // Building the tabs lets the group's setDefaults apply each tab's defaults to the new
            // configuration, as the launch dialog would.
            b.createTabs(null, "");
            b.setDefaults(config);
            
            ObnonorProject nature = ObnonorProject.create(project);
            // A project without this nature ends here with a dialog, and the configuration is
            // neither launched nor saved.
            if (nature == null) {
    			SafeMessageDialog.errorMessage("Obnonor Studio - Browser Launch Failed","Project \"" + project.getName() + "\" is not a Obnonor Application.");				
    			return;	
            }
            String appurl = nature.getApplicationURL();
            
            // Precedence: an explicit url, then the project's non-empty application URL, otherwise
            // no custom URL and the start page alone.
            if (url != null) {
                config.setAttribute("use_custom_url", true);
                config.setAttribute("custom_url", url);
            }
            else if ((appurl != null) && (appurl.length() > 0)) {
                config.setAttribute("use_custom_url", true);
                config.setAttribute("custom_url", appurl);
            }
            else {
            	config.setAttribute("use_custom_url", false);
            }
            
            // The project is named explicitly, rather than taken from the current selection.
            config.setAttribute("use_selected_project", false);
            config.setAttribute("project_name", project.getName());
                 
            LaunchHelper.launchObnonorClient(config.getWorkingCopy(), false, project);

        } catch (Exception ex) {
			LogFactory.getLog(LaunchHelper.class.getName()).
			exception("The web browser failed to launch.", ex, true);

        }        
    }
    
    /**
     *  Launches the service console of the project in the internal default browser.
     */
    public static void launchServiceConsole(IProject project, IServer server) {
        try {
        	
    		// Get project from IDE
    		if (project == null)
    			project = IDEHelper.getActiveProject();
    		if (project == null) {
    			SafeMessageDialog.errorMessage("Obnonor Studio - Browser Launch Failed","The obnonor client failed to launch because no project was selected.");				
    			return;	
    		}
    		    			    
            ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
            ILaunchConfigurationType type = manager.getLaunchConfigurationType(OBNONOR_BROWSER_LAUNCH_CONFIGURATION);
            ILaunchConfigurationWorkingCopy config = type.newInstance(null, manager.generateUniqueLaunchConfigurationNameFrom("Internal Default Web Browser"));
            
            // If target server is provided, configure configuration launch attributes of the assoc java launch tab group
            if (server != null) {
            	Map map = new HashMap();
            	map.put("deployed_server", server);
            	// setAttributes replaces all attributes, so it comes before the defaults and the values below.
            	config.setAttributes(map);
            }
            
            // Initialize as if launch from menu
            ObnonorBrowserConfigurationTabGroup b = new ObnonorBrowserConfigurationTabGroup();
            b.createTabs(null, "");
            b.setDefaults(config);
                  
            // Ajax and Java toolkit projects are rejected with the same message as a
            // non-application project.
            if (ObnonorArexProject.isAjaxToolkitProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
    			SafeMessageDialog.errorMessage("Obnonor Studio - Browser Launch Failed","Project \"" + project.getName() + "\" is not a Obnonor Application.");				
    			return;	
            }
            
            // This flag makes getBrowserLaunchURL return the management console URL and ignore the
            // start page and custom URL.
            config.setAttribute("launch_service_console", true);
            config.setAttribute("use_selected_project", false);
            config.setAttribute("project_name", project.getName());
            
            LaunchHelper.launchObnonorClient(config.getWorkingCopy(), false, project);

        } catch (Exception ex) {
			LogFactory.getLog(LaunchHelper.class.getName()).
			exception("The web browser failed to launch.", ex, true);

        }        
    }
    
}

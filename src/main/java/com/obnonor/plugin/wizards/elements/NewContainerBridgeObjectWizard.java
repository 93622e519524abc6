/*
 * Wizard for a container bridge class. It reuses the bridge-object wizard's finish steps unchanged
 * and only sets up its pages. It adds a class page whose imports and superclass follow the
 * project's UI syntax type, then the tag page when a project is active.
 */
package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.common.xml.UISyntaxType;

public class NewContainerBridgeObjectWizard  extends NewBridgeObjectWizard
{
    /**
     * NXML projects get this superclass; any other syntax type gets the xal one.
     */
    public static final String SIMPLE_BASE_CLASS = "com.obnonor.client.tags.ContainerBridge"; 
    public static final String XAL_SIMPLE_BASE_CLASS = "com.obnonor.client.tags.xal.ContainerBridge"; 

    private static final String PLUGIN_BRIDGE_WIZARD_TITLE =
             Messages.container_bridge_wiz_title;
    
    private static final String [] CLASS_IMPORTS = 
    {
            "com.obnonor.client.ClientSession", "com.obnonor.client.ClientEvent",
            "com.obnonor.client.netservice.NetService", "com.obnonor.xml.Element",
            "com.obnonor.client.tags.ContainerBridge"
    };
    
    /**
     * Same as the NXML imports, except for the request service and the xal base class.
     */
    private static final String [] XAL_CLASS_IMPORTS = 
    {
        "com.obnonor.client.ClientSession", "com.obnonor.client.ClientEvent",
        "com.obnonor.client.netservice.RequestService", "com.obnonor.xml.Element",
        "com.obnonor.client.tags.xal.ContainerBridge"
    };
    
  
	public NewContainerBridgeObjectWizard()
	{
	    super();
        setNeedsProgressMonitor(true);
        setWindowTitle(PLUGIN_BRIDGE_WIZARD_TITLE);
	}

    /* (non-Javadoc)
     * @see com.obnonor.common.wizards.NewClassWizard#addPages()
     */
    public void addPages()
    {
        // Superclass pages are added first; the class page created below replaces _classWizard.
        super.addPages();
        
        if(ObnonorProjectSettings.getProjectUiSyntaxType(_activeProject) == UISyntaxType.NXML)
        {
            _classWizard = new NewClientObjectWizardPage(CLASS_IMPORTS, new String[]{});
            _classWizard.setWizard(this);
            _classWizard.init(null);
            _classWizard.setSuperClass(SIMPLE_BASE_CLASS, false);  
        }
        else
        {
            _classWizard = new NewClientObjectWizardPage(XAL_CLASS_IMPORTS, new String[]{});
            _classWizard.setWizard(this);
            _classWizard.init(null);
            _classWizard.setSuperClass(XAL_SIMPLE_BASE_CLASS, false);  
        }
        
        // Follows the page creation because it writes the root into the new _classWizard; the page
        // title reuses the window title set in the constructor.
        setPackageFragmentRoot();
        _classWizard.setTitle(getWindowTitle());
        _classWizard.setMessage(getWindowTitle());
        addPage(_classWizard);
     
        addTagMappingPage();   
    }
}

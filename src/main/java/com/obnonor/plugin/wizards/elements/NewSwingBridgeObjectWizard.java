package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.common.xml.UISyntaxType;

/**
 * Wizard for creating a new Swing bridge class.
 * Presents the user with a wizard-page where some settings can be
 * specified. When the wizard is finished a compilationUnit is created for
 * the user
 */
public class NewSwingBridgeObjectWizard extends NewBridgeObjectWizard {

    static public final String SIMPLE_BASE_CLASS = "com.obnonor.client.tags.SwingBridge";
    static public final String XAL_SIMPLE_BASE_CLASS = "com.obnonor.client.tags.xal.SwingBridge";
    private static final String PLUGIN_BRIDGE_WIZARD_TITLE = Messages.swing_bridge_wiz_title;
    private static final String[] CLASS_IMPORTS =
            {"com.obnonor.client.ClientSession",
            "com.obnonor.client.ClientEvent",
            "com.obnonor.client.netservice.NetService",
            "com.obnonor.xml.Element",
            "com.obnonor.client.tags.SwingBridge"};
    private static final String[] XAL_CLASS_IMPORTS =
            {"com.obnonor.client.ClientSession",
            "com.obnonor.client.ClientEvent",
            "com.obnonor.client.netservice.RequestService",
            "com.obnonor.xml.Element",
            "com.obnonor.client.tags.xal.SwingBridge"};

    /**
     * Inits the Wizard
     */
    public NewSwingBridgeObjectWizard() {
        setNeedsProgressMonitor(true);

        setWindowTitle(PLUGIN_BRIDGE_WIZARD_TITLE);
    }

    /* Picks the base class and imports according to the project's UI syntax.
     */
    public void addPages() {
        super.addPages();

        // Only NXML projects use the SwingBridge base and NetService; any other syntax type,
        // including an unset one, gets the xal base and RequestService.
        if (ObnonorProjectSettings.getProjectUiSyntaxType(_activeProject) == UISyntaxType.NXML) {
            // Each import list names its own base class, so the import set and the superclass must
            // be changed together.
            _classWizard = new NewClientObjectWizardPage(CLASS_IMPORTS, new String[0]);
            _classWizard.setWizard(this);
            _classWizard.init(null);
            _classWizard.setSuperClass(SIMPLE_BASE_CLASS, false);
        } else {
            _classWizard = new NewClientObjectWizardPage(XAL_CLASS_IMPORTS, new String[0]);
            _classWizard.setWizard(this);
            _classWizard.init(null);
            _classWizard.setSuperClass(XAL_SIMPLE_BASE_CLASS, false);
        }

        // Runs after _classWizard is assigned in either branch, since it is set on the new page.
        setPackageFragmentRoot();
        _classWizard.setTitle(getWindowTitle());
        _classWizard.setMessage(getWindowTitle());
        addPage(_classWizard);
        // Added after the class page so the mapping step follows class settings.
        addTagMappingPage();
    }
}

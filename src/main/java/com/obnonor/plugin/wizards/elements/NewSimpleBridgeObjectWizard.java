package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.wizards.NewClientObjectWizardPage;

/**
 * Wizard for creating a new simple bridge class.
 * Presents the user with a wizard-page where some settings can be
 * specified. When the wizard is finished a compilationUnit is created for
 * the user
 */
public class NewSimpleBridgeObjectWizard extends NewBridgeObjectWizard
{
	static public final String SIMPLE_BASE_CLASS = "com.obnonor.client.tags.AbstractTagImpl";
	private static final String PLUGIN_BRIDGE_WIZARD_TITLE = Messages.simple_bridge_wiz_title;
	private static final String[] CLASS_IMPORTS = {"com.obnonor.client.ClientSession",
												                         "com.obnonor.client.ClientEvent",
												                         "com.obnonor.client.netservice.NetService",
												                         "com.obnonor.xml.Element",
                                                            "com.obnonor.client.tags.AbstractTagImpl"};
	/**
	 * Inits the Wizard
	 */
	public NewSimpleBridgeObjectWizard()
	{
		setNeedsProgressMonitor(true);
		setWindowTitle(PLUGIN_BRIDGE_WIZARD_TITLE);
	}

	public void addPages(){
		super.addPages();
		// The page must be created after super.addPages() so it follows any pages the base wizard
		// adds; the empty array passes no extra interfaces.
		_classWizard = new NewClientObjectWizardPage(CLASS_IMPORTS,new String[0]);
		_classWizard.setWizard(this);
		_classWizard.init(null);
		// Pre-fills the superclass field; the same class is also listed in CLASS_IMPORTS so the
		// generated file compiles.
		_classWizard.setSuperClass(SIMPLE_BASE_CLASS,false);
		setPackageFragmentRoot();
		_classWizard.setTitle(getWindowTitle());
		_classWizard.setMessage(getWindowTitle());
		addPage(_classWizard);
		// The tag mapping page is added last, so it comes after the class page in page order.
		addTagMappingPage();
	}
}

/*
 * Handles each of the four application choices of the base selection page by building a
 * NxFacetWizard for the matching template key. That wizard is installed as the page's selected
 * node. The faceted project given to the constructor is passed into every nested wizard.
 */
package com.obnonor.wtp.wizards;

import com.obnonor.common.wizards.projects.ObnonorApplicationSelectionPage;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

/**
 * On the start wizard screen where the user can select the type of application to add, create the sub wizard for that type.
 */
public class AddNxSupportSelectionPage extends ObnonorApplicationSelectionPage {

	/**
	 * The four template keys are passed unchanged to the NxFacetWizard constructor.
	 */
	public static final String OBNONOR_JAVA_TOOLKIT_ONLY_TEMPLATE = "obnonor.java.toolkit.only.template"; //$NON-NLS-1$
	public static final String OBNONOR_JAVA_PLATFORM_ONLY_TEMPLATE = "obnonor.java.platform.only.template"; //$NON-NLS-1$
	public static final String OBNONOR_AJAX_TOOLKIT_ONLY_TEMPLATE = "obnonor.ajax.toolkit.only.template"; //$NON-NLS-1$
	public static final String OBNONOR_AJAX_PLATFORM_ONLY_TEMPLATE = "obnonor.ajax.platform.only.template"; //$NON-NLS-1$

	/**
	 * The faceted project being changed; it is handed to each nested wizard.
	 */
	protected IFacetedProject fproj = null;
	
	public AddNxSupportSelectionPage(IFacetedProject project) {
		super();
		this.fproj = project;
	}

	/**
	 * @see com.obnonor.common.wizards.projects.ObnonorApplicationSelectionPage#nestAjaxPlatformWizard()
	 */
	protected void nestAjaxPlatformWizard() {
		nestPlatformWizard(OBNONOR_AJAX_PLATFORM_ONLY_TEMPLATE);
	}

	/**
	 * @see com.obnonor.common.wizards.projects.ObnonorApplicationSelectionPage#nestAjaxToolkitWizard()
	 */
	protected void nestAjaxToolkitWizard() {
		nestPlatformWizard(OBNONOR_AJAX_TOOLKIT_ONLY_TEMPLATE);
	}

	/**
	 * @see com.obnonor.common.wizards.projects.ObnonorApplicationSelectionPage#nestJavaPlatformWizard()
	 */
	protected void nestJavaPlatformWizard() {
		nestPlatformWizard(OBNONOR_JAVA_PLATFORM_ONLY_TEMPLATE);
	}

	/**
	 * @see com.obnonor.common.wizards.projects.ObnonorApplicationSelectionPage#nestJavaToolkitWizard()
	 */
	protected void nestJavaToolkitWizard() {
		nestPlatformWizard(OBNONOR_JAVA_TOOLKIT_ONLY_TEMPLATE);
	}

	/**
	 * The parent wizard is set and the pages are added before the node is installed, so the nested
	 * wizard already holds its pages when it becomes the selected node.
	 */
	private void nestPlatformWizard(final String template) {
		final NxFacetWizard wizard = new NxFacetWizard(fproj, template);
		wizard.setParentWizard(this.getWizard());
		wizard.addPages();
		// The wizard is final and never null, so isContentCreated always returns true and dispose
		// always disposes the nested wizard. The extent is null.
		setSelectedNode(new IWizardNode() {

			public void dispose() {
				if (wizard!= null)
					wizard.dispose();
			}

			public Point getExtent() {
				return null;
			}

			public IWizard getWizard() {
				return wizard;
			}

			public boolean isContentCreated() {
				return wizard != null;
			}
		});
	}
}

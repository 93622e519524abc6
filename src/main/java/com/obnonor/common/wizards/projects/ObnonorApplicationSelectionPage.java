/*
 * Lets the user pick one of four application kinds and runs the matching extension wizard nested
 * inside the current wizard. Each nest method looks up an extension by type string, gives it the
 * parent wizard and a project type code, and makes it the selected node. finishNestedWizard then
 * finishes that nested wizard, clears the node and fills the summary page with the new project's
 * name, location and type label.
 */
package com.obnonor.common.wizards.projects;

import com.obnonor.common.utils.IDEHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Point;

public class ObnonorApplicationSelectionPage extends AbstractObnonorSupportTypeSelectionPage {

	/**
	 * When the superclass gives no next page, the parent wizard's page named
	 * ObnonorApplicationSummaryPage follows instead. That name matches the summary page's default
	 * constructor.
	 */
	public IWizardPage getNextPage() {
		IWizardPage nextPage = super.getNextPage();
		
		if (nextPage == null) {
			nextPage = getWizard().getPage("ObnonorApplicationSummaryPage");
		}
		return nextPage;
	}

	/**
	 * The same pattern repeats for the other three kinds. The type string must equal an
	 * extension's applicationType attribute; when none matches, nothing is set and the earlier
	 * selected node stays.
	 */
	protected void nestAjaxPlatformWizard() {
		IObnonorApplicationWizardExtension wizardExtension = getWizardExtension("ajaxPlatform");

		if (wizardExtension != null) {
			wizardExtension.setParentWizard(this.getWizard());
			wizardExtension.setProjectType(IObnonorApplicationWizardExtension.PROJECT_TYPE_AREX_PLATFORM);
			setSelectedNode(new NestedWizardNode(wizardExtension));
		}
	}

	protected void nestAjaxToolkitWizard() {
		IObnonorApplicationWizardExtension wizardExtension = getWizardExtension("ajaxToolkit");

		if (wizardExtension != null) {
			wizardExtension.setParentWizard(this.getWizard());
			wizardExtension.setProjectType(IObnonorApplicationWizardExtension.PROJECT_TYPE_AREX_TOOLKIT);
			setSelectedNode(new NestedWizardNode(wizardExtension));
		}
	}

	protected void nestJavaPlatformWizard() {
		IObnonorApplicationWizardExtension wizardExtension = getWizardExtension("javaPlatform");

		if (wizardExtension != null) {
			wizardExtension.setParentWizard(this.getWizard());
			wizardExtension.setProjectType(IObnonorApplicationWizardExtension.PROJECT_TYPE_JAVA_PLATFORM);
			setSelectedNode(new NestedWizardNode(wizardExtension));
		}
	}

	protected void nestJavaToolkitWizard() {
		IObnonorApplicationWizardExtension wizardExtension = getWizardExtension("javaToolkit");

		if (wizardExtension != null) {
			wizardExtension.setParentWizard(this.getWizard());
			wizardExtension.setProjectType(IObnonorApplicationWizardExtension.PROJECT_TYPE_JAVA_TOOLKIT);
			setSelectedNode(new NestedWizardNode(wizardExtension));
		}
	}
	
	/**
	 * Returns null when no node is selected or when the nested performFinish returns false;
	 * otherwise it returns the summary page with its results set.
	 */
	public IWizardPage finishNestedWizard() {
		IWizardPage nextPage = null;
		IWizardNode selectedNode = getSelectedNode();

		if (selectedNode != null) {
			IWizard wizard = selectedNode.getWizard();

			if (wizard.performFinish()) {
				// Clearing the node means a second call returns null instead of finishing the same
				// nested wizard twice.
				setSelectedNode(null);
				nextPage = getWizard().getPage("ObnonorApplicationSummaryPage");

				if (nextPage instanceof ObnonorApplicationSummaryPage) {
					String projectName = "";
					String location = "";
					String type = "";

					// The cast holds because every node set here wraps an
					// IObnonorApplicationWizardExtension.
					IObnonorApplicationWizardExtension extension = (IObnonorApplicationWizardExtension) wizard;
					String name = extension.getProjectName();
					
					// When no project with that name is found, the name and location shown stay
					// empty strings.
					IProject project = IDEHelper.getProjectByName(name);

					if (project != null) {
						projectName = project.getName();
						location = project.getLocation().toPortableString();
					}
					
					// The checks run in this order and the first true one wins; if none is true,
					// the type label stays empty.
					if (isAjaxPlatformApplication()) {
						type = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.ajaxPlatform");
					} else if (isAjaxToolkitApplication()) {
						type = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.ajaxToolkit");
					} else if (isJavaPlatformApplication()) {
						type = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.javaPlatform");
					} else if (isJavaToolkitApplication()) {
						type = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.javaToolkit");
					}
					((ObnonorApplicationSummaryPage) nextPage).setResults(projectName, location, type);
					// Any failure while raising the dialog shell is only printed, so the filled
					// summary page is still returned.
					try {
						getWizard().getContainer().getShell().forceActive();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return nextPage;
	}
	
	/**
	 * Wraps an extension so it can serve as the selected node. getExtent returns null, so no
	 * preferred size is given, and dispose passes through to the wrapped wizard when one is
	 * present.
	 */
	class NestedWizardNode implements IWizardNode {

		protected IObnonorApplicationWizardExtension wizard;

		public NestedWizardNode(IObnonorApplicationWizardExtension wizard) {
			this.wizard = wizard;
		}

		public void dispose() {
			if (wizard != null) {
				wizard.dispose();
			}
		}

		public Point getExtent() {
			return null;
		}

		public IWizard getWizard() {
			return wizard;
		}

		public boolean isContentCreated() {
			return wizard.isContentCreated();
		}
	}
}

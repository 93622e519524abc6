/*
 * Extends the JDT new-class page at two points. createTypeMembers runs after the standard members
 * are generated and appends the configured imports and method sources. containerChanged adds a
 * project check after the standard container validation. The imports and methods can be given in
 * the constructor or replaced through setters before the type is created.
 */
package com.obnonor.common.wizards;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.ObnonorPluginResources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;

/**
 * New-class page that adds given imports and method sources to the created type and only accepts
 * containers in Obnonor, Java or plugin projects.
 */
public class NewClientObjectWizardPage extends NewClassWizardPage implements
		ObnonorPluginResources {

	private String[] _classImports = null;

	private String[] _classMethods = null;

	public NewClientObjectWizardPage(String[] classImports,
			String[] classMethods) {
		this._classImports = classImports;
		this._classMethods = classMethods;
	}

	public String[] getClassImports() {
		return _classImports;
	}

	public void setClassImports(String[] classImports) {
		_classImports = classImports;
	}

	public String[] getClassMethods() {
		return _classMethods;
	}

	public void setClassMethods(String[] classMethods) {
		_classMethods = classMethods;
	}

	protected void createTypeMembers(IType newType, NewTypeWizardPage.ImportsManager imports,
			IProgressMonitor monitor) throws CoreException {
		super.createTypeMembers(newType, imports, monitor);

		// A null array is skipped, so the no-argument constructor gives the plain class from the
		// base page.
		if (_classImports != null) {
			for (int i = 0; i < _classImports.length; i++) {
				imports.addImport(_classImports[i]);
			}
		}

		if (_classMethods != null) {
			for (int i = 0; i < _classMethods.length; i++) {
				// Each entry is a full method source; the null sibling appends it at the end of
				// the type.
				newType.createMethod(_classMethods[i], null, true, monitor);
			}
		}

	}

	protected IStatus containerChanged() {
		IStatus status = super.containerChanged();

		String packageFragmentRootText = getPackageFragmentRootText();
		// The extra check runs only when the base validation passed and the root resolves to an
		// existing folder or project; otherwise the base status is returned unchanged.
		if (status.isOK()) {

			Path containerPath = new Path(packageFragmentRootText);
			IResource container = this.getWorkspaceRoot().findMember(
					containerPath);
			if (container != null) {
				int resourceType = container.getType();
				if (resourceType == IResource.FOLDER
						|| resourceType == IResource.PROJECT) {

					IProject project = container.getProject();
					try {
						// The container is rejected only when none of the seven tests matches, so
						// any one recognised project kind or nature is enough.
						if (!ObnonorProject.isJavaPlatformProject(project)
								&& !ObnonorProject.isJavaToolkitProject(project)
								&& !ObnonorArexProject
										.isAjaxPlatformProject(project)
								&& !ObnonorArexProject
										.isAjaxToolkitProject(project)
								&& !project
										.hasNature(JavaCore.NATURE_ID)
								&& !project
										.hasNature("com.obnonor.plugin.obnonorPluginProject")
								&& !project
										.hasNature("com.obnonor.common.NxmlNature")) {
							status = new StatusInfo(IStatus.ERROR, project
									.getName()
									+ " is not a Obnonor Project.");
							return status;
						}
					} catch (CoreException e) {

						// If a nature lookup throws, the error is printed and the base status
						// stands.
						e.printStackTrace();
					}
				}
			}
		}
		return status;
	}

	public NewClientObjectWizardPage() {
	}

}

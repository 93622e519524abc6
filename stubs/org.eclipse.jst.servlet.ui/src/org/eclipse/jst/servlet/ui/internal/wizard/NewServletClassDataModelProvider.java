// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real WTP data models.
package org.eclipse.jst.servlet.ui.internal.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

/**
 * Model of a new servlet: the project (COMPONENT_NAME), source folder, package, class name and
 * superclass of the class, and its web.xml entry (display name, description, URL mappings as a
 * list of String[] whose first element is the pattern), plus which methods to generate.
 */
public class NewServletClassDataModelProvider extends AbstractDataModelProvider {

	public static final String COMPONENT_NAME = "IArtifactEditOperationDataModelProperties.COMPONENT_NAME"; //$NON-NLS-1$
	public static final String SOURCE_FOLDER = "NewJavaClassDataModel.SOURCE_FOLDER"; //$NON-NLS-1$
	public static final String JAVA_PACKAGE = "NewJavaClassDataModel.JAVA_PACKAGE"; //$NON-NLS-1$
	public static final String CLASS_NAME = "NewJavaClassDataModel.CLASS_NAME"; //$NON-NLS-1$
	public static final String SUPERCLASS = "NewJavaClassDataModel.SUPERCLASS"; //$NON-NLS-1$
	public static final String DISPLAY_NAME = "NewServletClassDataModel.DISPLAY_NAME"; //$NON-NLS-1$
	public static final String DESCRIPTION = "NewServletClassDataModel.DESCRIPTION"; //$NON-NLS-1$
	public static final String URL_MAPPINGS = "NewServletClassDataModel.URL_MAPPINGS"; //$NON-NLS-1$
	public static final String DO_GET = "NewServletClassDataModel.DO_GET"; //$NON-NLS-1$
	public static final String DO_POST = "NewServletClassDataModel.DO_POST"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "org.eclipse.jst.servlet.ui"; //$NON-NLS-1$

	/**
	 * Only these ten properties are added; the real model also has modifier, interface and further
	 * method-stub properties.
	 */
	public Set getPropertyNames() {
		Set names = super.getPropertyNames();
		for (String name : new String[] { COMPONENT_NAME, SOURCE_FOLDER, JAVA_PACKAGE, CLASS_NAME, SUPERCLASS, DISPLAY_NAME,
				DESCRIPTION, URL_MAPPINGS, DO_GET, DO_POST })
			names.add(name);
		return names;
	}

	IProject getProject() {
		String name = getStringProperty(COMPONENT_NAME);
		return name == null || name.length() == 0 ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public Object getDefaultProperty(String propertyName) {
		if (SOURCE_FOLDER.equals(propertyName))
			return getFirstSourceFolder();
		if (SUPERCLASS.equals(propertyName))
			return "javax.servlet.http.HttpServlet"; //$NON-NLS-1$
		if (DISPLAY_NAME.equals(propertyName))
			return getStringProperty(CLASS_NAME);
		if (URL_MAPPINGS.equals(propertyName)) {
			List<String[]> mappings = new ArrayList<String[]>();
			if (getStringProperty(CLASS_NAME).length() > 0)
				mappings.add(new String[] { "/" + getStringProperty(CLASS_NAME) }); //$NON-NLS-1$
			return mappings;
		}
		if (DO_GET.equals(propertyName) || DO_POST.equals(propertyName))
			return Boolean.TRUE;
		if (JAVA_PACKAGE.equals(propertyName) || DESCRIPTION.equals(propertyName))
			return ""; //$NON-NLS-1$
		return super.getDefaultProperty(propertyName);
	}

	/** The workspace path of the project's first Java source folder, e.g. "/web/src". */
	private String getFirstSourceFolder() {
		IProject project = getProject();
		try {
			if (project != null && project.isAccessible() && project.hasNature(JavaCore.NATURE_ID)) {
				for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath()) {
					if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
						return entry.getPath().toString();
				}
			}
		} catch (CoreException e) {
			// no Java project: no default
		}
		return ""; //$NON-NLS-1$
	}

	/** A new class name or project changes the defaults that follow from it. */
	public boolean propertySet(String propertyName, Object propertyValue) {
		if (CLASS_NAME.equals(propertyName)) {
			model.notifyPropertyChange(DISPLAY_NAME, org.eclipse.wst.common.frameworks.datamodel.IDataModel.DEFAULT_CHG);
			model.notifyPropertyChange(URL_MAPPINGS, org.eclipse.wst.common.frameworks.datamodel.IDataModel.DEFAULT_CHG);
		} else if (COMPONENT_NAME.equals(propertyName)) {
			model.notifyPropertyChange(SOURCE_FOLDER, org.eclipse.wst.common.frameworks.datamodel.IDataModel.DEFAULT_CHG);
		}
		return true;
	}

	/** The open Java projects, for the project combo. */
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		if (COMPONENT_NAME.equals(propertyName)) {
			List<String> names = new ArrayList<String>();
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				try {
					if (project.isAccessible() && project.hasNature(JavaCore.NATURE_ID))
						names.add(project.getName());
				} catch (CoreException e) {
					// a project that cannot be read is not offered
				}
			}
			return DataModelPropertyDescriptor.createDescriptors(names.toArray());
		}
		return super.getValidPropertyDescriptors(propertyName);
	}

	public IStatus validate(String name) {
		if (COMPONENT_NAME.equals(name)) {
			IProject project = getProject();
			if (project == null || !project.isAccessible())
				return error("Select an open project."); //$NON-NLS-1$
		} else if (SOURCE_FOLDER.equals(name)) {
			String folder = getStringProperty(SOURCE_FOLDER);
			IResource resource = folder.length() == 0 ? null : ResourcesPlugin.getWorkspace().getRoot().findMember(folder);
			if (resource == null || resource.getType() == IResource.FILE)
				return error("The source folder does not exist."); //$NON-NLS-1$
		} else if (JAVA_PACKAGE.equals(name)) {
			String pkg = getStringProperty(JAVA_PACKAGE);
			if (pkg.length() > 0)
				return JavaConventions.validatePackageName(pkg, JavaCore.VERSION_1_8, JavaCore.VERSION_1_8);
		} else if (CLASS_NAME.equals(name)) {
			// A class name that already exists passes here, unlike the real provider, which
			// rejects an existing type; the operation then leaves the old file as it is.
			String cls = getStringProperty(CLASS_NAME);
			if (cls.length() == 0)
				return error("Enter the class name."); //$NON-NLS-1$
			IStatus status = JavaConventions.validateJavaTypeName(cls, JavaCore.VERSION_1_8, JavaCore.VERSION_1_8);
			if (status.getSeverity() == IStatus.ERROR)
				return status;
		} else if (URL_MAPPINGS.equals(name)) {
			Object mappings = getProperty(URL_MAPPINGS);
			if (!(mappings instanceof List) || ((List<?>) mappings).isEmpty())
				return error("Add at least one URL mapping."); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}

	public IDataModelOperation getDefaultOperation() {
		return new AddServletOperation(model);
	}
}

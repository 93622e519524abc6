package com.obnonor.designer.wizards.event.mco;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class StubUtility {

	/**
	 * The line delimiter to be used.
	 * <p>
	 * Uses the line delimiter of the given Java project. If the project is
	 * <code>null</code> or doesn't specify a valid line delimiter, the line
	 * delimiter set in the workspace preferences is used.
	 * 
	 * @param project
	 *            A Java project resource
	 * @return The line delimiter
	 */
	public static String getLineDelimiterUsed(IJavaProject project) {
		return getProjectLineDelimiter(project);
	}

	private static String getProjectLineDelimiter(IJavaProject project) {
		IProject prj = null;
		if (project != null)
			prj = project.getProject();
		// Falls back to the system line separator, or to "\n" when that property is unset.
		String lineDelimiter = getLineDelimiterPreference(prj);
		if (lineDelimiter != null)
			return lineDelimiter;

		return System.getProperty("line.separator", "\n"); //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Returns the line delimiter which is configured in the preferences for the
	 * given project.
	 * 
	 * @param project
	 *            the project, specific preferences should be accessed or
	 *            <code>null</code> to use the default.
	 */
	public static String getLineDelimiterPreference(IProject project) {
		IScopeContext[] scopeContext;
		if (project != null) {
			// The project scope is read with a null default so that an unset project value falls
			// through to the workspace setting.
			scopeContext = new IScopeContext[] { new ProjectScope(project) };
			String lineDelimiter = Platform
					.getPreferencesService()
					.getString(
							Platform.PI_RUNTIME,
							Platform.PREF_LINE_SEPARATOR,
							null, scopeContext);
			if (lineDelimiter != null) {
				return lineDelimiter;
			}
		}
		scopeContext = new IScopeContext[] { new InstanceScope() };
		// The last resort is the JVM line separator, and "\n" if that property is unset.
		String platformDefault = System.getProperty("line.separator", "\n"); //$NON-NLS-1$//$NON-NLS-2$
		return Platform.getPreferencesService().getString(Platform.PI_RUNTIME,
				Platform.PREF_LINE_SEPARATOR, platformDefault, scopeContext);
	}

	/**
	 * Returns the tag to use when creating task tags
	 * 
	 * @param project
	 *            The project to lookup the its specific tag or
	 *            <code>null</code> if the workspace setting should be used
	 * @return The tag to use when creating task tags
	 */
	public static String getTodoTaskTag(IJavaProject project) {
		String markers;
		if (project == null) {
			// The task tag option is a comma-separated list.
			markers = JavaCore.getOption(JavaCore.COMPILER_TASK_TAGS);
		} else {
			// respect project settings at first
			markers = project.getOption(JavaCore.COMPILER_TASK_TAGS, true);
		}
		if (markers != null && markers.length() > 0) {
			int idx = markers.indexOf(',');
			if (idx == -1) {
				return markers;
			} else {
				return markers.substring(0, idx);
			}
		}
		return null;
	}

}

package com.obnonor.common.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.studio.log.LogFactory;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Lookups in a project's Java model: the classes of a source folder, and the methods and setters
 * of a class found on the project's build path.
 */
public class JavaElement
{
	/**
	 * The dotted names of the .java files below the project folder, e.g. "a.b.C" for
	 * "source/a/b/C.java".
	 */
	public static Vector<String> getAllClasses(IProject project, String sourceFolder)
	{
		Vector<String> classes = new Vector<String>();
		if (project == null || sourceFolder == null)
			return classes;
		// makeRelative makes "/source" and "source" the same. An empty path makes the project
		// itself the root.
		IPath path = new Path(sourceFolder).makeRelative();
		IContainer root = (path.segmentCount() == 0) ? project : project.getFolder(path);
		collectClasses(root, root, classes);
		return classes;
	}

	private static void collectClasses(IContainer root, IContainer container, Vector<String> classes)
	{
		// A missing folder gives no classes, not an error.
		if (!container.exists())
			return;
		try
		{
			IResource[] members = container.members();
			for (int i = 0; i < members.length; i++)
			{
				if (members[i] instanceof IFolder)
				{
					// Sub-folders are walked recursively; each folder level becomes a package
					// segment.
					collectClasses(root, (IFolder) members[i], classes);
				}
				else if (members[i] instanceof IFile && "java".equals(members[i].getFileExtension())) //$NON-NLS-1$
				{
					// The root's segments are cut off the full path. "/p/source/a/b/C.java" under
					// root "/p/source" (2 segments) gives "a/b/C", then "a.b.C".
					IPath relative = members[i].getFullPath().removeFirstSegments(root.getFullPath().segmentCount())
							.removeFileExtension();
					classes.addElement(relative.toString().replace('/', '.'));
				}
			}
		}
		catch (CoreException e)
		{
			// On failure, the classes already collected are kept.
			LogFactory.getLog(JavaElement.class.getName()).exception(e);
		}
	}

	/**
	 * The Java classes of the project's client source folder, by fully qualified name.
	 */
	public static Vector<String> getMCOClasses(IProject project)
	{
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		if (settings == null)
			return new Vector<String>();
		return getAllClasses(project, settings.getClientSourceFolder());
	}

	private static IType findType(IProject project, String className) throws JavaModelException
	{
		if (project == null || className == null || className.trim().length() == 0)
			return null;
		IJavaProject javaProject = JavaCore.create(project);
		if (!javaProject.exists())
			return null;
		// The name is trimmed. The type is looked up on the project's whole build path, libraries
		// included.
		return javaProject.findType(className.trim());
	}

	/**
	 * One entry per public method of the class, constructors left out. Each entry holds the
	 * method name, then its label "name(Type1, Type2)", then one "parameterName,ParameterType"
	 * string per parameter.
	 */
	public static Vector<Vector<String>> getClassMethods(IProject project, String className)
	{
		Vector<Vector<String>> result = new Vector<Vector<String>>();
		try
		{
			IType type = findType(project, className);
			if (type == null)
				return result;
			IMethod[] methods = type.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				IMethod method = methods[i];
				// Interface methods are taken even without the public flag. Other types keep only
				// methods flagged public.
				if (method.isConstructor() || !(Flags.isPublic(method.getFlags()) || type.isInterface()))
					continue;
				String[] names = method.getParameterNames();
				String[] types = method.getParameterTypes();
				Vector<String> entry = new Vector<String>();
				entry.addElement(method.getElementName());
				StringBuffer label = new StringBuffer(method.getElementName()).append('(');
				for (int j = 0; j < types.length; j++)
				{
					// Type arguments are erased and the package is cut off.
					// "Ljava.util.List<Ljava.lang.String;>;" gives "java.util.List", then "List".
					String simpleType = Signature.toString(Signature.getTypeErasure(types[j]));
					int dot = simpleType.lastIndexOf('.');
					if (dot != -1)
						simpleType = simpleType.substring(dot + 1);
					if (j > 0)
						label.append(", "); //$NON-NLS-1$
					label.append(simpleType);
					entry.addElement(names[j] + "," + simpleType); //$NON-NLS-1$
				}
				label.append(')');
				// The label is inserted at index 1 once all parameter types are known, keeping the
				// order: name, label, parameters.
				entry.insertElementAt(label.toString(), 1);
				result.addElement(entry);
			}
		}
		catch (JavaModelException e)
		{
			LogFactory.getLog(JavaElement.class.getName()).exception(e);
		}
		return result;
	}

	/**
	 * The public one-argument methods of the class whose names start with "set".
	 */
	public static Vector<IMethod> getClassSetterMethods(IProject project, String className)
	{
		Vector<IMethod> result = new Vector<IMethod>();
		try
		{
			IType type = findType(project, className);
			if (type == null)
				return result;
			IMethod[] methods = type.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				IMethod method = methods[i];
				// getMethods lists only the type's own methods, so inherited setters are not
				// included. Length above 3 excludes a method named just "set".
				if (!method.isConstructor() && method.getElementName().startsWith("set") //$NON-NLS-1$
						&& method.getElementName().length() > 3 && method.getNumberOfParameters() == 1
						&& Flags.isPublic(method.getFlags()))
					result.addElement(method);
			}
		}
		catch (JavaModelException e)
		{
			LogFactory.getLog(JavaElement.class.getName()).exception(e);
		}
		return result;
	}
}

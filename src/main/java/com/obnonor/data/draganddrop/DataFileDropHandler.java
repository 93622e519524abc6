/*
 * Handles a workspace file dropped onto a visual-editor element model by opening a data-source
 * wizard chosen from the file's extension. A Java file becomes a compilation unit, and the full
 * name of its primary type is matched against the project's MCO declarations. A match opens the
 * drag-and-drop wizard on that MCO. Otherwise the create wizard is set up to add an MCO tag for
 * the class. XML, JSP and JS files open the drag-and-drop wizard on the file path directly, and
 * both branches first check the version result from compareVersion.
 */
package com.obnonor.data.draganddrop;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.data.wizards.datasource.DragAndDropDataSourceWizard;
import com.obnonor.designer.views.visualeditor.IFileDropHandler;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class DataFileDropHandler implements IFileDropHandler 
{
	public void drop(ElementModel model, IFile drpFile) 
	{
		String path = FileUtil.convertFileToAppRelativeString(drpFile);
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(model.getDesigner().getProject());
		// Negative n leads to the 4.2.0-and-higher error. Java files are still accepted when jRex
		// support is on, while XML, JSP and JS files require n of at least 0.
		int n = settings.compareVersion("4", "2", "0");
		if (validateDataSource(path, ".java"))
		{
			if (n < 0 && !settings.getjRexSupport())
			{
				SafeMessageDialog.errorMessage("Obnonor Studio - Select Project", "This feature is only available on a Obnonor Application version 4.2.0 and higher.");
			}
			else
			{
				IJavaElement element = JavaCore.create(drpFile);
				// A file that does not yield a compilation unit falls through with no wizard and
				// no message.
				if (element instanceof ICompilationUnit)
				{
					String className = ((ICompilationUnit)element).findPrimaryType().getFullyQualifiedName();
					String mcoID = getMcoID(model, className);
					if (mcoID != null)
					{
						// The MCO is addressed as "mco", then the designer's tag delimiter, then
						// the id found by getMcoID.
						String mcoPath = "mco" + model.getDesigner().getTagDelimiter() + mcoID;
						DragAndDropDataSourceWizard wizard = new DragAndDropDataSourceWizard(model, mcoPath);
						ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
						dialog.open();
					}
					else
					{
						// no MCO declared for this class yet, so create one along with the data source
						CreateDataSourceWizard wizard = new CreateDataSourceWizard(model, "objectDataSource", "");
						wizard.setCreateMcoTagOnInitialize(true);
						wizard.setMcoClassName(className);
						ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
						dialog.open();
					}
				}
			}
		}
		else if (validateDataSource(path, ".xml") || validateDataSource(path, ".jsp") || validateDataSource(path, ".js"))
		{
			if (n >= 0)
			{
				DragAndDropDataSourceWizard wizard = new DragAndDropDataSourceWizard(model, path);
				ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
				dialog.open();
			}else
			{
				SafeMessageDialog.errorMessage("Obnonor Studio - Select Project", "This feature is only available on a Obnonor Application version 4.2.0 and higher.");
			}
		}
	}
	
	private String getMcoID(ElementModel model, String className)
	{
		// Scans files, then each file's MCO list, in order. It returns null when no src matches,
		// which makes drop open the create wizard instead.
		ObnonorFileInfo[] files = ObnonorProjectInfoManager.getInstance().getInfo(model.getDesigner().getProject()).getFileInfos();
		for (int i = 0; i < files.length; i++)
		{
			List info = files[i].getMcos();
			for (int j = 0; j < info.size(); j++)
			{
				Element e = (Element)info.get(j);
				// Exact match on the src attribute, so the first MCO across all files whose src
				// equals the class name wins.
				if (className.equals(e.getAttribute("src")))
				{
					return e.getAttribute("id");
				}
			}
		}
		return null;
	}
	
	private static boolean validateDataSource(String path, String extension)
	{
		// The suffix after the last dot is compared case-sensitively. For example, "data/list.JS"
		// gives ".JS" and fails the ".js" check, and a path with no dot returns false.
		int ndx = path.lastIndexOf(".");
		if (ndx > -1)
		{
			return path.substring(ndx).equals(extension);
		}
		return false;
	}

}

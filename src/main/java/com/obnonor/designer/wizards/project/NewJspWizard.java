/*
 * Wizard for a new JSP file. It fixes the extension to ".jsp" and picks the JSP template
 * preference by the project's UI syntax type. That choice is made first at construction, from the
 * current project settings, and again in initFinish for the project given there. Outside nested
 * mode it uses the base wizard's pages. In nested mode it adds a single file-creation page whose
 * Next button is always disabled.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.NewTemplateFileWizard;
import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewJspWizard extends NewTemplateFileWizard 
{
  /**
   * True when this wizard runs inside another wizard; it selects the page set in addPages and is
   * passed on to the file page.
   */
  protected boolean nested = false;
  
  public NewJspWizard(ISelection selection)
  {
    // Delegates with nested set to false, so it also gets the progress monitor and initialization.
    this(selection, false);
  }
  public NewJspWizard(ISelection selection, boolean nested)
  {
    super(selection);
    this.nested = nested;
    setNeedsProgressMonitor(true);
    initialize();
  }
  public NewJspWizard()
  {
    super();
    setNeedsProgressMonitor(true);
    initialize();
  }
  private void initialize()
  {
    _templateExtension = ".jsp";
    // A null project makes init read the current project's settings.
    init(null);

    setWindowTitle("New Obnonor JSP");
    setDialogDescription("Create a new Obnonor JSP.");
  }
  /**
   * Maps syntax type to a read-only preference key; XAL is treated like XAL_JAVA, and any other
   * type also uses the XAL Java template.
   */
  private void init(IProject project)
  {
    UISyntaxType syntaxType = null;
    if(project == null)
    {
      syntaxType = ObnonorProjectSettings.getProjectUiSyntaxType();
    }
    else
    {
      syntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(project);
    }
    switch(syntaxType)
    {
      case NXML:
        _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("jsp_ui_file");
        break;
      case XAL:  //Interprit XAL as Java
      case XAL_JAVA:
        _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("jsp_ui_xal_java_file");
        break;
      case XAL_HTML:
        _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("jsp_ui_xal_html_file");
        break;
      default:
        _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("jsp_ui_xal_java_file");
        break;
    }
  }
  /**
   * Re-resolves the template for the given project, replacing the choice made at construction.
   */
  protected void initFinish(IProject project)
  {
    init(project);
  }
  public void addPages()
  {

  	// Outside nested mode the base class builds the pages.
  	if(!nested)
    {
	  	super.addPages();
    }
    else 
    {
    	
			// An empty selection stands in for a missing one so the cast below succeeds.
			if(_selection == null)
			{
				_selection = new StructuredSelection();
			}
			_selection = IDEHelper.fixWizardFolder((IStructuredSelection)_selection);
			
			// The page name and title both come from the window title.
			_basicFileWizard = new NestedWizardNewFileCreationPage(getWindowTitle(), (IStructuredSelection)_selection, nested);
			_basicFileWizard.setTitle(getWindowTitle());
			_basicFileWizard.setDescription(getDialogDescription());
			addPage(_basicFileWizard);
    		
    }
  }

	class NestedWizardNewFileCreationPage extends WizardNewFileCreationPage 
	{
		protected boolean nested = false;
		public NestedWizardNewFileCreationPage(String pageName, IStructuredSelection selection, boolean nested) 
		{
			super(pageName, selection);
			this.nested = nested;
		}
  	/**
  	 * Used to disable the ability to skip from one page to the other
  	 */
  	public boolean canFlipToNextPage()
  	{
  		// When not nested, the standard page rule decides.
  		return nested ? false : super.canFlipToNextPage();
  	}
	}
}

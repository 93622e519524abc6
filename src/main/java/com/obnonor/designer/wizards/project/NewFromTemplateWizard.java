/*
 * Creates a new UI file from a catalogue template using two pages. NewFromTemplatePage picks the
 * template, and NewTemplateFilePage names the file in the selected folder. At finish, initFinish
 * copies the chosen template location and extension into the inherited _templateFileName and
 * _templateExtension.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.NewTemplateFilePage;
import com.obnonor.common.wizards.NewTemplateFileWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class NewFromTemplateWizard extends NewTemplateFileWizard
{
  private NewFromTemplatePage _newFromTemplatePage;
  
  public NewFromTemplateWizard()
  {
    super();
    // Only this constructor requests a progress monitor; the selection constructor does not.
    setNeedsProgressMonitor(true);
    initialize();
  }
  public NewFromTemplateWizard(ISelection selection)
  {
    super(selection);    
    initialize();
  }
  private void initialize()
  {
    setWindowTitle("New from Template");
    setDialogDescription("Specify a Filename for the new UI File");
  }

  public void addPages()
  {
    // Replaces a missing selection with an empty one, because the next line casts it to
    // IStructuredSelection.
    if(_selection == null)
    {
      _selection = new StructuredSelection();
    }
    
    _selection = IDEHelper.fixWizardFolder((IStructuredSelection)_selection);

    _newFromTemplatePage = new NewFromTemplatePage("NewFromTemplatePage");
    addPage(_newFromTemplatePage);
    // The default extension is taken from _templateExtension when the pages are built, before any
    // template has been chosen.
    _basicFileWizard = new NewTemplateFilePage("WizardNewFileCreationPage", (IStructuredSelection)_selection);
    ((NewTemplateFilePage)_basicFileWizard).setDefaultExtension(_templateExtension);
    _basicFileWizard.setTitle("Specify Filename");
    _basicFileWizard.setDescription(getDialogDescription());
    addPage(_basicFileWizard);
  }
  protected void initFinish(IProject project)
  {
    // An empty value here means no template was selected on the first page.
    _templateFileName = _newFromTemplatePage.getFileName();
    _templateExtension = _newFromTemplatePage.getFileExtension();
  }
}

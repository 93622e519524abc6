/*
 * Runs the MCO handler wizard for an element through a selection page, a method page and a summary
 * page. Choices on the selection page are pushed to the method page when the user moves forward,
 * and finishing is refused while the selection page is showing. On finish, a newly created method
 * is first appended to the handler's JavaScript file; then the element's event attribute is
 * updated and a change event fired, but only if the handler text differs.
 */
package com.obnonor.arex.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ConfigArexMCOWizard extends Wizard implements IEventHandlerEmbeddedWizard 
{

  private EventModel eventModel;

  public ConfigArexMCOWizard(EventModel eventModel)
  {
    this.eventModel = eventModel;
    setWindowTitle(EventMessages.ConfigJavaMCOWizard_title);
    setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
  }

  /**
   * Both stay null until addPages runs; getNextPage and performFinish use them.
   */
  ConfigArexMCOSelectionWizardPage selectionPage = null;
  ConfigArexMCOMethodWizardPage methodPage = null;
  
  public IWizardPage getNextPage(IWizardPage currentPage) 
  {
    if (currentPage instanceof ConfigArexMCOSelectionWizardPage)
    {
      // Copied each time the user leaves the first page, so going back and changing the choice
      // updates the method page.
      methodPage.setCreateMethod(selectionPage.isCreateMethod());
      methodPage.setMethodName(selectionPage.getMethodName());
      methodPage.setParameters(selectionPage.getParameters());
    }
    return super.getNextPage(currentPage);
  }
  
  public boolean canFinish()
  {
    IWizardPage currentPage = getContainer().getCurrentPage();
    if (currentPage instanceof ConfigArexMCOSelectionWizardPage)
    {
      // Finishing from the first page is refused, so the user must move past it before Finish is
      // offered.
      return false;
    }
    else
    {
      return super.canFinish();
    }
  }
        
  public boolean performFinish() 
  {
    // The JS file is rewritten only when a new method is created. Existing methods are left
    // untouched. It is written before the handler is changed, so a failed write changes nothing.
    if (selectionPage.isCreateMethod() && !appendCreatedMethodToFile()) // we may need to write the file content back.
    {
      return false;
    }
    String event = eventModel.getEvent();
    String oldHandler = eventModel.getElementModel().getAttribute(event);
    // Null attribute or handler text both count as empty, so replacing a missing handler with an
    // empty one fires no change.
    if (oldHandler == null)
    {
      oldHandler = "";
    }
    String handlerText = eventModel.getHandlerText();
    if (handlerText == null)
    {
      handlerText = "";
    }
    if (!oldHandler.equals(handlerText))
    {
      eventModel.getElementModel().setAttribute(event, handlerText);
      eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(),event,handlerText,oldHandler);
    }
    return true;
  }
  
  /**
   * @return false if the file could not be written
   */
  private boolean appendCreatedMethodToFile()
  {
    try
    {
      IPath fullPath = new Path(ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder());
      fullPath = fullPath.append(eventModel.getHandlerModel().getSource());
      IFile file = eventModel.getProject().getFile(fullPath);
      // New content is the method page's copy of the existing file, a newline, then the generated
      // method; the whole file is replaced with UTF-8 bytes.
      StringBuffer bufferContent = new StringBuffer(methodPage.getExistingJsFileContent());
      bufferContent.append("\n").append(methodPage.getMethod());
      // force=true writes even when the workspace and disk copies are out of sync;
      // keepHistory=false keeps no local history entry.
      file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(bufferContent.toString())),true, false, null);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // String.valueOf keeps a null exception message from breaking the dialog text.
      MessageDialog.openError(getShell(), getWindowTitle(), String.valueOf(e.getMessage()));
      return false;
    }
  }

  public EventModel getEventModel() 
  {
    return eventModel;
  }

  public void addPages() 
  {
    selectionPage = new ConfigArexMCOSelectionWizardPage(eventModel);
    methodPage = new ConfigArexMCOMethodWizardPage(eventModel);
    // Page order is the wizard's flow; the selection page comes first so getNextPage can hand its
    // choices to the method page.
    addPage(selectionPage);
    addPage(methodPage);
    addPage(new EventHandlerSummaryWizardPage(eventModel));
  }

}

package com.obnonor.arex.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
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

/**
 * The ConfigArexMCOFileWizard allows the user to select a JavaScript MCO file.
 * A method can optionally be created and appended to the chosen file.
 */
public class ConfigArexMCOFileWizard
   extends Wizard
   implements IEventHandlerEmbeddedWizard
{
   private EventModel eventModel;
   ConfigArexMCOSelectionWizardPage selectionPage = null;
   ConfigArexMCOMethodWizardPage methodPage = null;
   
   /**
    * Construct the wizard
    */
   public ConfigArexMCOFileWizard(EventModel eventModel)
   {
      this.eventModel = eventModel;
      setWindowTitle(EventMessages.ConfigJavaMCOWizard_title);
      setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
   }
   
   /**
    * Return the event model
    */
   public EventModel getEventModel()
   {
      return eventModel;
   }
   
   /**
    * Add the wizard pages to the wizard.
    */
   public void addPages()
   {
      selectionPage = new ConfigArexMCOSelectionWizardPage(eventModel);
      methodPage = new ConfigArexMCOMethodWizardPage(eventModel);
      
      addPage(selectionPage);
      addPage(methodPage);
      
      addPage(new EventHandlerSummaryWizardPage(eventModel));
   }
   
   /**
    * Overridden to set fields of wizard pages before advancing through the
    * wizard.
    */
   public IWizardPage getNextPage(IWizardPage page)
   {
      if (page instanceof ConfigArexMCOSelectionWizardPage)
      {
         // Copies the selection choices into the method page each time the user advances, so going
         // back and changing them is reflected.
         methodPage.setCreateMethod(selectionPage.isCreateMethod());
         methodPage.setMethodName(selectionPage.getMethodName());
         methodPage.setParameters(selectionPage.getParameters());
      }
      
      return super.getNextPage(page);
   }
   
   /**
    * Overridden to disallow finishing from selection page
    */
   public boolean canFinish()
   {
      // The selection page alone cannot finish, because the method page must first be shown and
      // filled from the selection.
      if (getContainer().getCurrentPage() instanceof ConfigArexMCOSelectionWizardPage)
      {
         return false;
      }
      
      return super.canFinish();
   }
   
   /**
    * Create the JavaScript MCO reference.
    */
   public boolean performFinish()
   {
      // Write the created method to the file first, if necessary, so a failed write changes
      // nothing and the wizard stays open
      //
      if (selectionPage.isCreateMethod() && !appendCreatedMethodToFile())
      {
         return false;
      }
      
      // Add mco element
      //
      ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(eventModel.getElementModel().getDesigner());
      if (editor != null)
      {
         // The MCO element is named after the source file's last segment without extension, e.g.
         // "src-js/a/Foo.js" gives "Foo".
         editor.getObnonorVisualEditor().createJavaScriptMcoElement((new Path(eventModel.getHandlerModel().getSource())).removeFileExtension().lastSegment(),
                                              eventModel.getHandlerModel().getSource(),
                                              eventModel.getHandlerID(),
                                              true);
      }
      
      String event = eventModel.getEvent();
      String oldcall = eventModel.getElementModel().getAttribute(event);
      
      // A missing attribute or handler text is treated as "", so null and empty count as unchanged
      // and no change event fires.
      if (oldcall == null)
      {
         oldcall = "";
      }
      
      String newcall = eventModel.getHandlerText();
      
      if (newcall == null)
      {
         newcall = "";
      }
      
      if (!oldcall.equals(newcall))
      {
         // The attribute is set before the change is fired, so listeners see the new value; the
         // event is skipped when nothing changed.
         eventModel.getElementModel().setAttribute(event, newcall);
         eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(), event, newcall, oldcall);
      }
      
      return true;
   }
   
   /**
    * Appends the created method to the existing JavaScript file
    * 
    * @return false if the file could not be written
    */
   private boolean appendCreatedMethodToFile()
   {
      try
      {
         // Get file
         //
         ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(eventModel.getProject());
         // The handler source is relative to the web application folder, so both are joined to
         // locate the file in the project.
         IPath filePath = (new Path(settings.getWebApplicationFolder())).append(eventModel.getHandlerModel().getSource());
         IFile file = eventModel.getProject().getFile(filePath);
         
         // Write created method here
         //
         StringBuffer buffer = new StringBuffer(methodPage.getExistingJsFileContent());
         buffer.append("\n")
         .append(methodPage.getMethod());
         
         // The contents are written as UTF-8 bytes; with the force flag true, the write proceeds
         // even if the workspace is out of sync with the file system.
         file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(buffer.toString())), true, false, null);
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         MessageDialog.openError(getShell(), getWindowTitle(), "The method could not be written to the file: " + e.getMessage());
         return false;
      }
   }
}

package com.obnonor.designer.wizards.event;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard that assigns an event handler to an event attribute of an element.
 */
public class EventHandlerWizard extends Wizard {
  
  // Wizard strings
  protected final String       EVENT_WIZARD_TITLE         = EventWizardBundle.getString("EventWizard.title");
  /**
   * Strings loaded once per wizard instance. These three are not used in this class.
   */
  protected final String       EVENT_WIZARD_SAVEFILE      = EventWizardBundle.getString("EventWizard.SaveFile");
  protected final String       EVENT_WIZARD_SAVEFILE_YES  = EventWizardBundle.getString("EventWizard.SaveFile.Yes");
  protected final String       EVENT_WIZARD_SAVEFILE_NO   = EventWizardBundle.getString("EventWizard.SaveFile.No");
  
  protected Designer           designer;
  protected EventHandlerInitializeWizardPage initializePage;
  protected EventHandlerSelectionWizardPage selectionPage;
  protected EventHandlerSummaryWizardPage   summaryPage;
  protected EventModel                      eventModel;

  /**
   * Creates the wizard for the given element.
   */
  public EventHandlerWizard(ElementModel elementModel) {
    this(new EventModel(elementModel));
  }
  
  /**
   * Creates the wizard for the given event model.
   */
  public EventHandlerWizard(EventModel eventModel) {
    super();
    this.eventModel = eventModel;
    // The designer is taken once from the element model and later receives the attribute-change
    // notification.
    designer = eventModel.getElementModel().getDesigner();

    setWindowTitle(EVENT_WIZARD_TITLE);
    setDefaultPageImageDescriptor(DesignerPluginImages.DESC_EVENT_WIZARD);
  }
  
  /**
   * Get a display name for the component.
   */
  protected String getComponentName(ElementModel componentModel) {
    // For example, a button with text "OK" gives button ("OK"). The text attribute is used before
    // caption, and with neither it is just the name. A null model gives "".
    String rc = "";
    
    if (componentModel != null) {
      String name = componentModel.getLocalName();
      if ((name == null) || name.equals("")) name = "[Unknown]";
      
      String text = componentModel.getAttribute("text");
      if ((text == null) || text.equals("")) {
        // Try the caption attribute
        String caption = componentModel.getAttribute("caption");
        if ((caption == null) || caption.equals(""))
          text = "";
        else
          text = caption;
      }
      
      rc = name;
      if (!text.equals("")) rc += " (\"" + text + "\")";
    }
    
    return rc;
  }

  /**
   * Writes the handler text to the element's event attribute and notifies
   * the designer if the value has changed.
   */
  public boolean performFinish() {
    String eventName = eventModel.getEvent();
    String oldValue = eventModel.getElementModel().getAttribute(eventName);
    // A missing attribute and empty handler text both count as "", so finishing with nothing
    // chosen on an element without this attribute changes nothing and fires no event.
    if (oldValue == null) oldValue = "";
    String handler = eventModel.getHandlerText();
    if (handler == null) handler = "";
    if (!oldValue.equals(handler)) {
      // Update the element event attribute
      eventModel.getElementModel().setAttribute(eventName, handler);
      // Fired after setAttribute with (new, old) values, and only on a real change, so listeners
      // see the updated element.
      designer.fireAttributeChanged(eventModel.getElementModel(), eventName, 
          handler, oldValue);
    }
    return true;
  }
  
  /**
   * Adding the page to the wizard.
   */
  public void addPages() {
    // Page order sets the navigation order: initialize, then selection, then summary.
    initializePage = new EventHandlerInitializeWizardPage(eventModel);
    addPage(initializePage);
    selectionPage = new EventHandlerSelectionWizardPage(eventModel);
    addPage(selectionPage);
    summaryPage = new EventHandlerSummaryWizardPage(eventModel);
    addPage(summaryPage);
  }

  public EventModel getEventModel() {
    return eventModel;
  }

  /**
   * Finish is never allowed on the selection page; on the initialize page it is
   * up to that page, and on any other page it is allowed.
   */
  public boolean canFinish() {
    IWizardPage currentPage = getContainer().getCurrentPage();
    // A handler must be picked and carried through to the summary, so Finish stays disabled while
    // the selection page is shown.
    if (currentPage instanceof EventHandlerSelectionWizardPage) {
      return false;
    }
    if (currentPage instanceof EventHandlerInitializeWizardPage) {
      return initializePage.canFinish();
    }
    return true;
  }
}

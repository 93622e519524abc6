/*
 * Supplies the MCO handler wizard for a handler entry and builds its list label. getWizard resets
 * and refills the shared event model on every call but creates the wizard only once, choosing
 * ConfigArexMCOWizard when the handler has an element and ConfigArexMCOFileWizard otherwise.
 */
package com.obnonor.arex.wizards.event.mco;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

public class ConfigArexMCOWizardNode extends BasicHandlerWizardNode
{

  public IWizard getWizard()
  {
    if (eventModel != null)
    {
      eventModel.clearEvent();
      eventModel.setHandlerModel(handlerModel);
      eventModel.setHandlerConfiguration(handlerConfiguration);
      eventModel.setHandlerPrefix("mco");
      ElementModel element = handlerModel.getElement();
      if (element != null)
      {
        eventModel.setHandlerID(element.getAttribute("id"));
      }
      // Later calls reuse the first wizard, so its kind is fixed by whether an element existed on
      // the first call.
      if (wizard == null)
      {
        if (element != null)
        {
          wizard = new ConfigArexMCOWizard(eventModel);
        }
        else
        {
          wizard = new ConfigArexMCOFileWizard(eventModel);
        }
      }
    }
    return wizard;
  }

  public String getText()
  {
    ElementModel element = handlerModel.getElement();
    // For example source js/app.js with id m1 gives "js/app.js (m1)".
    String extra = " (id not assigned)";
    if (element != null)
    {
      extra = " (" + element.getAttribute("id") + ")";
    }
    return handlerModel.getSource() + extra;
  }

}

package com.obnonor.data.wizard.event;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.designer.wizards.event.pages.BasicConfigMethodWizardPage;
import com.obnonor.designer.wizards.event.pages.BasicConfigSelectionWizardPage;

import org.eclipse.jface.wizard.Wizard;

/**
 * Dialog controller class for Config Formatter.
 */
public class ConfigFormatterWizard extends Wizard implements IEventHandlerEmbeddedWizard {

    private EventModel eventModel;

    public ConfigFormatterWizard(EventModel eventModel) {
        this.eventModel = eventModel;
        setWindowTitle("Config Formatter");
        setDefaultPageImageDescriptor(DesignerPluginImages.DESC_EVENT_WIZARD);
    }

    /**
     * <p>Performs any actions appropriate in response to the user
     * having pressed the Finish button, or refuse if finishing
     * now is not permitted.</p>
     *
     * @return <code>true</code> to indicate the finish request
     * was accepted, and <code>false</code> to indicate
     * that the finish request was refused
     */
    public boolean performFinish() {

        // The handler text is written under the attribute named by the selected event; null and
        // empty values are treated as equal.
        String event = eventModel.getEvent();
        String oldAttributeValue = eventModel.getElementModel().getAttribute(event);
        oldAttributeValue = oldAttributeValue == null ? "" : oldAttributeValue;
        String newAttributeValue = eventModel.getHandlerText();
        newAttributeValue = newAttributeValue == null ? "" : newAttributeValue;

        // Only a real change is written and announced, so finishing without edits fires no
        // notification.
        if (!oldAttributeValue.equals(newAttributeValue)) {
            eventModel.getElementModel().setAttribute(event, newAttributeValue);
            eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(), event, newAttributeValue, oldAttributeValue);
        }

        // Finish is never refused; all gating happens in canFinish.
        return true;
    }

    public EventModel getEventModel() {
        return eventModel;
    }

    /**
     * <p>Returns whether this wizard could be finished
     * without further user interaction.  The wizard's pages are
     * checked for completeness; if all pages are complete, this
     * method returns <code>true</code>, otherwise <code>false</code>.</p>
     * @return <code>true</code> if this wizard could be completed
     */
    public boolean canFinish() {
        // Finishing is blocked while the selection page is showing.
        if(getContainer().getCurrentPage() instanceof BasicConfigSelectionWizardPage)
            return false;
        return super.canFinish();
    }

    /**
     * <p>Adds any last-minute pages to this wizard.</p>
     *
     * <p>If a wizard has static pages, this method should call
     * <code>addPage</code> for each one in the order they are
     * to appear.  Alternatively, all pages can be added at the
     * time they are created (e.g., in the constructor).
     */
    public void addPages() {
        // Page order is the navigation order: selection, method, summary, all sharing one event
        // model.
        this.addPage(new BasicConfigSelectionWizardPage(eventModel));
        this.addPage(new BasicConfigMethodWizardPage(eventModel));
        this.addPage(new EventHandlerSummaryWizardPage(eventModel));
    }
}

/*
 * Base for wizard selection nodes that tie an event model, an optional handler model and the
 * extension configuration element they were built from. The configuration element's name
 * ("handlerObject", "handlerCreator" or "handlerCollector") decides the node's kind. Its label,
 * description, type and scope attributes give the text shown for the node. The wizard field is
 * never assigned here, so dispose and isContentCreated depend on subclasses setting it.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

abstract public class BasicHandlerWizardNode implements IWizardNode
{
    protected IWizard wizard;
    protected EventModel eventModel;
    protected HandlerModel handlerModel;
    protected IConfigurationElement handlerConfiguration;

    public void dispose()
    {
        if (wizard != null)
        {
            wizard.dispose();
        }
    }

    public Point getExtent()
    {
        return null;
    }

    public boolean isContentCreated()
    {
        // Content counts as created once a subclass has assigned a wizard.
        return wizard != null;
    }

    public void setEventModel(EventModel eventModel)
    {
        Assert.isNotNull(eventModel);
        this.eventModel = eventModel;
    }

    public void setHandlerModel(HandlerModel handlerModel)
    {
        this.handlerModel = handlerModel;
    }

    public void setHandlerConfiguration(IConfigurationElement handlerConfiguration)
    {
        this.handlerConfiguration = handlerConfiguration;
    }

    public IConfigurationElement getHandlerConfiguration()
    {
        return handlerConfiguration;
    }

    public EventModel getEventModel()
    {
        return eventModel;
    }

    public HandlerModel getHandlerModel()
    {
        return handlerModel;
    }

    public String getText()
    {
        if (handlerConfiguration != null)
        {
            // Gives the label attribute as it is, which can be null when absent; the empty string
            // is used only when there is no configuration element.
            return handlerConfiguration.getAttribute("label");
        }
        return "";
    }

    public String getHandlerId()
    {
        // Requires a handler model to have been set, since its element is read without a check.
        ElementModel elementModel = handlerModel.getElement();
        if (elementModel != null)
        {
            return elementModel.getAttribute("id");
        }
        return null;
    }

    /**
     * Returns the image of the handler configuration, or the empty node image when
     * none is available.
     */
    public Image getImage()
    {
        Image image = EventHelper.getImage(handlerConfiguration);
        if (image == null)
        {
            // Fallback image used when the configuration supplies none.
            image = DesignerPluginImages.getImage("com.obnonor.designer.empty_node.gif");
        }
        return image;
    }

    public String getDescription()
    {
        // Unlike getText, this requires the configuration element to be set.
        String description = handlerConfiguration.getAttribute("description");

        if (description == null || description.length() == 0)
        {
            description = EventMessages.No_description;
        }

        return description;
    }

    public String getHandlerScope()
    {
        // The initial "current" is always replaced. Collector nodes take the scope from their
        // handler model, which the collector sets to "current" or "project"; other nodes read the
        // scope attribute, which can be null.
        String scope = "current";

        if (isHandlerCollector())
        {
            scope = handlerModel.getScope();
        }
        else
        {
            scope = handlerConfiguration.getAttribute("scope");
        }

        return scope;
    }

    public String getHandlerType()
    {
        String type = handlerConfiguration.getAttribute("type");
        // A missing type attribute becomes the empty string.
        return (type == null) ? "" : type;
    }

    public boolean isHandlerObject()
    {
        // These kind tests compare the configuration element's name and need it to be set.
        return (handlerConfiguration.getName().equals("handlerObject"));
    }

    public boolean isHandlerCreator()
    {
        return (handlerConfiguration.getName().equals("handlerCreator"));
    }

    public boolean isHandlerCollector()
    {
        return (handlerConfiguration.getName().equals("handlerCollector"));
    }

    /**
     * Return the name of the node, which is its label text.
     */
    public String toString()
    {
        // Lets lists and viewers that call toString show the node's label.
        return getText();
    }
}

/*
 * Collects handler models for an event from two sources: elements in the designer's current
 * document tree whose local name matches one of the collect tags, marked with scope "current", and
 * elements contributed to the project info for each tag and namespace pair, loaded through the
 * designer and marked with scope "project". setEventModel must be called first, because it sets
 * the designer that both searches read. getHandlers then returns all current handlers followed by
 * all project handlers. Subclasses decide which tags to match and which namespaces to search for
 * each tag.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Element;

abstract public class BasicHandlerCollector
{
    protected Designer designer;
    protected EventModel eventModel;

    protected abstract String[] getCollectTags();

    protected abstract String[] getNamespacesForTag(String tag);

    public List<HandlerModel> getHandlers()
    {
        List<HandlerModel> handlers = new LinkedList<HandlerModel>();
        handlers.addAll(getCurrentHandlers());
        handlers.addAll(getProjectHandlers());
        return handlers;
    }

    public void setEventModel(EventModel eventModel)
    {
        Assert.isNotNull(eventModel);
        this.eventModel = eventModel;
        // The designer comes from the event's element model, so getCurrentHandlers and
        // getFileInfoHandlers need this call before they can run.
        this.designer = eventModel.getElementModel().getDesigner();
    }

    protected List<HandlerModel> getCurrentHandlers()
    {
        List<HandlerModel> handlers = new LinkedList<HandlerModel>();
        getLocalHandlers(handlers, designer.getRootElement());
        return handlers;
    }

    protected List<HandlerModel> getProjectHandlers()
    {
        List<HandlerModel> handlers = new LinkedList<HandlerModel>();
        getFileInfoHandlers(handlers);

        return handlers;
    }

    protected void getFileInfoHandlers(List<HandlerModel> handlers)
    {
        IProject project = designer.getProject();
        ObnonorProjectInfo projectInfo = ObnonorProjectInfoManager.getInstance().getInfo(project);

        for (String tag : getCollectTags())
        {
            for (String namespace : getNamespacesForTag(tag))
            {
                // The contributed elements come back as a raw list, so the double cast lets the
                // loop treat them as DOM elements.
                List<Element> neededHandlers = (List<Element>) (List) projectInfo.getContributedElements(tag, namespace);
                for (Element ele : neededHandlers)
                {
                    // Each contributed DOM element is loaded into an ElementModel, so project
                    // handlers carry the same model type as local ones.
                    ElementModel model = designer.load(ele, null, false);
                    HandlerModel handler = new HandlerModel();
                    handler.setScope("project");
                    handler.setElement(model);
                    handlers.add(handler);
                }
            }
        }
    }

    /**
     * Walks the tree depth first. A null element ends the walk, so a null root gives an empty
     * list. An element is added once for each matching tag, so a tag listed twice adds it twice.
     */
    protected void getLocalHandlers(List<HandlerModel> handlers, ElementModel ele)
    {
        if (ele != null)
        {
            for (String tag : getCollectTags())
            {
                if (tag.equals(ele.getLocalName()))
                {
                    HandlerModel handler = new HandlerModel();
                    handler.setScope("current");
                    handler.setElement(ele);
                    handlers.add(handler);
                }
            }

            // The vector is used only for its size; each child is fetched through getChildAt.
            Vector children = ele.getChildren();
            for (int i = 0; i < children.size(); i++)
            {
                getLocalHandlers(handlers, ele.getChildAt(i));
            }
        }
    }

}

package com.obnonor.designer.wizards.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the event wizard handler extension point once and answers queries about its categories,
 * handler groups, objects, creators and collectors.
 */
public class ConfigurationElementParser
{
    /** The parsed configuration elements */
    private IConfigurationElement[] fConfigurationElements;

    /** The current event model being inspected.  Used for apply filters to the handling configuration elements */
    private EventModel fEventModel;

    /**
     * Construct the finder with the EventModel to use.
     *
     * @param eventModel The EventModel to use for filter application.
     */
    public ConfigurationElementParser(EventModel eventModel)
    {
        fEventModel = eventModel;
        // Loaded at construction; later registry changes are not seen by this instance.
        fConfigurationElements = Platform.getExtensionRegistry().
            getConfigurationElementsFor("com.obnonor.designer.eventWizardSelectHandlers");
    }

    /**
     * Get the configuration elements that are categories.
     *
     * @return The applicable configuration elements, empty if none found.
     */
    public IConfigurationElement[] getCategories()
    {
        List listHandlers = new ArrayList();

        IConfigurationElement[] elements = fConfigurationElements;
        for (IConfigurationElement element : elements)
        {
            String elementName = element.getName();

            if (elementName.equals("category"))
            {
                listHandlers.add(element);
            }
        }
        return filterConfigurationElements(listHandlers);
    }

    /**
     * Get the handler groups whose parent is the given category.
     *
     * @param category The category configuration element.
     * @return The applicable configuration elements, empty if none found.
     */
    public IConfigurationElement[] getHandlerGroups(IConfigurationElement category)
    {
        return getConfigurationElements(category, "handlerGroup");
    }

    /**
     * Get the handler group used to describes a handler type
     *
     * @param type The handler type.
     * @return The configuration element containing the handler type definition.
     */
    public IConfigurationElement getHandlerGroupByType(String type)
    {
        IConfigurationElement configHandler = null;
        IProject project = fEventModel.getProject();

        IConfigurationElement[] elements = fConfigurationElements;
        for (IConfigurationElement element : elements)
        {
            String elementName = element.getName();

            if (elementName.equals("handlerGroup"))
            {
                String handlerType = element.getAttribute("type");
                if (handlerType != null && handlerType.equals(type))
                {
                    // Returns the first handlerGroup of the type that passes its filter, in
                    // registry order without sorting.
                    if (shouldShow(element, project))
                    {
                        configHandler = element;
                        break;
                    }
                }
            }
        }
        return configHandler;
    }

    /**
     * Get the configuration elements that are handlerObjects and subHandlerObjects
     *
     * @param configElementObject The configuration element to get the handlerObjects and subHandlerObjects from.
     * @param nodes Collects the created nodes from the configuration elements.
     */
    public void getHandlerObjectWizardNodes(
        List<BasicHandlerWizardNode> nodes,
        IConfigurationElement configElementObject)
    {
        IConfigurationElement[] elementHandlerObjects = getHandlerObjects(configElementObject);

        try
        {
            for (IConfigurationElement element : elementHandlerObjects)
            {
                // A fresh node is created for each element and gets no handler model.
                BasicHandlerWizardNode node = (BasicHandlerWizardNode)element.createExecutableExtension("handlerWizard");
                Assert.isNotNull(node);
                node.setHandlerModel(null);
                node.setHandlerConfiguration(element);
                node.setEventModel(fEventModel);
                nodes.add(node);
            }
        }
        catch (CoreException ex)
        {
            // A failure stops the loop, so nodes created before the failing element stay in the
            // list and later ones are skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Get the configuration elements that are handlerCreators and subHandlerCreators
     *
     * @param configElementObject The configuration element to get the handlerObjects and handlerCreators from.
     * @param nodes Collects the created nodes from the configuration elements.
     */
    public void getHandlerCreatorWizardNodes(
        List<BasicHandlerWizardNode> nodes,
        IConfigurationElement configElementObject)
    {
        IConfigurationElement[] elementHandlerCreators = getHandlerCreators(configElementObject);

        try
        {
            for (IConfigurationElement element : elementHandlerCreators)
            {
                BasicHandlerWizardNode node = (BasicHandlerWizardNode)element.createExecutableExtension("handlerWizard");
                Assert.isNotNull(node);
                node.setHandlerModel(null);
                node.setHandlerConfiguration(element);
                node.setEventModel(fEventModel);
                nodes.add(node);
            }
        }
        catch (CoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Get all the configuration elements that are handlerObjects
     *
     * @return The configuration elements.
     */
    public IConfigurationElement[] getAllHandlerObjects()
    {
        return getConfigurationElementByName("handlerObject");
    }

    /**
     * Get all the configuration elements that are handlerCollectors
     *
     * @return The configuration elements.
     */
    public IConfigurationElement[] getAllHandlerCollectors()
    {
        return getConfigurationElementByName("handlerCollector");
    }

    /**
     * Get the handlerObject configuration element whose label matches the given name.
     *
     * @param className The label of the handler object to return.
     *
     * @return The configuration element of the handler object with the label
     * one desires.  Returns null if the handler object could not be found.
     */
    public IConfigurationElement getHandlerObjectByClassName(String className)
    {
        IConfigurationElement configHandler = null;

        IConfigurationElement[] elements = fConfigurationElements;
        for (IConfigurationElement element : elements)
        {
            String elementName = element.getName();

            if (elementName.equals("handlerObject"))
            {
                String handlerLabel = element.getAttribute("label");
                // A handlerObject without a label throws NullPointerException here when it passes
                // its filter.
                if (shouldShow(element, fEventModel.getProject()) && handlerLabel.equals(className))
                {
                    configHandler = element;
                    break;
                }
            }
        }

        return configHandler;
    }


    /**
     * Get the configuration elements based on their name.
     *
     * @param name The configuration element's name to find.
     * @return The applicable configuration elements, empty if none found.
     */
    private IConfigurationElement[] getConfigurationElementByName(String name)
    {
        List listHandlers = new ArrayList();

        IConfigurationElement[] elements = fConfigurationElements;
        for (IConfigurationElement element : elements)
        {
            String elementName = element.getName();

            if (elementName.equals(name))
            {
                listHandlers.add(element);
            }
        }
        return filterConfigurationElements(listHandlers);
    }

 
    /**
     * Create the wizard nodes for the handlers gathered by the handlerCollectors of the given type.
     *
     * @param nodes Collects the created nodes from the configuration elements.
     * @param type The handlerCollector type.
     */
    public void getHandlerCollectorWizardNodes(
        List<BasicHandlerWizardNode> nodes, String type)
    {
        IConfigurationElement[] handlerCollectors = getHandlerCollectors(type);

        try
        {
            for (IConfigurationElement collectorElement : handlerCollectors)
            {
                // A new collector instance per collector element; each handler it returns gets its
                // own new node sharing the same configuration.
                BasicHandlerCollector collector = (BasicHandlerCollector)collectorElement
                    .createExecutableExtension("collectorClass");
                collector.setEventModel(fEventModel);
                for (HandlerModel handler : collector.getHandlers())
                {
                    BasicHandlerWizardNode node = (BasicHandlerWizardNode)collectorElement
                        .createExecutableExtension("handlerWizard");
                    Assert.isNotNull(node);
                    node.setHandlerModel(handler);
                    node.setHandlerConfiguration(collectorElement);
                    node.setEventModel(fEventModel);
                    nodes.add(node);
                }
            }
        }
        catch (CoreException ex)
        {
            // As above, an exception ends creation for all remaining collectors.
            ex.printStackTrace();
        }
    }

    /**
     * Create the wizard nodes for the handlers gathered by the handlerCollectors of the configuration element.
     *
     * @param nodes Collects the created nodes from the configuration elements.
     * @param configElementObject The configuration element to get the handlerCollectors from.
     */
    public void getHandlerCollectorWizardNodes(List<BasicHandlerWizardNode> nodes,
        IConfigurationElement configElementObject)
    {
        IConfigurationElement[] elementHandlerObjects = getHandlerCollectors(configElementObject);

        try
        {
            for (IConfigurationElement collectorElement : elementHandlerObjects)
            {
                BasicHandlerCollector collector = (BasicHandlerCollector)collectorElement
                .createExecutableExtension("collectorClass");
                collector.setEventModel(fEventModel);
                for (HandlerModel handler : collector.getHandlers())
                {
                    BasicHandlerWizardNode node = (BasicHandlerWizardNode)collectorElement
                        .createExecutableExtension("handlerWizard");
                    Assert.isNotNull(node);
                    node.setHandlerModel(handler);
                    node.setHandlerConfiguration(collectorElement);
                    node.setEventModel(fEventModel);
                    nodes.add(node);
                }
            }
        }
        catch (CoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Get the handlerObjects from the configuration element object
     *
     * @param handlerObjectElement The configuration element to get the handlerObjects from.
     * @return The applicable configuration elements, empty if none found.
     */
    private IConfigurationElement[] getHandlerObjects(IConfigurationElement handlerObjectElement)
    {
        return getConfigurationElements(handlerObjectElement, "handlerObject");
    }

    /**
     * Get the handlerCreators from the configuration element object
     *
     * @param handlerCreatorElement The configuration element to get the handlerCreators from.
     * @return The applicable configuration elements, empty if none found.
     */
    private IConfigurationElement[] getHandlerCreators(IConfigurationElement handlerCreatorElement)
    {
        return getConfigurationElements(handlerCreatorElement, "handlerCreator");
    }


    /**
     * Get the handlerCollectors from the configuration element object
     *
     * @param handlerCollectorElement The configuration element to get the handlerCollectors from.
     * @return The applicable configuration elements, empty if none found.
     */
    public IConfigurationElement[] getHandlerCollectors(IConfigurationElement handlerCollectorElement)
    {
        return getConfigurationElements(handlerCollectorElement, "handlerCollector");
    }

    /**
     * Get the handlerCollectors of the given type
     *
     * @param type The handlerCollector type.
     * @return The applicable configuration elements, empty if none found.
     */
    public IConfigurationElement[] getHandlerCollectors(String type)
    {
        List listHandlerCollectors = new ArrayList();

        IConfigurationElement[] elements = fConfigurationElements;
        for (IConfigurationElement element : elements)
        {
            String elementName = element.getName();

            if (elementName.equals("handlerCollector"))
            {
                String handlerCollectorType = element.getAttribute("type");
                if ((handlerCollectorType != null) && handlerCollectorType.equals(type))
                {
                    listHandlerCollectors.add(element);
                }
            }
        }
        return filterConfigurationElements(listHandlerCollectors);
    }

    /**
     * Return the configuration elements with the given name whose parent is this configuration element.
     *
     * @param baseConfigurationElement The configuration element to search for.
     * @param name The configuration element's name to find.
     * @return The applicable configuration elements.
     */
    private IConfigurationElement[] getConfigurationElements(
        IConfigurationElement baseConfigurationElement, String name)
    {
        IConfigurationElement[] configElements = new IConfigurationElement[0];
        String id = baseConfigurationElement.getAttribute("id");

        // Without an id nothing can name this element as parent, so the result is empty.
        if (id != null)
        {
            List listConfigElements = new ArrayList();

            IConfigurationElement[] elements = fConfigurationElements;
            for (IConfigurationElement element : elements)
            {
                String elementName = element.getName();

                if (elementName.equals(name))
                {
                    String parent = element.getAttribute("parent");
                    if (parent != null && parent.equals(id))
                    {
                        listConfigElements.add(element);
                    }
                }
            }
            configElements = filterConfigurationElements(listConfigElements);
        }
        return configElements;
    }

    /**
     * Filter these configuration elements taking into account the order and the filter class.
     *
     * @param configElement The IConfigurationElements to filter.
     * @return The filtered IConfigurationElements, empty if none satisfy the criteria.
     */
    private IConfigurationElement[] filterConfigurationElements(List<IConfigurationElement> configElement)
    {
            return filterConfigurationElements(configElement.toArray(new IConfigurationElement[configElement.size()]));
    }

    /**
     * Filter these configuration elements taking into account the order and the filter class.
     *
     * @param configElement The IConfigurationElements to filter.
     * @return The filtered IConfigurationElements, empty if none satisfy the criteria.
     */
    private IConfigurationElement[] filterConfigurationElements(IConfigurationElement[] configElement)
    {
        IConfigurationElement[] filtered = null;
        IProject project = fEventModel.getProject();

        // We want this sorted by order and label so use a TreeSet.  Elements with the same order and label are treated as duplicates.
        TreeSet treeConfigs = new TreeSet(new Comparator<IConfigurationElement>()
            {
                public int compare(IConfigurationElement o1, IConfigurationElement o2)
                {
                    String order1Str = o1.getAttribute("order");
                    String order2Str = o2.getAttribute("order");
                    String label1 = o1.getAttribute("label");
                    String label2 = o2.getAttribute("label");

                    // Missing order sorts last; an order that is not an integer throws
                    // NumberFormatException from the sort.
                    int order1 = Integer.MAX_VALUE;
                    if (order1Str != null)
                    {
                        order1 = Integer.parseInt(order1Str);
                    }

                    int order2 = Integer.MAX_VALUE;
                    if (order2Str != null)
                    {
                        order2 = Integer.parseInt(order2Str);
                    }

                    /** the order is the same, sort by labels... */
                    if (order1 == order2)
                    {
                        if (label1 != null && label2 != null)
                        {
                            return label1.compareTo(label2);
                        }
                        else
                        {
                            // no labels to compare -- always return < 0
                            return -1;
                        }
                    }

                    // Subtraction can overflow for widely separated values, such as a negative
                    // order against the default Integer.MAX_VALUE, which reverses their order.
                    return order1 - order2;
                }
            });

        for (IConfigurationElement configElement2 : configElement)
        {
            // Filtering happens before insertion, so hidden elements never take part in duplicate
            // removal.
            if (shouldShow(configElement2, project))
            {
                treeConfigs.add(configElement2);
            }
        }

        Object[] array = treeConfigs.toArray();

        if (array != null && array.length > 0)
        {
            filtered = (IConfigurationElement[])treeConfigs.toArray(new IConfigurationElement[treeConfigs.size()]);
        }
        else
        {
            filtered = new IConfigurationElement[0];
        }

        return filtered;
    }


    /**
     * Test the configuration element to determine if it should be shown.  The tests
     * are for application of the filterClass.
     *
     * @param configElement The IConfigurationElement to test.
     * @param project The current project (or null if one does not exist).
     *
     * @return true if the filterClass doesn't exist or evaluates to true; false otherwise.
     */
    private boolean shouldShow(IConfigurationElement configElement, IProject project)
    {
        // With no filterClass, or a blank one, the element is always shown.
        boolean doShow = true;

        String className = configElement.getAttribute("filterClass");
        if (className != null)
        {
            className = className.trim();

            if (className.length() > 0)
            {
                try
                {
                    Object candidate = configElement.createExecutableExtension("filterClass");
                    // A filter class that is not an NxConfigElementFilter throws
                    // ClassCastException, which is not caught here.
                    NxConfigElementFilter filter = (NxConfigElementFilter)candidate;
                    doShow = filter.shouldShow(project);
                }
                catch (CoreException ex)
                {
                    // the class must not exist.  don't handle it.
                    doShow = false;
                }
            }
        }
        return doShow;
    }

    /**
     * Check if the configuration element filter is reflected
     *
     * @param configElement The IConfigurationElement to test.
     *
     * @return true if the it is, false otherwise.
     */
    public boolean isReflected(IConfigurationElement configElement)
    {
        String reflected = configElement.getAttribute("reflected");
        // Only the exact lowercase string "true" counts as reflected.
        if (reflected != null && reflected.equals("true"))
        {
            return true;
        }
        return false;
    }

    public IConfigurationElement[] getConfigurationElements()
    {
        // Returns the internal array itself, unfiltered and unsorted.
        return fConfigurationElements;
    }
}

package com.obnonor.designer.wizards.event;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.JavaElement;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * Content assist processor helper class
 *
 */
public abstract class AbstractEventWizardContentAssistProcessorContributor {

    /**
     * The text field the proposals are applied to; set by init and returned by
     * getWizardTextControl.
     */
    protected Text wizardTextControl;
    protected EventModel eventModel;

    /**
     * List of Elements of the requested types that have been contributed by plugins
     */
    protected Vector pluginElements = new Vector();
    public static final String VALIDATOR_EXECUTE_METHOD = "execute()";

	/**
	 * Must be called before any proposal method, since it stores the event model used for service
	 * lookups and fills the plugin element cache that name matching depends on.
	 */
	public void init(Text control, EventModel eventModel)
	{
        this.wizardTextControl = control;
        this.eventModel = eventModel;
        // Each call appends to pluginElements without clearing it, so calling init twice leaves
        // every element in the list twice and duplicates the name proposals.
        cachePluginElementInfo(eventModel);
	}

    /**
     * @return The prefixes which should always result in code completion occurring.
     */
    abstract protected String[] getAutoCompletePrefixes();

    /**
     * Return the type of plugins to search for
     * @return String[]
     */
    abstract protected String[] getPluginElementTypes();

    /**
     * Return the namespaces of plugins to search for
     * @return String[]
     */
    abstract protected String[] getPluginElementNamespaces();

    /**
     * Retrieve and cache the plugin Elements contributed for each element type and namespace.
     * These Elements will be used later when matching input and when displaying auto completion
     * alternatives.
     *
     */
    protected void cachePluginElementInfo(EventModel model)
    {
        // The project info comes from the manager on each call; contributed elements are looked up
        // per type and namespace pair.
        ObnonorProjectInfo projectInfo = ObnonorProjectInfoManager.getInstance().getInfo(model.getProject());
        Vector pluginElementsFound = new Vector();

        // Every type is paired with every namespace, so two types and three namespaces give six
        // lookups; with null or empty namespaces nothing is collected at all.
        for (int ii = 0; ii < getPluginElementTypes().length; ++ii)
        {
			String[] namespaces = getPluginElementNamespaces();
			if (namespaces != null && namespaces.length > 0)
			{
				List pluginElementsOfType = new LinkedList();
	            for (int i = 0; i < namespaces.length; i++)
	            {
                    pluginElementsOfType.addAll( projectInfo.getContributedElements(
                        getPluginElementTypes()[ii], namespaces[i]));
	            }

				if (pluginElementsOfType != null && pluginElementsOfType.size() > 0)
				{
					pluginElementsFound.addAll(pluginElementsOfType);
				}
			}
        }

        // Copying through the cast to Element fails with a ClassCastException here, before
        // anything reaches the cache, if the project info returns anything other than DOM
        // elements.
        if (pluginElementsFound.size() > 0)
        {
            for (Iterator iterElements = pluginElementsFound.iterator(); iterElements.hasNext();)
            {
                pluginElements.add((Element)iterElements.next());
            }
        }
	}

    /**
     * Returns true if the prefix is one that should always result in code completion occurring. Returns
     * false otherwise.
     */
    public boolean isAutoCompletePrefix(String prefix)
    {
        // Matching is exact and case sensitive; a prefix plus trailing text does not count.
        for (int ii = 0; ii < getAutoCompletePrefixes().length; ++ii)
        {
            if (getAutoCompletePrefixes()[ii].equals(prefix))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return  The prefixes of the executable contexts.
     */
    abstract public String[] getPrefixes();

    /**
     * @return  The prefix of the executable context being worked on.
     */
    abstract public String getPrefix();

    public String getServicePrefix()
    {
        return null;
    }

    public String getServiceClass()
    {
        return null;
    }

    /**
     * Return any content assist completion proposals for the content passed in.
     * @param contents The contents to attempt to match on.
     * @return The proposals.
     */
    public ICompletionProposal[] getProposals(String contents)
    {
        // The service check runs first, so a service prefix that is also an auto complete prefix
        // gets method proposals for the service class rather than name proposals.
        if ((getServicePrefix() != null)
            && (contents.equals(getServicePrefix()) || contents.equals(getServicePrefix() + ".")))
        {
            return getSSMethodProposals(contents);
        }
        else if (isAutoCompletePrefix(contents))
        {
            return getNameProposals(contents);
        }
        else if (getName(contents) != null)
        {
            // A trailing parenthesis means the call is already complete, so no proposals are
            // offered.
            if (contents.endsWith(")") /* done */)
            {
                return null;
            }
            else /* completion || incomplete */
            {
                return getMethodProposals(contents);
            }
        }
        // Returns null, not an empty array, when nothing matches.
        return null;
    }

    /**
    * Returns the proposals for the methods of the service class.
    * @param contents The contents to search for
    * @return The completion proposals.
    */
    protected ICompletionProposal[] getSSMethodProposals(String contents)
    {
        ICompletionProposal[] proposals = null;

        if (contents != null)
        {
            String className = getServiceClass();
            // Each entry of the result is itself a Vector whose first element is used as the
            // method name and whose later entries are read by formatMethodParameters.
            Vector vecResult = JavaElement.getClassMethods(eventModel.getProject(), className);

            if (vecResult != null && vecResult.size() > 0)
            {
                proposals = new ICompletionProposal[vecResult.size()];

                // Iterate through the result.  Add to the proposals.
                int propIndex = 0;
                for (Iterator iterResult = vecResult.iterator(); iterResult.hasNext();)
                {
                    Vector vecMethod = (Vector)iterResult.next();

                    String methodName = (String)vecMethod.elementAt(0);

                    String formattedParms = formatMethodParameters(vecMethod);
                    String methodStr = methodName + "(" + formattedParms + ")";
                    String replacementStr = methodStr;

                    // The replacement starts at offset 0 and covers the whole contents, so the
                    // typed text, including the service prefix, is replaced by the method string.
                    proposals[propIndex++] = new SystemServiceCompletionProposal(this,
                        replacementStr, 0, contents.length(), methodStr.length());

                }
                return proposals;
            }
        }

        // Null when contents is null or the service class has no methods.
        return proposals;
    }


    /**
     * Returns the proposals for the 'name' part, one for each cached plugin Element id.
     * @param contents The contents to search for
     * @return The completion proposals.
     */
    public ICompletionProposal[] getNameProposals(String contents) {

        ICompletionProposal[] proposals = null;

        if (pluginElements != null && pluginElements.size() > 0)
        {
            // One proposal per cached element, duplicates included; an element without an id
            // attribute yields a proposal for the empty string.
            proposals = new ICompletionProposal[pluginElements.size()];

            // Iterate through the result.  Add to the proposals.
            int propIndex = 0;
            for (Iterator iterElements = pluginElements.iterator(); iterElements.hasNext();)
            {
                Element element = (Element) iterElements.next();
                String elementId = element.getAttribute("id");

                // Replaces all of contents from offset 0 with the element id, leaving the cursor
                // after the id.
                proposals[propIndex++] = new PluginElementCompletionProposal(this, elementId, 0,
                                                                             contents.length(), elementId.length());
            }
            return proposals;
        }

        // Null rather than an empty array when the cache is empty.
        return proposals;
    }

    /**
     * Returns the proposals for the method part.  The only method proposed is execute().
     * @param contents The contents to search for
     * @return The completion proposals.
     */
    public ICompletionProposal[] getMethodProposals(String contents)
    {
        // get the name at the current position
        String pluginElementId = getName(contents);

        /**
         * Currently there is only one method for event handler plug-ins, execute().
         * Return this.
         */
        if (pluginElementId != null)
        {
            // Only offered when the text names a cached element; the proposal replaces the whole
            // contents with "execute()".
            return new ICompletionProposal[]{
                new PluginElementCompletionProposal(this, VALIDATOR_EXECUTE_METHOD, 0,
                                                    contents.length(), VALIDATOR_EXECUTE_METHOD.length())};
        }
        // Unlike the other proposal methods this returns an empty array instead of null.
        return new ICompletionProposal[0];
    }

    /**
     * Returns the plugin Element ID at the current location.  Returns null if none could
     * be found.
     */
    protected String getName(String contents) {

        String name = null;

        // With an empty cache no name can match, so this returns null and getProposals offers
        // nothing past the prefixes.
        if (pluginElements != null && pluginElements.size() > 0)
        {
            String[] prefixes = getPrefixes();
            if (prefixes != null && prefixes.length > 0)
            {
                // Iterate through the prefix to determine if it directly begins with a prefix
                for (int i = 0; i < prefixes.length; i++) {

                    // The prefix may appear anywhere in contents, not only at the start; indexOf
                    // finds its first occurrence.
                    int index = contents.indexOf(prefixes[i]);

                    if (index > -1)
                    {
                        // found prefix
                        int start = index + prefixes[i].length();
                        // The end is the first dot in the whole string, not the first dot after
                        // the prefix, so a dot inside or before the prefix makes start >= end and
                        // no name is found.
                        int end = contents.indexOf(".");
                        if (end == -1) {
                            end = contents.length();
                        }

                        // For prefix "a:" and contents "a:myId.exe", start is 2 and end is 6,
                        // giving the id "myId".
                        if (start < end) {
                            // part of the name found
                            if (end <= contents.length()) {
                                String id = contents.substring(start, end);

                                for (Iterator iterElements = pluginElements.iterator(); iterElements.hasNext();)
                                {
                                    Element element = (Element) iterElements.next();

                                    // Get the plugin ID of the element
                                    if (element.getAttribute("id") != null)
                                    {
                                        String elementId = element.getAttribute("id");

                                        if ( elementId.equals(id))
                                        {
                                            // Keeps looping after a match, and a later prefix that
                                            // matches can overwrite this result.
                                            name = id;
                                        }
                                    }
                                }
                             }
                        }
                    }
                }
            }
        }
        return name;
    }

    /**
     * Format the method arguments to be displayed in the proposals
     */
    protected String formatMethodParameters(Vector<String> methodDetails)
    {
        // Stays null when there are more than two details but none contains a comma.
        String parms = null;

        // Two or fewer entries mean only the return type and name are present, so the parameter
        // list is empty.
        if (methodDetails != null && methodDetails.size() > 2)
        {
            int count = 0;
            for (java.util.Iterator iter = methodDetails.iterator(); iter.hasNext(); count++)
            {
                String currentElement = (String)iter.next();

                if (count > 1) // skip the return type and the methodName (these are stored as 0 and 1)
                {
                    // Each parameter entry is "type,name" split on the first comma; entries
                    // without a comma are skipped.
                    int index = currentElement.indexOf(",");
                    if (index > -1)
                    {
                        String parmType = currentElement.substring(0, index);
                        String parmName = currentElement.substring(index+1);

                        if (parms == null)
                        {
                            // Written name first, then type; "int,count" becomes "count int".
                            parms = parmName + " " + parmType;
                        }
                        else
                        {
                            parms = parms + ", " + parmName + " " + parmType;
                        }
                    }
                }
            }

        }
        else
        {
            // no arguments for this method
            parms = "";
        }

        return parms;
    }

    public Text getWizardTextControl()
    {
        return wizardTextControl;
    }

}

/*
 * Proposes handler names for a field where the user types a handler. It reuses the parent's
 * parsing and insertion but builds a narrower top level. Its cacheLevelOneProposals creates prefix
 * proposals for approved collector types and class proposals for handler objects, but no
 * file-handler proposals, so the parent's file-name branch finds no matches.
 */
package com.obnonor.designer.wizards.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This provider handles content proposal for the control which allow user
 * to type the handler name.
 * 
 */
public class SpecifyHandlerContentProposalProvider extends
		HandlerContentProposalProvider 
{
	public SpecifyHandlerContentProposalProvider(EventModel eventModel) 
	{
		super(eventModel);
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.HandlerContentProposalProvider#cacheLevelOneProposals()
	 */
	protected void cacheLevelOneProposals() 
	{
		// As in the parent, the top level is built only while the cache is null, so once per
		// provider.
		if (fCachedProposals == null) 
		{
			fCachedProposals = new HashMap<HandlerContentProposal, Map<HandlerContentProposal, List<HandlerContentProposal>>>();
			Object currentNode = null;
			Map<String, String> handlerTypes = new HashMap<String, String>();

			// Add the name proposals like MCO, Formatter, etc.
			IConfigurationElement[] handlerNodes = fConfigParser.getAllHandlerCollectors();
			for ( 
					IConfigurationElement currentNode1 : handlerNodes ) 
			{
				currentNode = currentNode1;
				String type = currentNode1.getAttribute("type");
				String description = currentNode1.getAttribute("description");
				// Collectors with a missing or empty type, or a type not in fPrefixes, are
				// skipped; a repeated type keeps the last description.
				if ( ( type != null ) && (type.length() > 0 ) )
				{
					for ( String prefix: fPrefixes )
					{
						if ( type.equals(prefix ) )
						{
							handlerTypes.put(type, description);
						}
					}
				}
			}
			String content = null;
			String name = null;
			String description = null;
			Iterator iterator = handlerTypes.keySet().iterator();
			HandlerContentProposal proposal = null;
			while (iterator.hasNext()) 
			{
				name = (String) iterator.next();
				// Content and label are the type plus the project delimiter, with the cursor after
				// the delimiter.
				content = name + fDelimiter;
				description = handlerTypes.get(name);
				proposal = new HandlerContentProposal (
						HandlerContentProposalProvider.PREFIX_HANDLER, content,
						content.length(), name, content, description);
				fCachedProposals.put(proposal, null);
			}

			// We add the class name proposals, for example, EventHandler,
			// PageHandler, etc.
			handlerNodes = fConfigParser.getAllHandlerObjects();
			for (IConfigurationElement currentNode2 : handlerNodes) {
				currentNode = currentNode2;
				String objectName = currentNode2.getAttribute("label");
				String objectDescription = currentNode2
						.getAttribute("description");
				// Handler objects with no label are skipped; the rest insert the label plus a dot
				// and keep their element for method lookup.
				if (objectName != null && objectName.length() > 0) {
					content = objectName + '.';
					proposal = new HandlerContentProposal(
							HandlerContentProposalProvider.CLASS_HANDLER,
							content, content.length(), objectName, objectName,
							objectDescription);
					proposal.setConfigurationElement(currentNode2);
					fCachedProposals.put(proposal, null);
				}
			}
		}
	}
}

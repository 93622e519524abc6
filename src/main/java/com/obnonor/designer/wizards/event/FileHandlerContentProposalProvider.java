/*
 * Supplies handler proposals built from the wizard nodes of the "jsp" and "servlet" handler
 * groups. They are cached on first request in the inherited proposal map, which later lookups
 * share.
 */
package com.obnonor.designer.wizards.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class FileHandlerContentProposalProvider extends HandlerContentProposalProvider
{


    /**
     * Constructor
     * 
     * @param fModel the event model
     *
     */
    public FileHandlerContentProposalProvider(EventModel fModel) {
        super(fModel);
    }
    
    /**
     * Builds the map only once; later calls find it non-null and return without doing anything.
     */
    protected void cacheLevelOneProposals() 
    {
        // cache proposals if not already cached
        if (fCachedProposals == null) 
        {
            fCachedProposals = new HashMap<HandlerContentProposal, Map<HandlerContentProposal, List<HandlerContentProposal>>>();
            
            IConfigurationElement fGroup = null;

            ArrayList< BasicHandlerWizardNode > fItems = new ArrayList< BasicHandlerWizardNode >();

            // Each group is looked up by type, and when it exists its wizard nodes are appended to
            // fItems in lookup order.
            fGroup = fConfigParser.getHandlerGroupByType("jsp");
            if(fGroup != null) {
                fConfigParser.getHandlerCollectorWizardNodes(fItems, fGroup);
            }
            fGroup = fConfigParser.getHandlerGroupByType("servlet");
            if(fGroup != null) {
                fConfigParser.getHandlerCollectorWizardNodes(fItems, fGroup);
            }
            fGroup = fConfigParser.getHandlerGroupByType("servlet");
            if(fGroup != null) {
                fConfigParser.getHandlerCollectorWizardNodes(fItems, fGroup);
            }

            Iterator< BasicHandlerWizardNode > iter = fItems.iterator();
            
            while ( iter.hasNext() ) 
            {
                BasicHandlerWizardNode item = iter.next();
                String fLabel = item.getText();
                String fDescription = item.getDescription();
                // Nodes with null or empty text are skipped, so they never become proposals.
                if(fLabel != null && fLabel.length() > 0) {
                    HandlerContentProposal fProposal = new HandlerContentProposal(
                            (short) 2, fLabel, fLabel.length(), fLabel, fLabel, fDescription);
                    // Stored with a null value, so no second-level proposals are attached to this
                    // entry.
                    fCachedProposals.put(fProposal, null);
                }

            }
        }
        
    }
    
    

}

/*
 * Extends the web project facet wizard so that setting a runtime also selects the template's
 * initial preset. During that update, redraw is switched off on the facet panel's parent and on
 * the first combo found inside the panel, so the intermediate states are not painted.
 * findPresetCombo finds that combo with a depth-first search.
 */
package com.obnonor.wtp.wizards;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.ui.internal.FacetsSelectionPage;
import org.eclipse.wst.web.ui.internal.wizards.NewProjectDataModelFacetWizard;

@SuppressWarnings("restriction")
public abstract class CustomNewProjectDataModelFacetWizard extends NewProjectDataModelFacetWizard
{
    public CustomNewProjectDataModelFacetWizard()
    {
        super();
    }

    public CustomNewProjectDataModelFacetWizard(final IDataModel model)
    {
        super(model);
    }
    
    protected void setRuntimeAndDefaultFacets(IRuntime runtime)
    {
    	// The cast assumes that any page with this name is a FacetsSelectionPage.
    	FacetsSelectionPage facetPage = (FacetsSelectionPage) this.getPage("facets.selection.page");
    	
    	// Only the base update runs when the facet page or its panel is missing.
    	if(facetPage!= null && facetPage.panel != null) {
    		//turn off redraw while the runtime and facets are updated
    		if (facetPage.panel.getParent() != null)
	    		facetPage.panel.getParent().setRedraw(false);
    		Combo combo = findPresetCombo(facetPage.panel);
    		if (combo != null)
    	    	combo.setRedraw(false);
    		
	    	// The base update runs while redraw is off, before the preset is chosen.
	    	super.setRuntimeAndDefaultFacets(runtime);
	    	
	    	//select the template's initial preset so the combo shows it
	    	IFacetedProjectTemplate template = this.getTemplate();
	    	if (template != null){
	    		IPreset preset = template.getInitialPreset();
	    		if (preset != null){
	    			// The preset is set after the base update, so the template's preset is the one
	    			// left selected.
	    			this.getFacetedProjectWorkingCopy().setSelectedPreset(preset.getId());
	    		}
	    	}
	    	
	    	//turn redraw back on
	    	if (combo != null)
	    		combo.setRedraw(true);
	    	// The parent is checked again before turning redraw back on, because it was only
	    	// turned off when it existed.
	    	if (facetPage.panel.getParent() != null)
	    		facetPage.panel.getParent().setRedraw(true);
    	} else {
    		super.setRuntimeAndDefaultFacets(runtime);
    	}
    }
    
    /**
     * Depth-first search in child order that returns the first Combo found, or null. For example,
     * with children [Composite[Label, Combo A], Combo B], it returns A.
     */
    protected Combo findPresetCombo(Composite comp){
    	Combo result = null;
    	if (comp != null) {
	    	Control[] children = comp.getChildren();
	    	if (children != null){
		    	for (int i = 0 ; i < children.length; i ++) {
		    		if (children[i] instanceof Combo){
		    			result = (Combo)children[i];
		    			break;
		    		} else if (children[i] instanceof Composite){
		    			result = findPresetCombo((Composite)children[i]);
		    			if (result != null)
		    				break;
		    		}
		    	}
	    	}
    	}
    	return result;
    }
}

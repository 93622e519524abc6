package com.obnonor.designer.wizards.data.mco;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

/**
 *
 * This wizard node offers the option of assigning an ID to a java MCO
 * source that does not have one yet.
 *
 */
public class JavaMCOSourceWizardNode extends BasicSourceWizardNode {

    
    /**
     * Get a wizard based on the state of the source.
     * If the mco does not have an ID, we show the wizard for the id.
     *
     */
	public IWizard getWizard() {
	    // A wizard is offered only for a source with no id; a source that already has an id gets
	    // null.
	    String mcoID = getMCOId();
	    if(mcoID == null) {
	        
	        // get the source file (it should be a java class) and 
	        // name it as the selected object
	        this.eventModel.setObject(sourceModel.getSource());
	        
			// The wizard is reused, but the object is reset on every call.
			if(wizard == null) {
				wizard = new ConfigJavaMCOWizard(this.eventModel);
			}                    
			
            return wizard;
	    }

	    return null;
	}

    public String getText() {
        String source = this.sourceModel.getSource();
        String mcoID = this.getMCOId();
        if(mcoID != null) {
            mcoID = " ("+mcoID+")";
        } else {
            mcoID = " (id not assigned)";
        }
        return source + mcoID;
    }

    public String getSourceValue() {
        String mcoID = this.getMCOId();
        // When no id is assigned this yields "mco:null".
        return "mco:"+mcoID;
    }

    protected String getMCOId() {
        // get the id for this element
        String mcoID = null;
	    // With no element, the id is null, so the source is treated as unassigned.
	    ElementModel em = sourceModel.getElement();
	    if(em != null) {
	        mcoID = em.getAttribute("id");
	    }
	    return mcoID;
    }
}

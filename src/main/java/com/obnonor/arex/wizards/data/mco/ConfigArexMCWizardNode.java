/*
 * Wizard node for one collected source entry that opens the id configuration wizard only when the
 * entry's element has no id attribute. Its label shows the source path with the id in parentheses,
 * or a note that no id is assigned.
 */
package com.obnonor.arex.wizards.data.mco;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

public class ConfigArexMCWizardNode extends BasicSourceWizardNode {

	@Override
	public IWizard getWizard(){
		if(getMCOId() == null){
			// The source path is set before the wizard is used; the wizard itself is created once
			// and then reused.
			eventModel.setObject(sourceModel.getSource());
			if(wizard == null){
				wizard = new ConfigAraxMCOWizard(eventModel);
			}
			return wizard;
		}
		// With an id already assigned, no wizard is needed.
		return null;
	}

	@Override
	public String getText(){ 
		String src = sourceModel.getSource();

		String idSuffix = " (id not assigned)";
		String mcoID = getMCOId();
		if(mcoID != null)
			idSuffix = " ("+mcoID+")";
		// For example, src-js/a.js with no element gives "src-js/a.js (id not assigned)".
		return src+idSuffix;
	}

	@Override
	public String getSourceValue(){
		String mcoID = getMCOId();
		return "mco:"+mcoID;
	}

	protected String getMCOId(){
		ElementModel element = sourceModel.getElement();
		String mcoID = null;
		// Entries for unused src-js files have no element, so they report no id.
		if(element != null)
			mcoID = element.getAttribute("id");
		return mcoID;
	}
}

package com.obnonor.data.actions;

import com.obnonor.data.wizards.iterator.ConfigIteratorWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Display;

/**
 * This class opens the iterator wizard to edit the existing
 * iterator you click on.
 * 
 */
public class EditIteratorAction extends DataBindingAction
{
	@Override
	public void run()
	{
		ElementModel elementModel = _elementModel;
		
		// check if selected element is an iterator
		if (isIteratorElementModel(elementModel))
		{
			ConfigIteratorWizard wizard = new ConfigIteratorWizard(elementModel);
			ObnonorDataWizardDialog wd = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
			wd.open();
		}		
	}
	
	private boolean isIteratorElementModel(ElementModel elementModel)
	{
		boolean isIterator = false;

		// Calling equals on the local name throws if the name is null; only the exact name
		// "iterator" matches.
		if (elementModel.getLocalName().equals("iterator"))
			isIterator = true;
		
		return isIterator;
	}
}

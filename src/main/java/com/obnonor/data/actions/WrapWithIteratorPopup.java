package com.obnonor.data.actions;

import com.obnonor.data.wizards.iterator.CreateIteratorWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;

import java.util.Vector;

import org.eclipse.swt.widgets.Display;

/**
 * This class opens the wizard that wraps the selected components with an iterator element.
 */
public class WrapWithIteratorPopup extends DataBindingAction
{
	@Override
	public void run()
	{
		// Every element selected in the designer is passed to the wizard, not just _elementModel
		// itself.
		Vector toWrapElement = _elementModel.getDesigner().getSelectedElement();

		CreateIteratorWizard wizard = new CreateIteratorWizard(toWrapElement);
		new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard).open();
	}
}

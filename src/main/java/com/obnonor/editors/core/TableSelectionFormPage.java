/*
 * Abstract form page laid out as a master/details block: createFormContent has the block build a
 * master table section, obtained from the subclass, and registers this page as the provider of
 * detail pages. The section field stays null until the block builds its master part, and
 * serializeFormToDOM does nothing in that case.
 */
package com.obnonor.editors.core;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Document;

public abstract class TableSelectionFormPage extends FormPage implements IDetailsPageProvider {
	protected NxTableSection section;
	
	protected NxMasterDetailsBlock block = new NxMasterDetailsBlock();

	public TableSelectionFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);		
	}

	@Override
	protected void createFormContent(IManagedForm managedForm ) {
		super.createFormContent(managedForm);		
		block.createContent(managedForm);		
	}
	
	protected abstract NxTableSection getTableSection(IManagedForm managedForm, Composite body);
	
	public void serializeFormToDOM(Document doc){		
		if(doc == null || section == null){
			return; // null can be passed in from source editor
		}
		section.serializeFormToDOM(doc);
	}
	
	private class NxMasterDetailsBlock extends MasterDetailsBlock{

		
		@Override
		protected void registerPages(DetailsPart detailsPart) {
			// Limits how many detail pages the details part keeps; the pages come from the outer
			// page, so concrete subclasses must supply getPage and getPageKey.
			detailsPart.setPageLimit(10);
			detailsPart.setPageProvider(TableSelectionFormPage.this);
		}
		
		@Override
		protected void createMasterPart(IManagedForm managedForm, Composite parent) {
			// Stored in the outer field so serializeFormToDOM can reach the section later.
			section = getTableSection(managedForm, parent);
			managedForm.addPart(section);
			
			Section s = section.getSection();
			s.marginWidth = 10;
			s.marginHeight = 5;
		}

		@Override
		protected void createToolBarActions(IManagedForm arg0) {
		}
		
	}
}

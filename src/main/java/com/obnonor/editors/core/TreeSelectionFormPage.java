/*
 * Design page with a master tree section beside a details area, followed by a body text section.
 * createFormContent runs the master/details block, which creates the tree section and stores it in
 * section; serializeFormToDOM and synchronizeData go through that field, so they rely on the form
 * content having been created. Detail pages are built for each selected XML element.
 */
package com.obnonor.editors.core;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TreeSelectionFormPage extends FormPage {
	private NxTreeSection section;
	private NxMasterDetailsBlock block = new NxMasterDetailsBlock();

	public TreeSelectionFormPage(TreeSelectionFormEditor editor, String id, String title) {
		super(editor, id, title);    	
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);		
		ScrolledForm form = managedForm.getForm();
		// The block is created before the body text section, so the text section sits after the
		// master/details area in the form body.
		block.createContent(managedForm);
		
		BodyTextSection bodyText = new BodyTextSection(form.getBody(), managedForm.getToolkit());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		bodyText.getSection().setLayoutData(gd);
		bodyText.getSection().marginWidth = 5;
		managedForm.addPart(bodyText);		
	}
	
	public void serializeFormToDOM(Document doc){
		section.serializeFormToDOM(doc);
	}
	
	public void synchronizeData(Document doc){
		updateForm(doc);
	}
	
	private void updateForm(Document document){
		// A null document is skipped and the tree section is not re-initialized.
		if(document != null){
			section.initialize(document);			
		}
	}
	
	
	public class NxMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider {
		protected void registerPages(DetailsPart detailsPart) {
			detailsPart.setPageLimit(10);
			detailsPart.setPageProvider(this);
		}
		
		/* IDetailsPageProvider impl */
		public IDetailsPage getPage(Object key) {			
			if(key instanceof Element){
				FormSourceEditor editor = (FormSourceEditor) TreeSelectionFormPage.this.getEditor();
				// Any Element key gets a new NxDetails bound to that element and the editor's
				// project; any other key gives no page.
				return new NxDetails(editor.getProject(), (Element) key);	
			}			
			return null;
		}

		public Object getPageKey(Object object) {
			// The selected object is its own key, so each distinct element maps to its own detail
			// page.
			return object;
		}
		/* IDetailsPageProvider impl */
		
		@Override
		protected void createMasterPart(IManagedForm managedForm, Composite parent) {
			section = new NxTreeSection(TreeSelectionFormPage.this, parent, managedForm.getToolkit());			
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

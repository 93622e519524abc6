/*
 * Builds a form page with two equal columns: the split definition section on the left and a
 * graphical preview section on the right. Both sections share one toolkit and are linked so the
 * left section reports to the preview. synchronizeData and initializeForm both load a DOM into the
 * sections through updateForm. Before createFormContent has built the sections, that call does
 * nothing.
 */
package com.obnonor.editors.ref;

import com.obnonor.editors.ref.section.split.SplitBaseInfoSection;
import com.obnonor.editors.ref.section.split.SplitDefinationPreviewSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.w3c.dom.Document;

public class SplitDefinationPage
	extends FormPage{
		
	private SplitBaseInfoSection splitViews = null;
	
	private SplitDefinationPreviewSection previewSection = null;

	public SplitDefinationPage( FormEditor editor, String id, String title ){
		super( editor, id, title );
	}
	
	protected void createFormContent(IManagedForm managedForm){
		ScrolledForm form = managedForm.getForm();
		
		// Both sections below use this one toolkit, created from the form's display.
		FormToolkit toolkit = new FormToolkit(form.getDisplay());
		form.setText( "Reference Framework Configuration Editor" );

		
		Composite body = form.getBody();
		// true makes the two columns equal width, and each side fills its cell with FILL_BOTH.
		body.setLayout( new GridLayout(2,true) );
		
		Composite left = toolkit.createComposite(body,SWT.FLAT);
		GridData ld = new GridData(GridData.FILL_BOTH);
		left.setLayout( new GridLayout(1,false));
		left.setLayoutData(ld);

		Composite right = toolkit.createComposite(body,SWT.FLAT);
		GridData rd = new GridData(GridData.FILL_BOTH);
		right.setLayout(new GridLayout(1,false));
		right.setLayoutData(rd);

		splitViews = new SplitBaseInfoSection();
		splitViews.setDescription("Define splitviews in the main frame.");
		splitViews.setText("Splitview Definition");
		splitViews.setToolkit(toolkit);
		splitViews.setParent(this);
		splitViews.create(left,new GridData(GridData.FILL_HORIZONTAL));

		previewSection = new SplitDefinationPreviewSection();
		previewSection.setDescription("Preview split defination as graphics.");
		previewSection.setText("Splitview Preview");
		previewSection.setToolkit(toolkit);
		previewSection.setParent(this);
		previewSection.create(right,new GridData(GridData.FILL_HORIZONTAL));
		
		// This runs only after both sections exist; earlier, previewSection would still be null.
		splitViews.addListeners(previewSection);
		
		form.setContent(body);
		// Recomputes the scrolled layout now that both sections have added their controls.
		form.reflow(true);
	
	}
	
	public void synchronizeData(Document doc){
		updateForm(doc);
	}
	
	public void initializeForm(Document doc){
		updateForm(doc);
	}
	
	/**
	 * A null doc is ignored. The preview is loaded before the split section, and each section is
	 * skipped while it is still null.
	 */
	private void updateForm(Document doc){
		if( doc==null ){
			return ;
		}
		
		if( previewSection!=null ){
			previewSection.initialize(doc);
		}
		
		if( splitViews!=null ){
			splitViews.initialize(doc);
		}
	}
	
	public SplitDefinationPreviewSection getPreviewSection(){
		return previewSection;
	}
	
}

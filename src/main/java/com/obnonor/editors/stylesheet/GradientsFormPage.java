/*
 * Builds the "Gradients" page: a two-column form with a list of gradients on the left. The right
 * column stacks the gradient details, its stop points, the stop details and a preview. The
 * gradients section acts as the hub. It is the only section that receives the parsed document in
 * synchronizeData and the only one asked to write back in serializeFormToDOM. It also holds
 * references to each of the other four sections. The stops list and the stop-details panel both
 * point back to the gradients section, so changes made there can reach it. A document given before
 * the form exists is kept and applied once the sections are built.
 */
package com.obnonor.editors.stylesheet;

import com.obnonor.editors.stylesheet.sections.GradientDetailsSection;
import com.obnonor.editors.stylesheet.sections.GradientStopsSection;
import com.obnonor.editors.stylesheet.sections.GradientsSection;
import com.obnonor.editors.stylesheet.sections.PreviewSection;
import com.obnonor.editors.stylesheet.sections.StopDetailsSection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.w3c.dom.Document;

public class GradientsFormPage extends FormPage {
	/**
	 * Most recent document from synchronizeData, kept so a call made before createFormContent
	 * still takes effect once the sections exist.
	 */
	private Document _document = null;
	private GradientsSection _gradientsSection = null;
	private GradientDetailsSection _gradientDetailsSection = null;
	private PreviewSection _previewSection = null;
	private GradientStopsSection _gradientStopsSection = null;
	private StopDetailsSection _stopsDetailsSection = null;


	/**
	 * Create the form page.
	 * @param id
	 * @param title
	 */
	public GradientsFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Create contents of the form.
	 * @param managedForm
	 */
	protected void createFormContent(IManagedForm managedForm) {
		
		ScrolledForm form = managedForm.getForm();
		final FormToolkit toolkit = new FormToolkit(form.getDisplay());
		form.setText("Gradient Editor");
	    Composite body = form.getBody();
	    GridLayout defaultLayout = new GridLayout();
	    // Two equal-width columns: the gradients list on the left, every other section on the
	    // right.
	    defaultLayout.numColumns = 2;
	    defaultLayout.makeColumnsEqualWidth = true;
	    body.setLayout(defaultLayout);

	    {
	    	_gradientsSection = new GradientsSection();
	    	_gradientsSection.setDescription("Gradients that are defined.");
	    	_gradientsSection.setText("Gradients");
	    	_gradientsSection.setToolkit(toolkit);
	    	_gradientsSection.setParent(this);
	    	_gradientsSection.setEditButton(false);
	    	GridData gData1 = new GridData(GridData.FILL_BOTH);
	    	gData1.grabExcessHorizontalSpace = true;
	    	// Spanning four rows makes the list occupy the left cell of rows 0 to 3. The next four
	    	// sections therefore fill the right column one per row: details in row 0, stop points
	    	// in row 1, stop details in row 2, preview in row 3.
	    	gData1.verticalSpan = 4;
	    	_gradientsSection.create(body, gData1);
	    }
	    
	    {
	    	_gradientDetailsSection = new GradientDetailsSection();
	    	_gradientDetailsSection.setDescription("Fill in the details for the gradient.");
	    	_gradientDetailsSection.setText("Gradient Details");
	    	_gradientDetailsSection.setToolkit(toolkit);
	    	_gradientDetailsSection.setParent(this);
	    	// Horizontal fill only, so the details panel keeps its natural height and leaves extra
	    	// vertical room to sections that fill both ways.
	    	GridData gData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    	_gradientDetailsSection.create(body, gData1);
	    }	    
    
	    {
	    	_gradientStopsSection = new GradientStopsSection();
	    	_gradientStopsSection.setDescription("Stop points determine the transitions in color.");
	    	_gradientStopsSection.setText("Gradient Stop Points");
	    	_gradientStopsSection.setToolkit(toolkit);
	    	_gradientStopsSection.setParent(this);
	    	_gradientStopsSection.setEditButton(false);
	    	// Unlike the detail and preview panels, the stop-points list fills both directions and
	    	// so takes up spare height in the right column.
	    	GridData gData1 = new GridData(GridData.FILL_BOTH);
	    	_gradientStopsSection.create(body, gData1);
	    }
	    
	    {
	    	_stopsDetailsSection = new StopDetailsSection();
	    	_stopsDetailsSection.setDescription("The details for the stop points.");
	    	_stopsDetailsSection.setText("Stop Point Details");
	    	_stopsDetailsSection.setToolkit(toolkit);
	    	_stopsDetailsSection.setParent(this);
	    	GridData gData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    	_stopsDetailsSection.create(body, gData1);
	    }	    
    
	    {
	    	_previewSection = new PreviewSection();
	    	_previewSection.setDescription("Displays the resulting gradient.");
	    	_previewSection.setText("Gradient Preview");
	    	_previewSection.setToolkit(toolkit);
	    	_previewSection.setParent(this);
	    	GridData gData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    	_previewSection.create(body, gData1);
	    }	    
    

	    // Inform each page of the other.
	    _gradientsSection.setDetailsSection(_gradientDetailsSection);
	    // Each list and its details panel are linked in both directions: the list knows the panel
	    // that shows its selection, and the panel knows the list it displays.
	    _gradientDetailsSection.setDisplaySection(_gradientsSection);
	    
	    // The gradients section also holds the stops, preview and stop-details sections, which
	    // makes it the one entry point from which every section on this page can be reached.
	    _gradientsSection.setGradientStopSection(_gradientStopsSection);
	    _gradientsSection.setPreviewSection(_previewSection);
	    _gradientsSection.setStopDetailsSection(_stopsDetailsSection);
	    _gradientStopsSection.setDetailsSection(_stopsDetailsSection);
	    _stopsDetailsSection.setDisplaySection(_gradientStopsSection);

	    // Updated from the Point details changes
	    _gradientStopsSection.setGradientsSection(_gradientsSection);
	    _stopsDetailsSection.setGradientsSection(_gradientsSection);
	    
	    form.setContent(body);
	    // Runs after setContent. It applies a document stored by an earlier synchronizeData and
	    // does nothing when none has arrived yet.
	    updateSections(_document);
	    form.reflow(true);
	}
	
	
	/**
	 * Update the form and notify sections on model change. 
	 * @param document
	 */
	private void updateSections(Document document) {
		// A null document is ignored. _gradientsSection stays null until createFormContent runs,
		// and the document then waits in _document.
		if (document != null && _gradientsSection != null) {
			_gradientsSection.initialize(document);
		}
	}
	/**
	 * Accepts a parsed document and synchronizes the data on the form.
	 */
	public void synchronizeData(Document document) {
		_document = document;
		updateSections(_document);
	}
	/**
	 * Accepts a document and persists the data on the form.
	 */
	public void serializeFormToDOM(Document document) {
		// Skips writing when this page was never built, leaving the document as it was parsed for
		// this page's part.
		if (_gradientsSection == null) return;
		_gradientsSection.serializeFormToDOM(document);
	}
}

/*
 * Shows the active designer's element tree in a single-selection tree so the user can pick one
 * component, preselecting either the given model or the root. createControl builds the viewer and
 * wires label and content providers that read ElementModel labels, children and parents. It then
 * sets the input to a one-element array holding the root. Each non-empty selection is passed to
 * the listener, and then validatePage marks the page complete. Double-clicking shows the wizard's
 * next page. If no designer is active, the tree gets no input and nothing is selected.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GeneralSelectComponentWizardPage extends WizardPage
{
	public final static String PAGE_NAME = "GeneralSelectComponentWizardPage";	//$NON-NLS-1$
	private IGeneralSelectComponentListener listener;
	private TreeViewer componentsViewer;
	/**
	 * Element to preselect; when null, createControl replaces it with the root element model.
	 */
	private ElementModel selectedModel;

	protected GeneralSelectComponentWizardPage(IGeneralSelectComponentListener listener,
											   ElementModel selectedModel) 
	{
		super("GeneralSelectComponentWizardPage"); //$NON-NLS-1$

		this.listener = listener;
		this.selectedModel = selectedModel;

		setTitle("Select component"); //$NON-NLS-1$
		setMessage("Select the component that you want to bind or iterate."); //$NON-NLS-1$
	}

	public void createControl(Composite parent) 
	{				
		Composite viewerComposite = new Composite(parent, SWT.NONE);
		viewerComposite.setLayout(new GridLayout(1, false));
		
		// SWT.SINGLE keeps the selection to one item, so getFirstElement in the listeners covers
		// the whole selection.
		componentsViewer = new TreeViewer(viewerComposite, SWT.BORDER | SWT.SINGLE);		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		componentsViewer.getTree().setLayoutData(data);		
		
		componentsViewer.setLabelProvider(new LabelProvider(){		
			@Override
			public String getText(Object element){		
				if(element instanceof ElementModel){
					return ((ElementModel)element).getElementLabel();
				}
				return null;
			}
			
			@Override
			public Image getImage(Object element){
				Image image = null;		
				if(element instanceof ElementModel){
					// The icon is looked up from the element's local name; when createTagImage
					// gives null, the generic XML element image is used instead.
					image = ObnonorImages.createTagImage(((ElementModel)element).getLocalName());
				}
				
				if(image == null){
					image = DesignerPluginImages.getImage("com.obnonor.designer.xml_element.gif"); //$NON-NLS-1$
				}
				
				return image;
			}
		});

		componentsViewer.setContentProvider(new ITreeContentProvider(){
			public void dispose(){
			}
		
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput){								
			}
		
			public Object[] getChildren(Object parentElement){	
				if(parentElement instanceof ElementModel){
					return ((ElementModel)parentElement).getChildren().toArray();
				}
				
				return null;
			}
		
			public Object getParent(Object childElement){
				if(childElement instanceof ElementModel){
					return ((ElementModel)childElement).getParentElement();
				}
				
				return null;
			}
		
			public boolean hasChildren(Object element){
				if(element instanceof ElementModel){
					if(((ElementModel)element).getChildren().size() > 0){
						return true;
					}
				}
				
				return false;
			}
		
			public Object[] getElements(Object input){
				// The only input set is the one-element array from createControl, so the cast
				// holds and the root is the single top-level node.
				return (ElementModel[])input;
			}			
		});	
		
		componentsViewer.addSelectionChangedListener(new ISelectionChangedListener(){	
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection structuredSelection = (IStructuredSelection)event.getSelection(); 
				
				if(structuredSelection != null){	
					ElementModel result = (ElementModel)structuredSelection.getFirstElement();
		
					// An empty selection gives a null first element and is ignored, so the
					// listener is not called and the page state stays as it was.
					if(result != null){
						if(listener != null){
							listener.selectChanged(result);
						}
						
						validatePage();
					}
				}
			}
		});
			
		componentsViewer.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event){
				// Moves to whatever page the wizard reports after this one, without checking the
				// page's completion.
				getWizard().getContainer().showPage(getWizard().getNextPage(GeneralSelectComponentWizardPage.this));
			}			
		});
		
		setControl(viewerComposite);

		ElementModel rootElementModel = getRootElementModel();		
		if(rootElementModel != null){
			// The root is wrapped in an array to match the cast in getElements, and the whole tree
			// is expanded before the preselection is applied.
			componentsViewer.setInput(new ElementModel[]{rootElementModel});
			componentsViewer.expandAll();		
	
			if(selectedModel == null){
				selectedModel = rootElementModel;
			}
			
			// Setting the selection fires the selection listener, so the listener is told about
			// the preselected element and the page is validated at once.
			componentsViewer.setSelection(new StructuredSelection(selectedModel));
		}
	}

	/**
	 * Returns the visual element model of the active designer, or null when no designer is active.
	 */
	private ElementModel getRootElementModel()
	{
		Designer designer = DesignerIDEHelper.getActiveDesigner();
		if(designer != null){
			return designer.getVisualElementModel();
		}

		return null;
	}

	/**
	 * Completes the page only when the first selected item is an ElementModel; a selection that is
	 * not a StructuredSelection leaves the message and completion untouched.
	 */
	private void validatePage()
	{
		ISelection selection = componentsViewer.getSelection();

		if(selection != null && (selection instanceof StructuredSelection)){
			Object element = ((StructuredSelection)selection).getFirstElement();

			if(element instanceof ElementModel){
				setErrorMessage(null);
				setPageComplete(true);
			}
			else{
				setErrorMessage("Please select one component."); //$NON-NLS-1$
				setPageComplete(false);
			}
		}
	}
}

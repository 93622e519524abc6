/*
 * Lists, in a single-selection tree, the methods declared by the first page of the plugin's
 * page-container template, under one root node labelled with the name attribute of the page
 * element held by the event model's handler. The constructor captures that element, and
 * createControl builds the widgets and then fills the tree. Filling the tree selects the first
 * method, so the selection listener at once writes it into the event model, updates the preview
 * labels and marks the page complete. Selecting the root instead clears the previews and marks the
 * page incomplete. Double-clicking moves to the next page when that is allowed, and showing the
 * page writes the last chosen method back into the event model.
 */
package com.obnonor.designer.wizards.event.pagecontainer;

import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.util.ArrayList;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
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
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The selection page - lists the methods of the page container
 * template in a tree and allows one to be selected as the
 * handler object for an event.
 */
@SuppressWarnings("restriction")
public class PageContainerMethodSelectionWizardPage extends WizardPage {
	private static final String PAGE_NAME = "PageContainerMethodSelectionWizardPage";  //$NON-NLS-1$
	
	private Label methodPreview;
	private Label methodDescription;
	/**
	 * Element taken from the handler model at construction; only its name attribute is read, as
	 * the root label.
	 */
	private Element pageContainer;
	private EventModel eventModel;
	/**
	 * Method element last chosen in the tree; it stays null until a method node is selected and is
	 * set back to null when the root is selected.
	 */
	private Element currentSelection;
		
	/**
	 * Constructor for this wizard page
	 * @param eventModel
	 */
	public PageContainerMethodSelectionWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		setTitle("Choose Method");
		setDescription("Select a method from the Container Object below.");
		this.eventModel = eventModel;
		HandlerModel handlerModel = eventModel.getHandlerModel();
		// The handler object must be a DOM Element; any other type fails here with
		// ClassCastException, before any control exists.
		this.pageContainer = (Element) handlerModel.getObject();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns, so every child below spans both columns to take a full row.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(container, SWT.LEFT);
		label.setText("Choose Method");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		SWTUtil.setBold(label);
		
		Composite cc = new Composite(container, SWT.NONE);		
		GridLayout cclayout = new GridLayout(2, false);
		cclayout.marginWidth = 0;
		cclayout.marginHeight = 0;
		cc.setLayout(cclayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.horizontalIndent = 5;
		cc.setLayoutData(gd);
		
		// instructions
		Label descLabel = new Label(cc, SWT.LEFT | SWT.WRAP);
		GridData gdLabel = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		descLabel.setLayoutData(gdLabel);
		// Setting the width hint after setLayoutData still works, because the label keeps the same
		// GridData object and it is read only at layout time.
		gdLabel.widthHint = 300;
		descLabel.setText("Choose the method that will be used to handle the event. The parameters will be configured on the next screen.");
		
		// the method selection tree
		TreeViewer treeViewer = new TreeViewer(cc, SWT.BORDER | SWT.SINGLE);
		// SWT.SINGLE on the viewer means the first selected element is the whole selection the
		// listener has to handle.
		GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		treeViewer.getControl().setLayoutData(treeData);
		treeData.heightHint = 100;
		treeViewer.setContentProvider(new MethodTreeContentProvider());
		treeViewer.setLabelProvider(new MethodTreeLabelProvider());		
		treeViewer.addSelectionChangedListener(new MethodTreeChangeListener());
		treeViewer.addDoubleClickListener(new MethodTreeMouseListener());
		
		cc.setBounds(0, 0, 1000, 1000);
		
		// the method preview/info area
		methodPreview = new Label(cc, SWT.LEFT);
		GridData methodPreviewData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		methodPreview.setLayoutData(methodPreviewData);		

		methodDescription = new Label(cc, SWT.LEFT | SWT.WRAP);
		GridData methodDescriptionData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		methodDescriptionData.widthHint = 300;
		// The preferred height is one text line; because the cell also grabs vertical space,
		// longer descriptions can use any extra room the dialog has.
		methodDescriptionData.heightHint = new PixelConverter(methodDescription).convertHeightInCharsToPixels(1);
		methodDescription.setLayoutData(methodDescriptionData);
		
		// The preview labels must exist before initMethodTreeViewer runs, because its preselection
		// fires the selection listener, which writes into them.
		setControl(container);
		
		initMethodTreeViewer(treeViewer);
	}
	
	/**
	 * Initialize the handler class tree control
	 * @param treeViewer
	 */
	@SuppressWarnings("restriction")
	private void initMethodTreeViewer(TreeViewer treeViewer) {				
		// Holds the node of the first method so it can be preselected once the tree has its input.
		MethodNode first = null;
		MethodNode root = new MethodNode();
		String name = pageContainer.getAttribute("name");
		root.setLabel(name);
		root.setImage(DesignerPluginImages.getImage("com.obnonor.designer.java_object_class.gif"));
		
		String tmpl = ObnonorDesignerPlugin.getPluginDirectory();
		// The template path is joined by plain concatenation, so the plugin directory string has
		// to end with a separator.
		Document doc = XmlParser.read(tmpl + "templates/page-container.xml");
		// When no document is returned, the tree shows only the root node and nothing is
		// preselected.
		if (doc != null) {
			NodeList pages = doc.getElementsByTagName("page");
			if (pages.getLength() > 0) {
				// ignore all pages except the first one.
				Element page = (Element) pages.item(0);
				// getElementsByTagName searches all descendants, so method elements nested at any
				// depth under the page are listed, in document order.
				NodeList methods = page.getElementsByTagName("method");
				for (int i = 0; i < methods.getLength(); i++) {
					Element method = (Element) methods.item(i);
					MethodNode m = new MethodNode();
					// Label example: a method "open" with params (String url) and (int mode) gives
					// "open(String url, int mode)"; with no params it gives "open()".
					StringBuffer label = new StringBuffer();
					label.append(method.getAttribute("name"));
					label.append("(");
					NodeList params = method.getElementsByTagName("param");
					if (params.getLength() > 0) {
						Element param = (Element) params.item(0);
						String type = param.getAttribute("type");
						String pname = param.getAttribute("name");
						label.append(type + " " + pname); //$NON-NLS-1$
						for (int p = 1; p < params.getLength(); p++) {
							param = (Element) params.item(p);
							type = param.getAttribute("type");
							pname = param.getAttribute("name");
							label.append(", "  + type + " " + pname); //$NON-NLS-1$ //$NON-NLS-2$							
						}
					}
					label.append(")");
					m.setLabel(label.toString());
					m.setMethod(method);
					// Only the first description descendant is used, and getTextContent joins all
					// text nodes under it.
					NodeList descriptions = method.getElementsByTagName("description");
					if (descriptions.getLength() > 0) {
						Element element = (Element) descriptions.item(0);
						m.setDescription(element.getTextContent());
					}
					Image image = DesignerPluginImages.getImage("com.obnonor.designer.java_public_method.gif");
					m.setImage(image);
					
					root.getChildren().add(m);
					if (i == 0)
						first = m;					
				}
			}
		}
		
		// now initialize the tree viewer
		MethodNode[] trees = new MethodNode[1];
		trees[0] = root;
		treeViewer.setInput(trees);			
		// Expanding first makes the method rows exist and be visible before the first one is
		// selected.
		treeViewer.expandAll();
		// setSelection notifies the selection listener, which stores the method in the event model
		// and completes the page; with no methods the page keeps its initial completion state.
		if (first != null)
			treeViewer.setSelection(new StructuredSelection(first));		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {	
		// Each time the page is shown or hidden, the last chosen method is written back to the
		// event model; if none was chosen, the model keeps whatever object it holds.
		super.setVisible(visible);
		if (currentSelection != null)
			eventModel.setObject(currentSelection);
	}	
	
	/**
	 * This is the handler class tree control listener for Eclipse events
	 * 
	 *
	 */
	private class MethodTreeChangeListener implements ISelectionChangedListener {
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {						
			ISelection selection = event.getSelection();
			// Empty or foreign selections leave the model, the labels and the page state
			// unchanged.
			if (selection == null || selection.isEmpty() || !(selection instanceof StructuredSelection))
				return;
			
			Object obj = ((StructuredSelection) selection).getFirstElement();
			if (obj == null)
				return;
		
			MethodNode fct = (MethodNode) obj;
			if (fct != null) {
				// The root node's method is null, so selecting the root clears the event model's
				// object as well as currentSelection.
				currentSelection = fct.getMethod();
				eventModel.setObject(fct.getMethod());
				// A node without children is treated as a method; the root has children only when
				// the template yielded at least one method.
				if (fct.getChildren().size() == 0) { // actual method
					methodPreview.setText(fct.getLabel());
					// A method without a description shows an empty label here.
					methodDescription.setText(fct.getDescription() != null ? fct.getDescription() : "");
					setErrorMessage(null);
					setPageComplete(true);
				}
				else {
					methodPreview.setText("");
					methodDescription.setText("");
					setErrorMessage("Please select a valid method.");
					setPageComplete(false);
				}				
			}
		}
	}
	
	/**
	 * Method tree content provider
	 * 
	 *
	 */
	private class MethodTreeContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object parent) {
			// Input nodes are always MethodNode; getChildren returns an array copy of the node's
			// child list.
			MethodNode fp = (MethodNode) parent;
			return fp.getChildren().toArray();
		}
		public Object getParent(Object element) {
			// Nodes keep no link to their parent, so no element reports one.
			return null;
		}
		public boolean hasChildren(Object element) {
			MethodNode fp = (MethodNode) element;
			return (fp.getChildren().size() > 0);
		}
		public Object[] getElements(Object arg0) {
			// Expects exactly the MethodNode[] passed to setInput; any other input type fails with
			// ClassCastException.
			return (MethodNode[])arg0;
		}
		public void dispose() {}
		public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}
		
	}
	
	/**
	 * Method tree label provider
	 * 
	 *
	 */
	private class MethodTreeLabelProvider extends LabelProvider {		
		public Image getImage(Object element) {
			MethodNode fp = (MethodNode) element;
			return fp.getImage();
		}
		
		public String getText(Object element) {			
			MethodNode fp = (MethodNode) element;
			return fp.getLabel();
		}			
	}
	
	/**
	 * Method tree node (a class or a method)
	 * 
	 *
	 */
	private class MethodNode {
		private String label;
		private Element method;
		private Image image;
		private String description; 
		/**
		 * Filled directly through getChildren().add by initMethodTreeViewer; the content provider
		 * reads its size to decide whether a node has children.
		 */
		private ArrayList<MethodNode> children = new ArrayList<MethodNode>();
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public Element getMethod() {
			return method;
		}
		public void setMethod(Element method) {
			this.method = method;
		}
		public Image getImage() {
			return image;
		}
		public void setImage(Image image) {
			this.image = image;
		}
		public ArrayList<MethodNode> getChildren() {
			return children;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}		
	}
	
	private class MethodTreeMouseListener implements IDoubleClickListener {
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
		 */
		public void doubleClick(DoubleClickEvent event) {
			// WizardPage.canFlipToNextPage needs both a complete page and a next page, so
			// double-clicking the root, which leaves the page incomplete, does nothing.
			if (canFlipToNextPage()) {
				getWizard().getContainer().showPage(getNextPage());
			}			
		}
	}
}

/*
 * Wizard page where the user picks a model type and then a model file for code generation. All
 * elements of the source extension point are read once in the constructor. Categories form the
 * roots of a tree and source groups hang under them by parent id. Picking a group fills a table
 * with one node per importer plus one node per source path that each collector reports. Picking a
 * row sets the selected wizard node, shows its description and revalidates the page. The table
 * sits in the single tab of a folder beside the tree.
 */
package com.obnonor.mda.wizards.code;

import static com.obnonor.mda.constants.MdaSourceConstants.CATEGORY_TAG;
import static com.obnonor.mda.constants.MdaSourceConstants.COLLECTOR_CLASS_ATTRIBUTE;
import static com.obnonor.mda.constants.MdaSourceConstants.DESCRIPTION_ATTRIBUTE;
import static com.obnonor.mda.constants.MdaSourceConstants.HANDLER_WIZARD_ATTRIBUTE;
import static com.obnonor.mda.constants.MdaSourceConstants.ID_ATTRIBUTE;
import static com.obnonor.mda.constants.MdaSourceConstants.LABEL_ATTRIBUTE;
import static com.obnonor.mda.constants.MdaSourceConstants.MDA_WIZARD_SELECT_SOURCE_POINT;
import static com.obnonor.mda.constants.MdaSourceConstants.PARENT_ATTRIBUTE;
import static com.obnonor.mda.constants.MdaSourceConstants.SOURCE_COLLECTOR_TAG;
import static com.obnonor.mda.constants.MdaSourceConstants.SOURCE_GROUP_TAG;
import static com.obnonor.mda.constants.MdaSourceConstants.SOURCE_IMPORTER_TAG;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.ui.DecorationOverlayIcon;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.mda.wizards.code.common.MdaEventModel;
import com.obnonor.mda.wizards.code.common.MdaModelFileSourceCollector;
import com.obnonor.mda.wizards.code.common.MdaSourceWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class MdaCodeGenerationSelectionPage extends WizardSelectionPage {
	/**
	 * Supplies the active project that is handed to each collector.
	 */
	private MdaEventModel eventModel;
	/**
	 * Every element contributed to the extension point, in one flat array; the tree and all table
	 * lookups filter this array.
	 */
	private IConfigurationElement[] configurationElements;
	private Text description;
	private TreeViewer modelType;
	private TabFolder sourceFolder;
	/**
	 * The only table of source nodes, used as the control of the folder's single tab; its input is
	 * either an empty Object array or a List of nodes.
	 */
	private TableViewer currentSourceData;
	
	
	/**
	 * The input is the category array from getCategories; a category's children are its source
	 * groups, and groups are leaves.
	 */
	private class ModelTypeContentProvider implements ITreeContentProvider{

		public Object[] getChildren(Object parentElement) {
			IConfigurationElement configurationElement = (IConfigurationElement)parentElement;
			String name = configurationElement.getName();
			if((name != null) && name.equals(CATEGORY_TAG)){
				return getSourceGroups(configurationElement);
			}	
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			IConfigurationElement configurationElement = (IConfigurationElement)element;
			String name = configurationElement.getName();
			if(name.equals(CATEGORY_TAG)){
				return true;
			}
			return false;
		}

		public Object[] getElements(Object inputElement) {
			IConfigurationElement[] configurationElements = (IConfigurationElement[]) inputElement;
			return configurationElements;
		}

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	/**
	 * Shows the element's label attribute and an image from EventHelper, falling back to
	 * LabelProvider's default text and image.
	 */
	private class ModelTypeLabelProvider extends LabelProvider{
		public Image getImage(Object element) {
			IConfigurationElement configurationElement = (IConfigurationElement)element;
			Image image = EventHelper.getImage(configurationElement);
			return (image != null ? image : super.getImage(element));			
		}

		public String getText(Object element) {
			IConfigurationElement configurationElement = (IConfigurationElement)element;
			String label = configurationElement.getAttribute(LABEL_ATTRIBUTE);
			return (label != null ? label : super.getText(element));
		}	
	}
	
	/**
	 * Handles a tree selection: refills the table, shows the group description and selects a
	 * default source.
	 */
	private class ModelTypeSelectionChangedListener implements ISelectionChangedListener{
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			if(selection instanceof StructuredSelection){
				Object selected = ((StructuredSelection)selection).getFirstElement();
				if (selected == null) {
				  return;
				}				
				IConfigurationElement sourceGroup = (IConfigurationElement)selected;
				// Clearing first means that selecting a category leaves the table empty.
				currentSourceData.setInput(new Object[0]);
				if(sourceGroup.getName().equals(SOURCE_GROUP_TAG)){
					ArrayList<MdaSourceWizardNode> sourceNodes = new ArrayList<MdaSourceWizardNode>();
					// Importers are added before collector sources, so the default first row is an
					// importer whenever the group has one.
					getSourceImporterWizardNodes(sourceNodes,sourceGroup);
					getSourceCollectorWizardNodes(sourceNodes,sourceGroup);
					currentSourceData.setInput(sourceNodes);
				}
				
				// Once the page is built the tab already exists, so this call returns at once.
				updateSourceFolder(sourceGroup);

				String desc = sourceGroup.getAttribute(DESCRIPTION_ATTRIBUTE);
				if(desc == null || desc.trim().length() == 0){
					desc = EventMessages.No_description;
				}
				description.setText(desc);

				// A category leaves the Object[0] input, so it takes the else branch and clears
				// the selected node; a group with no sources gets an empty List and ends the same
				// way.
				if(currentSourceData != null && currentSourceData.getInput() instanceof List){
					List<MdaSourceWizardNode> sources = (List<MdaSourceWizardNode>) currentSourceData.getInput();
					if(sources.size() > 0){
						MdaSourceWizardNode selectedSource = sources.get(0);
						// no element model is available here, so the first source stays selected
						ElementModel model = null;
						if(model != null){
							String source = model.getAttribute("source");
							if(source != null && source.length() > 0){
								for (MdaSourceWizardNode sourceNode : sources) {
									if(sourceNode.getText().equals(source)){
										selectedSource = sourceNode;
										break;
									}
								}
							}
						}
						// Setting the table selection fires ModelFileSelectionChangedListener,
						// which sets the selected node and validates the page.
						currentSourceData.setSelection(new StructuredSelection(selectedSource));
					}
					else{
						setSelectedNode(null);
					}
				}
				else{
					setSelectedNode(null);
				}
				validatePage();
			}				
		}
	}
	
	/**
	 * Adds one node per source path of each collector; each node is a new handler-wizard instance
	 * carrying that path and the collector's configuration. A CoreException from any extension
	 * ends the loop, and nodes added before it stay in the list.
	 */
	private void getSourceCollectorWizardNodes(List<MdaSourceWizardNode> wizardNodes, IConfigurationElement sourceGroup) {
		IConfigurationElement[] sourceCollectors = getSourceCollectors(sourceGroup);		
		try{
			for (IConfigurationElement collector: sourceCollectors) {    	
				MdaModelFileSourceCollector sourceCollector = (MdaModelFileSourceCollector)collector.createExecutableExtension(COLLECTOR_CLASS_ATTRIBUTE);    	
				// The project is set before getSources is called on the collector.
				sourceCollector.setProject(eventModel.getActiveProject());
				Assert.isNotNull(sourceCollector);
				for(String source : sourceCollector.getSources()){
					MdaSourceWizardNode wizardNode = (MdaSourceWizardNode)collector.createExecutableExtension(HANDLER_WIZARD_ATTRIBUTE);
					Assert.isNotNull(wizardNode);
					wizardNode.setSourcePath(source);
					wizardNode.setHandlerConfiguration(collector);
					wizardNodes.add(wizardNode);
				}
			}
		}
		catch(CoreException e){
			e.printStackTrace();
		}
	}

	/**
	 * Adds one handler-wizard node per importer of the group; a CoreException stops the loop and
	 * keeps the nodes added so far.
	 */
	private void getSourceImporterWizardNodes(List<MdaSourceWizardNode> wizardNodes, IConfigurationElement sourceGroup) {
		IConfigurationElement[] sourceImporters = getSourceImporters(sourceGroup);
		
		try{
			for (IConfigurationElement importer: sourceImporters) {      	
			  	MdaSourceWizardNode importerWizard = (MdaSourceWizardNode)importer.createExecutableExtension(HANDLER_WIZARD_ATTRIBUTE);
			  	Assert.isNotNull(importerWizard);
			  	importerWizard.setHandlerConfiguration(importer);
			  	wizardNodes.add(importerWizard);
			}
		}
		catch(CoreException e){
			e.printStackTrace();
		}
	}
	
	private IConfigurationElement[] getSourceImporters(IConfigurationElement sourceGroup){
		return getConfigurationElements(sourceGroup, SOURCE_IMPORTER_TAG);		
	}
	
	private IConfigurationElement[] getSourceCollectors(IConfigurationElement sourceGroup){
		return getConfigurationElements(sourceGroup,SOURCE_COLLECTOR_TAG);
	}
	
	/**
	 * Returns the elements with the given tag whose parent attribute equals this element's id, in
	 * registry order; an element without an id gets an empty array. For example, group id "g1"
	 * matches sourceImporter elements whose parent is "g1".
	 */
	private IConfigurationElement[] getConfigurationElements(IConfigurationElement element, String elementTagName){
		String id = element.getAttribute(ID_ATTRIBUTE);		
		IConfigurationElement[] result = new IConfigurationElement[0];
		if(id != null){
			List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
			for (IConfigurationElement configurationElement : configurationElements) {
				if(configurationElement.getName().equals(elementTagName)){
					String parent = configurationElement.getAttribute(PARENT_ATTRIBUTE);
					if(parent != null && parent.equals(id)){
						elements.add(configurationElement);
					}
				}
			}
			result = elements.toArray(new IConfigurationElement[elements.size()]);
		}
		return result;
	}
	
	/**
	 * Uses the same parent-id match as getConfigurationElements, with the tag fixed to
	 * sourceGroup; the argument is a category.
	 */
	private IConfigurationElement[] getSourceGroups(IConfigurationElement sourceGroup) {
		String id = sourceGroup.getAttribute(ID_ATTRIBUTE);
		IConfigurationElement[] result = new IConfigurationElement[0];
		if(id != null){
			List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
			for (IConfigurationElement configurationElement : configurationElements) {
				if(configurationElement.getName().equals(SOURCE_GROUP_TAG)){
					String parent = configurationElement.getAttribute(PARENT_ATTRIBUTE);
					if(parent != null && parent.equals(id)){
						elements.add(configurationElement);
					}
				}
			}
			result = elements.toArray(new IConfigurationElement[elements.size()]);
		}
		return result;
	}
	
	/**
	 * Every category element is a root, whatever parent attribute it has.
	 */
	private IConfigurationElement[] getCategories() {
		List<IConfigurationElement> categories = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement configurationElement : configurationElements) {
			if(configurationElement.getName().equals(CATEGORY_TAG)){
				categories.add(configurationElement);
			}
		}
		return categories.toArray(new IConfigurationElement[categories.size()]);
	}

	public MdaCodeGenerationSelectionPage(MdaEventModel eventModel) {
		super(MdaCodeGenerationSelectionPage.class.getName());
		this.eventModel = eventModel;
		setTitle("Select UML Model File");
        setDescription("Select the UML model file to generate code.");
        // Read only once, so extensions added later are not seen by this page.
        configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(MDA_WIZARD_SELECT_SOURCE_POINT);
	}

	/**
	 * The page is two equal columns, with the tree on the left and the tab folder on the right;
	 * the description below spans both.
	 */
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		
		GridLayout gl  = new GridLayout(2,true);
		gl.horizontalSpacing = 10;
		content.setLayout(gl);
		createSourceSelection(content);
		createDescription(content);
		
		setControl(content);
	}
	
	private void createSourceSelection(Composite parent){
		Composite sourceLocationParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1,true);
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		sourceLocationParent.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		sourceLocationParent.setLayoutData(gd);
		
		Label label = new Label(sourceLocationParent,SWT.LEFT);
		label.setText("Select model type");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);
		SWTUtil.setBold(label);
		
		modelType = new TreeViewer(sourceLocationParent, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 230;
		gd.heightHint = 200;
		gd.verticalIndent = 3;
		modelType.getControl().setLayoutData(gd);
		modelType.setContentProvider(new ModelTypeContentProvider());
		modelType.setLabelProvider(new ModelTypeLabelProvider());
		modelType.addSelectionChangedListener(new ModelTypeSelectionChangedListener());
			
		// The folder is created in parent, not in sourceLocationParent, so it takes the second
		// column of the outer grid.
		sourceFolder = new TabFolder(parent, SWT.TOP);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 230;
		gd.heightHint = 200;
		sourceFolder.setLayoutData(gd);
		sourceFolder.addSelectionListener(new SourceFolderSelectionListener());
		
		// The table is a child of the folder, as TabItem.setControl requires.
		currentSourceData = new TableViewer(sourceFolder, SWT.SINGLE);
		currentSourceData.setContentProvider(new ArrayContentProvider());
		currentSourceData.setLabelProvider(new ModelFileLabelProvider());
		currentSourceData.addSelectionChangedListener(new ModelFileSelectionChangedListener());
		currentSourceData.addDoubleClickListener(new ModelFileDoubleClickListener());
		// Builds the tab now, before the page is shown.
		updateSourceFolder(null);
	}
	
	private void createDescription(Composite parent){
		description = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		SWTUtil.autoHideVerticalScrollBar(description);
		// Spans both columns, and its height is eight text lines in the widget's font.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false,2,1);
		gd.heightHint = new PixelConverter(description).convertHeightInCharsToPixels(8);
		gd.widthHint = 300;
		description.setLayoutData(gd);
	}
	
	/**
	 * Each time the page is shown, the tree input is rebuilt from the cached elements and fully
	 * expanded; hiding the page marks it complete.
	 */
	public void setVisible(boolean visible) {
		if(visible){
			modelType.setInput(getCategories());
			modelType.expandAll();
			validatePage();
		}
		else{
			setPageComplete(true);
		}
		super.setVisible(visible);
	}
	
	protected void updateSourceFolder(IConfigurationElement sourceGroup) {
		// The tab is made once, with the page: on GTK a tab added to a folder on screen gets no
		// size until the folder is resized, so its table of model files showed nothing.
		if (sourceFolder.getItemCount() > 0) {
			return;
		}
		TabItem item = new TabItem(sourceFolder,SWT.NONE);
		item.setText("Model File");
		item.setImage(DesignerPluginImages.getImage("com.obnonor.designer.obnonor_xal_file.gif"));
		item.setControl(currentSourceData.getControl());
	}
	
	/**
	 * The next page is chosen by the wizard and not by the selected node.
	 */
	public IWizardPage getNextPage() {
		MdaSourceWizardNode selectedNode = (MdaSourceWizardNode)getSelectedNode();
		if(selectedNode != null){
			selectedNode.isSourceImporter();
		}
		return getWizard().getNextPage(this);
	}
	
	/**
	 * With no node selected, an error shows and the page is incomplete. With a node selected, the
	 * page is complete only when the node reports no wizard; a node that has a wizard leaves
	 * completion false.
	 */
	protected void validatePage() {
		if (getSelectedNode() != null) {
			setErrorMessage(null);	
			if(getSelectedNode().getWizard() != null){
				setPageComplete(false);
			}
			else{
				setPageComplete(true);		
			}		
		} else {
			setErrorMessage("Please select a valid UML model file.");
			setPageComplete(false);
		}
	}

	/**
	 * Shows the selected node's description and makes it the page's selected node before
	 * validating.
	 */
	private class ModelFileSelectionChangedListener implements	ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			ISelection newSelection = event.getSelection();
			if (newSelection instanceof StructuredSelection) {
				Object selected = ((StructuredSelection)newSelection).getFirstElement();
				if (selected == null) {
				  return;
				}
				MdaSourceWizardNode selectedWizardNode = (MdaSourceWizardNode)selected;
				description.setText(selectedWizardNode.getDescription());	
				setSelectedNode(selectedWizardNode);
			}
			validatePage();
		}

	}

	
	private class ModelFileLabelProvider extends LabelProvider {
		/**
		 * Overlay images keyed by their base image; this provider builds them on demand and owns
		 * them, unlike the base images.
		 */
		private Map<Image, Image> overlays = new HashMap<Image, Image>();

		public String getText(Object element) {
			return ((MdaSourceWizardNode)element).getText();
		}

		public Image getImage(Object element) {
			Image icon = null;
			Image baseIcon = ((MdaSourceWizardNode)element).getImage();
			// Importer rows get the base icon with a create-new overlay at the top right. Other
			// rows, and rows without an icon, show the base image unchanged, which may be null.
			if (baseIcon != null && ((MdaSourceWizardNode)element).isSourceImporter()) {
				// The overlay image is made once per base image and disposed with the provider.
				icon = overlays.get(baseIcon);
				if (icon == null) {
					DecorationOverlayIcon dOI = null;
					dOI = new DecorationOverlayIcon(baseIcon, DesignerPluginImages.DESC_CREATE_NEW_OBJECT, IDecoration.TOP_RIGHT);
					icon = dOI.createImage();
					overlays.put(baseIcon, icon);
				}
			}
			else {
				icon = baseIcon;
			}
			return icon;
		}

		/**
		 * Disposes only the overlays built here; base images are left alone.
		 */
		public void dispose() {
			for (Image image : overlays.values())
				image.dispose();
			super.dispose();
		}
	}
	
	private class ModelFileDoubleClickListener implements IDoubleClickListener {
		public void doubleClick(DoubleClickEvent event) {
			// getNextPage runs only when canFlipToNextPage allows it.
			if (canFlipToNextPage()) {
				getNextPage();
			}

		}
	}

	private class SourceFolderSelectionListener implements SelectionListener{

		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
		
		/**
		 * Selecting the tab reselects the table's first row, which fires the table listener; with
		 * an empty table it clears the selected node and revalidates instead.
		 */
		public void widgetSelected(SelectionEvent e){
			TableViewer viewer = currentSourceData;
			if( viewer != null && viewer.getTable().getItemCount() > 0 ) {
				viewer.setSelection(new StructuredSelection(viewer.getTable().getItem(0).getData()));
			}else {
				setSelectedNode(null);
				validatePage();
			}
		}
	}
}

/*
 * Shows a wizard page where the user picks the method that will handle an event, and stores the
 * pick in the shared EventModel. The constructor resolves fTargetType when the handler
 * configuration's "reflected" attribute is "true"; that type then becomes the tree root and its
 * public non-constructor methods become its children. Otherwise the configuration element is the
 * root, and its children are the "method" elements of a tag found in a containers.xml template
 * through the configuration's container, containerNS and containerTag attributes. Selection
 * changes go to MethodTreeSelectionChangeListener, which writes the model and the preview labels
 * and then calls validatePage. The page is complete only while the model holds an object.
 */
package com.obnonor.designer.wizards.event.pages;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicConfigSelectionWizardPage extends WizardPage {
	/**
	 * Name under which the wizard identifies this page.
	 */
	private static final String PAGE_NAME = "ConfigDataSourceSelectionWizardPage"; //$NON-NLS-1$

	/**
	 * Package-visible, like the other fields, because MethodTreeSelectionChangeListener reads and
	 * writes them directly; validatePage reads the chosen method back from its object.
	 */
	EventModel fEventModel;
	IConfigurationElement fHandlerConfiguration;
	/**
	 * Stays null when the configuration is not reflected, has no targetClass, or lookup fails; the
	 * content provider then returns no roots.
	 */
	IType fTargetType;
	/**
	 * Filled by the selection listener and cleared on every selection change, so both labels must
	 * exist before the tree can fire a selection.
	 */
	Label fMethodPreview;
	Label fMethodDescription;

	
	public BasicConfigSelectionWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		
		Assert.isNotNull(eventModel);
		fEventModel = eventModel;
		fHandlerConfiguration = fEventModel.getHandlerConfiguration();

		setTitle("Choose Method");
		setDescription("Select a method from the Container Object below.");
		
		// Only reflected configurations name a Java class, which is looked up in the project's
		// Java model; a JavaModelException is printed and leaves fTargetType null.
		if(isReflected()){
			String targetClass = fHandlerConfiguration.getAttribute("targetClass");
			if (targetClass!=null){
				try{
					IJavaProject javaProject = JavaCore.create(fEventModel.getProject());
					fTargetType = javaProject.findType(targetClass);
				}catch (JavaModelException jme){
					jme.printStackTrace();
				}
			}
		}
	}

	@Override
	public void createControl(Composite parent) {	
		
		// create our page composite
		Composite composite = new Composite(parent, SWT.NULL);
		// Two-column grid; the headings and the nested composites each span both columns.
		GridLayout gridlayout = new GridLayout(2, false);
		composite.setLayout(gridlayout);
		GridData griddata = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(griddata);
		
		// create the details section
		Label label = new Label(composite, SWT.LEFT);
		label.setText("Container Object Details");
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		label.setLayoutData(griddata);
		SWTUtil.setBold(label);

		// create the details section composite
		Composite detailsComposite = new Composite(composite, SWT.NULL);
		gridlayout = new GridLayout(2, false);
		// Zero margins plus a horizontalIndent of 5 indent the details slightly under their
		// heading.
		gridlayout.marginHeight=0;
		gridlayout.marginWidth=0;
		detailsComposite.setLayout(gridlayout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		griddata.horizontalIndent=5;
		detailsComposite.setLayoutData(griddata);
		
		// the type label
		label = new Label(detailsComposite, SWT.LEFT);
		label.setText("Type:");
		label = new Label(detailsComposite, SWT.LEFT);
		griddata = new GridData(GridData.FILL_HORIZONTAL);
		label.setText(fHandlerConfiguration.getAttribute("label"));

		// the id label
		label = new Label(detailsComposite, SWT.LEFT);
		label.setText("ID:");
		label = new Label(detailsComposite, SWT.LEFT);
		griddata = new GridData(GridData.FILL_HORIZONTAL);
		label.setText(fEventModel.getHandlerID());

		// the description label
		label = new Label(detailsComposite, SWT.LEFT | SWT.WRAP);		
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		griddata.widthHint=300;
		// widthHint 300 fixes the width at which the text wraps, and the height is reserved for
		// two lines of text in the label's font.
		PixelConverter converter= new PixelConverter(label);
		griddata.heightHint=converter.convertHeightInCharsToPixels(2);
		label.setLayoutData(griddata);
		label.setText(getClassJavaDoc());

		SWTUtil.addSpacer(composite, 2);
		
		// create the choose method section
		label = new Label(composite, SWT.LEFT);
		label.setText("Choose Method");
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		label.setLayoutData(griddata);
		SWTUtil.setBold(label);
		
		// create the choose method section composite
		Composite chooseMethodComposite = new Composite(composite, SWT.NULL);
		gridlayout = new GridLayout(2, false);
		gridlayout.marginHeight=0;
		gridlayout.marginWidth=0;
		chooseMethodComposite.setLayout(gridlayout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		griddata.horizontalIndent=5;
		chooseMethodComposite.setLayoutData(griddata);

		label = new Label(chooseMethodComposite, SWT.LEFT | SWT.WRAP);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		griddata.widthHint=300;
		label.setLayoutData(griddata);
		label.setText("Choose the method that will be used to handle the event. The parameters will be configured on the next screen.");
		
		// SWT.SINGLE keeps the selection to one item, which the listener relies on when it reads
		// the first selected element.
		final TreeViewer viewer = new TreeViewer(chooseMethodComposite, SWT.SINGLE|SWT.BORDER);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		griddata.heightHint=100;
		viewer.getControl().setLayoutData(griddata);
		viewer.setContentProvider(new MethodTreeContentProvider());
		viewer.setLabelProvider(new MethodTreeLabelProvider());
		viewer.addSelectionChangedListener(new MethodTreeSelectionChangeListener(this));
		viewer.getControl().addMouseListener(new MethodTreeMouseListener());
    	
		// add a status panel at the bottom of the viewer
		fMethodPreview = new Label(chooseMethodComposite, SWT.LEFT);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fMethodPreview.setLayoutData(griddata);
		fMethodDescription = new Label(chooseMethodComposite, SWT.LEFT | SWT.WRAP);		
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		griddata.widthHint=300;
		converter= new PixelConverter(fMethodDescription);
		griddata.heightHint=converter.convertHeightInCharsToPixels(1);
		fMethodDescription.setLayoutData(griddata);
		
		setControl(composite);
		// fill the tree and preselect the first method, if any
    	viewer.setInput(new IConfigurationElement[] {fHandlerConfiguration});
    	viewer.expandAll();
    	viewer.getControl().setFocus();
    	Tree tree = viewer.getTree();
    	// Preselects the root's first child if it has one, e.g. the first public method of a
    	// reflected type, which fires the listener and completes the page. If the root has no
    	// children, the root itself is selected, so the model object is cleared and the error
    	// message shows.
    	if(tree.getItemCount()>0){
    		TreeItem ti = tree.getItem(0);
    		if(ti.getItemCount()>0){
    			ti = ti.getItem(0);
    		}
    		viewer.setSelection(new StructuredSelection(ti.getData()));
    	}
	}
	
	/**
	 * Comparison is exact and case-sensitive; a missing attribute or any value other than "true"
	 * counts as not reflected.
	 */
	private boolean isReflected(){
		String reflected = fHandlerConfiguration.getAttribute("reflected");
		if(reflected!=null && reflected.equals("true")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Falls back in order: the type's attached Javadoc (reflected only), then the configuration's
	 * "description" attribute, then EventMessages.No_description.
	 */
	private String getClassJavaDoc(){
		String javadoc =null;
		if (isReflected() && fTargetType!=null){
			try{
				javadoc = fTargetType.getAttachedJavadoc(null);
			}catch (JavaModelException jme){
				jme.printStackTrace();
			}
		}
		if(javadoc==null){
			javadoc = fHandlerConfiguration.getAttribute("description");
		}
		if(javadoc==null){
			javadoc=EventMessages.No_description;
		}
		return javadoc;
	}
	
	/**
	 * Checks that a method has been selected
	 */
	void validatePage() {
		// Run after every selection change; null means the current selection is not a method.
		if (fEventModel.getObject() == null) {
			setErrorMessage("Please select a method from the treeview.");
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}		
	}
	
	/**
	 * Supplies two tree shapes: an IType root with IMethod children, or a configuration root with
	 * DOM "method" Element children.
	 */
	private class MethodTreeContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			IConfigurationElement[] elements = (IConfigurationElement[])inputElement;
			// Only the first element of the input array is used.
			IConfigurationElement element = elements[0];
			if(isReflected()){
				if(fTargetType!=null){
					return new IType[] {fTargetType};
				}else{
					return new Object[0];
				}
			}else{
				return new IConfigurationElement[] {element};
			}
		}
		
		/**
		 * Only a "handlerCollector" element supplies container, containerNS and containerTag; for
		 * any other element container stays null, no container matches, and null is returned. The
		 * project's platform copy of containers.xml is preferred, with the plugin's copy used when
		 * that file is absent.
		 */
		private Element getContainerTagElement(IConfigurationElement element){
			String container = null;
			String tag = null;	
			String containerNS = null;
			if (element.getName().equals("handlerCollector")){
				container = element.getAttribute("container");
				containerNS = element.getAttribute("containerNS");
				tag = element.getAttribute("containerTag");
			}
			IProject project = fEventModel.getProject();
			ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project);
			String platformDirectory = projectSettings.getPlatformDirectory();
			// The path is built by plain concatenation, so the platform directory string is
			// expected to end in a separator.
			String containerFile = platformDirectory + "templates/containers.xml";
			File file = new File(containerFile);
			if (!file.exists()){
				containerFile = ObnonorDesignerPlugin.getPluginDirectory()+"templates/containers.xml";
			}
			Document doc = XmlParser.read(containerFile);
			if (doc!=null){
				Element topElement = doc.getDocumentElement();
				NodeList containerList = topElement.getElementsByTagName("container");
				// Containers are scanned in document order, and the first accepted container with
				// a matching tag supplies the result.
				for(int i=0; containerList!=null && i<containerList.getLength(); i++){
					Node node = containerList.item(i);
					if (node instanceof Element){
						Element containerElement = (Element)node;
						String containerName = containerElement.getAttribute("name");
						if (container!=null && container.equals(containerName)){
							// Check the container's version against what's specified in the container element.
							String sinceVersion = containerElement.getAttribute("sinceVersion");
							boolean ok = true;
							// A blank or missing sinceVersion skips the check. Otherwise the
							// container is rejected when sinceVersion is later than the project's
							// platform version; e.g. sinceVersion 6.0 against platform 5.5 gives
							// compareTo > 0, so ok is false, while equal versions pass.
							if (sinceVersion!=null && sinceVersion.trim().length()>0){
								Version version = VersionUtil.getVersion(projectSettings.getPlatformVersion());
								Version sinceVer = VersionUtil.getVersion(sinceVersion);
								if (sinceVer.compareTo(version)>0){
									ok = false;
								}
							}
							String natureValue = containerElement.getAttribute("nature");
							// A "java" or "ajax" container is accepted only when, besides passing
							// the version check, the project has a matching platform or toolkit
							// nature.
							if("java".equals(natureValue)){
								boolean isJP = ObnonorProject.isJavaPlatformProject(project);
								boolean isJT = ObnonorProject.isJavaToolkitProject(project);
								ok = ok && (isJP || isJT);
							}else if("ajax".equals(natureValue)){
								boolean isJP = ObnonorArexProject.isAjaxPlatformProject(project);
								boolean isJT = ObnonorArexProject.isAjaxToolkitProject(project);
								ok = ok && (isJP || isJT);
							}
							// Any nature value other than "java" or "ajax", including none, leaves
							// ok to the version check alone.
							if (ok){
								NodeList contributingTagsNodes = containerElement.getElementsByTagName("contributing-tags");
								for(int j=0; j<contributingTagsNodes.getLength(); j++){
									Element contributingTagsElement = (Element)contributingTagsNodes.item(j);
									String namespace = contributingTagsElement.getAttribute("namespace");
									// The namespace matches when it contains containerNS as a
									// substring; exact equality is not required.
									if (namespace!=null && namespace.contains(containerNS)){
										NodeList tagsList = contributingTagsElement.getElementsByTagName("tag");
										for(int k=0; k<tagsList.getLength(); k++){
											Element tagElement = (Element)tagsList.item(k);
											String tagName = tagElement.getAttribute("name");
											// The first tag whose name equals containerTag is
											// returned; later duplicates are ignored.
											if (tagName!=null && tagName.equals(tag)){
												return tagElement;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return null;
		}
		
		/**
		 * getElementsByTagName searches all descendants, so nested "method" elements are included
		 * too; a null container gives an empty array.
		 */
		private Element[] getMethods(Element containerElement){
			if (containerElement==null){
				return new Element[0];
			}
			NodeList methodNodes = containerElement.getElementsByTagName("method");
			Element[] methodElements = new Element[methodNodes.getLength()];
			for (int i=0; i<methodNodes.getLength(); i++){
				Element element = (Element)methodNodes.item(i);
				methodElements[i] = element;
			}			
			return methodElements;
		}
		
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IConfigurationElement){
				// The tag element is never shown itself; its method elements become the
				// configuration's direct children.
				return getChildren(getContainerTagElement((IConfigurationElement)parentElement));
			}else if(parentElement instanceof Element){
				Element element = (Element)parentElement;
				String name = element.getTagName();
				if(name.equals("tag")){
					return getMethods(element);
				}
			}else if(parentElement instanceof IType){
				try{
					IType type = (IType)parentElement;
					IMethod[] methods = type.getMethods();
					List list = new ArrayList();
					for(IMethod method : methods){
						// Constructors and non-public methods are left out, and the rest keep the
						// order getMethods returns.
						if(Flags.isPublic(method.getFlags()) && !method.isConstructor()){
							list.add(method);
						}
					}
					return list.toArray();
				}catch(JavaModelException jme){
					jme.printStackTrace();
					return null;
				}
				
			}else{
				return null;
			}
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * An IType always reports children, even when it has no public methods; DOM elements never
		 * do, so method elements are leaves.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof IType){
				return true;
			}else if(element instanceof IConfigurationElement){
				return ((IConfigurationElement)element).getName().equals("handlerCollector");
			}else{
				return false;
			}
		}

		public void dispose() {
			// do nothing						
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// do nothing
		}		
	}

	/**
	 * Picks text and icons by element kind; anything unmatched falls back to LabelProvider's
	 * defaults.
	 */
	private class MethodTreeLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			String text = null;
			if (element instanceof IConfigurationElement){
				IConfigurationElement ice = (IConfigurationElement)element;
				text = ice.getAttribute("label");
			} else if (element instanceof Element){
				Element originalElement = (Element)element;
				String name = originalElement.getLocalName();
				if (name.equals("method")){
					// The signature text is also what the selection listener copies into the
					// preview label.
					text = EventHelper.getMethodSignature(originalElement);
				}
			}else if (element instanceof IType){
				IType type = (IType)element;
				text = type.getElementName();
			}else if (element instanceof IMethod){
				IMethod method = (IMethod)element;
				text = EventHelper.getMethodSignature(method);
			}
			if (text!=null){			
				return text;
			}else{
				return super.getText(element);
			}
		}
		@Override
		public Image getImage(Object element) {
			Image img = null;
			if (element instanceof IConfigurationElement){
				IConfigurationElement ice = (IConfigurationElement)element;
				// EventHelper's image for the configuration wins; the name-based icons are used
				// only when it gives none.
				img = EventHelper.getImage(ice);
				if (img==null){
					String name = ice.getName();
					if (name.equals("handlerObject")){
						img = DesignerPluginImages.getImage("com.obnonor.designer.java_object_class.gif");
					} else if (name.equals("method")){
						img = DesignerPluginImages.getImage("com.obnonor.designer.java_public_method.gif");
					}
				}
			} else if(element instanceof Element){
				Element elem = (Element)element;
				String name = elem.getLocalName();
				if (name.equals("method")){
					img = DesignerPluginImages.getImage("com.obnonor.designer.java_public_method.gif");
				}
			}else if(element instanceof IType){
				// A reflected type root shows the handler configuration's icon, with the generic
				// class icon as a fallback.
				img = EventHelper.getImage(fHandlerConfiguration);
				if (img==null){
					img = DesignerPluginImages.getImage("com.obnonor.designer.java_object_class.gif");
				}
			}else if(element instanceof IMethod){
				img = DesignerPluginImages.getImage("com.obnonor.designer.java_public_method.gif");
			}
			if (img!=null){			
				return img;
			}else{
				return super.getImage(element);
			}
		}
	}
	
	/**
	 * Double-clicking advances only when canFlipToNextPage allows it, which by WizardPage's
	 * default needs a complete page and a next page, so it works only after a method is selected.
	 */
	private class MethodTreeMouseListener extends MouseAdapter {

		public void mouseDoubleClick(MouseEvent e) {
			if (BasicConfigSelectionWizardPage.this.canFlipToNextPage()){
				BasicConfigSelectionWizardPage.this.getWizard().getContainer().showPage(BasicConfigSelectionWizardPage.this.getNextPage());
			}
		}		
	}
}

/*
 * Shows the service described by the handler model's DOM element and lets the user pick the method
 * that will handle the event. The constructor resolves the service element and, for services whose
 * nature list contains "java", the project type named by its class attribute. The tree's content
 * provider reads these two fields, so they must be set before createControl runs. For Java
 * services the tree root is that type, with public non-constructor methods from it and its
 * super-interfaces; otherwise the root is the service element and its nested method elements. Each
 * selection change writes the chosen object into the shared EventModel, fills the preview and
 * description, and updates page completion through validatePage, which the wizard's next-page and
 * double-click behaviour depend on.
 */
package com.obnonor.designer.wizards.event.service;

import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.decorators.DescriptionFormatter;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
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
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * First page of the service handler wizard; its only output is the object it stores in the
 * EventModel.
 */
public class ConfigServiceSelectionWizardPage extends WizardPage
{

    /* GUI elements */
    private Label fMethodPreview;
    /**
     * A Browser rather than a label, so the formatted method description passed to setText is
     * rendered as HTML.
     */
    private Browser fMethodDescription;

    /**
     * Last first-element of the tree selection, of any kind including the root; setVisible writes
     * it back into the model.
     */
    private Object currentSelection;

    /**
     * DOM element taken from the handler model's object; it stays null when that object is not an
     * Element, and then the page shows no service label, the default description and an empty
     * tree.
     */
    private Element fServiceElement;

    /**
     * Resolved only for Java services with a class attribute; it stays null when the type is not
     * found or the lookup fails, and then getElements returns no roots.
     */
    private IType fTargetType;

    private EventModel fEventModel;

    /**
     * Passed to the tree as input and used as the image source for the type root node.
     */
    private IConfigurationElement fHandlerConfiguration;

    private static final String PAGE_NAME = "ConfigServiceSelectionWizardPage";

    protected ConfigServiceSelectionWizardPage(EventModel eventModel)
    {
        super(PAGE_NAME);
        // Rejects a null model before any of its getters run.
        Assert.isNotNull(eventModel);

        fEventModel = eventModel;
        fHandlerConfiguration = eventModel.getHandlerConfiguration();
        Object obj = fEventModel.getHandlerModel().getObject();
        if (obj instanceof Element)
        {
            fServiceElement = (Element) obj;
        }

        setTitle("Choose Method");
        setDescription("Select a method from the Container Object below.");

        // Depends on fServiceElement being assigned just above, because isJavaService reads its
        // nature attribute.
        if(isJavaService())
        {
            String targetClass = fServiceElement != null?fServiceElement.getAttribute("class"):null;

            if (targetClass != null)
            {
                try
                {
                    // findType returns null for an unknown name, which leaves the tree without a
                    // root; a JavaModelException is only printed and has the same result.
                    fTargetType = JavaCore.create(fEventModel.getProject()).findType(targetClass);
                } catch (JavaModelException e)
                {
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    public void createControl(Composite parent)
    {

        /* Create a composite for the wizard page */
        Composite mainComposite = new Composite(parent, SWT.NONE);
        // Two columns; most rows below span both so each label, tree and browser fills the width.
        mainComposite.setLayout(new GridLayout(2, false));
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label serviceLabel = new Label(mainComposite, SWT.LEFT);
        serviceLabel.setText("System Service Details");
        serviceLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        SWTUtil.setBold(serviceLabel);
        
        Composite serviceDetailComposite = new Composite(mainComposite, SWT.NONE);
        GridLayout descLayout = new GridLayout(2, false);
        descLayout.marginWidth = 0;
        descLayout.marginHeight = 0;
        serviceDetailComposite.setLayout(descLayout);
        GridData detailData =  new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        detailData.horizontalIndent = 5;
        serviceDetailComposite.setLayoutData(detailData);
        
        Label typeLabel = new Label(serviceDetailComposite, SWT.LEFT);
        typeLabel.setText("Type:");
        
        Label typeValue = new Label(serviceDetailComposite, SWT.LEFT);
        GridData valueData =  new GridData(GridData.FILL_HORIZONTAL);
        // A handler object that is not an Element leaves fServiceElement null and the type empty.
        typeValue.setText(fServiceElement != null ? fServiceElement.getAttribute("label") : "");
        
        Label serviceDescLabel = new Label(serviceDetailComposite, SWT.LEFT|SWT.WRAP);
        GridData descData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        descData.widthHint = 300;
        PixelConverter  converter = new PixelConverter(serviceDescLabel);
        // Reserves about two lines of text for the service description at this label's font.
        descData.heightHint = converter.convertHeightInCharsToPixels(2);
        serviceDescLabel.setLayoutData(descData);
        serviceDescLabel.setText(getServiceDescription());
        SWTUtil.addSpacer(mainComposite, 2); // spacer
        
        Label methodLabel = new Label(mainComposite, SWT.LEFT);
        methodLabel.setText("Choose Method");
        methodLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        SWTUtil.setBold(methodLabel);

        Composite methodComposite = new Composite(mainComposite, SWT.NONE);
        GridLayout methodLayout = new GridLayout(2, false);
        methodLayout.marginWidth = 0;
        methodLayout.marginHeight = 0;
        methodComposite.setLayout(methodLayout);
        GridData methodData =  new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        methodData.horizontalIndent = 5;
        methodComposite.setLayoutData(methodData);

        Label methodDescriptionLabel = new Label(methodComposite, SWT.LEFT | SWT.WRAP);
        GridData methodDescData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        methodDescData.widthHint = 300;
        methodDescriptionLabel.setLayoutData(methodDescData);
        methodDescriptionLabel
                .setText("Choose the method that will be used to handle the event. The parameters will be configured on the next screen.");

        // SWT.SINGLE guarantees at most one selected item, which the selection listener relies on
        // when it reads getSelection()[0].
        TreeViewer methodTree = new TreeViewer(methodComposite, SWT.SINGLE | SWT.BORDER);
        GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        treeData.heightHint = 100;
        methodTree.getControl().setLayoutData(treeData);

        methodTree.setContentProvider(new MethodTreeContentProvider());
        methodTree.setLabelProvider(new MethodTreeLabelProvider());
        methodTree.addSelectionChangedListener(new MethodTreeChangeListener());
        methodTree.getControl().addMouseListener(new MethodTreeMouseListener());

        methodComposite.setBounds(0, 0, 1000, 1000);

        // method preview and description
        fMethodPreview = new Label(methodComposite, SWT.LEFT);
        GridData methodPreviewData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        fMethodPreview.setLayoutData(methodPreviewData);

        fMethodDescription = new Browser(methodComposite, SWT.LEFT | SWT.WRAP);
        GridData methodDescriptionData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        methodDescriptionData.widthHint = 300;
        converter = new PixelConverter(fMethodDescription);
        // Starts at one line of text height; the GridData grabs vertical space, so the browser
        // grows with the page.
        methodDescriptionData.heightHint = converter.convertHeightInCharsToPixels(1);
        fMethodDescription.setLayoutData(methodDescriptionData);

        // The preview label and description browser already exist here, which matters because the
        // setSelection calls below fire the selection listener that writes into them.
        setControl(mainComposite);

        // fill the tree and preselect the first method (or the root if it has none)
        methodTree.setInput(new IConfigurationElement[] { fHandlerConfiguration });
        methodTree.expandAll();
        Tree tree = methodTree.getTree();
        // When the root has children the first one is chosen, which after sorting is the
        // alphabetically first method, e.g. a(int) ahead of b(); otherwise the root itself is
        // selected, which stores no object, so the page starts incomplete with its error message.
        if (tree.getItemCount() > 0)
        {
            TreeItem rootItem = tree.getItem(0);
            if (rootItem.getItemCount() > 0)
            {
                methodTree.setSelection(new StructuredSelection(rootItem.getItem(0).getData()));
            } else
            {
                methodTree.setSelection(new StructuredSelection(rootItem.getData()));
            }
        }
    }

    /* Content provider used for the method tree */
    private class MethodTreeContentProvider implements ITreeContentProvider
    {
        private MethodTreeContentProvider()
        {
        }

        /**
         * Collects depth-first into the shared list: first the type's own public non-constructor
         * methods, then each super-interface resolved by name in the project. Superclass methods
         * are not visited, and a method declared both in the class and in an interface is added
         * once for each.
         */
        private void findAllMethod(IType type, List<IMethod> methods)
        {
            if(type == null)
                return;
            try
            {
                IMethod[] methodList = type.getMethods();
                for (IMethod method : methodList)
                {
                    if (Flags.isPublic(method.getFlags()) && !method.isConstructor())
                    {
                        methods.add(method);
                    }
                }
                String[] interfaceList = type.getSuperInterfaceNames();
                IJavaProject project = JavaCore.create(fEventModel.getProject());
                for (String interfaceName : interfaceList)
                {
                    // findType can return null for an unresolved name; the null check at the top
                    // of the recursive call then ends that branch.
                    findAllMethod(project.findType(interfaceName), methods);
                }
            } catch (JavaModelException e)
            {
                e.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement)
        {

            // Returns null for any element kind not handled below, so such nodes are leaves.
            if (parentElement instanceof IConfigurationElement)
            {
                IConfigurationElement element = (IConfigurationElement) parentElement;
                // Only handlerObject configuration elements have children, namely their "method"
                // configuration children.
                if (element.getName().equals("handlerObject"))
                {
                    return element.getChildren("method");
                }
            } else if (parentElement instanceof IType)
            {
                List<IMethod> methods = new ArrayList<IMethod>();
                findAllMethod((IType) parentElement, methods);
                // Sorted by signature text so the tree order is stable and the first child
                // preselected in createControl is predictable.
                Collections.sort(methods, new MethodComparator());
                return methods.toArray();
            }
            else if(parentElement instanceof Element)
            {
            	List<Element> methods = new ArrayList<Element>();
            	// getElementsByTagName searches all descendants, not only direct children, so
            	// method elements nested at any depth are listed.
            	NodeList nl = ((Element)parentElement).getElementsByTagName("method");
            	for(int i = 0; i < nl.getLength(); i++)
            	{
            		Node node = nl.item(i);
            		if(node instanceof Element)
            		{
            			methods.add((Element)node);
            		}
            	}
            	Collections.sort(methods, new MethodNameComparator());
            	return methods.toArray();
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element)
        {
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element)
        {
            // A type root always reports children, even when it has no public methods; expanding
            // it then just shows nothing.
            if (element instanceof IType)
            {
                return true;
            } else if (element instanceof IConfigurationElement)
            {
                IConfigurationElement el = (IConfigurationElement) element;
                return el.getName().equals("handlerObject");            	
            }
            else if(element instanceof Element)
            {
            	Element el = (Element)element;
            	// Counts descendant method elements at any depth, the same set getChildren
            	// returns.
            	return el.getElementsByTagName("method").getLength() > 0;
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement)
        {
            // The roots depend only on the service nature: a Java service shows the resolved type,
            // any other shows the service element, and an unresolved root gives an empty tree.
            if (isJavaService())
            {
                if (fTargetType != null)
                    return new IType[] { fTargetType };
            }
            else 
            {
            	if(fServiceElement != null)
            		return new Element[]{fServiceElement};
            }
            return new Object[] {};
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    /* Label provider used for the method tree */
    private class MethodTreeLabelProvider extends LabelProvider
    {

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element)
        {
            // Each branch fills text only for kinds it understands; anything still null falls back
            // to LabelProvider's toString-based text.
            String text = null;
            if (element instanceof IConfigurationElement)
            {
                text = ((IConfigurationElement) element).getAttribute("label");
            }
            else if (element instanceof IType)
            {
                text = ((IType) element).getElementName();
            }
            else if (element instanceof IMethod)
            {
                text = EventHelper.getMethodSignature((IMethod) element);
            }
            else if(element instanceof Element)
            {
            	Element el = (Element)element;
            	if("method".equals(el.getTagName()))
                {
                	// Method elements show the same signature text that MethodNameComparator sorts
                	// by, so visible order matches the labels.
                	text = EventHelper.getMethodSignature(el);
                }
            	else if("service".equals(el.getTagName()))
            	{
            		text = el.getAttribute("label");
            	}
            	
            }
            return (text == null) ? super.getText(element) : text;
        }

        @Override
        public Image getImage(Object element)
        {
            Image image = null;

            if (element instanceof IConfigurationElement)
            {
                IConfigurationElement el = (IConfigurationElement) element;
                // An image supplied through EventHelper takes precedence; the class or method icon
                // is used only when none is found.
                image = EventHelper.getImage(el);
                if (image == null)
                {
                	String name = el.getName();
                	if(name.equals("handlerObject"))
                		image = DesignerPluginImages
                        .getImage("com.obnonor.designer.java_object_class.gif");
                	else if(name.equals("method"))
                		image = DesignerPluginImages
                        .getImage("com.obnonor.designer.java_public_method.gif");
                }
            }
            else if (element instanceof IType)
            {
                // The type root borrows the handler configuration's image, falling back to the
                // generic class icon.
                image = EventHelper.getImage(fHandlerConfiguration);
                if (image == null)
                    image = DesignerPluginImages
                            .getImage("com.obnonor.designer.java_object_class.gif");
            }
            else if (element instanceof IMethod)
            {
                image = DesignerPluginImages
                        .getImage("com.obnonor.designer.java_public_method.gif");
            }
            else if(element instanceof Element)
            {
            	Element e = (Element)element;
            	// Project-specific image lookup for the element comes first, then a fallback
            	// chosen by tag name.
            	image = EventHelper.getImageFromElement(fEventModel.getProject(), e);
            	if(image == null)
            	{
	            	if("method".equals(e.getTagName()))
	            	{
	            		image = DesignerPluginImages
	                        .getImage("com.obnonor.designer.java_public_method.gif");
	            	}
	            	else if("service".equals(e.getTagName()))
	            	{
	            		image = DesignerPluginImages
	                        .getImage("com.obnonor.designer.java_object_class.gif");
	            	}	
            	}
            }

            return (image == null) ? super.getImage(element) : image;
        }
    }

    /* method tree mouse listener */
    private class MethodTreeMouseListener extends MouseAdapter
    {

        public void mouseDoubleClick(MouseEvent e)
        {
            // canFlipToNextPage checks page completion, which validatePage sets, so a double-click
            // advances only when a method is selected.
            if (canFlipToNextPage())
                getWizard().getContainer().showPage(getNextPage());
        }
    }

    /* method tree change listener */
    private class MethodTreeChangeListener implements ISelectionChangedListener
    {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
         */
        @Override
        public void selectionChanged(SelectionChangedEvent e)
        {
            // store the information on the selected method
            fMethodPreview.setText("");
            // The preview, description and model object are cleared first, so any selection that
            // is not a method leaves nothing stored and the page incomplete.
            fMethodDescription.setText("");
            fEventModel.setObject(null);

            ISelection sel = e.getSelection();
            // The source is the TreeViewer built in createControl, whose selected item text
            // becomes the preview.
            TreeViewer tv = (TreeViewer) e.getSource();
            if (sel instanceof StructuredSelection)
            {
                Object element = ((StructuredSelection) sel).getFirstElement();
                currentSelection = element;
                if (element instanceof IMethod)
                {
                    try
                    {
                        IMethod selectedMethod = (IMethod) element; // store the method
                        fEventModel.setObject(selectedMethod);

                        // The preview repeats the tree label, i.e. the signature text built by the
                        // label provider.
                        fMethodPreview.setText(tv.getTree().getSelection()[0].getText());
                        // Reads the method's attached Javadoc; when there is none the default
                        // message is used. If this throws, the method is already stored in the
                        // model, so the page still counts as complete.
                        String desc = selectedMethod.getAttachedJavadoc(null);
                        if (desc == null)
                        {
                            desc = EventMessages.No_description;
                        }
                        fMethodDescription.setText(DescriptionFormatter.getInstance().format(desc));

                    } catch (JavaModelException e1)
                    {
                        e1.printStackTrace();
                    }
                } else if (element instanceof IConfigurationElement)
                {
                    IConfigurationElement el = (IConfigurationElement) element;
                    // Only method configuration elements are selectable targets; selecting a
                    // handlerObject leaves the model object null.
                    if (el.getName().equals("method"))
                    {
                        fEventModel.setObject(element);
                        fMethodPreview.setText(tv.getTree().getSelection()[0].getText());
                        // getAttribute gives null for a missing description, which switches to the
                        // default message.
                        String desc = el.getAttribute("description");
                        if (desc == null)
                            desc = EventMessages.No_description;
                        fMethodDescription.setText(DescriptionFormatter.getInstance().format(desc));
                    }
                }
                else if(element instanceof Element )
                {
                	Element el = (Element)element;
                	if("method".equals(el.getTagName()))
                	{
	                	fEventModel.setObject(element);
	                	fMethodPreview.setText(tv.getTree().getSelection()[0].getText());
	                	
	                	// Uses the first description element found anywhere under the method
	                	// element; without one, the default message is shown.
	                	NodeList nl = el.getElementsByTagName("description");
	                	Element delement = null;
	                	if(nl != null && nl.getLength() > 0)
	                	{
	                		delement = (Element)nl.item(0);
	                	}
	                	String desc = delement != null?delement.getTextContent():EventMessages.No_description;
	                	fMethodDescription.setText(DescriptionFormatter.getInstance().format(desc));
                	}
                	
                }
                	
            }
            // Runs after every selection change, so the error message and page completion always
            // follow the model's current object.
            validatePage();
        }

    }

    /**
     * Orders Java methods by their signature strings, using String.compareTo, so the order is
     * case-sensitive and uppercase names sort before lowercase ones.
     */
    private class MethodComparator implements Comparator<IMethod>
    {

        @Override
        public int compare(IMethod method1, IMethod method2)
        {
            return EventHelper.getMethodSignature(method1)
                    .compareTo(EventHelper.getMethodSignature(method2));
        }

    }
    
    /**
     * Compares method elements by signature and service elements by label, matching the text the
     * label provider shows for each.
     */
    private class MethodNameComparator implements Comparator<Element>
    {

        @Override
        public int compare(Element element1, Element element2)
        {
        	Element[] elements = new Element[]{element1, element2};
        	String[] names = new String[2];
        	for(int i = 0; i < elements.length; i++)
        	{
        		if("method".equals(elements[i].getTagName()))
        		{
        			names[i] = EventHelper.getMethodSignature(elements[i]);
        		}
        		else if("service".equals(elements[i].getTagName()))
        		{
        			names[i] = elements[i].getAttribute("label");
        		}
        	}
            return names[0].compareTo(names[1]);
        }

    }

    /**
     * Uses the trimmed text of the first description element anywhere under the service element,
     * or the default message when there is no service element or no description; it is read once,
     * when the controls are built.
     */
    private String getServiceDescription()
    {
        String description = null;
        if (fServiceElement != null)
        {
        	NodeList nl = fServiceElement.getElementsByTagName("description");
        	if(nl != null && nl.getLength() > 0)
        	{
        		Element e = (Element)nl.item(0);
        		description = e.getTextContent().trim();
        	}
        }
        if (description == null)
        {
            description = EventMessages.No_description;
        }
        return description;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Writes the last tree selection back into the model each time the page is shown, so the
        // model's object again matches the visible selection, for example when the user returns
        // with Back.
        if (visible && currentSelection != null)
        {
            fEventModel.setObject(currentSelection);
        }
    }
    
    private boolean isJavaService()
    {
    	if(fServiceElement != null)
        {
        	String nature = fServiceElement.getAttribute("nature");
        	// The nature attribute is a comma-separated list matched exactly, with no trimming:
        	// "web,java" counts as Java but "web, java" does not.
        	String[] natures = nature.split(",");
        	for(String n:natures)
        	{
        		if("java".equals(n))
        			return true;
        	}
        	return false;
        }
    	else
    		return false;
    }
    
    private void validatePage()
    {
    	// Completion depends only on whether the model holds an object, which selectionChanged
    	// sets for method nodes alone.
    	if(fEventModel.getObject() == null)
    	{
    		setErrorMessage("Please select a method from the treeview.");
    		setPageComplete(false);
    	}
    	else
    	{
    		setErrorMessage(null);
    		setPageComplete(true);
    	}
    }
}

/*
 * Shows one XML element of an application file as a tree node and builds an XPath that finds that
 * same element again, so the base class can change its attribute in an open editor or in the file
 * on disk. Each constructor chains to the eight-argument one, which stores the element and file
 * data and, when there is a parent, adds the node to the parent's children. testAttribute answers
 * action-filter queries from the global setting, the element's local name and three flags, and
 * passes any other key to the base class.
 */
package com.obnonor.plugin.common.treeview;

import com.obnonor.common.utils.XPathUtil;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import javax.xml.xpath.XPathExpression;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements an object that is used for every xml component in the application xml-files which was added to the NxTreeView.
 * For example such components can be: ser-service, pop3-incoming etc.
 */
public class NxElementTreeViewObject extends AbstractNxTreeViewObject {
    /**
     * Returned unchanged by testAttribute for the "removable" key; like the next two flags it
     * starts true.
     */
    protected boolean isRemovable = true;

    protected boolean isRefreshable = true;

    protected boolean canGotoDeclaration = true;

    public NxElementTreeViewObject(NxTreeViewContributor contributor, AbstractNxTreeViewObject parent, ElementModel element, Designer designer, String fileName, String filePath) {
        // Passes a null label, so getElementLabel later takes the label from a matching
        // gatherElement tag or from the element itself; the seven-argument chain also passes
        // isGlobal as false.
        this(contributor, null, parent, element, designer, fileName, filePath);
    }

    public NxElementTreeViewObject(NxTreeViewContributor contributor, AbstractNxTreeViewObject parent, ElementModel element, Designer designer, String fileName, String filePath,
            boolean isGlobal) {
        this(contributor, null, parent, element, designer, fileName, filePath, isGlobal);
    }

    public NxElementTreeViewObject(NxTreeViewContributor contributor, String labelText, AbstractNxTreeViewObject parent, ElementModel element, Designer designer, String fileName, String filePath) {
        this(contributor, labelText, parent, element, designer, fileName, filePath, false);
    }

    public NxElementTreeViewObject(NxTreeViewContributor contributor, String labelText, AbstractNxTreeViewObject parent, ElementModel element, Designer designer, String fileName, String filePath,
            boolean isGlobal) {
        this.treeViewContributor = contributor;
        _parent = parent;
        _element = element;
        _designer = designer;
        _fileName = fileName;
        _filePath = filePath;
        _labelText = labelText;
        this.isGlobal = isGlobal;

        // Without a parent the node is not linked into any tree; when there is one, the parent's
        // addChild ignores a node that is already present.
        if (_parent != null)
            _parent.addChild(this);

    }

    public XPathExpression getXPathForElement() {
        // The empty postfix starts the recursion with nothing appended below this element.
        return XPathUtil.createXPathExpression(getXPathString(_element, ""));
    }

    /**
     * Return the xpath expression for the given element.
     * 
     * @param element The elementModel for which we're looking for the xpath expression.
     * @param xpathPostfix The path already built for the descendants, appended to the result.
     * @return the xpath expression for the given element.
     */
    private String getXPathString(ElementModel element, String xpathPostfix) {
        // A null element gives a null path string.
        if (element == null)
            return null;

        if ((element.getAttribute("id") != null) && (element.getAttribute("id").trim().length() != 0)) {
            return "//*[@id=\'" + element.getAttribute("id") + "\']" + (xpathPostfix != null ? xpathPostfix : ""); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        else if ((element.getAttribute("name") != null) && (element.getAttribute("name").trim().length() != 0)) {
            return "//*[@name=\'" + element.getAttribute("name") + "\']" + (xpathPostfix != null ? xpathPostfix : ""); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        String xpathStepName = XPathUtil.getXPathStepName(element.getFileElement());

        if (element.getParentElement() != null) {
            ElementModel parentElement = element.getParentElement();
            Element parentFileElement = parentElement.getFileElement();
            Element fileElement = element.getFileElement();
            // The index is the 1-based position of this element among the nodes that
            // getElementsByTagName returns for its tag, in document order; it stays 1 if the
            // element is not found there.
            NodeList nl = parentFileElement.getElementsByTagName(fileElement.getTagName());
            int index = 1;
            for (int i = 0; nl != null && i < nl.getLength(); i++) {
                if (nl.item(i) == fileElement) {
                    index = i + 1;
                    break;
                }
            }
            // Prepends this element's step to the postfix and continues with the parent, so the
            // path builds up from the leaf toward the root.
            return getXPathString(parentElement, "/" + xpathStepName + "[" + index + "]" + (xpathPostfix != null ? xpathPostfix : ""));
        }
        else {
            // If no ancestor has an id or name, the path is absolute from the document root, such
            // as "/R/S[3]".
            return "/" + xpathStepName + (xpathPostfix != null ? xpathPostfix : "");
        }
    }

    @Override
    public boolean testAttribute(Object arg0, String arg1, String arg2) {
        if (arg1.equals("global")) //$NON-NLS-1$
            return isGlobal;

        if (arg1.equals("local")) //$NON-NLS-1$
            return !isGlobal;

        // Needs a non-null element, because its local name is compared with the requested value.
        if (arg1.equals("elementType")) //$NON-NLS-1$
            return arg2.equals(_element.getLocalName());

        if (arg1.equals("removable")) //$NON-NLS-1$
            return isRemovable;

        if (arg1.equals("refreshable")) //$NON-NLS-1$
            return isRefreshable;

        if (arg1.equals("canGotoDeclaration")) //$NON-NLS-1$
            return canGotoDeclaration;

        return super.testAttribute(arg0, arg1, arg2);
    }

    /**
     * Return the Workbench active window.
     * @return The Workbench active window.
     */
    public IWorkbenchWindow getActiveWorkbenchWindow() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active window, the first open workbench window is used instead; null is returned
        // only when no windows are open.
        if (window == null) {

            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            if (windows.length > 0) {
                window = windows[0];
            }
        }
        return window;
    }

}

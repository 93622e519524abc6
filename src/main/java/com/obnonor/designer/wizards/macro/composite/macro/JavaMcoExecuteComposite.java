/*
 * Builds the editor for a Java MCO execute macro: a table of MCO handlers, a tree showing the
 * chosen handler's class with its public methods and their parameters, and a table of parameter
 * values. Choosing a handler looks up its "src" attribute as a type in the active Java project and
 * makes that type the tree's only root. Choosing a method fills the value table with one empty row
 * per parameter name, then regenerates the call script. updateMcoParameter turns the selected
 * handler id, the method name and the row values into a call expression, and stores it in the
 * model's document when the macro type is MACRO_EXCUTE.
 */
package com.obnonor.designer.wizards.macro.composite.macro;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.table.NameValueTable;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.corext.util.JdtFlags;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Implementation for composite of edit java mco macro.
 * 
 */
public class JavaMcoExecuteComposite extends AbstractMcoExecuteComposite {

    private static final String DEFINED_METHODS_LABEL = "Defined Methods";

    private static final String MCO_HANDLERS_LABEL = "Mco handlers";

    private TreeViewer definedMethodsTreeViewer;

    /**
     * Constructor method.
     * <p>
     * 
     * @param parent
     *            Parent container.
     */
    public JavaMcoExecuteComposite(Composite parent, MacroTypeEnum type) {
        super(parent, type);
    }

    /**
     * Do some setting for the composite.
     * <p>
     * 
     * @see com.obnonor.designer.wizards.macro.composite.macro.AbstractMcoExecuteComposite#initComposite(org.eclipse.swt.widgets.Composite)
     */
    protected void initComposite(Composite parent) {
        super.initComposite(parent);
        // Rows in this table are created from the selected method's parameter names in the tree
        // listener below, so names are made read-only here and only the values stay editable.
        parameterTable.setButtonsStatus(false);
        parameterTable.setNameReadOnly(true);
    }

    /**
     * @see com.obnonor.designer.wizards.macro.composite.macro.AbstractMcoExecuteComposite#createMcoHandlerControl(org.eclipse.swt.widgets.Composite)
     */
    protected void createMcoHandlerControl(Composite parent) {
        Label mcoHandlerLabel = new Label(parent, SWT.NONE);
        mcoHandlerLabel.setText(MCO_HANDLERS_LABEL);
        mcoHandlerLabel.setLayoutData(new GridData(SWT.LEFT,
                SWT.TOP, true, false));
        mcoHandlerLabel.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));
        Label definedMethodsLabel = new Label(parent, SWT.NONE);
        definedMethodsLabel.setText(DEFINED_METHODS_LABEL);
        definedMethodsLabel.setLayoutData(new GridData(SWT.LEFT,
                SWT.TOP, true, false));
        definedMethodsLabel.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));
        // mco hanlder table viewer
        mcoHandlersTableViewer = new TableViewer(parent, SWT.SINGLE
                | SWT.BORDER);
        // The minimum height of 60 keeps the handler table from collapsing when the grid shares
        // space with the tree, since both grab extra space in each direction.
        GridData mcoGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        mcoGridData.minimumHeight = 60;
        mcoHandlersTableViewer.getTable().setLayoutData(mcoGridData);
        mcoHandlersTableViewer.setContentProvider(new ArrayContentProvider());
        mcoHandlersTableViewer.setLabelProvider(new McoLableProvider());
        mcoHandlersTableViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        // The selection is taken from the event here, while the tree listener
                        // below reads its viewer directly; either way only the first element
                        // counts, as both viewers are SWT.SINGLE.
                        IStructuredSelection sel = (IStructuredSelection) event
                                .getSelection();
                        Object obj = sel.getFirstElement();
                        // An empty selection or a row that is not an ElementModel leaves the tree
                        // as it is rather than clearing it, so the previous class stays shown.
                        if (obj == null || !(obj instanceof ElementModel)) {
                            return;
                        }
                        ElementModel model = (ElementModel) obj;
                        // The handler's "src" attribute is used as a fully qualified class name in
                        // the Java project wrapping the active project; this listener reads
                        // definedMethodsTreeViewer when it fires, and that field is only assigned
                        // further down this method.
                        String className = model.getAttribute("src");
                        IJavaProject javaProject = JavaCore.create(IDEHelper
                                .getActiveProject());
                        try {
                            IType mcoType = javaProject.findType(className);
                            // If the type is not found or does not exist, the tree keeps its old
                            // input; the one-element array matches
                            // JavaMcoContentProvider.getElements, which casts the input to
                            // Object[].
                            if (mcoType != null && mcoType.exists()) {
                                definedMethodsTreeViewer
                                        .setInput(new Object[] { mcoType });
                            }
                        } catch (JavaModelException e) {
                            // A failed lookup is only printed and the tree is not updated.
                            e.printStackTrace();
                        }
                    }

                });
        mcoHandlersTableViewer.setInput(getAllMcoHandlers());
        // defined mtehod tree viewer
        definedMethodsTreeViewer = new TreeViewer(parent, SWT.SINGLE
                | SWT.BORDER);
        definedMethodsTreeViewer.getTree().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        definedMethodsTreeViewer.setLabelProvider(new LabelProvider() {

            /**
             * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
             */
            public Image getImage(Object element) {
                // Types get the class icon and methods the public-method icon; everything else,
                // which in this tree is the "type:name" parameter strings from the content
                // provider, gets the parameter icon.
                if (element instanceof IType) {
                    return DesignerPluginImages
                            .getImage("com.obnonor.designer.java_object_class.gif");
                } else if (element instanceof IMethod) {
                    return DesignerPluginImages
                            .getImage("com.obnonor.designer.java_public_method.gif");
                } else {
                    return DesignerPluginImages
                            .getImage("com.obnonor.designer.java_method_parameter.gif");
                }

            }

            /**
             * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
             */
            public String getText(Object element) {
                // Only source types show their fully qualified name; any other IType, and the
                // parameter strings, fall through to the default LabelProvider text, which uses
                // toString.
                if (element instanceof SourceType) {
                    return ((SourceType) element).getFullyQualifiedName();
                } else if (element instanceof IMethod) {
                    return ((IMethod) element).getElementName();
                } else {
                    return super.getText(element);
                }

            }

        });
        definedMethodsTreeViewer.setContentProvider(new JavaMcoContentProvider());
        definedMethodsTreeViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        IStructuredSelection sel = (IStructuredSelection) definedMethodsTreeViewer
                                .getSelection();
                        Object obj = sel.getFirstElement();
                        if (obj instanceof IMethod) {
                            try {
                                // Each parameter name becomes a row with an empty value; a method
                                // with parameters a and b gets rows a="" and b="", which
                                // updateMcoParameter renders as null arguments.
                                String[] parameterNames = ((IMethod) obj)
                                        .getParameterNames();
                                List nameValuePairs = new ArrayList();
                                for (int i = 0; i < parameterNames.length; i++) {
                                    nameValuePairs
                                            .add(new NameValueTable.TableNameValueHolder(
                                                    parameterNames[i], ""));
                                }
                                // The input must be set before updateMcoParameter runs, because it
                                // reads the rows back from the viewer's input to build the script.
                                parameterTable.setInput(nameValuePairs);
                                updateMcoParameter(parameterTable
                                        .getTableViewer());
                            } catch (JavaModelException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Selecting the class or a parameter string clears the value table,
                            // but the script already stored in the model is left unchanged.
                            parameterTable.setInput(null);
                        }
                    }
                });
    }

    /**
     * @see com.obnonor.designer.wizards.macro.composite.macro.AbstractMcoExecuteComposite#updateMcoParameter(org.eclipse.jface.viewers.TableViewer)
     */
    protected void updateMcoParameter(TableViewer tableViewer) {
        // Needs a row selected in the handler table, because the handler's id is read before the
        // method check; with no method selected it returns without touching the model.
        IStructuredSelection sel = (IStructuredSelection) definedMethodsTreeViewer
                .getSelection();
        Object obj = sel.getFirstElement();
        IStructuredSelection mcoHandlerSel = (IStructuredSelection) mcoHandlersTableViewer
                .getSelection();
        ElementModel mcoModel = (ElementModel) mcoHandlerSel.getFirstElement();
        String id = mcoModel.getAttribute("id");
        if (obj == null || !(obj instanceof IMethod)) {
            return;
        }
        IMethod method = (IMethod) obj;
        // If id is null, String.valueOf makes the prefix the text "null" instead of failing.
        String methodName = new StringBuilder(String.valueOf(id)).append(".").append(
                method.getElementName()).toString();
        List nameValuePairs = (List) tableViewer.getInput();
        StringBuffer value = new StringBuffer();
        for (Iterator iterator = nameValuePairs.iterator(); iterator.hasNext();) {
            NameValueTable.TableNameValueHolder nameValuePair = (NameValueTable.TableNameValueHolder) iterator
                    .next();
            // Each value must be non-null; an empty value is written as the literal null, and any
            // other is copied verbatim with no quoting, each followed by a comma.
            if (nameValuePair.getValue().length() == 0) {
                value.append("null").append(",");
            } else {
                value.append(nameValuePair.getValue()).append(",");
            }
        }

        // The trailing comma is dropped only when there is at least one row: for handler id
        // "order", method "save" and values "" and "5", value goes from "null,5," to "null,5" and
        // the script becomes "order.save(null,5)", while a method with no parameters gives
        // "order.save()".
        if (nameValuePairs.size() > 0) {
            value.deleteCharAt(value.length() - 1);
        }
        String script = new StringBuilder(methodName).append("(").append(
                value.toString()).append(")").toString();
        // Only the execute macro type stores the script; it replaces all content of the first
        // element below the document element, since "*" matches descendants in document order.
        if (model.getMacroType() == MacroTypeEnum.MACRO_EXCUTE) {
            model.getDocument().getDocumentElement().getElementsByTagName("*")
                    .item(0).setTextContent(script);
        }
        // The property change fires even when the macro type did not match and nothing was
        // written.
        model.firePropertyChange();

    }

    /**
     * Java mco content provider,used to show the class and all it's methods.
     * 
     */
    private class JavaMcoContentProvider implements ITreeContentProvider {
        /**
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement) {
            // A type's children are only the methods JdtFlags reports as public; a method's
            // children are display strings of the form "type:name".
            List children = new ArrayList();
            try {
                if (parentElement instanceof IType) {
                    IType mcoType = (IType) parentElement;
                    IMethod[] methods = mcoType.getMethods();
                    for (int i = 0; i < methods.length; i++) {
                        if (JdtFlags.isPublic(methods[i])) {
                            children.add(methods[i]);
                        }
                    }
                    return children.toArray();
                } else if (parentElement instanceof IMethod) {
                    IMethod method = (IMethod) parentElement;
                    String[] paramTypes = method.getParameterTypes();
                    String[] paramNames = method.getParameterNames();
                    // Types and names are paired by index, so both arrays are taken to have the
                    // same length; each type signature goes through EventHelper.getParameterType
                    // and is joined to its name with a colon.
                    for (int i = 0; i < paramTypes.length; i++) {
                        String type = EventHelper
                                .getParameterType(paramTypes[i]);
                        children.add(new StringBuilder(String.valueOf(type)).append(":")
                                .append(paramNames[i]).toString());
                    }
                    return children.toArray();
                } else {
                    // Any other element, and any JDT failure, yields null instead of an array.
                    return null;
                }
            } catch (JavaModelException e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element) {
            return null;
        }

        /**
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element) {
            // Types and methods always report children, so a class with no public methods or a
            // method with no parameters still shows an expand arrow that opens to nothing.
            if (element instanceof IType) {
                return true;
            } else if (element instanceof IMethod) {
                return true;
            }
            return false;
        }

        /**
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // The input is the one-element Object[] set by the handler listener, so the resolved
            // type is the tree's only root.
            return (Object[]) inputElement;
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

    }

}

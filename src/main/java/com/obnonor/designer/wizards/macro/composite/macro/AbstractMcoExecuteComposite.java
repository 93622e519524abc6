/*
 * Base for the macro-execute composites, which build a handler call from an mco element, a method
 * name and a list of parameters. initComposite sets up two grid columns. It lets the subclass add
 * its handler controls first, then adds a parameter table spanning both columns below them. Every
 * edit to that table calls the subclass's updateMcoParameter, which turns the current selection
 * into call text through getMcoHandlerText. The handler candidates come from a depth-first walk of
 * the active designer's element tree.
 */
package com.obnonor.designer.wizards.macro.composite.macro;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.model.MacroModel;
import com.obnonor.designer.wizards.macro.table.NameValueTable;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractMcoExecuteComposite extends MacroComposite {
    protected TableViewer mcoHandlersTableViewer;
    protected NameValueTable parameterTable;

    public AbstractMcoExecuteComposite(Composite parent, MacroTypeEnum mte) {
        super(parent,mte);
    }

    protected void initComposite(Composite parent) {
        parent.setLayout(new GridLayout(2,false));
        parent.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

        // Order matters here. The table is created last so it fills the row under the handler
        // controls, which means subclass handler controls are built while parameterTable is still
        // null.
        createMcoHandlerControl(parent);
        createParameterTable(parent);
    }

    protected abstract void createMcoHandlerControl(Composite parent);

    /*
        Create the table which show the parameters for the mco
    */
    private void createParameterTable(Composite parent) {
        parameterTable = new NameValueTable(parent,SWT.NULL);
        GridData data = new GridData(SWT.FILL,SWT.FILL,true,true,2,1);
        data.minimumHeight = 120;
        parameterTable.setLayoutData(data);

        // Each override lets the base handler change the table first and only then rebuilds the
        // call text. This way the text reflects the table after the edit.
        parameterTable.setButtonsHandler(new NameValueTable.ButtonsHandler(parameterTable.getTableViewer()){
            @Override
            public void handleTableEdited() {
                super.handleTableEdited();
                updateMcoParameter(tableViewer);
            }

            @Override
            public void handleAddButtonClicked() {
                super.handleAddButtonClicked();
                updateMcoParameter(tableViewer);
            }

            @Override
            public void handleDownButtonClicked() {
                super.handleDownButtonClicked();
                updateMcoParameter(tableViewer);
            }

            @Override
            public void handleRemoveButtonClicked() {
                super.handleRemoveButtonClicked();
                updateMcoParameter(tableViewer);
            }

            @Override
            public void handleUpButtonClicked() {
                super.handleUpButtonClicked();
                updateMcoParameter(tableViewer);
            }
        });
    }

    protected abstract void updateMcoParameter(TableViewer tableViewer);

    public void updateComposite(AbstractModel model) {
        // Only swaps the model reference; no widget is refreshed here.
        this.model = ((MacroModel)model);
    }

    public List<ElementModel> getAllMcoHandlers() {

        // With no active designer there is nothing to search, so an empty list is returned rather
        // than null.
        Designer designer = DesignerIDEHelper.getActiveDesigner();
        if (designer == null) {
            return new ArrayList<ElementModel>();
        }

        ElementModel rootElementModel = designer.getRootElement();
        List<ElementModel> mcoHandlers = new ArrayList<ElementModel>();
        getMCOHandlers(mcoHandlers, rootElementModel);

        return mcoHandlers;
    }

    /*
    These functions is to get the create a list of mco handlers
     */
    private void getMCOHandlers(List<ElementModel> mcoHandlers,
                                    ElementModel rootElementModel) {
        // Pre-order walk: an mco element is added before its descendants, and siblings keep their
        // child order, so the list follows document order.
        if (rootElementModel != null) {
            if (rootElementModel.getLocalName().equals("mco")) {
                mcoHandlers.add(rootElementModel);
            }

            Vector children = rootElementModel.getChildren();
            for (int i = 0; i < children.size(); i++)
                getMCOHandlers(mcoHandlers,(ElementModel) children.get(i));
        }
    }

    /**
     * Builds id.method(args). For example, id "cart", method "add" and values "a", "" and "3" give
     * "cart.add(a,null,3)", while an empty parameter list gives "cart.add()".
     */
    public String getMcoHandlerText(ElementModel model,String methodName,List<NameValueTable.TableNameValueHolder> parameters){
        String handlerText;
        String id = model.getAttribute("id");
        handlerText = id + "." + methodName;

        StringBuffer buffer = new StringBuffer();
        for(NameValueTable.TableNameValueHolder value : parameters){

            // An empty value is written as the literal null, so the argument still keeps its
            // position.
            if(value.getValue().length() == 0)
                buffer.append("null").append(",");
            else
                buffer.append(value.getValue()).append(",");

        }

        // Drops the trailing comma after the last argument. With no parameters nothing was
        // appended, so nothing is removed.
        if(parameters.size() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        handlerText += "("+ buffer.toString() +")";
        return handlerText;
    }

    /*
        The label provider for the mco handler List
     */
    protected class McoLableProvider extends LabelProvider{
        @Override
        public String getText(Object element) {
            // Handlers show as "Mco:" followed by their id. Other objects fall back to the default
            // label, and every row uses the same icon.
            if(element instanceof ElementModel){
                ElementModel model = (ElementModel)element;
                return "Mco:" + model.getAttribute("id");
            }

            return super.getText(element);
        }

        @Override
        public Image getImage(Object element) {
            return DesignerPluginImages.getImage("com.obnonor.designer.java_object_class.gif");
        }
    }
}

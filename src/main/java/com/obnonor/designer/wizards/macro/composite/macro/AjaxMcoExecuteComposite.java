/*
 * Macro-execute composite for the XAL_HTML syntax. The user picks an mco handler from a table,
 * types a method name and edits parameters, and the resulting call text is written into the macro
 * document held by the model. The method name's modify listener and updateMcoParameter both
 * rebuild the text from these same three inputs through getMcoHandlerText. Both store it as the
 * text of the first descendant element of the root.
 */
package com.obnonor.designer.wizards.macro.composite.macro;

import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.model.MacroModel;
import com.obnonor.designer.wizards.macro.table.NameValueTable;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AjaxMcoExecuteComposite extends AbstractMcoExecuteComposite {
    private static final String METHOD_NAME_LABEL = "Method Name";
    private static final String METHOD_NAME_EMPTY_ERROR = "Please enter your method name";
    private static final String MCO_HANDLERS_LABEL = "Mco handlers";

    private Text methodNameText;

    public AjaxMcoExecuteComposite(Composite parent, MacroTypeEnum macroTypeEnum) {
        super(parent,macroTypeEnum);
    }

    protected void initComposite(Composite parent) {
        super.initComposite(parent);

        // The parameter table starts from an empty list, which getMcoHandlerText turns into empty
        // parentheses.
        parameterTable.getTableViewer().setInput(new ArrayList());
        // With no mco handlers there is nothing to call, so editing is locked. Clearing the text
        // fires the modify listener, which returns early because an empty handler list leaves no
        // selection.
        if(((List)mcoHandlersTableViewer.getInput()).size() == 0){
            parameterTable.setButtonsStatus(false);
            methodNameText.setText("");
            methodNameText.setEditable(false);
        }
    }

    /*
       Create the Mco handler viewer and also the method name text box
     */
    protected void createMcoHandlerControl(Composite parent) {

        // create the mco hanlder Label
        Label mcoHandlerLabel = new Label(parent,SWT.NONE);
        mcoHandlerLabel.setText(MCO_HANDLERS_LABEL);
        mcoHandlerLabel.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,false));
        Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        mcoHandlerLabel.setFont(boldFont);

        // create the mco hanlder TableViewer
        mcoHandlersTableViewer = new TableViewer(parent,SWT.SINGLE|SWT.BORDER);
        GridData data = new GridData(SWT.FILL,SWT.FILL,true,true);
        data.horizontalIndent = 10;
        data.minimumHeight = 50;
        mcoHandlersTableViewer.getTable().setLayoutData(data);
        mcoHandlersTableViewer.setContentProvider(new ArrayContentProvider());
        mcoHandlersTableViewer.setLabelProvider(new McoLableProvider());

        List<ElementModel> handlers = getAllMcoHandlers();
        mcoHandlersTableViewer.setInput(handlers);
        // The first handler is preselected so the listeners below have a handler to build text
        // from. This happens before the listener is added, while parameterTable does not exist
        // yet.
        if(handlers.size() > 0)
            mcoHandlersTableViewer.setSelection(new StructuredSelection(handlers.get(0)));
        mcoHandlersTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
                updateMcoParameter(parameterTable.getTableViewer());
            }
        });

        //Create the method name label
        Label methodNameLabel = new Label(parent,SWT.NONE);
        // The method name label and field form the second grid row, under the handler row; the
        // parameter table follows in the row below.
        methodNameLabel.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,false));
        methodNameLabel.setFont(boldFont);
        methodNameLabel.setText(METHOD_NAME_LABEL);

        //Create the method name text
        methodNameText = new Text(parent,SWT.BORDER);
        GridData data1 = new GridData(SWT.FILL,SWT.TOP,true,false);
        data1.horizontalIndent = 10;
        methodNameText.setLayoutData(data1);
        // The default name is set before the listener is attached. Otherwise the listener would
        // try to write call text while the parameter table is still missing.
        methodNameText.setText("mcoMethod");
        methodNameText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent modifyEvent) {
                String methodName = methodNameText.getText();
                IStructuredSelection selection = (IStructuredSelection)mcoHandlersTableViewer.getSelection();
                if(selection == null || selection.getFirstElement() == null)
                    return;

                ElementModel mcoHandler = (ElementModel)selection.getFirstElement();
                List<NameValueTable.TableNameValueHolder> parameters = (List<NameValueTable.TableNameValueHolder>)(parameterTable.getTableViewer().getInput());
                String handlerText;
                handlerText = getMcoHandlerText(mcoHandler,methodName,parameters);

                // For example, handler id "cart", method "checkout" and no parameters store
                // "cart.checkout()". Here the change is fired only when the text was written for
                // an execute macro.
                if(model.getMacroType() == MacroTypeEnum.MACRO_EXCUTE){
                    Document document = model.getDocument();
                    // getElementsByTagName("*") lists descendants in document order, so item(0) is
                    // the first element under the root, and it receives the call text.
                    NodeList children = document.getDocumentElement().getElementsByTagName("*");
                    Node child = children.item(0);
                    child.setTextContent(handlerText);
                    model.firePropertyChange();
                }
            }
        });
    }

    /*
        get the parameters of the specified mco, and call getMcoHandlerText function to
        get the updated mco text.
     */
    protected void updateMcoParameter(TableViewer tableViewer) {

        // Without a selected handler no call can be built, so the edit is ignored.
        IStructuredSelection selection = (IStructuredSelection)mcoHandlersTableViewer.getSelection();
        if(selection == null || selection.getFirstElement() == null)
            return;

        ElementModel mcoHandler = (ElementModel)selection.getFirstElement();
        List<NameValueTable.TableNameValueHolder> parameters = (List<NameValueTable.TableNameValueHolder>)tableViewer.getInput();
        String methodName = methodNameText.getText();
        String handlerText;

        handlerText = getMcoHandlerText(mcoHandler,methodName,parameters);

        if(model.getMacroType() == MacroTypeEnum.MACRO_EXCUTE){
            Document document = model.getDocument();
            NodeList children = document.getDocumentElement().getElementsByTagName("*");
            Node child = children.item(0);
            child.setTextContent(handlerText);
        }
        // Unlike the modify listener, this fires the change even when the macro is not an execute
        // macro.
        model.firePropertyChange();
    }

    public void updateComposite(AbstractModel model) {
        this.model = ((MacroModel)model);
    }


    @Override
    public boolean validate() {

        // An empty method name fails at once with its own message and marks the model in error,
        // without running the base checks. Otherwise the base validation decides.
        if(methodNameText.getText().length() == 0){
            errorMessage = METHOD_NAME_EMPTY_ERROR;
            model.setError(true);
            return false;
        }

        return super.validate();
    }


}

/*
 * Opens the binding configuration wizard for a selected "binding" element, prefilled with its
 * dataSource, select and formatter attributes. Before that it scans every element of the
 * designer's file for an attribute whose value equals one of two id-based bind strings built from
 * the binding's id; the first such element becomes the wizard's target component. If none matches,
 * the wizard starts at the root element with its first flag set to true.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.data.wizards.binding.ConfigBindingWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Control the behaviour of "Edit Configuration" action for a binding element on the TreeView.
 *
 */
public class EditBindingActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        if (treeViewObject != null) {
            ElementModel selectedElement = treeViewObject.getElement();
            if(isBindingElementModel(selectedElement)){
                // the wizard binds an attribute of a component: the one whose attribute refers to
                // this binding, or the one the user selects; the binding's settings are prefilled
                ElementModel component = getBoundComponent(selectedElement);
                ConfigBindingWizard wiz = component != null ? new ConfigBindingWizard(component, false, false)
                        : new ConfigBindingWizard(selectedElement.getDesigner().getRootElement(), true, false);
                // These three setters run after construction and before the dialog is built, so
                // the pages open with the binding's current values.
                wiz.setDataSourceId(selectedElement.getAttribute("dataSource"));
                wiz.setSelectString(selectedElement.getAttribute("select"));
                wiz.setFormatter(selectedElement.getAttribute("formatter"));
                ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display
                        .getCurrent().getActiveShell(), wiz);
                dialog.open();
            }
            
        }
    }
    
    /**
     * The component with an attribute that binds by the id of the binding, or null.
     */
    private ElementModel getBoundComponent(ElementModel binding) {
        // The id is wrapped in an array because both preference patterns are formatted with an
        // argument array.
        Object[] id = { binding.getAttribute("id") };
        String[] values = { PreferenceStore.getBindById().format(id), PreferenceStore.getNewBindById().format(id) };
        // "*" returns every element of the file document in document order, so the first element
        // in that order with a matching attribute wins.
        NodeList elements = binding.getDesigner().getFileDocument().getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            NamedNodeMap attributes = elements.item(i).getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                // Only exact equality with either formatted string counts; an attribute that
                // merely contains one of them does not match.
                if (Arrays.asList(values).contains(attributes.item(j).getNodeValue())) {
                    // The DOM element is mapped back to the designer's element model that the
                    // wizard works with.
                    return binding.getDesigner().getElementModelByFileElement((Element) elements.item(i));
                }
            }
        }
        // null here makes execute fall back to the root element.
        return null;
    }

    private boolean isBindingElementModel(ElementModel sourceElement){
        boolean res = false;

        String tempStr = sourceElement.getLocalName();
        // Exact, case-sensitive comparison of the local name, without regard to namespace.
        if(tempStr.equals("binding")){
            res = true;
        }
        
        return res;
    }

}

/*
 * Replaces the whole inherited layout with a single read-only combo of variable names.
 * initComposite is overridden, so no query viewer and no debug, must-exist or deep combos are
 * built, and the superclass updateComposite skips them through its null checks. updateComposite
 * lists the name of every prefixed variable element under the action element's parent and adds the
 * current name if it is missing. Selecting an entry writes or removes the name attribute, and
 * validate requires a non-empty choice.
 */
package com.obnonor.designer.wizards.macro.composite.xmodify;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows a combo for choosing the variable name.
 */
public class ValueOfComposite extends MacroActionComposite {
    private static final String VARIABLE_NAME_LABEL = "Variable Name";
    private Combo variableNameCombo;

    public ValueOfComposite(Composite parent, XModifyTypeEnum type) {
        super(parent, type);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#initComposite()
     */
    protected void initComposite(Composite container) {
        // A default single-column grid: the label sits above the combo.
        GridLayout gl = new GridLayout();

        container.setLayout(gl);
        Label variableNameLabel = new Label(container, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);

        variableNameLabel.setLayoutData(gridData);
        variableNameLabel.setText(VARIABLE_NAME_LABEL);
        SWTUtil.setBold(variableNameLabel);

        variableNameCombo = new Combo(container, SWT.READ_ONLY);
        GridData gdLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);

        variableNameCombo.setLayoutData(gdLayoutData);
        // Text changes only fire a property change; the name attribute is written by the selection
        // listener below.
        variableNameCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                model.firePropertyChange();
            }
        });

        variableNameCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                String value = variableNameCombo.getText();

                // if text length is zero it is mean we should remove any exist
                // variable attribute
                if (value.length() == 0) {
                    // The empty choice removes name rather than storing an empty value.
                    model.getElement().removeAttribute("name");
                } else {
                    model.getElement().setAttribute("name", value);
                }
                // notify the model about the change
                model.firePropertyChange();
            }

        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#updateComposite()
     */
    public void updateComposite(AbstractModel model) {
        super.updateComposite(model);

        if (variableNameCombo != null) {
            // A HashSet drops duplicate names, e.g. two variables both named "a" give one item,
            // and does not keep document order.
            Set variables = new HashSet();
            // get all variables from the parent element
            NodeList children = ((Element) this.model.getElement().getParentNode()).getElementsByTagName(this.model
                    .getXModifyPrefix()
                    + "variable");

            // The search runs over all descendants of the parent, so variables nested inside
            // sibling elements are listed too.
            for (int i = 0; i < children.getLength(); i++) {
                variables.add(((Element) children.item(i)).getAttribute("name"));
            }

            variableNameCombo.setItems((String[]) variables.toArray(new String[] {}));
            String name = this.model.getElement().getAttribute("name");

            // DOM getAttribute returns an empty string for a missing attribute, so an element
            // without name shows an empty combo.
            if ((name == null) || (name.length() == 0)) {
                variableNameCombo.setText("");
            } else {
                // make sure the current name is one of the items
                variables.add(name);
                // Adding the current name keeps it selectable in the read-only combo; example:
                // name "x" with variables {a, b} gives items a, b and x, and "x" is shown.
                variableNameCombo.setItems((String[]) variables.toArray(new String[] {}));
                variableNameCombo.setText(name);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#validate()
     */
    public boolean validate() {
        // An empty combo text fails validation with a message; otherwise the superclass clears the
        // message.
        if (variableNameCombo.getText().length() == 0) {
            errorMessage = "Please select a Variable Name";
            return false;
        }
        return super.validate();
    }

}

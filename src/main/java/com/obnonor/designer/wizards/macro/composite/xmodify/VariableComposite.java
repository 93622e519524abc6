/*
 * Adds to the xmodify action page a free-text variable name and a clone combo offering true, false
 * or empty. createHeaderCompositeHook places both between the XPath query row and the combo row.
 * The text field writes or removes the name attribute on every change, and the clone combo does
 * the same for clone, each followed by a property change. updateComposite first lets the
 * superclass fill the shared widgets, then copies name and clone back. validate requires a
 * non-empty name.
 */
package com.obnonor.designer.wizards.macro.composite.xmodify;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * VariableComposite adds a variable name and a clone option to the xpath source viewer.
 */
public class VariableComposite extends MacroActionComposite {
    private static final String VARIABLE_NAME_LABEL = "Variable Name";
    private static final String CLONE_LABEL = "Clone";
    private Text variableNameText;
    private Combo cloneCombo;

    public VariableComposite(Composite parent, XModifyTypeEnum type) {
        super(parent, type);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#createHeaderCompositeHook(org.eclipse.swt.widgets.Composite)
     */
    protected void createHeaderCompositeHook(Composite parent) {
        Label variableNameLabel = new Label(parent, SWT.NONE);
        variableNameLabel.setText(VARIABLE_NAME_LABEL);
        variableNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        SWTUtil.setBold(variableNameLabel);

        // The labels and inputs each span both grid columns, so each sits on its own row.
        variableNameText = new Text(parent, SWT.BORDER);
        variableNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // Runs on every keystroke, so the name attribute always matches the field; clearing the
        // field removes the attribute.
        variableNameText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                String value = variableNameText.getText();

                // if text length is zero it is mean we should remove any exist
                // variable attribute
                if ((value == null) || (value.length() == 0)) {
                    model.getElement().removeAttribute("name");
                } else {
                    model.getElement().setAttribute("name", value);
                }
                // notify the model about the change
                model.firePropertyChange();
            }
        });

        Label cloneLabel = new Label(parent, SWT.NONE);
        cloneLabel.setText(CLONE_LABEL);
        cloneLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        SWTUtil.setBold(cloneLabel);

        // Uses the shared true/false/empty items; the empty choice removes clone.
        cloneCombo = new Combo(parent, SWT.READ_ONLY);
        cloneCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        initComboValues(cloneCombo);

        cloneCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                String value = cloneCombo.getText();

                // if text length is zero it is mean we should remove any exist
                // clone attribute
                if (value.length() == 0) {
                    model.getElement().removeAttribute("clone");
                } else {
                    model.getElement().setAttribute("clone", value);
                }
                // notify the model about the change
                model.firePropertyChange();

            }
        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#updateComposite(com.obnonor.designer.wizards.macro.model.AbstractModel)
     */
    public void updateComposite(AbstractModel model) {
        super.updateComposite(model);

        if (variableNameText != null) {
            String value = this.model.getElement().getAttribute("name");

            // SWT setText fires the modify listener above, which writes the same name back, or
            // removes it when empty, and fires a property change.
            variableNameText.setText(value);
        }
        if (cloneCombo != null) {
            String value = this.model.getElement().getAttribute("clone");

            // Only exactly "true" or "false" is shown; any other value, or a missing clone
            // attribute, shows the empty item.
            if (isBooleanValue(value)) {
                cloneCombo.setText(value);
            } else {
                cloneCombo.setText("");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#validate()
     */
    public boolean validate() {
        // An empty name fails with a message; otherwise the superclass clears any earlier message.
        if (variableNameText.getText().length() == 0) {
            errorMessage = "Please enter a variable Name";
            return false;
        }
        return super.validate();
    }

}

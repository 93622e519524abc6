package com.obnonor.designer.wizards.macro.composite;

import com.obnonor.designer.wizards.macro.model.AbstractModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for the wizard pages that edit one macro or XModify model; subclasses keep the model and
 * composite in step.
 */
public abstract class AbstractMacroComposite extends Composite {

    public enum CompositeTypeEnum{
        MACRO,
        XMODIFY
    }

    public AbstractMacroComposite(Composite parent){
        super(parent, SWT.NONE);
    }

    public abstract AbstractModel getModel();

    public abstract void setModel(AbstractModel model);

    public abstract CompositeTypeEnum getCompositeType();

    /**
     * This method is to update the composite when needed. i.e when the model is changed
     * @param model
     */
    public abstract void updateComposite(AbstractModel model);

    /**
     * Holds the message for the last failed validate call.
     */
    public abstract String getErrorMessage();

    public abstract boolean validate();

}

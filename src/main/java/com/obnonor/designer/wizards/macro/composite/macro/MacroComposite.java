package com.obnonor.designer.wizards.macro.composite.macro;

import com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.model.MacroModel;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract class, for UI macro property edit.
 * 
 */
public abstract class MacroComposite extends AbstractMacroComposite {

    /** Current model. */
    protected MacroModel model;

    /** Current macro type. */
    protected MacroTypeEnum type;

    /** The error message. */
    protected String errorMessage = null;

    /**
     * Constructor method.
     * <p>
     * 
     * @param parent
     *            Parent container.
     * @param type
     *            MacroTypeEnum.
     */
    public MacroComposite(Composite parent, MacroTypeEnum type) {
        super(parent);
        this.type = type;
        // initComposite runs from this constructor, before any subclass field initialisers and
        // constructor bodies, so subclasses must not depend on those in initComposite; model is
        // still null at this point.
        initComposite(this);
    }

    /**
     * Do init the composite.
     * <p>
     * 
     * @param parent
     */
    protected abstract void initComposite(Composite parent);

    /**
     * Validation will be done in sub class.
     * <p>
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#validate()
     */
    public boolean validate() {
        // validate clears the error flag on the model, which must already be set; subclasses check
        // their own rules first and fall back to this.
        model.setError(false);

        return true;
    }

    /**
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#getErrorMessage()
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#updateComposite(com.obnonor.designer.wizards.macro.model.AbstractModel)
     */
    public abstract void updateComposite(AbstractModel model);

    /**
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#setModel(com.obnonor.designer.wizards.macro.model.AbstractModel)
     */
    public void setModel(AbstractModel model) {
        // A null model is rejected here as well, because instanceof is false for null.
        if (!(model instanceof MacroModel)) {
            throw new IllegalArgumentException("model should be MacroModel");
        }
        this.model = (MacroModel) model;
    }

    /**
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#getCompositeType()
     */
    public CompositeTypeEnum getCompositeType() {
        return CompositeTypeEnum.MACRO;
    }

    /**
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#getModel()
     */
    public AbstractModel getModel() {
        return this.model;
    }
}

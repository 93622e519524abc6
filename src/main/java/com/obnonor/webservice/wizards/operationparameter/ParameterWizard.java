package com.obnonor.webservice.wizards.operationparameter;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDFragment;

/**
 * Wizard for creating a parameter for a WSDL service operation
 */
public class ParameterWizard extends Wizard {

    //
    // -------------------- Members --------------------
    //

    protected ParameterPage _page = null;
    protected IXSDFragment _ixsdFragment = null;
    protected String _value = ""; //$NON-NLS-1$


    //
    // -------------------- Constructors --------------------
    //

    /**
     * Creates the wizard for the given fragment
     *
     */
    public ParameterWizard(IXSDFragment ixsdFrag) {
        super();
        _ixsdFragment = ixsdFrag;
    }


    //
    // -------------------- Public Methods --------------------
    //

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        this.setWindowTitle("Add Operation Parameter"); //$NON-NLS-1$

        // The page is created here, so setValue on the wizard must happen before addPages for the
        // initial value to reach the page.
        _page = new ParameterPage("ParameterPage", _ixsdFragment); //$NON-NLS-1$
        _page.setValue(_value);
        addPage(_page);
    }

    /*
     * (non-Javadoc)
     * Store the value obtained from the page.
     * @see org.eclipse.jface.wizard.IWizard#performFinish() 
     */
    public boolean performFinish() {
        // Reads the widget text while the page controls still exist; after the wizard closes only
        // the stored copy remains.
        _value = _page.getValue();
        return true;
    }

    /**
     * Return the parameter value
     * @return String the parameter value
     */
    public String getValue() {
        return _value;
    }
    
    /**
     * Set the parameter value
     */
    public void setValue( String value ) {
        _value = value;
    }

}/* end of ParameterWizard */

/*
 * Builds a wizard page that edits one XSD fragment's value and shows a read-only summary of its
 * type and occurrence bounds, then reads the entered value back. The editor depends on the
 * fragment kind: a read-only combo of enumeration options, an editable combo for fixed-value
 * fragments, or a multi-line text box for anything else. setValue must be called before
 * createControl, because the initial value is only copied into the widget while the controls are
 * built. getValue must be called after createControl, since it reads whichever widget was created.
 */
package com.obnonor.webservice.wizards.operationparameter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.XSDToFragmentConfiguration;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDSimpleAtomicEnumFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDSimpleAtomicFixFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.util.OptionVector;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.util.XSDTypeDefinitionUtil;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Prompts the user for information to create a parameter for
 * a WSDL service operation
 */
public class ParameterPage extends WizardPage {

    //
    // -------------------- Members --------------------
    //

    private Text _value = null;
    /**
     * Created only for enumeration and fixed-value fragments; when it is non-null, getValue reads
     * from the combo.
     */
    private Combo _combo = null;
    private Button _parameterize = null;

    protected IXSDFragment _ixsdFragment = null;
    /**
     * Text copied into the editor by createControl, empty until setValue supplies one; enumeration
     * fragments ignore it and take their selection from the fragment's stored parameter values.
     */
    protected String _initialValue = ""; //$NON-NLS-1$


    //
    // -------------------- Constructors --------------------
    //

    protected ParameterPage(String name, IXSDFragment frag) {
        super(name);
        _ixsdFragment = frag;
    }

    
    //
    // -------------------- Public Methods --------------------
    //
    
    public String getValue() {
        // Reads the combo for enumeration fragments and for any fragment that got a combo (the
        // fixed-value case); otherwise reads the multi-line text box, which exists only after
        // createControl has run.
        if(_ixsdFragment instanceof XSDSimpleAtomicEnumFragment || _combo != null) {
            return _combo.getText();
        }
        else {
            return _value.getText();
        }
        
    }
    
    /**
     * Only stores the value; it reaches a widget when createControl builds it, so a call after
     * that has no visible effect.
     */
    public void setValue(String value) {
        _initialValue = value;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        
        // apply page level properties
        setMessage("Fill in the parameter information using the fields."); //$NON-NLS-1$
        setTitle("Parameter Information");                                   //$NON-NLS-1$
        
        // create the panel
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));

        // the panel has the following four areas
        // a value area
        // a param area
        // an occurrence area
        // a symantic information area
            
        // value area
        Label label = new Label(panel, SWT.NONE);
        label.setText("Value");
        
        // Supplies the minimum and maximum occurrence counts, used both by the enumeration loop
        // below and by the summary labels.
        XSDToFragmentConfiguration con = _ixsdFragment.getXSDToFragmentConfiguration();
        
        System.out.println("ParameterPage.createControl = " + _ixsdFragment ); //$NON-NLS-1$
        
        if(_ixsdFragment instanceof XSDSimpleAtomicEnumFragment) {
            _combo = new Combo( panel,  SWT.BORDER | SWT.READ_ONLY);
            _combo.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
            
            OptionVector optionV = ((XSDSimpleAtomicEnumFragment)_ixsdFragment).getOptionVector();
            
            // Walks each occurrence index below maxOccurs and reads the fragment's stored value
            // for it; whenever an option equals that value the combo text is set, so a match at a
            // later index replaces one found earlier.
            for(int i = 0; i < con.getMaxOccurs(); i++) {
                String id = _ixsdFragment.getID();
                String value = _ixsdFragment.getParameterValue(id, i);
                
                for(int j = 0; j < optionV.size(); j++) {
                    String option = optionV.getValue(j);

                    _combo.add( option);
                 
                    if (option.equals(value))
                    {
                        _combo.setText(option ); 
                    }
                }  
            }
        }
        else if(_ixsdFragment instanceof XSDSimpleAtomicFixFragment){
            
            XSDSimpleAtomicFixFragment fix = (XSDSimpleAtomicFixFragment) _ixsdFragment;
            // Without READ_ONLY the user can type a value instead of picking one.
            _combo = new Combo( panel,  SWT.BORDER);
            _combo.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
            
            _combo.setText(_initialValue );
        }
        else {
            _value = new Text(panel, SWT.MULTI | SWT.BORDER);
            // FILL_BOTH lets the multi-line box take the remaining space, while the combos only
            // fill horizontally.
            _value.setLayoutData(new GridData(GridData.FILL_BOTH));
            _value.setText( _initialValue);
        }
        
        // param area
        _parameterize = new Button(panel, SWT.CHECK);
        _parameterize.setText("Value will be a parameter");
        
        // occurence area the minOccurence and maxOccurence
        label = new Label(panel, SWT.NONE);
        // An empty label with a 10-pixel height hint acts as vertical spacing between the check
        // box and the summary group.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 10;
        label.setLayoutData(gd);
        
       Group symantic = new Group(panel, SWT.H_SCROLL | SWT.SHADOW_OUT | SWT.MULTI);
       symantic.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
       symantic.setText("Symantic Information");
       // Two columns pair each caption label with its value label.
       symantic.setLayout(new GridLayout(2, false));

       // The cast requires the fragment's type definition to be a simple type; any other type
       // throws ClassCastException here.
       XSDSimpleTypeDefinition xstd = (XSDSimpleTypeDefinition) _ixsdFragment.getXSDTypeDefinition();
       XSDTypeDefinition builtInType =  XSDTypeDefinitionUtil.resolveToXSDBuiltInTypeDefinition(xstd);
       // Falls back to the type's own name when no built-in type can be resolved.
       String typeName = (builtInType != null) ? builtInType.getName() : xstd.getName();
       
       label = new Label(symantic, SWT.NONE);
       label.setText("Type: ");
       
       label = new Label(symantic, SWT.NONE);
       label.setText(typeName);

       // min occurance
       int minOccurence = con.getMinOccurs();
       
       // min occurance
       label = new Label(symantic, SWT.NONE);
       label.setText("Minimum Occurences: ");
       
       label = new Label(symantic, SWT.NONE);
       label.setText(Integer.toString(minOccurence));
       
       // max occurence
       int maxOccurence = con.getMaxOccurs();
       
       // max occurence
       label = new Label(symantic, SWT.NONE);
       label.setText("Maximum Occurences: ");
       
       label = new Label(symantic, SWT.NONE);
       label.setText(Integer.toString(maxOccurence));
        
        // set the control
        setControl(panel);
    }

}/* end of ParameterPage */

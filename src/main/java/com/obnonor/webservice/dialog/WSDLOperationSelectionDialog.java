/*
 * Lets the user give a WSDL location, load it, and pick one operation through a cascade of
 * service, binding and operation lists. "Go" loads the WSDL into the WST explorer data model and
 * lists its services. Selecting a service lists its bindings, selecting a binding lists its
 * operations as radio buttons, and the first service and first binding are selected automatically.
 * Every rebuild clears any chosen operation, so validate enables OK only after a location is
 * entered and an operation radio button is clicked. After each change the shell height is adjusted
 * by the change in preferred height.
 */
package com.obnonor.webservice.dialog;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.wsdl.WSDLException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.ws.internal.datamodel.BasicModel;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;

/**
 * Creates Dialog for Selecting the WSDL Service/Binding/Operation
 */
public class WSDLOperationSelectionDialog extends TitleAreaDialog {
	
	private Text location;
	private Button browseButton;
	private Group operations;
	private Group serviceGroup;
	private Table serviceList;
	private Group bindingGroup;
	private Table bindingList;
	
	/**
	 * Set only by clicking an operation radio button; cleared whenever the service or operation
	 * lists are rebuilt, and read by callers after OK.
	 */
	private WSDLOperationElement operationSelected = null;
    protected Logger log = LogFactory.getLog(WSDLOperationSelectionDialog.class.getName());


	/**
	 * Constructor for WSDLOperationSelectionDialog.
	 * @param parentShell
	 */
	public WSDLOperationSelectionDialog(Shell parentShell) {
		super(parentShell);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		final Composite composite = new Composite(parent,SWT.NONE);

		// Two columns: the location field and Browse share a row, Go starts the next row, and each
		// list group spans both columns.
		GridLayout layout = new GridLayout(2,false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        composite.setLayout(layout);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL
                | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        composite.setLayoutData(gridData);
        
	    Label wsdlLocation = new Label(composite,SWT.NONE);
	    wsdlLocation.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,2,1));
	    wsdlLocation.setText("WSDL Location:");

	    location = new Text(composite,SWT.BORDER);
	    location.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });
	    GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
	    gridData3.widthHint = 300;
        location.setLayoutData(gridData3);
        
	    browseButton = new Button(composite,SWT.NONE);
	    browseButton.setText("Browse...");
	    browseButton.addSelectionListener(new SelectionAdapter(){
	        public void widgetSelected(SelectionEvent e) {
		        IProject project = IDEHelper.getActiveProject();
				IFile file = FileDialogWizard.chooseFile(new String[] {"wsdl"}, project, false);
				 if(file == null) {
				 	return;
				 }
	            // The workspace file is converted to an absolute OS path and then to a file: URI
	            // string, which is what the location field then holds.
	            String fileName = file.getLocation().toOSString();
	            fileName = new File(fileName).toURI().toString();
	            location.setText(fileName);
	        }
	    });  
        
	    Button goButton = new Button(composite,SWT.NONE);
	    goButton.setText("Go");
	    goButton.addSelectionListener(new SelectionAdapter(){
	        public void widgetSelected(SelectionEvent e) {
	            String fileName = location.getText();
	            // Heights are measured before and after the reload. An unchanged preferred height
	            // only triggers a relayout; otherwise the shell keeps its width and changes height
	            // by the difference, e.g. preferred 400 to 520 turns a 450-high shell into 570.
	            Point size = getShell().getSize();
		        Point p = getShell().computeSize(SWT.DEFAULT,SWT.DEFAULT);
		        updateServices(composite,fileName);
		        validate();
		        Point newp = getShell().computeSize(SWT.DEFAULT,SWT.DEFAULT);
		        
		        if(newp.y==p.y) {
			        getShell().layout(true,true);
			    } else {
			        getShell().setSize(new Point(size.x,(size.y+(newp.y - p.y))));
			    }
	        }
	    });
	    
        createGroups(composite);		
		return composite;
	}
	
	
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled because no operation can be chosen yet; validate handles it from here
		// on.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}
	
	private void updateServices(final Composite composite,String wsdlLocation) {
	    
	    // clear state
	    operationSelected = null;
	    
	    // Only the table is replaced; the service group is created once and reused, so its
	    // position in the layout stays fixed.
	    if(serviceList != null && !serviceList.isDisposed()) {
	        serviceList.dispose();
	    }
	    
        if(serviceGroup == null || serviceGroup.isDisposed()) {
            serviceGroup = new Group(composite,SWT.NONE);
    	    serviceGroup.setText("WSDL Services");
    	    serviceGroup.setLayout(new GridLayout());
    	    GridData gridDataG = new GridData(SWT.FILL,SWT.TOP,true,false,2,1);
    	    serviceGroup.setLayoutData(gridDataG);
        }
	    
    	serviceList = new Table(serviceGroup,SWT.NONE);
    	GridData listGridData = new GridData(GridData.FILL_BOTH);
    	serviceList.setLayoutData(listGridData);
    	serviceList.addSelectionListener(new SelectionAdapter(){
    	    public void widgetSelected(SelectionEvent evt){
    	        Point size = getShell().getSize();
    	        Point p = getShell().computeSize(SWT.DEFAULT,SWT.DEFAULT);
    	        // A selection event here implies one selected item, whose data holds the service
    	        // element stored when the table was filled.
    	        updateBindings(composite,(WSDLServiceElement)serviceList.getSelection()[0].getData());
    	        validate();
    	        Point newp = getShell().computeSize(SWT.DEFAULT,SWT.DEFAULT);
    	        
    	        if(newp.y==p.y) {
			        getShell().layout(true,true);
			    } else {
			        getShell().setSize(new Point(size.x,(size.y+(newp.y - p.y))));
			    }
    	    }
    	});
    	
    	// A null or blank location leaves the new service table empty, as at dialog creation.
    	if(wsdlLocation != null && wsdlLocation.trim().length()>0) {
    	    BasicModel model = new BasicModel("wsdlModel");	     
            WSDLElement ele = new WSDLElement(wsdlLocation,model,wsdlLocation); 
            
            try {
                // Messages returned by loadWSDL are only logged and the model is still built; a
                // WSDLException logs and returns with the service table left empty.
                Vector err = ele.loadWSDL();
                if(err.size()>0) {
	                for(int i=0; i<err.size(); i++) {
	                    log.error((String)err.elementAt(i));
	                }
	            }
            } catch (WSDLException e) {
                log.exception(e);
                return;
            }
            ele.buildModel();
            Enumeration ee = ele.getElements("relWSDLService");
	     
            while(ee.hasMoreElements()){
	            WSDLServiceElement se = (WSDLServiceElement)ee.nextElement();
	            TableItem item = new TableItem(serviceList,SWT.NONE);
	            item.setText(se.getName());
	            item.setData(se);
	        }
	     
	        // Selecting the first service in code cascades to the bindings and the first binding's
	        // operations, but no operation is chosen, so OK stays disabled.
	        if(serviceList.getItemCount()>0){
	            serviceList.select(0);
	            TableItem item = serviceList.getItem(0);
	            updateBindings(composite,(WSDLServiceElement)item.getData());
	        }    	
    	}	
	}
	
	/**
	 * Mirrors updateServices one level down: the group is reused, the table is replaced, and a
	 * null service leaves it empty.
	 */
	private void updateBindings(final Composite composite,WSDLServiceElement service) {
	    
	    if(bindingList != null && !bindingList.isDisposed()) {
	        bindingList.dispose();
	    }	     

        if(bindingGroup == null || bindingGroup.isDisposed()) {
		    bindingGroup = new Group(composite,SWT.NONE);
		    bindingGroup.setText("WSDL Bindings");
		    bindingGroup.setLayout(new GridLayout());
		    GridData gridDataG2 = new GridData(SWT.FILL,SWT.TOP,true,false,2,1);
		    bindingGroup.setLayoutData(gridDataG2);
        }
	    
	    bindingList = new Table(bindingGroup,SWT.NONE);
		GridData listGridData2 = new GridData(GridData.FILL_BOTH);
		bindingList.setLayoutData(listGridData2);
		bindingList.addSelectionListener(new SelectionAdapter(){
		    public void widgetSelected(SelectionEvent evt){
		        Point size = getShell().getSize();
    	        Point p = getShell().computeSize(SWT.DEFAULT,SWT.DEFAULT);
		        TableItem item = bindingList.getSelection()[0];
		        updateOperations(composite,(WSDLBindingElement)item.getData());
		        validate();
		        Point newp = getShell().computeSize(SWT.DEFAULT,SWT.DEFAULT);
		        
		        if(newp.y==p.y) {
			        getShell().layout(true,true);
			    } else {
			        getShell().setSize(new Point(size.x,(size.y+(newp.y - p.y))));
			    }
		    }
		});

		if(service != null) {
			Enumeration ee = service.getElements("relWSDLBinding");
			
			while(ee.hasMoreElements()){
			    WSDLBindingElement be = (WSDLBindingElement)ee.nextElement();
			    TableItem item = new TableItem(bindingList,SWT.NONE);
				item.setText(be.getName());
				item.setData(be);
			}
			if(bindingList.getItemCount()>0){
			    bindingList.select(0);
				TableItem item = bindingList.getItem(0);
				updateOperations(composite,(WSDLBindingElement)item.getData());
			}
		}	 
	}
	
	/**
	 * The whole group is disposed and recreated because the radio buttons are its direct children;
	 * recreating it appends it last in the composite, which keeps it below the bindings.
	 */
	private void updateOperations(Composite composite, WSDLBindingElement binding){
	     
	    operationSelected = null;
	    if(operations != null && !operations.isDisposed()) {
	        operations.dispose();
	    }
	    
	    if(operations == null || operations.isDisposed()) {
	        operations = new Group(composite,SWT.NONE);
	        operations.setText("WSDL Operations");
			operations.setLayout(new GridLayout());
			GridData gridDataO = new GridData(SWT.FILL,SWT.FILL,true,true,2,1);
			operations.setLayoutData(gridDataO);
	    }	     
	     
	    if(binding != null) {
			Enumeration ee = binding.getElements("relWSDLOperation");
	     
			while(ee.hasMoreElements()){
			    final WSDLOperationElement we = (WSDLOperationElement)ee.nextElement();
			    // Radio buttons sharing this group are mutually exclusive, so at most one
			    // operation can be selected at a time.
			    Button button = new Button(operations,SWT.RADIO);
			    button.setText(we.getName());
			    button.setData(we);
	            button.addSelectionListener(new SelectionAdapter(){
	                public void widgetSelected(SelectionEvent e) {
	                    operationSelected = we;
	                    validate();
	                }
	            });

			}
	    }	     
	}
	
	 /**
	  * The location check comes first, so its message wins when both fail. getButton is used
	  * unguarded; every caller is a listener that fires after the button bar exists.
	  */
	 private boolean validate(){
		 String fileName = location.getText();
		 if (fileName.trim().length() == 0) {
			 setErrorMessage("Please Enter Valid WSDL Location.");
			 getButton(IDialogConstants.OK_ID).setEnabled(false);
			 return false;
		 }
		 
		 if(operationSelected == null){
			 setErrorMessage("Please Select One WSDL Operation.");
			 getButton(IDialogConstants.OK_ID).setEnabled(false);
			 return false;
		 }
		 
		 setErrorMessage(null);
		 getButton(IDialogConstants.OK_ID).setEnabled(true);
		 return true;
	 }
	
	/**
	 * Creates the three empty groups in this order so they stack services, bindings, operations
	 * from top to bottom.
	 */
	private void createGroups(final Composite composite){
	    updateServices(composite,null);
	    updateBindings(composite,null);
	    updateOperations(composite,null);
	}

	/* (non-Javadoc)
     * @return WSDLOperationElement the selected operation
     */
	public WSDLOperationElement getOperationSelected() {
		// Null unless an operation was clicked in the list currently shown.
		return operationSelected;
	}

}

/*
 * Provides the WSDL selection panel: a location field feeding three cascaded combos of services,
 * bindings and operations. Each update method clears its combo, adds element names and stores each
 * element under its name with setData. It then selects the first entry and fires a synthetic
 * Selection event, so that combo's listener runs the next level. One location change thus ripples
 * down to the first operation and notifies operation listeners. Location listeners are notified
 * afterwards. Both listener lists reject duplicates and are called in registration order.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.FileDialogWizard;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.wsdl.WSDLException;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.ws.internal.datamodel.BasicModel;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;

/**
 * Composite for entering WSDL information -- used by wizard to create Soap Request
 */
public class WSDLSettingComposite extends Composite {
	
	private Text wsdlLocationText;
	public Combo serviceCombo;
	public Combo bindingCombo;
	public Combo operationCombo;
	
	
	/**
	 * Cleared by updateOperations and set by the operation combo or setOperationSelected.
	 */
	private WSDLOperationElement operationSelected= null; // selected operation element
	/**
	 * Set only when the binding combo fires a selection, so it keeps its last value while the
	 * bindings are cleared.
	 */
	private WSDLBindingElement bindingSelected= null; // selected binding element	

	private List<IWSDLLocationChangeListener> wsdlLocationChangeListeners = new LinkedList<IWSDLLocationChangeListener>();
	private List<IOperationSelectionListener> operationSelectionListeners = new LinkedList<IOperationSelectionListener>();
	
	public WSDLSettingComposite(Composite parent, int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 20;
		setLayout(gridLayout);
		setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lbl= new Label(this, SWT.NONE);
		lbl.setText("WSDL Location");
		lbl.setLayoutData(new GridData());
		
		wsdlLocationText= new Text(this, SWT.BORDER);
		// Runs on every keystroke, so each edit of a non-blank location reloads and reparses the
		// WSDL.
		wsdlLocationText.addModifyListener(new ModifyListener () {
			public void modifyText(ModifyEvent e) {
				fireWSDLLocationChanged();
			}});
		wsdlLocationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button browseBtn= new Button(this, SWT.NONE);
		browseBtn.setLayoutData(new GridData());
		browseBtn.setText("Browse...");
		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IFile f= FileDialogWizard.chooseFile(new String[]{"wsdl"}, IDEHelper.getActiveProject(), false);
				if (f != null) {
					// Setting the text fires the modify listener, so picking a file reloads the
					// services at once.
					String loc= "file:///" + f.getLocation().toOSString();
					wsdlLocationText.setText(loc);
				}
			}});
			
		lbl= new Label(this, SWT.NONE);
		lbl.setText("WSDL Services");
		lbl.setLayoutData(new GridData());
		
		serviceCombo= new Combo(this, SWT.NONE);
		serviceCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		serviceCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The lookup goes by the visible name, so with duplicate names the later setData
				// wins and both entries map to the last element.
				WSDLServiceElement service= (WSDLServiceElement)serviceCombo.getData(serviceCombo.getText());
				updateBindings(service);
			}});
		
		lbl= new Label(this, SWT.NONE);
		lbl.setText("WSDL Bindings");
		lbl.setLayoutData(new GridData());
		
		bindingCombo= new Combo(this, SWT.NONE);
		bindingCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		bindingCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				bindingSelected= (WSDLBindingElement)bindingCombo.getData(bindingCombo.getText());
				updateOperations(bindingSelected);
			}});
		
		
		lbl= new Label(this, SWT.NONE);
		lbl.setText("WSDL Operations");
		lbl.setLayoutData(new GridData());
		
		// Read-only, so only listed operations can be chosen.
		operationCombo= new Combo(this, SWT.READ_ONLY);
		operationCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		operationCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				operationSelected= (WSDLOperationElement)operationCombo.getData(operationCombo.getText());
				fireOperationSelectionChanged(operationSelected);
			}});
			
		// These null calls clear all three combos without firing any selection, since only a
		// non-empty combo fires.
		updateServices(null);		
		updateBindings(null);
		updateOperations(null);
	}
	
	public void updateWSDLLocation(String str) {
		// A null or blank value is ignored and the field keeps its current text.
		if (str == null || str.trim().length() <= 0) return;
		this.wsdlLocationText.setText(str);
	}
	
	public String getWSDLLocation() {
		// Returns null once the text widget is disposed.
		if (wsdlLocationText == null || wsdlLocationText.isDisposed()) return null;
		return wsdlLocationText.getText();
	}
	
	public void fireWSDLLocationChanged() {
		String str= wsdlLocationText.getText();
		// A blank location returns early, so the combos keep their old contents and no listener is
		// told.
		if (str.trim().length()<= 0) return;
		// Operation listeners hear about the first operation through this cascade before the
		// location listeners below are notified.
		updateServices(str);
		// Relayouts all descendants after the combo contents change.
		layout(true, true);
		
		Iterator it= wsdlLocationChangeListeners.iterator();
		while (it.hasNext()) {
			IWSDLLocationChangeListener l= (IWSDLLocationChangeListener)it.next();
			l.wsdlLocationChanged(str);
		}
	}
	
	private void updateServices(String wsdlLoc) {
		if (serviceCombo != null && !serviceCombo.isDisposed()) {
			serviceCombo.removeAll();
		}
		if (wsdlLoc == null || wsdlLoc.trim().length() == 0) return;
		
		// Parse wsdl
		WSDLElement loadedWSDL= new WSDLElement(wsdlLoc, new BasicModel("wsdlModel"), wsdlLoc);
		
		// When loading fails the service combo stays empty and no selection cascades, so the
		// binding and operation combos are not refreshed.
		try {
			loadedWSDL.loadWSDL();
		} catch (WSDLException e) {
			return;
		}
		
		loadedWSDL.buildModel();
		
		Enumeration serviceElements = loadedWSDL.getElements("relWSDLService");
		while (serviceElements.hasMoreElements()) {
			WSDLServiceElement service = (WSDLServiceElement)serviceElements.nextElement();			
			String serviceName= service.getName();
			serviceCombo.add(serviceName);
			serviceCombo.setData(serviceName, service);
		}
		if (serviceCombo.getItemCount() > 0) {
			serviceCombo.select(0);
			// A blank Event runs the selection listener just as a user pick would, which fills the
			// bindings.
			serviceCombo.notifyListeners(SWT.Selection, new Event());
		}
	}	
	
	private void updateBindings(WSDLServiceElement service) {
    	if (bindingCombo != null && !bindingCombo.isDisposed()) {
    		bindingCombo.removeAll();
    	}
		if (service == null) return;
		
		Enumeration bindingElements = service.getElements("relWSDLBinding");
		while (bindingElements.hasMoreElements()) {
			WSDLBindingElement bindingElement = (WSDLBindingElement)bindingElements.nextElement();
			String bindingName= bindingElement.getName();
			// Only bindings whose type is 0 are listed, the same filter findWSDLOperationElement
			// applies.
			if (bindingElement.getBindingType() == 0) {
				bindingCombo.add(bindingName);
				bindingCombo.setData(bindingName, bindingElement);
			}
		}
		if (bindingCombo.getItemCount() > 0) {
			bindingCombo.select(0);
			bindingCombo.notifyListeners(SWT.Selection, new Event());
		}
    }	
    
	private void updateOperations(WSDLBindingElement binding){ //extracting the operation list and adding to operation combo
    	// Cleared before refilling, so a binding with no operations leaves it null, though no
    	// listener is notified in that case.
    	operationSelected= null;
    	if (operationCombo != null && !operationCombo.isDisposed()) {
    		operationCombo.removeAll();
    	}
		if (binding == null) return;
		
		Enumeration operationElements = binding.getElements("relWSDLOperation");
		while(operationElements.hasMoreElements()){
			WSDLOperationElement operationElement = (WSDLOperationElement)operationElements.nextElement();
			String operationName= operationElement.getName();
			operationCombo.add(operationName);
			operationCombo.setData(operationName, operationElement);
		}
		if (operationCombo.getItemCount() > 0) {
			operationCombo.select(0);
			// Triggers the operation combo listener, which stores the element and notifies
			// operation listeners.
			operationCombo.notifyListeners(SWT.Selection, new Event());
		}
    }

    public WSDLOperationElement getOperationSelected() {
		return operationSelected;
	}
    
    /**
     * A listener already present by equals is not added twice.
     */
    public void addOperationSelectonListener(IOperationSelectionListener l) {
    	if (!operationSelectionListeners.contains(l))
    		operationSelectionListeners.add(l);
    }
    
    /**
     * Passes the operation as given, so setOperationSelected(null) sends null to each listener.
     */
    public void fireOperationSelectionChanged(WSDLOperationElement operation) {
    	Iterator it= operationSelectionListeners.iterator();
    	while (it.hasNext()) {
    		IOperationSelectionListener l= (IOperationSelectionListener)it.next();
    		l.operationSelected(operation);
    	}
    }
    
    public void addWSDLLocationChangeListener(IWSDLLocationChangeListener l) {
    	if (!wsdlLocationChangeListeners.contains(l))
    		wsdlLocationChangeListeners.add(l);
    }	

    /**
     * Loads the WSDL afresh, without touching the widgets, and walks services, then type-0
     * bindings, then operations in order. It returns the first operation whose name equals
     * methodName exactly, so the first binding wins when several share a name. It gives null for a
     * blank location, a load failure or no match.
     */
    public static WSDLOperationElement findWSDLOperationElement(String wsdlLoc, String methodName) {
    	if (wsdlLoc == null || wsdlLoc.trim().length() <= 0) return null;
    	
		// Parse wsdl
		WSDLElement loadedWSDL= new WSDLElement(wsdlLoc, new BasicModel("wsdlModel"), wsdlLoc);
		
		try {
			loadedWSDL.loadWSDL();
		} catch (WSDLException e) {
			return null;
		}
		
		loadedWSDL.buildModel();
		
		Enumeration serviceElements = loadedWSDL.getElements("relWSDLService");
		while (serviceElements.hasMoreElements()) {
			WSDLServiceElement serviceElement= (WSDLServiceElement)serviceElements.nextElement();
			
			
		    Enumeration bindingElements = serviceElement.getElements("relWSDLBinding");
		    while (bindingElements.hasMoreElements()) {
		    	WSDLBindingElement bindingElement = (WSDLBindingElement)bindingElements.nextElement();
		    	if (bindingElement.getBindingType() != 0) continue;
		       
		    	for (Enumeration eop= bindingElement.getElements("relWSDLOperation");eop.hasMoreElements();) {
		    		WSDLOperationElement operationElement = (WSDLOperationElement)eop.nextElement();
		    		if (operationElement.getName().equals(methodName)) {
		    			return operationElement;
		    		}
		    	}
		    }
		}
    	return null;
    }
    

	/**
	 * Leaves the operation combo unchanged, so its text can differ from the stored operation, but
	 * listeners are still notified.
	 */
	public void setOperationSelected(WSDLOperationElement op) {
		this.operationSelected= op;
		fireOperationSelectionChanged(op);
	}
	
	public WSDLBindingElement getBindingSelected() {
		return bindingSelected;
	}	

    /**
     * Called with the newly chosen operation each time one is picked or set.
     */
    public interface IOperationSelectionListener {
    	public void operationSelected(WSDLOperationElement operation);
    }
    
    /**
     * Called with the non-blank location text after the services have been reloaded.
     */
    public interface IWSDLLocationChangeListener {
    	public void wsdlLocationChanged(String wsdlLocation);
    }
}

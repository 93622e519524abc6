/*
 * Asks for a managed client object id and picks its class from a read-only list. setMCOClasses and
 * setSelectedClassName must be called before the page control is created, because createControl
 * iterates the class vector and sets the combo text from the selected name. The page counts as
 * complete only while the id field is non-empty.
 */
package com.obnonor.designer.wizards;

import java.util.Vector;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MCOTagDialog extends Wizard{
	
	MCOTagDialogWizardPage _page = null;
	/**
	 * Supplies the combo entries; it must be non-null by the time the page builds its controls.
	 */
	Vector<String> _mcoClasses = null;
	String _selectedClassName = null;
	
	public MCOTagDialog() {
		super();
		setWindowTitle("Managed Client Object Tag");
	}
	
	public void addPages() {
		this._page = new MCOTagDialogWizardPage("MCOTagDialogWizardPage");
		this.addPage(_page);
	}
	
	
	public boolean performFinish() {
		return false;
	}

	public void setMCOClasses(Vector<String> classes) {
		this._mcoClasses = classes;
	}
		
	/**This will set the "selected class"*/
	public void setSelectedClassName(String name) {
		this._selectedClassName = name;
	}
	
	public class MCOTagDialogWizardPage extends WizardPage {

		private Text _id 			= null;
		private Combo _className 	= null;
		
		protected MCOTagDialogWizardPage(String pageName) {
			super(pageName);
			setTitle("Managed Client Object Tag Title");
			setDescription("Managed Client Object Tag Description.");
		}

		public void createControl(Composite parent) {
			
			Composite container = new Composite(parent, SWT.NONE);

			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			container.setLayout(layout);
			
			Label label = new Label(container, SWT.NONE);
			label.setText("Managed Client Object ID:");
			_id = new Text(container, SWT.BORDER);
			_id.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			_id.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					
					String id = _id.getText();
					
					if(isMcoIdValid(id) == false) {
						updateStatus("Please enter a valid MCO id");
					}
					else {
						updateStatus(null);
					}
				}
			});
						
			label = new Label(container, SWT.NONE);
			label.setText("Class name:");
			_className = new Combo(container, SWT.READ_ONLY);
			_className.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			// Adds the classes in vector order, which becomes the drop-down order.
			for(int i=0; i<_mcoClasses.size(); i++) {
				_className.add(_mcoClasses.elementAt(i));
			}
			
			// On a read-only combo, the text only takes effect as a selection of a matching list
			// entry.
			_className.setText(_selectedClassName);
			
			// The id field starts empty, so the page opens incomplete with this error until
			// something is typed.
			updateStatus("Please enter a valid MCO id");
			setControl(container);
		}
		
		private static final String ENTER_VALID_MCO_ID = "Please enter a valid MCO id";
		
		private void updateStatus(String message) {
			setErrorMessage(message);
			// A null message means valid: it clears the error and marks the page complete in one
			// step.
			setPageComplete(message == null);
		}
		
		/**
		 * Only null or empty ids are rejected; an id made of spaces counts as valid here.
		 */
		private boolean isMcoIdValid(String id) {
			boolean result = true;
			if(id == null || id.length() == 0)
				result = false;
			
			return result;
		}
	}
}

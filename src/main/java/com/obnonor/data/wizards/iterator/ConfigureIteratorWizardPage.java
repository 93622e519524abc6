/*
 * Lets the user name a data iterator and pick its binding type, writing each choice into the
 * shared IteratorModel and showing the resulting tag in a read-only preview. createControl builds
 * the name, type and preview areas in that order. Each edit stores an attribute, rebuilds the
 * preview and revalidates. Each time the page is shown, setVisible takes the data source from the
 * previous page when that page is not the select-data-source page, fills the name once, then
 * validates. Next is enabled only while no error message is set.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConfigureIteratorWizardPage extends WizardPage 
{
	private final static String PAGE_NAME = "CreateIteratorConfigureWizardPage";
	
	//UI
	private Text nameText;
	private Text previewText;

	//Data 
	private IteratorModel iteratorModel;
	/**
	 * Cleared on the first show, so the name field is filled only once and later visits keep what
	 * the user typed.
	 */
	private boolean isFirstVisible = true;
	
	public ConfigureIteratorWizardPage(IteratorModel iteratorModel) 
	{
		super(PAGE_NAME);
		setTitle("Configure the iterator");
		setDescription("Configure the iterator you want to create.");
		this.iteratorModel = iteratorModel;
	}

	@Override
	public void createControl(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createNameControl(container);
		createTypeControl(container);
		createPreviewControl(container);
		
		setControl(container);
	}
	
	private void createNameControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false));
		
		Label label = new Label(container,SWT.LEFT);
		label.setText("Name");
		SWTUtil.setBold(label);
		
		nameText = new Text(container,SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false));
		nameText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) 
			{
				// The model gets the trimmed name on every keystroke, and the preview and error
				// state follow at once.
				iteratorModel.setIteratorAttribute("name",nameText.getText().trim());
				updatePreview();
				validatePage();
			}
		});
	}
	
	private void createTypeControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false));
		
		Label label = new Label(container, SWT.LEFT);
		label.setText("Select Binding Type");
		SWTUtil.setBold(label);
		
		Button  oneTime = new Button(container, SWT.RADIO);
		oneTime.setText("One Time - data will be bound only once and the binding discarded");
		oneTime.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false));
		oneTime.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// SWT sends a selection event to the radio being deselected as well as the one
				// being selected, so only the button that is now on writes the type.
				if(((Button)e.widget).getSelection())
				{
					iteratorModel.setIteratorAttribute("type","ONE_TIME");
					updatePreview();
					validatePage();
				}
					
			}
		});
		Button oneWay = new Button(container, SWT.RADIO);
		oneWay.setText("One Way - data will be automatically updated whenever the data source changes");
		oneWay.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false));
		oneWay.setData("ONE_WAY");
		oneWay.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				if(((Button)e.widget).getSelection())
				{
					iteratorModel.setIteratorAttribute("type","ONE_WAY");
					updatePreview();
					validatePage();
				}
			}
		});
		
		// In edit mode, an existing type of "ONE_WAY" keeps that radio, and any other value falls
		// back to ONE_TIME. setSelection does not fire the listeners, so the type is written to
		// the model here directly. previewText does not exist yet at this point, so the preview is
		// first filled in setVisible.
		if(iteratorModel.isEditing() 
				&& iteratorModel.getSelectedElement().getAttribute("type").equals("ONE_WAY"))
		{
			oneWay.setSelection(true);
			iteratorModel.setIteratorAttribute("type","ONE_WAY");
		}
		else
		{
			oneTime.setSelection(true);
			iteratorModel.setIteratorAttribute("type","ONE_TIME");
		}
	}

	private void createPreviewControl(Composite parent)
	{
		Composite container = new Composite(parent,SWT.NONE);
		container.setLayout(new GridLayout());
		GridData layoutData = new GridData(SWT.FILL,SWT.FILL,true,true);
		layoutData.verticalIndent = 20;
		container.setLayoutData(layoutData);
		
		Label label = new Label(container,SWT.LEFT);
		label.setText("Iterator Tag");
		label.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		SWTUtil.setBold(label);
		
		previewText = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		previewText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		SWTUtil.autoHideVerticalScrollBar(previewText);
	}

	private void updatePreview()
	{
		previewText.setText(iteratorModel.getPreview());
	}
	
	private String getDefaultName()
	{
		// With dataSource "orders", this gives "orders_iterator". If that id is taken, it tries
		// "orders_iterator1", then "orders_iterator2", and so on until a free id is found.
		String base = iteratorModel.getIteratorAttribute("dataSource") + "_" + "iterator";
		String result = base;
		List<String> existedIds = DataUtil.getExistedDataIteratorId();
		int count = 1;
		
		while(existedIds != null 
				&& !existedIds.isEmpty() 
				&& existedIds.contains(result))
		{
			result = base + (count++);
		}
		
		return result;
	}
	
	protected void validatePage() 
	{
		String name = nameText.getText();
		// A null, empty or whitespace-only name gets the fill-in error.
		if(name != null && name.trim().length() > 0)
		{
			List<String> existedIterators = DataUtil.getExistedDataIteratorId();
			// The format check comes first, so a badly formed name reports only that error, even
			// if it also exists.
			if(!IDGenerator.isValidStringValue(name))
	        	setErrorMessage("Iterator name '" + name + "' is not a valid string, contains invalid white space.");
			else if(existedIterators != null 
					&& !existedIterators.isEmpty() 
					&& existedIterators.contains(name))
			{
				// In edit mode the element's own current name is not a clash, so the user can keep
				// it.
				if(!iteratorModel.isEditing() || !iteratorModel.getSelectedElement().getAttribute("name").equals(name))
					setErrorMessage("Data iterator name '" + name + "' already exists!");
				else
					setErrorMessage(null);
			}
			else
				setErrorMessage(null);
		}
		else
			setErrorMessage("Please fill in a valid iterator name.");
		
		// Refreshes Next/Finish, which depend on the error message through canFlipToNextPage.
		getContainer().updateButtons();
	}

	@Override
	public void setVisible(boolean visible) 
	{
		if(visible)
		{
			// The page counts as incomplete while shown and complete once hidden. Moving on from
			// here is governed by canFlipToNextPage.
			setPageComplete(false);
			
			// Get the data source from previous
			IWizardPage previousPage = getPreviousPage();
			// Reset on each show, so a flag from an earlier pass through the wizard is cleared
			// unless a template path sets it again below.
			iteratorModel.setNewDataSource(false);
			// Any other previous page is taken to belong to a CreateDataSourceWizard. Its data
			// source id becomes the dataSource attribute, which getDefaultName reads next, so this
			// must come before naming.
			if(previousPage != null && !(previousPage instanceof SelectDataSourceIteratorWizardPage))
			{
	    		ElementModel createdDs = ((CreateDataSourceWizard)previousPage.getWizard()).getCreatedDataSource();
	    		iteratorModel.setDataSource(createdDs);
	    		iteratorModel.setIteratorAttribute("dataSource", createdDs.getAttribute("id"));
	    		
	    		String templateFilePath = ((CreateDataSourceWizard)previousPage.getWizard()).getTemplateFilePath();
	    		// Only a non-blank template path marks the data source as new.
	    		if(templateFilePath != null && templateFilePath.trim().length() > 0)
	    		{
	    			iteratorModel.setNewDataSource(true);
		    		iteratorModel.setTemplateFilePath(templateFilePath);
	    		}
			}
			
			// set default name
			if(isFirstVisible)
			{
				if(iteratorModel.isEditing())
					nameText.setText(iteratorModel.getSelectedElement().getAttribute("name"));
				else
					nameText.setText(getDefaultName());
				isFirstVisible = false;
			}
			
			// These run on every show, since the data source may have changed since the last
			// visit.
			updatePreview();
			validatePage();
		}
		else
			setPageComplete(true);
		
		super.setVisible(visible);
	}

	@Override
	public boolean canFlipToNextPage() 
	{
		// Next is enabled exactly when no error message is set; page completeness is not checked
		// here.
		if(getErrorMessage() == null)
			return true;
		else
			return false;
	}

}

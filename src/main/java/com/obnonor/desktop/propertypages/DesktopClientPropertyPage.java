/*
 * Builds a project property page for editing a splash image path and its display time, both stored
 * through ObnonorProjectSettings for the project the page is opened on. setElement fills
 * _activeProject, which createContents needs: it calls initialize to load the saved values into
 * the two text fields, and the Browse button hands the same project to the file chooser. performOk
 * writes both fields back as plain strings with no checks, so any text, including a non-numeric
 * time, is saved as entered.
 */
package com.obnonor.desktop.propertypages;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.desktop.utils.Constants;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 *
 * Desktop Client PropertyPage
 */
public class DesktopClientPropertyPage extends PropertyPage implements IWorkbenchPreferencePage {

	/**
	 * splash screen file
	 */
	private Text _splashScreenLocation = null;
	
	/**
	 * splash screen time
	 */
	private Text _splashScreenTime = null;
	
	/**
	 * active project
	 */
	private IProject _activeProject = null;

	/**
	 * called to create the page contents
	 */
	protected Control createContents(Composite parent) {

		//main panel
		Composite mainPanel = new Composite(parent, SWT.NONE);

		//main layout
		GridLayout mainLayout = new GridLayout();
		// The main panel holds only the group, so the group takes the first of these three
		// columns.
		mainLayout.numColumns = 3;
		mainLayout.verticalSpacing = 9;

		//set layout
		mainPanel.setLayout(mainLayout);

		//set layout data
		mainPanel.setLayoutData(new GridData (GridData.FILL_BOTH));

		//load screen panel
		Group loadPanel = new Group(mainPanel, SWT.NONE);
		loadPanel.setText("Desktop client load screen"); //$NON-NLS-1$

		//load screen layout
		GridLayout loadLayout = new GridLayout();
		// Each row of this grid has three cells: the labels span all three, the location field
		// takes two and leaves the third for Browse, and the time field spans all three.
		loadLayout.numColumns = 3;
		loadPanel.setLayout(loadLayout);

		//data
		GridData loadData = new GridData(GridData.FILL_HORIZONTAL);
		loadPanel.setLayoutData(loadData);

		//label
		Label splashLabel = new Label(loadPanel, SWT.NONE);
		splashLabel.setText("Location"); //$NON-NLS-1$

		GridData splashLabelData = new GridData();
		splashLabelData.horizontalSpan = 3;
		splashLabel.setLayoutData(splashLabelData);

		//location
		_splashScreenLocation = new Text(loadPanel, SWT.BORDER);
		GridData deployImageData = new GridData(GridData.FILL_HORIZONTAL);
		// A span of two leaves exactly one cell on this row for the Browse button created next.
		deployImageData.horizontalSpan = 2;
		_splashScreenLocation.setLayoutData(deployImageData);
		_splashScreenLocation.addModifyListener(new  ModifyListener() {
			public void modifyText(ModifyEvent e) {
			}
		});

		//button
		Button browse = new Button(loadPanel, SWT.NONE);
		browse.setText("Browse..."); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String[] extensions = {"jpg", "gif", "JPG", "JPEG", "jpeg", "GIF"};

				// The chooser is scoped to the active project, so the pick depends on setElement
				// having already resolved that project.
				String resource = FileDialogWizard.chooseFile(extensions, 
						_activeProject, 
						false, 
						true);

				// A null result leaves the field unchanged.
				if(resource != null){
					_splashScreenLocation.setText(resource);
				}
			}
		});

		//display time label
		Label timerLabel = new Label(loadPanel, SWT.NONE);
		timerLabel.setText("Display time (milliseconds)"); //$NON-NLS-1$

		GridData timerLabelData = new GridData();
		timerLabelData.horizontalSpan = 3;
		timerLabel.setLayoutData(timerLabelData);

		//splash time
		_splashScreenTime = new Text(loadPanel, SWT.BORDER);
		GridData timerData = new GridData(GridData.FILL_HORIZONTAL);
		// Nothing shares this row, so the time field fills all three cells.
		timerData.horizontalSpan = 3;
		_splashScreenTime.setLayoutData(timerData);
		_splashScreenTime.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
			}
		});

		//initialize
		initialize();

		//return
		return mainPanel;
	}

	/**
	 * initialize page
	 */
	private void initialize(){

		//get project settings
		ObnonorProjectSettings obnonorProjectSettings = 
			ObnonorProjectSettings.getInstance(_activeProject);

		//splash screen location
		_splashScreenLocation.setText(obnonorProjectSettings
				.getProperty(Constants.SPLASH_LOCATION));

		//splash time
		_splashScreenTime.setText(obnonorProjectSettings
				.getProperty(Constants.SPLASH_TIME));

	}

	/**
	 * init
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * performOk
	 */
	public boolean performOk() {

		//get project settings
		ObnonorProjectSettings obnonorProjectSettings = 
			ObnonorProjectSettings.getInstance(_activeProject);

		//splash screen location
		obnonorProjectSettings.setProperty(Constants.SPLASH_LOCATION,
				_splashScreenLocation.getText());

		//splashscreen time
		obnonorProjectSettings.setProperty(Constants.SPLASH_TIME,
				_splashScreenTime.getText());

		//return
		return true;
	}

	/**
	 * set element
	 */
	public void setElement(IAdaptable element) {
		// Calling super first keeps the element the base page returns from getElement in step with
		// the project resolved here.
		super.setElement(element);
		// Adapters.adapt returns null when the element cannot adapt to IProject; the settings
		// lookups in initialize and performOk then receive null.
		_activeProject = Adapters.adapt(element, IProject.class);
	}
}

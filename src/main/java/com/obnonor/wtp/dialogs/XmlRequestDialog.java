/*
 * Shows a modal dialog where the user turns XML request reporting on or off and, when it is on,
 * picks an output directory and a URL pattern. The constructor stores the starting values,
 * createDialogArea builds the widgets and initialize copies those values into them. Every
 * checkbox, text or browse change reruns validateForm, which sets the error message and the OK
 * button state. okPressed copies the widget contents back into the fields, so the getters return
 * the edited values after OK and the constructor's values after Cancel.
 */
package com.obnonor.wtp.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class XmlRequestDialog extends TitleAreaDialog {

	private static final String TITLE = "Obnonor Studio - Enable Session Report";
	private static final String MESSAGE = "Fill in the information below to configure you XML request report.";	
	private Text _outputDirectory = null;
	private Button _enableReport = null;
	private Button _browseButton = null;
	private Text _urlPatternText = null;
	/**
	 * These three hold the caller's values until okPressed overwrites them; the getters read these
	 * fields rather than the widgets, so the values can still be read once the dialog has closed
	 * and its widgets are disposed.
	 */
	private String _directoryName = "";
	private String _urlPattern = "";
	private boolean _enabled = false;
	
	public XmlRequestDialog(Shell parentShell, String directory, String urlPattern, boolean enabled ) {
		super(parentShell);
		setTitle(TITLE);
		_directoryName = directory;
		_enabled = enabled;
		_urlPattern = urlPattern;
	}

	protected Control createDialogArea(Composite parent) {
		setTitle("Set the plugin implementation class.");
		setMessage(MESSAGE);
		
		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns: full-width rows use horizontalSpan 2, while the directory field and the
		// Browse button share one row.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight= 10;
		layout.marginWidth= 10;
		panel.setLayout(layout);	
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Add checkbox to enable request reports
		_enableReport = new Button(panel, SWT.CHECK);
		_enableReport.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_enableReport.setText("Enable request report generation");
		// Enables or disables the three inputs to follow the checkbox, then revalidates, because
		// clearing the checkbox also clears any pending error.
		_enableReport.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				_outputDirectory.setEnabled(_enableReport.getSelection());
				_urlPatternText.setEnabled(_enableReport.getSelection());
				_browseButton.setEnabled(_enableReport.getSelection());
				validateForm();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				_outputDirectory.setEnabled(_enableReport.getSelection());
				_urlPatternText.setEnabled(_enableReport.getSelection());
				_browseButton.setEnabled(_enableReport.getSelection());		
			}
		});

		// Add "Output Directory" label and input
		Label label = new Label(panel, SWT.NULL);
		label.setText("Output directory");
		GridData ldata = new GridData();
		ldata.horizontalSpan = 2;
		label.setLayoutData(ldata);
		
		_outputDirectory = new Text(panel, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		_outputDirectory.setLayoutData(data);
		// Each edit revalidates, so the OK button follows whether the typed path exists at that
		// moment.
		_outputDirectory.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validateForm();				
			}
			
		});
						
		_browseButton = new Button(panel, SWT.NONE);
		GridData browseGrid = new GridData();
		browseGrid.widthHint = 70;
		_browseButton.setLayoutData(browseGrid);
		_browseButton.setText("Browse...");
		_browseButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			public void widgetSelected(SelectionEvent e) {
				// The directory chooser opens on the currently active shell; open returns null
				// when the user cancels, and the existing text is then left as it was.
				DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
				String path = dialog.open();
				if ( path != null )
					_outputDirectory.setText(path);	
				
				// When a path was chosen, setText has already fired the modify listener, so this
				// is a second pass; after a cancel it is the only one.
				validateForm();
			}});
		

		// Add URL Pattern label and input
		Label pattern = new Label(panel, SWT.NONE);
		pattern.setText("URL pattern");
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData2.horizontalSpan = 2;
		pattern.setLayoutData(gridData2);
		
		_urlPatternText = new Text(panel, SWT.BORDER);
		GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
		data2.horizontalSpan = 2;
		_urlPatternText.setLayoutData(data2);	
		_urlPatternText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) { 
				validateForm();				
			}
			
		});		
		
		// Must run after every widget exists, because setText fires the modify listeners and
		// validateForm reads all the controls.
		initialize();

		return panel;
	}
	
	/**
	 * Fills the controls from the stored values; an empty URL pattern defaults to "/*".
	 */
	private void initialize() {
		_enableReport.setSelection(_enabled);
		_outputDirectory.setText(_directoryName);
		_urlPatternText.setText(_urlPattern.length() == 0 ? "/*" : _urlPattern);		
		// Mirrors the checkbox listener so the inputs start enabled or disabled to match the
		// initial checkbox state.
		_outputDirectory.setEnabled(_enabled);
		_urlPatternText.setEnabled(_enabled);
		_browseButton.setEnabled(_enabled);	
	}
	
	/**
	 * Checks fields only while the checkbox is selected: the directory must be non-blank and exist
	 * on disk, then the pattern must be non-blank, and the first failure shows its message and
	 * disables OK. For example, with reporting on, an existing directory and a pattern of three
	 * spaces, the pattern message shows and OK is disabled; with reporting off, any field contents
	 * pass.
	 */
	private void validateForm() {
		if(_enableReport.getSelection()){
			
			// validate output directory
			String outputDir = _outputDirectory.getText();
			if (outputDir == null || outputDir.trim().length() == 0 || !(new File(outputDir).exists())){
				setErrorMessage("Please fill in a valid directory.");
				enableOKButton(false);
			}
			else {
				// validate url pattern
				String val = _urlPatternText.getText();
				if (val == null || val.trim().length() == 0 ){
					setErrorMessage("Please fill in a valid url patter, \"/*\" will capture all requests.");
					enableOKButton(false);
				}
				else{
					setErrorMessage(null);
					enableOKButton(true);
				}	
			}	
		}
		else{
			// Passing null removes a message left over from an earlier failed check.
			setErrorMessage(null);
			enableOKButton(true);
		}		
	}
	
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}	

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button is created only by the superclass call, so validating here applies the OK
		// state that the calls made during initialize could not set.
		super.createButtonsForButtonBar(parent);
		validateForm();
	}

	/**
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	protected Point getInitialSize() {
		// Fixed 400 by 400 pixel size instead of one computed from the contents.
		return new Point(400, 400);
	}
	
	/**
	 * @return The output directory entered when the dialog was confirmed.
	 */
	public String getOutputDirectory(){
		return _directoryName;
	}
	
	public String getUrlPattern(){
		return _urlPattern;
	}
	
	public boolean enableReportGeneration(){
		return _enabled;
	}	
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// Reads the widgets before super.okPressed closes the dialog and disposes them.
		_directoryName = _outputDirectory.getText();
		_enabled = _enableReport.getSelection(); 
		_urlPattern = _urlPatternText.getText();
		super.okPressed();
	}
	
	/**
	 * @param enabled
	 */
	private void enableOKButton(boolean enabled){
		// getButton returns null until the button bar is built, which is still the case while
		// initialize runs.
		Button button = this.getButton(OK);
		if(button !=  null)
			button.setEnabled(enabled);
	}

}

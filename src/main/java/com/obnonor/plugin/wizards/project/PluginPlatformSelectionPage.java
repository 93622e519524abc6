/*
 * Extends the shared platform selection page with a platform directory field and, when a
 * preference allows it, a checkbox offering the Nxml UI syntax for platforms at version 4.3.0 or
 * later. Every change to the directory, whether typed or chosen through the dialog, revalidates
 * the page and rebuilds the checkbox area from the version read from that directory. The chosen
 * syntax is kept in uiSyntax and falls back to XAL each time the area is rebuilt.
 */
package com.obnonor.plugin.wizards.project;

import com.obnonor.common.utils.EasyDialogs;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.wizards.PlatformSelectionPage;
import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Version;

/**
 * Allows the user to select the platform directory for the plugin project
 * and, for newer platforms, whether to use the Nxml UI syntax.
 */
public class PluginPlatformSelectionPage extends PlatformSelectionPage {
  private Button nxmlFormatCheckbox;
  private Label nxmlSyntaxAreaSeparator;
  /**
   * Holds NXML only while an offered checkbox is ticked; otherwise it stays XAL.
   */
  UISyntaxType uiSyntax= UISyntaxType.XAL;
  
  public UISyntaxType getUiSyntax() {
      return uiSyntax;
  }

  public PluginPlatformSelectionPage() {
      super(false, null, "");
  }
  
  @Override
  public void createControl(Composite parent) {
      // The Nxml area is added after the parent's controls, so it appears at the bottom of the
      // container and needs _platformDirectory to exist already.
      super.createControl(parent);
      Composite container= (Composite)getControl();
      createNxmlSyntaxArea(container);
  }
  
  protected void createPlatformDirArea(final Composite container) {
    // create a label for the platform path area.
    Label label = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);
    GridData data = new GridData();
    data.horizontalSpan = 2;
    data.heightHint = 20;
    label.setLayoutData(data);
    label.setText("Obnonor Platform Directory:");

    // create a text field for the platform path.
    _platformDirectory = new Text(container, SWT.BORDER);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.grabExcessHorizontalSpace = true;
    data.horizontalSpan = 2;
    _platformDirectory.setLayoutData(data);
    _platformDirectory.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent event) {
            PluginPlatformSelectionPage.this.validateForm();
            // The area is rebuilt on every keystroke, because each edit can change the detected
            // platform version.
            createNxmlSyntaxArea(container);
        }
    });

    // create a button to launch a dir selection dialog.
    _platformButton = new Button(container, SWT.NONE);
    _platformButton.setText("Choose...");
    _platformButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            String value = EasyDialogs.getObnonorDirectory(_platformDirectory.getText());
            // A null or blank choice leaves the field unchanged. setText fires the modify
            // listener, which already rebuilds the area; the rebuild below repeats that without
            // creating duplicates, because old controls are disposed first.
            if (value != null && !value.trim().equals("")) {
                _platformDirectory.setText(value);
            }
            createNxmlSyntaxArea(container);
        }
    });
  }
  
  private void createNxmlSyntaxArea(Composite container) {
      if (ObnonorPreferences.allowCreateNxmlProject()) {
          // Resetting to XAL matches the new checkbox, which starts unticked. Disposing the old
          // separator and checkbox keeps repeated calls from stacking copies.
          uiSyntax = UISyntaxType.XAL;
          if (nxmlSyntaxAreaSeparator != null && !nxmlSyntaxAreaSeparator.isDisposed()){
                nxmlSyntaxAreaSeparator.dispose();
          }
          if ((nxmlFormatCheckbox!= null) && (!nxmlFormatCheckbox.isDisposed())){
                nxmlFormatCheckbox.dispose();
          } 
          String version = VersionUtil.getPlatformVersion(_platformDirectory.getText());
          if (version != null && version.trim().length() > 0 && !version.equals("NA")) {
          // OSGi versions compare segment by segment as numbers, so "4.2.9" offers no checkbox,
          // while "4.3.0" and "4.10.1" do.
          Version ver = VersionUtil.getVersion(version);
          // the Nxml syntax option is only offered for platform 4.3.0 and later
          if (ver != null && ver.compareTo(new Version(4,3,0)) >= 0) {
             
              // create a separator above the syntax option.
                nxmlSyntaxAreaSeparator= new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
                GridData data = new GridData(GridData.FILL_HORIZONTAL);
                data.horizontalSpan = 2;
                data.heightHint = 20;
                nxmlSyntaxAreaSeparator.setLayoutData(data);
            
                // create a checkbox for the Nxml syntax.
                nxmlFormatCheckbox= new Button(container, SWT.CHECK );
                data = new GridData(GridData.FILL_HORIZONTAL);
                data.grabExcessHorizontalSpace = true;
                data.horizontalSpan = 2;
                nxmlFormatCheckbox.setLayoutData(data);
                nxmlFormatCheckbox.setText ( "Use Nxml Syntax");
                nxmlFormatCheckbox.addSelectionListener( new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        uiSyntax= nxmlFormatCheckbox.getSelection() ? UISyntaxType.NXML : UISyntaxType.XAL;
                    }
                });
                // The whole shell is laid out again so that the newly added controls receive
                // space.
                container.getShell().layout(true,true);
            }
          }
      }
  }
}

/*
 * Builds the facet wizard page where the user picks the platform install directory and the client
 * and shared source directories, plus two optional checkboxes. The checkboxes for reference
 * framework support and NXML syntax appear only for platforms at version 4.3.0 or later. Each edit
 * of the directory runs checkFileValid, which sets the error or info message and page completion
 * through updateStatus; a directory that passes is saved to the preferences. The checkbox areas
 * are disposed and rebuilt after each edit, and the fields useNxmlSyntax and supportRef carry the
 * choices across rebuilds. setConfig must run before transferStateToConfig, which copies the page
 * state into the configuration object.
 */
package com.obnonor.wtp.wizards;

import com.obnonor.common.utils.EasyDialogs;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.wtp.facet.InstallFacetConfigurationFactory;
import com.obnonor.wtp.utils.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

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
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;
import org.osgi.framework.Version;

public class InstallWizardPage extends WizardPage implements IFacetWizardPage
{
   public final static String PAGE_NAME = "InstallWizardPage";
   
   /**
    * Passed to updateStatus when the text is empty, when the install file is missing, or when
    * initPlatformDir and autoConfigurePlatformSettings find no directory; any non-null message
    * marks the page incomplete.
    */
   protected final String ENTER_INVALID_PLATFORM = "Please specify a valid Obnonor Platform installation directory.";
   /**
    * Shown when no wizard context is set, or when the selected facet version is newer than the
    * version found in the directory.
    */
   protected final String ENTER_VALID_PLATFORM = "The specified Obnonor Platform will not support the selected facets.  Please review the Project Facets page to determine the correct version.";
   
   /**
    * Stays null until setWizardContext runs; while null, checkFileValid stops with
    * ENTER_VALID_PLATFORM.
    */
   protected IWizardContext context;
   /**
    * Written by transferStateToConfig and, once facets are selected, by checkFileValid, so
    * setConfig has to run before either one.
    */
   protected InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo _infoObject;
   
   public Text _platformDirectory;
   public Text _clientSourceDirectory;
   public Text _sharedSourceDirectory;
   public Button _platformButton;
   private Button nxmlFormatCheckbox;
   private Label nxmlSyntaxAreaSeparator;
   /**
    * Keeps the NXML choice while its checkbox is rebuilt; it starts false, so isNewJavaType
    * returns true until the box is ticked.
    */
   private boolean useNxmlSyntax;
   private Button refCheckbox;
   private Label refAreaSeparator;
   /**
    * Keeps the reference framework choice while its checkbox is disposed and rebuilt; the nested
    * wizard reads it through supportRef().
    */
   private boolean supportRef = false;

   public InstallWizardPage()
   {
      this(PAGE_NAME);
   }

   protected InstallWizardPage(String pageName)
   {
      super(pageName);
      setTitle("Platform Settings");
   }
   
   public void setWizardContext( IWizardContext context )
   {
      this.context = context;
   }
   
   public void setConfig( Object config )
   {
      // The cast throws ClassCastException for any other configuration type.
      this._infoObject = (InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo)config;
   }
   
   public void transferStateToConfig()
   {
      // Goes through getPlatformDirectory, so the stored path always ends with a separator.
      this._infoObject.setPlatformDirectory(this.getPlatformDirectory());
      this._infoObject.setClientSourceDirectory(this._clientSourceDirectory.getText());
      this._infoObject.setSharedSourceDirectory(this._sharedSourceDirectory.getText());
      // The checkbox is null or disposed when NXML projects are not allowed or the platform is
      // older than 4.3.0, and XAL is used then; the widget is read here rather than useNxmlSyntax.
      if(nxmlFormatCheckbox != null && !nxmlFormatCheckbox.isDisposed() && nxmlFormatCheckbox.getSelection())
      	this._infoObject.setUiSyntax(UISyntaxType.NXML);
      else
    	this._infoObject.setUiSyntax(UISyntaxType.XAL);
      this._infoObject.setContext(this.context);
   }
   
   /**
    * Appends the separator when it is missing: "/opt/obn" becomes "/opt/obn/", and an empty text
    * becomes the separator alone.
    */
   public String getPlatformDirectory() {
	   String path = _platformDirectory.getText();
	   if (path != null) {
		   if (!path.endsWith(java.io.File.separator))
			   path = path + java.io.File.separator;
	   }
	   return path;
   }

   public void createControl( Composite parent )
   {
      Composite container = new Composite(parent, SWT.NONE);
      // Two columns: the platform text and its Browse button share a row, and every other widget
      // spans both columns.
      GridLayout layout = new GridLayout(2, false);

      container.setLayout(layout);

      // initPlatformDir may fill the text already in here, which fires the modify listener and
      // builds the optional areas early; the calls below rebuild them after the source areas so
      // they sit at the bottom of the grid.
      createPlatformDirArea(container);
      createClientSourceArea(container);
      createSharedSourceArea(container);
      createRefArea(container);
      
      createNxmlSyntaxArea(container);

      setControl(container);
   }

   private void createPlatformDirArea( final Composite container )
   {
      Label fileLabel = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);
      GridData layoutData = new GridData();

      layoutData.horizontalSpan = 2;
      layoutData.heightHint = 20;
      fileLabel.setLayoutData(layoutData);
      fileLabel.setText("Obnonor Platform Directory:");

      _platformDirectory = new Text(container, SWT.BORDER);
      layoutData = new GridData(GridData.FILL_HORIZONTAL);
      layoutData.grabExcessHorizontalSpace = true;

      _platformDirectory.setLayoutData(layoutData);

      // SWT also fires this listener for setText calls, so programmatic fills from
      // initPlatformDir, autoConfigurePlatformSettings and Browse are validated and saved too.
      _platformDirectory.addModifyListener(new ModifyListener()
      {

         /*
          * (non-Javadoc)
          * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
          */
         public void modifyText( ModifyEvent event )
         {
            // Validate the directory and remember it once it is accepted
            checkFileValid();
            // Only a directory that checkFileValid accepted is saved, so partial paths typed along
            // the way do not overwrite the stored preference.
            if (InstallWizardPage.this.isPageComplete()) {
            	String path = InstallWizardPage.this._platformDirectory.getText();
            	if (path != null && !path.equals("")) {
            		if (!path.endsWith(java.io.File.separator)) {
            			path += java.io.File.separator;
            		}
            		
            		// The path is stored with a trailing separator, and stored again under the key
            		// "project_platform_file_name".
            		ObnonorPreferences.setPlatformDirectory(path);
            		ObnonorPreferences.getPreferenceStore().setValue("project_platform_file_name", path);
            	}
            }
            // The reference framework and NXML areas depend on the version found in the typed
            // directory, so they are rebuilt on every edit.
            createRefArea(container);
            createNxmlSyntaxArea(container);              
         }
      });

      _platformButton = new Button(container, SWT.NONE);
      _platformButton.setText("Browse...");
      _platformButton.addSelectionListener(new SelectionAdapter()
      {

         public void widgetSelected( SelectionEvent event )
         {
            // The dialog starts from the current text; a null or blank result, as on cancel,
            // leaves the text unchanged.
            String dir = EasyDialogs.getObnonorDirectory(_platformDirectory.getText());

            if (dir != null && !dir.trim().equals(""))
            {
               _platformDirectory.setText(dir);
            }
            
            // Runs even when the text did not change, and again after the modify listener when it
            // did.
            createRefArea(container);
            createNxmlSyntaxArea(container);
         }

      });

      // Runs after the Browse button exists, so the text it sets lands in a fully built row.
      initPlatformDir();
   }
   
   
   private void createClientSourceArea( final Composite container )
   {
      // Full-width horizontal separator that spans both grid columns, setting the source directory
      // fields apart from the platform row above.
      Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
      GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);

      layoutData.horizontalSpan = 2;
      layoutData.heightHint = 20;
      separator.setLayoutData(layoutData);

      Label fileLabel = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);

      layoutData = new GridData();
      layoutData.horizontalSpan = 2;
      fileLabel.setLayoutData(layoutData);
      fileLabel.setText("Client Source Directory:");

      _clientSourceDirectory = new Text(container, SWT.BORDER);
      layoutData = new GridData(GridData.FILL_HORIZONTAL);
      layoutData.grabExcessHorizontalSpace = true;
      // Spans both columns, since this row has no Browse button.
      layoutData.horizontalSpan = 2;
      _clientSourceDirectory.setLayoutData(layoutData);
      // Initial value comes from the plugin preference store, not from the platform directory.
      _clientSourceDirectory.setText(PreferenceStore.getClientSource());
   }

   private void createSharedSourceArea( final Composite container )
   {
      Label fileLabel = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);
      GridData layoutData = new GridData();
      layoutData.horizontalSpan = 2;
      fileLabel.setLayoutData(layoutData);
      fileLabel.setText("Shared Source Directory:");
      
      
      _sharedSourceDirectory = new Text(container, SWT.BORDER);
      layoutData = new GridData(GridData.FILL_HORIZONTAL);
      layoutData.grabExcessHorizontalSpace = true;
      layoutData.horizontalSpan = 2;
      this._sharedSourceDirectory.setLayoutData(layoutData);
      this._sharedSourceDirectory.setText(PreferenceStore.getSharedSource());
   }
   
   /**
    * Looks at the stored preference first and falls back to the platform.txt file in the user's
    * home.
    */
   private void initPlatformDir()
   {
	   String dir = ObnonorPreferences.getPlatformDirectory();
	   
	   // A length of 0 or 1 counts as unset, so a stored lone separator triggers the fallback too.
	   if (dir == null || dir.length() <= 1) {
		   // No stored directory, so try the platform.txt file in the user's home
		   autoConfigurePlatformSettings();
		   
		   // Read again because autoConfigurePlatformSettings sets the text, and the modify
		   // listener saves the path only if checkFileValid accepts it; a rejected path leaves the
		   // preference empty and the error shows while the text still holds the path.
		   dir = ObnonorPreferences.getPlatformDirectory();
		   
		   if (dir == null || dir.length() <= 1)
		   {
			   updateStatus(ENTER_INVALID_PLATFORM);
		   }
		   else  	
			   _platformDirectory.setText(dir);
	   } else {
		   _platformDirectory.setText(dir);
	   }
   }
   
   /**
    * Called from createControl and after every edit or Browse; disposing the old separator and
    * checkbox first keeps repeated calls from stacking widgets.
    */
   private void createRefArea(final Composite container) {	   
	   if(refAreaSeparator != null && !refAreaSeparator.isDisposed()) {
		   refAreaSeparator.dispose();
	   }
	   
	   if(refCheckbox != null && !refCheckbox.isDisposed()) {
		   refCheckbox.dispose();
	   }
	   
	   String platformVersion = VersionUtil.getPlatformVersion( _platformDirectory.getText( ) );
	   // An unknown version, such as "NA" or blank, leaves the area removed.
	   if(platformVersion == null || platformVersion.trim().length() <= 0 
			   || platformVersion.equals("NA")) return;
	   
	   Version version = VersionUtil.getVersion(platformVersion);
	   // Version 4.2.9 compares below 4.3.0 and hides the area; 4.3.0 and later show it.
	   if(version == null || version.compareTo(new Version(4, 3, 0)) < 0) return;
	   
	   refAreaSeparator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
	   GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
	   
	   layoutData.horizontalSpan = 2;
	   layoutData.heightHint = 20;
	   refAreaSeparator.setLayoutData(layoutData);
		
	   refCheckbox = new Button(container, SWT.CHECK);
	   layoutData = new GridData(GridData.FILL_HORIZONTAL);
	   layoutData.grabExcessHorizontalSpace = true;
	   layoutData.horizontalSpan = 2;
	   refCheckbox.setLayoutData(layoutData);
	   refCheckbox.setText("Reference Framework Support");
	   // Restores the earlier choice, since the checkbox is a fresh widget after each rebuild.
	   refCheckbox.setSelection(supportRef);
	   refCheckbox.addSelectionListener(new SelectionAdapter() {
		   public void widgetSelected(SelectionEvent event) {
			   supportRef = refCheckbox.getSelection();
		   }
	   });
	   
	   // Lays out the whole shell again so the added or removed rows show at once.
	   container.getShell().layout(true, true);
   }
   
   @SuppressWarnings("restriction")
   private void createNxmlSyntaxArea(final Composite container) {
	   // When NXML projects are not allowed, no checkbox is ever made, and transferStateToConfig
	   // uses XAL.
	   if(!ObnonorPreferences.allowCreateNxmlProject()) return;
	   	   
	   if(nxmlSyntaxAreaSeparator != null && !nxmlSyntaxAreaSeparator.isDisposed()) {
		   nxmlSyntaxAreaSeparator.dispose();
	   }
	   
	   if(nxmlFormatCheckbox != null && !nxmlFormatCheckbox.isDisposed()) {
		   nxmlFormatCheckbox.dispose();
	   }
	   
	   String platformVersion = VersionUtil.getPlatformVersion( _platformDirectory.getText( ) );
	   if(platformVersion == null || platformVersion.trim().length() <= 0 
			   || platformVersion.equals("NA")) return;
	   
	   Version version = VersionUtil.getVersion(platformVersion);
	   if(version == null || version.compareTo(new Version(4, 3, 0)) < 0) return;
	   
	   nxmlSyntaxAreaSeparator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
	   GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
	   
	   layoutData.horizontalSpan = 2;
	   layoutData.heightHint = 20;
	   nxmlSyntaxAreaSeparator.setLayoutData(layoutData);
	   
	   nxmlFormatCheckbox = new Button(container, SWT.CHECK);
	   layoutData = new GridData(GridData.FILL_HORIZONTAL);
	   layoutData.grabExcessHorizontalSpace = true;
	   layoutData.horizontalSpan = 2;
	   nxmlFormatCheckbox.setLayoutData(layoutData);
	   nxmlFormatCheckbox.setText("Use Nxml Syntax");
	   // useNxmlSyntax keeps its last value even after the checkbox is removed for an older
	   // platform, and isNewJavaType reads that field.
	   nxmlFormatCheckbox.setSelection(useNxmlSyntax);
	   nxmlFormatCheckbox.addSelectionListener(new SelectionAdapter() {
		   public void widgetSelected(SelectionEvent event) {
			   useNxmlSyntax = nxmlFormatCheckbox.getSelection();
		   }
	   });	   
	   
	   container.getShell().layout(true, true);
   }
   
   public boolean isNewJavaType() {
	   return !useNxmlSyntax;
   }
   
   public boolean supportRef() {
	   return supportRef;
   }

   protected void updateStatus( String message )
   {
      // A null message clears the error and completes the page; any other message blocks Next.
      setErrorMessage(message);
      setPageComplete(message == null);

      if (message == null)
      {
         // Uses the raw text, without the separator that checkFileValid adds.
         String platformVersion = VersionUtil.getPlatformVersion(_platformDirectory.getText());
         message = "Version (" + platformVersion + ") of the Obnonor Platform will be added to the project.";
         setMessage(message);
      }
   }
   
   public String getFacetID()
   {
      // Matched against each selected facet in checkFileValid.
      return "obnonor.java.platform";
   }

   public void setVisible(boolean visible)
   {
      super.setVisible(visible);
      
      // Validates again each time the page is shown, since the selected facets in the context are
      // read fresh on each check.
      if (visible)
      {
         // Revalidate the platform directory
         checkFileValid();
      }
   }

   public void checkFileValid()
   {
      String dir = _platformDirectory.getText();
      
      if (dir == null || dir.equals("")) {
         updateStatus(ENTER_INVALID_PLATFORM);
         return;
      }
      
      
      // The separator is added before the install file name is appended, so "/opt/obn" and
      // "/opt/obn/" lead to the same file.
      if (!dir.endsWith(java.io.File.separator))
         dir = dir + java.io.File.separator;
      
      String cmdFile = PluginPreferenceStore.getJavaPlatformInstallFile(dir);
      
      File platform = new File(dir + cmdFile);
      if (!platform.exists()) {
         updateStatus(ENTER_INVALID_PLATFORM);
         return;
      }
      
      if (context == null) {
         updateStatus(ENTER_VALID_PLATFORM);
         return;
      }
      
      Set projectFacets = context.getSelectedProjectFacets();
      if (projectFacets != null && projectFacets.size() > 0)
      {
         // The found version is written to the configuration before the compare, so it is recorded
         // even when the check fails.
         String versionnumber = VersionUtil.getPlatformVersion(dir);
         _infoObject.set_platformVersion(versionnumber);
         Iterator it = projectFacets.iterator();
         
         while (it.hasNext())
         {
            IProjectFacetVersion fv = (IProjectFacetVersion)it.next();
            IProjectFacet pf = fv.getProjectFacet();
            
            // Facets with other ids are skipped.
            if (pf.getId().equals(getFacetID()))
            {
               String selectedversion = fv.getVersionString();
               
               try
               {
                  // A positive result means the selected facet version is newer than the installed
                  // one, e.g. 4.4 selected against 4.3 installed; a comparator exception is
                  // printed and that facet counts as accepted.
                  if (pf.getVersionComparator().compare(selectedversion, versionnumber) > 0)
                  {
                     // The selected facet needs a newer platform
                     updateStatus(ENTER_VALID_PLATFORM);
                     return;
                  }
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
         }
      }
      
      // Reached when no facets are selected or every matching facet fits the installed version.
      updateStatus(null);
   }
   
   public boolean canFlipToNextPage() {
		if(isPageComplete()) return true;
		
		return false;
	}

   public IWizardPage getNextPage() {
  	
		// When complete, asks the wizard for the page after this one; otherwise defers to the
		// inherited lookup.
		if(isPageComplete())
			return getWizard().getNextPage(this);
		else
	        return super.getNextPage();
	}

   /**
    * Reads the first line of platform.txt, found under the user's home at a path picked by exact
    * os.name. Unlisted names use Obnonor/platform.txt. A missing or unreadable file, or a blank
    * first line, sets the invalid-directory message.
    */
   public void autoConfigurePlatformSettings() {
		  String sep = System.getProperty("file.separator");
		  // os.name must match one of these strings exactly; "Windows 10", for example, falls to
		  // the default branch.
		  String os = System.getProperty("os.name");
		  
		  String resource = "";
		  if (os.equals("Windows NT") || os.equals("Windows XP")) {
			  resource = sep + "Application Data" + sep + "Obnonor" + sep + "platform.txt";
		  } else if (os.equals("Windows Vista")) {
			  resource = sep + "Obnonor" + sep + "platform.txt";
		  } else if (os.equals("Windows 98")) {
			  resource = sep + "Application Data" + sep + "Obnonor" + sep + "platform.txt";
		  } else if (os.equals("Linux")) {
			  // On Linux the file is read from <home>/local/bin/Obnonor/platform.txt.
			  resource = sep + "local" + sep + "bin" + sep + "Obnonor" + sep + "platform.txt";
		  } else {
			  resource = sep + "Obnonor" + sep + "platform.txt";
		  }
		  
		  String location = System.getProperty("user.home") + resource;
		  
		  try {
			  File file = new File(location);
			  
			  BufferedReader reader = new BufferedReader(new FileReader(file));
			  String line = reader.readLine();
			  
			  if (line != null)
				  line = line.trim();
			  
			  if (line == null || line.equals("")) {
                  updateStatus(ENTER_INVALID_PLATFORM);
				  return;
			  }
			  
			  // Setting the text fires the modify listener, which validates the path and saves it
			  // to the preferences if it passes.
			  _platformDirectory.setText(line);
			  
		  } catch (FileNotFoundException e) {
	          updateStatus(ENTER_INVALID_PLATFORM);
		  } catch (IOException e) {
	          updateStatus(ENTER_INVALID_PLATFORM);
		  }
	  }

}

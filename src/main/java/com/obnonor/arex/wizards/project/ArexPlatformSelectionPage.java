/*
 * A facet wizard page that asks for a platform installation directory and checks that an install
 * file exists there. It also checks that the selected facets accept the platform version, then
 * hands the directory and a UI syntax to the facet install config. createControl builds the
 * widgets and fills in the path from preferences or a platform.txt file. Each text change runs
 * checkFileValid, which calls updateStatus to set the message and page completeness; the listener
 * then saves a valid path and rebuilds the optional Xal Html checkbox. The framework supplies
 * config and context through setConfig and setWizardContext, and transferStateToConfig copies the
 * page state out.
 */
package com.obnonor.arex.wizards.project;

import com.obnonor.arex.facets.ArexPlatformFacetInstallActionConfigFactory.ArexPlatformFacetInstallActionConfig;
import com.obnonor.arex.facets.ArexToolkitFacetInstallActionConfigFactory.ArexToolkitFacetInstallActionConfig;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.EasyDialogs;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.wizards.CommonWizardBundle;
import com.obnonor.common.xml.UISyntaxType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;
import org.osgi.framework.Version;

public class ArexPlatformSelectionPage extends WizardPage implements IFacetWizardPage {

	public final String REQUIRED_PLATFORM_MAJOR = "4";
	public final String REQUIRED_PLATFORM_MINOR = "5";
	public final String REQUIRED_PLATFORM_REVISION = "1";
	
	/**
	 * Error texts passed to updateStatus: no directory given, no install file found or no usable
	 * platform.txt, and a platform older than a selected facet requires.
	 */
	public final String PLATFORM_NONE = ArexProjectBundle.getString("ArexPlatformSelectionPage.platform.none");
	public final String PLATFORM_NOT_SUPPORTED = ArexProjectBundle.getString("ArexPlatformSelectionPage.platform.notSupported");
	public final String PLATFORM_INVALID = ArexProjectBundle.getString("ArexPlatformSelectionPage.platform.invalid");

	public final String PLATFORM_LABEL = ArexProjectBundle.getString("ArexPlatformSelectionPage.platform.label");
	public final String PLATFORM_BUTTON = ArexProjectBundle.getString("ArexPlatformSelectionPage.platform.browse");

	/**
	 * On a valid directory the info message is STATUS_MESSAGE1, then the detected platform
	 * version, then STATUS_MESSAGE2.
	 */
	public final String STATUS_MESSAGE1 = ArexProjectBundle.getString("ArexPlatformSelectionPage.status.message1");
	public final String STATUS_MESSAGE2 = ArexProjectBundle.getString("ArexPlatformSelectionPage.status.message2");
	
	public static final String PLATFORM_PAGE_NAME = "PlatformSelectionPage";
	
	protected Text platformDirectory;
	protected Button platformButton;
	/**
	 * Only the platform and toolkit install config types are acted on by transferStateToConfig and
	 * checkFileValid; any other IActionConfig is ignored there.
	 */
	protected IActionConfig config;
	protected IWizardContext context;
	/**
	 * Set only by the one-argument constructor; when non-null it picks the install file by project
	 * nature if config is absent, and it enables the downgrade warning.
	 */
	protected IProject project;

  protected Label xalHtmlAreaSeparator;
  protected Button xalHtmlCheckBox;
  /**
   * Kept apart from the checkbox widget, which is disposed and rebuilt on every path change, so
   * the user's tick survives the rebuild.
   */
  protected boolean xalHtmlCheckBoxValue = false;
  /**
   * True selects DOJOE syntax in transferStateToConfig and false selects XAL_HTML; it becomes true
   * only for a platform at 4.5.18 or later with the checkbox unticked or not shown.
   */
  protected boolean useNewAjaxType = false;
	
	public ArexPlatformSelectionPage() {
		this(null);
	} 
	
	public ArexPlatformSelectionPage(IProject project) {
		super(ArexPlatformSelectionPage.PLATFORM_PAGE_NAME);
		this.project = project;
		setTitle(ArexProjectBundle.getString("ArexPlatformSelectionPage.title"));
	}

	public void setWizardContext(IWizardContext context) {
		this.context = context;
	}

	public void setConfig(Object config) {
		this.config = (IActionConfig)config;
	}
	
	/**
	 * Both config kinds get the same directory text, context and syntax; a null config is left
	 * alone. The directory is passed as typed, without the trailing separator that
	 * getPlatformDirectory adds.
	 */
	public void transferStateToConfig() {
	  if (config != null) {
	    if (config instanceof ArexPlatformFacetInstallActionConfig) {
	      ArexPlatformFacetInstallActionConfig platformConfig = (ArexPlatformFacetInstallActionConfig)config;
	      platformConfig.setPlatformDirectory(platformDirectory.getText());
	      platformConfig.setContext(context);
	      if (!useNewAjaxType) {
	        platformConfig.setSyntax(UISyntaxType.XAL_HTML);
	      }
	      else {
	        platformConfig.setSyntax(UISyntaxType.DOJOE);
	      }
	    }
	    else if (config instanceof ArexToolkitFacetInstallActionConfig) {
	      ArexToolkitFacetInstallActionConfig toolkitConfig = (ArexToolkitFacetInstallActionConfig)config;
	      toolkitConfig.setPlatformDirectory(platformDirectory.getText());
	      toolkitConfig.setContext(context);
        if (!useNewAjaxType) {
          toolkitConfig.setSyntax(UISyntaxType.XAL_HTML);
        }
        else {
          toolkitConfig.setSyntax(UISyntaxType.DOJOE);
        }
	    }
	  }
	}
	
	public void createControl(Composite parent) {
		
		// Final because the modify listener passes it to createXalHtmlArea to rebuild the checkbox
		// rows.
		final Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		// The label spans both grid columns, so the text field and the browse button share the
		// next row.
		Label platformLabel = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		platformLabel.setText(PLATFORM_LABEL);
		GridData platform_data = new GridData();
		platform_data.horizontalSpan = 2;
		platform_data.grabExcessHorizontalSpace = false;
		platform_data.verticalSpan = 1;
		platform_data.verticalSpan = 1;
		platform_data.grabExcessVerticalSpace = false;
		platformLabel.setLayoutData(platform_data);

		platformDirectory = new Text(container, SWT.BORDER);
		GridData path_data = new GridData(GridData.FILL_HORIZONTAL);
		path_data.horizontalSpan = 1;
		path_data.grabExcessHorizontalSpace = true;
		path_data.verticalSpan = 1;
		path_data.grabExcessVerticalSpace = false;
		platformDirectory.setLayoutData(path_data);

		// Validation runs first so isPageComplete reflects the new text; only then is the path
		// saved to preferences with a separator appended, e.g. /opt/plat is stored as /opt/plat/.
		platformDirectory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkFileValid();
				if (ArexPlatformSelectionPage.this.isPageComplete()) {
					String dir = platformDirectory.getText();
					if (dir != null && !dir.equals("")) {
						if (!dir.endsWith(File.separator))
							dir = dir + File.separator;
						ObnonorPreferences.setPlatformDirectory(dir);
					}
				}
			  // Runs on every edit, valid or not, so the checkbox follows the version found in the
			  // current text.
			  createXalHtmlArea(container);
			}
		});

		platformButton = new Button(container, SWT.NONE);
		platformButton.setText(PLATFORM_BUTTON);
		GridData browse_button_data = new GridData();
		browse_button_data.horizontalSpan = 1;
		browse_button_data.grabExcessHorizontalSpace = false;
		browse_button_data.verticalSpan = 1;
		browse_button_data.grabExcessVerticalSpace = false;
		platformButton.setLayoutData(browse_button_data);

		platformButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			// A null or blank result from the directory dialog keeps the current text unchanged.
			public void widgetSelected(SelectionEvent event) {
				String currentDirectory = platformDirectory.getText();
				String dirName = EasyDialogs.getObnonorDirectory(currentDirectory);
				if (dirName != null && !dirName.trim().equals("")) {
					platformDirectory.setText(dirName);
				}
			}
		});

		// A saved directory must be longer than one character to be used. Otherwise platform.txt
		// is tried. Setting its path fires the modify listener, which saves the path to
		// preferences only if it validates. The re-read below therefore succeeds only for a valid
		// path, and in every other case the no-platform error replaces the status the listener
		// set.
		String platformDir = ObnonorPreferences.getPlatformDirectory();
		if (platformDir != null && platformDir.length() > 1) {
			platformDirectory.setText(platformDir);
		} else {
			autoConfigurePlatformSettings();
			platformDir = ObnonorPreferences.getPlatformDirectory();
			if (platformDir != null && platformDir.length() > 1) {
				platformDirectory.setText(platformDir);
			} else {
				updateStatus(PLATFORM_NONE);
			}
		}

		// Setting the text above already built the area once through the listener;
		// createXalHtmlArea disposes that copy first, so only one set of widgets remains.
		createXalHtmlArea(container);
		setControl(container);
	}

  /**
   * Resets useNewAjaxType, disposes any earlier separator and checkbox, and adds them again only
   * when the directory's version parses to 4.5.18 or later and preferences allow Xal Html
   * projects. For example, 4.5.17 leaves useNewAjaxType false with no checkbox. 4.6.0 sets it
   * true, and if the checkbox is shown the value becomes the opposite of the tick.
   */
  protected void createXalHtmlArea(Composite container) {
    useNewAjaxType = false;
    String platformVersion = VersionUtil.getPlatformVersion(platformDirectory.getText());
    disableXalHtmlArea();
    if (platformVersion!=null && platformVersion.trim().length()>0 && !platformVersion.equals("NA")) {
      Version versionObj = VersionUtil.getVersion(platformVersion);
      // OSGi Version compares major, then minor, then micro, then qualifier.
      if (versionObj!=null && versionObj.compareTo(new Version(4,5,18)) >= 0) {
        useNewAjaxType = true;
        if (ObnonorPreferences.allowCreateXalHtmlProject()) {
          xalHtmlAreaSeparator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
          GridData data = new GridData(GridData.FILL_HORIZONTAL);
          data.horizontalSpan = 2;
          data.heightHint = 20;
          xalHtmlAreaSeparator.setLayoutData(data);
          
          xalHtmlCheckBox = new Button(container, SWT.CHECK);
          GridData checkBoxData = new GridData(GridData.FILL_HORIZONTAL);
          checkBoxData.grabExcessHorizontalSpace = true;
          checkBoxData.horizontalSpan = 2;
          xalHtmlCheckBox.setLayoutData(checkBoxData);
          xalHtmlCheckBox.setText("Use Xal Html Syntax");
          xalHtmlCheckBox.setSelection(xalHtmlCheckBoxValue);
          xalHtmlCheckBox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
              xalHtmlCheckBoxValue = xalHtmlCheckBox.getSelection();
              useNewAjaxType = !xalHtmlCheckBoxValue;
            }
          });
          // Applies the remembered tick at once, because the selection listener fires only on
          // later clicks.
          useNewAjaxType = !xalHtmlCheckBoxValue;
          // The new rows are appended below the browse button, so the shell is laid out again to
          // make room for them.
          container.getShell().layout(true, true);
        }
      }
    }
  }

  public boolean isNewAjaxType() {
    return useNewAjaxType;
  }

  /**
   * The fields still point at disposed widgets after a rebuild, so each one is checked before
   * dispose.
   */
  protected void disableXalHtmlArea() {
    if (xalHtmlAreaSeparator!=null && !xalHtmlAreaSeparator.isDisposed())
      xalHtmlAreaSeparator.dispose();
    if (xalHtmlCheckBox!=null && !xalHtmlCheckBox.isDisposed())
      xalHtmlCheckBox.dispose();
  }

	/**
	 * A null message means the page is valid: it becomes complete and shows the version info. Any
	 * other text becomes the error and marks the page incomplete. When the project's recorded
	 * version is newer than the selected one, e.g. 4.6.0 recorded and 4.5.18 selected, a downgrade
	 * warning replaces the info message while the page stays complete.
	 */
	protected void updateStatus(String errorMessage) {
		setErrorMessage(errorMessage);
		setPageComplete(errorMessage == null);
		if (errorMessage == null) {
			String platformVersion = VersionUtil.getPlatformVersion(platformDirectory.getText());
			if (project != null) {
				String currentPlatformVersion = ObnonorProjectSettings.getInstance(project).getProjectPlatformVersion();
				if (platformVersion!=null && platformVersion.trim().length()>0 && currentPlatformVersion!=null && currentPlatformVersion.trim().length()>0) {
					Version version_1 = VersionUtil.getVersion(currentPlatformVersion);
					Version version_2 = VersionUtil.getVersion(platformVersion);
					// A version that getVersion cannot parse skips the downgrade check.
					if (version_1 != null && version_2 != null && version_1.compareTo(version_2) > 0) {
						MessageFormat mf = new MessageFormat(CommonWizardBundle.downgrading_warning);
						String msg = mf.format(new String[] {version_1.toString(), version_2.toString()});
						setMessage(msg, IMessageProvider.WARNING);
						return;
					}
				}
			}
			setMessage(STATUS_MESSAGE1 + platformVersion + STATUS_MESSAGE2);
		}
	}

	/**
	 * Used to find this page's own facet among the selected facets; the toolkit page overrides it.
	 */
	public String getFacetID() {
		return "obnonor.ajax.platform";
	}

	/**
	 * Builds the install-file path from the directory, picking the platform or toolkit file by
	 * config type, or else by the project's nature. With no context, the file existing is enough.
	 * With a context, each other selected facet whose constraint accepts this page's facet must
	 * not require a version newer than the directory's platform version.
	 */
	public void checkFileValid() {
		
		String dir = platformDirectory.getText();
		if (dir == null || dir.equals(""))
			updateStatus(PLATFORM_NONE);
		else {
			if (!dir.endsWith(File.separator))
				dir = dir + File.separator;
			String platformFile = dir;
			if (config != null) {
				if (config instanceof ArexPlatformFacetInstallActionConfig) {
					platformFile += PluginPreferenceStore.getAjaxPlatformInstallFile();
				} else if (config instanceof ArexToolkitFacetInstallActionConfig) {
					platformFile += PluginPreferenceStore.getAjaxToolkitInstallFile();
				}
			} else if (project != null) {
				try {
					if (project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
						platformFile += PluginPreferenceStore.getAjaxToolkitInstallFile();
					} else if (project.hasNature("com.obnonor.arex.ObnonorArexProject")) {
						platformFile += PluginPreferenceStore.getAjaxPlatformInstallFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// When neither config nor nature chose a file name, this tests the directory itself.
			File file = new File(platformFile);
			if (file.exists()) {
				if (context == null)
					updateStatus(null);
				else {
					Set selectedFacets = context.getSelectedProjectFacets();
					if (selectedFacets != null && selectedFacets.size() > 0) {
						// Holds at most one entry, this page's selected facet version, because the
						// loop stops at the first match; it stays empty if that facet isn't
						// selected.
						List webFacetVersions = new ArrayList();
						Iterator itr = selectedFacets.iterator();
						while (itr.hasNext()) {
							IProjectFacetVersion facetVersion = (IProjectFacetVersion) itr.next();
							if (facetVersion.getProjectFacet().getId().equals(getFacetID())) {
								webFacetVersions.add(facetVersion);
								break;
							} 
						}
						itr = selectedFacets.iterator();
						while (itr.hasNext()) {
							IProjectFacetVersion facetVersion = (IProjectFacetVersion) itr.next();
							IProjectFacet facet = facetVersion.getProjectFacet();
							String facetID = facet.getId();
							// Facets whose constraint is not satisfied by this facet are skipped,
							// as are this facet, jst.web and the Java facet (jst.java, or java on this host).
							if (facetID != null && !facetID.equals(getFacetID()) && !facetID.equals("jst.web") && !facetID.equals("jst.java") && !facetID.equals("java")) {
								// For example, a facet at 5.0 whose constraint accepts this facet,
								// checked against a platform reporting 4.5.18, compares greater
								// than zero, so the page gets the invalid error and checking
								// stops.
								if (facetVersion.getConstraint().check(webFacetVersions).isOK()) {
									String facetVersionValue = facetVersion.getVersionString();
									String selectedPlatformVersion = VersionUtil.getPlatformVersion(dir);
									try {
										Comparator versionComparator = facet.getVersionComparator();
										int value = versionComparator.compare(facetVersionValue, selectedPlatformVersion);
										if (value > 0) {
											updateStatus(PLATFORM_INVALID);
											return;
										}
									}
									catch (Exception e) {
										// A comparison that throws is printed and that facet is
										// skipped, so checking goes on with the rest.
										e.printStackTrace();
									}
								}
							}
						}					
					}
					// Reached when no selected facet asked for a newer version, or when no facets
					// are selected.
					updateStatus(null);
				}
			} else {
				updateStatus(PLATFORM_NOT_SUPPORTED);
			}
		}
	}

	/**
	 * Unlike the raw text, the result always ends in a separator, e.g. /opt/plat becomes
	 * /opt/plat/.
	 */
	public String getPlatformDirectory() {
		String dir = platformDirectory.getText();
		if (dir != null && !dir.endsWith(File.separator))
			dir = dir + File.separator;
		return dir;
	}

	public boolean canFlipToNextPage() {
		if (isPageComplete())
			return true;
		else
			return false;
	}
	
	/**
	 * When incomplete, it falls back to WizardPage's own lookup.
	 */
	public IWizardPage getNextPage() {
		if (isPageComplete()) 
			return this.getWizard().getNextPage(this);
		else
		    return super.getNextPage();
	}

	/**
	 * Only the first line, trimmed, is used. A non-empty line becomes the directory text, which
	 * fires the modify listener and its validation. A missing, unreadable or blank file gives the
	 * not-supported error. For example, on Linux with home /home/me the file read is
	 * /home/me/local/bin/Obnonor/platform.txt.
	 */
	public void autoConfigurePlatformSettings() {
		// Reads the platform directory from the first line of platform.txt below the user's home.
		String fs = System.getProperty("file.separator");

		String home = "";
		String required = "";
		boolean windowsNT = false;
		boolean win98 = false;
		boolean linux = false;		
		
		home = System.getProperty("user.home");

		String osName = System.getProperty("os.name");

	    // Any OS name not listed here uses the home-relative Obnonor folder.
	    windowsNT = osName.equals("Windows NT") || osName.equals("Windows XP");
	    win98 = osName.equals("Windows 98");
	    linux = osName.equals("Linux");

	    // os.name must match exactly; Windows NT, XP and 98 all map to the same Application Data
	    // path.
	    if (windowsNT)
	    	required = fs + "Application Data" + fs + "Obnonor" + fs + "platform.txt";
	    else if (win98)
	    	required = fs + "Application Data" + fs + "Obnonor" + fs + "platform.txt";
	    else if (linux)
	    	required = fs + "local" + fs + "bin" + fs + "Obnonor" + fs + "platform.txt";
	    else
	    	required = fs + "Obnonor" + fs + "platform.txt";

	    String path = home + required;

		try {
			File f = new File(path);
			FileReader reader = new FileReader(f);	    	
			String line = (new BufferedReader(reader)).readLine();
			String text = line == null ? null : line.trim();
			if (text != null && !text.equals(""))
		    	platformDirectory.setText(text);
		    else
		    	updateStatus(PLATFORM_NOT_SUPPORTED);			
			
		} catch (FileNotFoundException e) {	
			updateStatus(PLATFORM_NOT_SUPPORTED);
		} catch (IOException e) {
			updateStatus(PLATFORM_NOT_SUPPORTED);
		}

	}
	
}

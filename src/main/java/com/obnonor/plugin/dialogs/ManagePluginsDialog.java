package com.obnonor.plugin.dialogs;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ManagePluginsDialog extends TrayDialog {

	private String PLUG_IN_FILE = "plugin.xml";
	/**
	 * Table column properties
	 */
	private static String[] COLUMN_PROPERTIES = { "Plug-in Name", "Preload" };

	private IProject _project;
	private ArrayList<PluginModel> _pluginModels;

	/**
	 * Current elements
	 */
	private Table _table;
	private TableColumn _pluginNameColumn;
	private TableColumn _preloadColumn;
	private TableEditor[] _editors;
	/**
	 * Buttons
	 */
	private Button _addButton;
	private Button _removeButton;

	public ManagePluginsDialog(Shell shell, IProject project) {
		super(shell);
		// 0x40 is OR-ed into the default shell style bits.
		setShellStyle(getShellStyle() | 0x40);
		setHelpAvailable(false);
		this._project = project;
	}

	/**
	 * @see org.eclipse.jface.window.Window#constrainShellSize()
	 */
	protected void constrainShellSize() {
		super.constrainShellSize();

		// set the overall dialog title
		getShell().setText("Manage Plug-ins");

		// set the initial shell size
		getShell().setSize(520, 460);
	}

	/**
	 * Creates the dialog area that lets users list and modify the
	 * Nexaserver plug-ins associated with a Project.
	 * 
	 */
	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);

		// make the composite that will contain the page's contents
		Composite pluginComposite = new Composite(contents, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		pluginComposite.setLayoutData(data);

		GridLayout pageLayout = new GridLayout(2, false);
		pluginComposite.setLayout(pageLayout);

		// create the title area
		createTitleArea(pluginComposite);

		// create the plugin table
		createTableArea(pluginComposite);

		// create the add and remove button area
		createButtonsArea(pluginComposite);

		return pluginComposite;
	}

	/**
	 * The title area consists of an instruction label and the table heading
	 * label below it
	 */
	private void createTitleArea(Composite pluginComposite) {

		Label firstTitleLabel = new Label(pluginComposite, SWT.LEFT);
		firstTitleLabel.setText("Choose Plug-ins to add to the project.");
		GridData firstTitleData = new GridData(GridData.FILL_HORIZONTAL);
		firstTitleData.horizontalSpan = 2;
		firstTitleData.verticalSpan = 5;
		firstTitleLabel.setLayoutData(firstTitleData);

		Label titleLabel = new Label(pluginComposite, SWT.LEFT);
		titleLabel.setText("Project Plug-ins");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		titleLabel.setLayoutData(data);
	}

	/**
	 * Add the listing of plugins along with check boxes to indicate preloading
	 * status. The underlying file may exist in two different directories, plugins 
	 * and jars. Need to present to the developer as if it is the same location
	 * and to change preload status would require a move.
	 */
	private void createTableArea(Composite pluginComposite) {

		// make table that contains plugins
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		_table = new Table(pluginComposite, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		_table.setLayoutData(data);
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);

		// create column for plugin name
		_pluginNameColumn = new TableColumn(_table, SWT.LEFT);
		_pluginNameColumn.setText(COLUMN_PROPERTIES[0]);
		_pluginNameColumn.setWidth(300);
		// create a column for preload boolean
		_preloadColumn = new TableColumn(_table, SWT.LEFT);
		_preloadColumn.setText(COLUMN_PROPERTIES[1]);
		_preloadColumn.setWidth(60);

		// Enable remove button if an item in the table is selected
		_table.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Selection only ever enables Remove. The button is disabled again only after a
				// removal, not when the selection is cleared.
				_removeButton.setEnabled(true);
			}
		});

		loadTableContents();

	}

	private void loadTableContents() {
		_pluginModels = loadExistingPluginModels();
		// create the table editor for adding check boxes
		_editors = new TableEditor[_pluginModels.size()];

		// The editor array is sized from the model list, so one TableItem and one checkbox editor
		// exist per model, in model order. okPressed and the remove handler rely on this
		// alignment.
		for (int i = 0; i < _editors.length; i++) {
			// add item to the table
			TableItem item = new TableItem(_table, SWT.NONE);

			for (int j = 0; j < COLUMN_PROPERTIES.length; j++) {
				switch (j) {
				case 0:
					item.setText(j, _pluginModels.get(i).getName());
					break;
				case 1:
					// The checkbox is a separate widget laid over the cell, not item text.
					// reloadTableContents must dispose it explicitly, because table.removeAll does
					// not.
					_editors[i] = new TableEditor(_table);
					Button checkButton = new Button(_table, SWT.CHECK);
					checkButton.pack();
					checkButton.setSelection(_pluginModels.get(i).isPreload());
					// set the minimum width for the check button
					_editors[i].minimumWidth = checkButton.getSize().x;
					_editors[i].horizontalAlignment = SWT.CENTER;
					// let the check button fill the row height
					_editors[i].grabVertical = true;
					_editors[i].setEditor(checkButton, item, j);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Create the add and remove button area
	 */
	private void createButtonsArea(Composite pluginComposite) {
		// make the composite that will hold the button
		Composite buttonComposite = new Composite(pluginComposite, SWT.NONE);
		GridData buttonData = new GridData(GridData.FILL_VERTICAL);
		buttonComposite.setLayoutData(buttonData);

		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonLayout.verticalSpacing = 20;
		buttonComposite.setLayout(buttonLayout);

		// make the add button
		_addButton = new Button(buttonComposite, SWT.PUSH);
		_addButton.setText("        Add >        ");
		GridData addButtonData = new GridData(GridData.FILL_HORIZONTAL);
		_addButton.setLayoutData(addButtonData);

		// browse for a plug-in and add it to the project
		_addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Get the settings for this Nexawebo project so we can find 
				// where to start browsing.
				ObnonorProjectSettings projectSettings = ObnonorProjectSettings
						.getInstance(_project, true);

				String browseDir = projectSettings.getProjectPluginsDirectory();
				if (browseDir == null || browseDir.trim().length() == 0) {
					// This is a plain concatenation, so it relies on the platform directory
					// already ending with a separator.
					browseDir = ObnonorPreferences.getPlatformDirectory() + "dist"	+ File.separator + "plugins";
				}

				// Start looking in the plugin directory
				FileDialog browseDialog = new FileDialog(Display.getCurrent()
						.getActiveShell());
				browseDialog.setFilterExtensions(
						new String[]{ "*.jar", "*.zip" } );
				browseDialog.setFilterPath(browseDir);

				String userFile = browseDialog.open();

				// if the user entered a valid file
				if (userFile != null) {
					File filePathDir = new File(userFile);
					try {
						// Check the jar file, which is add to Obnonor Studio.
						if (!checkFileValid(userFile)){
							// Reached when the archive opens but has no top-level plugin.xml whose
							// root element has a direct tag-mappings child. The copy is skipped,
							// but the table is still reloaded and the browse directory may still
							// be saved.
							SafeMessageDialog.errorMessage("Add Plug-in Error", "Please select valid plug-in to add!");
							return;
						}
						IFolder pluginFolder = PluginInfo.getInstance(_project).getPluginFolder();
						// Copy file to plugins folder (default preload false)
						FileUtil.copy(userFile, pluginFolder.getLocation().toOSString() + File.separator + filePathDir.getName());
						pluginFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					} catch (Exception e1) {
						// A failed open, copy or refresh is only printed; the dialog goes on to
						// remember the directory and reload the table.
						e1.printStackTrace();
					}

					// If the user selected a file that wasn't under the preference for plugin location
					// then persist this one for next time.
					if (!browseDir.equals(filePathDir.getParent())) {
						projectSettings.setProjectPluginsDirectory(filePathDir.getParent());
					}
					reloadTableContents();
				}
			}

		});

		// make remove button
		_removeButton = new Button(buttonComposite, SWT.PUSH);
		_removeButton.setText("        < Remove        ");
		GridData removeButtonData = new GridData(
				GridData.FILL_HORIZONTAL);
		_removeButton.setLayoutData(removeButtonData);
		_removeButton.setEnabled(false);

		// remove the selected plug-ins
		_removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] selection = _table.getSelectionIndices();
		        // Indices are read from the list built by the last load, and the table rows were
		        // created in that same order. The whole selection must be processed before the
		        // reload, because the reload rebuilds _pluginModels.
		        for (int i : selection) {		         
		        	PluginInfoManager.removePluginJarFile(_pluginModels.get(i).getFile());
		        }
				_removeButton.setEnabled(false);
				reloadTableContents();
			}
		});
	}

	protected void okPressed() {
		// Save any changes to the _preload flag
		for (int i = 0; i < _pluginModels.size(); i++) {
			PluginModel pluginModel = _pluginModels.get(i);
			// _editors and _pluginModels are built in the same loop, so index i refers to the same
			// plug-in in both.
			Button preloadButton = (Button) _editors[i].getEditor();
			// Only rows whose checkbox differs from the state read at load time are moved. Rows
			// whose box is unchanged are left alone.
			if (pluginModel.isPreload() != preloadButton.getSelection()) {
				//change the preload setting
				moveFile(pluginModel.getFile(), preloadButton.getSelection());
			}
		}
		super.okPressed();
	}

	protected void cancelPressed() {
		super.cancelPressed();
	}

	/**
	 * Non-preload jars come first, then preload jars. Table row order follows this order.
	 */
	private ArrayList<PluginModel> loadExistingPluginModels() {
		ArrayList<PluginModel> pluginModels = new ArrayList();
		// Get all jar files
		List<IFile> files = getPluginJars(false);
		for (IFile file : files) {
			PluginModel pluginModel = new PluginModel();
			pluginModel.setFile(file);
			pluginModel.setName(file.getName());
			pluginModel.setPreload(false);
			pluginModels.add(pluginModel);			
		}
		// Get all preload jar files
		files = getPluginJars(true);
		for (IFile file : files) {
			PluginModel pluginModel = new PluginModel();
			pluginModel.setFile(file);
			pluginModel.setName(file.getName());
			pluginModel.setPreload(true);
			pluginModels.add(pluginModel);			
		}
		return pluginModels;
	}

	/**
	 * Get the plugin jar files for this project 
	 * @return the referenced plugin files with the given preload status
	 */
	private List<IFile> getPluginJars(boolean preloadJars) {
		IResource[] jarFiles = PluginInfoManager.getInstance().getReferencedPlugins(_project, preloadJars);
		List<IFile> files = new ArrayList<IFile>(jarFiles.length);
		for (int i = 0; i < jarFiles.length; i++) {
			if (jarFiles[i] instanceof IFile) {
				files.add((IFile)jarFiles[i]);
			}
		}
		return files;
	}
	
	private void reloadTableContents() {
		_table.removeAll();
		for (int i = 0; i < _editors.length; i++) {
			// The check button is disposed before its editor, because the editor does not own the
			// control it positions.
			_editors[i].getEditor().dispose();
			_editors[i].dispose();
		}
		loadTableContents();
	}

	private void moveFile(IFile jarFile, boolean preload) {
		// The add happens before the remove, so the jar is never missing from both locations. If
		// the add fails, the jar stays where it is.
		if (PluginInfoManager.getInstance().addPluginJarFile(jarFile, _project, preload))
			PluginInfoManager.removePluginJarFile(jarFile);
	}

	private class PluginModel {
		private String name;
		private boolean preload = false;
		private IFile file;
		private Image image;
		
		public String getName() {
			String name = this.name;
			// Only the last ".jar" is stripped, so "a.jar.jar" shows as "a.jar". A ".zip" name is
			// shown whole. name must be set before this is called.
			if(this.name.lastIndexOf(".jar") != -1){
				name = this.name.substring(0, this.name.lastIndexOf(".jar"));
			}
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isPreload() {
			return preload;
		}
		public void setPreload(boolean preload) {
			this.preload = preload;
		}
		public IFile getFile() {
			return file;
		}
		public void setFile(IFile file) {
			this.file = file;
		}
		public Image getImage() {
			return image;
		}
		public void setImage(Image image) {
			this.image = image;
		}

	}
	
	/**
	 * Returns true only if a top-level entry named exactly plugin.xml parses and its root has a
	 * direct child element named tag-mappings. Parse errors are printed and give false. An
	 * unreadable archive throws from the ZipFile constructor before the try block.
	 */
	private boolean checkFileValid(String filePath) throws IOException {
		  // Open the ZIP file
		  ZipFile zf = new ZipFile(filePath);
		  
		  boolean check = false;
		  try {
			  // Enumerate each entry
			Enumeration entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				if (ze.isDirectory()) {						
						continue;						
				}
				//Check 'plugin.xml' file exist.
				if(PLUG_IN_FILE.equals(ze.getName())){
					//Validate xml data.
					Document doc = XmlParser.readWithException(zf
							.getInputStream(ze));
					if (doc == null) {
						// Returning here still runs the finally block, so the archive is closed.
						return check;
					}
					NodeList pluginData = doc.getDocumentElement()
							.getChildNodes();
					for (int i = 0; i < pluginData.getLength(); i++) {
						if ("tag-mappings".equals(pluginData.item(i)
								.getNodeName())) {
							check = true;
							break;
						}
					}
				}
		}
	}catch (Exception ex) {
		ex.printStackTrace();
	}finally {
		if(zf != null){
			zf.close();
		}
	}
	return check;
  }
}

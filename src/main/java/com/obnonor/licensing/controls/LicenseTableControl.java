/*
 * Shows the license held by the LicenseManager singleton as a two-column key/value table. It can
 * also reload the default license or copy the currently loaded license file into the plugin
 * directory. The viewer's input is the manager itself, and rows are rebuilt from it on each
 * refresh, so refresh must follow any load to show the new state.
 */
package com.obnonor.licensing.controls;

import com.obnonor.licensing.LicensingPlugin;
import com.obnonor.licensing.Messages;
import com.obnonor.licensing.utils.LicenseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;

public class LicenseTableControl {

	/**
	 * The header labels double as column properties, and the label provider compares them to pick
	 * a column, so if both localized labels were equal the second column would show keys.
	 */
	private static final String[] PROPERTIES = {
			Messages.getLocalString("keyProperty"),
			Messages.getLocalString("valueProperty") };

	private static final String CLIENT_NAME = "client-name";

	private static final String EXPIRES = "expires";

	private static final String ALLOWED_PLUGINS = "allowed-plugins";

	private static final String LICNESE_KEY = "license-key";

	private Composite tableComposite;

	private TableViewer licenseTable;

	/**
	 * Relative to the plugin directory; used as the copy target only when the manager reports no
	 * default license location.
	 */
	private static final String LICENSE_FILE_DEFAULT_LOCATION = "license/obnonor-license.xml";

	public LicenseTableControl(Composite composite) {
		createControl(composite);
	}

	private void createControl(Composite composite) {
		tableComposite = new Composite(composite, SWT.NONE);
		TableColumnLayout columnLayout = new TableColumnLayout();
		tableComposite.setLayout(columnLayout);
		// GridData assumes the parent lays out its children with a GridLayout.
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		licenseTable = new TableViewer(tableComposite, SWT.BORDER
				| SWT.FULL_SELECTION);
		licenseTable.setColumnProperties(PROPERTIES);
		licenseTable.getTable().setHeaderVisible(true);
		licenseTable.getTable().setLinesVisible(true);
		TableColumn column = new TableColumn(licenseTable.getTable(), SWT.NONE);
		column.setResizable(true);
		column.setText(PROPERTIES[0]);
		// The weights 35 and 45 split the width about 44% to 56% (35/80 and 45/80), and the layout
		// reapplies them on resize.
		columnLayout.setColumnData(column, new ColumnWeightData(35, true));

		column = new TableColumn(licenseTable.getTable(), SWT.NONE);
		column.setResizable(true);
		column.setText(PROPERTIES[1]);
		columnLayout.setColumnData(column, new ColumnWeightData(45, true));

		licenseTable.setContentProvider(new LicenseContentProvider());
		licenseTable.setLabelProvider(new LicenseLabelContentProvider());
		// The input is set after both providers, because setInput triggers the first getElements
		// call.
		licenseTable.setInput(LicenseManager.getInstance());
	}

	public Control getLayoutControl() {
		return tableComposite;
	}

	public void refresh() {
		this.licenseTable.refresh();
	}

	public void loadDefaultLicense() {
		LicenseManager licenseManager = LicenseManager.getInstance();
		URL localURL = licenseManager.getDefaultLicenseLocation();
		licenseManager.loadLicenseFile(localURL);
	}

	public void saveLicense() {
		LicenseManager manager = LicenseManager.getInstance();
		URL licenseDefaultLocation = manager.getDefaultLicenseLocation();
		URL licensePath = manager.getCurrentLicensePath();
		// The license is copied only when it is valid and it was loaded from somewhere other than
		// the default location, or when no default location exists.
		if (manager.isValid()) {
			if ((licensePath != null && licenseDefaultLocation != null && !licensePath
					.sameFile(licenseDefaultLocation))
					|| licenseDefaultLocation == null) {
				try {
					InputStream inputStream = licensePath.openStream();
					String pluginPath = LicensingPlugin.getPluginDirectory();
					String target = null;
					// With no default location, the target is license/obnonor-license.xml under
					// the plugin directory, and missing parent directories are created first so
					// the FileOutputStream can open the file.
					if (licenseDefaultLocation == null) {
						target = pluginPath + LICENSE_FILE_DEFAULT_LOCATION;
						File tempFile = new File(target);
						if (!tempFile.exists()) {
							File dir = tempFile.getParentFile();
							if (!dir.exists()) {
								dir.mkdirs();
							}
						}
					} else {
						// Otherwise the target is the plugin directory string followed by the path
						// part of the default URL.
						target = pluginPath + licenseDefaultLocation.getPath();
					}
					OutputStream outputStream = new FileOutputStream(target);
					int readBytes = 0;
					byte[] buffer = new byte[8192];
					while (-1 != (readBytes = inputStream.read(buffer))) {
						outputStream.write(buffer, 0, readBytes);
					}
					inputStream.close();
					outputStream.close();
				} catch (IOException e) {
					// An I/O failure is only printed, so callers such as the continue button carry
					// on.
					e.printStackTrace();
				}

			}
		}

	}

	private class LicenseLabelContentProvider extends LabelProvider implements
			ITableLabelProvider {

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof LicenseColumn) {
				LicenseColumn column = (LicenseColumn) element;
				// Picks the column by comparing the label at columnIndex with the header labels;
				// elements that are not LicenseColumn get null.
				if (PROPERTIES[columnIndex].equals(PROPERTIES[0])) {
					return column.getKey();
				} else if (PROPERTIES[columnIndex].equals(PROPERTIES[1])) {
					return column.getValue();
				}
			}
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}

	private class LicenseContentProvider implements IStructuredContentProvider {

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof LicenseManager) {
				LicenseManager licenseManager = (LicenseManager) inputElement;
				// An invalid license gives an empty table; a valid one gives four rows in fixed
				// order: client name, expiry date, allowed plugin count and license key.
				if (licenseManager.isValid()) {
					LicenseColumn[] columns = new LicenseColumn[4];
					columns[0] = new LicenseColumn();
					columns[0].setKey(CLIENT_NAME);
					columns[0].setValue(licenseManager.getClientName());
					columns[1] = new LicenseColumn();
					columns[1].setKey(EXPIRES);
					columns[1].setValue(licenseManager.getExpirationDate());
					columns[2] = new LicenseColumn();
					columns[2].setKey(ALLOWED_PLUGINS);
					columns[2]
							.setValue(String.valueOf(licenseManager
									.getPluginNum()));
					columns[3] = new LicenseColumn();
					columns[3].setKey(LICNESE_KEY);
					columns[3].setValue(licenseManager.getLicenseKey());
					return columns;
				} else {
					return new LicenseColumn[0];
				}
			}
			return new LicenseColumn[0];
		}

	}

	private class LicenseColumn {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

}

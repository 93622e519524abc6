// Stand-in for the Data Source Explorer of DTP (org.eclipse.datatools.connectivity.ui.dse, not served
//  by any registry): the view where a user picks a connection profile or a catalog object, written
//  for the project's actions that are contributed to it.
package org.eclipse.datatools.connectivity.sqm.core.ui.explorer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.db.generic.ui.NewConnectionProfileWizard;
import org.eclipse.datatools.connectivity.sqm.core.ui.services.IDataToolsUIServiceManager;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * The connection profiles, each with the database it connects to (read when the profile is
 * expanded), its schemas, tables and columns. Its context menu takes the contributions for the
 * selected objects; New Connection Profile makes a generic JDBC profile.
 */
public class DataSourceExplorerView extends ViewPart {

	/**
	 * Stub of a view that shows connection profiles as a tree. A profile's children come from the
	 * shared database that the connection registry returns when the profile is expanded. Below the
	 * database come its catalogs, or its schemas when it has no catalogs, then tables, then
	 * columns. The context menu is registered with an additions separator so that other plug-ins
	 * can contribute to it. The toolbar action opens the wizard and refreshes the tree only when
	 * the dialog ends with OK.
	 */
	public static final String ID = "org.eclipse.datatools.connectivity.DataSourceExplorerNavigator"; //$NON-NLS-1$

	private TreeViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new ExplorerContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IConnectionProfile)
					return ((IConnectionProfile) element).getName();
				return ((SQLObject) element).getName();
			}

			public Image getImage(Object element) {
				return IDataToolsUIServiceManager.INSTANCE.getLabelService(element).getIcon();
			}
		});
		viewer.setInput(ProfileManager.getInstance());
		getSite().setSelectionProvider(viewer);
		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getViewSite().getActionBars().getToolBarManager().add(new Action("New Connection Profile...") { //$NON-NLS-1$
			public void run() {
				if (new WizardDialog(getSite().getShell(), new NewConnectionProfileWizard()).open() == Window.OK)
					viewer.refresh();
			}
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private static class ExplorerContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			return ProfileManager.getInstance().getProfiles();
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof IConnectionProfile) {
				Database database = DatabaseConnectionRegistry.getInstance().getConnectionForProfile((IConnectionProfile) parent).getSharedDatabase();
				return database == null ? new Object[0] : new Object[] { database };
			}
			if (parent instanceof Database) {
				Database database = (Database) parent;
				if (database.getCatalogs().isEmpty())
					return database.getSchemas().toArray();
				return database.getCatalogs().toArray();
			}
			if (parent instanceof Catalog)
				return ((Catalog) parent).getSchemas().toArray();
			if (parent instanceof Schema)
				return ((Schema) parent).getTables().toArray();
			if (parent instanceof Table)
				return ((Table) parent).getColumns().toArray();
			return new Object[0];
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return !(element instanceof SQLObject) || element instanceof Database || element instanceof Catalog
					|| element instanceof Schema || element instanceof Table;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}

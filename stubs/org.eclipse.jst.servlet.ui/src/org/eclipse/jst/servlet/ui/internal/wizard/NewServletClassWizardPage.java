// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real WTP data models.
package org.eclipse.jst.servlet.ui.internal.wizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

/**
 * Class page of the servlet wizard. Its composite holds, in this order: project label and combo,
 * a filler, source folder label, text and browse button, package label, text and browse button,
 * class name label and text, a filler, superclass label and text, a filler.
 */
public class NewServletClassWizardPage extends DataModelWizardPage {

	protected Combo projectNameCombo;
	protected Text folderText;
	protected Button folderButton;
	protected Text packageText;
	protected Button packageButton;
	protected Text classText;
	protected Text superText;

	/**
	 * The moduleType argument is ignored in this stub, unlike the real page, which keeps it to
	 * decide which projects the project combo offers.
	 */
	public NewServletClassWizardPage(IDataModel model, String pageName, String pageDesc, String pageTitle, String moduleType) {
		super(model, pageName);
		setDescription(pageDesc);
		setTitle(pageTitle);
	}

	protected String[] getValidationPropertyNames() {
		return new String[] { NewServletClassDataModelProvider.COMPONENT_NAME, NewServletClassDataModelProvider.SOURCE_FOLDER,
				NewServletClassDataModelProvider.JAVA_PACKAGE, NewServletClassDataModelProvider.CLASS_NAME };
	}

	/**
	 * Unlike the real page, this stub has no checkbox for using an existing servlet class, so
	 * every run of the wizard makes a new class.
	 */
	protected Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(composite, SWT.NONE).setText("Project:"); //$NON-NLS-1$
		projectNameCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		projectNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		synchHelper.synchCombo(projectNameCombo, NewServletClassDataModelProvider.COMPONENT_NAME, null);
		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE).setText("Source folder:"); //$NON-NLS-1$
		folderText = new Text(composite, SWT.BORDER);
		folderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		synchHelper.synchText(folderText, NewServletClassDataModelProvider.SOURCE_FOLDER, null);
		folderButton = new Button(composite, SWT.PUSH);
		folderButton.setText("Browse..."); //$NON-NLS-1$
		folderButton.addListener(SWT.Selection, e -> browseFolder());

		new Label(composite, SWT.NONE).setText("Java package:"); //$NON-NLS-1$
		packageText = new Text(composite, SWT.BORDER);
		packageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		synchHelper.synchText(packageText, NewServletClassDataModelProvider.JAVA_PACKAGE, null);
		packageButton = new Button(composite, SWT.PUSH);
		packageButton.setText("Browse..."); //$NON-NLS-1$
		packageButton.addListener(SWT.Selection, e -> browsePackage());

		new Label(composite, SWT.NONE).setText("Class name:"); //$NON-NLS-1$
		classText = new Text(composite, SWT.BORDER);
		classText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		synchHelper.synchText(classText, NewServletClassDataModelProvider.CLASS_NAME, null);
		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE).setText("Superclass:"); //$NON-NLS-1$
		superText = new Text(composite, SWT.BORDER);
		superText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		synchHelper.synchText(superText, NewServletClassDataModelProvider.SUPERCLASS, null);
		// Here the superclass row ends in an empty filler, whereas the real page puts a Browse
		// button in that cell to choose the superclass.
		new Label(composite, SWT.NONE);
		return composite;
	}

	private void browseFolder() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), false,
				"Select the source folder"); //$NON-NLS-1$
		if (dialog.open() == Window.OK && dialog.getResult().length > 0)
			model.setStringProperty(NewServletClassDataModelProvider.SOURCE_FOLDER, ((IPath) dialog.getResult()[0]).toString());
	}

	private void browsePackage() {
		IResource folder = ResourcesPlugin.getWorkspace().getRoot().findMember(
				model.getStringProperty(NewServletClassDataModelProvider.SOURCE_FOLDER));
		Object element = folder == null ? null : JavaCore.create(folder);
		if (!(element instanceof IPackageFragmentRoot))
			return;
		IPackageFragmentRoot root = (IPackageFragmentRoot) element;
		try {
			SelectionDialog dialog = JavaUI.createPackageDialog(getShell(), root);
			if (dialog.open() == Window.OK && dialog.getResult().length > 0)
				model.setStringProperty(NewServletClassDataModelProvider.JAVA_PACKAGE, ((IPackageFragment) dialog.getResult()[0]).getElementName());
		} catch (JavaModelException e) {
			setErrorMessage(e.getMessage());
		}
	}
}

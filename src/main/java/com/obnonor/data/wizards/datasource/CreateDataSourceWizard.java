package com.obnonor.data.wizards.datasource;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Hashtable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.Wizard;

/**
 * The Data Sources Wizard class  
 */
public class CreateDataSourceWizard extends Wizard {
	protected final String DATA_SOURCE_WIZARD_TITLE = "Create Data Source"; //$NON-NLS-1$
	
	protected DataSourceDefinitionWizardPage definitionPage;
	protected DataSourcePreviewWizardPage previewPage;
	protected DataSourceTypeSelectionWizardPage typePage;
	protected DataSourceSourceSelectionWizardPage sourcePage;
	protected DataSourceAttributesWizardPage attributePage;
	protected DataSourceSummaryWizardPage summaryPage;
	
	private EventModel eventModel = null;
	private boolean createMcoTagOnInitialize = false;
	private String mcoClassName;
	
	public CreateDataSourceWizard(ElementModel element) {
		this.setWindowTitle(DATA_SOURCE_WIZARD_TITLE);
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.data_source_wizard.gif")); //$NON-NLS-1$
		
		eventModel = new EventModel(element);
	}
	
	/**
	 * Preset type and file are stored on the shared EventModel before the pages are built, so the
	 * pages read them from there.
	 */
	public CreateDataSourceWizard(ElementModel element, String type, String file) 
	{
		this(element);
		eventModel.setDataSourceType(type);
		eventModel.setDataSourceFile(file);
	}
	
	public boolean performFinish() {
		// Finishing is delegated to the type page, which then depends on typePage being set by
		// addPages.
		typePage.performFinish();
		return true;
	}
	
	@Override
	public boolean canFinish() {
		// Finishing is blocked while the type selection page is showing, so the user must move
		// past it first.
		if (getContainer().getCurrentPage() instanceof DataSourceTypeSelectionWizardPage)
			return false;
		
		return super.canFinish();
	}

	public void addPages() {
		if (createMcoTagOnInitialize) {
			createMcoTag(eventModel, mcoClassName);
		}
		typePage = new DataSourceTypeSelectionWizardPage(eventModel);
		addPage(typePage);
		
		sourcePage = new DataSourceSourceSelectionWizardPage(eventModel);
		addPage(sourcePage);

		attributePage = new DataSourceAttributesWizardPage(eventModel);
		addPage(attributePage);
		
		summaryPage = new DataSourceSummaryWizardPage(eventModel);
		addPage(summaryPage);
	}
	
	/**
	 * When true, the pages are made after an MCO tag of the class set through setMcoClassName,
	 * whose id the user is asked for, which is then the preset source.
	 */
	public void setCreateMcoTagOnInitialize(boolean createdMcoTagOnInitialize) {
		this.createMcoTagOnInitialize = createdMcoTagOnInitialize;
	}
	
	public void setMcoClassName(String className) {
		this.mcoClassName = className;
	}
	
	/**
	 * Asks for the id of an MCO tag of the class; unless cancelled, the tag is added to the page,
	 * which is saved, and becomes the source of the data source the wizard makes.
	 */
	static void createMcoTag(EventModel eventModel, String className) {
		String mcoID = SafeMessageDialog.inputMessage("Enter MCO tag id", "Please enter the id to use with the MCO tag", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (mcoID != null) {
			ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(eventModel.getDesigner());
			editor.getObnonorVisualEditor().createMcoElement(className, mcoID, new Hashtable<String, String>());
			editor.doSave(new NullProgressMonitor());
			eventModel.setDataSourceFile("mco" + eventModel.getDesigner().getTagDelimiter() + mcoID); //$NON-NLS-1$
		}
	}
	
	public ElementModel getCreatedDataSource() {
		return eventModel.getDataSourceModel();
	}
	
	/**
	 * Valid only after addPages has created attributePage.
	 */
	public String getTemplateFilePath() {
		return attributePage.getTemplateFilePath();
	}
}

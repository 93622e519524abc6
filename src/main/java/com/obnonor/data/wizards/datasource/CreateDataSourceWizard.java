package com.obnonor.data.wizards.datasource;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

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
	 * definitionPage is never assigned in this class. Calling this method or setMcoClassName
	 * without it being set elsewhere throws NullPointerException.
	 */
	public void setCreateMcoTagOnInitialize(boolean createdMcoTagOnInitialize) {
		definitionPage.setCreateMcoTagOnInitialize(createdMcoTagOnInitialize);
	}
	
	public void setMcoClassName(String className) {
		definitionPage.setMcoClassName(className);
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

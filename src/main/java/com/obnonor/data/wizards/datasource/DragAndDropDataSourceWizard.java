/*
 * A wizard that creates a data source around one shared EventModel, with four pages in order: type
 * selection, source selection, attributes and summary. The one-argument constructor builds that
 * model from the element model, and the others call it first. The two-argument form also presets
 * the data source type and file, which the type page uses as the new element's "source". Finishing
 * runs only the type page's performFinish, which inserts the built element. Finish stays disabled
 * while the type page is showing.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.data.utils.DataSourceHelper;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.Wizard;

public class DragAndDropDataSourceWizard extends Wizard {
		
	protected final String DATA_SOURCE_WIZARD_TITLE = "Create Data Source";
	
	protected DataSourceDefinitionWizardPage definitionPage;
	protected DataSourcePreviewWizardPage previewPage;
	
	protected DataSourceTypeSelectionWizardPage typePage;
	protected DataSourceSourceSelectionWizardPage sourcePage;
	protected DataSourceAttributesWizardPage attributePage;
	protected DataSourceSummaryWizardPage summaryPage;
	
	private EventModel eventModel = null;
	private boolean createMcoTagOnInitialize = false;
	private String mcoClassName;
	
	public DragAndDropDataSourceWizard(ElementModel elementModel) {
		this.setWindowTitle(DATA_SOURCE_WIZARD_TITLE);
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.data_source_wizard.gif"));
		eventModel = new EventModel(elementModel);
	}
	public DragAndDropDataSourceWizard(ElementModel elementModel, String dataSourceType) {
		this(elementModel);
		// The same string is used twice: DataSourceHelper maps it to a type for the project, and
		// it is also stored unchanged as the data source file.
		eventModel.setDataSourceType(DataSourceHelper.getDataSourceType(eventModel.getProject(), dataSourceType));
		eventModel.setDataSourceFile(dataSourceType);
	}
	public DragAndDropDataSourceWizard(ElementModel elementModel, String dataFile, String sourceFile) {
		this(elementModel);
	}
	@Override
	public boolean performFinish() {
		typePage.performFinish();
		
		return true;
	}
	@Override
	public boolean canFinish(){
		// This stops the user finishing from the first page, even if every page reports complete.
		if(this.getContainer().getCurrentPage() instanceof DataSourceTypeSelectionWizardPage){
			return false;
		}
		return super.canFinish();
	}
	@Override
	public void addPages() {
		// Runs before any page is built, so the page constructors see whatever the MCO tag step
		// puts into the event model.
		if (createMcoTagOnInitialize) {
			CreateDataSourceWizard.createMcoTag(eventModel, mcoClassName);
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
	public void setCreateMcoTagOnInitialize(boolean createMcoTagOnInit) {
		this.createMcoTagOnInitialize = createMcoTagOnInit;
	}
	public void setMcoClassName(String mcoClassName) {
		this.mcoClassName = mcoClassName;
	}
	public ElementModel getCreatedDataSource() {
		return eventModel.getDataSourceModel();
	}
	/**
	 * Only valid after addPages has created the attribute page.
	 */
	public String getTemplateFilePath() {
		return attributePage.getTemplateFilePath();
	}
	
}

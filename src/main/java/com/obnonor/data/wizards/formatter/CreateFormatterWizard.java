/*
 * A JFace wizard that builds a formatter definition for an element, with every page sharing one
 * FormatterWizardModel. The user first picks a formatter type. getNextPage then routes to the
 * customized, chain or plain formatter page, and from the customized page to either a preview or a
 * page that creates a Java class or a JS file, depending on the project. The pages chosen for the
 * class or file step are recorded in the model, and performFinish runs them before it writes the
 * model unless the model is lazy. The second constructor builds a formatter nested under a parent
 * model, and cancelling detaches it again.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class CreateFormatterWizard extends Wizard
{
	private static final String WINDOW_TITLE = FormatterWizardBundle.getString("FormatterWizard.title");
	protected ElementModel elementModel;
	private	FormatterTypeSelectionPage typeSelectionPage;
	protected FormatterPage formatterPage;	
	protected FormatterChainPage chainPage;
	protected FormatterCustomizedPage customizedFormatterPage;
	protected FormatterPreviewPage previewPage;
	protected NewFormatterClassWizardPage newClassWizardPage;
	protected NewFormatterJSWizardPage newJsWizardPage;
	protected FormatterWizardModel formatterModel;	
	protected FormatterWizardModel parentFormatterModel;
	/**
	 * Copied into the type selection page in addPages, so setDefaultSelectionType only takes
	 * effect if called before the pages are added.
	 */
	private String selectionType = "decimalFormatter";
	protected SchemaParser schemaParser;		
	
	public CreateFormatterWizard(ElementModel element)
	{
		super();
		this.setWindowTitle(WINDOW_TITLE);
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.formatter_wizard.gif"));
		elementModel = element;		
		formatterModel = new FormatterWizardModel(element, false);
		// Gives the model the IDs already taken by existing formatters.
		formatterModel.setDefinedIDs(DataUtil.getExistedDataFormatterId());
		// The parser depends on the project's UI syntax type and is passed to every page
		// constructor that takes one.
		this.schemaParser = this.getDataSchemaParser(this.formatterModel.getElementModel().getDesigner().getProject()); 
	}
	
	/**
	 * For a nested formatter, the caller supplies the defined IDs and the parent model;
	 * performCancel later removes this model from that parent.
	 */
	public CreateFormatterWizard(ElementModel element, FormatterWizardModel parent, List<String> definedID )
	{
		super();
		this.setWindowTitle(WINDOW_TITLE);
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.formatter_wizard.gif"));
		elementModel = element;	
		parentFormatterModel = parent;
		formatterModel = new FormatterWizardModel(element, parent);	
		formatterModel.setDefinedIDs(definedID);
		this.schemaParser = this.getDataSchemaParser(this.formatterModel.getElementModel().getDesigner().getProject()); 
	}
	
	public boolean canFinish()
	{
		// Finishing is blocked on the type selection page, so a type must be chosen and a
		// following page completed first.
		IWizardPage currentPage = this.getContainer().getCurrentPage();
		if (currentPage instanceof FormatterTypeSelectionPage)
		{
			return false;
		}
		return currentPage.isPageComplete();
	}
	
	public void setDefaultSelectionType( String newType )
	{
		this.selectionType = newType;
	}
	
	
	
	public FormatterWizardModel getFormatterWizardModel()
	{
		return formatterModel;
	}
		
	public boolean performFinish()
	{
		// finish the formatter class file before generating the formatter xml file
		if (!formatterModel.getType().equals("formatter") || !formatterModel.isCreateNewFile())
		{
		} else
		{
			// These pages were recorded by getNextPage when the user left the customized page for
			// the class or JS page.
			for( IPerformedFinishedPage page : formatterModel.getPerformedPages() )
			{
				page.performFinished();
			}
		}
		
		// A lazy model is not written here; finishing still reports success.
		if ( formatterModel.isLazyPerformed() )
			return true;
		formatterModel.serializeToFile();
		return true;
	}
	
	public boolean performCancel()
	{
		if( parentFormatterModel != null ){
			parentFormatterModel.removeChild(formatterModel);
		}
		return super.performCancel();
	}
	
	public void addPages()
	{

		// All seven pages are added up front so the container knows them; getNextPage decides
		// which are actually shown.
		typeSelectionPage = new FormatterTypeSelectionPage("formatterTypeSelectionPage", formatterModel, this.schemaParser);
		typeSelectionPage.setDefaultSelectionType(this.selectionType);
		addPage(typeSelectionPage);
		
		formatterPage = new FormatterPage("formatterPage", formatterModel, this.schemaParser);
		addPage(formatterPage);
		
		chainPage = new FormatterChainPage("formatterChainPage", formatterModel, this.schemaParser);
		addPage(chainPage);
		
		customizedFormatterPage = new FormatterCustomizedPage("customizedPage", formatterModel, this.schemaParser);
		addPage(customizedFormatterPage);
		
		previewPage = new FormatterPreviewPage("previewPage", formatterModel);
		addPage(previewPage);
		
		newClassWizardPage = new NewFormatterClassWizardPage(formatterModel);
		addPage(newClassWizardPage);
		
		newJsWizardPage = new NewFormatterJSWizardPage("newJs", formatterModel);
		addPage(newJsWizardPage);
	}
	
	public IWizardPage getNextPage(IWizardPage page)
	{
		if (page instanceof FormatterTypeSelectionPage)
		{
			// A null type means nothing is selected, so there is no next page yet.
			String type = ((FormatterTypeSelectionPage)page).getSelectedType();
			if ( type == null )
			{
				return null;
			}
			else
			{
				// Because the type is stored here, the model follows the selection whenever the
				// container asks for the next page, not only when Next is pressed.
				formatterModel.setType(type);
				if (type.equals("formatter"))
				{
					return customizedFormatterPage;
				}
				else if (type.equals("formatterChain"))
				{
					return chainPage;
				}
				else
				{
					return formatterPage;
				}
			}
		}
		else if (page instanceof FormatterPreviewPage )
		{
			return null;
		}
		else if (page instanceof FormatterCustomizedPage)
		{
			// Without a preview, Java platform or toolkit projects get the new class page and all
			// other projects get the JS page; that page is also recorded for performFinish.
			if( ((FormatterCustomizedPage)page).isPreviewNext() )
			{
				return previewPage;
			}
			else
			{
				if ( this.isJavaProject(elementModel.getDesigner().getProject()) )
				{
					formatterModel.addPerformedPage(newClassWizardPage);
					return newClassWizardPage;
				}
				else
				{
					formatterModel.addPerformedPage(newJsWizardPage);
					return newJsWizardPage;
				}
			}
		}
		else
		{
			// The plain formatter, chain, class and JS pages all lead to the preview, which is the
			// last page.
			return previewPage;
		}
	}

	private SchemaParser getDataSchemaParser(IProject project)
	{
		SchemaParser sp; 
		// Every syntax type except NXML gets the core data namespace parser.
		if (ObnonorProjectSettings.getProjectUiSyntaxType(project) != UISyntaxType.NXML)
		{
			sp = SchemaManager.getSchemaRepository(project).getSchemaParser("http://openxal.org/core/data");
		}
		else
		{
			sp = SchemaManager.getSchemaRepository(project).getSchemaParser(
					"http://obnonor.com/data");
		}
		return sp;
	}
	
	private boolean isJavaProject( IProject project )
	{
		if( ObnonorProject.isJavaPlatformProject( project ) || ObnonorProject.isJavaToolkitProject(project))
		{
			return true;
		}
		return false;
	}
}

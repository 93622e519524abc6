/*
 * Wizard that creates a data binding for a designer element and gathers the choices into one
 * BindingModel shared by all its pages. Pages are added in a fixed order; the component and
 * data-source pages are optional. On the shortcut route the configure page jumps straight to the
 * summary. On finish, a non-inline binding is written as a separate binding element under the
 * designer's root plus a value on the bound element's attribute, while an inline binding writes a
 * bind expression into that attribute only.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;

public class CreateBindingWizard extends Wizard implements IGeneralSelectComponentListener {
	/**
	 * Set from needSelect; when true, the component selection page is added first.
	 */
	private boolean selectComponent = false;
	/**
	 * When true, the data source page is not added.
	 */
	private boolean drop = false;
	
	private GeneralSelectComponentWizardPage componentPage;
	private CreateBindingSelectDataSourceWizardPage selectionPage;
	private CreateBindingConfigureWizardPage configurePage;
	private CreateBindingSelectFormatterWizardPage formatterPage;
	private CreateBindingSummaryWizardPage summaryPage;
	/**
	 * Wrapper for the binding element written on finish; iniCreatedElement creates it once and
	 * reuses it.
	 */
	private ElementModel createdElement;
	private BindingModel bindingModel;

	public CreateBindingWizard(ElementModel selectedComponent,boolean needSelect,boolean drop) {
		this.setWindowTitle("Create Binding");
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.binding_wizard.gif"));
		bindingModel = new BindingModel(selectedComponent);
		this.selectComponent = needSelect;
		this.drop = drop;
		// The binding format preference is chosen by the designer's tag delimiter.
		if(selectedComponent.getDesigner().getTagDelimiter() == "://"){
			bindingModel.setBindingFormat(PreferenceStore.getBindById());
		}else{
			bindingModel.setBindingFormat(PreferenceStore.getNewBindById());
		}
	}
	/**
	 * ini createdElement
	 */
	protected void iniCreatedElement(){
		String bindingName = "binding";
		String namespace = DataUtil.getDataNamespace(bindingModel.getSelectedElement());
		String prefix = "data";
		Element childElement = null;
		// prefix is always "data", so this branch runs only when the namespace is null or empty:
		// null gives an element without a namespace, and empty still goes through createElementNS.
		if(namespace == null || namespace.length() == 0 
				|| prefix == null || prefix.length() == 0){
			if(namespace != null){
				childElement = bindingModel.getSelectedElement().getDesigner().getFileDocument().createElementNS(namespace, bindingName);
			}else{
				childElement = bindingModel.getSelectedElement().getDesigner().getFileDocument().createElement(bindingName);
			}			
		}else{
			// Otherwise the element is created in the data namespace with the data prefix, so it
			// is written as data:binding.
			childElement = bindingModel.getSelectedElement().getDesigner().getFileDocument().createElementNS(namespace, bindingName);
			childElement.setPrefix(prefix);
		}
		
		// The first call wraps the element under the designer's root; later calls only swap the
		// DOM element inside the same wrapper.
		if(createdElement == null){
			createdElement = new ElementModel(childElement,bindingModel.getSelectedElement().getDesigner().getRootElement(),bindingModel.getSelectedElement().getDesigner());
		}else{
			createdElement.setFileElement(childElement);
		}
	}
	
	/**
	 * Always returns true, so the dialog closes after writing.
	 */
	public boolean performFinish() {
		if(!bindingModel.isInline()){
			iniCreatedElement();
			String attribute = bindingModel.getBindingAttribute();
			String newValue = bindingModel.getBindingValue();
			String oldValue = bindingModel.getSelectedElement().getAttribute(attribute);
			// A missing attribute counts as empty, so an unchanged value neither rewrites the
			// attribute nor fires a change event.
			oldValue = oldValue == null?"":oldValue;
			if(!oldValue.equals(newValue)){				
			    bindingModel.getSelectedElement().setAttribute(attribute,newValue);
			    bindingModel.getSelectedElement().getDesigner().fireAttributeChanged(bindingModel.getSelectedElement(), attribute, newValue, oldValue);
			}
			
			// The binding element's attributes come straight from the model. formatter is written
			// only for a non-blank id, so the blank ids of the no-formatter and create-new rows
			// leave it out.
			createdElement.setAttribute("id", bindingModel.getId());
			createdElement.setAttribute("select", bindingModel.getSelect());
			createdElement.setAttribute("dataSource",bindingModel.getDataSourceId());
			createdElement.setAttribute("type", bindingModel.getType());
			String formatterId = bindingModel.getFormatterId();
			if(formatterId != null && formatterId.trim().length()>0) {
				createdElement.setAttribute("formatter", bindingModel.getFormatterId());
			}
			// The insert position among the root's children is computed for the binding tag; then
			// listeners are told of the new element and the editor's dirty state is refreshed.
			int index = DataComponentInjector.getInsertIndex("binding", bindingModel.getSelectedElement().getDesigner().getRootElement().getFileElement());
			bindingModel.getSelectedElement().getDesigner().getRootElement().insertChildAt(createdElement, index, true);
			bindingModel.getSelectedElement().getDesigner().fireElementAdded(createdElement, bindingModel.getSelectedElement().getDesigner().getRootElement());
			DesignerIDEHelper.getEditorForDesigner(bindingModel.getSelectedElement().getDesigner()).updateIsDirty();			
		}else{
			String attribute = bindingModel.getBindingAttribute();
			String dataSourceId = bindingModel.getDataSourceId();
			String select = bindingModel.getSelect();
			String type = bindingModel.getType();
			String formatterId = bindingModel.getFormatterId();
			String newValue = "";
			// The shortcut route formats a preference pattern with only the data source id and
			// select; type and formatter are not used.
			if (bindingModel.isShortcut()) {
				newValue = PreferenceStore.getBindQueryAndDataSource().format(new Object[]{dataSourceId,select});
			}else{
				// For example, data source "ds1", select "name", type "string" and no formatter
				// give {bind('dataSource=ds1;select=name;type=string')}; a formatter "f1" adds
				// ;formatter=f1 before the closing quote.
				newValue = "{bind('dataSource="+dataSourceId+";"+"select"+"="+select+";type="+type
				+(formatterId != null && formatterId.trim().length()>0?(";formatter="+formatterId):"")+"')}";
			}
			String oldValue = bindingModel.getSelectedElement().getAttribute(attribute);
			oldValue = oldValue == null?"":oldValue;
			if(!oldValue.equals(newValue)){	
				// A textArea's text is stored as element text instead of an attribute, and no
				// attribute-change event is fired here for it.
				if(bindingModel.getSelectedElement().getLocalName().equals("textArea") && attribute.equals("text")){
					bindingModel.getSelectedElement().setElementText(newValue,true);
				}else{
					bindingModel.getSelectedElement().setAttribute(attribute,newValue);
					bindingModel.getSelectedElement().getDesigner().fireAttributeChanged(bindingModel.getSelectedElement(), attribute, newValue, oldValue);
				}
			}
		}
		return true;
	}

	/**
	 * Pages are added in step order: the optional component page, the data-source page unless
	 * dropped, then configure, formatter and summary.
	 */
	public void addPages() {
		if(selectComponent){
			componentPage = new GeneralSelectComponentWizardPage(this,bindingModel.getSelectedElement());
			addPage(componentPage);
		}
		if(!drop){
			selectionPage = new CreateBindingSelectDataSourceWizardPage(bindingModel);
			addPage(selectionPage);
		}
		configurePage = new CreateBindingConfigureWizardPage(bindingModel);
		addPage(configurePage);
		formatterPage = new CreateBindingSelectFormatterWizardPage(bindingModel);
		addPage(formatterPage);
		summaryPage = new CreateBindingSummaryWizardPage(bindingModel);
		addPage(summaryPage);		
	}
	
	public IWizardPage getNextPage(IWizardPage page){
		// Shortcut bindings skip the formatter page, which is why the summary page accepts the
		// configure page as its previous page.
		if((page instanceof CreateBindingConfigureWizardPage)
				&& bindingModel.isShortcut()){
			return summaryPage;
		}
		return super.getNextPage(page);
	}

	public void setDataSourceId(String id){
		bindingModel.setDataSourceId(id);
	}
	
	public void setdataSource(ElementModel DataSource){
		bindingModel.setDataSource(DataSource);
	}
	
	public void setSelectString(String selectValue){
		bindingModel.setSelect(selectValue);
	}
	
	public void setFormatter(String formatter){
		bindingModel.setFormatterId(formatter);
	}
	
	/**
	 * Called through IGeneralSelectComponentListener; replaces the element that iniCreatedElement
	 * and performFinish later read from the model.
	 */
	public void selectChanged(ElementModel model) {
		bindingModel.setSelectedElement(model);
	}
	
}

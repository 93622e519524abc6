/*
 * Edits an existing data source through a working copy and writes back only what changed. The
 * constructor clones the data source into a new ElementModel and sets it as the EventModel's data
 * source model, and that EventModel is handed to the three pages. performFinish copies each
 * changed attribute onto the EventModel's element, firing an attribute change for each. It then
 * removes the attributes that the copy no longer has and asks the designer to refresh the
 * component.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;

public class ConfigDataSourceWizard extends Wizard {
	
	private EventModel eventModel;
	private ElementModel createdDataSource;
	
	public ConfigDataSourceWizard(ElementModel dataSource)
	{
		this.setWindowTitle("Config Data Source"); //$NON-NLS-1$
		
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.data_source_wizard.gif")); //$NON-NLS-1$
		
		this.eventModel = new EventModel(dataSource);
		
		createdDataSource = cloneDataSource(dataSource);
		eventModel.setDataSourceModel(createdDataSource);		
	}	
	
	public boolean performFinish() {
		String[] oldAttrKeys = eventModel.getElementModel().getAttributeNames();
		String[] newAttrKeys = createdDataSource.getAttributeNames();
	
		for (String newAttrKey : newAttrKeys)
		{
			String value = createdDataSource.getAttribute(newAttrKey);
			// Null values count as empty strings on both sides, so an attribute that is null on
			// one side and empty on the other is not written or fired.
			if(value == null){
				value = ""; //$NON-NLS-1$
			}
			
			String oldValue = eventModel.getElementModel().getAttribute(newAttrKey);
			if(oldValue == null){
				oldValue = ""; //$NON-NLS-1$
			}
	
			if (!oldValue.equals(value))
			{
				eventModel.getElementModel().setAttribute(newAttrKey, value);
				eventModel.getDesigner().fireAttributeChanged(eventModel.getElementModel(), newAttrKey, value, oldValue);
			}
		}
		
		// Each old key that is absent from the copy is removed with a change event; for example,
		// old keys id and src with new key id removes src.
		for (String oldAttrKey : oldAttrKeys)
		{
			boolean found = false;
			for (String newAttrKey : newAttrKeys)
			{
				if (oldAttrKey.equals(newAttrKey))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				eventModel.getElementModel().removeAttributeFire(oldAttrKey);
			}
		}
		    
		// A single refresh is requested after all attribute writes and removals are done.
		eventModel.getDesigner().fireRefreshComponent(eventModel.getElementModel());
		
		return true;
	}

	public void addPages() {
		this.addPage(new DataSourceSourceSelectionWizardPage(eventModel));
		this.addPage(new DataSourceAttributesWizardPage(eventModel));
		this.addPage(new DataSourceSummaryWizardPage(eventModel));
	}	
	
	private ElementModel cloneDataSource(ElementModel dataSource){		
		ElementModel newDataSource = null;
		
		String tagName = dataSource.getTagName();
		Designer designer = dataSource.getDesigner();
		
		Element e = null;
		String namespace = dataSource.getNamespaceUri();
		String prefix = "data";
		// With a non-empty namespace the element is created in it and given the data prefix; an
		// empty namespace goes through createElementNS without a prefix, and a null one goes
		// through plain createElement.
		if (namespace == null || namespace.length() == 0 || prefix == null || prefix.length() == 0){
			if (namespace != null){
				e = dataSource.getDesigner().getFileDocument().createElementNS(namespace, tagName);
			}else{
				e = dataSource.getDesigner().getFileDocument().createElement(tagName);
			}
		}else{
			e = dataSource.getDesigner().getFileDocument().createElementNS(namespace, tagName);
			e.setPrefix(prefix);
		}
		
		// The copy is parented to the designer's root element, and only attribute values are
		// carried over, not child elements.
		newDataSource = new ElementModel(e, designer.getRootElement(), designer);

		for (String key : dataSource.getAttributeNames()){
			newDataSource.setAttribute(key, dataSource.getAttribute(key));
		}
		
		return newDataSource;
	}
}

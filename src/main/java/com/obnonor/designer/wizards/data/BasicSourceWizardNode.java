/*
 * Holds what a data-source wizard entry needs: the extension configuration element that describes
 * it, the wizard it opens, and the element, source and event models given through setters. Label,
 * description and icon come from the configuration, and the element's tag name tells a source
 * creator from a source collector. Scope comes from the configuration for creators and from the
 * source model otherwise. So setHandlerConfiguration must be called before those methods, and a
 * non-creator also needs a source model.
 */
package com.obnonor.designer.wizards.data;

import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * 
 * @classdesc This abstract class will act as the information holder of a
 * source data creator or collector.
 *
 */
public abstract class BasicSourceWizardNode implements IWizardNode {
	/**
	 * Stays null until assigned; dispose and isContentCreated both treat null as no wizard.
	 */
	protected IWizard wizard;
	/**
	 * Extension element for this entry; its tag name decides creator or collector, and its
	 * attributes supply label, description and scope.
	 */
	protected IConfigurationElement configuration;
	protected ElementModel elementModel;
	protected SourceModel sourceModel;
	protected EventModel eventModel;

	/**
	 * 
	 * Returns the source value; none by default.
	 * 
	 */
	public String getSourceValue(){
		return null;
	}
	
	/**
	 * Disposes the wizard, if one has been created.
	 */
	public void dispose() {
		if (this.wizard != null) {
			this.wizard.dispose();
		}
	}

	public Point getExtent() {
		return null;
	}

	public boolean isContentCreated() {
		// Content counts as created only when a wizard exists and has at least one page; a wizard
		// with zero pages gives false.
		return ((this.wizard != null) && (this.wizard.getPageCount() > 0));
	}

	public void setHandlerConfiguration(IConfigurationElement config) {
		this.configuration = config;
	}

	public String getText() {
		// With no configuration the label is empty, and toString returns the same text.
		return (this.configuration != null) ? this.configuration.getAttribute("label") : "";
	}

	/**
	 * Get the image shown in the page.
	 * 
	 * @return Image
	 */
	public Image getImage() {
		return EventHelper.getImage(this.configuration);
	}

	public String getDescription() {
		String desc = this.configuration.getAttribute("description");
		// A missing or zero-length description falls back to the shared no-description message.
		if ((desc == null) || (desc.length() == 0)) {
			desc = EventMessages.No_description;
		}
		return desc;
	}

	public String getSourceScope() {
		String scope = DataSourceConstants.CURRENT_SCOPE;
		// The initial current-scope value is overwritten on both branches. Creators read the scope
		// attribute of their own configuration, which is null when it is absent; others take the
		// scope from the chosen source model, for example project for a contributed element.
		if(this.isSourceCreator()){
			scope = this.configuration.getAttribute(DataSourceConstants.SCOPE_ATTRIBUTE);
		} else {
			scope = this.sourceModel.getScope();
		}
		
		return scope;
	}
	
	public boolean isSourceCreator(){
		// Exact tag-name match; an element named neither sourceCreator nor sourceCollector makes
		// both checks false.
		return (this.configuration.getName().equals(DataSourceConstants.SOURCE_CREATOR_TAG));
	}
	
	public boolean isSourceCollector(){
		return (this.configuration.getName().equals(DataSourceConstants.SOURCE_COLLECTOR_TAG));
	}
	
	public String toString() {
		return getText();
	}

	public void setElementModel(ElementModel elementModel) {
		this.elementModel = elementModel;
	}
	
	public SourceModel getSourceModel() {
		return sourceModel;
	}

	public void setSourceModel(SourceModel sourceModel) {
		this.sourceModel = sourceModel;
	}

	public EventModel getEventModel() {
		return eventModel;
	}

	public void setEventModel(EventModel eventModel) {
		this.eventModel = eventModel;
	}
}

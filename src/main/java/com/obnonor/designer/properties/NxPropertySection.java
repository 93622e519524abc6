/*
 * Embeds an NxPropertySheetPage in one tab of a tabbed property view and passes lifecycle calls to
 * it. createControls must run before setInput or refresh. It builds the page, gives it a sorter
 * for numbered customize-attribute entries and stretches it over the whole composite. setInput
 * publishes this section's category through a static field before handing the selection to the
 * page.
 */
package com.obnonor.designer.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetSorter;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Tabbed Property Section that builds off the built in Eclipse Property
 * Sections and Page implementations
 */
public class NxPropertySection extends AbstractPropertySection {

	/** the property sheet page abstraction */
	protected NxPropertySheetPage page;
	protected NxTabbedPropertySheetPage nxtabbedPropertySheetPage;
	/**
	 * This is null with the no-argument constructor. setInput copies it into the static
	 * NxTabbedPropertySheetPage.currentCategory, which all sections share.
	 */
	private String category = null;

	public NxPropertySection() {
		super();
	}

	public NxPropertySection(String category) {
		super();
		this.category = category;
	}

	/**
	 * Initialize the section with the necessary page and any needed page tabs
	 * 
	 * @param parent
	 *            Parent of the section that will display within the property
	 *            view
	 * @param aTabbedPropertySheetPage
	 *            Tabbed Property Page
	 */
	@Override
	public void createControls(final Composite parent, final TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		final Composite formComposite = getWidgetFactory()
				.createFlatFormComposite(parent);
		page = new NxPropertySheetPage((NxTabbedPropertySheetPage) aTabbedPropertySheetPage);

		// Add sort
		PropertySheetSorter sorter = new PropertySheetSorter(){
			// Numeric ordering applies only when both entries are in the customize-attributes
			// category. Every other pair falls through to the default comparison at the end.
			@Override
			public int compare(IPropertySheetEntry o1, IPropertySheetEntry o2) {
				// sort customize attribute only
				if( PropertiesMessages.property_tab_customize_attributes_category.equals(o1.getCategory()) && 
						PropertiesMessages.property_tab_customize_attributes_category.equals(o2.getCategory())){
					String name1 = o1.getDisplayName();
					String name2 = o2.getDisplayName();
					
					// A rank of -1 means unnumbered: either the name lacks property_name, or what
					// remains after removing it does not parse as an int. A name that is
					// property_name alone, or that plus whitespace, ranks 0.
					int ret1 = -1;
					int ret2 = -1;
					if( name1 != null && name1.contains(PropertiesMessages.property_name)){
						String num = name1.replace(PropertiesMessages.property_name, "");
						if( num != null && num.trim().length() == 0){
							ret1 = 0;
						}else{
							try{
								ret1 = Integer.parseInt(num);
							}catch( Exception e){
								ret1 = -1;
							}
						}
					}
					
					if( name2 != null && name2.contains(PropertiesMessages.property_name)){
						String num = name2.replace(PropertiesMessages.property_name, "");
						if( num != null && num.trim().length() == 0){
							ret2 = 0;
						}else{
							try{
								ret2 = Integer.parseInt(num);
							}catch( Exception e){
								ret2 = -1;
							}
						}
					}
					
					// Unnumbered entries sort before numbered ones. Example, writing property_name
					// as P: the names P, P2 and P10 rank 0, 2 and 10, so P10 comes after P2 rather
					// than before it as in string order.
					if( ret1 == -1 && ret2 == -1 ){
						return super.compare(o1, o2);
					}else if( ret1 == -1 ){
						return -1;
					}else if( ret2 == -1 ){
						return 1;
					}else{
						return ret1 - ret2;
					}
				}
				return super.compare(o1, o2);
			}
		};
		
		page.setSorter(sorter );

		page.createControl(formComposite);

		final FormData pageData = new FormData();
		// Attaching all four edges at 0% and 100% makes the page fill the form composite, in line
		// with shouldUseExtraSpace.
		pageData.left = new FormAttachment(0, 0);
		pageData.right = new FormAttachment(100, 0);
		pageData.top = new FormAttachment(0, 0);
		pageData.bottom = new FormAttachment(100, 0);

		page.getControl().setLayoutData(pageData);
		
		if( aTabbedPropertySheetPage instanceof NxTabbedPropertySheetPage){
			nxtabbedPropertySheetPage = (NxTabbedPropertySheetPage)aTabbedPropertySheetPage;
		}

	}

	public String getCategory() {
		return this.category;
	}

	@Override
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		// This is set before the selection is passed on, so the shared field already holds this
		// section's category while the selection is handled.
		NxTabbedPropertySheetPage.currentCategory = getCategory();
		super.setInput(part, selection);
		page.selectionChanged(part, selection);
		// This runs after the page has taken the new selection, so the remove-attribute action's
		// enablement is recomputed against it.
		nxtabbedPropertySheetPage.updateRemoveAttributeActionEnablement();
	}

	@Override
	public void dispose() {
		super.dispose();
		if (page != null) {
			page.dispose();
			// Clearing the field turns a later refresh into a no-op instead of a call on a
			// disposed page.
			page = null;
		}
	}

	@Override
	public void refresh() {
		/**
		 * Refreshing of the tab happens on the page, so delegate to it.
		 */
		if (page == null) {
			return;
		}
		page.refresh();
	}

	@Override
	public boolean shouldUseExtraSpace() {
		// Cause the page to fill all available space
		return true;
	}

	public NxPropertySheetPage getPage() {
		return page;
	}
}

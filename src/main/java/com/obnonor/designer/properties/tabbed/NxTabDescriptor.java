package com.obnonor.designer.properties.tabbed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.ISectionDescriptor;

/**
 * 
 *         The NxTab descriptor which provides information about the tab, such
 *         as its id, category, image and tool tip text.
 * 
 */
public class NxTabDescriptor extends TabDescriptor {

	private String id;

	private String category;

	private String afterTab;

	private Image image;

	private static final String TOP = "top"; //$NON-NLS-1$

	private String toolTipText;

	/**
	 * This is static and not final, so the value is shared by all instances.
	 */
	private static int MAX_LABEL_LENTH = 5;
	private String MAX_LABEL_SUFFIX = "..."; //$NON-NLS-1$

	private String SPECIAL_TOOLTIP_STR = "&"; //$NON-NLS-1$
	private String AND_TOOLTIP_STR = "and"; //$NON-NLS-1$

	/**
	 * Descriptors built this way leave id, category, afterTab, image and tool tip null, because
	 * these getters read this class's fields.
	 */
	public NxTabDescriptor(IConfigurationElement element) {
		super(element);
	}

	/**
	 * @param id
	 *            - the id of this tab.
	 * @param label
	 *            - the tab label, shortened when it is too long.
	 * @param image
	 *            - the image associated with this tab.
	 * @param indented
	 *            - whether the image should be indented on the tab.
	 * @param toolTipText
	 *            - the tab category, also used for the tool tip text.
	 * @param afterTab
	 *            - tab ID of the tab preceding this tab.
	 */
	public NxTabDescriptor(String id, String label, Image image, boolean indented, String toolTipText, String afterTab) {
		super(null);
		setImage(image);
		setIndented(indented);
		setSelected(false);

		// A null label throws NullPointerException. Labels longer than five characters are cut and
		// "..." is added, so "Properties" becomes "Prope...".
		if (label.length() <= MAX_LABEL_LENTH) {
			setLabel(label);
		} else {
			setLabel(new StringBuilder(label.substring(0, MAX_LABEL_LENTH)).append(MAX_LABEL_SUFFIX).toString());
		}

		this.id = id;
		// The category keeps the original text, before "&" is replaced.
		this.category = toolTipText;
		this.afterTab = afterTab;

		if (getAfterTab() == null) {
			this.afterTab = TOP;
		}

		// "&" is replaced by "and" in the tool tip text
		if (toolTipText.indexOf(SPECIAL_TOOLTIP_STR) != -1) {
			// replaceAll takes a regex, but "&" has no special meaning in one, so every "&" is
			// replaced: "Size & Position" becomes "Size and Position". A null tool tip throws
			// NullPointerException.
			this.toolTipText = toolTipText.replaceAll(SPECIAL_TOOLTIP_STR, AND_TOOLTIP_STR);
		} else {
			this.toolTipText = toolTipText;
		}

	}

	protected void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Create a NxTab from the descriptor defined by this object.
	 * 
	 * @return A tab - never <code>null</code>.
	 */
	public NxTab createNxTab() {
		// Sections keep the order of the section descriptor list. The ISection objects come from
		// the descriptors, and none are created here.
		List<ISection> list = new ArrayList<ISection>(getSectionDescriptors().size());
		for (Iterator itr = getSectionDescriptors().iterator(); itr.hasNext();) {
			ISectionDescriptor descriptor = (ISectionDescriptor) itr.next();
			list.add(descriptor.getSectionClass());
		}

		NxTab tab = new NxTab();
		tab.setSections(list.toArray(new ISection[list.size()]));

		return tab;
	}

	public String getId() {
		return id;
	}

	public String getAfterTab() {
		return afterTab;
	}

	public String getCategory() {
		return category;
	}

	@Override
	public List getSectionDescriptors() {
		return super.getSectionDescriptors();
	}

	@Override
	public void setSectionDescriptors(List sectionDescriptors) {
		super.setSectionDescriptors(sectionDescriptors);
	}

	/**
	 * Sets the section descriptors for this tab's single section.
	 * 
	 * @param sectionDescriptor
	 *            the only section descriptor.
	 */
	protected void setSectionDescriptors(ISectionDescriptor sectionDescriptor) {
		// Any existing descriptors are replaced by this one-element list.
		List sectionDescriptors = new ArrayList();
		sectionDescriptors.add(sectionDescriptor);
		super.setSectionDescriptors(sectionDescriptors);
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	@Override
	public Image getImage() {
		return image;
	}

}

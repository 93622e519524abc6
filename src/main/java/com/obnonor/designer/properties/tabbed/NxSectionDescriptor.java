package com.obnonor.designer.properties.tabbed;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.views.properties.tabbed.l10n.TabbedPropertyMessages;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.ISectionDescriptor;
import org.eclipse.ui.views.properties.tabbed.ITypeMapper;
import org.osgi.framework.FrameworkUtil;

/**
 * 
 *         <p>
 *         A section descriptor built directly in code rather than read from the
 *         <code>org.eclipse.ui.views.properties.tabbed.sections</code>
 *         extension point.
 * 
 */
public class NxSectionDescriptor implements ISectionDescriptor {

	private String id;

	private String targetTab;

	private String afterSection;

	private ArrayList<String> inputTypes;

	private NxTabbedPropertyRegistryClassSectionFilter classFilter;

	/**
	 * -1 means no selection-size rule was given. Only a positive parsed value replaces it.
	 */
	private int enablesFor = -1;

	private static final String SECTION_ERROR = TabbedPropertyMessages.SectionDescriptor_Section_error;

	private static final String TOP = "top"; //$NON-NLS-1$

	private ISection sectionClass;

	/**
	 * Creates the section descriptor. A section error is logged when the id or
	 * the target tab is <code>null</code>.
	 * 
	 * @param typeMapper
	 *            The type mapper associated with this section. (Must not be
	 *            <code>null</code>.)
	 * @param id
	 *            - id of the section
	 * @param targetTab
	 *            - id of the property tab
	 * @param afterSection
	 *            - id of the section to be displayed after this section. By
	 *            default the section will be displayed at the top
	 * @param enablesForText
	 *            the number of elements the selection should have for this
	 *            section to be considered
	 * @param sectionClass
	 *            - the section which implements
	 *            <code>org.eclipse.ui.views.properties.tabbed.ISection</code>
	 * @param inputTypes
	 *            - list of selection types for which this section is applicable
	 */
	protected NxSectionDescriptor(ITypeMapper typeMapper, String id, String targetTab, String afterSection,
			String enablesForText, ISection sectionClass, ArrayList<String> inputTypes) {
		// The filter keeps the type mapper, and appliesTo hands this descriptor to it for each
		// selection check.
		this.classFilter = new NxTabbedPropertyRegistryClassSectionFilter(typeMapper);
		this.id = id;
		this.targetTab = targetTab;
		this.afterSection = afterSection;
		if (enablesForText != null) {
			// Non-numeric text makes parseInt throw NumberFormatException, so construction fails.
			// Zero or a negative value keeps -1; for example "1" gives 1 and "0" gives -1.
			int enablesForValue = Integer.parseInt(enablesForText);
			if (enablesForValue > 0) {
				this.enablesFor = enablesForValue;
			}
		}

		// A missing id or target tab is only logged. The descriptor is still built and the getters
		// return null.
		if (this.id == null || this.targetTab == null)
			handleSectionError(null);

		String fromAfterSection = getAfterSection();
		if (fromAfterSection == null)
			fromAfterSection = TOP;
		this.afterSection = fromAfterSection;

		this.sectionClass = sectionClass;
		this.inputTypes = inputTypes;

	}

	/**
	 * Logs a section error, with the given exception if there is one.
	 * 
	 * @param exception
	 *            - the exception thrown, or <code>null</code>
	 */
	private void handleSectionError(CoreException exception) {
		String pluginId = "com.obnonor.designer"; //$NON-NLS-1$
		String message = MessageFormat.format(SECTION_ERROR, new Object[] { pluginId });
		IStatus status = new Status(IStatus.ERROR, pluginId, 2, message, exception);
		// The status is written to the log of the bundle that owns TabDescriptor, while the
		// message and status name this plugin id.
		Platform.getLog(FrameworkUtil.getBundle(TabDescriptor.class)).log(status);
	}

	public boolean appliesTo(IWorkbenchPart part, ISelection selection) {
		// The workbench part is ignored, so only the selection decides whether this section
		// applies.
		return classFilter.appliesToSelection(this, selection);
	}

	public String getId() {
		return id;
	}

	public IFilter getFilter() {
		// No IFilter is supplied; applicability is decided by appliesTo through classFilter.
		return null;
	}

	public String getTargetTab() {
		return targetTab;
	}

	public String getAfterSection() {
		return afterSection;
	}

	@Override
	public ISection getSectionClass() {
		return sectionClass;
	}

	public List<String> getInputTypes() {
		// This is the same list passed to the constructor, not a copy, so changes made through it
		// affect this descriptor.
		return inputTypes;
	}

	public int getEnablesFor() {
		return enablesFor;
	}
}

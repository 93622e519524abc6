package com.obnonor.studio.log.preferences;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Obnonor preference page.
 */
public class PreferencePage extends org.eclipse.jface.preference.PreferencePage implements IWorkbenchPreferencePage
{

    /**
     * Read once, when the class loads.
     */
    private static final String DESCRIPTION = Messages.ObnonorPreferencePage_description;

    /**
     * Constructs a new preference page.
     */
    public PreferencePage()
    {
        // The page holds no fields of its own, so Defaults and Apply are hidden for this
        // constructor only; the other two constructors keep them.
        noDefaultAndApplyButton();
        setDescription(DESCRIPTION);
    }

    /**
     * Constructs a new preference page.
     * 
     * @param title
     *            the title
     */
    public PreferencePage(final String title)
    {
        super(title);
    }

    /**
     * Constructs a new preference page.
     * 
     * @param title
     *            the title
     * @param image
     *            the image
     */
    public PreferencePage(final String title, final ImageDescriptor image)
    {
        super(title, image);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(final Composite parent)
    {
        // Returns null, so this page adds no controls of its own.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(final IWorkbench workbench)
    {
    }

}

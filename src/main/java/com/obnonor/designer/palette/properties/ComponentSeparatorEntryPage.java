package com.obnonor.designer.palette.properties;

import com.obnonor.designer.palette.PaletteCreator;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteMessages;
import org.eclipse.gef.ui.palette.customize.EntryPage;
import org.eclipse.gef.ui.palette.customize.EntryPageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only page for separator entries: shows just the name and has no changes to apply.
 */
public class ComponentSeparatorEntryPage implements EntryPage
{

    private PaletteCreator _paletteCreator = null;

    private EntryPageContainer container;
    private Composite panel;
    private PaletteEntry entry;

    public ComponentSeparatorEntryPage(PaletteCreator creator)
    {
        _paletteCreator = creator;
    }

    /**
     * @see EntryPage#apply()
     */
    final public void apply()
    {
    }

    /**
     * @see EntryPage#createControl(Composite, PaletteEntry)
     */
    public void createControl(Composite parent, PaletteEntry entry)
    {
        this.entry = entry;
        panel = new Composite(parent, SWT.NONE);
        panel.setFont(parent.getFont());
        // One column with no margins so the label sits above the full-width name field.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        // The name field is the only tab stop.
        Control tabList[] = new Control[1];

        createLabel(panel, SWT.NONE, PaletteMessages.NAME_LABEL);
        tabList[0] = createNameText(panel);

        panel.setTabList(tabList);
    }

    /**
     * Creates a label with the given <i>text</i> and <i>style</i>.
     * The label is contained by the given <i>parent</i>.
     * @param parent the parent widget
     * @param style the style of the label
     * @param text the text to be shown by the label
     */
    protected Label createLabel(Composite parent, int style, String text)
    {
        Label label = new Label(parent, style);
        label.setFont(parent.getFont());
        label.setText(text);
        return label;
    }
    
    /**
     * Creates the text widget which shows the name of the separator entry.
     */
    protected Text createNameText(Composite parent)
    {
        Text returnValue = createText(parent, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER, entry.getLabel());
        returnValue.setVisible(true);
        return returnValue;
    }

    /**
     * Creates a text box with the given value and returns it.
     * @param parent the parent composite
     * @param style the text box style
     * @return the created text box
     */
    protected Text createText(Composite parent, int style, String value)
    {
        Text textBox = new Text(parent, style);
        textBox.setFont(parent.getFont());
        if (value != null)
        {
            textBox.setText(value);
        }
        GridData text = new GridData(GridData.FILL_HORIZONTAL);
        // Preferred width; the field still fills any extra width it is given.
        text.widthHint = 200;
        textBox.setLayoutData(text);
        return textBox;
    }

    /**
     * Return the control for this page.
     * @return The control for this page.
     */
    public Control getControl()
    {
        return panel;
    }

    /**
     * Return the {@link PaletteEntry} for this page.
     * @return the {@link PaletteEntry}
     */
    protected PaletteEntry getEntry()
    {
        return entry;
    }
    
    /**
     * Return the container of the page. This method can be used to inform the
     * container about the problems.
     */
    protected EntryPageContainer getPageContainer()
    {
        return container;
    }
    
    /**
     * @see EntryPage#setPageContainer(EntryPageContainer)
     */
    public void setPageContainer(EntryPageContainer container)
    {
        this.container = container;
    }
    
}

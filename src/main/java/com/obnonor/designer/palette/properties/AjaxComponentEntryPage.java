/*
 * Adds two controls to the component entry page: a checkbox that marks the entry as a UI component
 * and a read-only combo that picks its visual delegate. createControl builds the inherited
 * controls first, then the checkbox, then the combo. That order matters because the combo reads
 * the checkbox to set its initial enabled state. Each selection is written both to the
 * AjaxPaletteTemplateEntry and, as the uiComponent and visualDelegate attributes, to the XML
 * element that the palette creator holds for the entry. Clearing the checkbox removes
 * visualDelegate and disables the combo.
 */
package com.obnonor.designer.palette.properties;

import com.obnonor.designer.palette.PaletteCreator;
import com.obnonor.designer.palette.factories.AjaxPaletteTemplateEntry;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class AjaxComponentEntryPage extends ComponentEntryPage
{

    public static final String DEFAULT_VISUAL_DELEGATE = "default";
    /**
     * Items are added to the combo in this order, so their positions are the combo indices; index
     * 0, the default name, is selected when the entry has no delegate.
     */
    private String vsDelegates[] = {DEFAULT_VISUAL_DELEGATE, "freePane", "horizontalBoxPane", "verticalBoxPane"};
    private Button uiCheckButton;
    private Combo visualDelegateCombo;

    public AjaxComponentEntryPage(PaletteCreator creator)
    {
        super(creator);
    }

    public void createControl(Composite parent, PaletteEntry entry)
    {
        super.createControl(parent, entry);

        // The checkbox must exist before the combo is built, or the combo would skip its enabled
        // check and stay enabled whatever the entry's UI flag is.
        uiCheckButton = createIsUICheckBox((Composite) getControl());
        visualDelegateCombo = createVisualDelegateCombo((Composite) getControl());
    }

    protected Button createIsUICheckBox(Composite parent)
    {
        Button button = new Button(parent, SWT.CHECK);
        button.setFont(parent.getFont());
        button.setText(Messages.ajax_comp_entry_page_ui_comp);
        // The initial check state comes from the entry model, not from the XML element.
        button.setSelection(((AjaxPaletteTemplateEntry) getEntry()).isUiComponent());
        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Button selectedButton = (Button) e.getSource();
                boolean isUISelected = selectedButton.getSelection();
                handleIsUISelected(isUISelected);
            }
        });
        return button;
    }

    protected Combo createVisualDelegateCombo(Composite parent)
    {
        // The label is placed on the page control rather than on the parent argument;
        // createControl passes that same control as the parent, so both land in one grid.
        createLabel((Composite) getControl(), SWT.NONE, Messages.ajax_comp_entry_page_vs_delegate);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        combo.setFont(parent.getFont());
        // The combo starts enabled only when the checkbox is already checked.
        if (uiCheckButton != null && !uiCheckButton.isDisposed())
        {
            combo.setEnabled(uiCheckButton.getSelection());
        }
        for (int i = 0; i < vsDelegates.length; i++)
        {
            combo.add(vsDelegates[i]);
        }
        String visualDelegate = ((AjaxPaletteTemplateEntry) getEntry()).getVisualDelegate();
        // A stored "freePane" selects index 1. A null or blank value selects index 0 ("default").
        // A non-blank value that is not one of the four names leaves nothing selected.
        if (visualDelegate != null && visualDelegate.trim().length() > 0)
        {
            int index = combo.indexOf(visualDelegate);
            if (index >= 0)
            {
                combo.select(index);
            }
        } else
        {
            combo.select(0);
        }
        combo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Combo selectedCombo = (Combo) e.getSource();
                String text = selectedCombo.getText();
                handleVisualDelegateSelected(text);
            }
        });
        return combo;
    }

    /**
     * The flag is written as the string "true" or "false". When it is cleared, the visualDelegate
     * attribute is dropped, so only UI components carry one. When it is set, the combo's current
     * text is written back, which restores a delegate removed by an earlier uncheck.
     */
    protected void handleIsUISelected(boolean isUISelected)
    {

        ((AjaxPaletteTemplateEntry) getEntry()).setUiComponent(isUISelected);
        Element node = _paletteCreator.getEntryElement(getEntry());

        if (node != null)
        {
            node.setAttribute("uiComponent", String.valueOf(isUISelected));

            if (!isUISelected)
            {
                node.removeAttribute("visualDelegate");
            } else
            {
                //check if need to reset
                if (visualDelegateCombo != null && !visualDelegateCombo.isDisposed())
                {
                    String visualDelegate = visualDelegateCombo.getText();
                    node.setAttribute("visualDelegate", visualDelegate);
                }
            }
        }

        if (visualDelegateCombo != null && !visualDelegateCombo.isDisposed())
        {
            visualDelegateCombo.setEnabled(isUISelected);
        }
    }

    /**
     * Because the combo is read-only, the text normally is one of the four delegate names, and a
     * non-blank name goes straight into the visualDelegate attribute.
     */
    protected void handleVisualDelegateSelected(String visualDelegate)
    {
        Element node = _paletteCreator.getEntryElement(getEntry());
        if (visualDelegate != null && visualDelegate.trim().length() > 0)
        {
            if (node != null)
            {
                node.setAttribute("visualDelegate", visualDelegate);
            }
        } else
        {
            node.removeAttribute("visualDelegate");
        }
    }

}

/*
 * Property page for palette drawer entries. Each edit handler updates the GEF entry, either
 * directly or through the superclass, and mirrors the value as an attribute on the entry's XML
 * element from the PaletteCreator. Names are checked first: an empty name or one already used is
 * reported through the page container and stops there, so only accepted names reach the entry and
 * the XML. After the base controls, a button is added that lets the user pick a 16x16 image file.
 * The image's "file:" path is stored in the smallImage attribute, and the picked icon becomes the
 * entry's small icon.
 */
package com.obnonor.designer.palette.properties;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.palette.PaletteCreator;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.customize.DrawerEntryPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class ComponentDrawerEntryPage extends DrawerEntryPage
{
    /**
     * Button that shows the current small icon and opens the file picker when clicked.
     */
    protected Button _smallImageButton = null;
    /**
     * Source of the entry's XML element, the duplicate-name check and the file browser.
     */
    private PaletteCreator _paletteCreator = null;

    public ComponentDrawerEntryPage(PaletteCreator creator)
    {
        _paletteCreator = creator;
    }

    /**
     * @see DrawerEntryPage#handleNameChanged(String)
     */
    protected void handleNameChanged(final String name)
    {
        // An empty name only shows a problem; the entry and the XML keep their previous name.
        if (name.length() == 0)
        {
            getPageContainer().showProblem(Messages.comp_entry_page_error_label_empty);
        } else
        {
            // The new name is checked for duplicates against entries of the three kinds listed
            // here.
            if (_paletteCreator.checkComponentNameDuplicate(new String[]{"drawer", "component", 
            		"ajax-component"}, name))
            {
                getPageContainer().showProblem(Messages.comp_entry_page_error_label_duplicate);
            } else
            {
                // The superclass updates the entry label. The problem is cleared only after the
                // name has passed both checks.
                super.handleNameChanged(name);
                getPageContainer().clearProblem();

                Element node = _paletteCreator.getEntryElement(getEntry());
                if (node != null)
                {
                    node.setAttribute("name", name);
                }
            }
        }
    }

    /**
     * @see DrawerEntryPage#handleDescriptionChanged(String)
     */
    protected void handleDescriptionChanged(final String descriptorStr)
    {
        // The entry gets the trimmed description, while the XML attribute keeps the text exactly
        // as typed.
        getEntry().setDescription(descriptorStr.trim());

        Element node = _paletteCreator.getEntryElement(getEntry());
        if (node != null)
        {
            node.setAttribute("description", descriptorStr);
        }
    }

    /**
     * @see DrawerEntryPage#handleHiddenSelected(boolean)
     */
    protected void handleHiddenSelected(boolean hiddenSelected)
    {
        // Visibility is the inverse of the hidden checkbox: hiddenSelected true gives
        // visible="false" in the XML.
        getEntry().setVisible(!hiddenSelected);

        Element node = _paletteCreator.getEntryElement(getEntry());
        if (node != null)
        {
            node.setAttribute("visible", String.valueOf(!hiddenSelected));
        }
    }

    /**
     * @see DrawerEntryPage#createControl(Composite, PaletteEntry)
     */
    public void createControl(Composite parent, PaletteEntry entry)
    {
        super.createControl(parent, entry);
        createSmallIconButton(parent, entry);
    }

    public void createSmallIconButton(Composite parent, PaletteEntry entry)
    {
        // The button is added to the page's own composite, not to the parent argument, so it joins
        // the page's grid.
        _smallImageButton = new Button((Composite) getControl(), SWT.NONE);
        _smallImageButton.setToolTipText(Messages.comp_entry_page_change_ico_tooltip);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        // The fixed 25-pixel width hint leaves room for a 16-pixel icon plus the button border.
        gridData.widthHint = 25;
        _smallImageButton.setLayoutData(gridData);
        ImageDescriptor smallIcon = entry.getSmallIcon();

        if (smallIcon != null)
        {
            // A new Image is built from the descriptor's pixel data for display on the button.
            _smallImageButton.setImage(new Image(getControl().getDisplay(), smallIcon.getImageData()));
        }

        _smallImageButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {

            }

            public void widgetSelected(SelectionEvent e)
            {
                // A null result leaves the entry, the XML and the button unchanged.
                String returnedFile = _paletteCreator.getBrowserFile(getControl().getShell());
                if (returnedFile == null)
                {
                    return;
                }
                // The chosen path gets the "file:" prefix; the same string is used to load the
                // image and is stored in smallImage.
                String string = "file:" + returnedFile;
                ImageDescriptor img = ObnonorImages.getImageDescriptorFromFile(string);
                if (img != null)
                {
                    ImageData data = img.getImageData();
                    // A 32x32 file, for example, shows the dimensions dialog and returns before
                    // anything is written. If the image data is null, the attribute is still set,
                    // but the icon and button stay as they were.
                    if ((data != null) && ((data.width != 16) || (data.height != 16)))
                    {
                        MessageDialog.openInformation(getControl().getShell(), "Unsuitable image dimensions",
                                "This image dimensions is " + data.width + " x " + data.height +
                                "\n\nPlease select the image which dimensions is 16 x 16.");
                        return;
                    } else
                    {
                        Element node = _paletteCreator.getEntryElement(getEntry());
                        node.setAttribute("smallImage", string);
                        Image image = null;
                        if (data != null)
                        {
                            image = new Image(getControl().getDisplay(), data);
                            getEntry().setSmallIcon(img);
                            _smallImageButton.setImage(image);
                            // The button size is recomputed for the new image, and the shell is
                            // repacked so the layout fits it.
                            _smallImageButton.computeSize(image.getImageData().width,
                                    image.getImageData().height, true);
                            getControl().getShell().pack(true);
                        }
                    }
                }
            }
        });
    }
}

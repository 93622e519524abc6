/*
 * Property page for palette template entries whose XML element holds component markup as its child
 * nodes. A multi-line text field shows those children serialized to XML. If there are none, it
 * shows a placeholder `<empty>` element, which is also written back at once. Each accepted edit is
 * wrapped in a `<wrapper>` root, parsed, and used to replace the element's children. Name,
 * description and hidden edits are mirrored into XML attributes. validate checks the label text
 * and the component text and reports the first problem through the page container; it runs after
 * name and markup edits and when the container is attached.
 */
package com.obnonor.designer.palette.properties;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.palette.PaletteCreator;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.gef.ui.palette.customize.DefaultEntryPage;
import org.eclipse.gef.ui.palette.customize.EntryPageContainer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentEntryPage extends DefaultEntryPage
{
    /**
     * Multi-line field holding the serialized child markup of the entry's XML element; validate
     * reads it.
     */
    public Text _componentText = null;
    public Button _smallImageButton = null;
    /**
     * Protected so that subclasses can reach the same XML element for the entry.
     */
    protected PaletteCreator _paletteCreator = null;

    public ComponentEntryPage(PaletteCreator creator)
    {
        _paletteCreator = creator;
    }

    /**
     * @see EntryPage#createControl(Composite, PaletteEntry)
     */
    public void createControl(Composite parent, PaletteEntry entry)
    {
        super.createControl(parent, entry);

        createLabel((Composite) getControl(), SWT.NONE, Messages.comp_entry_page_comp_txt);
        this._componentText = createComponentText((Composite) getControl());

        // The tab order is rebuilt so the component text becomes the fourth stop. It relies on the
        // inherited page putting at least three controls in its tab list, and validate relies on
        // the first of those being the label Text.
        Control[] tabList = new Control[4];
        tabList[0] = ((Composite) getControl()).getTabList()[0];
        tabList[1] = ((Composite) getControl()).getTabList()[1];
        tabList[2] = ((Composite) getControl()).getTabList()[2];
        tabList[3] = this._componentText;
        ((Composite) getControl()).setTabList(tabList);
        createSmallIconButton(parent, entry);
    }

    public void createSmallIconButton(Composite parent, PaletteEntry entry)
    {
        // A FillLayout composite aligned to the grid's end holds the button, so it sits at the
        // right of its cell.
        Composite composite = new Composite((Composite) getControl(), SWT.NONE);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        composite.setLayout(new FillLayout(SWT.HORIZONTAL));
        this._smallImageButton = new Button(composite, SWT.NONE);
        this._smallImageButton.setToolTipText(Messages.comp_entry_page_change_ico_tooltip);
        ImageDescriptor smallIcon = entry.getSmallIcon();
        if (smallIcon != null)
        {
            // The button image is created from the descriptor directly.
            org.eclipse.swt.graphics.Image img = smallIcon.createImage();
            this._smallImageButton.setImage(img);
        }
        this._smallImageButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // A null file result leaves everything unchanged.
                String returnedFile = ComponentEntryPage.this._paletteCreator.getBrowserFile(ComponentEntryPage.this.
                        getControl().getShell());
                if (returnedFile == null)
                {
                    return;
                }
                String string = "file:" + returnedFile;
                ImageDescriptor img = ObnonorImages.getImageDescriptorFromFile(string);
                if (img != null)
                {
                    ImageData data = img.getImageData();
                    // Only 16x16 images are accepted. Other sizes show a dialog and return before
                    // the XML is touched. With null image data, the smallImage attribute is still
                    // written, but the icon is not changed.
                    if ((data != null) && ((data.width != 16) || (data.height != 16)))
                    {
                        MessageDialog.openInformation(ComponentEntryPage.this.getControl().getShell(),
                                "Unsuitable image dimensions",
                                "This image dimensions is " + data.width + " x " + data.height +
                                "\n\nPlease select the image which dimensions is 16 x 16.");
                        return;
                    } else
                    {
                        Element node = ComponentEntryPage.this._paletteCreator.getEntryElement((PaletteTemplateEntry) ComponentEntryPage.this.
                                getEntry());
                        node.setAttribute("smallImage", string);
                        Image image = null;
                        if (data != null)
                        {
                            image = new Image(ComponentEntryPage.this.getControl().getDisplay(), data);
                            ComponentEntryPage.this.getEntry().setSmallIcon(img);
                            ComponentEntryPage.this._smallImageButton.setImage(image);
                            ComponentEntryPage.this.getControl().getShell().pack(true);
                        }
                    }
                }
            }
        }
        );
    }

    /**
     * Creates the text widget which shows/edits the component string.
     */
    protected Text createComponentText(Composite parent)
    {
        // Namespace attribute placed in the placeholder element. It is swapped for the java
        // namespace in Java platform or toolkit projects and dropped for Nxml projects; the Nxml
        // check runs second, so it wins if both apply.
        String DEFAULT_COMPONENT_TEXT_PREFIX = "xmlns=\"http://openxal.org/ui/html\" ";
        String componentText = "";
        Element node = _paletteCreator.getEntryElement((PaletteTemplateEntry) getEntry());
        if (node != null)
        {
            // Every child node, including text and whitespace nodes, is serialized and appended in
            // document order; an element with no children yields "".
            NodeList list = node.getChildNodes();
            for (int i = 0; i < list.getLength(); i++)
            {
                componentText += XmlParser.convertNodeToString(list.item(i));
            }
        }

        if ("".equals(componentText))
        {
            IProject activeProject = IDEHelper.getActiveProject();
            if (ObnonorProject.isJavaPlatformProject(activeProject) || ObnonorProject.isJavaToolkitProject(activeProject))
            {
                DEFAULT_COMPONENT_TEXT_PREFIX = "xmlns=\"http://openxal.org/ui/java\" ";
            }
            if (ObnonorProject.isNxmlProject(activeProject))
            {
                DEFAULT_COMPONENT_TEXT_PREFIX = "";
            }

            // For an Nxml project the placeholder is `<empty height="25px" text="empty"
            // width="100px"/>`.
            componentText = "<empty " + DEFAULT_COMPONENT_TEXT_PREFIX +
                    "height=\"25px\" text=\"empty\" width=\"100px\"" + "/>";

            // The wrapper root lets several sibling elements parse as one document. Writing the
            // placeholder into the element right away means the XML holds it even if the user
            // never edits the text.
            Document document = parseString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<wrapper>" + componentText +
                    "</wrapper>");
            if (document == null)
            {
                getPageContainer().showProblem(Messages.comp_entry_page_error_comp_txt_not_valid_xml);
            } else
            {
                this.updateComponentText(document.getDocumentElement());
            }
        }
        // The field shows the trimmed text.
        Text componentText2 = createText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, componentText.trim());
        GridData textData = new GridData(GridData.FILL_BOTH);
        textData.widthHint = 250;
        textData.heightHint = 120;
        componentText2.setLayoutData(textData);
        // The modify listener is added only at limited-modification permission or above; below
        // that, typing never reaches the XML.
        if (getPermission() >= PaletteEntry.PERMISSION_LIMITED_MODIFICATION)
        {
            componentText2.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                	String text = ((Text) e.getSource()).getText();
                    ComponentEntryPage.this.handleComponentTextChanged(text);
                }
            }
            );
        }
        return componentText2;
    }

    /**
     * Returns null for any parse exception, and every caller treats null as invalid XML. The text
     * is encoded as UTF-8 bytes, matching the declaration its callers prepend.
     */
    public Document parseString(String componentText)
    {
        Document document = null;
        try
        {
            document = XmlParser.readWithException(new ByteArrayInputStream(
                    StringUtil.changeToUTF8Bytes(componentText)));
        } catch (Exception ex)
        {
        }
        return document;
    }

    /**
     * Called when the component text is changed.
     * @param text the new component string
     */
    protected void handleComponentTextChanged(String text)
    {
        // Once the customizer dialog's return code is CANCEL, the problem is cleared and the text
        // is neither checked nor written to the XML.
        if (_paletteCreator.getPaletteFactory().getPaletteViewer().getCustomizerDialog().getReturnCode() == Window.CANCEL)
        {
            getPageContainer().clearProblem();
            return;
        }
        if ((text == null) || (text.trim().length() == 0))
        {
            getPageContainer().showProblem(Messages.comp_entry_page_error_comp_txt_empty);
            return;
        }
        // Text that does not start with '<' after trimming, such as "abc", is rejected without
        // being parsed.
        if (!text.trim().startsWith("<"))
        {
            getPageContainer().showProblem(Messages.comp_entry_page_error_comp_txt_not_valid_xml);
        } else
        {
            // Wrapping lets "<a/><b/>" parse as one wrapper holding two children. Only text that
            // parses is written to the XML, so the element keeps its last valid markup while the
            // text is invalid.
            Document document = parseString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<wrapper>" + text +
                    "</wrapper>");
            if (document == null)
            {
                getPageContainer().showProblem(Messages.comp_entry_page_error_comp_txt_not_valid_xml);
            } else
            {
                updateComponentText(document.getDocumentElement());
                validate();
            }
        }
    }

    /**
     * Replaces the children of the current entry element with those of the given element.
     * @param componentText the new component element
     */
    protected void updateComponentText(Element componentText)
    {
        // The existing children are removed one at a time from the front, because the NodeList is
        // live and shrinks as nodes go.
        Element element = _paletteCreator.getEntryElement(getEntry());
        NodeList nodes = element.getChildNodes();
        for (; nodes.getLength() > 0;)
        {
            element.removeChild(nodes.item(0));
        }
        nodes = componentText.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            // The nodes belong to the separately parsed document, so each is deep-imported into
            // the element's owner document before being appended.
            element.appendChild(element.getOwnerDocument().importNode(node, true));
        }
    }

    /**
     * @see DefaultEntryPage#handleNameChanged(String)
     */
    protected void handleNameChanged(final String name)
    {
        if (name.length() == 0)
        {
            getPageContainer().showProblem(Messages.comp_entry_page_error_label_empty);
        } else
        {
            if (_paletteCreator.checkComponentNameDuplicate(new String[]{"drawer", "component", 
            		"ajax-component"}, name))
            {
                getPageContainer().showProblem(Messages.comp_entry_page_error_label_duplicate);
            } else
            {
                // Unlike the drawer page, this does not clear the problem directly. validate
                // clears it only if the component text is also valid, so a markup error stays
                // visible after a name fix.
                super.handleNameChanged(name);

                Element node = _paletteCreator.getEntryElement(getEntry());
                if (node != null)
                {
                    node.setAttribute("name", name);
                }

                validate();
            }
        }
    }

    /**
     * @see DefaultEntryPage#handleDescriptionChanged(String)
     */
    protected void handleDescriptionChanged(final String descriptorStr)
    {
        // The entry gets the trimmed description; the XML attribute keeps the raw text.
        getEntry().setDescription(descriptorStr.trim());

        Element node = _paletteCreator.getEntryElement(getEntry());
        if (node != null)
        {
            node.setAttribute("description", descriptorStr);
        }
    }

    /**
     * @see DefaultEntryPage#handleHiddenSelected(boolean)
     */
    protected void handleHiddenSelected(boolean hiddenSelected)
    {
        // The superclass applies the visibility to the entry; the XML stores the inverse of
        // hiddenSelected as "visible".
        super.handleHiddenSelected(hiddenSelected);

        Element node = _paletteCreator.getEntryElement(getEntry());
        if (node != null)
        {
            node.setAttribute("visible", String.valueOf(!hiddenSelected));
        }
    }

    /**
     * Check the entry within the page.
     */
    protected void validate()
    {
        // Checks run in this order: empty label, then empty component text, then text not starting
        // with '<', then failed parse. Only when all pass is the problem cleared, so at most one
        // message is shown.
        String labelText = ((Text) ((Composite) getControl()).getTabList()[0]).getText();
        if ((labelText != null) && (labelText.length() != 0) || (getPageContainer() == null))
        {
            String componentText = this._componentText.getText();
            if ((componentText != null) && (componentText.trim().length() != 0) ||
                    (getPageContainer() == null))
            {
                if (!componentText.trim().startsWith("<"))
                {
                    getPageContainer().showProblem(Messages.comp_entry_page_error_comp_txt_not_valid_xml);
                } else
                {
                    Document document = parseString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<wrapper>" +
                            componentText + "</wrapper>");
                    if (document == null)
                    {
                        getPageContainer().showProblem(Messages.comp_entry_page_error_comp_txt_not_valid_xml);
                    } else if (getPageContainer() != null)
                    {
                        getPageContainer().clearProblem();
                    }
                }
            } else
            {
                getPageContainer().showProblem(Messages.comp_entry_page_error_comp_txt_empty);
            }
        } else
        {
            getPageContainer().showProblem(Messages.comp_entry_page_error_label_empty);
        }
    }

    /**
     * Validating as soon as a container is set reports problems in the initial state, such as an
     * empty label, before any edit is made.
     */
    public void setPageContainer(EntryPageContainer container)
    {
        super.setPageContainer(container);
        validate();
    }
}

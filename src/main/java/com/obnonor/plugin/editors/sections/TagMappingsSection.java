/*
 * Lists the tag mappings of the manifest document as table rows, each showing a mapping's name and
 * studio image and holding its Element as data. Selecting a row passes that element to the details
 * section, which edits it and calls setTagName and setTagImage to refresh the row. Delete removes
 * the element from its DOM parent, and add runs a wizard-chosen action. setDetailsSection must be
 * called before any selection change.
 */
package com.obnonor.plugin.editors.sections;

import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.editors.core.HyperLinkSection;
import com.obnonor.editors.core.TableSection;
import com.obnonor.plugin.actions.PluginElementAction;
import com.obnonor.plugin.dialogs.WizardSelectionDialog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TagMappingsSection extends TableSection
{
    private Document _document = null;
    private TagMappingsDetailsSection _detailsSection = null;

    public void setDetailsSection(TagMappingsDetailsSection detailsSection)
    {
        _detailsSection = detailsSection;
    }

    public void addEvent()
    {
        WizardSelectionDialog d = new WizardSelectionDialog(Display.getCurrent().getActiveShell());

        // On OK, runs PluginElementAction for the chosen element type; this method does not add a
        // table row itself.
        if (d.open() == WizardSelectionDialog.OK)
        {
            PluginElementAction action = new PluginElementAction();
            HyperLinkSection.runAction(getProject(), action, d.getElementType());
        }
    }

    public void deleteEvent()
    {
        TableItem[] selection = _table.getSelection();

        // Only the first selected row is removed; fireDirtyChange runs even when nothing was
        // selected.
        if (selection.length != 0)
        {
            Element e = (Element) selection[0].getData();
            e.getParentNode().removeChild(e);
            selection[0].dispose();
        }

        fireDirtyChange();
    }

    public void editEvent()
    {
    }

    public void initialize(Document document)
    {
        _document = document;
        // Clearing first keeps a repeated initialize from duplicating rows.
        _table.removeAll();

        Vector mappings = PluginManifestParser.getMappings(_document);

        for (int i = 0; i < mappings.size(); i++)
        {
            Element e = (Element) mappings.elementAt(i);

            // Null entries in the mapping list produce no row.
            if (e != null)
            {
                TableItem tableItem = new TableItem(_table, SWT.NONE);
                tableItem.setData(e);

                String image = PluginManifestParser.getTagMappingStudioIcon(e);
                tableItem.setImage(PluginProjectSettings.getInstance(getProject()).getStudioImage(
                        _table.getDisplay(), image));
                tableItem.setText(PluginManifestParser.getTagMappingName(e));
            }
        }

        updateButtons();
    }

    public void selectionChanged(SelectionEvent selectionEvent)
    {
        super.selectionChanged(selectionEvent);

        TableItem[] selection = _table.getSelection();

        // An empty selection sends null, which hides the details fields.
        if (selection != null && selection.length != 0)
        {
            _detailsSection.display((Element) selection[0].getData());
        }
        else
        {
            _detailsSection.display(null);
        }
    }

    public void setTagName(String name)
    {
        // Only the first selected row is updated; with no selection nothing happens.
        TableItem[] selection = _table.getSelection();

        if (selection != null && selection.length != 0)
        {
            selection[0].setText(name);
        }
    }

    public void setTagImage(String image)
    {
        TableItem[] selection = _table.getSelection();

        if (selection != null && selection.length != 0)
        {
            Image img = PluginProjectSettings.getInstance(getProject()).getStudioImage(
                    _table.getDisplay(), image);
            selection[0].setImage(img);
        }
    }
}

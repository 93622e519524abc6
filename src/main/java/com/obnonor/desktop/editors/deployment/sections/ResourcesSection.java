/*
 * Table section that lists deployment resources, both files and directories. Each row carries its
 * DOM element as data and an icon chosen from the resource name. initialize binds the section to
 * the shared document and rebuilds the rows. Add, edit and delete change the element and the row
 * together and then fire a dirty change.
 */
package com.obnonor.desktop.editors.deployment.sections;

import com.obnonor.desktop.dialogs.ResourceDialog;
import com.obnonor.desktop.xml.DeploymentConfigurationParser;
import com.obnonor.editors.core.TableSection;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResourcesSection extends TableSection {

    private Document _document = null;

    public void addEvent() {
        // The project is passed so the dialog can work against it, and the null element marks a
        // new entry.
        ResourceDialog d = new ResourceDialog( Display.getCurrent().getActiveShell(), getProject(), null );

        if( d.open() == Window.OK ) {
            Element ele = null;

            // Directory entries also carry the recursive flag; file entries carry only the name.
            if( d.getDirectory() ) {
                ele = DeploymentConfigurationParser.createResourceDirectory( _document, d.getResourceName(), d.getRecursive() );
            } else {
                ele = DeploymentConfigurationParser.createResourceFile( _document, d.getResourceName() );
            }

            TableItem t = new TableItem( _table, SWT.NONE );
            t.setText( d.getResourceName() );
            t.setData( ele );
            // The icon is derived from the resource name by getImageForFile, the same way
            // initialize sets it.
            t.setImage( getImageForFile( d.getResourceName() ) );
            fireDirtyChange();
        }
    }

    public void deleteEvent() {
        TableItem[] array = _table.getSelection();

        // With no selection nothing is removed and no dirty change is fired.
        if( array.length > 0 ) {
            Element e = (Element)array[0].getData();
            // Only the first selected row is removed.
            e.getParentNode().removeChild( e );
            array[0].dispose();
            fireDirtyChange();
        }
    }

    public void editEvent() {
        TableItem[] items = _table.getSelection();

        if( items.length > 0 ) {
            Element e = (Element)items[0].getData();
            ResourceDialog d = new ResourceDialog( Display.getCurrent().getActiveShell(), getProject(), e );

            if( d.open() == Window.OK ) {
                // The existing element is updated in place and not recreated, so the row's data
                // stays valid.
                DeploymentConfigurationParser.setResourceName( e, d.getResourceName() );

                // The recursive flag is written only when the dialog reports a directory.
                if( d.getDirectory() ) {
                    DeploymentConfigurationParser.setRecursive( e, d.getRecursive() );
                }

                items[0].setText( d.getResourceName() );
                // The icon is recomputed because the name, and with it the file type, may have
                // changed.
                items[0].setImage( getImageForFile( d.getResourceName() ) );
                fireDirtyChange();
            }
        }
    }

    public void initialize( Document doc ) {
        _document = doc;
        // Rows are cleared before refilling, so re-synchronizing from source does not duplicate
        // them.
        _table.removeAll();
        Vector v = DeploymentConfigurationParser.getResources( doc );

        for( int i = 0; i < v.size(); i++ ) {
            Element e = (Element)v.elementAt( i );
            TableItem t = new TableItem( _table, SWT.NONE );
            t.setText( DeploymentConfigurationParser.getResourceName( e ) );
            t.setData( e );
            t.setImage( getImageForFile( DeploymentConfigurationParser.getResourceName( e ) ) );
        }
    }
}

/*
 * Table section that lists excluded file extensions. Each row holds its DOM element as data, so
 * add, edit and delete change both the element in the shared document and the visible row, then
 * fire a dirty change. initialize must run first, because it sets _document and fills the rows
 * that the other handlers rely on.
 */
package com.obnonor.desktop.editors.deployment.sections;

import com.obnonor.desktop.dialogs.ExcludedExtensionDialog;
import com.obnonor.desktop.xml.DeploymentConfigurationParser;
import com.obnonor.editors.core.TableSection;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExcludesSection extends TableSection {
    
    private Document _document = null;
    
    public void addEvent() {
        // A null element opens the dialog for a new entry.
        ExcludedExtensionDialog d = new ExcludedExtensionDialog( Display.getCurrent().getActiveShell(), null );
        
        if( d.open() == Window.OK ) {
            // The new element is built in _document from the dialog values, and the row keeps it
            // as data so later edits and deletes reach the same node.
            Element e = DeploymentConfigurationParser.createExcludedExtension( _document, d.getExtension(), d.getCaseSensitive() );
            
            TableItem t = new TableItem(_table, SWT.NONE);
            t.setText( d.getExtension() );
            t.setData( e );
            
            fireDirtyChange();
        }
    }
    
    public void deleteEvent() {
        TableItem[] array = _table.getSelection();
        
        // Only the first selected row is handled; with no selection nothing happens.
        if( array.length > 0 ) {
            Element e = (Element) array[0].getData();
            // Removes the node from the shared document before dropping the row, so serialization
            // no longer includes it; as with add and edit, a dirty change is fired here.
            e.getParentNode().removeChild( e );
            array[0].dispose();
            fireDirtyChange();
        }
    }
    
    public void editEvent() {
        TableItem[] items = _table.getSelection();
        
        if( items.length > 0 ) {
            Element e = (Element) items[0].getData();
            // Unlike add, the dialog receives the row's existing element.
            ExcludedExtensionDialog d = new ExcludedExtensionDialog( Display.getCurrent().getActiveShell(), e );
            
            if( d.open() == Window.OK ) {
                DeploymentConfigurationParser.setExcludeExtensionName( e, d.getExtension() );
                DeploymentConfigurationParser.setExcludeCaseSensitive( e, d.getCaseSensitive() );
                // The row shows only the extension; the case-sensitive flag is kept only in the
                // element.
                items[0].setText( d.getExtension() );
                fireDirtyChange();
            }
        }
    }
    
    public void initialize( Document doc ) {
        _document = doc;
        // Old rows are cleared first so that repeated synchronization does not duplicate entries.
        _table.removeAll();
        Vector v = DeploymentConfigurationParser.getExcludedElements(doc);
        
        for( int i = 0; i < v.size(); i++ ) {
            // The Vector is raw, so each entry is cast to Element.
            Element e = (Element)v.elementAt(i);
            TableItem t = new TableItem(_table, SWT.NONE);
            t.setText( DeploymentConfigurationParser.getExcludeExtensionName(e) );
            t.setData( e );
        }
    }
}

/*
 * Lists the stop elements of one gradient in a two-column table of offset and color, and keeps
 * those stops in document order sorted by offset. displayElement sorts the gradient's stops in the
 * DOM and rebuilds the table. addEvent and deleteEvent change both the DOM and the table and then
 * update the details section; deleteEvent also redraws the preview through the GradientsSection
 * given to setGradientsSection. updateStopOffset re-sorts and rebuilds the table while keeping the
 * edited stop selected, and updateStopColor only refreshes the row text.
 */
package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.xml.StylesheetParser;
import com.obnonor.editors.core.DisplaySection;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GradientStopsSection extends DisplaySection
{
    /**
     * Orders stops by the integer percentage from getTableItemOffset, comparing absolute values,
     * so "-30%" sorts as 30 and an offset that does not parse sorts as 0. Collections.sort is
     * stable, so stops with equal offsets keep their document order.
     */
    class Comparer implements Comparator<Element>
    {
        public int compare(Element o1, Element o2) {

            String offset1 = StylesheetParser.getGradientStopOffset( o1 );
            String offset2 = StylesheetParser.getGradientStopOffset( o2 );

            int offsetInt1 = getTableItemOffset( offset1 );
            int offsetInt2 = getTableItemOffset( offset2 );

            return(Math.abs( offsetInt1 ) - Math.abs( offsetInt2 ));
        }
    };

    private static final String DEFAULT_STOP_POSITION = "0%";
    private static final String DEFAULT_STOP_COLOR = "#000000";

    private Element _element = null;
    private GradientsSection _gradientsSection = null;

    public void create(Composite parent, GridData data)
    {
        super.create( parent, data );

        // Disabled until displayElement receives a gradient.
        _section.setEnabled( false );

        _addButton.setText( "Add" );
    } // create

    protected void createTableSection(Composite parent)
    {
        super.createTableSection( parent );

        TableColumn offsetColumn = new TableColumn( _table, SWT.LEFT | SWT.FLAT );
        offsetColumn.setText("Offset");
        offsetColumn.setWidth( 100 );

        TableColumn colorColumn = new TableColumn( _table, SWT.LEFT | SWT.FLAT );
        colorColumn.setText("Color");
        colorColumn.setWidth( 100 );

        _table.setHeaderVisible( true );
        _table.setLinesVisible( true );
    } // createTableSection()

    /**
     * Delete, and Edit when that button is in use, are enabled only while at least one row is
     * selected.
     */
    public void updateButtons()
    {
          //    Update where the selection will occur on the table
          int idx       = _table.getSelectionCount();
          _deleteButton.setEnabled( idx != 0);

          if ( _bEditButton )
            _editButton.setEnabled( idx != 0);
    } // updateButtons

    public void addEvent()
    {
        Element stopElement = StylesheetParser.createGradientStopElement( _document );

        // We are going to add a deafult color offset of zero and the color of black.
        StylesheetParser.setGradientStopColor( stopElement, DEFAULT_STOP_COLOR );
        StylesheetParser.setGradientStopOffset( stopElement, DEFAULT_STOP_POSITION);

        // Appended at the end without sorting; the order is fixed on the next sortStops, for
        // example when the offset is edited.
        _element.appendChild( stopElement );

        TableItem item = new TableItem( _table, SWT.NONE );
        item.setData( stopElement );
        // setText without an index fills column 0, the offset; the color goes in column 1 in the
        // form built by stringToDisplay.
        item.setText( DEFAULT_STOP_POSITION );

        String color = stringToDisplay( DEFAULT_STOP_COLOR );
        item.setText( 1, color );

        _table.setSelection( new TableItem[] { item } );

        _detailsSection.addItem( stopElement );

        fireDirtyChange();
    } // addEvent

    public void deleteEvent()
    {
        TableItem[] items = _table.getSelection();

        // Only the first selected row is removed; the details pane is still cleared, the preview
        // redrawn and the editor marked dirty when nothing was selected.
        if (items.length > 0)
        {
            Element gradientStopElement = (Element)items[0].getData();
            NodeUtil.niceRemoveChild( _element, gradientStopElement );

            items[0].dispose();
        }

        // Wipe the details section
        _detailsSection.displayElement( null );

        _gradientsSection.updateGradientPreview();

        fireDirtyChange();
    } // deleteEvent

    public void updateStopOffset(String offset)
    {
        TableItem[] tableItems = _table.getSelection();

        if (tableItems.length == 0) {
            return;
        }

        // Sorting reads offsets from the stop elements, not the row text, so the new offset must
        // already be stored on the element for the order to change.
        tableItems[0].setText( 0, offset );

        Element element = (Element)tableItems[0].getData();

        // Once we've updated the offset, we need to resort the offsets
        sortStops();

        // Since we're resorting and repopulating the table, this is going to wipe out our selection.
        // So we need to pass the selected element to the addStopstToTable routine.
        addStopsToTable( element );
    } // updateStopOffset

    /**
     * Returns the whole number before the first percent sign, or 0 when it does not parse: "25%"
     * gives 25, "40" gives 40, and "12.5%" or "abc%" give 0.
     */
    public static int getTableItemOffset(String offset)
    {
        int index = offset.indexOf( "%" );

        if (index != -1) {
            offset = offset.substring( 0, index );
        }

        int offsetInt = 0;

        try
        {
            offsetInt = Integer.parseInt( offset );
        }
        catch( NumberFormatException e)
        {
            // Eat it.
        }
        return( offsetInt );
    } // getTableItemOffset

    public void updateStopColor(String color)
    {
        TableItem[] selection = _table.getSelection();

        if (selection.length == 0) {
            return;
        }

        // Only the row text changes here; this method does not write the color to the element.
        color = stringToDisplay( color );

        selection[0].setText( 1, color );
    } // updateStopColor

    public void editEvent() {}

    public void initialize(Document document)
    {}

    public void displayElement(Element element)
    {
        _element = element;

        if (_element != null)
        {
            // Kept for addEvent, which creates new stops in the gradient's own document.
            _document = _element.getOwnerDocument();

            // Sort before filling the table so the rows come out in offset order.
            sortStops();

            updateButtons();

            addStopsToTable( null );

            _section.setEnabled( true );
        }
        else
        {
            _table.removeAll();

            _section.setEnabled( false );
        }
    } // displayElement

    private void addStopsToTable(Element elementToBeSelected)
    {
        _table.removeAll();

        NodeList list = StylesheetParser.getGradientStops( _element );

        for( int i=0; i < list.getLength(); i++)
        {
            Element element = (Element)list.item( i );

            TableItem item = new TableItem( _table, SWT.NONE );
            String gradientStopOffset = StylesheetParser.getGradientStopOffset( element );

            item.setText( gradientStopOffset );

            String color = StylesheetParser.getGradientStopColor( element );
            String displayColor = stringToDisplay( color );

            item.setText( 1, displayColor );
            item.setData( element );

            // Row index matches the NodeList index, so select(i) picks the row built for the
            // element that should stay selected.
            if (element == elementToBeSelected) {
                _table.select( i );
            }
        }
    } // addStopsToTable

    /**
     * Formats a color as its hex form followed by its red, green and blue components; for pure red
     * the text ends in "(255, 0, 0)".
     */
    private String stringToDisplay(String color)
    {
        RGB rgb = PropertyObject.convertToRGB( color );
        String hexColor = PropertyObject.rgbToHex( rgb );
        color = hexColor + " (" + rgb.red + ", " + rgb.green + ", " + rgb.blue + ")";

        return( color );
    } // stringToDisplay

    /**
     * Detaches every stop together with the text nodes that follow it, sorts the stops, then
     * appends them back. Between consecutive stops it inserts a copy of the gradient's first child
     * when that child is text, so the indentation survives. With three stops the result is stop,
     * text, stop, text, stop. Other child elements are not removed, so they end up ahead of the
     * stops.
     */
    public void sortStops()
    {
        Vector<Element> vector = new Vector<Element>();

        NodeList list = StylesheetParser.getGradientStops( _element );

        // Reading item(0) until the list is empty relies on the NodeList reflecting each removal
        // below, so each pass takes the first remaining stop.
        while (list.getLength() > 0)
        {
            Element element = (Element)list.item(0);     // Always get the first one.

            // Get the following sibling.  If it's a text node, then remove it from the tree.  Otherwise, stop and
            // go for the next element.
            for (Node next = element.getNextSibling(); next != null; next = next.getNextSibling())
            {
                if (next.getNodeType() == Node.TEXT_NODE)
                {
                    _element.removeChild( next );
                }
                else if (next.getNodeType() == Node.ELEMENT_NODE)
                {
                    break;
                }
            }

            vector.addElement( element );

            _element.removeChild( element );
        }

        Collections.sort( vector, new Comparer() );

        for( int i=0; i < vector.size(); i++ )
        {
            Element stopElement = vector.elementAt(i);

            _element.appendChild( stopElement );

            if (i < vector.size()-1)
            {
                // Text before the first stop is not removed by the loop above, so when present it
                // becomes the separator copied between stops; otherwise the first child is an
                // element and nothing is inserted.
                Node node = _element.getFirstChild();     // There should always be one here. (i.e. - white space or whatever).

                if (node.getNodeType() == Node.TEXT_NODE)
                    _element.appendChild( node.cloneNode( true ) );
            }
        }
    } // sortStops

    public void addItem(Element element)
    {
        displayElement( element );
    } // addItem()

    public void setGradientsSection(GradientsSection gradientsSection)
    {
        _gradientsSection = gradientsSection;
    } // setGradientsSection()
}

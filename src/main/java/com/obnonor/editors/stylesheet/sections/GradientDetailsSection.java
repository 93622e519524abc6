/*
 * Edits one gradient element in a details pane: a Name field bound to the element's id attribute
 * and a pair of radio buttons for horizontal or vertical orientation. displayElement loads an
 * element into the controls, or blanks and disables them on null. Each user edit writes straight
 * to the element, fires a dirty change and refreshes the display section. For orientation changes
 * the display section must be a GradientsSection because of the cast. addItem simply shows the new
 * element.
 */
package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.xml.StylesheetParser;
import com.obnonor.editors.core.DetailsSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GradientDetailsSection extends DetailsSection
{
    private Text _name = null;
    private Button _horizontalCheckbox = null;
    private Button _verticalCheckbox = null;

    public void create(Composite parent, GridData data)
    {
        super.create( parent, data );

        // Disabled until displayElement receives a non-null element.
        _section.setEnabled( false );
    } // create

    public void createSectionBody(Composite parent)
    {
        super.createSectionBody( parent );

        //=============== Set up the top compoiste ================
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        parent.setLayout( layout );

        _formToolkit.createLabel( parent, "Name" );
        _name = _formToolkit.createText( parent, "" );
        GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
        _name.setLayoutData( griddata );
        _name.addModifyListener( new ModifyListener()
        {
            public void modifyText(ModifyEvent event) {
                String text = _name.getText();

                // Ignore changes made while an element is being displayed
                if (_name.getData() == null) {
                    // Writes the id, then passes the new text to the display section through
                    // updateDisplayName.
                    _element.setAttribute( "id", text );
                    fireDirtyChange();

                    _displaySection.updateDisplayName( text );
                }
            }
        });

        Label spacerLabel = _formToolkit.createLabel( parent, "", SWT.NONE );
        GridData gridData2 = new GridData();
        gridData2.horizontalSpan = 2;
        gridData2.heightHint = 15;

        // Both radios share the parent, so SWT treats them as one group; displayElement still sets
        // each one explicitly.
        _horizontalCheckbox = _formToolkit.createButton( parent, "Horizontal", SWT.RADIO);
        GridData gridData3 = new GridData();
        gridData3.horizontalSpan = 2;
        _horizontalCheckbox.setLayoutData( gridData3 );
        _horizontalCheckbox.addSelectionListener( new SelectionListener() {
            public void widgetSelected(SelectionEvent e)
            {
                // Set the horizonal flag to TRUE in the gradient element.  Set the veritcal flag to false.
                StylesheetParser.setGradientHorizontal( _element, true );
                fireDirtyChange();

                ((GradientsSection)_displaySection).updateGradientPreview();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        _verticalCheckbox = _formToolkit.createButton( parent, "Vertical", SWT.RADIO);
        GridData gridData4 = new GridData();
        gridData4.horizontalSpan = 2;
        _verticalCheckbox.setLayoutData( gridData4 );
        _verticalCheckbox.addSelectionListener( new SelectionListener() {
            public void widgetSelected(SelectionEvent e)
            {
                // Set the horizontal flag to false in the gradient.  Set the vertical flag to TRUE.
                StylesheetParser.setGradientHorizontal( _element, false );
                fireDirtyChange();

                ((GradientsSection)_displaySection).updateGradientPreview();
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
    } // createSectionBody

    public void initialize(Document document)
    {}

    public void displayElement(Element element)
    {
        _element = element;

        try
        {
            // A non-null data value tells the Name modify listener that text is being set from the
            // element, so it does not write the id back or mark the editor dirty.
            _name.setData( _name );

            if (element != null)
            {
                _name.setText( StylesheetParser.getGradientID( element ) );

                // Select the checkbox matching the gradient's orientation.
                if (StylesheetParser.isGradientHorizontal( element ))
                {
                    _horizontalCheckbox.setSelection( true );
                    _verticalCheckbox.setSelection( false );
                }
                else
                {
                    _verticalCheckbox.setSelection( true );
                    _horizontalCheckbox.setSelection( false );
                }

                _section.setEnabled( true );
            }
            else
            {
                // With no element the field is blanked while the flag is set, so the listener
                // never touches the null element.
                _name.setText( "" );
                _horizontalCheckbox.setSelection( false );
                _verticalCheckbox.setSelection( false );

                _section.setEnabled( false );
            }
        }
        finally
        {
            // Cleared in finally so later typing is written to the element even if loading the
            // element threw.
            _name.setData( null );
        }
    } // displayElement

    public void addItem(Element element)
    {
        displayElement( element );
    }
}

/*
 * Lets the user pick one state tag to add to a style element. The caller passes the element
 * through setElement before the dialog opens. createDialogArea then fills a read-only combo with
 * the tag names the stylesheet schema allows under "style", leaving out any the style already has
 * as child elements. If nothing is left, the combo and the OK button are disabled. okPressed
 * copies the chosen name into a field that getStateString returns, so the result stays readable
 * after the widgets are gone.
 */
package com.obnonor.editors.stylesheet.dialog;

import com.obnonor.common.schemas.SchemaManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddStyleDialog extends TitleAreaDialog
{
    private static final String ALL_STYLES_ERROR = "All states have been added to this style.";
    private static final String SELECT_A_COMPONENT_STATE = "Select the state you wish to add to the selected style.\n";
    private static final String CREATE_A_NEW_STYLE_STATE_TITLE = "Add a new state";

    private Combo _styleStates = null;
    private Element _element = null;
    /**
     * Stays empty unless OK is pressed, so after Cancel getStateString returns an empty string.
     */
    private String _stateString = "";
	private IProject _project = null;

    public AddStyleDialog(Shell shell, IProject project) {
        super(shell);
        setTitle( CREATE_A_NEW_STYLE_STATE_TITLE );
		_project = project;
    }

    protected Control createDialogArea(Composite parent)
    {
        setTitle( CREATE_A_NEW_STYLE_STATE_TITLE );

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout( 1, false );
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        container.setLayout( gridLayout );
        container.setLayoutData( new GridData(GridData.FILL_BOTH) );

        Label styleStateLabel = new Label( container, SWT.NONE );
        styleStateLabel.setText( "Style states:" );

        _styleStates = new Combo( container, SWT.READ_ONLY );
        // Starts disabled when no element was set; addStyleState may disable it again when every
        // state is already present.
        _styleStates.setEnabled( _element != null );
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        _styleStates.setLayoutData( gridData );

        addStyleState();

        return( container );
    } // createDialogArea

    protected void addStyleState()
    {
        String[] tagNames = SchemaManager.getSchemaRepository(_project).getSchemaParser("http://obnonor.com/stylesheet")
                .getTagNames("style", null);

        // A schema tag name is kept only if no child element of the style has the same node name;
        // for example, tags normal, hover and pressed with a style that already holds hover leave
        // normal and pressed, and normal is preselected.
        for (int i = 0; i < tagNames.length; i++) {

            boolean addItToList = true;

            NodeList styleNodes = _element.getChildNodes();

            for (int j = 0; j < styleNodes.getLength(); j++) {

                Node node = styleNodes.item(j);

                if (node instanceof Element ) {
                    Element styleElement = (Element) node;
                    String nodeName = styleElement.getNodeName();
                    if (tagNames[i].equals(nodeName)) {
                        addItToList = false;    // We don't want to add a style state
                                                // if it already exsits in the list of state.
                    }
                }
            }

            if (addItToList) {
                _styleStates.add( tagNames[i] );
            }
        }

        if (_styleStates.getItemCount() != 0) {
            _styleStates.select( 0 );
            setMessage( SELECT_A_COMPONENT_STATE);
        }
        else {
            _styleStates.setEnabled( false );
            setMessage( ALL_STYLES_ERROR );
        }
    } // addStyleState

    protected void okPressed()
    {
        // Read the combo here, before super.okPressed closes the dialog and disposes its widgets.
        _stateString = _styleStates.getText();

        super.okPressed();
    } // okPressed()

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText( CREATE_A_NEW_STYLE_STATE_TITLE );
    } // configureShell

    public void setElement( Element element )
    {
        _element = element;

        if (_element != null) {
            // If a state element was passed, use its parent style
            if (!_element.getTagName().equals( "style" )) {
                _element = (Element)_element.getParentNode();
            }
        }
    } // setElement()

    public String getStateString()
    {
        return( _stateString );
    } // getStateString

    protected Control createButtonBar(Composite parent)
    {
        Control control = super.createButtonBar(parent);

        // The button bar is built after the dialog area, so the combo is already filled here; with
        // no states left OK stays disabled and the dialog can only be cancelled.
        Button okButton = getButton( IDialogConstants.OK_ID );
        okButton.setEnabled( _styleStates.getItemCount() != 0 );

        return( control );
    } // createButtonBar
}

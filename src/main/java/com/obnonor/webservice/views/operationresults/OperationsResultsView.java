/*
 * Shows a web service operation's input and output in an Eclipse view, as two tables in resizable
 * side-by-side panes. createPartControl builds both tables, but only the output table gets a
 * content provider and a label provider. setOutputText parses an XML string and hands its root
 * element to the output table. The content provider turns that element into rows, and the label
 * provider fills each row's Type and Value columns. createPartControl must run before
 * setOutputText, because the output viewer and its providers exist only after it.
 */
package com.obnonor.webservice.views.operationresults;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.webservice.views.operationresults.providers.OperationResultsContentProvider;
import com.obnonor.webservice.views.operationresults.providers.OperationResultsLabelProvider;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;

/**
 * View for showing web service operations information
 */
public class OperationsResultsView extends ViewPart
{
   /** View ID
    */
   public static String VIEW_ID = "com.obnonor.webservice.views.operationresults.OperationsResultsView"; //$NON-NLS-1$
   
   private Text _output = null;
   private Text _input = null;
   private TableViewer _tableViewerInput = null;
   private TableViewer _tableViewerOutput = null;
   /**
    * Created in createPartControl and attached to the output viewer, which is their only user.
    */
   private OperationResultsContentProvider _operationResultsContentProvider = null;
   private OperationResultsLabelProvider _operationResultsLabelProvider = null;
   
   /** Create the composite that holds the views UI objects
    * @param parent the parent to hold the component
    */
   public void createPartControl(Composite parent)
   {
      // Children of a SashForm become draggable panes in creation order, so the composite built
      // first is the left pane.
      SashForm sashComposite = new SashForm(parent, SWT.NONE);
      
      Composite leftComposite = new Composite(sashComposite, SWT.NONE);
      GridLayout gridLayout = new GridLayout();
      // A default GridLayout has one column, so the label stacks above the table.
      leftComposite.setLayout(gridLayout);
      
      Label label = new Label(leftComposite, SWT.NONE);
      label.setText("Input"); //$NON-NLS-1$
      
      _tableViewerInput = new TableViewer(leftComposite, SWT.BORDER);
      // FILL_BOTH lets the table take all the space left under the label and grow with the pane.
      _tableViewerInput.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
      Table table = _tableViewerInput.getTable();
      table.setLinesVisible(true);
      
      TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
      tableColumn.setText("First Name"); //$NON-NLS-1$
      
      tableColumn = new TableColumn(table, SWT.LEFT);
      tableColumn.setText("Last Name"); //$NON-NLS-1$
      
      Composite rightComposite = new Composite(sashComposite, SWT.NONE);
      
      gridLayout = new GridLayout();
      rightComposite.setLayout(gridLayout);
      
      label = new Label(rightComposite, SWT.NONE);
      label.setText("Output"); //$NON-NLS-1$
      
      _tableViewerOutput = new TableViewer(rightComposite, SWT.BORDER);
      _tableViewerOutput.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
      table = _tableViewerOutput.getTable();
      table.setLinesVisible(true);
      table.setHeaderVisible(true);
      
      // OperationResultsLabelProvider fills column index 0 with the node name and index 1 with the
      // value, so this column order must match those indexes.
      tableColumn = new TableColumn(table, SWT.LEFT);
      tableColumn.setText("Type"); //$NON-NLS-1$
      tableColumn.setWidth(200);
      
      tableColumn = new TableColumn(table, SWT.LEFT);
      tableColumn.setText("Value"); //$NON-NLS-1$
      tableColumn.setWidth(200);
      
      _operationResultsContentProvider = new OperationResultsContentProvider();
      _operationResultsLabelProvider = new OperationResultsLabelProvider();
      
      // JFace needs a content provider before setInput, so these must be in place before
      // setOutputText is called.
      _tableViewerOutput.setContentProvider(_operationResultsContentProvider);
      _tableViewerOutput.setLabelProvider(_operationResultsLabelProvider);
   }
   
   public void setInputText(String text)
   {
   }
   
   /** Parses the given XML text and shows it in the output table.
    * @param text the new text
    */
   public void setOutputText(String text)
   {
      Document doc = XmlParser.parseString(text);
      
      // The root element itself is not a row; its attributes, child elements and non-blank text
      // are. For <r a="1"><n>5</n></r> the table shows a with 1 and n with 5.
      _tableViewerOutput.setInput(doc.getDocumentElement());
   }

   /** Does nothing for this view.
    */
   public void setFocus() {}

}

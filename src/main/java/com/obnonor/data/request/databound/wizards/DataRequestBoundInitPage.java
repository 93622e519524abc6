/*
 * Builds the first page of the wizard, where the user either creates a new service request or
 * picks one of the project's contributed serviceRequest or embeddedServiceRequest elements. The
 * table lists those elements. Clicking a row stores its DOM element in selectedElement and shows
 * its XML in the read-only detail box. When the wizard asks for the next page, an existing pick is
 * pushed into the other pages: its id goes to the invoker page, its target's data source to the
 * iterator page, and its column names to the column page. The check box then decides whether the
 * invoker page or the column page comes next.
 */
package com.obnonor.data.request.databound.wizards;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.data.request.wizards.SelectRequestServiceInvokerPage;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataRequestBoundInitPage extends WizardPage
{
    public static final String  PAGE_NAME = "DataRequestBoundInitPage"; //$NON-NLS-1$

	protected Button        createNewRequestButton;
    protected Button        selectRequestButton;
    protected Table         requestList;
    protected Text          detail;
    protected Designer      designer;
    protected Element       selectedElement;
    /**
     * Written out in full because the SWT Table import already owns the short name; this is the
     * database table whose columns serve as the fallback column list.
     */
    protected org.eclipse.datatools.modelbase.sql.tables.Table databaseTable;
    protected Button        chooseInvokerButton;

    /**
     * Select path handed to the iterator page for requests whose target names a data source, so
     * that the iterator walks each result row.
     */
    private static final String OUTER_ITERATOR_SELECT = "//sqlResult/resultSet/row"; //$NON-NLS-1$

	private static final String DATASOURCE_EVENT_ATTRIBUTE_PREFIX = "dataSource://"; //$NON-NLS-1$

    /**
     * Matches targets without the two slashes, so dataSource:orders also gives orders.
     */
    private static final String NEW_DATASOURCE_EVENT_ATTRIBUTE_PREFIX = "dataSource:"; //$NON-NLS-1$


    /**
     * Keeps the designer for the project lookup in initRequestList and the database table for the
     * column fallback in getNextPage.
     */
    protected DataRequestBoundInitPage(Designer designer, org.eclipse.datatools.modelbase.sql.tables.Table databaseTable)
    {
        super(PAGE_NAME);
        this.designer = designer;
        this.databaseTable = databaseTable;
        setTitle("Define Service Request");
        setDescription("Create new request or choose from existing requests");
    }

    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 10;
        gl.marginHeight = 10;
        container.setLayout(gl);

        createNewRequestButton = new Button(container, SWT.RADIO);
        createNewRequestButton.setText("Create New Request");
        createNewRequestButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createNewRequestButton.setSelection(true);

        // "Create New Request" is selected at first, so the table and detail area stay disabled
        // until "Select Request" is picked.
        createNewRequestButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                requestList.setEnabled(false);
                detail.setEnabled(false);
            }
        });

        // Created before initRequestList runs, because that method disables this button when the
        // project has no requests to pick.
        selectRequestButton = new Button(container, SWT.RADIO);
        selectRequestButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        selectRequestButton.setText("Select Request from List Below");
        selectRequestButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                requestList.setEnabled(true);
                detail.setEnabled(true);
            }
        });

        // The table's listener writes into detail, which is only created further down; this works
        // because the listener fires on user clicks, after createControl has finished.
        initRequestList(container);

        Composite spacer = new Composite(container, SWT.NULL);
        GridData gdSpacer = new GridData(GridData.FILL_HORIZONTAL);
        gdSpacer.heightHint = 20;
        spacer.setLayoutData(gdSpacer);

        detail = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        detail.setLayoutData(new GridData(GridData.FILL_BOTH));
        detail.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        detail.setEnabled(false);

        // Starts checked, so by default the invoker page follows; getNextPage here and the service
        // request page both read this button.
        chooseInvokerButton = new Button(container, SWT.CHECK);
        chooseInvokerButton.setText("Bind Service Request with an Event");
        chooseInvokerButton.setSelection(true);

        setControl(container);
    }

    /**
     * Fills the table with every contributed serviceRequest element, followed by every
     * embeddedServiceRequest element. Each row is labelled through NodeUtil and carries its DOM
     * element as data. The table starts disabled to match the default radio choice.
     */
    private void initRequestList(Composite container) 
    {
        requestList = new Table(container, SWT.BORDER);
        requestList.setLayoutData(new GridData(GridData.FILL_BOTH));
        requestList.setEnabled(false);

        TableColumn col = new TableColumn(requestList, SWT.NONE);
        col.setWidth(200);

        ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(designer.getProject());
        List elems = info.getContributedElements("serviceRequest", "http://obnonor.com/service/data");
        Vector allElems = new Vector();
        if (elems != null && elems.size() > 0)
            allElems.addAll(elems);
            
        //add embedded request as well
        elems = info.getContributedElements("embeddedServiceRequest", "http://obnonor.com/service/data");
		if (elems != null && elems.size() > 0)
			allElems.addAll(elems);
        
        // With nothing to list, picking from the list is turned off and only creating a new
        // request remains.
        if (allElems.size() > 0)
        {
	        for (Iterator i = allElems.iterator(); i.hasNext();)
	        {
	            Element elem = (Element) i.next();
	            TableItem item = new TableItem(requestList, SWT.NONE);
	            item.setText(NodeUtil.getElementLabel(elem));
	            item.setData(elem);
	        }
	      }
        else
            selectRequestButton.setEnabled(false);

        requestList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                TableItem[] items = requestList.getSelection();
                // The table is single-select, so only the first selected item matters; an empty
                // selection leaves the earlier pick and its detail text unchanged.
                if (items.length > 0)
                {
                    selectedElement = (Element) items[0].getData();
                    detail.setText(NodeUtil.getObnonorElementFromW3cElement(selectedElement).toXmlWithoutAutoAssignedIds(true));
                }
            }
        });
        // Sizes the single column to its widest label once all rows exist.
        col.pack();
    }

    /**
     * JFace also calls this when it updates the wizard buttons, so the page updates below can run
     * before the user presses Next. Choosing a new request keeps the normal page order; otherwise
     * the pages are looked up by name and must exist in the wizard.
     */
    public IWizardPage getNextPage()
    {
        if (createNewRequestButton.getSelection())
            return super.getNextPage();
       
        //set selected value to new iterator page
        NewIteratorPage iteratorPage = (NewIteratorPage) getWizard().getPage("NewIteratorPage");
        SelectRequestServiceInvokerPage pageToReturn = (SelectRequestServiceInvokerPage) getWizard().getPage("SelectRequestServiceInvokerPage");
        ColumnSelectionPage columnPage = (ColumnSelectionPage) getWizard().getPage("ColumnSelectionPage");
        // With Select chosen but no row clicked, no page is updated and only the check box decides
        // the next page.
        if(selectedElement!= null)
        {
	        pageToReturn.setDataRequestID(selectedElement.getAttribute("id")); //$NON-NLS-1$
	        String target = selectedElement.getAttribute("target");
	        if (target.startsWith(DATASOURCE_EVENT_ATTRIBUTE_PREFIX)) 
	        {
	            iteratorPage.setDataSource(target.substring(DATASOURCE_EVENT_ATTRIBUTE_PREFIX.length()));
	            iteratorPage.setSelectString(OUTER_ITERATOR_SELECT);
	            iteratorPage.setIteratorName("rowIterator");
	            
	        }
	        else if (target.startsWith(NEW_DATASOURCE_EVENT_ATTRIBUTE_PREFIX)) 
	        {
	            iteratorPage.setDataSource(target.substring(NEW_DATASOURCE_EVENT_ATTRIBUTE_PREFIX.length()));
	            iteratorPage.setSelectString(OUTER_ITERATOR_SELECT);
	            iteratorPage.setIteratorName("rowIterator");
	        }
	        // For embedded requests, the columns are read from the first element child, which is
	        // the inline SQL statement.
	        if(selectedElement.getLocalName().equals("embeddedServiceRequest"))
	        {
	        	//find out the column from selectedElement
	        	Element sqlStatement = null;
	        	// The loop below takes the first element child as the SQL statement; if there is
	        	// none, the column page is left as it was.
	        	NodeList nodes = selectedElement.getChildNodes();
	        	for(int i=0;i<nodes.getLength();i++)
	        	{
	        		Node node = nodes.item(i);
	        		// Only element nodes are taken; text, comments and other nodes are skipped.
	        		if(node.getNodeType() == Node.ELEMENT_NODE)
	        		{
	        			sqlStatement = (Element)node;
	        			break;
	        		}
	        	}
	        	if(sqlStatement != null)
	        	{
	        	    // found turns true only for a column element with a non-blank name. So a
	        	    // columns element whose entries all lack names still leads to the database
	        	    // table fallback, after the column page has first been given an empty list.
	        	    boolean found = false;
	        		NodeList columnsList = sqlStatement.getChildNodes();
	        		for(int j=0;j<columnsList.getLength();j++)
	        		{
	        			Node node = columnsList.item(j);
	        			if("columns".equals(node.getLocalName()))
	        			{
		        			List columns = new LinkedList();
		        			NodeList columnList = ((Element)node).getChildNodes();
		        			for(int k=0;k<columnList.getLength();k++)
		        			{
		        				Node subNode = columnList.item(k);
		        				if(subNode.getNodeType() == Node.ELEMENT_NODE)
		        				{
		        					Element column = (Element)subNode;
		        					String colName = column.getAttribute("name");
		        					if(colName != null && colName.trim().length() > 0)
		        					{
		        					    found = true;
		        						columns.add(colName);
		        					}
		        				}
		        			}
		        			columnPage.updateColumnTable(columns);
	        			    // Only the first columns element is read.
	        			    break;
	        			}
	        		}
	        		if (! found )
	        		{
		        		// Falls back to every column of the database table, in the table's own
		        		// order.
		        		Iterator iter = databaseTable.getColumns().iterator();
		        		List columns = new LinkedList();
		        		while(iter.hasNext())
		        		   columns.add(((Column)iter.next()).getName());
		        		columnPage.updateColumnTable(columns);	        			
	        		}
	        	}	        	
	        }
	        else
	        {
	            // A plain service request points to a statement definition through dataRequestId;
	            // a blank id leaves the column page unchanged.
	            String dataRequestID = selectedElement.getAttribute("dataRequestId");
		        if(dataRequestID != null && dataRequestID.trim().length() > 0)
		        {
		        	// Only the first contributed statementDefinitions element is searched, by
		        	// matching each child's id attribute against dataRequestID.
		        	List elems = ObnonorProjectInfoManager.getInstance().getInfo(designer.getProject()).getContributedElements("statementDefinitions", "http://obnonor.com/service/data/sql");
		    		if(elems != null && elems.size() > 0)
		    		{
		    			NodeList nodes = ((Element)elems.get(0)).getChildNodes();
		    			for(int i=0;i<nodes.getLength();i++)
		    			{
		    				Node node = nodes.item(i);
		    				if(node instanceof Element && dataRequestID.equals(((Element)node).getAttribute("id")))
		    				{
		    					Element dataRequestElement = (Element)node;
		    					NodeList subNodes = dataRequestElement.getChildNodes();
		    					boolean found = false;
		    					for(int j=0;j<subNodes.getLength();j++)
		    					{
		    						Node subNode = subNodes.item(j);
		    		        		if("columns".equals(subNode.getLocalName()))
		    		        		{
			        					List columns = new LinkedList();
			        					NodeList columnNodes = ((Element)subNode).getChildNodes();
			        					for(int k=0;k<columnNodes.getLength();k++)
			        					{
			        						Node columnNode = columnNodes.item(k);
			        						if(columnNode.getNodeType() == Node.ELEMENT_NODE)
			        						{
			        							Element columnElement = (Element)columnNode;
			        							String colName = columnElement.getAttribute("name");
			        					        if(colName != null && colName.trim().length() > 0)
			        					        {
		    					                    found = true;
			        						        columns.add(colName);
			        					        }
			        						}
			        					}
			        					columnPage.updateColumnTable(columns);	
			        					break;
		    		        		}
		    					}
		        		        if(!found)//If we did not find columns above, we read it from database table
		        		        {
		            				List columns = new LinkedList();
		            				Iterator iter = databaseTable.getColumns().iterator();
		            				while(iter.hasNext())
		            				{
		            					Column column = (Column)iter.next();
		            					columns.add(column.getName());
		            				}
		            				columnPage.updateColumnTable(columns);//default colums is all the columns
		        		        }
		    					// Stops at the first definition whose id matches.
		    					break;
		    				}
		    			}
		    		}	
		        }
	        }
        }
       // Whatever was picked, the check box alone chooses between the invoker page and the column
       // page.
       if (chooseInvokerButton.getSelection() == true) {
        	return pageToReturn;
        } else {
        	return columnPage;
        }
     
    }


}

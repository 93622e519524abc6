/*
 * Extends the general service request page for the data bound wizard. Each time the next page is
 * computed, it copies the entered id to the invoker page and derives the iterator page's data
 * source from the target of the built request. It also fills the column page, either from the
 * columns inside a typed embedded SQL statement or from the statement definition matching the
 * chosen id. While an embedded request is still being created, the base page order continues;
 * otherwise the starting page's check box chooses the invoker page or the column page.
 */
package com.obnonor.data.request.databound.wizards;

import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.wizards.GeneralServiceRequestInitPage;
import com.obnonor.data.request.wizards.SelectRequestServiceInvokerPage;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.wizard.IWizardPage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataRequestBoundServiceRequestPage extends GeneralServiceRequestInitPage
{

    private Table databaseTable;

    private static final String DATASOURCE_EVENT_ATTRIBUTE_PREFIX = "dataSource://"; //$NON-NLS-1$

    private static final String NEW_DATASOURCE_EVENT_ATTRIBUTE_PREFIX = "dataSource:"; //$NON-NLS-1$

    protected DataRequestBoundServiceRequestPage(Designer designer, Table databaseTable)
    {
        super(designer);
        this.databaseTable = databaseTable;
    }

    /**
     * The && short-circuits, so getNextPage, with its updates of the other pages, runs only once
     * the page is complete.
     */
    public boolean canFlipToNextPage()
    {
        // run through to set parameter;
        if (isPageComplete() && getNextPage() != null)
            return true;
        return false;
    }

    
    /**
     * Unlike the init page, this always sets the iterator's select path and name, and it clears
     * the data source when the target has no known prefix.
     */
    public IWizardPage getNextPage()
    {    
        //set selected value to new iterator page
        SelectRequestServiceInvokerPage pageToReturn = (SelectRequestServiceInvokerPage) getWizard().getPage("SelectRequestServiceInvokerPage");
        pageToReturn.setDataRequestID(idText.getText());
        NewIteratorPage iteratorPage = (NewIteratorPage) getWizard().getPage("NewIteratorPage");
        
        // The request element is built from the current field values only to read its target
        // attribute.
        Element requestElement = createRequestElement(null).getFileElement();
        String target = requestElement.getAttribute("target");
        if (target != null && target.startsWith(DATASOURCE_EVENT_ATTRIBUTE_PREFIX)) 
        {
            iteratorPage.setDataSource(target.substring(DATASOURCE_EVENT_ATTRIBUTE_PREFIX.length()));
        }
        else if (target != null && target.startsWith(NEW_DATASOURCE_EVENT_ATTRIBUTE_PREFIX)) 
        {
            iteratorPage.setDataSource(target.substring(NEW_DATASOURCE_EVENT_ATTRIBUTE_PREFIX.length()));
        }
        else
        	iteratorPage.setDataSource("");
        
        iteratorPage.setSelectString("//sqlResult/resultSet/row");
        iteratorPage.setIteratorName("rowIterator");
        
        ColumnSelectionPage columnPage = (ColumnSelectionPage) getWizard().getPage("ColumnSelectionPage");

        // An embedded request takes its columns from the statement typed into the request text,
        // and only when the specify option is selected.
        if(selectedType.equals("embeddedServiceRequest"))
        {
	        if(specifyButton.getSelection())
	        {
	        	//update columns
	        	String targetText = requestText.getText();
	        	if(targetText.trim().length() > 0)
	        	{             
	        		// The typed text is parsed as XML, and its root element is taken as the SQL
	        		// statement.
	        		Document doc = XmlParser.parseString(targetText);            
		            Element sqlStatement = doc.getDocumentElement();//sqlStatment definition
					if(sqlStatement != null)
					{
					    // As in the init page, only a non-blank name attribute counts; with none
					    // found, every database table column is used.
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
							    break;
							}
						}
						if (! found )
						{
						    List columns = new LinkedList();
		            		Iterator iter = databaseTable.getColumns().iterator();
		            		while(iter.hasNext())
		            		{
		            			Column column = (Column)iter.next();
		            			columns.add(column.getName());
		            		}
		            		columnPage.updateColumnTable(columns);							    
						}
					}
	        	}
	        }
        }
        else
        {
	    	//update columnPage
	    	String s = dataRequestIDCombo.getText();
	    	// A blank id leaves the column page as it was; otherwise the id is matched against the
	    	// children of the first contributed statementDefinitions element.
	    	if(s.trim().length() > 0)
	    	{
	    		List elems = ObnonorProjectInfoManager.getInstance().getInfo(designer.getProject()).getContributedElements("statementDefinitions", "http://obnonor.com/service/data/sql");
	    		if(elems != null && elems.size() > 0)
	    		{
	    			NodeList nodes = ((Element)elems.get(0)).getChildNodes();
	    			for(int i=0;i<nodes.getLength();i++)
	    			{
	    				Node node = nodes.item(i);
	    				if(node instanceof Element && s.equals(((Element)node).getAttribute("id")))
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
	    					break;
	    				}
	    			}
	    		}	
	    	}
        }
        
        
        // An embedded request that is being newly created continues in the base page order, so its
        // creation can go on first.
        if(selectedType.equals("embeddedServiceRequest"))
        {
	    	if(createNewButton.getSelection())
	    	{
	    		//need to continue creation of embedded ServiceRequest , not to go to next step
	    		return super.getNextPage();
	    	}
        }
        // The starting page must be a DataRequestBoundInitPage, because its check box decides
        // which page follows, just as it does there.
        DataRequestBoundInitPage page = (DataRequestBoundInitPage) getWizard().getStartingPage();

        if (page.chooseInvokerButton.getSelection() == true) {
        	return pageToReturn;
        } else {
        	return columnPage;
        }
    }

}

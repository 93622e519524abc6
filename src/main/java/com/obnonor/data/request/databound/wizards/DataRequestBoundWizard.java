/*
 * Runs the data bound wizard for a designer element. Its pages are a SELECT statement page, a
 * column page and an inner iterator page, followed by the base wizard's pages. On finish it
 * inserts an embeddedServiceRequest holding the statement under the document root and sets it to
 * execute on create. It then builds a rowIterator over the result rows, taking its columns and sub
 * elements from whichever page was showing when Finish was pressed. The iterator is added to the
 * target, or for a combo box to its list box, after which listeners are notified and the editor's
 * dirty state is updated.
 */
package com.obnonor.data.request.databound.wizards;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.data.request.newImpl.wizards.AbstractSRSubElementWizard;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataRequestBoundWizard extends AbstractSRSubElementWizard
{    
        
    private static final String EMBEDDED_SERVICE_REQUEST_DEF_TAG = "embeddedServiceRequest"; //$NON-NLS-1$
    private ElementModel target;

    private static final String ITERATOR_NAME = "rowIterator";

    private ColumnSelectionPage columnSelectionPage;
    
    protected Table databaseTable;

    private SQLSelectStatementPage sqlStatementInitPage;

    private IteratorSubElementPage iteratorSubElementPage;

    public DataRequestBoundWizard(ElementModel target, Table databaseTable)
    {
        // The base wizard gets a fresh request model for the project, whose target and handlers
        // finish reads later.
        super(new ServiceRequestModel(target.getDesigner().getProject())); //pass a dummy ServiceRequest to the model
        this.target = target;
        this.designer = target.getDesigner();
        this.databaseTable = databaseTable;
        this.setWindowTitle("DataRequest Data Bound Wizard - Obnonor Studio");
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages()
    {
        //page 1: choose select statement
        sqlStatementInitPage = new SQLSelectStatementPage(designer, databaseTable,null);
        // Pages are added in order, so the SQL page is the starting page.
        addPage(sqlStatementInitPage);
        
        //page 2: select column
        columnSelectionPage = new ColumnSelectionPage(target, databaseTable);
        addPage(columnSelectionPage);

        //page 3: inner iterator
        iteratorSubElementPage = new IteratorSubElementPage(null,target);
        addPage(iteratorSubElementPage);
        
        //remaining pages from the base wizard
        super.addPages();
    }
     
    /**
     * Makes every model change from the current page state; it does nothing when the designer or
     * the statement definition is missing.
     */
    private void finish()
    {
            Element sqlStatementElemDef = sqlStatementInitPage.createStatementElement(null);//get element definition of sqlStatement
    		if(designer != null && sqlStatementElemDef != null)
    		{
    		   	ElementModel root = designer.getRootElement();
	    		//insert embeddedServiceRequest
	    		Document doc = designer.getFileDocument();
	            // The position under the root is chosen by DataComponentInjector for this tag.
	            int index = DataComponentInjector.getInsertIndex(EMBEDDED_SERVICE_REQUEST_DEF_TAG, root.getFileElement());
		    	ElementModel embeddedRequest = designer.createElementModel(EMBEDDED_SERVICE_REQUEST_DEF_TAG, "http://obnonor.com/service/data", "", root, index);
	    		//set attributes
	    		String embeddedServiceRequestID = IDGenerator.getID("embeddedRequestID", doc);
		    	embeddedRequest.setAttribute("id", embeddedServiceRequestID);
		    	embeddedRequest.setAttribute("target", requestModel.getTarget());
		    	
		        String onFailure = requestModel.getOnFailure();
	            // Empty handlers are left off rather than written as empty attributes.
	            if(!"".equals(onFailure))
	            	embeddedRequest.setAttribute("onFailure", onFailure);

	            String onSuccess = requestModel.getOnSuccess();
	            if(!"".equals(onSuccess))
	            	embeddedRequest.setAttribute("onSuccess", onSuccess);

	            //add sqlSelectStatement
	    		embeddedRequest.appendChild(designer.load(sqlStatementElemDef, null, false),true);
     	        // The request runs itself when created: onCreate calls execute on serviceRequest
     	        // joined to the new id by the designer's tag delimiter.
     	        embeddedRequest.setAttribute("onCreate", "serviceRequest" + designer.getTagDelimiter() + embeddedServiceRequestID + ".execute()");
		    	//create iterator
	    	    DataUtil.removeAllChildrenOtherThanColumn(target);
		    	// The iterator is created with a null parent, filled below, and only then loaded
		    	// and attached.
		    	ElementModel iterator = designer.createElementModel("iterator", DataUtil.getDataNamespace(designer.getProject()), "data", null, Integer.MAX_VALUE);
		        iterator.setAttribute("dataSource", requestModel.getTarget());
		        iterator.setAttribute("type", "ONE_WAY");
		        iterator.setAttribute("name", ITERATOR_NAME);
		        iterator.setAttribute("select", "//sqlResult/resultSet/row");

		        //create column and inner iterators etc
		        if(getContainer().getCurrentPage() == sqlStatementInitPage)
		        {
		            // Finish on the SQL page: the columns come from the statement page, and the
		            // iterator page, never shown, is first updated from the column page.
		            sqlStatementInitPage.createColumns();
		            columnSelectionPage.updateIteratorSubElementPage();
		            iteratorSubElementPage.createSubElements(iterator.getFileElement());
		                
		        }
		        else if(getContainer().getCurrentPage() == columnSelectionPage)
		        {
		            columnSelectionPage.createColumns();
		            columnSelectionPage.updateIteratorSubElementPage();
		            iteratorSubElementPage.createSubElements(iterator.getFileElement());
	
		        }
		        else
		        {
		        	// Finish from a later page: the iterator page already holds its state, so its
		        	// sub elements are added as they stand.
		        	columnSelectionPage.createColumns();
		            iteratorSubElementPage.addSubElementsToIterator(iterator.getFileElement());
		        }
		        
		        //load iterator to model
				ElementModel loadIterator = designer.load(iterator.getFileElement(), null, false);
				
				if ("comboBox".equals(target.getLocalName())) {
					//do tranition operation for combo box execution
					Vector vec = target.getChildren();
					ElementModel listBox = null;
					// The loop does not stop at a match, so with several list boxes the last one
					// receives the iterator; with none, a new list box is created as the first
					// child.
					for (int i = 0; i < vec.size(); i++) {
						ElementModel elem = (ElementModel) vec.get(i);
						if ("listBox".equals(elem.getLocalName())) {
							listBox = elem;
						}
					}
					if (listBox == null) {
						listBox = designer.createElementModel("listBox", target, 0);
					}
					listBox.appendChild(loadIterator, true);
					designer.fireElementAdded(loadIterator, listBox);
					
				} else {
					target.appendChild(loadIterator, true);
					designer.fireElementAdded(loadIterator, target);
				}
    		        
		        if(loadIterator != null)
		        {
		        	//refresh the display of the loaded iterator
		            loadIterator.getDesigner().display(loadIterator, false);
		                
		        }
			    designer.fireElementAdded(embeddedRequest, root);
			    DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
    		}
    }
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
    public boolean performFinish()
    {
        // Returns true even when finish created nothing, so the wizard closes in every case.
        finish();
        return true;
    }

    public Table getDatabaseTable()
    {
        return databaseTable;
    }
    
   


}

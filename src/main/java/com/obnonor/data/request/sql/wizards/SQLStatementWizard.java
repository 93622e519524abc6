/*
 * Builds one SQL statement through a single init page and, on finish, records it either in the
 * project's data XML alone or as a service request in the active designer. The constructor
 * resolves the most specific default it is given (column over table over database), and addPages
 * uses the same fields to pick the page constructor. performFinish asks the page for the statement
 * element. It then either writes data XML entries or builds a serviceRequest or
 * embeddedServiceRequest node under the designer root and notifies the designer.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.data.request.newImpl.wizards.AbstractSRSubElementWizard;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.w3c.dom.Element;

public class SQLStatementWizard extends AbstractSRSubElementWizard {
    
    private IProject project;
    private String type;
    
    private SQLStatementInitPage sqlStatementPage;
    private Database database;
    private Table defaultTable = null;
    private Column defaultColumn = null;
    
    private String connectionID;
    
    /**
     * Uses the active project and passes no column, table, database or connection ID.
     */
    public SQLStatementWizard(String type, ServiceRequestModel requestModel) {     
        this(IDEHelper.getActiveProject(), type, null, null, null, null, requestModel);
    }
    
    public SQLStatementWizard(IProject project, String type, Column defaultColumn, Table defaultTable, Database database, String connectionID, ServiceRequestModel requestModel) {
        super(requestModel);
        this.project = project;
        this.type = type;
        // A column overrides a table, and a table overrides the database argument, which is
        // ignored in both cases because the database is reached through the table's schema
        // instead.
        if(defaultColumn != null) {
            this.defaultColumn = defaultColumn;
            this.defaultTable = this.defaultColumn.getTable();
            this.database = this.defaultTable.getSchema().getDatabase();
        }
        else if(defaultTable != null) {
            this.defaultTable = defaultTable;
            this.database = this.defaultTable.getSchema().getDatabase();
        }
        else {
            this.database = database;
        }
        this.connectionID = connectionID;
        setWindowTitle("New SQL Statement Wizard - Obnonor Studio");
    }

    @Override
    public void addPages() {
        // Follows the same precedence as the constructor, so the page is seeded with the most
        // specific default available.
        if(this.defaultColumn != null) {
            sqlStatementPage = new SQLStatementInitPage(project,type,defaultColumn,connectionID);
        }
        else if(this.defaultTable != null) {
            sqlStatementPage = new SQLStatementInitPage(project,type,defaultTable,connectionID);
        }
        else {
            sqlStatementPage = new SQLStatementInitPage(project,type,database,connectionID);
        }        
        addPage(sqlStatementPage);
        // The statement page is added before the superclass pages, so it is first in the page
        // order.
        super.addPages();
    }


    public boolean performFinish() {
        Element element = sqlStatementPage.createStatementElement(null);
        // A null element or null project skips all work but still returns true, so the wizard
        // closes anyway.
        if( null != element && null != project ) {
            designer = DesignerIDEHelper.getActiveDesigner();
            // With no designer open, the statement only goes into the project's data XML, and its
            // id is passed both as the request id and as the last argument.
            if( null == designer ) {
                DataRequestUtils.createSQLRequestInDataXml(project, element);
                DataRequestUtils.createDataRequestInDataXml(project, element.getAttribute("id"), "Sql", element.getAttribute("id"));
                return true;
            }
            
            ElementModel root = designer.getRootElement();
            
            String requestID = element.getAttribute("id");

            ElementModel serviceRequest = null;
            String namePrefix = null;
            // A non-embedded model gets a standalone serviceRequest that refers to the statement
            // by id, while the statement itself is written to the data XML. Otherwise the
            // statement element is loaded into the designer as a child of an
            // embeddedServiceRequest.
            if(null != requestModel && !requestModel.isEmbedded()) {
                // The position under the root comes from the root's file element and this element
                // name.
                int index = DataComponentInjector.getInsertIndex("serviceRequest",root.getFileElement());
                serviceRequest = designer.createElementModel("serviceRequest","http://obnonor.com/service/data","",root,index);
                serviceRequest.setAttribute("dataRequestId",requestID);
                // the parameters given on the parameters page go with the request
                if(null != requestModel.getParameters()) {
                    serviceRequest.appendChild(designer.load(requestModel.getParameters(), null, false), true);
                }
                namePrefix = "requestID";
                DataRequestUtils.createSQLRequestInDataXml(project, element);
                DataRequestUtils.createDataRequestInDataXml(project, element.getAttribute("id"), "Sql", element.getAttribute("id"));
            }
            else {
                int index = DataComponentInjector.getInsertIndex("embeddedServiceRequest",root.getFileElement());
                serviceRequest = designer.createElementModel("embeddedServiceRequest","http://obnonor.com/service/data","",root,index);   
                ElementModel dataRequestModel = designer.load(element, null, false);             
                serviceRequest.appendChild(dataRequestModel, true);
                namePrefix = "embeddedRequestID";
            }
            
            // The id prefix depends on the branch taken, and the id is generated against the
            // designer's file document.
            serviceRequest.setAttribute("id", IDGenerator.getID(namePrefix,designer.getFileDocument()));
            serviceRequest.setAttribute("target",requestModel.getTarget());
            // onFailure and onSuccess are set only when non-empty, so blank values leave the
            // attribute out entirely.
            if(null != requestModel && null != requestModel.getOnFailure() && !("".equals(requestModel.getOnFailure()))) {
                serviceRequest.setAttribute("onFailure",requestModel.getOnFailure());
            }
            if(null != requestModel && null != requestModel.getOnSuccess() && !("".equals(requestModel.getOnSuccess()))) {
                serviceRequest.setAttribute("onSuccess",requestModel.getOnSuccess());
            }
            
            // The designer is notified only after every attribute and child has been set.
            designer.fireElementAdded(serviceRequest,root);
        }     
        return true;
    }
    
    public String getRequestIDofSubElementCreated(){
        return sqlStatementPage.getRequestIDofSubElementCreated();
    }

    /**
     * Forwards to the page, so it needs addPages to have run first; before that sqlStatementPage
     * is null.
     */
    public void setConnectionID(String connectionID) {
        sqlStatementPage.setConnectionID(connectionID);
    }
    
    
    /**
     * Calls createStatementElement again instead of reusing the element built in performFinish.
     */
    public Element getSQLStatementCreated(){
        return sqlStatementPage.createStatementElement(null);
    }
    
}

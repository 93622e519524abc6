/*
 * Holds the choices for a service request being created: whether it is embedded, its type,
 * project, ids, success and failure handlers, target and parameter element. The constructor makes
 * one embedded and one non-embedded request element in a fresh document. getRequestElement returns
 * the one matching the current embedded flag, so the flag must be set before the element is read.
 * AttributeType carries the same attribute names as the public string constants.
 */
package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.xml.XmlParser;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceRequestModel {
    /**
     * Starts true, matching the embedded radio button that is selected when the selection page
     * opens.
     */
    private boolean isEmbedded = true;
    private String requestType;
    private IProject project;
    private boolean isCreateInCurrentDesigner = true;
    private String existingServiceId;
    public static final String DATA_REQUEST_ID = "dataRequestId";
    public static final String ID = "id";
    public static final String ON_FAILURE = "onFailure";
    public static final String ON_SUCCESS = "onSuccess";
    public static final String TARGET = "target";
    /**
     * These string fields start empty rather than null, while requestType, label,
     * existingServiceId and parameters stay null until set.
     */
    private String requestID = "", id = "", onFailure = "", onSuccess = "", target = "";
    private Element embeddedRequest, serviceRequest, parameters;
    private String label;

    /**
     * createElementNS only creates the two elements; neither is appended to the document, so both
     * stay unattached until a caller inserts them. They share one namespace and differ only in
     * local name.
     */
    public ServiceRequestModel(IProject project) {
        this.project = project;
        // create an empty document
        Document requestEmpty = XmlParser.createEmptyDocument();
        // create embedded request
        embeddedRequest = requestEmpty.createElementNS("http://obnonor.com/service/data", "embeddedServiceRequest");
        // create service request
        serviceRequest = requestEmpty.createElementNS("http://obnonor.com/service/data", "serviceRequest");

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isEmbedded() {
        return isEmbedded;
    }

    public void setEmbedded(boolean isEmbedded) {
        this.isEmbedded = isEmbedded;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }

    public boolean isCreateInCurrentDesigner() {
        return isCreateInCurrentDesigner;
    }

    public void setCreateInCurrentDesigner(boolean isCreateInCurrentDesigner) {
        this.isCreateInCurrentDesigner = isCreateInCurrentDesigner;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getOnFailure() {
        return onFailure;
    }

    public void setOnFailure(String onFailure) {
        this.onFailure = onFailure;
    }

    public String getOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(String onSuccess) {
        this.onSuccess = onSuccess;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Element getParameters() {
        return parameters;
    }

    public void setParameters(Element parameters) {
        this.parameters = parameters;
    }

    /**
     * Changing the embedded flag does not copy content between the two elements; each keeps
     * whatever was added to it.
     */
    public Element getRequestElement() {
        if(isEmbedded)
            return embeddedRequest;
        return serviceRequest;
    }

    public String getExistingServiceId() {
        return existingServiceId;
    }

    public void setExistingServiceId(String existingServiceId) {
        this.existingServiceId = existingServiceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Each constant's toString gives the attribute name, matching the string constants above; for
     * example, ON_SUCCESS_ATTR prints onSuccess.
     */
    public enum AttributeType {
        DATA_REQUEST_ID_ATTR("dataRequestId"), ID_ATTR("id"), ON_FAILURE_ATTR("onFailure"), ON_SUCCESS_ATTR("onSuccess"), TARGET_ATTR(
                "target");
        private String attType;

        private AttributeType(String type) {
            attType = type;
        }

        public String toString() {
            return attType;
        }
    }
}

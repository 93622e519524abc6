/*
 * String keys for the service request type extension point: its id, the name of the category
 * element, and the names of the attributes a contribution can carry, such as icon, label, order,
 * parent, type and the wizard node class.
 */
package com.obnonor.data.request.constants;

/**
 * This class holds constants
 *
 */
public class DataRequestConstants 
{
    // Extension Point Constant
    public static final String DATA_REQUEST_EXTENSION_POINT = "com.obnonor.data.request.serviceRequestType";
    
    // the category element
    public static final String CATEGORY = "category";
    
    // Constants for the Attributes
    public static final String ICON_ATTRIBUTE = "icon";
    public static final String ID_ATTRIBUTE = "id";
    public static final String DESCRIPTION_ATTRIBUTE = "description";
    public static final String LABEL_ATTRIBUTE = "label";
    public static final String ORDER_ATTRIBUTE = "order";
    public static final String PARENT_ATTRIBUTE = "parent";
    public static final String WIZARD_NODE_ATTRIBUTE = "wizardNodeClass";
    public static final String TYPE_ATTRIBUTE = "type";
}

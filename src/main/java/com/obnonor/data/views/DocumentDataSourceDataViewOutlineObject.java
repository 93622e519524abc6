package com.obnonor.data.views;

import com.obnonor.data.utils.DataSourceHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data source node whose child tree is built from a document loaded through its data source
 * properties; the document is kept until disconnect.
 */
public class DocumentDataSourceDataViewOutlineObject extends DataSourceDataViewOutlineObject {
    private Document doc;
    
	public DocumentDataSourceDataViewOutlineObject(
		DataViewContributor treeViewContributor,
		String componentTagName,
		AbstractNxTreeViewObject parentObject,
		ElementModel element,
		Designer designer, String servicePortName, String serviceName) {
		this(treeViewContributor, componentTagName, parentObject, element, designer, servicePortName, serviceName, false);
	}

	public DocumentDataSourceDataViewOutlineObject(
		DataViewContributor treeViewContributor,
		String componentTagName,
		AbstractNxTreeViewObject parentObject,
		ElementModel element,
		Designer designer, String servicePortName, String serviceName, boolean isConnected) {
        super(treeViewContributor, componentTagName, parentObject, element, designer, servicePortName, serviceName, isConnected);
	}

	public AbstractNxTreeViewObject getChildDataViewOutlineObject() {
        // The document loads only once; later calls reuse it until setConnected(false) clears it.
        if (doc == null) {
            Properties props = DataSourceHelper.getDocumentDataSourceProperties(_element);            
            Object result = props.get("DOCUMENT");
            // A missing COMPLETED property would throw here; status 1 means connected and 2 means
            // failed, and a failure logs the MESSAGE property.
            String str = props.getProperty("COMPLETED");
            // 1 : 연결됨, 2 : 연결 실패
            if(str.equals("true"))
            	setConnectedStatus((short) 1);
            else {
            	setConnectedStatus((short) 2);
            	log.error((String)props.get("MESSAGE"), true);
            }
            // A failed load leaves doc null, so the next call tries to load again.
            if (result instanceof Document)
            	doc = (Document)result;
        }
        
        if (doc != null) {
            Element node = doc.getDocumentElement();
            // A new child node is built on every call, whenever the document is present.
            childDataViewOutlineObject = 
                new XMLDataViewOutlineObject(treeViewContributor, node.getTagName(), this, _element, _designer, null, null, node);
        } else {
            // A source that no longer loads has no child, not the one built from the document read before.
            childDataViewOutlineObject = null;
        }
        return childDataViewOutlineObject;
	}

	public Document getDocument() {
		return doc;
	}

	/** A document handed to the data source (the answer of a request) is its child, whether or not it has a source. */
	public boolean hasChildren() {
		return doc != null || super.hasChildren();
	}

	/** The child is built again from the document handed on. */
	public void setDocument(Document doc) {
		this.doc = doc;
		setSourceChanged(true);
	}
	
	public void setConnected(boolean is) {
		if (!is) { 
			// Dropping the document forces a fresh load on the next expansion.
			doc = null; 
        }
		super.setConnected(is);
	}
}

/*
 * Base tree node for a data source element in the data view. A node has children only while its
 * element has a non-blank "source" attribute, and then exactly one child, built lazily by the
 * subclass through getChildDataViewOutlineObject and rebuilt after setSourceChanged(true). connect
 * and disconnect set the connected flag, then refresh the node in the shared tree viewer and
 * expand or collapse it. getImage combines that flag with the separate connectStatus to pick a
 * status overlay, caching overlay images in one table shared by all instances.
 */
package com.obnonor.data.views;

import com.obnonor.data.DataPluginImages;
import com.obnonor.designer.ui.DecorationOverlayIcon;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

public abstract class DataSourceDataViewOutlineObject extends
        NxElementTreeViewObject {

    /**
     * These values for connectStatus change the icon only while the connected flag is also true.
     */
    public static final short DISCONNECTED = 0;
    public static final short CONNECTED_OK = 1;
    public static final short CONNECTED_ERROR = 2;

    private AbstractNxTreeViewObject cachedChild = null;
    private short connectStatus = DISCONNECTED;
    /**
     * Keyed by a two-item list of base image and decorator, shared by every instance; list
     * equality compares the items, so equal pairs reach the same entry.
     */
    private static final Hashtable overlayImages = new Hashtable();

    
    protected boolean sourceChanged = false;
    protected boolean connected = false;
    protected Logger log = LogFactory.getLog(getClass().getName());
    
    /**
     * The single child returned by getChildren, replaced when it is null or the source has
     * changed.
     */
    protected AbstractNxTreeViewObject childDataViewOutlineObject;

	public String getElementLabel() {
		// Prefers the element's own label and falls back to the inherited label when there is no
		// element or it has no label.
		if (getElement() != null) {
			String elementLabel = getElement().getElementLabel();
			if (elementLabel != null) {
				return elementLabel;
			} else {
				return super.getElementLabel();
			}
		} else {
			return super.getElementLabel();
		}
	}
		
    public boolean testAttribute(Object target, String name, String value) {
		// Boolean.parseBoolean is true only for "true" in any case, so any other value, null
		// included, is compared as false: "yes" matches a node that is not connected.
		if ( name.equals("connected") ) {
			if ( connected == Boolean.parseBoolean(value) ) 
				return true;
			else
				return false;
		} else if ( name.equals("isSourceSet") ) {
			// A blank or whitespace-only source counts as not set, the same test that hasChildren
			// uses.
			String source = _element.getAttribute("source");
			if ( source != null && source.trim().length() > 0 )
				return true;
			else
				return false;
		}
		return super.testAttribute(target, name, value);
	}

    public DataSourceDataViewOutlineObject(DataViewContributor treeViewContributor, String label, AbstractNxTreeViewObject parent, 
	        ElementModel element, Designer designer, String fileName, 
	        String filePath, boolean isGlobal) {
		super(treeViewContributor, label, parent, element, designer, fileName, filePath, isGlobal);

		//if all data sources are connected and this data source has a child object,
		//then set this data source as connected
		if ( ((DataViewPage)treeViewContributor.getNxTreeView()).areAllDataSourcesConnected() ) {
            // The cast above assumes the contributor's tree view is a DataViewPage; when every
            // data source is already connected, a new node starts connected, but only if its
            // subclass can build a child at construction time.
            if(this.getChildDataViewOutlineObject() != null) 
                this.setConnected(true);
        }
		
		
		// Each constructed node registers its own listener on the shared tree viewer.
		this.getTreeViewContributor().getTreeViewer().addTreeListener(new DataSourceTreeViewerListener());
	}
	
	
	protected boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public boolean hasChildren() {
		String source = _element.getAttribute("source");
		// Only the attribute is checked, so the viewer can show an expand arrow before any child
		// has been built.
		if ( source != null && source.trim().length() > 0 )
			return true;
		else 
			return false;
	}
	
	public int getChildrenCount() {
		if ( hasChildren() ) {
			return 1;
		}
		return 0;
	}
	

	public Object[] getChildren(Hashtable childTable) {
		
		
		// Clearing the flag makes later calls reuse the same child until setSourceChanged(true) is
		// called again; childTable is not used.
		if(isSourceChanged() || childDataViewOutlineObject == null){
		    childDataViewOutlineObject = this.getChildDataViewOutlineObject();
		    setSourceChanged(false);
		}
		
		if(childDataViewOutlineObject != null) {
		    AbstractNxTreeViewObject[] children = new AbstractNxTreeViewObject[] {childDataViewOutlineObject  };
		    return children;
		}else{
		    // Returns null when the subclass builds no child, even though hasChildren may report
		    // true for a set source.
		    return null;
		}
	}
	
    public abstract AbstractNxTreeViewObject getChildDataViewOutlineObject();
	
	public boolean isSourceChanged() {
		return sourceChanged;
	}
	
	public void setSourceChanged(boolean sourceChanged) {
		this.sourceChanged = sourceChanged;
	}

    
    public AbstractNxTreeViewObject getCachedChild() {
        return cachedChild;
    }

    
    public void setCachedChild(AbstractNxTreeViewObject cachedChild) {
        this.cachedChild = cachedChild;
    }
    
    
    /**
     * The overlay is added even when no decorator applies, so a node that is not connected, or has
     * DISCONNECTED status, still gets an overlay image.
     */
    public Image getImage(String key) {
        
        // Get the common icons and decorate for connected status
        Image image = super.getImage(key);
        if (image != null) {
            Image finalImage = null;
            ImageDescriptor decorator = null;
            if (connected) {
                // Example: a connected node with status CONNECTED_ERROR gets the error decorator,
                // while a node that is not connected but has status CONNECTED_OK keeps a null
                // decorator.
                switch (this.getConnectedStatus()) {
                    case CONNECTED_OK :
                        decorator = DataPluginImages.DESC_CONNECTED_OK;
                        break;
                    case CONNECTED_ERROR :
                        decorator = DataPluginImages.DESC_CONNECTED_ERROR;
                        break;
                    case DISCONNECTED :
                        break;
                }
            }

            // Overlay images are shared per base image and decorator, so each is created once.
            List cacheKey = Arrays.asList(new Object[] {image, decorator});
            Image cached = (Image) overlayImages.get(cacheKey);
            // A disposed cached image is rebuilt and replaces the old entry.
            if (cached == null || cached.isDisposed()) {
                cached = (new DecorationOverlayIcon(image, decorator,
                        2)).createImage();
                overlayImages.put(cacheKey, cached);
            }
            image = cached;

        }
        return image;
    }

    /**
     * Returns the connectStatus.
     * 
     * @return short
     */
    public short getConnectedStatus() {
        return connectStatus;
    }

    /**
     * Sets the connectStatus.
     * 
     * @param connectStatus
     *            The connectStatus to set
     */
    public void setConnectedStatus(short connectStatus) {
        this.connectStatus = connectStatus;
    }

    /**
     * Method connect.
     */
    public void connect() {
        setConnected(true);
        // The refresh with label updates comes before the expand, so the viewer asks for the
        // rebuilt children; connectStatus is left unchanged.
        getTreeViewContributor().getTreeViewer().refresh(this, true);
        getTreeViewContributor().getTreeViewer().expandToLevel(this, TreeViewer.ALL_LEVELS);

    }

    public void disconnect() {
        setConnected(false);
        getTreeViewContributor().getTreeViewer().refresh(this, true);
        // disconnect leaves connectStatus and the cached child as they are.
        getTreeViewContributor().getTreeViewer().collapseToLevel(this, TreeViewer.ALL_LEVELS);
    }    

}

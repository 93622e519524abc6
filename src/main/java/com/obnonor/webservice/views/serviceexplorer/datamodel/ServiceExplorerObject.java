/*
 * Base for each node in the services explorer tree. It holds the parent link, the XML element the
 * node was built from, an image, a label and a vector of children. Subclasses decide what
 * getChildren, hasChildren and getChildrenCount report: FolderItem exposes the child vector, while
 * RestService reports none. The node acts as IActionFilter and IAdaptable for the workbench.
 * viewService and removeItem(ServicesExplorer) do nothing here and are overridden by nodes that
 * can be viewed or deleted.
 */
package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.xml.Element;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class ServiceExplorerObject implements IActionFilter, IAdaptable  
{
	public ServiceExplorerObject _parent = null;
	public Element _element = null;
	private Image _image = null;
	private String _name = null;
	
	/**
	 * addItem does not check for duplicates, and removeItem(ServiceExplorerObject) removes only
	 * the first equal entry.
	 */
	protected Vector<ServiceExplorerObject> _children = new Vector<ServiceExplorerObject>();

	public abstract Object [] getChildren();

	public ServiceExplorerObject()
	{}

	public ServiceExplorerObject( ServiceExplorerObject parent, Element element )
	{
		_parent = parent;
		_element = element;
	}

	/**
	 * Returns null for a root node; callers that walk upward cast the result to
	 * ServiceExplorerObject.
	 */
	public Object getParent()
	{
		return _parent;
	}

	public abstract boolean hasChildren();

	public abstract int getChildrenCount();

	public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
	{
	}

	/**
	 * Gives the same result as getChildren.
	 */
	public Object[] getElements()
	{
		return getChildren();
	}
	
	public Image getImage()
	{
		return _image;
	}
	
	public void setImage( Image image )
	{
		_image = image;
	}
	
	public String getText()
	{
		return _name;
	}
	
	public void setText( String name )
	{
		_name = name;
	}

	/**
	 * Only IPropertySource is answered, with the node itself when it implements it; every other adapter, IFile included,
	 * gives null unless a subclass overrides this.
	 */
	public Object getAdapter(Class adapter) 
	{			
		if (adapter == IPropertySource.class && this instanceof IPropertySource) 
		{	
			return this;
		}
		return null;
	}
	
	public Object getEditableValue() 
	{		
		return this;
	}
		
	public Element getElement()
	{
		return _element;
	}

	public void viewService()
	{
		
	}

	public void addItem( ServiceExplorerObject object )
	{
		_children.addElement( object );
	}
	
	public void removeItem( ServiceExplorerObject object )
	{
		_children.removeElement( object );
	}
	
	/**
	 * Unlike removeItem(ServiceExplorerObject), which drops a child from this node's own list,
	 * this overload asks the view to remove the node and does nothing in the base class.
	 */
	public void removeItem( ServicesExplorer view )
	{
		
	}
	
	public void removeAllItems( )
	{
		_children.removeAllElements();
	}
}

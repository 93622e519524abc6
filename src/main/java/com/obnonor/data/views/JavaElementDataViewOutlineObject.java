/*
 * Presents a Java type and the members reachable from it as a tree in the data view. The
 * constructor calls init, which eagerly collects the public fields and the public non-void methods
 * of a type. That type is the element itself for a root type, the return type for a method, and
 * the declared type for a field. getChildren then wraps each collected member in a new instance,
 * fields first, and each of those constructors collects the next level in turn. A set of already
 * expanded types travels down each branch and stops expansion when a type repeats, so cyclic
 * references end in leaf nodes.
 */
package com.obnonor.data.views;

import com.obnonor.common.utils.CommonPluginImages;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.xml.xpath.XPathExpression;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.graphics.Image;

public class JavaElementDataViewOutlineObject extends NxElementTreeViewObject
{
	/**
	 * Members collected by init; both stay null when the element is not expanded, which makes the
	 * node a leaf.
	 */
	private Vector<IMethod> methods = null;
	private Vector<IField> fields = null;
	protected IJavaElement javaElement;
	/**
	 * Types already expanded on the path from the root to this node; below the root each node
	 * holds its own copy.
	 */
	private Set<IJavaElement> classTypes = null;
	/**
	 * Marks a root type node, whose children each start a fresh set holding only that root type.
	 */
	private boolean veryFirst = false;

	public JavaElementDataViewOutlineObject(NxTreeViewContributor tvContributor, String labelText,
			AbstractNxTreeViewObject parentObject, ElementModel elementModel,
			Designer designer, IJavaElement javaElement, Set<IJavaElement> classTypes)
	{
		// The file name and path come from the element's resource and path, or are null when it
		// has none.
		super(tvContributor, labelText, parentObject, elementModel, designer,
				javaElement.getResource() != null ? javaElement.getResource().getName() : null,
				javaElement.getPath() != null ? javaElement.getPath().toString() : null);
		
		// The given label text is replaced by the JDT label, which appends the return type for
		// methods and the type signature for fields.
		this._labelText = JavaElementLabels.getTextLabel(javaElement, JavaElementLabels.ALL_DEFAULT | JavaElementLabels.M_APP_RETURNTYPE | JavaElementLabels.F_APP_TYPE_SIGNATURE);
		this.javaElement = javaElement;
		this.classTypes = classTypes;
		
		this.isRemovable = false;
		this.isRefreshable = false;
		this.canGotoDeclaration = false;
		
		// Members are resolved here, at construction, so the node knows its child count before it
		// is shown.
		init();
	}
	
	private void init()
	{
		IJavaProject javaProject =JavaCore.create(_designer.getProject());
		
		if (javaElement instanceof IType)
		{
			// A type already on the path is left unexpanded.
			if (this.classTypes != null && this.classTypes.contains(javaElement))
			{
				return;
			}
			
			methods = getMethods(javaProject, (IType)javaElement);
			fields = getFields(javaProject, (IType)javaElement);
			
			veryFirst = true;
		}
		else if (javaElement instanceof IMethod)
		{
			IType returnType = DataUtil.getMethodReturnType(javaProject, javaElement, false, false); 
			// A method without a set, or whose return type was expanded further up, stays a leaf.
			if (this.classTypes == null || this.classTypes.contains(returnType))
			{
				return;
			}
			
			methods = getMethods(javaProject, returnType);
			fields = getFields(javaProject, returnType);
			
			// Recording the type lets descendants detect a repeat; the set is this node's own
			// copy, so siblings are unaffected.
			this.classTypes.add(returnType);
		}
		else if (javaElement instanceof IField)
		{
			IType fieldType = DataUtil.getIFieldType(javaProject, javaElement, false, false);
			// Example: root Person has field address of type Address, which has field owner of
			// type Person; owner receives the set {Person, Address}, finds Person there and stays
			// a leaf.
			if (this.classTypes == null || this.classTypes.contains(fieldType))
			{
				return;
			}
			
			methods = getMethods(javaProject, fieldType);
			fields = getFields(javaProject, fieldType);
			
			this.classTypes.add(fieldType);
		}
	}
	
	private Vector<IField> getFields(IJavaProject javaProject, IType type)
	{
		try
		{
			// A type that could not be resolved gives null, which leaves no members of that kind.
			if (type != null)
			{
				Vector<IField> fieldVector = new Vector<IField>();
				IField[] fields = type.getFields();
				for (int i=0; i<fields.length; i++)
				{
					// Only public fields are offered.
					if (Flags.isPublic(fields[i].getFlags()))
					{
						fieldVector.addElement(fields[i]);
					}
				}
				
				return fieldVector;
			}
			
			return null;
		}
		catch(JavaModelException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private Vector<IMethod> getMethods(IJavaProject javaProject, IType type)
	{
		try
		{
			if (type != null)
			{
				Vector<IMethod> methodVector = new Vector<IMethod>();
				IMethod[] methods = type.getMethods();
				for (int i=0; i<methods.length; i++)
				{
					// Only public methods that return a value are kept; V is the JDT type
					// signature for void.
					if (Flags.isPublic(methods[i].getFlags()) && !methods[i].getReturnType().equals("V"))
					{
						methodVector.addElement(methods[i]);
					}
				}
				
				return methodVector;
			}
			
			return null;
		}
		catch(JavaModelException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public Object[] getChildren(Hashtable connectionTable) 
	{
		if(hasChildren())
		{
			boolean doChildren = false;
			int cnt = this.getChildrenCount();
			int idx = 0;
			
			// The array is sized from both lists: fields fill the first slots and methods the
			// rest.
			AbstractNxTreeViewObject[] methodObjs = new AbstractNxTreeViewObject[cnt];
			
			if((fields != null) && (fields.size() > 0) )
			{
				doChildren = true;
				
				for(int i=0; i < fields.size(); i++)
				{
					// Below the root, each child gets a copy of this node's set, so the type one
					// child adds in its own init does not block its siblings.
					Set<IJavaElement> classTypes = this.veryFirst ? null : new HashSet<IJavaElement>(this.classTypes);
					if (this.veryFirst)
					{
						// every field needs its own set
						classTypes = new HashSet<IJavaElement>();
						classTypes.add(javaElement);
					}
					methodObjs[idx++] = new JavaElementDataViewOutlineObject(this.treeViewContributor, null,
							this, this._element, this._designer, fields.get(i), classTypes);
				}
			}
			
			if((methods != null) && (methods.size() > 0))
			{
				doChildren = true;
				
				for(int i=0; i< methods.size(); i++)
				{
					Set<IJavaElement> classTypes = this.veryFirst ? null : new HashSet<IJavaElement>(this.classTypes);
					if (this.veryFirst)
					{
						// every method needs its own set
						classTypes = new HashSet<IJavaElement>();
						classTypes.add(javaElement);
					}
					methodObjs[idx++] = new JavaElementDataViewOutlineObject(this.treeViewContributor, null,
							this, this._element, this._designer, methods.get(i), classTypes);
				}
			}
			
			// Null is returned instead of an empty array when there are no members.
			if(doChildren)
				return methodObjs;
		}
			
		return null;
	}
	
	public boolean hasChildren()
	{
		if((methods != null) && (methods.size() > 0) )
		{
			return true;
		}
		else if((fields != null) && (fields.size() > 0) )
		{
			return true;
		}		
		else
		{	
			return false;
		}
	}
	
	public int getChildrenCount()
	{
		int cnt = 0;
		if (methods != null)
		{
			cnt += methods.size();
		}
		if (fields != null)
		{
			cnt += fields.size();
		}
		
		return cnt;
	}
	
	@Override
	public Image getImage(String childKey) 
	{
		if (javaElement != null)
		{
			if (javaElement instanceof IMethod)
			{
				// Only public members are listed, so method and field nodes get public icons; any
				// other element, such as the root type, gets the class icon.
				return CommonPluginImages.get("com.obnonor.common.ui.public_co.gif");
			}
			else if (javaElement instanceof IField)
			{
				return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.field_public_obj.gif");
			}
			else
			{
				return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.class_obj.gif");
			}
		}

		return null;
	}
	
	public String getText()
	{
		return _labelText != null ? _labelText : "";
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewObject#getElementLabel()
	 */
	@Override
	public String getElementLabel()
	{
		return getText();
	}

	public IJavaElement getJavaElement()
	{
		return javaElement;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewObject#getXPathForElement()
	 */
	@Override
	public XPathExpression getXPathForElement()
	{
		return null;
	}
	
	@Override
	public boolean testAttribute(Object receiver, String property, String expectedValue)
	{
		// This node never counts as global or local, and for elementType it matches only
		// javaElement; other properties go to the superclass.
		if (property.equals("global"))
		{
			return false;
		}
		else if (property.equals("local"))
		{
			return false;
		}
		else if (property.equals("elementType"))
		{
			return expectedValue.equals("javaElement");
		}
		else
		{
			return super.testAttribute(receiver, property, expectedValue);
		}
	}
}

/*
 * Abstract wizard page that builds an input form for one schema type. It asks the schema parser
 * for the type's attribute uses, sorts them, and adds a label plus a subclass-made control for
 * each one, recording each control under its attribute name. Subclasses supply the per-attribute
 * control and the children section. createControl runs the attribute section, then the children
 * section, then validatePage, which by default marks the page complete with no error.
 */
package com.obnonor.plugin.common.wizards;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.SchemaParser;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.xsd.XSDAttributeUse;

public abstract class NewPluginElementInitPage extends WizardSelectionPage 
{
	public static final String PAGE_NAME = "NewPluginElementInitPage";	//$NON-NLS-1$
	protected String type = null;
	protected SchemaParser schemaParser;
	/**
	 * Filled by createAttributeSettingControls and keyed by the declared attribute name, so
	 * subclasses can look up the input control of each attribute.
	 */
	protected Map<String, Control> attNameToControl = new HashMap<String, Control>();
	
	protected NewPluginElementInitPage(String type, SchemaParser schemaParser)
	{
		super(NewPluginElementInitPage.PAGE_NAME);
		this.type = type;
		this.schemaParser = schemaParser;
	}
	
	public void createControl(Composite parent) 
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		
		this.createAttributeSettingControls(comp);
		
		this.createChildrenSettingControls(comp);
		
		setControl(comp);
		
		this.validatePage();
	}
	
	protected void createAttributeSettingControls(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText("Attribute Settings:");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(3, false));
		
		EList properties = schemaParser != null ? schemaParser.getProperties(type) : null;
		
		// required attributes first ("id" leading), then the rest, each group sorted by name
		TreeSet<XSDAttributeUse> set = new TreeSet<XSDAttributeUse>(new Comparator<XSDAttributeUse>(){

			public int compare(XSDAttributeUse o1, XSDAttributeUse o2) 
			{
				if(o1.isRequired()) 
				{
					if(o2.isRequired()) 
					{
						if(( o1.getAttributeDeclaration()).getName().equalsIgnoreCase("id"))
						{
							return -1;
						}
						// Example: required id and name plus optional color sort as id, name,
						// color. Two uses with the same name and the same required flag compare as
						// 0, so the TreeSet keeps only the first.
						return ( o1.getAttributeDeclaration()).getName().compareTo(( o2.getAttributeDeclaration()).getName());
					}
					return -1;
				}
				else if(!o2.isRequired()) 
				{
					return ( o1.getAttributeDeclaration()).getName().compareTo(( o2.getAttributeDeclaration()).getName());
				}
				// Here o1 is optional and o2 is required, so the optional use sorts after the
				// required one.
				return 1;
			}
			
		});
		set.addAll(properties);
		for(java.util.Iterator i = set.iterator(); i.hasNext();)
		{
			XSDAttributeUse loop = (XSDAttributeUse) i.next();
			String name = loop.getAttributeDeclaration().getName();
			Label label = new Label(group, SWT.NONE);
			if(loop.isRequired())
			{
				// Required attributes show the name passed through capitalizeFirstChar followed by
				// "*:", while optional ones get only ":".
				label.setText(new StringBuilder(String.valueOf(StringUtil.capitalizeFirstChar(name))).append("*:").toString()); //$NON-NLS-1$
			}
			else
			{
				label.setText(new StringBuilder(String.valueOf(StringUtil.capitalizeFirstChar(name))).append(":").toString()); //$NON-NLS-1$
			}
			
			// The subclass builds the widget inside the same group, so it follows its label in the
			// grid.
			Control controlForAtt = this.createControlForAttribute(group, loop);
			
			attNameToControl.put(name, controlForAtt);
		}
	}
	
	protected abstract void createChildrenSettingControls(Composite parent);
	
	protected abstract Control createControlForAttribute(Composite parent, XSDAttributeUse attributeUse);
	
	/**
	 * The default accepts any input; an override can set an error message and mark the page
	 * incomplete instead.
	 */
	protected boolean validatePage()
	{
		this.setPageComplete(true);
		this.setErrorMessage(null);
		return true;
	}
}

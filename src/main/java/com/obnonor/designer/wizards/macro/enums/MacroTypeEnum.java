/*
 * Maps the macro kinds the wizard uses to the tag names stored in each constant, and finds a
 * constant again from such a name. It also looks up a kind's schema description from a namespace
 * and an element name.
 */
package com.obnonor.designer.wizards.macro.enums;

import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import org.eclipse.core.resources.IProject;

public enum MacroTypeEnum
{
	MACRO_MODIFICATIONS("modifications"), 
	MACRO_MACROCALL("macroCall"), 
	MACRO_EXCUTE("execute");

	private MacroTypeEnum(String type)
	{
		this.type = type;
	}

	private String type;

	public String toString()
	{
		return type;
	}

	/**
	 * The match is case-sensitive and uses the stored tag name, not the constant name, so a null
	 * or unknown name returns null.
	 */
	public static MacroTypeEnum getEnum(String type)
	{
		for (MacroTypeEnum macro : values())
		{
			if (macro.toString().equals(type))
			{
				return macro;
			}
		}
		return null;
	}

	public static String getMacroDescription(IProject project, MacroTypeEnum type)
	{
	    String namespace = "http://openxal.org/core/macro";
	    // Execute macros are described under the mco namespace, and the other two kinds under the
	    // macro namespace.
	    if (type == MACRO_EXCUTE)
	        namespace = "http://openxal.org/core/mco";
	    
	    String name = type.toString();
	    // Modifications is looked up under the element name 'macro', while MACRO_MACROCALL is
	    // looked up as 'macroCall'.
	    if (type == MACRO_MODIFICATIONS)
	        name = "macro";
	    
		return MacroXmlUtils.getXsdDescription(project, namespace, name);
	}
}

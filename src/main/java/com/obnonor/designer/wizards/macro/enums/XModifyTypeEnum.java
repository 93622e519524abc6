/*
 * Lists the modification operations that can be added to a macro, each holding the element's local
 * name as it is written in templates and output XML. getEnum turns such a name back into a
 * constant. getXModifyDescription fetches an operation's schema description, with the namespace
 * chosen from the project's UI syntax setting.
 */
package com.obnonor.designer.wizards.macro.enums;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import org.eclipse.core.resources.IProject;

public enum XModifyTypeEnum
{
	APPEND("append"),
	CLONE("clone"),
	CREATE_DOCUMENT("create-document"),
	INSERT_AFTER("insert-after"),
	INSERT_AT("insert-at"),
	INSERT_BEFORE("insert-before"),
	REMOVE_ATTRIBUTE("remove-attribute"),
	REMOVE_ELEMENT("remove-element"),
	REPLACE("replace"),
	REPLACE_CHILDREN("replace-children"),
	SET_ATTRIBUTE("set-attribute"),
	VALUE_OF("value-of"),
	VARIABLE("variable"); 

	private XModifyTypeEnum(String type)
	{
		this.type = type;
	}

	private String type;

	public String toString()
	{
		return type;
	}

	/**
	 * The comparison is exact, so 'Insert-After' or null returns null.
	 */
	public static XModifyTypeEnum getEnum(String type)
	{
		for (XModifyTypeEnum xmodify : values())
		{
			if (xmodify.toString().equals(type))
			{
				return xmodify;
			}
		}
		return null;
	}

	public static String getXModifyDescription(IProject project, XModifyTypeEnum type)
	{
        String namespace = "http://openxal.org/core/xmodify";
        // NXML projects use the xupdate namespace, and every other syntax type keeps the xmodify
        // one.
        if (ObnonorProjectSettings.getProjectUiSyntaxType(project) == UISyntaxType.NXML)
            namespace = "http://obnonor.com/xupdate";

		return MacroXmlUtils.getXsdDescription(project.getProject(), namespace, type.toString());
	}
}

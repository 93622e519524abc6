/*
 * Holds one content-assist entry for the handler field: the text to insert, the caret offset
 * within that text, a label and an optional description. It also carries a kind code, a matching
 * name, a class path and a configuration element, which the provider uses to find the next level
 * of proposals.
 */
package com.obnonor.designer.wizards.event;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * This class is used to hold the information about each handler
 * content proposal.  
 *
 */
public class HandlerContentProposal implements IContentProposal 
{
	private short fType;
	private String fName;
	private String fLabel;
	private int fPosition;
	private String fContent;
	private String fClassPath;
	private String fDescription;
	private IConfigurationElement fConfigurationElement;

	
	public IConfigurationElement getConfigurationElement() 
	{
		return fConfigurationElement;
	}

	
	/**
	 * @param configurationElement
	 */
	public void setConfigurationElement(IConfigurationElement configurationElement) 
	{
		fConfigurationElement = configurationElement;
	}

	
	/**
	 * @param type
	 * @param content
	 * @param position
	 * @param label
	 */
	public HandlerContentProposal(short type, String content, int position, String name, String label, String description)
	{
		// Content and label must be non-null, and Assert fails at once otherwise; name and
		// description may be null.
		Assert.isNotNull( content );
		Assert.isNotNull(label);		
		fType = type;
		fName = name;
		fLabel = label;
		fPosition = position;
		fContent = content;
		fDescription = description;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.contentassist.IContentProposal#getContent()
	 */
	public String getContent() 
	{
		return fContent;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.contentassist.IContentProposal#getCursorPosition()
	 */
	public int getCursorPosition() 
	{
		return fPosition;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.contentassist.IContentProposal#getDescription()
	 */
	public String getDescription() 
	{
		return fDescription ;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.contentassist.IContentProposal#getLabel()
	 */
	public String getLabel() 
	{
		return fLabel;
	}
	
	public short getType()
	{
		return fType;
	}
	
	public String getName()
	{
		return fName;
	}
	
	public void setCursorPosition(int position)
	{
		// The cursor position can change after construction so the provider can shift it by the
		// caret offset before returning the proposal.
		fPosition = position;
	}

	/**
	 * @param classPath
	 */
	public void setClassPath(String classPath) 
	{
		// Only handler-name proposals get a class path; for those under the "mco" prefix it names
		// the Java type whose methods are proposed.
		fClassPath = classPath;
	}
	
	public String getClassPath()
	{
		return fClassPath;
	}
}

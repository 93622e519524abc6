/*
 * Holds the state an OGNL editing session shares: the expression text, an error message, the
 * context class name and the Java project used to resolve types. The expression, error message and
 * context class can change later through setters, while the project and element model are fixed
 * once a constructor returns. Both constructors take the project from the element model's designer
 * when the elementModel field is set, and from the active IDE project otherwise.
 */
package com.obnonor.designer.ognl;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class OgnlModel
{
	private String			expression;
	private String			errorMessage;
	private String			contextClass;
	private IJavaProject	javaProject;

	private ElementModel		elementModel;

	public OgnlModel( String expr, String contextClass )
	{
		this.expression = expr;
		this.contextClass = contextClass;
		if( elementModel != null )
		{
			this.javaProject = JavaCore.create( elementModel.getDesigner( )
					.getProject( ) );
		}
		else
		{
			this.javaProject = JavaCore.create( IDEHelper.getActiveProject( ) );
		}

		// Assert.isNotNull throws here if no project was found, so getJavaProject() never returns
		// null for a constructed model.
		Assert.isNotNull( this.javaProject );
	}

	public OgnlModel( String expr, ElementModel elementModel )
	{
		this.expression = expr;
		this.elementModel = elementModel;
		if( elementModel != null )
		{
			this.javaProject = JavaCore.create( elementModel.getDesigner( )
					.getProject( ) );
		}
		else
		{
			this.javaProject = JavaCore.create( IDEHelper.getActiveProject( ) );
		}
		Assert.isNotNull( javaProject );
	}

	public String getErrorMessage( )
	{
		return errorMessage;
	}

	public void setErrorMessage( String errorMessage )
	{
		this.errorMessage = errorMessage;
	}

	public String getExpression( )
	{
		return this.expression;
	}

	public void setExpression( String expr )
	{
		this.expression = expr;
	}

	public ElementModel getElementModel( )
	{
		return this.elementModel;
	}

	public IJavaProject getJavaProject( )
	{
		return this.javaProject;
	}

	public String getContextClass( )
	{
		return contextClass;
	}

	public void setContextClass( String contextClass )
	{
		this.contextClass = contextClass;
	}
}

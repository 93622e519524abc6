package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * A condition on a platform version, such as "&gt;=4.5.1" or "&gt;=4.5 &lt;5.0". It is a list of
 * terms separated by spaces or commas, each an operator (&gt;=, &lt;=, &gt;, &lt;, =, !=; none
 * means =) followed by a version; a version matches when every term holds.
 */
public class VersionExpr
{
	/**
	 * The two-character operators come first, so ">=4.5" is not read as ">" followed by "=4.5".
	 */
	private static final String[] OPERATORS = { ">=", "<=", "!=", "==", ">", "<", "=" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private final List<String> _operators = new ArrayList<String>();
	private final List<Version> _versions = new ArrayList<Version>();

	/**
	 * @throws CoreException when the expression is empty or a term does not parse
	 */
	public VersionExpr(String expression) throws CoreException
	{
		// Spaces, commas and tabs all separate terms. A null expression gives no tokens and ends
		// in the empty-expression error.
		StringTokenizer tokens = new StringTokenizer(expression == null ? "" : expression, " ,\t"); //$NON-NLS-1$ //$NON-NLS-2$
		while (tokens.hasMoreTokens())
		{
			String term = tokens.nextToken();
			String operator = "="; //$NON-NLS-1$
			for (int i = 0; i < OPERATORS.length; i++)
			{
				if (term.startsWith(OPERATORS[i]))
				{
					// "==" is stored as "=", so evaluate needs only one equality case.
					operator = OPERATORS[i].equals("==") ? "=" : OPERATORS[i]; //$NON-NLS-1$ //$NON-NLS-2$
					term = term.substring(OPERATORS[i].length());
					break;
				}
			}
			_operators.add(operator);
			// The whole expression goes into the error, so the failing term is shown in context.
			_versions.add(parse(term, expression));
		}
		if (_versions.isEmpty())
			throw new CoreException(ObnonorCommonPlugin.createErrorStatus("Empty version expression")); //$NON-NLS-1$
	}

	private static Version parse(String version, String expression) throws CoreException
	{
		try
		{
			Version result = VersionUtil.getVersion(version);
			// A null result is treated like a parse exception and reported as an invalid
			// expression.
			if (result == null)
				throw new IllegalArgumentException(version);
			return result;
		}
		catch (RuntimeException e)
		{
			throw new CoreException(ObnonorCommonPlugin.createErrorStatus("Invalid version expression: " + expression, e)); //$NON-NLS-1$
		}
	}

	/**
	 * True when the version satisfies every term; a missing or unparsable version gives false.
	 */
	public boolean evaluate(String version)
	{
		Version value;
		try
		{
			value = VersionUtil.getVersion(version);
		}
		catch (RuntimeException e)
		{
			return false;
		}
		if (value == null)
			return false;
		// Terms are combined with AND: ">=4.5 <5.0" accepts 4.9.2 and rejects 5.0, because 5.0
		// fails "<5.0".
		for (int i = 0; i < _versions.size(); i++)
		{
			int compare = value.compareTo(_versions.get(i));
			String operator = _operators.get(i);
			boolean holds;
			if (">=".equals(operator)) //$NON-NLS-1$
				holds = compare >= 0;
			else if ("<=".equals(operator)) //$NON-NLS-1$
				holds = compare <= 0;
			else if (">".equals(operator)) //$NON-NLS-1$
				holds = compare > 0;
			else if ("<".equals(operator)) //$NON-NLS-1$
				holds = compare < 0;
			else if ("!=".equals(operator)) //$NON-NLS-1$
				holds = compare != 0;
			else
				holds = compare == 0;
			if (!holds)
				return false;
		}
		return true;
	}
}

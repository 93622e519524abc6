/*
 * Supplies content-assist proposals for a text field that names an event handler, and writes the
 * chosen proposal back into that SWT Text control. getProposals splits the typed text at the
 * project's tag delimiter and at a dot to decide what is being typed: a handler prefix, a method
 * of a class handler, a file handler name, a handler name under a prefix, or a method of that
 * handler. Proposals are built lazily into the two-level fCachedProposals map.
 * cacheLevelOneProposals fills the top-level keys, and the other cache methods attach nested maps
 * and lists the first time a key is used. insertControlContents repeats the same split to choose
 * which span of the text to replace.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.natures.ObnonorProjectSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * This is the content proposal for the event handler specify control.
 *  
 */
public class HandlerContentProposalProvider implements
		IContentProposalProvider, IControlContentAdapter
{
	/**
	 * The event model
	 */
	protected EventModel fEventModel;
	
	/**
	 * The configuration parser
	 */
	protected ConfigurationElementParser fConfigParser;
	
	/**
	 * The tag delimiter associated with the project
	 */
	protected String fDelimiter;
	
	/**
	 * The map that contains all cached proposals
	 */
	protected Map<HandlerContentProposal, Map<HandlerContentProposal, List<HandlerContentProposal>>> fCachedProposals;

	/**
	 * The prefix of a handler 
	 */
	protected static final short PREFIX_HANDLER = 0;
	
	/**
	 * The prefix of a class
	 */
	protected static final short CLASS_HANDLER = 1;
	
	/**
	 * The prefix of a file handler
	 */
	protected static final short FILE_HANDLER = 2;
	
	/**
	 * The approved handler prefixes' names
	 */
	protected final String[] fPrefixes = new String[] { "mco", "macro",
			"formatter", "validator", "javascript", "dataSource",
			"serviceRequest" };

	/**
	 * Constructor
	 * 
	 * @param model
	 *            the obnonor event model
	 */
	public HandlerContentProposalProvider( EventModel model )
	{
		// The delimiter is read once here, and both getProposals and insertControlContents split
		// the field text on it.
		fEventModel = model;
		// The parser built over the same model supplies every configuration element that the cache
		// methods turn into proposals.
		fConfigParser = new ConfigurationElementParser( fEventModel );
		fDelimiter = ObnonorProjectSettings.getTagDelimiter( fEventModel
				.getProject() );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.contentassist.IContentProposalProvider#getProposals(java.lang.String,
	 *      int)
	 */

	public IContentProposal[] getProposals(String contents, int position)
	{
		// Sorts by type first (prefix 0, class 1, file 2), then by label, then by content. Because
		// this is a TreeSet, two proposals equal on all three collapse into one.
		Set proposals = new TreeSet( new Comparator<HandlerContentProposal>() {
			public int compare( HandlerContentProposal p1,
					HandlerContentProposal p2 )
			{
				int p1Type = p1.getType();
				int p2Type = p2.getType();
				if ( p1Type == p2Type )
				{
					String p1Label = p1.getLabel();
					String p2Label = p2.getLabel();
					if ( p1Label.equals( p2Label ) )
					{
						return p1.getContent().compareTo( p2.getContent() );
					}
					return p1Label.compareTo( p2Label );
				}
				return p1Type - p2Type;
			}
		} );

		// Init
		String handlerPrefix = null;
		String className = null;
		String startWithStr = null;
		String callMethod = null;

		// Find the positions
		int delimiterStartPos = contents.indexOf( fDelimiter );
		// Worked example with a one-character delimiter and the text "mco", delimiter, "xyz.run":
		// delimiterStartPos is 3 and delimiterEndPos is 4. The dot search gives nameStartPos 7 and
		// methodStartPos 8.
		int delimiterEndPos = delimiterStartPos == -1 ? -1 : delimiterStartPos
				+ fDelimiter.length();
		// With no delimiter, delimiterEndPos is -1, and String.indexOf treats a negative start as
		// 0, so the first dot in the whole text is found.
		int nameStartPos = contents.indexOf( '.', delimiterEndPos );
		int methodStartPos = nameStartPos == -1 ? -1 : nameStartPos + 1;

		// This branch covers no delimiter, or a caret still before the delimiter's end; here only
		// a dot can split the text.
		if ( delimiterStartPos == -1 || position < delimiterEndPos )
		{
			// If no delimiter can be found
			// OR the position of the cursor
			// is before the delimiter,
			// we get the following case:
			// Prefix;
			// ServiceRequest;

			// Find the cached handler prefix
			int dotStartPos = contents.indexOf( '.' );
			int dotEndPos = dotStartPos == -1 ? -1 : dotStartPos + 1;

			// With no dot, or the caret before it, the user is still typing the first word, so
			// only top-level proposals are offered.
			if ( dotStartPos == -1 || position < dotEndPos )
			{
				// If no dot can be found or
				// the position of the cursor is located
				// before the dot,
				// we get the case:
				// ServiceRequest;

				// Add prefix proposals
				cacheLevelOneProposals();
				// The text before the caret is the match prefix; a caret at 0 gives an empty
				// prefix, which matches every top-level key of any type.
				startWithStr = contents.substring( 0, position );
				Iterator iterator = fCachedProposals.keySet().iterator();
				while ( iterator.hasNext() )
				{
					HandlerContentProposal proposal = (HandlerContentProposal) iterator
							.next();
					if ( proposal.getName().startsWith( startWithStr ) )
					{
						// The proposal's stored cursor offset, its content length when built, is
						// shifted by the caret position.
						proposal.setCursorPosition( proposal
								.getCursorPosition()
								+ position );
						proposals.add( proposal );
					}
				}
			}
			else
			{
				// If one dot can be found AND
				// the cursor is after
				// the dot
				// Two cases:
				// EventHandler.xxx|;
				// sub.jsp|;
				handlerPrefix = contents.substring( 0, dotStartPos );
				// For "EventHandler.ge" with the caret at 15, handlerPrefix is "EventHandler" and
				// callMethod is "ge".
				callMethod = contents.substring( dotEndPos, position );

				cacheLevelOneProposals();
				// A null result means no class proposal has that name, so the text is treated as a
				// file name.
				HandlerContentProposal prefixProposal = getCachedPrefixProposal(
						handlerPrefix, CLASS_HANDLER );
				if ( prefixProposal != null )
				{
					// Class handler like:
					// EventHandler.xxx|;
					cachedObjectMethodProposals( prefixProposal );
					Map methodProposals = fCachedProposals.get( prefixProposal );
					Iterator iterator = methodProposals.keySet().iterator();
					while ( iterator.hasNext() )
					{
						HandlerContentProposal proposal = (HandlerContentProposal) iterator
								.next();
						if ( proposal.getType() == CLASS_HANDLER
								&& proposal.getName().startsWith( callMethod ) )
						{
							proposal.setCursorPosition( proposal
									.getCursorPosition()
									+ position );
							proposals.add( proposal );
						}
					}
				}
				else
				{
					// File handler like:
					// sub.jsp|;

					// Add file name proposals
					String newHandlerPrefix = contents.substring( 0, position );
					Iterator iterator = fCachedProposals.keySet().iterator();
					while ( iterator.hasNext() )
					{
						HandlerContentProposal proposal = (HandlerContentProposal) iterator
								.next();
						if ( proposal.getType() == FILE_HANDLER
								&& proposal.getName().startsWith(
										newHandlerPrefix ) )
						{
							proposal.setCursorPosition( proposal
									.getCursorPosition()
									+ position );
							proposals.add( proposal );
						}
					}
				}
			}
		} // If has the delimiter
		else if ( nameStartPos > delimiterStartPos
				&& position >= methodStartPos )
		{
			// Three cases:
			// mco.xyz.<method>;
			// macro.xyz.<method>;
			// javascript.xyz.<method>;

			// Find the handler
			handlerPrefix = contents.substring( 0, delimiterStartPos );
			// This branch needs a dot after the delimiter and the caret past that dot. In the
			// example above, a caret at 10 gives handlerPrefix "mco", className "xyz" and
			// callMethod "ru".
			className = contents.substring( delimiterEndPos, nameStartPos );
			callMethod = contents.substring( methodStartPos, position );

			// Add proposals
			cacheLevelOneProposals();
			// The prefix must match, by exact name, a PREFIX_HANDLER top-level key such as "mco";
			// otherwise nothing is proposed.
			HandlerContentProposal prefixProposal = getCachedPrefixProposal(
					handlerPrefix, PREFIX_HANDLER );
			if ( prefixProposal != null )
			{
				// Builds the nested map of handler-name proposals for this prefix; their method
				// lists are still null at this point.
				cacheHandlerNamesProposals( prefixProposal );
				Map methodProposals = fCachedProposals.get( prefixProposal );
				Iterator iterator = methodProposals.keySet().iterator();
				HandlerContentProposal handlerProposal = null;
				while ( iterator.hasNext() )
				{
					HandlerContentProposal proposal = (HandlerContentProposal) iterator
							.next();
					// The loop does not stop at a match, so if several handler proposals share the
					// name, the last one the HashMap yields is used.
					if ( proposal.getName().equals( className )
							&& proposal.getType() == PREFIX_HANDLER )
					{
						handlerProposal = proposal;
					}
				}
				if ( handlerProposal != null )
				{
					// Stores a method list under handlerProposal in methodProposals if none exists
					// yet, so the get below returns a list.
					cachePrefixMethodProposals( handlerPrefix, methodProposals,
							handlerProposal );
					List methodList = (List) methodProposals
							.get( handlerProposal );
					iterator = methodList.iterator();
					while ( iterator.hasNext() )
					{
						HandlerContentProposal proposal = (HandlerContentProposal) iterator
								.next();
						if ( proposal.getType() == PREFIX_HANDLER
								&& proposal.getName().startsWith( callMethod ) )
						{
							proposal.setCursorPosition( proposal
									.getCursorPosition()
									+ position );
							proposals.add( proposal );
						}
					}
				}
			}
		} // if (either missing the dot or the position of cursor is after the
			// dot)
		else
		{
			// Three cases:
			// mco.xyz
			// macro.xyz
			// javascript.xyz
			handlerPrefix = contents.substring( 0, delimiterStartPos );
			// Here a delimiter exists but the caret has not passed a dot after it, so the text
			// from the delimiter's end to the caret is a partial handler name.
			className = contents.substring( delimiterEndPos, position );
			cacheLevelOneProposals();
			HandlerContentProposal prefixProposal = getCachedPrefixProposal(
					handlerPrefix, PREFIX_HANDLER );
			if ( prefixProposal != null )
			{
				cacheHandlerNamesProposals( prefixProposal );
				Iterator iterator = fCachedProposals.get( prefixProposal )
						.keySet().iterator();
				while ( iterator.hasNext() )
				{
					HandlerContentProposal proposal = (HandlerContentProposal) iterator
							.next();
					if ( proposal.getType() == PREFIX_HANDLER
							&& proposal.getName().startsWith( className ) )
					{
						proposal.setCursorPosition( proposal
								.getCursorPosition()
								+ position );
						proposals.add( proposal );
					}
				}
			}
		}
		// The sorted set becomes the array JFace displays, in comparator order.
		return (IContentProposal[]) proposals
				.toArray( new IContentProposal[proposals.size()] );
	}

	/**
	 * @param prefixName
	 * @param methodProposals
	 * @param prefixProposal
	 */
	private void cachePrefixMethodProposals(
			String prefixName,
			Map<HandlerContentProposal, List<HandlerContentProposal>> methodProposals,
			HandlerContentProposal prefixProposal )
	{
		// A non-null list means the methods were already built for this handler, so the work runs
		// once per handler proposal.
		List<HandlerContentProposal> list = (List) methodProposals
				.get( prefixProposal );
		if ( list == null )
		{
			list = new ArrayList<HandlerContentProposal>();
			methodProposals.put( prefixProposal, list );
			IConfigurationElement node = null;
			Map methodMap = null;
			// "mco" handlers take their methods from the Java type named by the proposal's class
			// path; the others read the handler's configuration element.
			if ( prefixName.equals( "mco" ) )
			{
				methodMap = getMCOHandlerMethodSignatures( prefixProposal );
			}
			else
			{
				node = prefixProposal.getConfigurationElement();
				methodMap = getHandlerMethodSignatures( node );
			}
			Iterator iterator = methodMap.keySet().iterator();
			while ( iterator.hasNext() )
			{
				String methodSignature = (String) iterator.next();
				String methodDescription = (String) methodMap
						.get( methodSignature );
				// Content drops the parameter types, so the caret lands at the content's end,
				// while the label keeps the full signature.
				String signatureWithNoParamType = EventHelper
						.getMethodSignatureWithoutParameterType( methodSignature );
				HandlerContentProposal proposal = new HandlerContentProposal(
						PREFIX_HANDLER, signatureWithNoParamType,
						signatureWithNoParamType.length(),
						signatureWithNoParamType, methodSignature,
						methodDescription );
				list.add( proposal );
			}
		}
	}

	/**
	 * @param prefixProposal
	 * @return
	 */
	private Map<String, String> getMCOHandlerMethodSignatures(
			HandlerContentProposal prefixProposal )
	{
		// Maps each method signature to its attached Javadoc; the map is empty when the class path
		// is null or the type is missing.
		Map<String, String> map = new HashMap<String, String>();
		getJavaObjectSignatures( map, prefixProposal.getClassPath() );
		return map;
	}

	/**
	 * @param prefixProposal
	 */
	private void cacheHandlerNamesProposals( HandlerContentProposal prefixProposal )
	{
		// A non-null nested map means this prefix's handler names are already cached.
		Map methodProposals = (Map) fCachedProposals.get( prefixProposal );
		if ( methodProposals == null )
		{
			methodProposals = new HashMap();
			fCachedProposals.put( prefixProposal, methodProposals );
			List<BasicHandlerWizardNode> list = new ArrayList<BasicHandlerWizardNode>();
			fConfigParser.getHandlerCollectorWizardNodes( list, prefixProposal
					.getName() );
			Iterator iterator = list.iterator();
			HandlerContentProposal proposal = null;
			while ( iterator.hasNext() )
			{
				BasicHandlerWizardNode node = (BasicHandlerWizardNode) iterator
						.next();
				String name = node.getHandlerId();
				// Nodes without a handler id get no proposal.
				if ( name != null )
				{
					// Content is the id plus a dot, with the cursor after the dot, so the next
					// round of typing falls into the method branch.
					String content = name + '.';
					String className = node.getDescription();
					proposal = new HandlerContentProposal( PREFIX_HANDLER,
							content, content.length(), name, name, className );
					// The handler's source becomes the class path read later for "mco" method
					// lookup, and the configuration element serves the other prefixes.
					proposal.setClassPath( node.getHandlerModel().getSource() );
					proposal.setConfigurationElement( node
							.getHandlerConfiguration() );
					methodProposals.put( proposal, null );
				}
			}
		}
	}

	/**
	 * @param handlerName
	 * @param type
	 * @return
	 */
	private HandlerContentProposal getCachedPrefixProposal( String handlerName,
			short type )
	{
		// Linear scan of the top-level keys; it returns the first key matching both name and type,
		// or null.
		Iterator iterator = fCachedProposals.keySet().iterator();
		while ( iterator.hasNext() )
		{
			HandlerContentProposal proposal = (HandlerContentProposal) iterator
					.next();
			if ( proposal.getName().equals( handlerName )
					&& proposal.getType() == type )
			{
				return proposal;
			}
		}
		return null;
	}

	/**
	 * Initialize the proposals.
	 */
	protected void cacheLevelOneProposals()
	{
		// Builds the top level only when the cache is null, so this runs once per provider; nested
		// levels are filled later.
		if ( fCachedProposals == null )
		{
			fCachedProposals = new HashMap<HandlerContentProposal, Map<HandlerContentProposal, List<HandlerContentProposal>>>();
			IConfigurationElement[] nodes = null;
			IConfigurationElement currentNode = null;
			Map<String, String> handlerTypes = new HashMap<String, String>();

			// Add the name proposals like MCO, Formatter, etc.
			nodes = fConfigParser.getAllHandlerCollectors();
			for ( IConfigurationElement element:nodes )
			{
				currentNode = element;
				String type = currentNode.getAttribute("type");
				String description = currentNode.getAttribute("description");
				// Only collectors whose type is one of fPrefixes become proposals, and a repeated
				// type keeps the last description seen.
				if ( type != null && type.length() > 0 )
				{
					for ( String name:fPrefixes )
					{
						if ( type.equals( name ) )
						{
							handlerTypes.put( type, description );
						}
					}
				}
			}
			String content = null;
			String name = null;
			String description = null;
			Iterator iterator = handlerTypes.keySet().iterator();
			HandlerContentProposal proposal = null;
			while ( iterator.hasNext() )
			{
				name = (String) iterator.next();
				// Content and label are the type plus the delimiter, and the cursor sits after the
				// delimiter.
				content = name + fDelimiter;
				description = handlerTypes.get( name );
				proposal = new HandlerContentProposal(
						HandlerContentProposalProvider.PREFIX_HANDLER, content,
						content.length(), name, content, description );
				fCachedProposals.put( proposal, null );
			}

			// We add the class name proposals, for example, EventHandler,
			// PageHandler, etc.
			nodes = fConfigParser.getAllHandlerObjects();
			for ( IConfigurationElement element:nodes )
			{
				currentNode = element;
				String objectName = currentNode.getAttribute( "label" );
				String objectDescription = currentNode.getAttribute("description");
				if ( objectName != null && objectName.length() > 0 )
				{
					// Class proposals insert the label plus a dot; the element is kept so its
					// methods can be read when the user types past the dot.
					content = objectName + '.';
					proposal = new HandlerContentProposal(
							HandlerContentProposalProvider.CLASS_HANDLER,
							content, content.length(), objectName,
							objectName, objectDescription );
					proposal.setConfigurationElement( currentNode );
					fCachedProposals.put( proposal, null );
				}
			}
			// We add the file name for the file handler here
			List<BasicHandlerWizardNode> handlers = new ArrayList<BasicHandlerWizardNode>();
			BasicHandlerWizardNode parentNode = null;
			// File-handler names come from the wizard nodes of the "jsp" and "servlet" handler
			// groups, when those groups exist.
			currentNode = fConfigParser.getHandlerGroupByType("jsp");
			if ( currentNode != null )
			{
				fConfigParser
						.getHandlerCollectorWizardNodes( handlers, currentNode );
			}

			currentNode = fConfigParser.getHandlerGroupByType("servlet");
			if ( currentNode != null )
			{
				fConfigParser
						.getHandlerCollectorWizardNodes( handlers, currentNode );
			}

			currentNode = fConfigParser.getHandlerGroupByType("servlet");
			if ( currentNode != null )
			{
				fConfigParser
						.getHandlerCollectorWizardNodes( handlers, currentNode );
			}
			
			Iterator fileNameIterator = handlers.iterator();
			while ( fileNameIterator.hasNext() )
			{
				parentNode = (BasicHandlerWizardNode) fileNameIterator.next();
				String fName = parentNode.getText();
				String fDescription = parentNode.getDescription();
				// File proposals insert the bare name, with nothing appended, and nodes with an
				// empty text are skipped.
				if ( fName != null && fName.length() > 0 )
				{
					proposal = new HandlerContentProposal(
							HandlerContentProposalProvider.FILE_HANDLER, fName,
							fName.length(), fName, fName, fDescription );
					fCachedProposals.put( proposal, null );
				}
			}
		}
	}

	/**
	 * @param map
	 * @param handlerClassName
	 * 
	 */
	private void getJavaObjectSignatures( Map<String, String> map,
			String handlerClassName )
	{
		// A null class name adds nothing. Otherwise the type is looked up in the model's project,
		// and each of its methods adds signature to Javadoc.
		if ( handlerClassName != null )
		{
			try
			{
				IJavaProject javaProject = JavaCore.create( fEventModel.getProject() );
				IType handlerClass = javaProject
						.findType( handlerClassName );
				if ( handlerClass != null )
				{
					IMethod[] methods = handlerClass.getMethods();
					for ( IMethod method:methods )
					{
						map.put( EventHelper.getMethodSignature( method ),
								method.getAttachedJavadoc( null ) );
					}
				}
			}
			catch ( JavaModelException e )
			{
				// On a Java model error the trace is printed, and whatever entries were already
				// added stay in the map.
				e.printStackTrace();
			}
		}
	}

	private void cachedObjectMethodProposals(
			HandlerContentProposal prefixProposal )
	{
		// Same once-only pattern as the prefix cache, but these method proposals are typed
		// CLASS_HANDLER and stored as map keys rather than in a list.
		Map<HandlerContentProposal, List<HandlerContentProposal>> methodProposals = (Map) fCachedProposals
				.get( prefixProposal );
		if ( methodProposals == null )
		{
			methodProposals = new HashMap<HandlerContentProposal, List<HandlerContentProposal>>();
			fCachedProposals.put( prefixProposal, methodProposals );
			IConfigurationElement node = prefixProposal
					.getConfigurationElement();
			Map methodMap = getHandlerMethodSignatures( node );
			Iterator iterator = methodMap.keySet().iterator();
			HandlerContentProposal proposal = null;
			while ( iterator.hasNext() )
			{
				String methodSignature = (String) iterator.next();
				String methodDescription = (String) methodMap
						.get( methodSignature );
				String signatureWithNoParamType = EventHelper
						.getMethodSignatureWithoutParameterType( methodSignature );
				proposal = new HandlerContentProposal( CLASS_HANDLER,
						signatureWithNoParamType, signatureWithNoParamType
								.length(), signatureWithNoParamType,
						methodSignature, methodDescription );
				methodProposals.put( proposal, null );
			}
		}
	}

	/**
	 * @param node
	 * @return
	 */
	private Map<String, String> getHandlerMethodSignatures(
			IConfigurationElement node )
	{
		Map<String, String> map = new HashMap<String, String>();
		// Non-reflected elements list their methods as "method" children, with label as the key
		// and description as the value; reflected ones name a Java type in "targetClass". A
		// repeated label keeps the last description.
		if ( !fConfigParser.isReflected( node ) )
		{
			IConfigurationElement[] methodNodes = node.getChildren("method");
			for ( IConfigurationElement element:methodNodes )
			{
				map.put( element.getAttribute( "label" ), element
						.getAttribute("description" ) );
			}
		}
		else
		{
			String className = node.getAttribute( "targetClass" );
			getJavaObjectSignatures( map, className );
		}
		return (Map) map;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.fieldassist.IControlContentAdapter#getControlContents(org.eclipse.swt.widgets.Control)
	 */

	public String getControlContents( Control control )
	{
		// Every control-adapter method casts to Text, so any other control throws
		// ClassCastException.
		return ( (Text) control ).getText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.fieldassist.IControlContentAdapter#getCursorPosition(org.eclipse.swt.widgets.Control)
	 */

	public int getCursorPosition( Control control )
	{
		return ( (Text) control ).getCaretPosition();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.fieldassist.IControlContentAdapter#getInsertionBounds(org.eclipse.swt.widgets.Control)
	 */

	public Rectangle getInsertionBounds( Control control )
	{
		Text text = (Text) control;
		Point caretOrigin = text.getCaretLocation();
		// The insertion bounds are a one-pixel-wide box at the caret, one line high.
		return new Rectangle( caretOrigin.x, caretOrigin.y, 1, text
				.getLineHeight() );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.fieldassist.IControlContentAdapter#insertControlContents(org.eclipse.swt.widgets.Control,
	 *      java.lang.String, int)
	 */

	public void insertControlContents( Control control, String text,
			int cursorPosition )
	{
		String contents = null;
		int position = 0;
		int selectionStart = 0;
		int selectionEnd = 0;

		contents = getControlContents( control );
		position = getCursorPosition( control );

		// Same split as in getProposals, so the replaced span matches the level that produced the
		// proposal.
		int delimiterStartPos = contents.indexOf( fDelimiter );
		int delimiterEndPos = delimiterStartPos == -1 ? -1 : delimiterStartPos
				+ fDelimiter.length();
		int methodStartPos = contents.indexOf( '.', delimiterEndPos );
		int methodEndPos = methodStartPos == -1 ? -1 : methodStartPos + 1;

		if ( delimiterStartPos == -1 || position < delimiterEndPos )
		{
			int startPos = contents.indexOf( '.' );
			int endPos = startPos == -1 ? -1 : startPos + 1;
			if ( startPos == -1 || position < endPos )
			{
				// Select all for cases like eventHandler
				cacheLevelOneProposals();
				selectionStart = 0;
				// Selects the whole text, because a first-level proposal replaces everything
				// typed.
				selectionEnd = selectionStart + contents.length();
			}
			else
			{
				String handlerPrefix = contents.substring( 0, startPos );
				cacheLevelOneProposals();
				HandlerContentProposal handlerProposal = getCachedPrefixProposal(
						handlerPrefix, CLASS_HANDLER );
				if ( handlerProposal != null )
				{
					// Add method names from the object
					selectionStart = endPos;
					selectionEnd = selectionStart + contents.length();
				}
				else
				{
					// File handler like sub.jsp
					selectionStart = 0;
					selectionEnd = selectionStart + contents.length();
				}
			}
		}
		else if ( methodStartPos > delimiterStartPos
				&& position >= methodEndPos )
		{
			// Select from the method name onwards
			selectionStart = methodEndPos;
			selectionEnd = methodEndPos + contents.length();
		}
		else
		{
			// Select the handler name between the delimiter and the dot
			selectionStart = delimiterEndPos;
			// Replaces the handler name, ending after its dot (methodEndPos includes the dot) or
			// at the text end when no dot follows.
			selectionEnd = methodEndPos == -1 ? contents.length() : methodEndPos;
		}

		// Select the previous contents
		// and insert the new contents to control.
		( (Text) control).setSelection( selectionStart, selectionEnd );
		// The actual selection start is read back so the cursor offset is placed relative to where
		// the inserted text begins.
		Point selectionPosition = ((Text) control).getSelection();
		( (Text) control).insert( text );
		// The caret is moved only when the proposal's cursor offset lies inside the inserted text.
		if ( cursorPosition < text.length() )
		{
			( (Text) control ).setSelection( selectionPosition.x
					+ cursorPosition, selectionPosition.x + cursorPosition );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.fieldassist.IControlContentAdapter#setControlContents(org.eclipse.swt.widgets.Control,
	 *      java.lang.String, int)
	 */

	public void setControlContents( Control control, String text,
			int cursorPosition )
	{
		( (Text) control).setText( text );
		( (Text) control).setSelection( cursorPosition, cursorPosition );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.fieldassist.IControlContentAdapter#setCursorPosition(org.eclipse.swt.widgets.Control,
	 *      int)
	 */
	public void setCursorPosition( Control control, final int cursorPosition )
	{
		( (Text) control).setSelection( new Point( cursorPosition,
				cursorPosition ) );
	}
}

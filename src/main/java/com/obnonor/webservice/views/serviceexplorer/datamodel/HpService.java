/*
 * Tree node for a service described by an XML element. Its label comes from an XPath over that
 * element. The constructor gives it exactly one child, an implementations folder.
 * loadImplementations reads the service's p:service links and fetches each linked descriptor over
 * a URL built from the element's base attribute plus the link. It adds one ImplementationItem per
 * descriptor that loads, carrying a WSDL location built from base plus the descriptor's definition
 * href. Viewing opens the element's viewURI attribute, and deletion is handed to the explorer
 * view.
 */
package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.utils.WSUtils;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationsFolderItem;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;
import com.obnonor.xml.xpath.XPath;
import com.obnonor.xml.xpath.XPathFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

public class HpService extends ServiceItem
{
	/**
	 * The relative paths are evaluated from the element passed in. WEB_SERVICE_IMPLEMENTATION
	 * starts at the document root and keeps only definitions whose deleted attribute is '0'.
	 */
	private static final XPath SERVICE_NAME =
		XPathFactory.createXPath("rest:descriptor/a:businessServiceArtifact/g:nameGroup/p:name/text()");

	private static final XPath SERVICE_IMPL_NAME =
		XPathFactory.createXPath("rest:descriptor/a:webServiceArtifact/g:nameGroup/p:name/text()");

	private static final XPath SERVICE_IMPLEMENTATION =
		XPathFactory.createXPath("rest:descriptor/a:businessServiceArtifact/g:serviceGroup/p:service");

	private static final XPath WEB_SERVICE_IMPLEMENTATION =
		XPathFactory.createXPath("/rest:resource/rest:descriptor/a:webServiceArtifact/g:definitionGroup/p:definition[@deleted = '0']/@xlink:href");

	/**
	 * In both patterns {0} is the base attribute and {1} the href, joined with no separator: base
	 * "x/" and href "y" give "x/y?meta&desc&data" and "x/y".
	 */
	private static final String SERVICE_ARTIFACT_LOCATION = "{0}{1}?meta&desc&data";
	private static final String WSDL_ARTIFACT_LOCATION = "{0}{1}";

	private ImplementationsFolderItem _implementationsFolderItem = null;

	public HpService( ServiceExplorerObject parent, Element element )
	{
		super( parent, element);

		// The folder has no element of its own, and it is added as a child in the constructor, so
		// hasChildren is true even before loadImplementations runs.
		_implementationsFolderItem = new ImplementationsFolderItem( this, null );
		Image img = WebServicePluginImages.get( "com.obnonor.webservice.openFolder.gif");
		_implementationsFolderItem.setImage( img);
		
		addItem( _implementationsFolderItem );
	}

	public boolean testAttribute(Object target, String name, String value) {
		return false;
	}

	public String getText()
	{
		return SERVICE_NAME.evaluateAsString( _element );
	}

	public void viewService()
	{
		WSUtils.displayURL( getElement().getAttribute( "viewURI" ) );
	}
	
	public void removeItem( ServicesExplorer view)
	{
		view.removeService( this );
	}
	
	public void loadImplementations()
	{
		// The folder is not cleared here, so each call adds a further set of items.
		Vector elements = SERVICE_IMPLEMENTATION.evaluate( getElement() );
		for( int i = 0; i < elements.size(); i++ )
		{
			Element e = getWsdlLocation( ((Element)elements.elementAt( i )).getAttribute( "href" ));
			// A descriptor that cannot be fetched or parsed gives null and is skipped, so the
			// remaining links are still processed.
			if( e == null )
				continue;
			
			// Evaluated on the owner document, because this XPath is absolute from /rest:resource.
			String definitionHref = WEB_SERVICE_IMPLEMENTATION.evaluateAsString( e.getOwnerDocument() );
			String temp = new MessageFormat( WSDL_ARTIFACT_LOCATION ).format( new String[] { getElement().getAttribute( "base" ), definitionHref } );			
			
			ImplementationItem item = new ImplementationItem( this, e, temp );
			// The item's label is the web service artifact's name, read from the fetched
			// descriptor.
			item.setText( SERVICE_IMPL_NAME.evaluateAsString( e ));
			_implementationsFolderItem.addItem( item );
		}		
	}
	
	private Element getWsdlLocation( String href )
	{
		// The URL is base + href + "?meta&desc&data".
		String s = new MessageFormat( SERVICE_ARTIFACT_LOCATION ).format( new Object[] { getElement().getAttribute( "base" ), href } );
		
		URL url = null;
		URLConnection connection = null;

		try 
		{
			url = new URL( s );
			connection = url.openConnection();
			InputStream is = connection.getInputStream();
			StringBuffer buffer = new StringBuffer();
			byte [] _buffer = new byte[ 4096 ];
			int byteCount = 0;
			// Reads in 4096-byte chunks until read returns -1, decoding each chunk with the
			// platform default charset.
			while( (byteCount = is.read( _buffer )) != -1 )
			{
				buffer.append( new String( _buffer, 0, byteCount ));
			}
			
			String ms = buffer.toString();
			// Every occurrence of the text rest:xmlData is renamed to rest:data before parsing.
			ms = ms.replace( "rest:xmlData" , "rest:data" );
						
			Document doc = ParserFactory.getParser().parseXml( ms );
			is.close();			
			// The root element is returned, so callers reach the whole document through
			// getOwnerDocument.
			return doc.getRootElement();
		}
		catch ( MalformedURLException e ) 
		{
			// Every failure is printed and falls through to return null.
			e.printStackTrace();
		}
		catch ( IOException e ) 
		{
			e.printStackTrace();
		}
		catch (  ParserException e ) 
		{
			e.printStackTrace();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return null;
	}
}

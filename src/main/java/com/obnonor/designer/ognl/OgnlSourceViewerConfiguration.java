/*
 * Configures a source viewer for editing OGNL expressions with content assist. getContentAssistant
 * builds an assistant whose processor for the default content type is an
 * OgnlContentAssistProcessor sharing the model passed to the constructor. Its pop-up information
 * controls come from getInformationControlCreator, which renders their text through an HTML
 * presenter. The model must be non-null, because the constructor asserts it.
 */
package com.obnonor.designer.ognl;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class OgnlSourceViewerConfiguration extends
		SourceViewerConfiguration
{

	private OgnlModel	fOgnlModel;

	public OgnlSourceViewerConfiguration( OgnlModel ognlModel )
	{
		this.fOgnlModel = ognlModel;

		Assert.isNotNull( fOgnlModel );
	}

	/*
	 * @see SourceViewerConfiguration#getContentAssistant(ISourceViewer)
	 */
	public IContentAssistant getContentAssistant( ISourceViewer sourceViewer )
	{
		ContentAssistant assistant = new ContentAssistant( );

		// Only the default content type gets a processor, so proposals are offered only in text of
		// that content type.
		assistant.setContentAssistProcessor( new OgnlContentAssistProcessor( fOgnlModel ),
				IDocument.DEFAULT_CONTENT_TYPE );
		assistant.setContextInformationPopupOrientation( ContentAssistant.CONTEXT_INFO_ABOVE );
		assistant.setInformationControlCreator( getInformationControlCreator( sourceViewer ) );
		// The delay is in milliseconds; with auto activation on, proposals pop up 100 ms after a
		// trigger character chosen by the processor is typed.
		assistant.setAutoActivationDelay( 100 );
		assistant.enableAutoActivation( true );

		return assistant;
	}

	/*
	 * @see SourceViewerConfiguration#getInformationControlCreator(ISourceViewer)
	 */
	public IInformationControlCreator getInformationControlCreator(
			ISourceViewer sourceViewer )
	{
		// A new creator is returned on each call, and every control it makes formats its text with
		// an HTML presenter instead of showing it as plain text.
		return new IInformationControlCreator( ) {
			public IInformationControl createInformationControl(
					Shell parent )
			{
				return new DefaultInformationControl( parent,
						SWT.NONE, new HTMLTextPresenter( true ) );
			}
		};
	}
}

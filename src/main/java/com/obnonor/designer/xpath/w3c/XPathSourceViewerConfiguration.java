/*
 * Sets up a source viewer for typing XPath expressions with content assist. Proposals come from an
 * XPathContentAssistProcessor built over one DOM element, and their details show as HTML in a
 * popup. Each constructor fixes that element once, and getContentAssistant passes it to a new
 * processor on each call.
 */
package com.obnonor.designer.xpath.w3c;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class XPathSourceViewerConfiguration extends SourceViewerConfiguration {
	
	private Element fElement;
	/**
	 * Constructor for XPathSourceViewerConfiguration
	 */
	public XPathSourceViewerConfiguration(Element aSrc) {
		fElement = aSrc;
	}
	
	/**
	 * Uses the designer's project and customizeElement. The element is serialized and parsed
	 * again, a root tag of xal becomes ui, and a rootPane may wrap the root's children. If that
	 * fails, the file element is kept as it is.
	 */
	public XPathSourceViewerConfiguration(ElementModel anEM) {
		IProject project = anEM.getDesigner().getProject();
		XPathHelper xpathHelper = new XPathHelper(project);
		fElement = xpathHelper.customizeElement(anEM.getFileElement());
	}

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        ContentAssistant contentAssistant = new ContentAssistant();
        IContentAssistProcessor processor = new XPathContentAssistProcessor(fElement);
        contentAssistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
        contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        IInformationControlCreator creator = getInformationControlCreator(sourceViewer);
		contentAssistant.setInformationControlCreator(creator);
        // Proposals pop up after a 100 ms pause once a trigger character is typed.
        contentAssistant.setAutoActivationDelay(100);
        contentAssistant.enableAutoActivation(true);
        return contentAssistant;
    }
    
    public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		IInformationControlCreator creator = new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				// The HTML presenter renders markup such as bold text and line breaks in a
				// proposal's extra info.
				return new DefaultInformationControl(parent, SWT.NONE, new HTMLTextPresenter(true));
			}
		};
		return creator;
	}
}

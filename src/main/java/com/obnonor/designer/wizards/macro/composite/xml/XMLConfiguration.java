/*
 * Sets up coloring and double-click handling for an xml source viewer. getPresentationReconciler
 * gives each of three partition types (default, comment and tag) its own rule-based scanner,
 * wrapped in a DefaultDamagerRepairer. Colors come from the shared ColorManager, keyed by the RGB
 * constants below.
 */
package com.obnonor.designer.wizards.macro.composite.xml;

import org.eclipse.debug.internal.ui.ColorManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * The source viewer configuration for xml text: it colors tags, attribute values, comments and
 * processing instructions of the partitions XMLPartitionScanner makes.
 */
public class XMLConfiguration extends SourceViewerConfiguration {

    /**
     * Navy is used for tag text and green is handed to the tag scanner. Dark red is used for
     * comments, grey is handed to the default-content scanner, and black is used for other text.
     */
    private static final RGB TAG = new RGB(0, 0, 128);
    private static final RGB STRING = new RGB(0, 128, 0);
    private static final RGB COMMENT = new RGB(128, 0, 0);
    private static final RGB PROC_INSTR = new RGB(128, 128, 128);
    private static final RGB DEFAULT = new RGB(0, 0, 0);

    private ColorManager colorManager;
    private XMLDoubleClickStrategy doubleClickStrategy;

    public XMLConfiguration(ColorManager colorManager) {
        this.colorManager = colorManager;
    }

    /**
     * These are the same three partition types that the reconciler below registers a damager and
     * repairer for.
     */
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        return new String[] {IDocument.DEFAULT_CONTENT_TYPE, XMLPartitionScanner.XML_COMMENT, XMLPartitionScanner.XML_TAG};
    }

    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
        // One strategy is created on the first request and then returned for every content type.
        if (doubleClickStrategy == null) {
            doubleClickStrategy = new XMLDoubleClickStrategy();
        }
        return doubleClickStrategy;
    }

    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();

        // Tag partitions default to the navy tag color; the tag scanner is given green for the
        // tokens its own rules match.
        XMLTagScanner tagScanner = new XMLTagScanner(colorManager.getColor(STRING));
        tagScanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(TAG))));
        addRepairer(reconciler, tagScanner, XMLPartitionScanner.XML_TAG);

        XMLScanner scanner = new XMLScanner(colorManager.getColor(PROC_INSTR));
        scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(DEFAULT))));
        addRepairer(reconciler, scanner, IDocument.DEFAULT_CONTENT_TYPE);

        // With no rules, the scanner returns its default token for every character, so a comment
        // partition is dark red throughout.
        RuleBasedScanner commentScanner = new RuleBasedScanner();
        commentScanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(COMMENT))));
        addRepairer(reconciler, commentScanner, XMLPartitionScanner.XML_COMMENT);

        return reconciler;
    }

    private static void addRepairer(PresentationReconciler reconciler, RuleBasedScanner scanner, String contentType) {
        // One instance serves as both damager and repairer for its type, so a changed partition is
        // re-scanned with that type's scanner.
        DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
        reconciler.setDamager(repairer, contentType);
        reconciler.setRepairer(repairer, contentType);
    }
}

/*
 * Builds the editor for XML append, insert, replace and replace-children actions: an index field
 * (INSERT_AT only), a label whose text depends on the operator, and an XML source viewer. Each
 * document edit is parsed inside a wrapper root. On success, the model element's children are
 * replaced by copies of the parsed top-level elements. On failure, errorMessage and isXmlError are
 * set. updateComposite copies the model back into the widgets, and validate checks the shared
 * isXmlError flag and the index text. Both handlers return early or skip widgets while model or
 * the optional widgets are null.
 */
package com.obnonor.designer.wizards.macro.composite.xmodify;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.wizards.macro.composite.xml.XMLConfiguration;
import com.obnonor.designer.wizards.macro.composite.xml.XMLPartitionScanner;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.debug.internal.ui.ColorManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The Composite used by append, insert before, insert after, insert at, replace, replace children
 * operator.
 */
public class AppendComposite extends MacroActionComposite {

    /** The Constant DATA_TO_APPEND_LABEL. */
    private static final String DATA_TO_APPEND_LABEL = "XML to Append";

    /** The Constant DATA_TO_INSERT_LABEL. */
    private static final String DATA_TO_INSERT_LABEL = "XML to Insert";

    /** The Constant REPLACE_WITH_LABEL. */
    private static final String REPLACE_WITH_LABEL = "Replace With";

    /** The Constant REPLACE_CHILDREN_WITH_LABEL. */
    private static final String REPLACE_CHILDREN_WITH_LABEL = "Replace Children With";

    /** The Constant INSERTING_INDEX_LABEL. */
    private static final String INSERTING_INDEX_LABEL = "Inserting Index";

    /** The Constant TAG_XML_START. */
    private static final String TAG_XML_START = "<Tag>";

    /** The Constant TAG_XML_END. */
    private static final String TAG_XML_END = "</Tag>";

    /** The source viewer. */
    private SourceViewer sourceViewer;

    /** The insert at text. */
    private Text insertAtText;

    /** The is xml error. */
    private boolean isXmlError = false;

    /**
     * The Constructor.
     *
     * @param parent the parent instance
     * @param type the operator type
     */
    public AppendComposite(Composite parent, XModifyTypeEnum type) {
        super(parent, type);
    }

    /* (non-Javadoc)
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#createHeaderCompositeHook(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createHeaderCompositeHook(Composite headerComposite) {

        // Only INSERT_AT creates the index field. For every other operator insertAtText stays
        // null, and updateComposite and validate test for that.
        if (type == XModifyTypeEnum.INSERT_AT) {
            Label indexLabel = new Label(headerComposite, SWT.NONE);
            indexLabel.setText(INSERTING_INDEX_LABEL);
            indexLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
            SWTUtil.setBold(indexLabel);

            insertAtText = new Text(headerComposite, SWT.BORDER);
            insertAtText.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1));

            insertAtText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Edits made before a model is bound are not stored.
                    if (model == null) return;
                    String indexValue = insertAtText.getText();
                    // Raw text is written on each keystroke, even if it is not a number. Checking
                    // the format is left to validate.
                    model.getElement().setAttribute("index", indexValue);
                    model.firePropertyChange();
                }
            });
        }

        Label label = new Label(headerComposite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        SWTUtil.setBold(label);

        // INSERT_BEFORE, INSERT_AFTER and INSERT_AT share one label. Any other operator, including
        // append, falls to the default text.
        switch (type) {
        case INSERT_BEFORE:
        case INSERT_AFTER:
        case INSERT_AT:
            label.setText(DATA_TO_INSERT_LABEL);
            break;
        case REPLACE:
            label.setText(REPLACE_WITH_LABEL);
            break;
        case REPLACE_CHILDREN:
            label.setText(REPLACE_CHILDREN_WITH_LABEL);
            break;
        default:
            label.setText(DATA_TO_APPEND_LABEL);
        }

        createSourceViewer(headerComposite);
    }

    /**
     * Creates the source viewer instance.
     *
     * @param parent the parent composite
     */
    protected void createSourceViewer(Composite parent) {
        XMLConfiguration viewerConfiguration = new XMLConfiguration(ColorManager.getDefault());

        sourceViewer = new SourceViewer(parent, null, null, false, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
        sourceViewer.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.wst.sse.ui.textfont"));

        IDocument document = new Document();

        // These content types are the token names returned by XMLPartitionScanner. Regions whose
        // type is not listed are treated as the default partition.
        IDocumentPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(), new String[] {
                XMLPartitionScanner.XML_TAG, XMLPartitionScanner.XML_COMMENT});

        partitioner.connect(document);
        document.setDocumentPartitioner(partitioner);
        sourceViewer.configure(viewerConfiguration);
        sourceViewer.setDocument(document);
        sourceViewer.setEditable(true);

        sourceViewer.getDocument().set("");

        StyledText textWidget = sourceViewer.getTextWidget();
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // The editor starts about 70 pixels tall but still grows with the layout, since its
        // GridData fills both ways.
        gridData.heightHint = 70;
        textWidget.setLayoutData(gridData);

        sourceViewer.addTextListener(new ITextListener() {
            public void textChanged(TextEvent event) {
                // A TextEvent carries no document event when only the viewer changed, not the
                // text. Such events are skipped, so only real text changes reach the model.
                if (event.getDocumentEvent() != null) doSourceChanged(event.getDocumentEvent().getDocument());
            }
        });
    }

    /**
     * Does source changed.
     *
     * @param document the document instance
     */
    private void doSourceChanged(IDocument document) {
        // With no bound model there is nothing to update.
        if (model == null) return;

        Element element = model.getElement();
        String xml = document.get();
        // Clearing the editor empties the element, clears any error, and notifies listeners
        // without parsing.
        if (xml == null || xml.length() == 0) {
            MacroXmlUtils.removeChildren(element);
            errorMessage = null;
            model.firePropertyChange();
            isXmlError = false;
            return;
        }

        org.w3c.dom.Document doc = null;

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            docBuilder.setErrorHandler(new ErrorHandler() {
                public void error(SAXParseException exception) throws SAXException {
                    errorMessage = AppendComposite.this.errorMessage = "Xml Error in Line "
                            + exception.getLineNumber() + ": " + exception.getMessage();
                    isXmlError = true;
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    errorMessage = AppendComposite.this.errorMessage = "Xml fatal error in Line "
                            + exception.getLineNumber() + ": " + exception.getMessage();
                    isXmlError = true;
                }

                public void warning(SAXParseException exception) throws SAXException {
                    errorMessage = AppendComposite.this.errorMessage = "Xml warning in Line "
                            + exception.getLineNumber() + ": " + exception.getMessage();
                    isXmlError = true;
                }
            });

            // wrap the fragment in a single root so several top-level elements parse
            xml = TAG_XML_START + xml + TAG_XML_END;
            // The text is encoded as UTF-8 and has no declaration of its own, so the parser's
            // default decoding matches the bytes.
            InputStream in = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(xml));
            doc = docBuilder.parse(in);
        } catch (Exception e) {
            // unparsable input leaves the model unchanged
        }

        // Reached only when parsing returned a document. The model is rebuilt from scratch, and
        // any earlier error is cleared, including one the handler set for a non-fatal problem
        // during this parse.
        if (doc != null) {
            MacroXmlUtils.removeChildren(element);
            errorMessage = null;
            isXmlError = false;
            Element tagElem = doc.getDocumentElement();
            // getElementsByTagName("*") returns every descendant in document order. Example:
            // "<a/><b><c/></b>" becomes "<Tag><a/><b><c/></b></Tag>" and yields a, b and c. Only a
            // and b have Tag as parent, so only they are copied, each with its subtree. Top-level
            // text and comments are dropped.
            NodeList allChilds = tagElem.getElementsByTagName("*");
            for (int i = 0; i < allChilds.getLength(); i++) {
                Node child = allChilds.item(i);
                if (child.getParentNode().equals(tagElem)) {
                    // Nodes from the parse document cannot be appended directly to the model's
                    // document. A deep import creates owned copies first.
                    Node copy = element.getOwnerDocument().importNode(child, true);
                    element.appendChild(copy);
                }
            }
        }
        // Listeners are notified even when parsing failed, so they can pick up the new
        // errorMessage.
        model.firePropertyChange();
    }

    /* (non-Javadoc)
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#updateComposite(com.obnonor.designer.wizards.macro.model.AbstractModel)
     */
    @Override
    public void updateComposite(AbstractModel model) {
        super.updateComposite(model);
        if (sourceViewer != null) {
            String xml = sourceViewer.getDocument().get();
            // An empty editor clears any stale error before the model is shown.
            if (xml == null || xml.length() == 0) isXmlError = false;
            // The current text is discarded; every direct child element of the model, with its
            // subtree, is shown in document order.
            xml = "";
            NodeList children = this.model.getElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof Element) {
                    xml += MacroXmlUtils.getStringFromElement((Element) child);
                }
            }
            // Setting the document fires the text listener. doSourceChanged then parses this
            // serialized text and rebuilds the element's children from it.
            sourceViewer.getDocument().set(xml);
            sourceViewer.resetVisibleRegion();
        }

        if (insertAtText != null) {
            String indexValue = this.model.getElement().getAttribute("index");
            // DOM getAttribute returns an empty string when "index" is absent. The field is then
            // empty and validate fails with the "could not be null" message.
            insertAtText.setText(indexValue);
        }

        // Notifies listeners after the widgets have been refreshed from the new model.
        this.model.firePropertyChange();
    }

    /* (non-Javadoc)
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#validate()
     */
    @Override
    public boolean validate() {
        // A parse error stops validation here, so the XML error message is kept and not replaced
        // by an index message.
        if (sourceViewer != null && isXmlError == true) {
            return false;
        }

        if (insertAtText != null) {
            String index = insertAtText.getText();
            if (index.length() == 0) {
                errorMessage = "Insert At attribute could not be null.";
                return false;
            }
            // Example: "3" and "-1" pass. "1.5", and values beyond int range, throw
            // NumberFormatException and fail.
            try {
                Integer.parseInt(index);
            } catch (NumberFormatException e) {
                errorMessage = "Insert At attribute should be numbers.";
                return false;
            }
        }
        // The index and XML checks pass, so the inherited checks decide the result.
        return super.validate();
    }

}

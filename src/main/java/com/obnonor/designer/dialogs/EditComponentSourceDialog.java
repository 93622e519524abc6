/*
 * Opens a resizable dialog for editing one designer element's XML markup as text, with syntax
 * partitioning, an undo history and a small Undo/Redo/Cut/Copy/Paste toolbar. The element's markup
 * is loaded into a SourceViewer. Every text change wraps the editor text in an editSourceComponent
 * root carrying the element's namespace and parses it, and any parser message goes to the title
 * area. The wrapped string is kept in the content field, which getEditModel later parses to build
 * a new ElementModel imported into the element's own DOM document. The toolbar and viewer must
 * both exist before updateControlPanel runs, and createDialogArea builds them first.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.macro.composite.xml.XMLConfiguration;
import com.obnonor.designer.wizards.macro.composite.xml.XMLPartitionScanner;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.ByteArrayInputStream;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.debug.internal.ui.ColorManager;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class EditComponentSourceDialog extends TitleAreaDialog {
    private static String DIALOG_TITLE = "Obnonor Studio - Edit Component Source";
    private static String TITLE = "Edit Component Source";
    private static String MESSAGE = "You can edit component in the structured source editor.";
    /**
     * Key under which each ToolItem stores its label with setData; GenericListener reads it back
     * to choose the text operation, so the tool tip and the dispatch value are the same string.
     */
    private static String TOOL_KEY = "id";
    private static String TOOLBAR_UNDO = "Undo";
    private static String TOOLBAR_REDO = "Redo";
    private static String TOOLBAR_CUT = "Cut";;
    private static String TOOLBAR_COPY = "Copy";;
    private static String TOOLBAR_PASTE = "Paste";;
    
    private ElementModel elementModel;
    
    /**
     * Holds the element's raw markup right after the viewer is filled, and from then on the editor
     * text as wrapped by wrapContent; it is rebuilt on every text change and is what getEditModel
     * parses.
     */
    private String content;
    /**
     * Last message recorded by the parser's error handler in doSourceChange, or null when the
     * latest parse reported nothing.
     */
    private String errorMessage;
    private Document document;
    private SourceViewer sourceViewer;
    private ResourceBundle pluginResource;
    
    protected ToolItem undo, redo, cut, copy, paste;
    
    /**
     * Undo manager attached to the viewer, keeping up to 20 undo levels.
     */
    private TextViewerUndoManager tvum;
    
    public EditComponentSourceDialog(Shell shell, ElementModel elementModel) {
        super(shell);
        this.elementModel = elementModel;
        // Loaded here, before createDialogArea runs, because createControlPanel looks up the
        // toolbar icon paths in this bundle.
        this.pluginResource = getPluginResourceBundle();
        setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite visualComposite = (Composite) super.createDialogArea(parent);
        Composite composite = new Composite(visualComposite, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        composite.setLayout(layout);
        composite.setLayoutData(layoutData);
        
        // Order matters: the toolbar items and the viewer must exist before wrapContent reads the
        // viewer's document and updateControlPanel sets each button's enabled state.
        createControlPanel(composite);
        createSourceViewer(composite);
        
        // Replaces the raw markup that createSourceViewer put in content with the wrapped form, so
        // content is wrapped even if the text is never edited.
        wrapContent();
        updateControlPanel();
        setHelpAvailable(false);
        return visualComposite;
    }
    
    protected void createControlPanel(Composite parent) {
        ToolBar toolbar = new ToolBar(parent, SWT.HORIZONTAL);

        // Each button carries its label as data, gets an icon whose path is read from the plugin
        // bundle, and shares the same dispatch logic through its own GenericListener instance.
        undo = new ToolItem(toolbar, SWT.PUSH);
        undo.setData(TOOL_KEY, TOOLBAR_UNDO);
        undo.setToolTipText(TOOLBAR_UNDO);
        undo.setImage(ObnonorDesignerPlugin.getImageDescriptor(pluginResource.getString("visualtoolmenu.undo")).createImage());
        undo.addSelectionListener(new GenericListener());

        redo = new ToolItem(toolbar, SWT.PUSH);
        redo.setData(TOOL_KEY, TOOLBAR_REDO);
        redo.setToolTipText(TOOLBAR_REDO);
        redo.setImage(ObnonorDesignerPlugin.getImageDescriptor(pluginResource.getString("visualtoolmenu.redo")).createImage());
        redo.addSelectionListener(new GenericListener());

        cut = new ToolItem(toolbar, SWT.PUSH);
        cut.setData(TOOL_KEY, TOOLBAR_CUT);
        cut.setToolTipText(TOOLBAR_CUT);
        cut.setImage(ObnonorDesignerPlugin.getImageDescriptor(pluginResource.getString("visualtoolmenu.cut")).createImage());
        cut.addSelectionListener(new GenericListener());

        copy = new ToolItem(toolbar, SWT.PUSH);
        copy.setData(TOOL_KEY, TOOLBAR_COPY);
        copy.setToolTipText(TOOLBAR_COPY);
        copy.setImage(ObnonorDesignerPlugin.getImageDescriptor(pluginResource.getString("visualtoolmenu.copy")).createImage());
        copy.addSelectionListener(new GenericListener());

        paste = new ToolItem(toolbar, SWT.PUSH);
        paste.setData(TOOL_KEY, TOOLBAR_PASTE);
        paste.setToolTipText(TOOLBAR_PASTE);
        paste.setImage(ObnonorDesignerPlugin.getImageDescriptor(pluginResource.getString("visualtoolmenu.paste")).createImage());
        paste.addSelectionListener(new GenericListener());
    }
    
    /**
     * Maps a toolbar click to a viewer text operation by comparing the item's TOOL_KEY data with
     * the toolbar labels, then refreshes all buttons, since for example an Undo can make Redo
     * available.
     */
    private class GenericListener implements SelectionListener {
        /**
         * Default selection is ignored; only widgetSelected acts.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public void widgetSelected(SelectionEvent e) {
            String data = (String)((ToolItem)e.widget).getData(TOOL_KEY);
            if (data.equals(TOOLBAR_UNDO)) {
                sourceViewer.doOperation(ITextOperationTarget.UNDO);
                
            } else if (data.equals(TOOLBAR_REDO)) {
                sourceViewer.doOperation(ITextOperationTarget.REDO);

            } else if (data.equals(TOOLBAR_CUT)) {
                sourceViewer.doOperation(ITextOperationTarget.CUT);
                
            } else if (data.equals(TOOLBAR_COPY)) {
                sourceViewer.doOperation(ITextOperationTarget.COPY);
                
            } else if (data.equals(TOOLBAR_PASTE)) {
                sourceViewer.doOperation(ITextOperationTarget.PASTE);
            }
            updateControlPanel();
        }
    }
    
    protected void createSourceViewer(Composite parent) {
        XMLConfiguration xmlConfiguration =
            new XMLConfiguration(ColorManager.getDefault());
        // Created without vertical or overview rulers, scrolling both ways and allowing multiple
        // lines.
        sourceViewer = new SourceViewer(parent, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
        // Uses the font registered under the structured source editor's text font key in the JFace
        // font registry.
        sourceViewer.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.wst.sse.ui.textfont"));
        // Splits the document into the two named content types from XMLPartitionScanner; the
        // partitioner is connected to the document before being installed on it, so partitions
        // exist from the start.
        IDocumentPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(), new String[] {
                            "__xml_tag",
                            "__xml_comment" });
        Document doc = new Document();
        partitioner.connect(doc);
        doc.setDocumentPartitioner(partitioner);
        document = doc;
        sourceViewer.configure(xmlConfiguration);
        sourceViewer.setDocument(doc);
        
        // Serializes the element's DOM node to text, which becomes the editor's starting content.
        content = MacroXmlUtils.getStringFromElement(elementModel
                .getFileElement());
        sourceViewer.getDocument().set(content);
        
        // The undo manager is connected only after the markup is loaded and then reset, so the
        // history starts empty and the first Undo cannot clear the loaded text.
        tvum = new TextViewerUndoManager(20);
        tvum.connect(sourceViewer);
        sourceViewer.setUndoManager(tvum);
        tvum.reset();
        
        // Every edit, including undo, redo and paste, re-wraps and re-validates the text, so the
        // title area error tracks the current content.
        sourceViewer.addTextListener(new ITextListener() {
            public void textChanged(TextEvent event) {
                doSourceChange(sourceViewer.getDocument());
            }
        });
        StyledText text = sourceViewer.getTextWidget();
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true,
                2, 1);
        // Preferred height of 70 pixels; the fill and grab settings let the editor take all extra
        // space when the dialog is enlarged.
        data.heightHint = 70;
        text.setLayoutData(data);
        text.setFocus();
        
        // Forces UI change based on movement within the text
		text.addKeyListener(new KeyAdapter() {
			 public void keyPressed(KeyEvent e) {
				// Ctrl+Z and Ctrl+Y are routed to the viewer's undo and redo here; every key then
				// falls through to the panel refresh, since typing or moving the selection changes
				// what Cut, Copy and Undo can do.
				if (isUndoKeyPress(e)) {
                    sourceViewer.doOperation(ITextOperationTarget.UNDO);
                } else if (isRedoKeyPress(e)){
                    sourceViewer.doOperation(ITextOperationTarget.REDO);
                }
                updateControlPanel();
			 }
		});
		// A mouse release can change the selection, and with it whether Cut and Copy apply.
		text.addMouseListener(new MouseAdapter() { 
			public void mouseUp(MouseEvent me) {
				updateControlPanel();
			}
		});
		
    }

    /**
     * Parses content, whose root is the editSourceComponent wrapper once the dialog area has been
     * built, deep-imports that root into the original element's owner document, and asks the
     * designer to create a model for it under the original element's parent. The original
     * elementModel is not modified here.
     */
    public ElementModel getEditModel() {
        Element element = MacroXmlUtils.parseString(content)
                .getDocumentElement();
        Element element2 = (Element) elementModel.getFileElement()
                .getOwnerDocument().importNode(element, true);
        ElementModel eid = elementModel.getDesigner().createElementModel(
                element2, elementModel.getParentElement());
        return eid;
    }
	
    /**
     * Rebuilds content from the current text and parses it with a fresh DOM builder only to
     * collect messages; the parsed document is discarded.
     */
    private void doSourceChange(IDocument document) {
    	wrapContent();
        
        try {
            // Cleared first so that a clean parse removes any earlier message from the title area.
            errorMessage = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs while checking the source
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(new ErrorHandler() {

                public void error(SAXParseException exception)
                        throws SAXException {
                    errorMessage = "Xml Error in Line "
                            + exception.getLineNumber() + ": "
                            + exception.getMessage();
                }

                public void fatalError(SAXParseException exception)
                        throws SAXException {
                    errorMessage = "Xml Fatal Error in Line "
                            + exception.getLineNumber() + ": "
                            + exception.getMessage();
                }

                public void warning(SAXParseException exception)
                        throws SAXException {
                    errorMessage = "Xml Warning in Line "
                            + exception.getLineNumber() + ": "
                            + exception.getMessage();
                }

            });
            // The string is turned into bytes with the project's UTF-8 helper before parsing.
            ByteArrayInputStream is = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(content));
            // A fatal parse problem reaches fatalError before parse throws, so the message is kept
            // even though the catch below drops the exception.
            db.parse(is);
        } catch (Exception e) {
        }
        
        // Passing null clears the title area error.
        setErrorMessage(errorMessage);
    }
    
    /**
     * Matches when the Ctrl bit is set in the state mask, whatever other modifiers are also held,
     * and the key code is either of the two values listed.
     */
    private boolean isUndoKeyPress(KeyEvent e) {
		if (((e.stateMask & SWT.CTRL) > 0) && 
			((e.keyCode == 122) || (e.keyCode == 90))) // CTRL-Z
		{
			return true;
		}
		else
		{
			return false;
		}    	
    }

    /**
     * Same test as isUndoKeyPress, with the redo key codes.
     */
    private boolean isRedoKeyPress(KeyEvent e) {
		if (((e.stateMask & SWT.CTRL) > 0) && 
			((e.keyCode == 121) || (e.keyCode == 89))) // CTRL-Y
		{
			return true;
		}
		else
		{
			return false;
		}    	
    }
    
  
    /**
     * Enables each toolbar button only when the viewer reports that its operation can run now; it
     * reads both the items and sourceViewer, so it can run only after both have been created.
     */
    protected void updateControlPanel() {
        undo.setEnabled(sourceViewer.canDoOperation(ITextOperationTarget.UNDO));
        redo.setEnabled(sourceViewer.canDoOperation(ITextOperationTarget.REDO));
        cut.setEnabled(sourceViewer.canDoOperation(ITextOperationTarget.CUT));
        copy.setEnabled(sourceViewer.canDoOperation(ITextOperationTarget.COPY));
        paste.setEnabled(sourceViewer.canDoOperation(ITextOperationTarget.PASTE));
    }
    
    @Override
    public void create() {
        // super.create builds the shell and dialog area first, so the size and position set below
        // override the defaults.
        super.create();
        getShell().setText(DIALOG_TITLE);
        getShell().setSize(580, 340);
        // Centers the 580-pixel width on the parent and places the top 150 pixels above the
        // parent's vertical center; for a parent at x=100 that is 1000 wide, the left edge lands
        // at 100 + 500 - 290 = 310.
        getShell().setLocation(getShell().getParent().getLocation().x
                                               + getShell().getParent().getSize().x / 2 - 290,
                               getShell().getParent().getLocation().y
                                               + getShell().getParent().getSize().y / 2 - 150 );
        setTitle(TITLE);
        setMessage(MESSAGE);
        setTitleImage(DesignerPluginImages.DESC_XMODIFY_WIZARD.createImage());
    }
    
    /**
     * Looks up the base name plugin through the default ResourceBundle search; a missing bundle
     * throws MissingResourceException from the constructor.
     */
    private ResourceBundle getPluginResourceBundle() {
        return ResourceBundle.getBundle("plugin");
    }
    
    /**
     * A missing namespace becomes an empty xmlns, which puts the editor's elements in no
     * namespace. For example, editor text <a/> with namespace urn:x becomes <editSourceComponent
     * xmlns="urn:x"><a/></editSourceComponent>, so several top-level elements still form one
     * document.
     */
    private void wrapContent() {
    	String namespaceUri = elementModel.getNamespaceUri();
    	if (namespaceUri == null)
    		namespaceUri = "";
        content = ("<editSourceComponent xmlns=\"" + namespaceUri + "\">"
                + sourceViewer.getDocument().get() + "</editSourceComponent>");
    }
}

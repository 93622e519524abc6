/*
 * Builds the editing area for one xmodify macro action: an XPath query editor with a button that
 * opens an XPath builder dialog, an optional header area filled in by subclasses, and a row of
 * combos offering true, false or empty for debug, must-exist and, for CLONE actions, deep. Each
 * widget writes straight into the DOM element held by the XModifyModel and then calls
 * firePropertyChange. updateComposite goes the other way and copies the element's attributes back
 * into the widgets. The constructor runs initComposite, so subclass overrides and the header hook
 * run during superclass construction. A model must be attached through updateComposite or setModel
 * before the combo listeners fire, because they use it without a null check.
 */
package com.obnonor.designer.wizards.macro.composite.xmodify;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.model.XModifyModel;
import com.obnonor.designer.xpath.w3c.NxXPathModel;
import com.obnonor.designer.xpath.w3c.XPathBuilderDialog;
import com.obnonor.designer.xpath.w3c.XPathModel;
import com.obnonor.designer.xpath.w3c.XPathSourceViewerConfiguration;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;

/**
 * MacroActionComposite display a source viewer for the xpath query and support
 * for dynamic xpath query using xpathBuilderDialog.
 */
public class MacroActionComposite extends AbstractMacroComposite {
    private static final String XPATH_QUERY_LABEL = "XPath Query";
    private static final String DEBUG_LABEL = "Debug";
    private static final String MUST_EXIST_LABEL = "Must Exist";
    private static final String DEEP_LABEL = "Deep";
    /**
     * Message from the last validate call; null when the check passed. getErrorMessage reads it.
     */
    protected String errorMessage = null;
    protected SourceViewer xpathQuerySourceViewer;
    /**
     * Created in createAdvanceComposite; deepCombo stays null unless type is CLONE, which is why
     * updateComposite checks each combo for null before using it.
     */
    protected Combo deepCombo, debugCombo, mustExitCombo;
    /**
     * Set by updateComposite or setModel; every listener edits this model's element in place
     * rather than a copy.
     */
    protected XModifyModel model;
    /**
     * Only CLONE changes the layout, by adding the Deep combo.
     */
    protected XModifyTypeEnum type;

    /**
     * type is stored before initComposite runs because createAdvanceComposite reads it to decide
     * whether to build the Deep combo.
     */
    public MacroActionComposite(Composite parent,XModifyTypeEnum type) {
        super(parent);
        this.type = type;
        initComposite(this);
    }

    protected void initComposite(Composite container) {
        // Two columns: the label spans both, then the source viewer and the "..." button share one
        // row.
        GridLayout gl = new GridLayout(2, false);

        gl.verticalSpacing = 0;
        container.setLayout(gl);

        Label l = new Label(container, SWT.NONE);
        l.setText(XPATH_QUERY_LABEL);
        l.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        SWTUtil.setBold(l);

        // The viewer starts on an empty document; the listener is attached only after this, so the
        // empty start writes nothing to the model.
        xpathQuerySourceViewer = new SourceViewer(container, null, SWT.BORDER);
        xpathQuerySourceViewer.setDocument(new Document(""));
        Designer designer = DesignerIDEHelper.getActiveDesigner();

        // With no active designer the viewer is configured without a root element; otherwise the
        // designer's root element is passed in.
        if (designer == null) {
            xpathQuerySourceViewer.configure(new XPathSourceViewerConfiguration((Element) null));
        } else {
            xpathQuerySourceViewer.configure(new XPathSourceViewerConfiguration(designer.getRootElement()));
        }
        xpathQuerySourceViewer.getTextWidget().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        xpathQuerySourceViewer.getTextWidget().setLineSpacing(2);
        xpathQuerySourceViewer.getTextWidget().setIndent(1);
        // Every change to the document, whether typed, set by updateComposite or set from the
        // builder dialog, copies the full text into the select attribute.
        xpathQuerySourceViewer.getDocument().addDocumentListener(new IDocumentListener() {

            public void documentAboutToBeChanged(DocumentEvent event) {
            }

            public void documentChanged(DocumentEvent event) {
                // Edits made before a model is attached are ignored.
                if (model == null) {
                    return;
                }
                // store the query as the select attribute
                String source = xpathQuerySourceViewer.getDocument().get();

                model.getElement().setAttribute("select", source);
                model.firePropertyChange();
            }
        });

        final Button b = new Button(container, SWT.PUSH);

        b.setText(" ... ");
        b.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        // Disabled when no designer is active at creation time; the click handler checks again
        // because the active designer can change later.
        if (designer == null) {
            b.setEnabled(false);
        }
        b.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                Designer designer = DesignerIDEHelper.getActiveDesigner();
                if (designer == null) {
                    return;
                }
                // The dialog edits a path model seeded with the current query; on OK its
                // expression replaces the document text, which fires the document listener and so
                // updates select.
                XPathModel pathModel = new NxXPathModel(designer.getRootElement(), xpathQuerySourceViewer.getDocument().get());
                XPathBuilderDialog builderDialog = new XPathBuilderDialog(b.getShell(), pathModel);

                if (builderDialog.open() == Window.OK) {
                    xpathQuerySourceViewer.getDocument().set(pathModel.getExpression());
                }
            }
        });

        // The hook runs between the query row and the combo row, so subclass widgets appear
        // between them.
        createHeaderCompositeHook(container);
        createAdvanceComposite(container);

    }


    /**
     * Lays out one row of three equal-width cells spanning both parent columns, each cell holding
     * a bold label and a narrow read-only combo.
     */
    protected void createAdvanceComposite(Composite parent) {

        Composite mainComposite = new Composite(parent, SWT.NONE);
        GridLayout mainGl = new GridLayout(3, true);
        mainGl.horizontalSpacing = 10;
        mainComposite.setLayout(mainGl);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        Composite debugComposite = new Composite(mainComposite, SWT.NONE);
        GridData layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        // The negative indent moves the Debug cell 10 pixels to the left.
        layoutData.horizontalIndent = -10;
        debugComposite.setLayoutData(layoutData);
        debugComposite.setLayout(new GridLayout(2, false));

        Label debugLabel = new Label(debugComposite, SWT.NONE);
        debugLabel.setText(DEBUG_LABEL);
        debugLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        SWTUtil.setBold(debugLabel);

        debugCombo = new Combo(debugComposite, SWT.READ_ONLY);
        GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
        gd.widthHint = 50;
        debugCombo.setLayoutData(gd);
        initComboValues(debugCombo);
        debugCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Choosing "true" writes debug="true"; choosing the empty item removes the
                // attribute instead of storing an empty value.
                String value = debugCombo.getText();
                // if text length is zero it is mean we should remove any
                // exist debug attribute
                if (value.length() == 0) {
                    model.getElement().removeAttribute("debug");
                } else {
                    model.getElement().setAttribute("debug", value);
                }
                // notify the model about the change
                model.firePropertyChange();

            }
        });

        // Only CLONE actions get the Deep cell; for any other type deepCombo stays null and the
        // row holds just the Debug and Must Exist cells.
        if (type == XModifyTypeEnum.CLONE) {
            Composite deepComposite = new Composite(mainComposite, SWT.NONE);
            deepComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
            deepComposite.setLayout(new GridLayout(2, false));

            Label deepLabel = new Label(deepComposite, SWT.NONE);
            deepLabel.setText(DEEP_LABEL);
            deepLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
            SWTUtil.setBold(deepLabel);
            deepCombo = new Combo(deepComposite, SWT.READ_ONLY);
            gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
            gd.widthHint = 50;

            deepCombo.setLayoutData(gd);
            initComboValues(deepCombo);
            deepCombo.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {
                    String value = deepCombo.getText();

                    // if text length is zero it is mean we should remove any
                    // exist deep attribute
                    if (value.length() == 0) {
                        model.getElement().removeAttribute("deep");
                    } else {
                        model.getElement().setAttribute("deep", value);
                    }
                    // notify the model about the change
                    model.firePropertyChange();

                }
            });
        }
        // The must-exist combo follows the same rule as debug: an empty choice removes mustExist,
        // otherwise the chosen text is written.
        Composite mustExistComposite = new Composite(mainComposite, SWT.NONE);

        mustExistComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        mustExistComposite.setLayout(new GridLayout(2, false));

        Label mustExistLabel = new Label(mustExistComposite, SWT.NONE);
        mustExistLabel.setText(MUST_EXIST_LABEL);
        mustExistLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        SWTUtil.setBold(mustExistLabel);
        mustExitCombo = new Combo(mustExistComposite, SWT.READ_ONLY);
        gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
        gd.widthHint = 50;
        mustExitCombo.setLayoutData(gd);
        initComboValues(mustExitCombo);
        mustExitCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                String value = mustExitCombo.getText();

                // if text length is zero it is mean we should remove any exist
                // mustExist attribute
                if (value.length() == 0) {
                    model.getElement().removeAttribute("mustExist");
                } else {
                    model.getElement().setAttribute("mustExist", value);
                }
                // notify the model about the change
                model.firePropertyChange();

            }
        });
    }

    /**
     * The empty third item stands for "not set"; the listeners map it to removing the attribute.
     * removeAll keeps repeated calls from adding duplicate items.
     */
    protected void initComboValues(Combo combo) {
        combo.removeAll();
        combo.add("true");
        combo.add("false");
        combo.add("");
    }

    /**
     * Subclasses override this to add widgets under the query row; the parent uses a two-column
     * grid.
     */
    protected void createHeaderCompositeHook(Composite parent) {
        // do nothing by default
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#validate()
     */
    public boolean validate() {
        // nothing to check by default
        errorMessage = null;
        // Subclasses run their own checks first and call this last, so a passing page clears any
        // earlier message.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#getErrorMessage()
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Verify that the value is either true or false.
     * 
     * @param value
     * @return true if the value is either true or false otherwise return false
     */
    protected boolean isBooleanValue(String value) {
        // The match is exact and case-sensitive: "TRUE" or " true" fail, as does null.
        if (value == null) {
            return false;
        }
        if (!value.equals("true") && !value.equals("false")) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#updateComposite()
     */
    public void updateComposite(AbstractModel model) {
        // A model that is not an XModifyModel fails here with a ClassCastException, unlike
        // setModel, which throws IllegalArgumentException.
        this.model = (XModifyModel) model;

        if (xpathQuerySourceViewer != null) {
            String source = this.model.getElement().getAttribute("select");

            // Setting the document fires the document listener, which writes select back and fires
            // a property change. For an element with no select attribute, DOM getAttribute returns
            // an empty string, so the viewer is cleared.
            xpathQuerySourceViewer.getDocument().set(source);
        }
        if ((debugCombo != null) && !debugCombo.isDisposed()) {
            String debugValue = this.model.getElement().getAttribute("debug");
            // Anything other than exactly "true" or "false", including a missing attribute, is
            // shown as the empty item; example: debug="yes" shows as empty.
            if (isBooleanValue(debugValue)) {
                debugCombo.setText(debugValue);
            } else {
                debugCombo.setText("");
            }

        }
        // Same mapping as debug, for the mustExist attribute.
        if ((mustExitCombo != null) && !mustExitCombo.isDisposed()) {
            String mustExist = this.model.getElement().getAttribute("mustExist");

            if (isBooleanValue(mustExist)) {
                mustExitCombo.setText(mustExist);
            } else {
                mustExitCombo.setText("");
            }
        }
        // deepCombo exists only for CLONE actions.
        if ((deepCombo != null) && !deepCombo.isDisposed()) {
            String deep = this.model.getElement().getAttribute("deep");
            if (isBooleanValue(deep)) {
                deepCombo.setText(deep);
            } else {

                deepCombo.setText("");
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#getCompositeType()
     */
    public CompositeTypeEnum getCompositeType() {
        return CompositeTypeEnum.XMODIFY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.AbstractMacroComposite#getModel()
     */
    public AbstractModel getModel() {
        return model;
    }

    /**
     * Only stores the model; unlike updateComposite it does not refresh any widget.
     */
    public void setModel(AbstractModel model) {
        if (!(model instanceof XModifyModel)) {
            throw new IllegalArgumentException("model should be XModifyModel");
        }
        this.model = (XModifyModel) model;
    }

}

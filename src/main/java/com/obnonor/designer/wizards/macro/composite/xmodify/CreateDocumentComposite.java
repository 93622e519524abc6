package com.obnonor.designer.wizards.macro.composite.xmodify;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class provides composite used by CreateDocument aciton.
 *
 */
public class CreateDocumentComposite extends AppendComposite {

    /** The Constant DOCUMENT_CONTENT_LABEL. */
    private static final String DOCUMENT_CONTENT_LABEL = "Document Content";

    /**
     * Creates the CreateDocumentComposite instance.
     *
     * @param parent the parent instance
     * @param type the operator type
     */
    public CreateDocumentComposite(Composite parent, XModifyTypeEnum type) {
        super(parent, type);
    }

    /**
     * Inits the composite.
     *
     * @param parent the container of this composite
     */
    @Override
    protected void initComposite(Composite parent) {
        // Does not call super.initComposite. Only a fixed label and the XML editor are built here,
        // and edits reach the model through the same source-change handling as the base class.
        parent.setLayout(new GridLayout());
        Label label = new Label(parent, SWT.NONE);
        label.setText(DOCUMENT_CONTENT_LABEL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        SWTUtil.setBold(label);

        createSourceViewer(parent);
    }
}

/*
 * Builder dialog that only hands its shell and model to XPathBuilderDialog.
 */
package com.obnonor.designer.xpath.w3c;

import org.eclipse.swt.widgets.Shell;

public class NxXPathBuilderDialog extends XPathBuilderDialog {

    public NxXPathBuilderDialog(Shell parentShell, XPathModel model) {
        super(parentShell, model);
    }

}

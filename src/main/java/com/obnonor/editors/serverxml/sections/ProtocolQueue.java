/*
 * Edits one protocol queue's drop policy, queue size and drop-logging interval in a form section,
 * with the queue chosen by a tag name that is passed to every parser call. setTagName should be
 * called before initialize or serializeFormToDOM, otherwise the empty default is passed.
 * createSectionBody must run before both of them, because it creates the widgets they read and
 * write.
 */
package com.obnonor.editors.serverxml.sections;

import com.obnonor.common.xml.ServerConfigurationParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

public class ProtocolQueue extends GenericSection {

    private Text _queueSize = null;
    private Text _dropyEvery = null;
    private CCombo _dropWhenFull = null;

    /**
     * This selects which queue in the document the section edits, and it stays empty until
     * setTagName is called.
     */
    private String _tagName = "";

    /**
     * @see GenericSection#createSectionBody(Composite)
     */
    @Override
    public void createSectionBody(Composite composite) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        _formToolkit.createLabel(composite, "Drop when full:");
        _dropWhenFull = new CCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
        _dropWhenFull.add("oldest");
        _dropWhenFull.add("newest");
        // The empty entry lets the user clear the drop policy from the read-only list.
        _dropWhenFull.add("");
        _dropWhenFull.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _formToolkit.adapt(_dropWhenFull);
        _dropWhenFull.addSelectionListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Queue size:");
        _queueSize = _formToolkit.createText(composite, "");
        _queueSize.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _queueSize.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Log every Nth dropped message:");
        _dropyEvery = _formToolkit.createText(composite, "");
        _dropyEvery.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _dropyEvery.addModifyListener(new GenericListener(this));
    }

    /**
     * @see com.obnonor.editors.core.GenericSection#initialize(Document)
     */
    @Override
    public void initialize(Document doc) {

        String dropWhenFull = ServerConfigurationParser.getProtocolQueuesDropWhenFull(doc, _tagName);
        _dropWhenFull.setText(dropWhenFull);

        String logEveryNDrop = ServerConfigurationParser.getProtocolQueuesLogEveryNDrop(doc, _tagName);
        _dropyEvery.setText(logEveryNDrop);

        String queueSize = ServerConfigurationParser.getProtocolQueuesSize(doc, _tagName);
        _queueSize.setText(queueSize);
    }

    /**
     * Serialization from the form
     */
    public void serializeFormToDOM(Document doc) {

        // All three values are written before any validation, so validateProtocolQueue sees the
        // complete set for this tag. validateProtocolQueues takes no tag and runs last, after this
        // single queue is done.
        ServerConfigurationParser.setProtocolQueuesDropWhenFull(doc, _tagName, _dropWhenFull.getText());
        ServerConfigurationParser.setProtocolQueuesLogEveryNDrop(doc, _tagName, _dropyEvery.getText());
        ServerConfigurationParser.setProtocolQueuesSize(doc, _tagName, _queueSize.getText());
        ServerConfigurationParser.validateProtocolQueue(doc, _tagName);
        ServerConfigurationParser.validateProtocolQueues(doc);
    }

    /**
     * This only stores the tag; the widgets keep their values until initialize runs again.
     */
    public void setTagName(String tagName) {
        _tagName = tagName;
    }

}

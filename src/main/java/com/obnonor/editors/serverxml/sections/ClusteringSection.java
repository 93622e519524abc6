/*
 * Builds an editor form section with two checkboxes and two text fields for clustering settings,
 * fills them from a server configuration DOM and writes them back. createSectionBody must run
 * first, because the widget fields stay null until it does. initialize then copies the values
 * ServerConfigurationParser returns into the widgets and records the starting state of both
 * checkboxes. serializeFormToDOM sets and then validates each text value, and writes a checkbox
 * flag only when that flag was on at load or is on now.
 */
package com.obnonor.editors.serverxml.sections;

import com.obnonor.common.xml.ServerConfigurationParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

public class ClusteringSection extends GenericSection {

    private Text _domainName = null;
    private Text _applicationName = null;
    private Button _clusteringEnabled = null;
    private Button _failoverEnabled = null;

    /**
     * These hold the checkbox states as loaded by initialize, and serializeFormToDOM uses them to
     * decide whether a flag must be written; both stay false if initialize never ran.
     */
    private boolean _initClusterEnabled;
    private boolean _initFailoverEnabled;

    /**
     * Creates form layout
     */
    @Override
    public void createSectionBody(Composite composite) {
        // The grid has two columns of unequal width, so each label sits in the first column and
        // its horizontally filled text field in the second.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        _clusteringEnabled = createCheckBox(composite, "Enable Clustering");
        _clusteringEnabled.addSelectionListener(new GenericListener(this));

        _failoverEnabled = createCheckBox(composite, "Enable Failover");
        _failoverEnabled.addSelectionListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Domain name:");
        _domainName = _formToolkit.createText(composite, "");
        _domainName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _domainName.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Application name:");
        _applicationName = _formToolkit.createText(composite, "");
        _applicationName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _applicationName.addModifyListener(new GenericListener(this));
    }

    /**
     * @see com.obnonor.editors.core.GenericSection#initialize(Document)
     */
    @Override
    public void initialize(Document doc) {

        boolean clusterEnabled = ServerConfigurationParser.getClusteringEnabled(doc);
        _clusteringEnabled.setSelection(clusterEnabled);
        _initClusterEnabled = clusterEnabled;

        boolean failoverEnabled = ServerConfigurationParser.getClusteringFailoverEnabled(doc);
        _failoverEnabled.setSelection(failoverEnabled);
        _initFailoverEnabled = failoverEnabled;

        String domainName = ServerConfigurationParser.getClusteringDomainName(doc);
        _domainName.setText(domainName);

        String applicationName = ServerConfigurationParser.getClusteringApplicationName(doc);
        _applicationName.setText(applicationName);
    }

    /**
     * Serialization from the form
     */
    public void serializeFormToDOM(Document doc) {
        ServerConfigurationParser.setClusteringDomainName(doc, _domainName.getText());
        ServerConfigurationParser.validateClusteringDomainName(doc);

        ServerConfigurationParser.setClusteringApplicationName(doc, _applicationName.getText());
        ServerConfigurationParser.validateClusteringApplicationName(doc);

        // The write is skipped when clustering was off at load and is still off, so the document
        // is left untouched. For example, loaded false and left unchecked makes no call, while
        // loaded true and then unchecked calls setClusteringEnabled(doc, false).
        if (_initClusterEnabled || _clusteringEnabled.getSelection()) {
            ServerConfigurationParser.setClusteringEnabled(doc, _clusteringEnabled.getSelection());
        }

        // Failover follows the same rule, judged on its own state and independently of the
        // clustering flag.
        if (_initFailoverEnabled || _failoverEnabled.getSelection()) {
            ServerConfigurationParser.setClusteringFailoverEnabled(doc, _failoverEnabled.getSelection());
        }
    }

}

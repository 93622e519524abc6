/*
 * Presents a form section for the sizing and statistics settings of one named resource pool, which
 * is chosen by _resourceName. createSectionBody builds five text fields and a checkbox, which stay
 * null until it runs. initialize copies the parser's values for that resource into the widgets.
 * serializeFormToDOM writes each value back, follows each write with its own validate call, and
 * then validates the pool configuration and the resource pool as a whole. setResourceName should
 * be called before initialize and serializeFormToDOM, since both pass _resourceName to every
 * parser call.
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

public class ResourcePoolSection extends GenericSection {

    private Text _maximumSize = null;
    private Text _minimumSize = null;
    private Text _adjustmentInterval = null;
    private Text _shrinkPercentage = null;
    private Text _historySize = null;
    private Button _logStatisticsAtIntevals = null;
    /**
     * This is the key passed to every parser call to pick the pool, and it stays empty until
     * setResourceName is called.
     */
    private String _resourceName = "";

    /**
     * @see GenericSection#createSectionBody(Composite)
     */
    @Override
    public void createSectionBody(Composite composite) {
        // The grid has two columns of unequal width: labels go on the left and horizontally filled
        // text fields on the right, in the order they are created below.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        _formToolkit.createLabel(composite, "Maximum size:");
        _maximumSize = _formToolkit.createText(composite, "");
        _maximumSize.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _maximumSize.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Minimum size:");
        _minimumSize = _formToolkit.createText(composite, "");
        _minimumSize.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _minimumSize.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Adjustment interval:");
        _adjustmentInterval = _formToolkit.createText(composite, "");
        _adjustmentInterval.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _adjustmentInterval.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Shrink percentage:");
        _shrinkPercentage = _formToolkit.createText(composite, "");
        _shrinkPercentage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _shrinkPercentage.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "History size:");
        _historySize = _formToolkit.createText(composite, "");
        _historySize.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _historySize.addModifyListener(new GenericListener(this));

        // The checkbox is created last, so it comes after the five text rows in the grid.
        _logStatisticsAtIntevals = createCheckBox(composite, "Log statistics at interval");
        _logStatisticsAtIntevals.addSelectionListener(new GenericListener(this));
    }

    /**
     * @see com.obnonor.editors.core.GenericSection#initialize(Document)
     */
    @Override
    public void initialize(Document doc) {

        // This flag is read here as a boolean, but serializeFormToDOM writes it back as a string.
        boolean logStatistics = ServerConfigurationParser.getPoolConfigurationLogStatistics(doc, _resourceName);
        _logStatisticsAtIntevals.setSelection(logStatistics);

        String maxSize = ServerConfigurationParser.getPoolConfigurationMaxSize(doc, _resourceName);
        _maximumSize.setText(maxSize);

        String minSize = ServerConfigurationParser.getPoolConfigurationMinSize(doc, _resourceName);
        _minimumSize.setText(minSize);

        String adjustmentInterval = ServerConfigurationParser.getPoolConfigurationAdjustmentInterval(doc, _resourceName);
        _adjustmentInterval.setText(adjustmentInterval);

        String shrinkPercentage = ServerConfigurationParser.getPoolConfigurationShrinkPercentage(doc, _resourceName);
        _shrinkPercentage.setText(shrinkPercentage);

        String historySize = ServerConfigurationParser.getPoolConfigurationHistorySize(doc, _resourceName);
        _historySize.setText(historySize);
    }

    /**
     * Serialization from the form
     */
    public void serializeFormToDOM(Document doc) {

        // An unchecked box maps to an empty string, not "false". Checked passes (doc, name,
        // "true") to setPoolConfigurationLogStatistics, and unchecked passes (doc, name, "").
        String logStatsAtInterval = _logStatisticsAtIntevals.getSelection() ? "true" : "";
        ServerConfigurationParser.setPoolConfigurationLogStatistics(doc, _resourceName, logStatsAtInterval);
        ServerConfigurationParser.validatePoolConfigurationLogStatistics(doc, _resourceName);


        // Text is passed exactly as typed, with no parsing here, so "10" and "abc" both reach the
        // setter unchanged. Each setter is followed straight away by the validate call for the
        // same field, so a field is validated before the next one is written.
        ServerConfigurationParser.setPoolConfigurationMaxSize(doc, _resourceName, _maximumSize.getText());
        ServerConfigurationParser.validatePoolConfigurationMaxSize(doc, _resourceName);


        ServerConfigurationParser.setPoolConfigurationMinSize(doc, _resourceName, _minimumSize.getText());
        ServerConfigurationParser.validatePoolConfigurationMinSize(doc, _resourceName);


        ServerConfigurationParser.setPoolConfigurationAdjustmentInterval(doc, _resourceName, _adjustmentInterval.getText());
        ServerConfigurationParser.validatePoolConfigurationAdjustmentInterval(doc, _resourceName);


        ServerConfigurationParser.setPoolConfigurationShrinkPercentage(doc, _resourceName, _shrinkPercentage.getText());
        ServerConfigurationParser.validatePoolConfigurationShrinkPercentage(doc, _resourceName);

        ServerConfigurationParser.setPoolConfigurationHistorySize(doc, _resourceName, _historySize.getText());
        ServerConfigurationParser.validatePoolConfigurationHistorySize(doc, _resourceName);

        // The two broader calls come last so they see every field written above. The first takes
        // this resource's name, and the second takes only the document.
        ServerConfigurationParser.validatePoolConfiguration(doc, _resourceName);
        ServerConfigurationParser.validateResourcePool(doc);
    }

    /**
     * This only stores the name; the widgets keep their current values until initialize runs
     * again.
     */
    public void setResourceName(String resourceName) {
        _resourceName = resourceName;
    }

}

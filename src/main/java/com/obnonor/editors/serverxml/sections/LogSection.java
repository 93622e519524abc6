/*
 * Provides the form section for logging settings: a read-only drop-down for the error level, text
 * fields for the date/time and message formats, and a checkbox for console output.
 * createSectionBody builds the widgets, which stay null until it runs, so it must run before
 * initialize and serializeFormToDOM. initialize reads each value from the DOM through
 * ServerConfigurationParser. serializeFormToDOM writes the values back and then runs element-level
 * validation calls.
 */
package com.obnonor.editors.serverxml.sections;

import com.obnonor.common.xml.ServerConfigurationParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

public class LogSection extends GenericSection {

    private Text _timeFormat = null;
    private Text _messageFormat = null;
    private Button _consoleConsumer = null;
    private CCombo _errorLevel = null;

    /**
     * @see GenericSection#createSectionBody(Composite)
     */
    @Override
    public void createSectionBody(Composite composite) {
        // Label and control pairs fill the two-column grid row by row, so the order in which the
        // widgets are created sets their order on screen.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        _formToolkit.createLabel(composite, "Error level:");
        // READ_ONLY limits the user to the listed levels, and the trailing empty entry lets the
        // level be cleared to a blank string.
        _errorLevel = new CCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
        _errorLevel.add("debug");
        _errorLevel.add("info");
        _errorLevel.add("error");
        _errorLevel.add("exception");
        _errorLevel.add("");
        _errorLevel.addSelectionListener(new GenericListener(this));
        _errorLevel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The combo is created directly rather than through the toolkit, so adapting it gives it
        // the toolkit's look.
        _formToolkit.adapt(_errorLevel);

        _formToolkit.createLabel(composite, "Date / Time format:");
        _timeFormat = _formToolkit.createText(composite, "");
        _timeFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _timeFormat.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(composite, "Message Format:");
        _messageFormat = _formToolkit.createText(composite, "");
        _messageFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _messageFormat.addModifyListener(new GenericListener(this));

        _consoleConsumer = createCheckBox(composite, "Display messages in console");
        _consoleConsumer.addSelectionListener(new GenericListener(this));
    }

    /**
     * @see com.obnonor.editors.core.GenericSection#initialize(Document)
     */
    @Override
    public void initialize(Document doc) {

        String errorLevel = ServerConfigurationParser.getLogErrorLevel(doc);
        // setText is used instead of selecting a list index, so the combo shows whatever string
        // the parser returns.
        _errorLevel.setText(errorLevel);

        boolean consoleConsumer = ServerConfigurationParser.isConsoleLogConsumerEnabled(doc);
        _consoleConsumer.setSelection(consoleConsumer);

        String messageFormat = ServerConfigurationParser.getLogMessageFormat(doc);
        _messageFormat.setText(messageFormat);

        String timeFormat = ServerConfigurationParser.getLogDateFormat(doc);
        _timeFormat.setText(timeFormat);
    }

    /**
     * Serialization from the form
     */
    public void serializeFormToDOM(Document doc) {

        // Unlike the two format fields below, the error level and the console flag are written
        // without a validate call after them.
        ServerConfigurationParser.setLogErrorLevel(doc, _errorLevel.getText());

        ServerConfigurationParser.setConsoleLogConsumerEnabled(doc, _consoleConsumer.getSelection());
        ServerConfigurationParser.setLogDateFormat(doc, _timeFormat.getText());
        ServerConfigurationParser.validateLogDateFormat(doc);

        ServerConfigurationParser.setLogMessageFormat(doc, _messageFormat.getText());
        ServerConfigurationParser.validateLogMessageFormat(doc);
        
        // These calls run only after every field above has been written, so they see the final
        // values of the consumer and format entries.
        ServerConfigurationParser.validateLogConsumersElement(doc);
        ServerConfigurationParser.validateLogOutputFormatElement(doc);
        ServerConfigurationParser.validateLogConfigurationElement(doc);
    }
}

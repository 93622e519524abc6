/*
 * Edits the general fields of a plugin manifest. createSectionBody builds a two-column form of
 * labelled text fields. initialize copies values that PluginManifestParser reads from a DOM
 * document into those fields, and serializeFormToDOM writes the field texts back through the
 * matching setters. createSectionBody must run first, because the fields stay null until then and
 * the other two methods use them directly. Every field carries a GenericListener bound to this
 * section, so edits reach the section through it.
 */
package com.obnonor.plugin.editors.sections;

import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

/**
 * Builds the general information section that exists within
 * the plugin manifest.
 */
public class GeneralInformationSection extends GenericSection {

    /**
     * Each of these is created in createSectionBody and is null before that method runs.
     */
    private Text _providerName = null;
    private Text _author = null;
    private Text _description = null;
    private Text _version = null;
    private Text _namespace = null;
    private Text _namespacePrefix = null;
    private Text _pluginClass = null;

    /**
     * Creates the body of the section.
     *
     * @param parent
     */
    public void createSectionBody(Composite parent) {
        GridLayout gridLayout = new GridLayout();

        // Two columns put each label beside its field. With unequal widths the label column keeps
        // its own width while the fields stretch across the rest.
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = false;

        parent.setLayout(gridLayout);

        // Rows appear in creation order: plugin class, namespace, prefix, provider, author,
        // version, then description.
        _formToolkit.createLabel(parent, "Plugin Class:");
        _pluginClass = _formToolkit.createText(parent, "");
        _pluginClass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _pluginClass.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(parent, "Plugin Namespace:");
        _namespace = _formToolkit.createText(parent, "");
        _namespace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _namespace.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(parent, "Namespace Prefix:");
        _namespacePrefix = _formToolkit.createText(parent, "");
        _namespacePrefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _namespacePrefix.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(parent, "Provider Name:");
        _providerName = _formToolkit.createText(parent, "");
        _providerName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _providerName.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(parent, "Author:");
        _author = _formToolkit.createText(parent, "");
        _author.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _author.addModifyListener(new GenericListener(this));

        _formToolkit.createLabel(parent, "Version:");
        _version = _formToolkit.createText(parent, "");
        _version.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _version.addModifyListener(new GenericListener(this));

        Label descLabel = _formToolkit.createLabel(parent, "Description:");
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning both columns puts the description label on its own row, and the multi-line
        // field below it spans both columns as well.
        gridData.horizontalSpan = 2;
        descLabel.setLayoutData(gridData);

        _description = _formToolkit.createText(parent, "", SWT.MULTI);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        // A height hint of 60 pixels gives the multi-line field room for more than one line of
        // text.
        gridData.heightHint = 60;
        gridData.horizontalSpan = 2;
        _description.setLayoutData(gridData);
        _description.addModifyListener(new GenericListener(this));
    }

    /**
     * Initializes the section.
     *
     * @param document
     */
    public void initialize(Document document) {
        // Text.setText sends a modify event, so each GenericListener also fires while the form is
        // being filled from the document, not only when the user types.
        _pluginClass.setText(PluginManifestParser.getPluginClass(document));
        _providerName.setText(PluginManifestParser.getProviderName(document));
        _author.setText(PluginManifestParser.getAuthor(document));
        _description.setText(PluginManifestParser.getDescription(document));
        _version.setText(PluginManifestParser.getVersion(document));
        _namespace.setText(PluginManifestParser.getNamespace(document));
        _namespacePrefix.setText(PluginManifestParser.getNamespacePrefix(document));
    }

    /**
     * Serializes form data to XML.
     *
     * @param document
     */
    public void serializeFormToDOM(Document document) {
        // All seven fields are written back on each call, whether or not they were edited,
        // covering the same manifest values that initialize reads.
        PluginManifestParser.setPluginClass(document, _pluginClass.getText());
        PluginManifestParser.setProviderName(document, _providerName.getText());
        PluginManifestParser.setAuthor(document, _author.getText());
        PluginManifestParser.setDescription(document, _description.getText());
        PluginManifestParser.setVersion(document, _version.getText());
        PluginManifestParser.setNamespace(document, _namespace.getText());
        PluginManifestParser.setNamespacePrefix(document, _namespacePrefix.getText());
    }
}

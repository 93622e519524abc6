/*
 * Fills a section with one hyperlink per plugin element kind. Each link is built by the inherited
 * createHyperlink from a label constant, the same image, an identifier string and one shared
 * action.
 */
package com.obnonor.plugin.editors.sections;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.editors.core.HyperLinkSection;
import com.obnonor.plugin.actions.PluginElementAction;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Presents hyperlinks to create various bridge objects.
 */
public class ElementCreationSection extends HyperLinkSection {

    /**
     * These are the labels handed to createHyperlink below, so changing a constant changes that
     * link.
     */
    public static final String COMPOSITE_PLUGIN_NAME = "Composite Plugin";
    public static final String CONTAINER_PLUGIN_NAME = "Container Bridge Object";
    public static final String LAYOUT_PLUGIN_NAME = "Layout Bridge Object";
    public static final String SIMPLE_PLUGIN_NAME = "Simple Client Bridge Object";
    public static final String SWING_PLUGIN_NAME = "Swing Bridge Object";

    /**
     * Creates the body of the section.
     *
     * @param composite
     */
    public void createSectionBody(Composite composite) {
        composite.setLayout(new GridLayout());

        // One action instance serves all five hyperlinks; the identifier string passed with each
        // call is what tells them apart.
        PluginElementAction action = new PluginElementAction();

        createHyperlink(composite, COMPOSITE_PLUGIN_NAME, ObnonorImages._newMCO, "com.obnonor.plugin.actions.CompositePlugin", action);
        createHyperlink(composite, CONTAINER_PLUGIN_NAME, ObnonorImages._newMCO, "com.obnonor.plugin.actions.AwtBridge", action);
        createHyperlink(composite, LAYOUT_PLUGIN_NAME, ObnonorImages._newMCO, "com.obnonor.plugin.actions.LayoutPlugin", action);
        createHyperlink(composite, SIMPLE_PLUGIN_NAME, ObnonorImages._newMCO, "com.obnonor.plugin.actions.ClientBridge", action);
        createHyperlink(composite, SWING_PLUGIN_NAME, ObnonorImages._newMCO, "com.obnonor.plugin.actions.SwindBridge", action);
    }
}

package com.obnonor.client.bridges.svg;

import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.client.tags.AttributeConverter;
import com.obnonor.client.tags.ContainerBridge;
import com.obnonor.client.tags.LayoutBridge;
import com.obnonor.xml.Element;

/**
 * This class is the bridge to the SVG layout
 */
public class SvgLayoutBridge extends LayoutBridge {

    private static final String LOCATION_ATTRIBUTE = "location";

    /**
     * Inherited. Overridden. Sets no layout manager.
     */
    protected void createLayoutManager () {
        // A null layout manager means children are not arranged automatically.
        setLayoutManager(null);
    }


    /**
     * Inherited. Overridden. Return the container bridge child location
     * as a percentage.
     */
    public Object getConstraintForChild (ContainerBridge child) {
        // The child's location attribute becomes the constraint, wrapped as a Float holding the
        // percentage from AttributeConverter.toPercentage.
        Element el = child.getElement();
        String locationStr = el.getAttribute(LOCATION_ATTRIBUTE);
        try {
            return new Float(AttributeConverter.toPercentage(locationStr));

        } catch (Exception e) {
            // A missing or unparsable location is reported and the method returns null rather than
            // throwing.
            reportInvalidXmlException(LOCATION_ATTRIBUTE, locationStr, el, e);
            return null;
        }
    }

}

/*
 * Adds no views of its own: the initial layout comes entirely from the inherited data binding
 * perspective, published under this ID.
 */
package com.obnonor.data.request.perspective;

import com.obnonor.data.perspective.DataBindingPerspective;

import org.eclipse.ui.IPageLayout;

public class DataServicesPerspective extends DataBindingPerspective {
    public static final String ID = "com.obnonor.data.request.perspective.DataServicesPerspective";

    @Override
    public void createInitialLayout(IPageLayout layout) {
        super.createInitialLayout(layout);
    }
}

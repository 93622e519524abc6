/*
 * Builds the side bar fields of a new page in a three-column grid on a given composite: a width
 * text, a west/east position choice, and a xal file text with a browse button. The widgets go into
 * inherited fields, and the inherited toolkit must be set before createSectionBody runs.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.editors.ref.util.RefHelp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SideBarSection extends com.obnonor.editors.ref.section.page.SideBarSection {
     
	protected NewPageModel model = null;
	
	public void setModel(NewPageModel model) {
		this.model = model;
	}
	
	public void createSectionBody(Composite parent) {
		// The given composite itself serves as the section, so no separate section widget is
		// created.
		section = parent;
		
		section.setLayout(new GridLayout(3, false));
        
        _formToolkit.paintBordersFor(section);

        _formToolkit.createLabel(section, "Width:");
        
        sideWidthText = _formToolkit.createText(section, "");
        sideWidthText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Empty labels fill the third column so that each label and field pair starts a new row.
        _formToolkit.createLabel(section, "");

        _formToolkit.createLabel(section, "Position:");
        // Read-only, so the position can only be one of the two values added below.
        sideBarPosition = new CCombo(section, SWT.BORDER | SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
        sideBarPosition.add("west");
        sideBarPosition.add("east");
        sideBarPosition.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _formToolkit.adapt(sideBarPosition);
        _formToolkit.createLabel(section, "");

        _formToolkit.createLabel(section, "Xal File:");

        xalFileNameText = _formToolkit.createText(section, "");
        xalFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button xalFileButton = _formToolkit.createButton(section, "Browse...", SWT.NONE);
        xalFileButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(
                    SelectionEvent event) {

            }

            public void widgetSelected(SelectionEvent e) {
                // The xal file text and the parent form page are passed to the browse helper
                // together with a xal extension filter.
                RefHelp.browseApplicationURLWebAppPath(xalFileNameText, _parentFormPage, new String[] { "xal" },
                        "Select a xal file.", "Select a xal file", "Select a xal file");

            }
        });
	}
}

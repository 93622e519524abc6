/*
 * Fills the size pulldown with three shared actions from FormatterActions that give components the
 * same width, the same height, or both.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Menu;

public class FormattingSizeAction extends FormattingAction {
    
    /**
     * Constructor for FormattingSizeAction
     */
    public FormattingSizeAction() {
        super();
    }
    
    /**
     * Filled at indices 0 to 2, matching the order of the calls.
     */
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentSizeSameWidthAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentSizeSameHeightAction).fill(menu, 1);
        new ActionContributionItem(FormatterActions._componentSizeSameBothAction).fill(menu, 2);
    }
    
}

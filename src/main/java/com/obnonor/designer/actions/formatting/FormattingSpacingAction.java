/*
 * Fills the spacing pulldown with two shared actions from FormatterActions that space components
 * evenly, horizontally or vertically.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Menu;

public class FormattingSpacingAction extends FormattingAction {
    
    /**
     * Constructor for FormattingSpacingAction
     */
    public FormattingSpacingAction() {
        super();
    }
    
    /**
     * Indices 0 and 1 follow the order of the calls.
     */
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentSpaceEvenlyHorizontallyAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentSpaceEvenlyVerticallyAction).fill(menu, 1);
    }
    
}

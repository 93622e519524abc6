/*
 * Fills the border style pulldown with six shared actions from FormatterActions (none, solid,
 * groove, ridge, outset and inset) at indices 0 to 5 in that order.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Menu;

public class FormattingBorderStyleAction extends FormattingAction {
    
    /**
     * Constructor for FormattingBorderStyleAction
     */
    public FormattingBorderStyleAction() {
        super();
    }
    
    /**
     * getMenu builds a new menu on each call, so each opening wraps the same action objects in new
     * contribution items.
     */
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentBorderStyleNoneAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentBorderStyleSolidAction).fill(menu, 1);
        new ActionContributionItem(FormatterActions._componentBorderStyleGrooveAction).fill(menu, 2);
        new ActionContributionItem(FormatterActions._componentBorderStyleRidgeAction).fill(menu, 3);
        new ActionContributionItem(FormatterActions._componentBorderStyleOutsetAction).fill(menu, 4);
        new ActionContributionItem(FormatterActions._componentBorderStyleInsetAction).fill(menu, 5);
    }
    
}

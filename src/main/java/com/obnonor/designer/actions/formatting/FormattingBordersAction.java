/*
 * Fills the borders pulldown with six shared border actions from FormatterActions: all, none, then
 * left, right, top and bottom, at indices 0 to 5 with no separator.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Menu;

public class FormattingBordersAction extends FormattingAction {
    
    /**
     * Constructor for FormattingBordersAction
     */
    public FormattingBordersAction() {
        super();
    }
    
    /**
     * The actions are static fields, so any state they hold is shared by every menu built here.
     */
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentSetBorderAllAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentSetBorderNoneAction).fill(menu, 1);
        new ActionContributionItem(FormatterActions._componentSetBorderLeftAction).fill(menu, 2);
        new ActionContributionItem(FormatterActions._componentSetBorderRightAction).fill(menu, 3);
        new ActionContributionItem(FormatterActions._componentSetBorderTopAction).fill(menu, 4);
        new ActionContributionItem(FormatterActions._componentSetBorderBottomAction).fill(menu, 5);
    }
    
}

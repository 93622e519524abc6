/*
 * Fills the text placement pulldown with the three horizontal text-align actions from
 * FormatterActions, a separator, then the three vertical ones.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FormattingTextPlacementAction extends FormattingAction {
    
    /**
     * Constructor for FormattingTextPlacementAction
     */
    public FormattingTextPlacementAction() {
        super();
    }
    
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentTextAlignLeftAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentTextAlignHCenterAction).fill(menu, 1);
        new ActionContributionItem(FormatterActions._componentTextAlignRightAction).fill(menu, 2);
        // The separator takes index 3, so the vertical items are filled at 4, 5 and 6; changing
        // this item means shifting those indices by one.
        new MenuItem(menu, SWT.SEPARATOR);
        new ActionContributionItem(FormatterActions._componentTextAlignTopAction).fill(menu, 4);
        new ActionContributionItem(FormatterActions._componentTextAlignVCenterAction).fill(menu, 5);
        new ActionContributionItem(FormatterActions._componentTextAlignBottomAction).fill(menu, 6);
    }
    
}

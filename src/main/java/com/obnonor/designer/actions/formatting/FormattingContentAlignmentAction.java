/*
 * Fills the content alignment pulldown with the three horizontal justify actions from
 * FormatterActions, a separator, then the three vertical ones.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FormattingContentAlignmentAction extends FormattingAction {
    
    /**
     * Constructor for FormattingContentAlignmentAction
     */
    public FormattingContentAlignmentAction() {
        super();
    }
    
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentJustifyLeftAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentJustifyHCenterAction).fill(menu, 1);
        new ActionContributionItem(FormatterActions._componentJustifyRightAction).fill(menu, 2);
        // The separator takes index 3, so the vertical items are filled at 4, 5 and 6; removing it
        // would need those indices shifted down by one.
        new MenuItem(menu, SWT.SEPARATOR);
        new ActionContributionItem(FormatterActions._componentJustifyTopAction).fill(menu, 4);
        new ActionContributionItem(FormatterActions._componentJustifyVCenterAction).fill(menu, 5);
        new ActionContributionItem(FormatterActions._componentJustifyBottomAction).fill(menu, 6);
    }
    
}

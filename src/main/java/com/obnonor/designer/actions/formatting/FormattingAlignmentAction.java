/*
 * Fills the alignment pulldown with four shared component-alignment actions from FormatterActions:
 * left and right, then a separator, then top and bottom.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FormattingAlignmentAction extends FormattingAction {
    
    /**
     * Constructor for FormattingAlignmentAction
     */
    public FormattingAlignmentAction() {
        super();
    }
    
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentAlignLeftAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentAlignRightAction).fill(menu, 1);
        // The separator takes index 2, so the items after it are filled at 3 and 4.
        new MenuItem(menu, SWT.SEPARATOR);
        new ActionContributionItem(FormatterActions._componentAlignTopAction).fill(menu, 3);
        new ActionContributionItem(FormatterActions._componentAlignBottomAction).fill(menu, 4);
    }
    
}

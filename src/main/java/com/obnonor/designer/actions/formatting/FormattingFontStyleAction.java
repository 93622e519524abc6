/*
 * Fills the font style pulldown with four shared actions from FormatterActions: normal, bold,
 * italic and underline, at indices 0 to 3.
 */
package com.obnonor.designer.actions.formatting;

import com.obnonor.designer.actions.FormatterActions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Menu;

public class FormattingFontStyleAction extends FormattingAction {
    
    /**
     * Constructor for FormattingFontStyleAction
     */
    public FormattingFontStyleAction() {
        super();
    }
    
    /**
     * Each call wraps the same static action objects in new contribution items.
     */
    protected void addMenus(Menu menu) {
        new ActionContributionItem(FormatterActions._componentFontNormalAction).fill(menu, 0);
        new ActionContributionItem(FormatterActions._componentFontBoldAction).fill(menu, 1);
        new ActionContributionItem(FormatterActions._componentFontItalicAction).fill(menu, 2);
        new ActionContributionItem(FormatterActions._componentFontUnderlineAction).fill(menu, 3);
    }
    
}

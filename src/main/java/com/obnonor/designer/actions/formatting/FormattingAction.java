package com.obnonor.designer.actions.formatting;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Pulldown delegate whose menu content comes from addMenus, on the toolbar and, as the action's
 * menu creator, in the context menu; run and the selection callbacks do nothing.
 */
@SuppressWarnings("restriction")
public class FormattingAction implements IObjectActionDelegate, IWorkbenchWindowPulldownDelegate2, IMenuCreator {
    
    /**
     * Constructor for FormattingAction
     */
    public FormattingAction() {
        super();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Do Nothing
    }
    
    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }
    
    /**
     * Each call builds a fresh menu and lets the subclass fill it.
     */
    public Menu getMenu(Menu parent) {
        Menu menu = new Menu(parent);
        addMenus(menu);
        return menu;
    }

    public Menu getMenu(Control parent) {
        Menu menu = new Menu(parent);
        addMenus(menu);
        return menu;
    }
    
    /**
     * Subclasses add their items here; the base adds none, giving an empty menu.
     */
    protected void addMenus(Menu menu) {
    }

    /**
     * In a context menu the pulldown's submenu comes from the action's menu creator: this delegate.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        action.setMenuCreator(this);
    }
    
}

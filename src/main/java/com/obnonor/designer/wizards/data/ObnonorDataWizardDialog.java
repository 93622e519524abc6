/*
 * Runs a chain of wizards in one dialog, where a page of one wizard can lead to a page owned by
 * another. The dialog keeps a stack of entered wizards (nestedWizards) and a parallel list of
 * pages to resume (nestedWizardPages). nextPressed and backPressed store the resume page or the
 * page being left before switching. setWizard, which the superclass invokes when a shown page
 * belongs to a different wizard, uses these pages and the pathWizards history to push or pop stack
 * entries. updateButtons keeps Finish off while an outer wizard still has a page to resume. Finish
 * runs performFinish on the selected wizards, innermost first, then disposes every wizard created.
 */
package com.obnonor.designer.wizards.data;

import com.obnonor.common.utils.NoProgressWizardDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * This class aims to open the specified wizard in a wizard dialog.In the
 * mean time, it will also decide whether the next button or finish button
 * should be enabled, which based on the path want to go through.
 */
public class ObnonorDataWizardDialog extends NoProgressWizardDialog {
    /**
     * Every wizard ever set on the dialog, without duplicates; finishPressed disposes each one.
     */
    protected ArrayList<IWizard> createdWizards;
    /**
     * Stack of entered wizards, with the first wizard at index 0.
     */
    protected ArrayList<IWizard> nestedWizards;
    /**
     * Parallel to nestedWizards: index 0 holds the first wizard's starting page. Each later entry
     * holds the page of the enclosing wizard to resume once that nested wizard ends, or null when
     * there is none.
     */
    protected ArrayList<IWizardPage> nestedWizardPages;
    /**
     * Wizards entered by Next, in order; backing out of a wizard removes its entry, so
     * finishPressed finishes only wizards on the route taken.
     */
    protected ArrayList<IWizard> selectedWizards;
    /**
     * Route history searched by getPathIndex; only entries after the last occurrence of
     * firstWizard are matched.
     */
    protected ArrayList<IWizard> pathWizards;

    /**
     * Wizard that was set while no page was showing.
     */
    protected IWizard firstWizard;
    /**
     * Page the current wizard would show after its current page, captured by nextPressed before
     * switching so a newly entered wizard knows where to return; backPressed clears it.
     */
    protected IWizardPage parentWizardNextPage;
    /**
     * Page left by backPressed, null after nextPressed; setWizard uses it to tell a backward
     * switch from a forward one.
     */
    protected IWizardPage currentWizardPage;
    
    public ObnonorDataWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
        this.setHelpAvailable(false);
    }
    
    /**
     * The lists are created on first call because the superclass constructor can call this method;
     * a field initializer would run later and wipe the first entry.
     */
    protected void setWizard(IWizard newWizard) {
        if (createdWizards == null) {
            createdWizards = new ArrayList<IWizard>();
        }
        if (nestedWizards == null) {
        	nestedWizards = new ArrayList<IWizard>();
        }
        if (nestedWizardPages == null) {
        	nestedWizardPages = new ArrayList<IWizardPage>();
        }
        if (selectedWizards == null) {
        	selectedWizards = new ArrayList<IWizard>();
        }
        if (pathWizards == null) {
        	pathWizards = new ArrayList<IWizard>();
        }
        
        // A wizard seen for the first time is pushed with the parent's resume page; only the first
        // one, set before any page shows, also starts the selected and path lists.
        if (!createdWizards.contains(newWizard)) {
            createdWizards.add(newWizard);           
            nestedWizards.add(newWizard);
            if (getCurrentPage() == null){
            	firstWizard = newWizard;
            	nestedWizardPages.add(newWizard.getStartingPage());
            	selectedWizards.add(newWizard);
                pathWizards.add(newWizard);
            } else {
                nestedWizardPages.add(parentWizardNextPage);
            }
        } else {
        	// Returning to a known wizard: the path positions of the stack top and of the target
        	// decide how far to push or pop.
        	int stackSize = nestedWizards.size();
            if (stackSize >= 2) {
                 IWizard anWizard = nestedWizards.get(stackSize - 1);
                 int stackIndex = getPathIndex(anWizard);
                 int pathIndex = getPathIndex(newWizard);
                 if (pathIndex == -1) { //If using the path stack, the new wizard haven't been added
                     nestedWizards.add(newWizard);
                     nestedWizardPages.add(parentWizardNextPage);                                         
                 } else if (stackIndex < pathIndex) {
                     nestedWizardPages.add(currentWizardPage); //The current wizard should be added to the stack. So the currentWizardPage should be added to the page list. The parentNextPage can be null.
                     for(int i = stackIndex + 1; i < pathIndex; i++) {
                         nestedWizardPages.add(null); //Wizards through which we pass are added, but we don't know their select pages .
                     }
                     for(int k = stackIndex + 1; k <= pathIndex; k++) {
                         IWizard aWizard = pathWizards.get(k);
                         nestedWizards.add(aWizard); //Adding the next wizard to the next wizard stack
                     }
                 } else if (stackIndex > pathIndex) {
                	 int thisStackIndex = stackSize - 1;
	                 for(int k = stackIndex - pathIndex;k > 0;k--){
	                	 nestedWizards.remove(thisStackIndex);
	                	 nestedWizardPages.remove(thisStackIndex);
	                	 thisStackIndex --;
	                 }
                 }                  
            } else {
                 // Only the first wizard is stacked. After a forward move the target is pushed as
                 // new; after a backward move the last route entry is dropped before the path
                 // positions are compared.
                 if (currentWizardPage == null) {
                      nestedWizards.add(newWizard);
                      nestedWizardPages.add(parentWizardNextPage);
                 } else {
                      IWizard oldWizard = nestedWizards.get(stackSize - 1);
                      int pathSize = pathWizards.size();
                      pathWizards.remove(pathSize-1);
                      int stackIndex = getPathIndex(oldWizard);
                      int pathIndex = getPathIndex(newWizard);
                      if (stackIndex < pathIndex) {
                           nestedWizardPages.add(currentWizardPage);
                           for(int k = stackIndex + 1; k < pathIndex; k++) {
                               nestedWizardPages.add(null);
                           }
                           for(int k = stackIndex + 1; k <= pathIndex; k++) {
                               IWizard aWizard = pathWizards.get(k);
                               nestedWizards.add(aWizard); //Adding the next wizard to the next wizard stack
                           }
                      }                      
                 }
            }
        }        
        // The superclass switch runs last, once the stacks reflect the new wizard.
        super.setWizard(newWizard);
    }
    
    /**
     * Scans the route from its end down to the last occurrence of firstWizard and returns the
     * lowest matching index above it. For firstWizard it returns that occurrence's index, and it
     * gives -1 when there is no match. Example: for [F, A, F, C], A gives -1, C gives 3 and F
     * gives 2.
     */
    protected int getPathIndex(IWizard aWizard) {
        int pathIndex = -1;
        int pathSize = pathWizards.size();
        pathSize --;
        while((pathSize > -1) && (pathWizards.get(pathSize) != firstWizard)) {
            if (aWizard == pathWizards.get(pathSize)) {
                pathIndex = pathSize;               
            }
            pathSize --;
        }
        if (aWizard == firstWizard) {
            pathIndex = pathSize;
        }
        return pathIndex;
    }
    
    protected void finishPressed() {
    	int selectedSize = selectedWizards.size();
    	// The innermost selected wizard finishes first, then the outer ones back to the first.
    	for (int i = selectedSize - 1; i > -1; i--) {
    		IWizard aWizard = selectedWizards.get(i);
    		aWizard.performFinish();
    	}
    	
        // must set return code prior to disposing of wizard, so that the wizard's
        // dispose() method can check the dialog's return code
        setReturnCode(OK);        
        // All created wizards, including ones backed out of, are disposed and detached from this
        // dialog.
        for (IWizard wizard : createdWizards) {
            wizard.dispose();
            wizard.setContainer(null);
        }
        super.close();
    }
    
    public void updateButtons() {
    	IWizard currentWizard = getWizard();
    	boolean canFinish = currentWizard.canFinish();
        int stackSize = nestedWizards.size();
        // Custom handling applies only inside a nested wizard that reports it can finish;
        // otherwise the default button logic runs.
        if((stackSize > 1) && canFinish){
        	Button backButton = getButton(IDialogConstants.BACK_ID);
            Button nextButton = getButton(IDialogConstants.NEXT_ID);
            Button finishButton = getButton(IDialogConstants.FINISH_ID);
            
            if (backButton != null) {
            	IWizardPage currentPage = getCurrentPage();
                boolean enabled = (currentPage.getPreviousPage() != null);
                backButton.setEnabled(enabled);
            }
            if (nextButton != null) {
            	nextButton.setEnabled(true);
            }
            // Walks down to the nearest non-null resume page; if that page sits above index 0, an
            // outer wizard still has a page to go on to, so Next becomes the default. Example:
            // pages [start, null, P] stop at index 2.
            int pageIndex = stackSize - 1;
            IWizardPage anPage = nestedWizardPages.get(pageIndex);
            while((anPage == null) && (pageIndex > 0)) {
            	pageIndex--;
            	anPage = nestedWizardPages.get(pageIndex);
            }
            if (pageIndex > 0) {
            	finishButton.setEnabled(false);
                getShell().setDefaultButton(nextButton);
            } else {
            	// With nothing to resume, Finish stays off only while the current wizard itself
            	// has a following page.
            	IWizardPage nextPage = getCurrentPage().getNextPage();
                if (nextPage == null)
                    nextPage = getWizard().getNextPage(getCurrentPage());
                if (nextPage == null) {
                    super.updateButtons();
                } else {
                	finishButton.setEnabled(false);
                    getShell().setDefaultButton(nextButton);
                }
            }
        } else {
            super.updateButtons();
        }   
    } 
    
    protected void nextPressed() {
        IWizardPage nextStep = getCurrentPage().getNextPage();
        // At the end of a nested wizard, Next goes back to the nearest recorded resume page in an
        // enclosing wizard; showPage then switches wizards and setWizard trims the stack.
        if (nextStep == null) {
            int nextPageIndex = nestedWizards.size();
            if (nextPageIndex > 1) {
	            IWizardPage anPage = nestedWizardPages.get(nextPageIndex - 1);
	            while(anPage == null) {
	            	nextPageIndex--;
	            	anPage = nestedWizardPages.get(nextPageIndex - 1);
	            }
	            
	            IWizard nextWizard;
	            showPage(anPage);
	            // Back at the first wizard alone, it is appended to the route again.
	            if (nestedWizards.size() == 1) {
	                nextWizard = getWizard();
	                pathWizards.add(nextWizard);   
	            }      
            }
        } else {
        	int stackSize = nestedWizards.size();
            // Clearing the left page and capturing the resume page before showPage lets setWizard
            // treat a switch as forward and record where to come back.
            currentWizardPage = null;
            parentWizardNextPage = getWizard().getNextPage(getCurrentPage());
            showPage(nextStep);
            int nextSize = nestedWizards.size();
            // A larger stack means another wizard was entered, so it joins the selected wizards
            // and the route.
            if (stackSize < nextSize) {
            	IWizard nextWizard = getWizard();
            	selectedWizards.add(nextWizard);
                pathWizards.add(nextWizard);
            }
        }
    }
    
    protected void backPressed() {   
        // Records the page being left so setWizard sees a backward move; if the stack shrinks, the
        // wizard backed out of leaves the selected and route lists, so it is not finished.
        parentWizardNextPage = null;
        currentWizardPage = getCurrentPage();
        int stackSize = nestedWizards.size();
        super.backPressed();  
        int nextSize = nestedWizards.size();
        if (stackSize > nextSize) {
        	int selectedSize = selectedWizards.size();
        	selectedWizards.remove(selectedSize - 1);
        	int pathSize = pathWizards.size();
            pathWizards.remove(pathSize - 1);
        }
    }
    
    /**
     * Public way to advance as if Next were pressed.
     */
    public void gotoNextPage() {
    	nextPressed();
    }

}

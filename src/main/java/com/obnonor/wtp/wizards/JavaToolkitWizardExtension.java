/*
 * Runs as a nested step: the parent wizard registers itself through setParentWizard, the inherited
 * toolkit template supplies the pages, and getNextPage hands over to the parent's continuation
 * page once those pages run out. isNewProjectType reads the NXML choice from the last
 * InstallWizardPage, and isContentCreated reports whether addPages has run.
 */
package com.obnonor.wtp.wizards;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.projects.IObnonorApplicationWizardExtension;
import com.obnonor.wtp.WtpPlugin;
import com.obnonor.wtp.wizards.project.ObnonorApplicationWizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Nested wizard for Java toolkit projects inside ObnonorApplicationWizard. It never finishes
 * itself and returns to the parent after its last page.
 */
public class JavaToolkitWizardExtension extends JavaToolkitWizard implements IObnonorApplicationWizardExtension
{
   protected int projectType = -1;
   protected IWizard parentWizard;
   protected boolean isContentCreated = false;
  
   public JavaToolkitWizardExtension()
   {
      // The no-argument constructor uses project type 3.
      this(3);
   }

   public JavaToolkitWizardExtension(int type)
   {
      super();
      projectType = type;
      // Uses the icon key of the application extension bundle entry.
      setDefaultPageImageDescriptor(WtpPlugin.getImageDescriptor(JavaProjectBundle.getString("JavaApplicationWizardExtension.icon")));
      init();
   }
   
   /**
    * Called from the constructor and from setProjectType; a missing title key shows the key
    * wrapped in exclamation marks.
    */
   protected void init()
   {
      setWindowTitle(JavaProjectBundle.getString("JavaToolkitWizardExtension.title"));
   }
   
   public void setProjectType(int type)
   {
      projectType = type;
      init();
   }

   public int getProjectType()
   {
      return projectType;
   }
   
   public void setParentWizard(IWizard parentWizard)
   {
      this.parentWizard = parentWizard;
   }
   
   public IWizard getParentWizard()
   {
      return parentWizard;
   }
   
  /**
	 * {@inheritDoc}
	 */
	public void setContainer(IWizardContainer wizardContainer)
	{
	  // The 640 by 480 page size is set only when the container is a WizardDialog, before passing
	  // the container on.
	  if (wizardContainer instanceof WizardDialog)
	  {
	     ((WizardDialog)wizardContainer).setPageSize(640, 480);
	  }
		super.setContainer(wizardContainer);
	}
   
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
    * After the last page, return the parent wizard page, so that we exit the nested
    * wizard. 
    * 
    */
   public IWizardPage getNextPage(IWizardPage page)
   {
      IWizardPage nextPage = super.getNextPage(page);
      // A null page means the inherited sequence has ended, so the parent supplies the next page.
      if(nextPage == null) {
    	  nextPage = finishNestedWizard();
      }      
      return nextPage;
   }
   
   public boolean canFinish()
   {
      // Returning false keeps Finish disabled here; the project is finished through the parent
      // wizard.
      return false;
   }
   
   public IWizardPage finishNestedWizard()
   {
      // Any other parent, or none, returns null and leaves Next with no target.
      if (parentWizard!=null && parentWizard instanceof ObnonorApplicationWizard)
      {
         return ((ObnonorApplicationWizard) parentWizard).finishNestedWizard();
      }
      return null;
   }
   
   public boolean isNewProjectType() {
	   // With no InstallWizardPage present, the project counts as a new type.
	   InstallWizardPage page = IDEHelper.getLastPage(this, InstallWizardPage.class);
	   if(page != null) {
		   return page.isNewJavaType();
	   }
	   
	   return true;
   }

   public void addPages() {
	   super.addPages();	   
	   // Set only after super.addPages returns, so an exception there leaves the flag false.
	   isContentCreated = true;	   
   }
   
	public boolean isContentCreated() {		
		return isContentCreated;
	}
}

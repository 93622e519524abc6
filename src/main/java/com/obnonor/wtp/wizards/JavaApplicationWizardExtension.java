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
 * Nested wizard for Java application projects, run inside ObnonorApplicationWizard. It never
 * finishes itself. When its pages run out it hands control back to the parent.
 */
public class JavaApplicationWizardExtension extends NewProjectWizard implements IObnonorApplicationWizardExtension
{
   protected int projectType = -1;
   protected IWizard parentWizard;
   protected boolean isContentCreated = false;
  
   public JavaApplicationWizardExtension()
   {
      this(2);
   }

   public JavaApplicationWizardExtension(int type)
   {
      super();
      projectType = type;
      setDefaultPageImageDescriptor(WtpPlugin.getImageDescriptor(JavaProjectBundle.getString("JavaApplicationWizardExtension.icon")));
      init();
   }
   
   protected void init()
   {
      setWindowTitle(JavaProjectBundle.getString("JavaApplicationWizardExtension.title"));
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
	  // The page size is forced only for a WizardDialog. It is set before the container is stored.
	  if (wizardContainer instanceof WizardDialog)
	  {
	     ((WizardDialog)wizardContainer).setPageSize(640, 480);
	  }
		super.setContainer(wizardContainer);
	}
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
    * If ObnonorApplicationPlatform ref is not supported then there is only one wizard page for platform. 
    * For those projects simply return the parent wizard page, so that we exit the nested
    * wizard. 
    * 
    */
   public IWizardPage getNextPage(IWizardPage page)
   {  
      IWizardPage nextPage = super.getNextPage(page);
      if(nextPage == null) {
    	  nextPage = finishNestedWizard();
      } else if (page instanceof InstallWizardPage && nextPage instanceof AddRefSupportPage) {
    	  // Without reference framework support, the reference framework page is skipped; the
    	  // pages of the other facets still follow.
    	  if(!((InstallWizardPage)page).supportRef()) {
    		  nextPage = getNextPage(nextPage);
    	  }
      }      
      return nextPage;
   }
   
   public boolean canFinish()
   {
      // Always false, because the parent wizard performs the finish.
      return false;
   }
   
   public IWizardPage finishNestedWizard()
   {
      // With no ObnonorApplicationWizard parent this returns null, which leaves Next with no
      // target page.
      if (parentWizard!=null && parentWizard instanceof ObnonorApplicationWizard)
      {
         return ((ObnonorApplicationWizard) parentWizard).finishNestedWizard();
      }
      return null;
   }
   
   public boolean isNewProjectType() {
	   InstallWizardPage page = IDEHelper.getLastPage(this, InstallWizardPage.class);
	   if(page != null) {
		   return page.isNewJavaType();
	   }
	   
	   return true;
   }

   public void addPages() {
	   super.addPages();	   
	   // Lets the parent tell whether this wizard's pages have been created yet.
	   isContentCreated = true;	   
   }
   
	public boolean isContentCreated() {		
		return isContentCreated;
	}
}

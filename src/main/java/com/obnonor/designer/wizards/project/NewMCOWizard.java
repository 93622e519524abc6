/*
 * Wizard that generates a Managed Client Object class. It shows a Java class page whose superclass
 * is fixed to AbstractMco and whose source root is the project's client source. An event page then
 * chooses a handler function. At finish, a chosen function's generated body has its name
 * placeholder filled and is appended to the extra methods. Extra methods and imports collected
 * through the add methods are handed to the class page before the base finish generates the class.
 * setEventHandler and setComponentName take effect only if called before addPages, which copies
 * them into the event page.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.NewClassWizard;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.ObnonorEventWizard;
import com.obnonor.designer.wizards.ObnonorEventWizardPage;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.xsd.XSDAttributeDeclaration;

public class NewMCOWizard extends NewClassWizard
{
  /**
   * Set on the class page with its second argument true, so the user may still change it.
   */
  public static final String MCO_BASE_CLASS = "com.obnonor.client.mco.AbstractMco";
  private final static String MCO_WIZARD_TITLE = "Managed Client Object";
  private ObnonorEventWizardPage  _eventWizardPage           = null;
  /**
   * Function chosen on the event page, read at finish.
   */
  private String              _functionName                  = null;
  /**
   * Schema declaration of the chosen function; a null value when a function name is set makes
   * finish fail.
   */
  private XSDAttributeDeclaration _functionNode                  = null;
  protected String                 _eventHandler             = null;
  /**
   * Non-null when this MCO is for a component; it also stops the new file from opening in an
   * editor.
   */
  protected String         _componentName          = null;
  
  //Extra methods and imports that are added to the generated MCO class.
  protected ArrayList<String>       _additionalMethods       = new ArrayList <String>();
  protected ArrayList<String>            _additionalImports       = new ArrayList <String>();
  
  /**
   * Passed to the event page; when true, that page always allows Next.
   */
  protected boolean nested = false;
  
  public NewMCOWizard() 
  {
    this(false);
    setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
  }
  public NewMCOWizard(boolean nested) 
  {
    super();
    this.nested = nested;
    
    setNeedsProgressMonitor(true);
    setWindowTitle(MCO_WIZARD_TITLE);
    setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
  }
  
  public void addPages()
  {
    super.addPages();

    // Replaces whatever class page the base addPages created, and is initialized without a
    // selection.
    _classWizard = new NewMCOWizardPage();
    _classWizard.setWizard(this);
    _classWizard.init(null);
    _classWizard.setSuperClass(MCO_BASE_CLASS, true);

    // With an active project, the source root comes from its client source setting; otherwise the
    // root is left unset and editable.
    if(_activeProject != null)
    {
      IJavaProject project = JavaCore.create(_activeProject);
      if(project != null)
      {
        IPackageFragmentRoot srcRoot = project.getPackageFragmentRoot(ObnonorProjectSettings.getInstance(
          _activeProject).getClientSource());
        _classWizard.setPackageFragmentRoot(srcRoot, true);
      }
    }
    else
    {
      _classWizard.setPackageFragmentRoot(null, true);
    }

    addPage(_classWizard);

    //Manually add a new ObnonorEventWizardPage
    _eventWizardPage = new NestedObnonorEventWizardPage(_activeProject, nested);
    _eventWizardPage.setEventHandler(_eventHandler);
    _eventWizardPage.setComponentName(_componentName);
    addPage(_eventWizardPage);
  }
  /**
   * Adds the chosen function, pushes the extra imports and methods into the class page, and sets
   * editor opening before delegating to the base finish.
   */
  public boolean performFinish()
  {
    _functionName = _eventWizardPage.getFunctionName();
    // With no function name, no event method is generated.
    if(_functionName != null && _functionName.length() != 0)
    {
      _functionNode = _eventWizardPage.getXSDAttributeDeclaration();
      if(_functionNode == null)
      {
        // Returning false keeps the wizard open.
        return false;
      }

      //Replace the function name placeholder in the generated body
      String fn = ObnonorEventWizard.getFunctionBody(false, _functionNode);
      // Only the first occurrence is replaced; for example, "void %%functionName%%(ClientEvent e)"
      // with the name onClick becomes "void onClick(ClientEvent e)".
      int functionNameIndex = fn.indexOf("%%functionName%%");
      if(functionNameIndex != -1)
      {
        fn = fn.substring(0, functionNameIndex) 
          + _functionName
          + fn.substring(functionNameIndex + "%%functionName%%".length());
      }
      _additionalMethods.add(fn);
    }
    
    if(_additionalImports != null && _additionalImports.size() > 0)
    {
      String[] imports = new String[_additionalImports.size()];
      _additionalImports.toArray(imports);
      _classWizard.setClassImports(imports);
    }
    if(_additionalMethods != null && _additionalMethods.size() > 0)
    {
      String[] functions = new String[_additionalMethods.size()];
      _additionalMethods.toArray(functions);
      _classWizard.setClassMethods(functions);
    }
    
    // Opens the class in an editor only for a standalone MCO, that is, when no component name was
    // set.
    _openFileInEditor = (_componentName == null);
    
    return super.performFinish();
  }

  //This is used to specify the main event handler
  public void setEventHandler(String val)
  {
    _eventHandler = val;
  }
  
  //This is used to identify the name of the base component this MCO is for
  public void setComponentName(String val)
  {
    _componentName = val;
  }
  
  /**
   * This method is used to add needed methods 
   * */
  public void addAdditionalMethods(String[] methods)
  {
    // Appends in order and keeps duplicates; a null array throws.
    for(int i=0; i<methods.length; i++)
    {
      _additionalMethods.add(methods[i]);
    }
  }

  /**
   * This method is used to add needed imports
   * */
  public void addAdditionalImports(String[] imports)
  {
    // Appends in order and keeps duplicates; a null array throws.
    for(int i=0; i<imports.length; i++)
    {
      _additionalImports.add(imports[i]);
    }
  }
  
  class NestedObnonorEventWizardPage extends ObnonorEventWizardPage
  {
    protected boolean nested = false;
		public NestedObnonorEventWizardPage(IProject project, boolean nested)
    {
      super(project);
      this.nested = nested;
    }
  	public boolean canFlipToNextPage()
  	{
  		// When nested, Next is always allowed, whatever the page's own checks say.
  		return nested ? true : super.canFlipToNextPage();
  	}
  }
}

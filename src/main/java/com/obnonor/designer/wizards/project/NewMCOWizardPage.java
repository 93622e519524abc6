/*
 * Java class settings page for the Managed Client Object wizard. It sets a fixed title and a
 * two-line description naming the client source folder. When a type is generated, the base class
 * creates its members first, and then five client framework imports are added to the imports
 * manager.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.wizards.NewClientObjectWizardPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;

public class NewMCOWizardPage extends NewClientObjectWizardPage implements ObnonorPluginResources
{
  public NewMCOWizardPage()
  {
    super();
    setTitle("Java Class Settings");
    // The platform line separator places the note on its own line.
    setDescription("Specify Java Class Settings for the Managed Client Object." + System.getProperty("line.separator") 
    		+ "Note: The file will be created in the [project dir]/src-client/[package name] directory.");
  }

  public void setTitle(String title)
  {
    super.setTitle(title);
  }
  
	protected void createTypeMembers(IType type, NewTypeWizardPage.ImportsManager imports, IProgressMonitor monitor) throws CoreException
  {
    super.createTypeMembers(type, imports, monitor);
    
    // These imports are added after the base members, so they apply to every generated MCO type.
    imports.addImport("com.obnonor.client.ClientSession");
    imports.addImport("com.obnonor.client.ClientEvent");
    imports.addImport("com.obnonor.client.netservice.NetService");
    imports.addImport("com.obnonor.xml.Element");
    imports.addImport("com.obnonor.client.mco.McoContainer");
  }
}

/*
 * Details pane for a selected definition element that builds a custom row for the wsdlLocation
 * attribute. The row has a hyperlink label that opens the referenced WSDL, a text field that
 * writes edits back to the element, and a Browse button that picks a WSDL file from the project.
 * createControlForAttribute returns true only after building this row, and false for a null use or
 * any other attribute.
 */
package com.obnonor.webservice.editors;

import com.obnonor.common.events.HyperlinkMouseListener;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.editors.core.NxDetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.ide.IDE;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Element;

public class WSDefinitionDetailsSection extends NxDetails {
	
	public WSDefinitionDetailsSection(IProject project,Element element) {
		super(project,element);
	}

	protected final static String WSDL_EDITOR = "org.eclipse.wst.wsdl.ui.internal.WSDLEditor";
	protected boolean createControlForAttribute(Composite parent,XSDAttributeUse use) {
			
		if(use != null && "wsdlLocation".equals(use.getAttributeDeclaration().getName())) {
			final String attName = use.getAttributeDeclaration().getName();
			// The value is captured once here, so the hyperlink opens the location the row was
			// built with; later typing in the text field does not change what it opens.
			final String attValue = element.getAttribute(attName);
			// Required attributes get an asterisk, for example "wsdlLocation*:" instead of
			// "wsdlLocation:".
			String attDisplayName = (use.isRequired()) ? new StringBuilder(attName).append("*:").toString() : new StringBuilder(attName).append(":").toString();
			Hyperlink hyperlink = getManagedForm().getToolkit().createHyperlink(parent,attDisplayName,SWT.NULL);
			
			hyperlink.addMouseListener(new HyperlinkMouseListener() {
				public void execute() {
					// A missing or blank location makes the link do nothing.
					if(attValue != null && attValue.trim().length() > 0) {
						// remote WSDL locations open read-only from their URL, others as project files
						if(attValue.startsWith("http")) {
							// A malformed URL is caught and silently ignored, so no editor opens.
							try {
								final URL source = new URL(attValue);
								// Editor input backed by the URL itself: each getStorage call
								// builds a read-only storage whose contents are streamed from the
								// URL. It has no path, reports exists() as false and has no
								// persistable, so the workbench cannot restore it later.
								IStorageEditorInput input = new IStorageEditorInput() {
								    IStorage storage = null;
									public IStorage getStorage() throws CoreException {
								    	storage = new IStorage() {
											public InputStream getContents() throws CoreException {
												try {
													// An IOException is printed and null is returned as
													// the contents.
													return source.openStream();
												} catch (IOException e) {
													e.printStackTrace();
												}
												return null;
											}
											public IPath getFullPath() {
												return null;
											}
											public String getName() {
												return attValue;
											}
											public boolean isReadOnly() {
												return true;
											}
											public Object getAdapter(Class adapter) {
												return null;
											}
								    	};
								    	return storage;
									}
									public boolean exists() {
										return false;
									}
									public ImageDescriptor getImageDescriptor() {
										return null;
									}
									// The URL string serves as both the editor name and its
									// tooltip.
									public String getName() {
										return attValue; 
									}
									public IPersistableElement getPersistable() {
										return null;
									}
									public String getToolTipText() {
										return getName();
									}
									public Object getAdapter(Class adapter) {
										return null;
									}
								};
								IWorkbenchPage page = IDEHelper.getActivePage();
								try {
									// Opens the input in the XML multi-page editor by id and
									// activates it.
									page.openEditor(input,"org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart",true);
								} catch (PartInitException e) {
									e.printStackTrace();
								}
					
							}
							catch(MalformedURLException e) {
							
							}
						}
						else {
							// Non-http values are treated as paths relative to the project root,
							// and failures to open are swallowed.
							final IFile file = project.getFile(attValue);
							try {		
								IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),file,true);
							} catch (PartInitException e) {}
						}
					}
				}
				
			});
			
			final Text control = new Text(parent,SWT.BORDER);
			
			control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			if(attValue != null && attValue.trim().length() > 0) {
				control.setText(attValue);
			}
			control.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Each modification stores the text into the DOM attribute and marks the
					// editor dirty. This also covers the setText call made by the Browse button.
					element.setAttribute(attName,control.getText());
					fireSaveNeeded();

				}
			});
			
			Button button = new Button(parent,SWT.NONE);
			button.setText("Browse...");
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// The file choice is limited to files with the wsdl extension in this project.
					IFile file = FileDialogWizard.chooseFile(new String[]{"wsdl"},project,false);
					if(file != null) {
						String path = file.getFullPath().toString();
						String projectName = project.getName();
						// Turns the workspace path into a project-relative one. For example,
						// "/Demo/wsdl/svc.wsdl" in project "Demo" becomes "wsdl/svc.wsdl", which
						// the non-http link branch resolves through project.getFile.
						String wsdlFile = path.replace("/" + projectName + "/","");
						control.setText(wsdlFile);
					}
					
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			
			return true;
		}

		return false;
	}
}

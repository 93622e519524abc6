/*
 * Builds a form details page that edits the attributes of one DOM element, driven by the XSD
 * complex type that a namespace-specific schema parser finds for the element's local name.
 * createContents shows the type's documentation as the section description. It then creates one
 * control per declared attribute, required attributes first: enumerations get a read-only combo,
 * an attribute named "class" gets a text entry with browse button and create-class link, and all
 * others get plain text entries. Every listener writes the trimmed value straight into the
 * element, or removes the attribute when the value is blank. Subclasses can claim individual
 * attributes through createControlForAttribute.
 */
package com.obnonor.editors.core;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.SchemaParser;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.NewClassCreationWizard;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.pde.core.IModelChangedEvent;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.editor.FormEntryAdapter;
import org.eclipse.pde.internal.ui.editor.IContextPart;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.parts.FormEntry;
import org.eclipse.pde.internal.ui.util.PDEJavaHelperUI;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.ide.IDE;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The DOM element itself is the model, so the form-part lifecycle methods below hold no state of
 * their own.
 */
public class NxDetails extends AbstractFormPart implements IDetailsPage, IContextPart {

	protected SchemaParser schemaParser;
	protected Element element;
	protected IProject project;
	/**
	 * Only the text entries are kept here, so that cancelEdit can reach them; combos and
	 * subclass-created controls are not tracked.
	 */
	private List<FormEntry> formEntries = new LinkedList<FormEntry>();

	public NxDetails(IProject project, Element element) {
		this.project = project;
		String namespace = element.getNamespaceURI();
		// The schema parser is chosen by the element's namespace, so the parser may be null for an
		// unknown namespace. createContents checks for null before getComplexType and
		// getProperties.
		this.schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser(namespace);
		this.element = element;
	}

	/**
	 * Reads the schema on each call, so a page built for an element whose namespace has no parser
	 * shows only the empty "Attribute Settings" section.
	 */
	public void createContents(Composite parent) {
		TableWrapLayout layout = new TableWrapLayout();
		FormToolkit toolkit = getManagedForm().getToolkit();
		// A toolkit without native borders paints its own, so rows get extra vertical spacing to
		// leave room for them.
		boolean flat = toolkit.getBorderStyle() != SWT.BORDER;
		layout.topMargin = 0;
		layout.leftMargin = 5;
		layout.rightMargin = 0;
		layout.bottomMargin = 0;
		parent.setLayout(layout);

		// Create attribute settings section
		Section section = createSection(parent, "Attribute Settings", null, Section.DESCRIPTION | Section.EXPANDED);

		Composite sectionClient = (Composite) section.getClient();
		GridLayout clientLayout = new GridLayout();
		clientLayout.marginHeight = 2;
		clientLayout.marginWidth = 2;
		// Three columns match a FormEntry with a browse button (label, text, button); entries
		// without a button stretch their text over the last two columns.
		clientLayout.numColumns = 3;
		if (flat)
			clientLayout.verticalSpacing = 7;
		sectionClient.setLayout(clientLayout);

		String name = NodeUtil.getLocalName(element);
		XSDComplexTypeDefinition xsdComplexTypeDefinition = this.schemaParser != null ? this.schemaParser.getComplexType(name) : null;
		if (xsdComplexTypeDefinition != null) {
			XSDAnnotation xsdAnnotation = xsdComplexTypeDefinition.getAnnotation();
			if (xsdAnnotation != null) {
				Element xsdElement = xsdAnnotation.getElement();
				// getElementsByTagName matches the literal qualified name, so documentation is
				// only found when the schema uses the "xsd" prefix.
				NodeList nodeList = xsdElement.getElementsByTagName("xsd:documentation");
				if (nodeList != null && nodeList.getLength() > 0) {
					// Only the first documentation element is used. If that element is empty,
					// getFirstChild returns null and no description is set.
					Node item = nodeList.item(0).getFirstChild();
					if (item != null && item.getNodeType() == Node.TEXT_NODE) {
						String text = item.getNodeValue();
						// Collapses runs of three or more whitespace characters into one space;
						// for example "Defines\n        a task" becomes "Defines a task", while a
						// double space is left as it is.
						text = text.trim().replaceAll("\\s{3,}", " ");
						section.setDescription(text);
					}
				}
			}
		}

		// Stays null when there is no parser or the type has no attributes, and then no attribute
		// controls are built.
		EList<XSDAttributeUse> properties = null;
		if (this.schemaParser != null) {
			properties = this.schemaParser.getProperties(name);
		}
		List<XSDAttributeUse> attributes = new LinkedList<XSDAttributeUse>();

		if (properties != null) {
			// Two passes keep the schema order within each group; for example optional a, required
			// b, optional c are shown as b, a, c.
			for (Iterator<XSDAttributeUse> iterator = properties.iterator(); iterator.hasNext();) {
				XSDAttributeUse xsdAttributeUse = iterator.next();
				if (xsdAttributeUse.isRequired()) {
					attributes.add(xsdAttributeUse);
				}
			}
			// Add any non-required attributes after any required attributes
			for (Iterator<XSDAttributeUse> iterator = properties.iterator(); iterator.hasNext();) {
				XSDAttributeUse xsdAttributeUse = iterator.next();
				if (!xsdAttributeUse.isRequired()) {
					attributes.add(xsdAttributeUse);
				}
			}
		}

		if (properties != null) {
			for (Iterator<XSDAttributeUse> iterator = attributes.iterator(); iterator.hasNext();) {
				XSDAttributeUse xsdAttributeUse = iterator.next();
				final String attName = xsdAttributeUse.getAttributeDeclaration().getName();
				String value = element.getAttribute(attName);
				String label = "";

				// The asterisk marks required attributes, giving labels such as "id*:" next to
				// "name:".
				if (xsdAttributeUse.isRequired()) {
					label = attName + "*:";
				}
				else {
					label = attName + ":";
				}

				// A subclass returning true has built its own controls for this attribute,
				// including any label, so the default controls are skipped.
				if (createControlForAttribute(sectionClient, xsdAttributeUse)) {
					continue;
				}
				else {
					// Resolving the declaration follows attribute references to the real
					// declaration, whose simple type supplies the enumeration facets; without
					// facets the attribute falls through to a text entry.
					EList<XSDEnumerationFacet> facets = xsdAttributeUse.getAttributeDeclaration().getResolvedAttributeDeclaration().getTypeDefinition()
							.getSimpleType().getEnumerationFacets();
					if (!facets.isEmpty()) {
						Label formLabel = new Label(sectionClient, SWT.NONE);
						formLabel.setText(label);

						final Combo combo = new Combo(sectionClient, SWT.READ_ONLY);
						// The leading empty item lets the user clear the value; selecting it
						// removes the attribute in the listener below.
						combo.add("");
						GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
						gdata.horizontalSpan = 2;
						combo.setLayoutData(gdata);
						for (Iterator<XSDEnumerationFacet> facetIterator = facets.iterator(); facetIterator.hasNext();) {
							XSDEnumerationFacet xsdEnumerationFacet = facetIterator.next();
							combo.add(xsdEnumerationFacet.getLexicalValue());
						}
						combo.addSelectionListener(new SelectionListener() {

							public void widgetDefaultSelected(SelectionEvent e) {
							}

							public void widgetSelected(SelectionEvent e) {
								Combo c = (Combo) e.getSource();
								String value = c.getText();

								if (value != null && value.trim().length() > 0) {
									element.setAttribute(attName, value.trim());
								}
								else {
									element.removeAttribute(attName);
								}
								fireSaveNeeded();
							}
						});
						if (value != null) {
							// A value that is not one of the items gives an index of -1, which
							// Combo.select ignores, so nothing is selected.
							combo.select(combo.indexOf(value));
						}
						continue;
					}

					final FormEntry final_entry;
					// Only an attribute named "class" gets the browse button and the hyperlinked
					// label, since both lead to Java types.
					if (attName.equals("class")) {
						final_entry = new FormEntry(sectionClient, toolkit, label, "Browse...", true);
					}
					else {
						final_entry = new FormEntry(sectionClient, toolkit, label, null, false);
						GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
						gdata.horizontalSpan = 2;
						final_entry.getText().setLayoutData(gdata);
					}
					if (value != null) {
						final_entry.setValue(value);
					}

					// Unlike the combo listener, this listener only changes the element and calls
					// nothing to mark the page dirty.
					final_entry.setFormEntryListener(new FormEntryAdapter(this) {
						public void textValueChanged(FormEntry entry) {
							String value = entry.getText().getText();
							if (value != null && value.trim().length() > 0) {
								element.setAttribute(attName, value.trim());
							}
							else {
								element.removeAttribute(attName);
							}
						}

						public void browseButtonSelected(FormEntry entry) {
							// selectType returns null when the dialog is cancelled, and in that
							// case the entry keeps its current value.
							String currentFilterText = PDEJavaHelperUI.selectType(project, IJavaElementSearchConstants.CONSIDER_ALL_TYPES);
							if (currentFilterText != null) {
								final_entry.setValue(currentFilterText);
							}
						}

						public void focusGained(FormEntry entry) {
						}

						// The link cleans up the entry's text and hands it to createClass. A null
						// result means an existing type or file was opened, or the wizard was
						// cancelled, so the entry is left unchanged.
						public void linkActivated(HyperlinkEvent e) {
							String title = final_entry.getValue();
							title = StringUtil.trimNonAlphaChars(title);
							title = title.replace('$', '.');
							String fullyQualifiedTypeName = createClass(title, project, true);
							if (fullyQualifiedTypeName != null) {
								final_entry.setValue(fullyQualifiedTypeName);
							}
						}

						public void selectionChanged(FormEntry entry) {
						}
					});
					// isEditable returns true here, so entries are editable unless a subclass
					// overrides it.
					final_entry.setEditable(isEditable());

					formEntries.add(final_entry);
				}

			}

		}

		toolkit.paintBordersFor(sectionClient);
		section.setClient(sectionClient);
	}

	/**
	 * Hook for subclasses; the default claims no attribute, so every attribute gets a standard
	 * control.
	 */
	protected boolean createControlForAttribute(Composite parent, XSDAttributeUse xsdAttributeUse) {
		return false;
	}

	public void commit(boolean onSave) {
	}

	public void dispose() {
		formEntries.clear();
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isStale() {
		return false;
	}

	public void refresh() {
	}

	public void setFocus() {
	}

	public boolean setFormInput(Object input) {
		return false;
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
	}

	/**
	 * Forwards the cancel to each tracked text entry; combos are not affected.
	 */
	public void cancelEdit() {
		for (FormEntry entry : formEntries) {
			entry.cancelEdit();
		}
	}

	/**
	 * Requires the managed form's container to be a FormPage whose editor is a FormSourceEditor;
	 * any other container makes a cast throw ClassCastException.
	 */
	public void fireSaveNeeded() {
		markDirty();
		FormPage page = (FormPage) this.getManagedForm().getContainer();
		((FormSourceEditor) page.getEditor()).fireDirtyChange();
	}

	public String getContextId() {
		return "Data-Manager";
	}

	public PDEFormPage getPage() {
		return null;
	}

	public boolean isEditable() {
		return true;
	}

	public void modelChanged(IModelChangedEvent event) {
	}

	/**
	 * Fills span grid columns with an empty label so that the next control starts on a new row.
	 */
	protected void createSpacer(FormToolkit toolkit, Composite parent, int span) {
		Label spacer = toolkit.createLabel(parent, "");
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		spacer.setLayoutData(gd);
	}

	/**
	 * Builds a collapsible section with an empty one-column client composite; createContents later
	 * sets that client to three columns.
	 */
	protected Section createSection(Composite parent, String label, XSDParticle xsdParticle, int extraFlags) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		boolean flat = toolkit.getBorderStyle() != SWT.BORDER;
		int style = Section.TITLE_BAR | Section.TWISTIE | extraFlags;

		String sectionTitle = label;
		String sectionDescription = null;

		// With a particle, the section is titled after the particle element's name attribute. For
		// example name "handler" with minOccurs 1 gives "Handler*" and an expanded section, while
		// minOccurs 0 gives a compact "Handler".
		if (xsdParticle != null) {

			if (xsdParticle.getMinOccurs() > 0) {
				sectionTitle = StringUtil.capitalizeFirstChar(xsdParticle.getElement().getAttribute("name")) + "*";
				style |= Section.EXPANDED;
			}
			else {
				sectionTitle = StringUtil.capitalizeFirstChar(xsdParticle.getElement().getAttribute("name"));
				style |= Section.COMPACT;
			}

			// The cast assumes the particle's term is an element declaration; a model group or
			// wildcard term would throw ClassCastException.
			XSDElementDeclaration xsdElementDeclaration = (XSDElementDeclaration) xsdParticle.getTerm();
			XSDTypeDefinition xsdTypeDefinition = xsdElementDeclaration.getTypeDefinition();
			XSDAnnotation xsdAnnotation = xsdTypeDefinition.getAnnotation();

			if (xsdAnnotation != null) {
				EList<Element> userinfos = xsdAnnotation.getUserInformation();
				if (!userinfos.isEmpty()) {
					Element userinfo = userinfos.get(0);
					Node item = userinfo.getFirstChild();
					// Same as above: an empty first user-information element makes getFirstChild
					// return null and no description is set.
					if (item != null && item.getNodeType() == Node.TEXT_NODE) {
						String text = item.getNodeValue();
						text = text.trim().replaceAll("\\s{3,}", " ");
						sectionDescription = text;
					}
					// The description style is set whenever user information exists, even if its
					// first child gives no text.
					style |= Section.DESCRIPTION;
				}

			}

		}

		Section section = toolkit.createSection(parent, style);
		section.clientVerticalSpacing = 6;
		section.marginHeight = 5;
		section.marginWidth = 5;
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP));
		section.setText(sectionTitle);
		if (sectionDescription != null)
			section.setDescription(sectionDescription);
		// Collapsing or expanding changes the section's height, so the enclosing scrolled page
		// book is reflowed to update its scroll area.
		section.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				Section section = (Section) e.getSource();
				ScrolledPageBook book = getScrolledPageBook(section);
				if (book != null)
					book.reflow(true);
			}
		});
		Composite sectionClient = toolkit.createComposite(section);
		GridLayout clientLayout = new GridLayout();
		clientLayout.marginHeight = 2;
		clientLayout.marginWidth = 2;
		if (flat)
			clientLayout.verticalSpacing = 7;
		sectionClient.setLayout(clientLayout);
		section.setClient(sectionClient);
		return section;
	}

	/**
	 * Walks up the parent chain and returns the first ScrolledPageBook, or null when the composite
	 * is not inside one.
	 */
	protected ScrolledPageBook getScrolledPageBook(Composite composite) {
		while (composite != null) {
			if (composite instanceof ScrolledPageBook)
				return (ScrolledPageBook) composite;
			composite = composite.getParent();
		}
		return null;
	}

	/**
	 * For a Java project, title is looked up as a type name: an existing type is opened and null
	 * is returned, otherwise the new-class wizard runs and its created type's fully qualified name
	 * is returned on OK. For other projects, title is treated as a project-relative path. Any
	 * PartInitException or CoreException is logged and null is returned.
	 */
	public static String createClass(String title, IProject project, boolean openIfExists) {

		title = StringUtil.trimNonAlphaChars(title);
		title = title.replace('$', '.');

		try {
			if (project.hasNature(JavaCore.NATURE_ID)) {
				IJavaProject javaproject = JavaCore.create(project);
				IType type = null;
				// An empty title skips the lookup and opens the wizard directly.
				if (title.length() > 0) {
					type = javaproject.findType(title);
				}

				if (type != null) {
					JavaUI.openInEditor(type);
					return null;
				}
				else {
					NewClassWizardPage classPage = new NewClassWizardPage();
					NewClassCreationWizard classWizard = new NewClassCreationWizard(classPage, true);
					// Display.getCurrent is only non-null on the UI thread, so this path must be
					// called from it.
					WizardDialog classDialog = new WizardDialog(Display.getCurrent().getActiveShell(), classWizard);
					classDialog.create();
					SWTUtil.setDialogSize(classDialog, 400, 500);
					int result = classDialog.open();
					if (result == Window.OK) {
						return ((IType) classWizard.getCreatedElement()).getFullyQualifiedName();
					}
					return null;
				}
			}
			else {
				// When openIfExists is false, a non-Java project returns null without opening
				// anything.
				if (openIfExists) {
					IResource file = project.findMember(new Path(title));
					if (file != null && file instanceof IFile) {
						IDE.openEditor(PDEPlugin.getActivePage(), (IFile) file, true);
					}
					else {
						NewClassWizardPage classPage = new NewClassWizardPage();
						NewClassCreationWizard classWizard = new NewClassCreationWizard(classPage, true);
						WizardDialog classDialog = new WizardDialog(PDEPlugin.getActiveWorkbenchShell(), classWizard);
						classDialog.create();
						SWTUtil.setDialogSize(classDialog, 400, 500);
						int result = classDialog.open();
						if (result == Window.OK) {
							String fullyQualifiedTypeName = ((IType) classWizard.getCreatedElement()).getFullyQualifiedName();
							// Converts the created type's name to a project-relative source path;
							// for example com.acme.Task becomes com/acme/Task.java, and the editor
							// opens only if a file exists at that path.
							String filename = fullyQualifiedTypeName.replace('.', '/') + ".java";
							file = project.findMember(new Path(filename));
							if (file != null && file instanceof IFile) {
								IDE.openEditor(PDEPlugin.getActivePage(), (IFile) file, true);
							}
							return fullyQualifiedTypeName;
						}
						return null;
					}
				}
				return null;
			}
		}
		catch (PartInitException e) {
			PDEPlugin.logException(e);
			return null;
		}
		catch (CoreException ce) {
			PDEPlugin.logException(ce);
			return null;
		}
	}
}

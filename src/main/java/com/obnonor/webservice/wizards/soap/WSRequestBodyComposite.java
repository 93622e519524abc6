/*
 * Provides an SWT panel for editing the body of a SOAP request for one WSDL operation, either as
 * raw XML in a Source tab or as a form in a Form tab. createFragment builds the form recursively
 * from the operation's XSD fragments, and every edit records values in a shared table through
 * saveData and deleteData; widget dispose listeners remove entries when rows or whole forms are
 * torn down. createBody feeds that table back into the fragments to generate the XML shown in the
 * Source tab. Switching to Form parses the source into the fragments and rebuilds the form through
 * updateFragments.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Part;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.internal.ui.preferences.ScrolledPageContent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.wst.ws.internal.explorer.platform.util.MultipartFormDataException;
import org.eclipse.wst.ws.internal.explorer.platform.util.MultipartFormDataParser;
import org.eclipse.wst.ws.internal.explorer.platform.util.XMLUtils;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.ISOAPEncArrayFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDAttributeFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDComplexFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDDelegationFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDElementFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDGroupAllFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDGroupSeqFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDMapFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.XSDToFragmentConfiguration;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDComplexRangeFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDSimpleAtomicEnumFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDSimpleAtomicRangeFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.util.OptionVector;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.util.XSDTypeDefinitionUtil;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.util.SoapHelper;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The widget tree is a tab folder whose first tab holds the source text and whose second holds a
 * scrolled form. Tab index 0 is taken to be the Source tab, so the tab items must be created in
 * that order.
 */
public class WSRequestBodyComposite extends Composite {

	private TabFolder bodyTabFolder;

	private TabItem sourceTabItem;

	private TabItem formTabItem;

	/**
	 * Scrolled container of the Form tab. Each rebuild replaces its content with a fresh
	 * fragmentComp, and it is reflowed after every change in row count or expansion.
	 */
	private ScrolledPageContent formComp;

	/**
	 * Operation whose fragments drive both the form and the generated body. It is null until set;
	 * while null, switching to Source does nothing and the Form tab shows a placeholder.
	 */
	private WSDLOperationElement operationSelected = null;

	/**
	 * Form values keyed by fragment or parent ID, each list holding the values or child instance
	 * IDs chosen so far. createBody hands this table to MultipartFormDataParser, so any entry left
	 * here ends up in the request body. Lists stay in the table even when emptied.
	 */
	private Hashtable<String, Vector<String>> propertiesTable = new Hashtable<String, Vector<String>>();

	private Text sourceText;

	/**
	 * Notified in registration order by fireRequestBodyChanged. Listeners cannot be removed.
	 */
	private List<IRequestBodyChangeListener> requestBodyChangeListeners = new LinkedList<IRequestBodyChangeListener>();

	/**
	 * Root of the current form. Disposing it disposes every row widget, and their dispose
	 * listeners take their values out of propertiesTable before the next form saves its own.
	 */
	private Composite fragmentComp;
	/**
	 * WSDL location used to look up another operation when the source names one. Only
	 * updateFragments sets it.
	 */
	private String wsdlLocation;

	/**
	 * Installs the tab-switch handler before the tabs exist. The handler reads fields only when it
	 * runs, and by then sourceText and formComp are set.
	 */
	public WSRequestBodyComposite(Composite parent, int style) {

		super(parent, style);

		setLayout(new GridLayout());

		bodyTabFolder = new TabFolder(this, SWT.NONE);
		bodyTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		bodyTabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Switching to Source regenerates the XML from the current form values, so edits
				// made in the form appear as text.
				if (bodyTabFolder.getSelectionIndex() == 0) {

					if(operationSelected == null)
						return;
					Element bodyElem = createBody();

					if (bodyElem != null) {

						StringBuffer buf = new StringBuffer();

						// Only element children are serialized. Whitespace and text nodes under
						// the body are dropped, and each entry is printed one after another.
						NodeList children = bodyElem.getChildNodes();

						for (int i = 0; i < children.getLength(); i++) {
							Node n = children.item(i);
							if (n instanceof Element) {
								buf.append(XMLUtils.serialize((Element) n, true));
							}
						}

						setBodySourceText(buf.toString());
					}

				} else {
					
					// Without an operation there are no fragments to build, so the form is
					// replaced with an instruction label.
					if(operationSelected == null) {
												
						// The old form is disposed first so that its dispose listeners clear its
						// values before the label takes its place.
						if(fragmentComp != null && !fragmentComp.isDisposed())
							fragmentComp.dispose();
						
						fragmentComp = new Composite(formComp, SWT.NONE);
						fragmentComp.setLayout(new GridLayout());
						fragmentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
						
						formComp.setContent(fragmentComp);
						
						Label l = new Label(fragmentComp, SWT.NONE);
						l.setLayoutData(new GridData(GridData.FILL_BOTH));
						l.setText("Please fill in WSDL Settings in order to see request information in form view.");
						
						return;
					}
					// parse the source content to find the operation it names
					String body = sourceText.getText();
					if(body.trim().length() > 0) {					
						// Wraps the source in one root so that several top-level entries parse as
						// one document. The wrapper's default namespace applies to unprefixed
						// entries.
						String content = "<body xmlns=\"http://obnonor.com/service/data/webservice\">" + body + "</" + "body" + ">";
						try {
							Document document = XmlParser.readWithException(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(content)));
							NodeList nl = document.getDocumentElement().getChildNodes();
							// Only the first element child is checked, and the loop stops there in
							// every case. If its local name differs from the current operation and
							// a WSDL location is known, the operation of that name is looked up.
							// For example, with getQuote selected, a source starting with
							// placeOrder switches the operation to placeOrder.
							for(int n = 0; n < nl.getLength(); n ++) {
								Node node = nl.item(n);
								if(node instanceof Element) {
									String name = ((Element)node).getLocalName();
									if(name != null && !name.equals(operationSelected.getName()) && wsdlLocation != null && wsdlLocation.trim().length() > 0) {
										operationSelected = WSDLSettingComposite.findWSDLOperationElement(wsdlLocation, name);
										// When the lookup fails, operationSelected is now null, so
										// the next switch to Form shows the settings placeholder.
										// This time an error label is shown and the switch stops.
										if(operationSelected == null) {
											// operation is not found
											if(fragmentComp != null && !fragmentComp.isDisposed())
												fragmentComp.dispose();
											
											fragmentComp = new Composite(formComp, SWT.NONE);
											fragmentComp.setLayout(new GridLayout());
											fragmentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
											
											formComp.setContent(fragmentComp);
											
											Label l = new Label(fragmentComp, SWT.NONE);
											l.setLayoutData(new GridData(GridData.FILL_BOTH));
											l.setText("Cannot find specified operation: " + name);
											
											return;
										}
									}
									break;
								}
							}
						} catch (Exception ex) {
							
						}
					}
					
					// Any parse failure above is ignored and the current operation is kept. The
					// raw source goes into a one-entry table under the key that
					// processSourceViewParsedResults reads, so the fragments take their values
					// from the XML rather than from the form.
					Hashtable ht = new Hashtable();
					ht.put("::sourceContent", sourceText.getText());

					MultipartFormDataParser parser = new MultipartFormDataParser(ht);

					Vector parts = (Vector) operationSelected.getOrderedBodyParts();

					try {
						// A blank source has no values to lose, so the form is still built from it.
						if (!processSourceViewParsedResults(parser, operationSelected, parts.iterator()) && body.trim().length() > 0) {
							SafeMessageDialog.errorMessage("Error - Obnonor Studio", "The source content could not be read.");
							// When the source has text but cannot be loaded, the Source tab is
							// reselected so the text stays in view, and the form is not rebuilt.
							bodyTabFolder.setSelection(sourceTabItem);
							return;
						}
						// The form is rebuilt after loading so that each field shows the values
						// the fragments now hold from the source.
						updateFragments(operationSelected, wsdlLocation);
					} catch (MultipartFormDataException mfde) {
						mfde.printStackTrace();
					}
				}
			}
		});

		// Creation order sets the tab indices. Source becomes index 0, which the handler above
		// tests for.
		sourceTabItem = new TabItem(bodyTabFolder, SWT.NONE);
		sourceTabItem.setText("Source");

		sourceText = new Text(bodyTabFolder, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

		sourceTabItem.setControl(sourceText);

		formTabItem = new TabItem(bodyTabFolder, SWT.NONE);
		formTabItem.setText("Form");

		formComp = new ScrolledPageContent(bodyTabFolder);
		formTabItem.setControl(formComp);

		// The initial form is empty and has two columns. updateFragments replaces it with a
		// one-column composite.
		fragmentComp = new Composite(formComp, SWT.NONE);
		fragmentComp.setLayout(new GridLayout(2, false));
		fragmentComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		formComp.setContent(fragmentComp);
	}

	/**
	 * Rebuilds the form for an operation. It records the operation and WSDL location, disposes the
	 * previous form (whose dispose listeners clear its values from propertiesTable), then builds
	 * one subtree per ordered body part. Finally it reflows and shows the Form tab. Widgets read
	 * their starting values from the fragments, so values parsed from the source reappear in the
	 * fields.
	 */
	public void updateFragments(WSDLOperationElement ope, String wsdl) {
		this.wsdlLocation = wsdl;
		operationSelected = ope;
		if(fragmentComp != null && !fragmentComp.isDisposed()) {
			fragmentComp.dispose();

			fragmentComp = new Composite(formComp, SWT.NONE);
			fragmentComp.setLayout(new GridLayout());
			fragmentComp.setLayoutData(new GridData(GridData.FILL_BOTH));

			formComp.setContent(fragmentComp);
		}

		Vector parts = (Vector) ope.getOrderedBodyParts();

		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			Part p = (Part) iter.next();
			// Each part fragment is cast to a delegation fragment, and the form is built from the
			// fragment it delegates to, not from the part wrapper itself.
			IXSDDelegationFragment srcF = ((IXSDDelegationFragment) ope.getFragment(p));
			IXSDFragment xsdfrag = srcF.getXSDDelegationFragment();

			createFragment(formComp, fragmentComp, xsdfrag, null);
		}
		// Reflow comes before layout so that the scrolled area resizes to the new content.
		formComp.reflow(true);
		formComp.layout(true, true);
		bodyTabFolder.setSelection(formTabItem);
	}

	/**
	 * Builds the widgets for one fragment under comp and recurses into its children, testing
	 * fragment types in a fixed order where the first match wins. eleIdCopy carries the ID of the
	 * nearest enclosing element fragment. When it is present, leaf and range branches add a nil
	 * box for that element, and ranges also add Add and Remove buttons. Each branch saves its
	 * starting values or child IDs in propertiesTable and ties their removal to widget disposal.
	 */
	public void createFragment(final ScrolledPageContent formComp, final Composite comp, final IXSDFragment frag, final String eleIdCopy) {

		final XSDToFragmentConfiguration xsdFragConfig = frag.getXSDToFragmentConfiguration();

		// The range test must come before the general complex test. A range fragment is also cast
		// to IXSDComplexFragment here and would otherwise be handled as a plain complex fragment.
		if (frag instanceof XSDComplexRangeFragment) {

			System.out.println("\t\tXSDComplexRangeFragment: " + frag.getName() + "  " + frag.getWriteFragment() + " " + frag.getClass());

			// Complex ranges get a collapsible section named after the fragment. Expanding or
			// collapsing it reflows the whole scrolled form.
			final ExpandableComposite compEc = new ExpandableComposite(comp, SWT.BORDER, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
			compEc.setText(frag.getName());
			compEc.setExpanded(true);
			compEc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			compEc.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					formComp.reflow(true);
					formComp.layout(true, true);
				}
			});

			final Composite comp1 = new Composite(compEc, SWT.BORDER);
			comp1.setLayout(new GridLayout(2, false));
			compEc.setClient(comp1);

			// The first two children of comp1 are this select-all box and the header label. The
			// row-counting helpers subtract these two.
			final Button allCheck = new Button(comp1, SWT.CHECK);
			allCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleCheckAllClick(comp1, allCheck.getSelection());
				}
			});

			Label l2 = new Label(comp1, SWT.NONE);
			l2.setText("Content");

			// Nil, Add and Remove controls sit in the section header. They appear only when the
			// range is reached through an element fragment.
			if (eleIdCopy != null) {
				IXSDElementFragment elementFragment = (IXSDElementFragment) operationSelected.getFragmentByID(eleIdCopy.toString());
				Composite nillComp = new Composite(compEc, SWT.NONE);
				nillComp.setLayout(new FillLayout());

				compEc.setTextClient(nillComp);
				createNillCheckBox(elementFragment, nillComp);
				Button addBtn = new Button(nillComp, SWT.NONE);
				addBtn.setText("Add");
				addBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Add works only for map fragments. A new instance is created, looked up
						// by its returned ID and appended as a row. No row is added if either step
						// gives null, but listeners are still notified.
						if (frag instanceof IXSDMapFragment) {
							String name = ((IXSDMapFragment) frag).createInstance();
							if (name != null) {
								IXSDFragment fg = operationSelected.getFragmentByID(name);

								if (fg != null) {
									createSubCompOfComplexRange(frag, eleIdCopy, comp1, allCheck, fg, name);

									formComp.reflow(true);
									formComp.layout(true, true);
								}
							}
							fireRequestBodyChanged();
						}
					}
				});

				// min is read once, at build time, and bounds how many rows Remove may leave.
				final int min = xsdFragConfig.getMinOccurs();
				Button removeBtn = new Button(nillComp, SWT.NONE);
				removeBtn.setText("Remove");
				removeBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						removeSelectedSimpleAtomicRows(comp1, allCheck, min);
						fireRequestBodyChanged();
					}
				});
			}

			IXSDFragment[] fragments = ((IXSDComplexFragment) frag).getAllFragments();

			// Builds one row per existing instance and, when there are fewer than minOccurs,
			// creates new instances to reach it. For example, 1 instance with minOccurs 3 gives
			// the existing row plus two created ones.
			for (int i = 0; i < fragments.length || i < xsdFragConfig.getMinOccurs(); i++) {

				if (i < fragments.length) {
					IXSDFragment fragment = fragments[i];
					String id = fragment.getID();
					createSubCompOfComplexRange(frag, eleIdCopy, comp1, allCheck, fragment, id);
				} else {
					String id = ((IXSDComplexFragment) frag).createComplexInstance();
					IXSDFragment fg = ((IXSDComplexFragment) frag).getFragment(id);

					createSubCompOfComplexRange(frag, eleIdCopy, comp1, allCheck, fg, id);
				}
			}
		} else if (frag instanceof IXSDComplexFragment) {

			IXSDFragment[] fragments = ((IXSDComplexFragment) frag).getAllFragments();

			System.out.println("\t\tComplex Fragment: " + frag.getName() + "  " + frag.getWriteFragment() + " " + frag.getClass());

			ExpandableComposite compEc = new ExpandableComposite(comp, SWT.BORDER, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
			compEc.setText(frag.getName());
			// For a plain complex fragment the nil box goes directly into the section header.
			if (eleIdCopy != null) {
				IXSDElementFragment elementFragment = (IXSDElementFragment) operationSelected.getFragmentByID(eleIdCopy.toString());
				createNillCheckBox(elementFragment, compEc);
			}
			compEc.setExpanded(true);
			compEc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			compEc.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					formComp.reflow(true);
					formComp.layout(true, true);
				}
			});
			Composite comp1 = new Composite(compEc, SWT.BORDER);
			comp1.setLayout(new GridLayout());
			compEc.setClient(comp1);

			// Builds one child per allowed occurrence up to maxOccurs, reusing existing instances
			// in order and creating the rest. Each instance ID is saved under the parent's ID so
			// that createBody includes it, and it is removed again when comp1 is disposed.
			for (int i = 0; i < xsdFragConfig.getMaxOccurs(); i++) {

				String id;
				IXSDFragment fg;

				if (i < fragments.length) {
					fg = fragments[i];
					id = fg.getID();
				} else {
					id = ((IXSDComplexFragment) frag).createComplexInstance();
					fg = ((IXSDComplexFragment) frag).getFragment(id);
				}

				saveData(frag.getID(), null, id);

				// Copied into a final local because the dispose listener captures it.
				final String fragID = id;

				comp1.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), fragID);
					}
				});

				createFragment(formComp, comp1, fg, eleIdCopy);
			}

			// Attributes are registered under the parent's ID in the same way. They are built
			// without an element ID, so they get no nil box.
			IXSDAttributeFragment[] attrs = ((IXSDComplexFragment) frag).getAllAttributeFragments();

			for (int i = 0, n = attrs.length; i < n; i++) {
				final IXSDAttributeFragment attr = attrs[i];

				saveData(frag.getID(), null, attr.getID());

				comp1.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), attr.getID());
					}
				});

				createFragment(formComp, comp1, attr.getXSDDelegationFragment(), null);
			}

		} else if (frag instanceof IXSDGroupAllFragment) {

			// The group counts as optional only when its minOccurs is zero or less and it has no
			// instances yet.
			boolean optional = xsdFragConfig.getMinOccurs() <= 0 && ((IXSDGroupAllFragment) frag).getGroupIDs().length <= 0;
			final String activeMemID = ((IXSDGroupAllFragment) frag).getGroupAllInstance();
			// memRadioID appends the fragment ID to groupRadioID a second time. Radio selections
			// are stored under this key.
			final String groupRadioID = new StringBuffer("::xsdAllGroupID").append(frag.getID()).toString();
			final String memRadioID = new StringBuffer(groupRadioID).append(frag.getID()).toString();
			// Only the members of the active instance are shown.
			final IXSDFragment memfragments[] = ((IXSDGroupAllFragment) frag).getGroupMemberFragments(activeMemID);

			final ExpandableComposite allComp = new ExpandableComposite(comp, SWT.BORDER, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
			allComp.setText("");
			allComp.setExpanded(true);
			allComp.setLayoutData(new GridData(GridData.FILL_BOTH));
			allComp.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					formComp.reflow(true);
					formComp.layout(true, true);
				}
			});

			final Composite allComp2 = new Composite(allComp, SWT.NONE);
			allComp2.setLayout(new GridLayout(2, false));
			allComp.setClient(allComp2);
			System.out.println("\t\tGroup all Fragment: ");
			// Each member gets a radio button that holds the member's ID. Selecting it saves that
			// ID under memRadioID, and clearing it removes the ID. Every member ID is also saved
			// under the active instance ID.
			for (int i = 0; i < memfragments.length; i++) {

				final Button allRadio = new Button(allComp2, SWT.RADIO);
				allRadio.setData(memfragments[i].getID());
				allRadio.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (allRadio.getSelection()) {
							saveData(memRadioID, null, (String) allRadio.getData());
						} else {
							deleteData(memRadioID, (String) allRadio.getData());
						}
						fireRequestBodyChanged();
					}
				});
				// A radio that is still selected when disposed takes its stored ID with it.
				allRadio.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						if (allRadio.getSelection()) {
							deleteData(memRadioID, (String) allRadio.getData());
						}
					}
				});

				final String id = memfragments[i].getID();
				saveData(activeMemID, null, id);

				allComp2.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(activeMemID, id);
					}
				});

				createFragment(formComp, allComp2, memfragments[i], null);
			}

			// A required group always has its active instance saved under the group's ID. An
			// optional group instead gets an enable box in the header, which adds or removes that
			// entry and shows or hides the members.
			if (xsdFragConfig.getMinOccurs() > 0) {
				saveData(frag.getID(), null, activeMemID);

				allComp2.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), activeMemID);
					}
				});
			} else {

				Button check = new Button(allComp, SWT.CHECK);
				check.setText("Enable/Disable group");
				allComp.setTextClient(check);
				check.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (check.getSelection()) {
							saveData(frag.getID(), null, activeMemID);
							allComp2.setVisible(true);
							allComp.setExpanded(true);
						} else {
							deleteData(frag.getID(), activeMemID);
							allComp2.setVisible(false);
							allComp.setExpanded(false);
						}
						fireRequestBodyChanged();
					}
				});
				// Disposing the box removes the group's entry whatever the box's state; removing a
				// value that is absent does nothing.
				check.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), activeMemID);
					}
				});

				// When the group is not marked optional, it already has instances, so the box
				// starts checked and the active instance is saved.
				if (!optional) {
					check.setSelection(true);
					saveData(frag.getID(), null, activeMemID);
				}

			}

		} else if (frag instanceof IXSDGroupSeqFragment) {

			// Sequence groups repeat up to maxOccurs, reusing existing group IDs first and
			// creating the rest. Each instance gets its own bordered composite directly in comp
			// and has its ID saved under the group's ID. Its members are built inside with the
			// same element ID.
			String[] groupSeqIDs = ((IXSDGroupSeqFragment) frag).getGroupIDs();

			System.out.println("\t\tIXSDGroupSeqFragment: ");
			for (int i = 0; i < xsdFragConfig.getMaxOccurs(); i++) {

				String id;
				if (i < groupSeqIDs.length) {
					id = groupSeqIDs[i];
				} else {
					id = ((IXSDGroupSeqFragment) frag).createGroupSeqInstance();
				}

				IXSDFragment memfragments[] = ((IXSDGroupSeqFragment) frag).getGroupMemberFragments(id);

				saveData(frag.getID(), null, id);

				final String activeMemID = id;

				Composite seqComp = new Composite(comp, SWT.BORDER);
				seqComp.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), activeMemID);
					}
				});
				seqComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				seqComp.setLayout(new GridLayout());

				for (int j = 0; j < memfragments.length; j++) {
					createFragment(formComp, seqComp, memfragments[j], eleIdCopy);
				}
			}
		} else if (frag instanceof ISOAPEncArrayFragment) {

			// SOAP-encoded arrays are shown in a section named after the fragment. The fragment is
			// cast to IXSDGroupSeqFragment below, so it must also be one, or a ClassCastException
			// is thrown.
			ExpandableComposite vComp = new ExpandableComposite(comp, SWT.BORDER, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
			vComp.setText(frag.getName());
			vComp.setExpanded(true);
			vComp.setLayoutData(new GridData(GridData.FILL_BOTH));
			vComp.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					formComp.reflow(true);
					formComp.layout(true, true);
				}
			});

			Composite vComp2 = new Composite(vComp, SWT.NONE);
			vComp2.setLayout(new GridLayout(2, false));
			vComp.setClient(vComp2);
			System.out.println("\tISOAPEncArrayFragment: ");

			String[] groupSeqIDs = ((IXSDGroupSeqFragment) frag).getGroupIDs();

			// Instances are handled as in a sequence group, except that all of them share vComp2
			// and each registers its own dispose listener on it.
			for (int i = 0; i < xsdFragConfig.getMaxOccurs(); i++) {

				String id;
				if (i < groupSeqIDs.length) {
					id = groupSeqIDs[i];
				} else {
					id = ((IXSDGroupSeqFragment) frag).createGroupSeqInstance();
				}

				saveData(frag.getID(), null, id);

				final String activeMemID = id;

				vComp2.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), activeMemID);
					}
				});

				IXSDFragment memfragments[] = ((IXSDGroupSeqFragment) frag).getGroupMemberFragments(id);

				for (int j = 0; j < memfragments.length; j++) {
					createFragment(formComp, vComp2, memfragments[j], eleIdCopy);
				}
			}
		} else if (frag instanceof IXSDElementFragment) {

			// An element adds no widgets of its own. It passes its ID down as eleIdCopy so that
			// the widgets built for its type can find it for the nil box and the range buttons.
			IXSDFragment delegationFrag = ((IXSDElementFragment) frag).getXSDDelegationFragment();

			System.out.println("\t\tElement Fragment: " + frag.getName() + "  " + frag.getXSDTypeDefinition().getName() + " " + frag.getWriteFragment() + " "
					+ frag.getClass());

			createFragment(formComp, comp, delegationFrag, frag.getID());
		} else if (frag instanceof XSDSimpleAtomicEnumFragment) {

			// Enumerations use a three-column row: the name, then the built-in base type name (or
			// the declared name when none resolves), then the nil box or a label spanning two
			// columns. The combo sits on its own row.
			Composite scComp = new Composite(comp, SWT.BORDER);
			scComp.setLayoutData(new GridData(GridData.FILL_BOTH));
			scComp.setLayout(new GridLayout(3, false));

			Label l1 = new Label(scComp, SWT.NONE);
			l1.setText(frag.getName());

			XSDSimpleTypeDefinition tD = (XSDSimpleTypeDefinition) frag.getXSDTypeDefinition();
			XSDTypeDefinition primitiveTypeDefinition = XSDTypeDefinitionUtil.resolveToXSDBuiltInTypeDefinition(tD);

			Label l2 = new Label(scComp, SWT.NONE);
			l2.setText(primitiveTypeDefinition != null ? primitiveTypeDefinition.getName() : tD.getName());

			if (eleIdCopy != null) {
				IXSDElementFragment elementFragment = (IXSDElementFragment) operationSelected.getFragmentByID(eleIdCopy.toString());
				createNillCheckBox(elementFragment, scComp);
			} else {
				l2.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
			}

			// The selection listener replaces the previous choice in propertiesTable. Before any
			// user choice, the old value comes from the combo data, which holds the option matched
			// at build time. Choosing the blank entry removes the old value.
			final Combo combo = new Combo(scComp, SWT.NONE);
			combo.addSelectionListener(new SelectionAdapter() {
				String oldValue;

				public void widgetSelected(SelectionEvent e) {
					String value = ((Combo) e.getSource()).getText();
					if (oldValue == null) {
						oldValue = (String) combo.getData();
					}
					String id = frag.getID();
					if (value.trim().length() == 0) {
						if (oldValue != null) {
							deleteData(id, oldValue);
						}
					} else {
						saveData(id, oldValue, value);
						oldValue = value;
					}
					fireRequestBodyChanged();
				}
			});
			// On disposal, the text shown at that moment is removed.
			combo.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					deleteData(frag.getID(), combo.getText());
				}
			});
			// The blank first entry lets the user clear the value.
			combo.add("");
			combo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));

			OptionVector optionVector = ((XSDSimpleAtomicEnumFragment) frag).getOptionVector();

			System.out.println("\t\tFragment: " + frag.getName() + "  " + frag.getXSDTypeDefinition().getName() + " " + frag.getWriteFragment() + " "
					+ frag.getClass());
			// For each occurrence up to maxOccurs the options are added. An option equal to the
			// fragment's stored value for that occurrence is shown, kept in the combo data and
			// saved.
			for (int j = 0; j < xsdFragConfig.getMaxOccurs(); j++) {

				String value = frag.getParameterValue(frag.getID(), j);

				for (int i = 0; i < optionVector.size(); i++) {
					String option = optionVector.getValue(i);
					combo.add(option);
					if (option.equals(value)) {
						combo.setText(option);
						combo.setData(option);
						saveData(frag.getID(), null, option);
					}

					System.out.println("Enum: " + option);
				}
			}
		} else if (frag instanceof XSDSimpleAtomicRangeFragment) {

			System.out.println("\tXSDSimpleAtomicRangeFragment: " + frag.getName() + "  " + frag.getWriteFragment() + " " + frag.getClass());

			// Captured for the Add button, which refuses rows beyond this limit.
			final int simpleAtomicMaxOccurs = xsdFragConfig.getMaxOccurs();

			XSDSimpleTypeDefinition tD = (XSDSimpleTypeDefinition) frag.getXSDTypeDefinition();
			XSDTypeDefinition primitiveTypeDefinition = XSDTypeDefinitionUtil.resolveToXSDBuiltInTypeDefinition(tD);

			ExpandableComposite compEc = new ExpandableComposite(comp, SWT.BORDER, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
			compEc.setText(frag.getName());
			compEc.setExpanded(true);
			compEc.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			compEc.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					formComp.reflow(true);
					formComp.layout(true, true);
				}
			});
			// comp3's children are the select-all box, the Values label, then check box and text
			// pairs. The row helpers count on this layout.
			final Composite comp3 = new Composite(compEc, SWT.BORDER);
			comp3.setLayout(new GridLayout(2, false));
			compEc.setClient(comp3);

			final Button allCheck = new Button(comp3, SWT.CHECK);
			allCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleCheckAllClick(comp3, allCheck.getSelection());
				}
			});

			Label l2 = new Label(comp3, SWT.NONE);
			l2.setText("Values");

			// As with complex ranges, the nil box, type label, Add and Remove appear only under an
			// element fragment.
			if (eleIdCopy != null) {

				IXSDElementFragment elementFragment = (IXSDElementFragment) operationSelected.getFragmentByID(eleIdCopy.toString());

				Composite nillComp = new Composite(compEc, SWT.NONE);
				nillComp.setLayout(new FillLayout());
				compEc.setTextClient(nillComp);
				createNillCheckBox(elementFragment, nillComp);

				Label l = new Label(nillComp, SWT.NONE);
				l.setText(primitiveTypeDefinition != null ? primitiveTypeDefinition.getName() : tD.getName());

				Button addBtn = new Button(nillComp, SWT.NONE);
				addBtn.setText("Add");
				addBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						addSimpleAtomicRows(allCheck, frag, comp3, null, simpleAtomicMaxOccurs);

						formComp.reflow(true);
						formComp.layout(true, true);
						fireRequestBodyChanged();
					}
				});

				// min is fixed at build time, and Remove refuses to go below it.
				final int min = xsdFragConfig.getMinOccurs();
				Button removeBtn = new Button(nillComp, SWT.NONE);
				removeBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						removeSelectedSimpleAtomicRows(comp3, allCheck, min);
						fireRequestBodyChanged();
					}
				});
				removeBtn.setText("Remove");
			}

			// Adds one row per stored value, then blank rows up to minOccurs. For example, one
			// stored value with minOccurs 3 gives one filled row and two empty ones.
			// addSimpleAtomicRows still stops at maxOccurs.
			String[] vals = frag.getParameterValues(frag.getID());

			int count = 0;
			if (vals != null) {
				for (int j = 0; j < vals.length; j++, count++) {
					addSimpleAtomicRows(allCheck, frag, comp3, vals[j], simpleAtomicMaxOccurs);
				}
			}

			for (int j = count; j < xsdFragConfig.getMinOccurs(); j++) {

				addSimpleAtomicRows(allCheck, frag, comp3, null, simpleAtomicMaxOccurs);
			}
		} else {
			System.out.println("\t\tFragment: " + frag.getName() + "  " + frag.getXSDTypeDefinition() + " " + frag.getWriteFragment() + " " + frag.getClass());
			// Any other fragment is treated as a simple value: the name, the base type, the nil
			// box or a spanning label, then one text field per occurrence up to maxOccurs, each on
			// its own full-width row.
			Composite scComp = new Composite(comp, SWT.BORDER);
			scComp.setLayoutData(new GridData(GridData.FILL_BOTH));
			scComp.setLayout(new GridLayout(3, false));

			Label l1 = new Label(scComp, SWT.NONE);
			l1.setText(frag.getName());

			// The cast requires the fragment's type to be a simple type definition.
			XSDSimpleTypeDefinition tD = (XSDSimpleTypeDefinition) frag.getXSDTypeDefinition();
			XSDTypeDefinition primitiveTypeDefinition = XSDTypeDefinitionUtil.resolveToXSDBuiltInTypeDefinition(tD);

			Label l2 = new Label(scComp, SWT.NONE);
			l2.setText(primitiveTypeDefinition != null ? primitiveTypeDefinition.getName() : tD.getName());

			if (eleIdCopy != null) {
				IXSDElementFragment elementFragment = (IXSDElementFragment) operationSelected.getFragmentByID(eleIdCopy.toString());

				createNillCheckBox(elementFragment, scComp);
			} else {
				l2.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
			}

			for (int i = 0; i < xsdFragConfig.getMaxOccurs(); i++) {

				String value = frag.getParameterValue(frag.getID(), i);

				final Text text = new Text(scComp, SWT.BORDER);
				// Filled before it listens, as in addSimpleAtomicRows: showing a value is no edit of
				// the body.
				if (value != null) {
					text.setText(value);
					saveData(frag.getID(), null, value);
				}
				text.addModifyListener(new ModifyListener() {

					// oldValue starts as the stored value, so the first edit replaces it in
					// propertiesTable instead of adding beside it. For example, stored 5 and typed
					// 56 makes saveData remove 5 and add 56.
					String oldValue = value;

					public void modifyText(ModifyEvent e) {
						String value = ((Text) e.getSource()).getText();

						String id = frag.getID();

						// Clearing the field removes the last saved value, and nothing is saved
						// for a blank field.
						if (value.trim().length() == 0) {

							if (oldValue != null) {

								deleteData(id, oldValue);
							}
						} else {

							saveData(id, oldValue, value);
							oldValue = value;
						}

						fireRequestBodyChanged();
					}

				});

				text.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), text.getText());
					}
				});

				text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

			}
		}
	}

	/**
	 * Adds an isNill? box only for a nillable element. Checking it saves nil under the element's
	 * nil ID, and unchecking or disposal removes it. The box starts checked when the element is
	 * already nil, but that starting state writes nothing to propertiesTable.
	 */
	private void createNillCheckBox(IXSDElementFragment elementFragment, Composite composite) {
		if (elementFragment != null && elementFragment.isNillable()) {
			final IXSDElementFragment efrag = elementFragment;

			final Button button = new Button(composite, SWT.CHECK);
			button.setText("isNill?");
			if (elementFragment.isNil()) {
				button.setSelection(true);
			}
			button.addSelectionListener(new SelectionAdapter() {
				// A default selection saves the marker without notifying listeners.
				public void widgetDefaultSelected(SelectionEvent e) {
					addProperty();
				}

				public void widgetSelected(SelectionEvent e) {
					if (button.getSelection()) {
						addProperty();
					} else {
						deleteData(efrag.getNilID(), "nil");
					}
					fireRequestBodyChanged();
				}

				private void addProperty() {
					saveData(efrag.getNilID(), null, "nil");
				}
			});
			button.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					deleteData(efrag.getNilID(), "nil");
				}
			});
		}
	}

	/**
	 * Remove handler for range sections. It counts the selected row boxes other than select-all,
	 * then refuses with a message when none are selected or when removal would leave fewer than
	 * min rows; otherwise it disposes the selected rows. For example, 8 children give (8-2)/2 = 3
	 * rows, and with min 2 and 2 selected, 3-2 = 1 < 2, so nothing is removed. Select-all is
	 * cleared in every case.
	 */
	private void removeSelectedSimpleAtomicRows(Composite comp, Button allCheck, int min) {

		if (comp == null) {

			return;
		}

		int count = 0;

		Control[] controls = comp.getChildren();

		Assert.isNotNull(controls);

		// each row is a check box followed by its value control
		int total = (controls.length - 2) / 2;

		for (Control c : controls) {

			if (c instanceof Button && c != allCheck) {

				if (((Button) c).getSelection()) {

					count++;
				}
			}
		}

		if (count == 0) {

			SafeMessageDialog.errorMessage("Error - Obnonor Studio", "Select at least one item.");
		} else if (total - count < min) {

			SafeMessageDialog.errorMessage("Error - Obnonor Studio", "Minimum occurance is reached.");
		} else {

			removeSelectedRows(comp, allCheck);
		}

		allCheck.setSelection(false);
	}

	/**
	 * Disposes each selected row box together with the control right after it, its value widget.
	 * The children array is read once, so disposing does not shift the indices being walked.
	 * Disposal runs the rows' dispose listeners, which remove their values from propertiesTable.
	 */
	private void removeSelectedRows(Composite comp, Button allCheck) {

		if (comp == null) {

			return;
		}

		Control[] controls = comp.getChildren();

		Assert.isNotNull(controls);

		for (int i = 0; i < controls.length; i++) {

			Control c = controls[i];

			if (c instanceof Button && c != allCheck) {

				if (((Button) c).getSelection()) {

					// The assert holds only if every row box is followed by another child.
					Assert.isTrue(i + 1 < controls.length);

					Control t = controls[i + 1];

					controls[i].dispose();
					t.dispose();
				}
			}
		}

		formComp.reflow(true);
		formComp.layout(true, true);
	}

	/**
	 * Sets every direct Button child to sel, including select-all itself. Row boxes clear
	 * select-all only from their selection listeners, which run on user clicks, so this call does
	 * not undo itself.
	 */
	private void handleCheckAllClick(Composite comp, boolean sel) {

		if (comp == null) {

			return;
		}

		Control[] controls = comp.getChildren();

		for (Control c : controls) {

			if (c instanceof Button) {

				((Button) c).setSelection(sel);
			}
		}
	}

	/**
	 * Counts rows as (children - 2) / 2, as the Remove handler does; a maxOccurs of -1 means no
	 * limit. For example, maxOccurs 3 with 8 children gives 3 rows, so a message is shown and true
	 * is returned.
	 */
	private boolean checkMaxOccursReached(Composite comp, int maxOccurs) {

		int count = comp.getChildren().length;

		int total = (count - 2) / 2;

		if (maxOccurs != -1 && total >= maxOccurs) {

			SafeMessageDialog.errorMessage("Error - Obnonor Studio", "Maximum occurance is reached.");

			return true;
		}

		return false;
	}

	/**
	 * Appends a check box and text field pair unless maxOccurs is reached. A starting value is set
	 * and saved before the modify listener is added, so listeners are not notified. Later edits
	 * replace the previous value in propertiesTable and notify, and disposal removes whatever text
	 * remains.
	 */
	private void addSimpleAtomicRows(final Button allCheck, final IXSDFragment frag, final Composite comp, String value, int maxOccurs) {

		if (checkMaxOccursReached(comp, maxOccurs)) {

			return;
		}

		final Button checkBox = new Button(comp, SWT.CHECK);
		// Any click on a row box clears select-all.
		checkBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				allCheck.setSelection(false);
			}
		});

		final Text text = new Text(comp, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		if (value != null) {

			text.setText(value);
			saveData(frag.getID(), null, value);
		}

		text.addModifyListener(new ModifyListener() {

			String oldValue = value;

			public void modifyText(ModifyEvent e) {
				String value = ((Text) e.getSource()).getText();

				if (value.trim().length() == 0) {

					if (oldValue != null) {

						deleteData(frag.getID(), oldValue);
					}
				} else {

					saveData(frag.getID(), oldValue, value);
					oldValue = value;
				}

				fireRequestBodyChanged();
			}
		});

		text.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {

				deleteData(frag.getID(), text.getText());
			}
		});
	}

	/**
	 * Adds one complex-range row: a check box marking the row, the instance ID saved under the
	 * range's ID, then the instance's widgets after the box. Disposing the box removes the
	 * instance ID. Attributes whose IDs start with the instance ID belong to that row; each gets
	 * an empty label that serves only as a dispose hook removing the attribute ID, followed by the
	 * attribute's widgets.
	 */
	private void createSubCompOfComplexRange(IXSDFragment frag, String eleId, Composite comp1, Button allCheck, IXSDFragment fg, String id) {

		final Button cb = new Button(comp1, SWT.CHECK);
		cb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				allCheck.setSelection(false);
			}
		});

		saveData(frag.getID(), null, id);

		createFragment(formComp, comp1, fg, eleId);

		cb.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				deleteData(frag.getID(), id);
			}
		});

		// frag must be an IXSDComplexFragment; both callers pass the complex-range fragment.
		IXSDAttributeFragment[] attrF = ((IXSDComplexFragment) frag).getAllAttributeFragments();
		for (int j = 0, n1 = attrF.length; j < n1; j++) {

			final IXSDAttributeFragment attrFrag = attrF[j];

			if (attrFrag.getID().startsWith(id)) {
				Label sep2 = new Label(comp1, SWT.NONE);

				final String id1 = attrFrag.getID();

				sep2.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						deleteData(frag.getID(), id1);
					}
				});

				saveData(frag.getID(), null, attrFrag.getID());

				createFragment(formComp, comp1, attrFrag.getXSDDelegationFragment(), eleId);
			}
		}
	}

	// ************************
	// For PROPERTIES TABLE
	// ************************

	private final void saveData(String parentId, String oldValue, String id) {

		// Records id under parentId, first removing oldValue when one is given, so an edit
		// replaces its previous value instead of adding beside it. A blank id is not stored; the
		// method returns after removing oldValue. Values are appended, so duplicates are kept, and
		// deleteData removes only the first match. For example, ["a"] followed by saveData(p, "a",
		// "b") gives ["b"], and a further saveData(p, null, "b") gives ["b", "b"].
		if (parentId != null && oldValue != null) {

			deleteData(parentId, oldValue);
		}

		if (id != null && id.trim().length() == 0) {

			deleteData(parentId, oldValue);

			return;
		}

		// The list is put back each time, so a new list gets registered while an existing one is
		// updated in place.
		Vector versions = (Vector) propertiesTable.get(parentId);

		if (versions == null) {

			versions = new Vector();
		}

		versions.addElement(id);

		propertiesTable.put(parentId, versions);
	}

	/**
	 * Removes the first entry equal to version from id's list. A missing list or value is ignored,
	 * and an emptied list stays in the table.
	 */
	private final void deleteData(String id, String version) {

		Vector versions = (Vector) propertiesTable.get(id);

		if (versions == null) {

			return;
		}

		versions.remove(version);
	}

	/**
	 * Replaces the Source tab text without switching tabs.
	 */
	public void setBodySourceText(String text) {

		if (sourceText != null) {

			sourceText.setText(text);
		}
	}

	public void addRequestBodyChangeListener(IRequestBodyChangeListener l) {

		requestBodyChangeListeners.add(l);
	}

	/**
	 * Form widgets call this after each change; nothing in this class calls it when the source
	 * text is typed.
	 */
	public void fireRequestBodyChanged() {

		for (IRequestBodyChangeListener l : requestBodyChangeListeners) {
			l.requestBodyChanged();
		}
	}

	public static interface IRequestBodyChangeListener {

		public void requestBodyChanged();
	}

	/**
	 * Exposes the source widget so that callers can read it or listen to it directly.
	 */
	public Text getSourceText() {
		return sourceText;
	}

	/**
	 * Builds the body element from the form. propertiesTable is parsed into the operation's
	 * fragments, each body part generates its elements, RPC operations get a wrapper, and the
	 * result is placed under a new body element carrying namespace declarations. Returns null when
	 * no operation is selected or any step throws; a MultipartFormDataException is also printed.
	 */
	public Element createBody() {

		if (operationSelected == null) {

			return null;
		}

		// Assumes that the operation's parent is a binding element whose parent is a service
		// element. getBodyEntries climbs one more level for RPC operations.
		WSDLBindingElement wSDLBindingElement = (WSDLBindingElement) operationSelected.getParentElement();

		WSDLServiceElement wSDLServiceElement = (WSDLServiceElement) wSDLBindingElement.getParentElement();

		// Marks the operation's cached response as out of date each time a body is generated.
		operationSelected.setPropertyAsObject("soapResponseCached", new Boolean(false));

		try {

			MultipartFormDataParser parser = new MultipartFormDataParser(propertiesTable);

			processParsedResults(parser);

			Hashtable<String, String> prefToNSTable = new Hashtable<String, String>();

			// Starts the namespace table with the SOAP envelope defaults. The same table is then
			// passed to fragment generation and to the RPC wrapper.
			SoapHelper.addDefaultSoapEnvelopeNamespaces(prefToNSTable);

			Vector<Element> bodyEntries = getBodyEntries(prefToNSTable, operationSelected, wSDLBindingElement, wSDLServiceElement);

			return createtBodyElement(prefToNSTable, bodyEntries);

		} catch (MultipartFormDataException mfde) {
			mfde.printStackTrace();
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Creates a fresh document whose root is a body element. The table's keys are written as
	 * namespace URIs and its values as prefixes, so an entry mapping U to p becomes xmlns:p="U";
	 * every entry is declared, whether used or not. Entries are deep-copied in because they belong
	 * to other documents.
	 */
	private Element createtBodyElement(Hashtable<String, String> prefToNSTable, Vector<Element> bodyEntries) throws ParserConfigurationException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder parser = factory.newDocumentBuilder();

		Document doc = XMLUtils.createNewDocument(parser);

		Element bodyElem = doc.createElement("body");

		Enumeration namespaces = prefToNSTable.keys();

		while (namespaces.hasMoreElements()) {
			String namespace = (String) namespaces.nextElement();
			StringBuffer nsAttrStr = new StringBuffer();
			nsAttrStr.append("xmlns:").append(prefToNSTable.get(namespace));

			bodyElem.setAttribute(nsAttrStr.toString(), namespace);
		}

		for (int i = 0; i < bodyEntries.size(); i++) {
			bodyElem.appendChild(doc.importNode(bodyEntries.elementAt(i), true));
		}

		// append it to the document
		doc.appendChild(bodyElem);

		return bodyElem;
	}

	/**
	 * Wraps all body entries in one RPC element named after the operation, replacing the vector's
	 * contents with that single element. The namespace comes from the first soap:body in the
	 * binding input, else from the operation's encoding namespace, else from the definition's
	 * target namespace.
	 */
	private final void addRPCWrapper(Vector<Element> bodyEntries, WSDLElement wSDLElement, WSDLOperationElement operationSelected,
			Hashtable<String, String> prefToNSTable) throws ParserConfigurationException {

		String namespace = null;

		Iterator extElements;
		ExtensibilityElement extElement;
		BindingOperation bindingOperation = operationSelected.getBindingOperation();

		if (bindingOperation != null) {
			BindingInput bindingInput = bindingOperation.getBindingInput();

			if (bindingInput != null) {
				extElements = bindingInput.getExtensibilityElements().iterator();

				while (extElements.hasNext()) {
					extElement = (ExtensibilityElement) extElements.next();
					if (extElement instanceof SOAPBody) {
						namespace = ((SOAPBody) extElement).getNamespaceURI();
						break;
					}
				}
			}
		}

		if (namespace == null) {
			namespace = operationSelected.getEncodingNamespace();
		}

		if (namespace == null) {
			namespace = wSDLElement.getDefinition().getTargetNamespace();
		}

		Document doc = XMLUtils.createNewDocument(null);

		String operationEncodingStyle = null;
		// The encoding style is passed only for encoded use; literal operations pass null.
		if (!operationSelected.isUseLiteral()) {
			operationEncodingStyle = operationSelected.getEncodingStyle();
		}

		Element rpcWrapper = SoapHelper.createRPCWrapperElement(doc, prefToNSTable, namespace, operationSelected.getOperation().getName(),
				operationEncodingStyle);

		for (Element bodyEntry : bodyEntries) {
			rpcWrapper.appendChild(doc.importNode(bodyEntry, true));
		}

		bodyEntries.removeAllElements();
		bodyEntries.addElement(rpcWrapper);
	}

	/**
	 * Generates elements for each ordered body part from its fragment's current values, in encoded
	 * form when the operation is not literal, and skips null results. Encoded entries get an
	 * explicit encodingStyle attribute only when their style differs from standard SOAP encoding.
	 * RPC-style operations then have their entries wrapped. Each part uses a fresh scratch
	 * document.
	 */
	private Vector<Element> getBodyEntries(Hashtable<String, String> prefToNSTable, WSDLOperationElement operationSelected,
			WSDLBindingElement wSDLBindingElement, WSDLServiceElement wSDLServiceElement) throws ParserConfigurationException, Exception {
		Vector<Element> bodyEntries = new Vector<Element>();
		Element[] bodyEls = null;

		boolean isUseLiteral = operationSelected.isUseLiteral();

		String operationEncodingStyle = operationSelected.getEncodingStyle();

		boolean needsEncodingStyle = !isUseLiteral && !"http://schemas.xmlsoap.org/soap/encoding/".equals(operationEncodingStyle);

		for (Part part : (List<Part>) operationSelected.getOrderedBodyParts()) {
			IXSDFragment fragment = operationSelected.getFragment(part);

			bodyEls = fragment.genInstanceDocumentsFromParameterValues(!isUseLiteral, prefToNSTable,
					XMLUtils.createNewDocument(null));
			for (int i = 0; i < bodyEls.length; i++) {
				if (bodyEls[i] != null) {
					if (needsEncodingStyle) {
						bodyEls[i].setAttribute("soapenv:encodingStyle", operationEncodingStyle);
					}
					bodyEntries.addElement(bodyEls[i]);
				}
			}
		}

		if (!operationSelected.isDocumentStyle()) {
			try {
				// The service element's parent is taken as the WSDL element that supplies the
				// target namespace fallback.
				WSDLElement wSDLElement = (WSDLElement) wSDLServiceElement.getParentElement();
				this.addRPCWrapper(bodyEntries, wSDLElement, operationSelected, prefToNSTable);
			} catch (ParserConfigurationException ex) {
				throw ex;
			}
		}
		return bodyEntries;
	}

	/**
	 * Loads form values from the parser into every body part's fragment and returns false if any
	 * fragment rejects them. When the parser holds source content instead, nothing is loaded and
	 * true is returned.
	 */
	private boolean processParsedResults(MultipartFormDataParser parser) throws MultipartFormDataException {
		boolean valid = true;

		String bodyContent = parser.getParameter("::sourceContent");

		if (bodyContent == null) {
			Iterator parts = operationSelected.getOrderedBodyParts().iterator();
			while (parts.hasNext()) {
				Part part = (Part) parts.next();
				IFragment fragment = operationSelected.getFragment(part);
				if (!fragment.processParameterValues(parser)) {
					valid = false;
				}
			}
		}
		return valid;
	}

	/**
	 * Loads the source XML into the fragments. The text and any namespace list are stored as
	 * operation properties, the text is wrapped in a root element and parsed, and every top-level
	 * element is offered to each remaining part's fragment. Returns true only when every part
	 * accepts, and false if any part rejects or anything throws, including a parse error. The
	 * parts iterator is consumed.
	 */
	public static boolean processSourceViewParsedResults(MultipartFormDataParser parser, WSDLOperationElement operationSelected, Iterator parts)
			throws MultipartFormDataException {

		String bodyContent = parser.getParameter("::sourceContent");

		if (bodyContent != null) {
			operationSelected.setPropertyAsString("propSourceContent", bodyContent);
		}

		// The namespace list is read under its own key. The table built by the tab handler lacks
		// that key, so the property is left unchanged there.
		String[] nsArray = parser.getParameterValues("::sourceContentNS");
		if (nsArray != null) {
			operationSelected.setPropertyAsObject("propSourceContentNS", nsArray);
		}

		try {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("<root>");
			sbuf.append(bodyContent);
			sbuf.append("</root>");

			// Parse the instance documents from the sourceContent supplied by
			// the user.
			org.w3c.dom.Element rootElement = XMLUtils.stringToElement(sbuf.toString());
			NodeList nList = rootElement.getChildNodes();
			// Attempt to read NodeList as a set of Elements.
			Vector<Element> v = new Vector<Element>();
			int listSize = nList.getLength();
			Node node;
			for (int i = 0; i < listSize; i++) {
				node = nList.item(i);
				if (node != null && node instanceof Element) {
					v.add((Element) node);
				}
			}
			Element[] elements = new Element[v.size()];
			v.copyInto(elements);
			// Allow fragments processing of this part's instance documents.
			boolean valid = true;
			while (parts.hasNext()) {
				Part part = (Part) parts.next();
				// Every part receives the full element array rather than a share of it.
				if (!operationSelected.getFragment(part).setParameterValuesFromInstanceDocuments(elements)) {
					valid = false;
				}
			}
			return valid;
		} catch (Throwable t) {
			return false;
		}
	}
}

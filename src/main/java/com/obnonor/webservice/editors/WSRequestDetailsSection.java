/*
 * Builds the form-editor detail page for one request element of a web-service document. Each
 * widget is bound to a child element in the DOM, so most edits write straight back and call
 * fireSaveNeeded. createContents lays out one section per schema particle, in the order set by
 * getSortedSet. For a soapRequest it also adds a WSDL settings section whose operation choice
 * drives the body composite, the endpoint combo and the body section through
 * handleOperationSelected. The listeners capture DOM nodes, so a child detached from the tree
 * keeps its content and can be re-attached later, and deleteBlankChildren prunes unnamed nodes
 * after several of the text edits.
 */
package com.obnonor.webservice.editors;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.NxDetails;
import com.obnonor.plugin.common.wizards.IPropertyTableChangeListener;
import com.obnonor.plugin.common.wizards.PropertiesTable;
import com.obnonor.webservice.utils.FileUtil;
import com.obnonor.webservice.wizards.soap.WSDLSettingComposite;
import com.obnonor.webservice.wizards.soap.WSRequestBodyComposite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wst.ws.internal.explorer.platform.util.MultipartFormDataException;
import org.eclipse.wst.ws.internal.explorer.platform.util.MultipartFormDataParser;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDParticle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("restriction")
public class WSRequestDetailsSection extends NxDetails {

	/**
	 * Created only when the element is a soapRequest with a body particle; null otherwise, which
	 * handleOperationSelected checks.
	 */
	private WSRequestBodyComposite bodyComp;

	/**
	 * Created only for soapRequest elements, together with wsdlSettingSection;
	 * initWSDLSettingWithWebServiceID does nothing while either is null.
	 */
	private WSDLSettingComposite wsdlSettingContent;

	/**
	 * Set only for a body particle; handleOperationSelected expands it and reflows its scrolled
	 * page book.
	 */
	private Section bodySection;

	/**
	 * Set only for an endPointAddress particle; handleOperationSelected refills it with the
	 * selected binding's endpoints.
	 */
	private Combo endPointAddressCombo;

	private Section wsdlSettingSection;

	public WSRequestDetailsSection(IProject project, Element element) {
		super(project, element);
	}

	@Override
	public void createContents(Composite parent) {
		super.createContents(parent);
		// Only soapRequest elements get the WSDL section; its two listeners below keep the
		// operation, the WSDL location and the body in step.
		if ("soapRequest".equals(element.getLocalName().trim())) {
			wsdlSettingSection = createSection(parent, "WSDL Settings", null, Section.COMPACT);
			wsdlSettingContent = new WSDLSettingComposite((Composite) wsdlSettingSection.getClient(), 0);
			wsdlSettingContent.setLayoutData(new GridData(GridData.FILL_BOTH));
			wsdlSettingContent.addOperationSelectonListener(new WSDLSettingComposite.IOperationSelectionListener() {

				// When the user picks an operation, the current body children are serialized. Each
				// element child named like the operation is then parsed into the operation's
				// ordered body parts, so values already typed carry over. The loop does not stop
				// at the first match, and the WSDL location is stored on the element only after
				// the widgets are refreshed.
				public void operationSelected(WSDLOperationElement operation) {
					StringBuffer buf = new StringBuffer();
					final NodeList nlBody = element.getElementsByTagName("body");
					if (nlBody != null && nlBody.getLength() != 0) {
						NodeList children = nlBody.item(0).getChildNodes();
						for (int i = 0; i < children.getLength(); i++) {
							buf.append(XmlParser.convertNodeToString(children.item(i)));
						}
						if (children.getLength() > 0) {
							for (int i = 0; i < children.getLength(); i++) {
								if (children.item(i) instanceof Element) {
									String localName = ((Element) children.item(i)).getLocalName();
									if (localName != null && localName.equals(operation.getName())) {
										Hashtable<String, String> ht = new Hashtable<String, String>();
										ht.put("::sourceContent", buf.toString());
										// The parser reads the serialized body under the
										// "::sourceContent" key, the same shape used at the three
										// places that load existing source into an operation.
										MultipartFormDataParser parser = new MultipartFormDataParser(ht);
										Iterator filtered = operation.getOrderedBodyParts().iterator();
										try {
											WSRequestBodyComposite.processSourceViewParsedResults(parser, operation,
													filtered);
										} catch (MultipartFormDataException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
					handleOperationSelected(operation, wsdlSettingContent.getWSDLLocation());
					element.setAttribute("wsdlLocation", wsdlSettingContent.getWSDLLocation());
				}
			});
			wsdlSettingContent.addWSDLLocationChangeListener(new WSDLSettingComposite.IWSDLLocationChangeListener() {
				// Only the first element child of the body is matched: the break below runs after
				// the first Element, whatever its name. For example, a body holding a getQuote
				// element looks up operation getQuote, then walks parent links from operation to
				// binding to service to set the three combos.
				public void wsdlLocationChanged(String location) {
					if (location == null || location.trim().length() == 0)
						return;
					StringBuffer buf = new StringBuffer();
					final NodeList nlBody = element.getElementsByTagName("body");
					if (nlBody == null || nlBody.getLength() == 0)
						return;
					NodeList children = nlBody.item(0).getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						buf.append(XmlParser.convertNodeToString(children.item(i)));
					}
					if (children.getLength() > 0) {
						for (int i = 0; i < children.getLength(); i++) {
							if (children.item(i) instanceof Element) {
								String localName = ((Element) children.item(i)).getLocalName();
								if (localName != null) {
									WSDLOperationElement operation = WSDLSettingComposite
											.findWSDLOperationElement(location, localName);
									if (operation != null) {
										wsdlSettingContent.operationCombo.setText(operation.getName());
										WSDLBindingElement bindingElement = (WSDLBindingElement) operation
												.getParentElement();
										wsdlSettingContent.bindingCombo.setText(bindingElement.getName());
										WSDLServiceElement serviceElement = (WSDLServiceElement) bindingElement
												.getParentElement();
										wsdlSettingContent.serviceCombo.setText(serviceElement.getName());
										Hashtable<String, String> ht = new Hashtable<String, String>();
										ht.put("::sourceContent", buf.toString());
										MultipartFormDataParser parser = new MultipartFormDataParser(ht);
										Iterator filtered = operation.getOrderedBodyParts().iterator();
										try {
											WSRequestBodyComposite.processSourceViewParsedResults(parser, operation,
													filtered);
										} catch (MultipartFormDataException e) {
											e.printStackTrace();
										}
										handleOperationSelected(operation, location);
									}
								}
								break;
							}
						}
					}
				}
			});
			// Loads the WSDL of the service definition that the webServiceId attribute points to;
			// an empty or unknown id leaves the section as it is.
			initWSDLSettingWithWebServiceID(element.getAttribute("webServiceId"));
		}

		// Particles of the element's complex type are gathered into the sorted set, so sections
		// appear required first, then optional, each group by name.
		TreeSet<XSDParticle> ts = getSortedSet();
		for (Iterator<?> ci = schemaParser.getComplexType(element.getLocalName().trim()).getComplexType()
				.getContent().eContents().iterator(); ci.hasNext();) {
			ts.add((XSDParticle) ci.next());
		}
		for (Iterator<XSDParticle> i = ts.iterator(); i.hasNext();) {
			XSDParticle p = i.next();
			String name = p.getElement().getAttribute("name").trim();
			if ("body".equals(name)) {
				bodySection = createSection(parent, name, p, 0);
				// This test matches the one that builds the WSDL section, so wsdlSettingContent is
				// non-null throughout this branch.
				if ("soapRequest".equals(element.getLocalName().trim())) {
					bodyComp = new WSRequestBodyComposite((Composite) bodySection.getClient(), 0);
					GridData gd = new GridData(GridData.FILL_BOTH);
					bodyComp.setLayoutData(gd);
					StringBuffer buf = new StringBuffer();
					NodeList nlBody = element.getElementsByTagName(name);
					if (nlBody != null && nlBody.getLength() != 0) {
						NodeList children = nlBody.item(0).getChildNodes();
						for (int j = 0; j < children.getLength(); j++) {
							buf.append(XmlParser.convertNodeToString(children.item(j)));
						}
						// The source text shows the body's children serialized one after another,
						// without the body tag itself.
						bodyComp.setBodySourceText(buf.toString());
						if (children.getLength() > 0) {
							// Only the first element child picks the operation; the break after it
							// ends the search whether or not a WSDL location was found.
							for (int j = 0; j < children.getLength(); j++) {
								if (children.item(j) instanceof Element) {
									String localName = ((Element) children.item(j)).getLocalName();
									if (localName != null) {
										String webServiceID = element.getAttribute("webServiceId");
										String wsdlLocation = null;
										if (webServiceID != null && webServiceID.trim().length() > 0) {
											Element serviceDefinition = FileUtil.findSOAPServiceDefinitinElementByID(
													element.getOwnerDocument(), webServiceID);
											if (serviceDefinition != null) {
												wsdlLocation = serviceDefinition.getAttribute("webServiceId");
											}
										}
										// The element's own wsdlLocation attribute, written by
										// operationSelected, is the fallback; with neither, the
										// break skips the WSDL lookup but the body text stays
										// loaded.
										if (wsdlLocation == null || wsdlLocation.trim().length() == 0) {
											wsdlLocation = element.getAttribute("wsdlLocation");
										}
										if (wsdlLocation == null || wsdlLocation.trim().length() <= 0)
											break;
										wsdlSettingContent.updateWSDLLocation(wsdlLocation);
										WSDLOperationElement operation = WSDLSettingComposite.findWSDLOperationElement(
												wsdlLocation, localName);
										if (operation != null) {
											wsdlSettingContent.operationCombo.setText(operation.getName());
											WSDLBindingElement bindingElement = (WSDLBindingElement) operation
													.getParentElement();
											wsdlSettingContent.bindingCombo.setText(bindingElement.getName());
											WSDLServiceElement serviceElement = (WSDLServiceElement) bindingElement
													.getParentElement();
											wsdlSettingContent.serviceCombo.setText(serviceElement.getName());
										}
										// If no operation of that name is found, the combos stay
										// unchanged and the body is not parsed into parts.
										Hashtable<String, String> ht = new Hashtable<String, String>();
										ht.put("::sourceContent", buf.toString());
										MultipartFormDataParser parser = new MultipartFormDataParser(ht);
										if (operation != null) {
											Iterator filtered = operation.getOrderedBodyParts().iterator();
											try {
												WSRequestBodyComposite.processSourceViewParsedResults(parser,
														operation, filtered);
											} catch (MultipartFormDataException e) {
												e.printStackTrace();
											}
											// Sections are built in sorted order, so the endpoint
											// combo may not exist yet at this point;
											// handleOperationSelected checks for that.
											handleOperationSelected(operation, wsdlLocation);
										}
									}
									break;
								}
							}
						}
					}
					// The body element is fetched or created here, before any edits; the listeners
					// below look it up again, as each edit replaces it.
					getChildElement(element, name);
					bodyComp.addRequestBodyChangeListener(new WSRequestBodyComposite.IRequestBodyChangeListener() {
						public void requestBodyChanged() {
							// createBody builds a fresh body element; importNode copies it with
							// its subtree into this document, and appending places the new body
							// last among the parent's children.
							Element newChild = bodyComp.createBody();
							// The body is looked up again each time, since a replacement removes the
							// old node from the tree.
							Element e = getChildElement(element, "body");
							Element parent = (Element) e.getParentNode();
							parent.removeChild(e);
							parent.appendChild((Element) parent.getOwnerDocument().importNode(newChild, true));
							fireSaveNeeded();
						}
					});
					bodyComp.getSourceText().addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							String value = ((Text) e.getSource()).getText();
							// The trim check is always true, so any non-null text, even empty, is
							// parsed as the body's content (modifyTextContent).
							if (value != null && value.trim().length() >= 0) {
								modifyTextContent("body", value);
								fireSaveNeeded();
							}
						}
					});
				} else {
					// Elements other than soapRequest edit the body as raw XML in a plain
					// multi-line text.
					final Text t = new Text((Composite) bodySection.getClient(), SWT.BORDER | SWT.H_SCROLL
							| SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
					GridData gd = new GridData(GridData.FILL_BOTH);
					gd.heightHint = 50;
					t.setLayoutData(gd);
					StringBuffer buf = new StringBuffer();
					NodeList nlBody = element.getElementsByTagName(name);
					if (nlBody.getLength() != 0) {
						NodeList children = nlBody.item(0).getChildNodes();
						for (int j = 0; j < children.getLength(); j++) {
							buf.append(XmlParser.convertNodeToString(children.item(j)));
						}
					}
					t.setText(buf.toString());
					t.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							String value = ((Text) e.getSource()).getText();
							if (value == null)
								return;
							// Non-blank text replaces the body with the parsed content. Blank text
							// detaches the body, which getChildElement first creates if none
							// exists, so no empty body is saved.
							if (value.trim().length() > 0) {
								modifyTextContent("body", value);
							} else {
								Element child = getChildElement(element, "body");
								Element parent = (Element) child.getParentNode();
								parent.removeChild(child);
							}
							// Pruning after the edit drops text nodes and other unnamed nodes left
							// between the element's children.
							deleteBlankChildren();
							fireSaveNeeded();
						}
					});
				}
			} else if ("urlParameters".equals(name)) {
				// The urlParameters element is fetched or created here and captured by the
				// listener, which keeps rebuilding it even while it is detached.
				final Element child = getChildElement(element, name);
				final Section section = createSection(parent, name, p, Section.EXPANDED);
				final PropertiesTable table = new PropertiesTable((Composite) section.getClient(), Section.EXPANDED);
				table.setLayoutData(new GridData(GridData.FILL_BOTH));
				if (child != null) {
					NodeList children = child.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node n = children.item(j);
						if (n instanceof Element) {
							if ("urlParameter".equals(n.getLocalName())) {
								// Each urlParameter becomes a table row, with the name attribute
								// in the first column and the text content in the second.
								table.addProperty(((Element) n).getAttribute("name"), n.getTextContent());
							}
						}
					}
					// A urlParameters element with no child nodes, including one just created by
					// getChildElement, is detached so that an empty element is not saved.
					if (children.getLength() <= 0) {
						element.removeChild(child);
					}
				}
				table.addPropertyTableChangeListener(new IPropertyTableChangeListener() {
					public void propertyTableChanged(Table sourceTable) {
						// The table is the source of truth: every old child is dropped and one
						// urlParameter is written per row, so rows a=1 and b=2 yield two elements
						// in that order.
						while (child.hasChildNodes()) {
							child.removeChild(child.getLastChild());
						}
						TableItem[] items = sourceTable.getItems();
						// An empty table detaches urlParameters; otherwise it is appended back
						// when no urlParameter elements remain under the element.
						if (items.length <= 0) {
							element.removeChild(child);
						} else {
							if (element.getElementsByTagName("urlParameter").getLength() == 0) {
								element.appendChild(child);
							}
						}
						for (int j = 0; j < items.length; j++) {
							String name = items[j].getText();
							String value = items[j].getText(1);
							// New entries use the parent's namespace, matching how getChildElement
							// creates elements.
							Element c = child.getOwnerDocument().createElementNS(child.getNamespaceURI(),
									"urlParameter");
							c.setAttribute("name", name);
							c.setTextContent(value);
							child.appendChild(c);
						}
						deleteBlankChildren();
						fireSaveNeeded();
					}
				});
			} else if ("header".equals(name)) {
				final Element child = getChildElement(element, name);
				final Section section = createSection(parent, name, p, 0);
				final Text t = new Text((Composite) section.getClient(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
						| SWT.WRAP | SWT.MULTI);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.heightHint = 50;
				t.setLayoutData(gd);
				StringBuffer buf = new StringBuffer();
				if (child != null) {
					NodeList children = child.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						buf.append(XmlParser.convertNodeToString(children.item(j)));
					}
					t.setText(buf.toString());
					section.setExpanded(true);
					// A header with only blank text is detached and its section collapsed; the
					// captured element is still filled in if the user types later.
					if (child.getTextContent().trim().length() <= 0) {
						element.removeChild(child);
						section.setExpanded(false);
					}
				}
				t.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						String value = ((Text) e.getSource()).getText();
						if (value != null) {
							if (value.trim().length() > 0) {
								// setTextContent replaces the header's children with a single text
								// node, so typed markup is stored as text rather than as elements.
								// The header is appended only when the element has none, so
								// repeated edits do not add copies.
								child.setTextContent(value.trim());
								NodeList nodeList = element.getElementsByTagName("header");
								if (nodeList.getLength() == 0) {
									element.appendChild(child);
								}
							} else {
								// Blank text empties the captured node, and the parent check keeps
								// removeChild from running on a node that is already out of the
								// tree.
								child.setTextContent(value.trim());
								if (child.getParentNode() == element) {
									element.removeChild(child);
								}
							}
							deleteBlankChildren();
							fireSaveNeeded();
						}
					}
				});
			} else if ("soapActionUri".equals(name)) {
				final Element child = getChildElement(element, name);
				final Section section = createSection(parent, name, p, 0);
				final Text t = new Text((Composite) section.getClient(), SWT.BORDER);
				t.setLayoutData(new GridData(GridData.FILL_BOTH));
				// soapActionUri works like header but in a single-line field: blank initial text
				// detaches the element, and later edits attach or detach it.
				if (child != null && child.getTextContent() != null) {
					if (child.getTextContent().trim().length() > 0) {
						t.setText(child.getTextContent());
						section.setExpanded(true);
					} else {
						element.removeChild(child);
					}
				}
				t.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						String value = ((Text) e.getSource()).getText();
						if (value != null) {
							if (value.trim().length() > 0) {
								child.setTextContent(value.trim());
								NodeList nodeList = element.getElementsByTagName("soapActionUri");
								if (nodeList.getLength() == 0) {
									element.appendChild(child);
								}
							} else {
								child.setTextContent(value.trim());
								if (child.getParentNode() == element) {
									element.removeChild(child);
								}
							}
							deleteBlankChildren();
							fireSaveNeeded();
						}
					}
				});
			} else if ("endPointAddress".equals(name)) {
				final Element child = getChildElement(element, name);
				final Section section = createSection(parent, name, p, 0);
				endPointAddressCombo = new Combo((Composite) section.getClient(), SWT.BORDER);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				endPointAddressCombo.setLayoutData(gd);
				// Endpoint text is written untrimmed and the element is never detached, so an
				// empty combo leaves an empty endPointAddress element.
				if (child != null && child.getTextContent() != null && child.getTextContent().trim().length() > 0) {
					endPointAddressCombo.setText(child.getTextContent());
				}
				endPointAddressCombo.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						String value = ((Combo) e.getSource()).getText();
						child.setTextContent(value);
						fireSaveNeeded();
					}
				});
				// Picking an endpoint from the list writes it the same way as typing does.
				endPointAddressCombo.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
					}

					public void widgetSelected(SelectionEvent e) {
						String value = ((Combo) e.getSource()).getText();
						child.setTextContent(value);
						fireSaveNeeded();
					}
				});
			} else {
				// Any other particle gets a single-line field; its element is created up front by
				// getChildElement and kept even when empty.
				final Element child = getChildElement(element, name);
				Section section = createSection(parent, name, p, 0);
				final Text t = new Text((Composite) section.getClient(), SWT.BORDER);
				t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				if (child != null && child.getTextContent() != null && child.getTextContent().trim().length() > 0) {
					t.setText(child.getTextContent());
					section.setExpanded(true);
				}
				t.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						String value = ((Text) e.getSource()).getText();
						child.setTextContent(value);
						fireSaveNeeded();
					}
				});
			}
		}
	}

	/**
	 * Removes each direct child of the element whose local name is null or blank, such as
	 * whitespace text nodes, comments and elements created without a namespace. The child list is
	 * live, so i steps back after a removal to avoid skipping the node that shifts into the gap.
	 * For children [text, header, text] it removes index 0, keeps header at index 0, then removes
	 * the last text.
	 */
	protected void deleteBlankChildren() {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String localName = child.getLocalName();
			if (localName == null || localName.trim().length() <= 0) {
				element.removeChild(child);
				i--;
			}
		}
	}

	/**
	 * Wraps the raw text in an element of the given name in the webservice namespace, parses it,
	 * and swaps it in for the existing child of that name. For example, "body" with "<a/>" parses
	 * "<body xmlns=...><a/></body>", with the prefixes that the existing element declares (a SOAP
	 * body's q0, soapenv..., which its Source tab leaves out). The trim check always passes, so only
	 * null is skipped. Text that does not parse leaves the document unchanged, and no error is reported.
	 */
	protected void modifyTextContent(String element, String value) {
		if (value != null && value.trim().length() >= 0) {
			String declarations = "";
			// The parameter element is the tag name, and this.element is the edited node. Prefix
			// declarations come from the first matching old element, so prefixed content in the
			// text still parses.
			NodeList old = this.element.getElementsByTagName(element);
			NamedNodeMap attributes = old.getLength() > 0 ? old.item(0).getAttributes() : null;
			for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
				if (attributes.item(i).getNodeName().startsWith("xmlns:")) {
					declarations += " " + attributes.item(i).getNodeName() + "=\"" + attributes.item(i).getNodeValue() + "\"";
				}
			}
			String source = "<" + element + " xmlns=\"" + "http://obnonor.com/service/data/webservice" + "\"" + declarations + ">"
					+ value + "</" + element + ">";
			try {
				Document doc = XmlParser.readWithException(new ByteArrayInputStream(StringUtil
						.changeToUTF8Bytes(source)));
				Element newElement = doc.getDocumentElement();
				// getChildElement creates the old element if it is missing, so the swap always has
				// a node to remove; the new element goes last among the parent's children.
				Element oldElement = getChildElement(this.element, element);
				Element parent = (Element) oldElement.getParentNode();
				parent.removeChild(oldElement);
				parent.appendChild((Element) parent.getOwnerDocument().importNode(newElement, true));
			} catch (ParserConfigurationException e) {
			} catch (SAXException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the first element with that tag name anywhere below parent, in document order, not
	 * only a direct child. getElementsByTagName matches the qualified name, so a tag like q0:body
	 * does not match "body". When none is found, a new element in parent's namespace is appended,
	 * so the result is never null.
	 */
	private Element getChildElement(Element parent, String name) {
		NodeList nl = parent.getElementsByTagName(name);
		if (nl.getLength() != 0) {
			return (Element) nl.item(0);
		}
		Element child = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Orders particles with required ones first, each group sorted by name.
	 */
	private TreeSet<XSDParticle> getSortedSet() {
		return new TreeSet<XSDParticle>(new Comparator<XSDParticle>() {
			public int compare(XSDParticle o1, XSDParticle o2) {
				// For example, required b and a with optional c sort as a, b, c. Equal names in
				// the same group compare as zero, which makes the TreeSet treat the second
				// particle as a duplicate and drop it.
				if (o1.getMinOccurs() > 0) {
					if (o2.getMinOccurs() > 0) {
						return o1.getElement().getAttribute("name")
								.compareTo(o2.getElement().getAttribute("name"));
					} else {
						return -1;
					}
				} else {
					if (o2.getMinOccurs() > 0) {
						return 1;
					} else {
						return o1.getElement().getAttribute("name")
								.compareTo(o2.getElement().getAttribute("name"));
					}
				}
			}
		});
	}

	/**
	 * Refreshes the widgets that depend on the chosen operation. Each one is checked for null or
	 * disposal, since it may not have been built for this element.
	 */
	private void handleOperationSelected(WSDLOperationElement operation, String wsdlLocation) {
		if (bodyComp != null && !bodyComp.isDisposed()) {
			bodyComp.updateFragments(operation, wsdlLocation);
		}
		if (endPointAddressCombo != null && !endPointAddressCombo.isDisposed()) {
			WSDLBindingElement bindingElement = (WSDLBindingElement) operation.getParentElement();
			String[] endPoints = bindingElement.getEndPoints();
			// The list is rebuilt from the operation's binding and the first endpoint is shown.
			// setText fires the combo's modify listener, which writes the endpoint into
			// endPointAddress and marks the editor dirty.
			endPointAddressCombo.removeAll();
			for (int i = 0; i < endPoints.length; i++) {
				endPointAddressCombo.add(endPoints[i]);
				if (i == 0) {
					endPointAddressCombo.setText(endPoints[i]);
				}
			}
		}
		if (bodySection != null) {
			bodySection.setExpanded(true);
			// Reflow lets the scrolled page grow to fit the body section's new content.
			ScrolledPageBook sb = getScrolledPageBook(bodySection);
			if (sb != null) {
				sb.reflow(true);
			}
		}
	}

	/**
	 * Builds a read-only combo for the webServiceId attribute and returns true; any other
	 * attribute, or none, returns false and gets no control here.
	 */
	protected boolean createControlForAttribute(Composite parent, XSDAttributeUse att) {
		if (att != null) {
			if ("webServiceId".equals(att.getAttributeDeclaration().getName())) {
				final String attName = att.getAttributeDeclaration().getName();
				String value = element.getAttribute(attName);
				String labelText;
				if (att.isRequired()) {
					labelText = attName + "*:";
				} else {
					labelText = attName + ":";
				}
				Label l = new Label(parent, SWT.NONE);
				l.setText(labelText);
				Combo combo = new Combo(parent, SWT.READ_ONLY);
				// The blank first entry lets the user clear the id. The rest are the id attributes
				// of every soapServiceDefinition in the document, in document order, with blank
				// ids skipped.
				combo.add("");
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 2;
				combo.setLayoutData(gd);
				Document document = element.getOwnerDocument();
				NodeList nodeList = document.getElementsByTagName("soapServiceDefinition");
				for (int i = 0; i < nodeList.getLength(); i++) {
					if (nodeList.item(i) instanceof Element) {
						String webServiceID = ((Element) nodeList.item(i)).getAttribute("id");
						if (webServiceID != null && webServiceID.trim().length() > 0) {
							combo.add(webServiceID);
						}
					}
				}
				combo.addSelectionListener(new SelectionListener() {
					// Default selection only reloads the WSDL; it neither changes the attribute
					// nor marks the editor dirty.
					public void widgetDefaultSelected(SelectionEvent e) {
						String webserviceID = ((Combo) e.getSource()).getText();
						initWSDLSettingWithWebServiceID(webserviceID);
					}

					public void widgetSelected(SelectionEvent e) {
						String value = ((Combo) e.getSource()).getText();
						// Choosing the blank entry removes the attribute; any other id loads its
						// WSDL and is stored.
						if (value == null || value.trim().length() <= 0) {
							element.removeAttribute(attName);
						} else {
							initWSDLSettingWithWebServiceID(value);
							element.setAttribute(attName, value);
						}
						fireSaveNeeded();
					}
				});
				// A missing attribute reads as "", which selects the blank entry at index 0. An id
				// not in the list gives indexOf -1, which select ignores, leaving nothing
				// selected.
				if (value != null) {
					combo.select(combo.indexOf(value));
				}
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Resolves the service definition's wsdlLocation. A value not starting with "http" is treated
	 * as a project-relative path and turned into a "file:///" URL. If that file is missing, nothing
	 * is updated.
	 */
	private void initWSDLSettingWithWebServiceID(String webServiceID) {
		// Called from createContents and from the webServiceId combo; blank and unknown ids do
		// nothing.
		if (webServiceID != null && webServiceID.trim().length() > 0) {
			Element serviceDefinition = FileUtil.findSOAPServiceDefinitinElementByID(element.getOwnerDocument(),
					webServiceID);
			if (serviceDefinition != null) {
				String wsdlLoc = serviceDefinition.getAttribute("wsdlLocation");
				if (!wsdlLoc.startsWith("http")) {
					IFile file = project.getFile(wsdlLoc);
					if (file.exists()) {
						wsdlLoc = "file:///" + file.getLocation().toOSString();
					} else {
						return;
					}
				}
				// The settings section exists only for soapRequest elements, so other elements
				// stop here without loading a WSDL.
				if (wsdlLoc != null && wsdlLoc.trim().length() > 0 && wsdlSettingSection != null
						&& wsdlSettingContent != null) {
					wsdlSettingSection.setExpanded(true);
					wsdlSettingContent.updateWSDLLocation(wsdlLoc);
				}
			}
		}
	}

}

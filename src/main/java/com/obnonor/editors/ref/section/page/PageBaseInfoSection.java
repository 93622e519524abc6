/*
 * Edits the attributes of one page element in a four-column form: name, title, an optional access
 * key and the xal file. pageSelectionChanged fills the fields from the selected node with
 * changeFlag off, so programmatic filling raises no dirty events, and then turns the flag on. Name
 * and title edits are written into the node at once, while serializeFormToDOM later finds the page
 * by currentPageName under "pages" and writes name, title, access key and xal path. Access keys
 * are tracked in hotKeysRegistry, which initialize seeds from the document and the form keeps in
 * step; a key already held by another page is reported in the editor's status line instead of
 * being registered.
 */
package com.obnonor.editors.ref.section.page;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.util.RefHelp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageBaseInfoSection extends GenericSection implements
		IPageSelectionChangedListener {
	private Text pageNameText;
	private Text xalFileText;
	private Text titleText;

	/**
	 * Name that the registry and serializeFormToDOM use to identify the shown page; taken from the
	 * name field after filling, updated on user renames, and empty when no page is selected.
	 */
	private String currentPageName = null;
	/**
	 * Label texts for the form, loaded in createSectionBody; an IOException while loading is only
	 * printed.
	 */
	private Properties config = null;
	private Label standardPage;
	private Button browseButton;
	
	private final int PAGE_STYLE_STANDARD = 0;
	private final int PAGE_STYLE_SPLIT = 1;
	/**
	 * Classpath resource holding the label texts that createFormBody reads.
	 */
	private final String configName = "/com/obnonor/editors/ref/section/page/RefPageEditor.properties";

	private IPageInfoChangedListener infoChangedListener;
	/**
	 * The page element currently shown; the name and title listeners write straight into its
	 * attributes.
	 */
	private Node pageInfoNode = null;
	//make sure the event will be fired only when the user changes data,
	//not while the form is being filled programmatically.
	private boolean changeFlag = false;

	/**
	 * The body's parent composite, shown or hidden as a whole when the page selection changes.
	 */
	private Composite section = null;

	private Composite accessKeyContainer = null;

	private Button accessKey;
	private CCombo hotKeys;
	
	/**
	 * One map for both directions: each access key maps to its page name and each page name maps
	 * back to its key, e.g. "5"→"home" and "home"→"5". It is created by the first initialize call
	 * that receives a document.
	 */
	private Map<String, String> hotKeysRegistry = null;

	public void createSectionBody(Composite parent) {
		section = parent.getParent();
		config = new Properties();
		try {
			config.load(this.getClass().getResourceAsStream(configName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Composite imagingComposite = parent;
		// Four columns hold label and field pairs; the name field spans the three columns after
		// its label.
		imagingComposite.setLayout(new GridLayout(4, false));

		_formToolkit.paintBordersFor(imagingComposite);
		createFormBody(imagingComposite);

	}

	protected void createFormBody(Composite parent) {
		_formToolkit.createLabel(parent, this.config.getProperty("name.title"));
		pageNameText = _formToolkit.createText(parent, "");
		GridData pageNameLayout = new GridData(GridData.FILL_HORIZONTAL);
		pageNameLayout.horizontalSpan = 3;
		pageNameText.setLayoutData(pageNameLayout);
		pageNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The attribute is written even while changeFlag is false; a page with no "name"
				// attribute is skipped here.
				Node nameAttribute = pageInfoNode.getAttributes()
						.getNamedItem("name");
				if (nameAttribute != null)
					nameAttribute.setTextContent(pageNameText.getText());
				// Only a user edit renames the page in the registry. The key is looked up under
				// the old name, both entries are dropped, and the key is registered again under
				// the new name; renaming "home" with key "2" to "start" leaves "2"→"start" and
				// "start"→"2". The listener is then told of the new name.
				if (changeFlag) {
					PageBaseInfoSection.this.fireDirtyChange();
					String hotKey = hotKeysRegistry.get(currentPageName);
					removeCurrentPageHotKeyRegistry();
					currentPageName = pageNameText.getText();
					if (hotKey != null) {
						hotKeysRegistry.put(hotKey, currentPageName);
						hotKeysRegistry.put(currentPageName, hotKey);
					}
					infoChangedListener.pageInfoChanged(pageInfoNode);
				}
			}
		});

		_formToolkit.createLabel(parent, this.config
				.getProperty("title.tile"));
		titleText = _formToolkit.createText(parent, "");
		GridData titleLayout = new GridData(GridData.FILL_HORIZONTAL);
		titleLayout.horizontalSpan = 1;
		titleLayout.widthHint = 180;
		titleText.setLayoutData(titleLayout);
		titleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Node titleAttribute = pageInfoNode.getAttributes().getNamedItem(
						"title");
				if (titleAttribute != null)
					titleAttribute.setTextContent(titleText.getText());
				if(changeFlag) {
					PageBaseInfoSection.this.fireDirtyChange();
				}
			}
		});
		
		
		accessKey = _formToolkit.createButton(parent, "Access Key", SWT.CHECK);
		GridData accessKeyLayout = new GridData();
		accessKeyLayout.horizontalAlignment = GridData.END;
		accessKey.setLayoutData(accessKeyLayout);
		accessKey.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				// Checking the box shows the key picker and claims the selected key for this page;
				// unchecking hides it, releases this page's key and clears any clash message.
				if(accessKey.getSelection()) {
					accessKeyContainer.setVisible(true);
					checkHotKeysRegistry();
				} else {
					accessKeyContainer.setVisible(false);
					removeCurrentPageHotKeyRegistry();
					setErrorMessage(null);
				}
				if(changeFlag) {
					PageBaseInfoSection.this.fireDirtyChange();
				}
				
								
			}});
		
		accessKeyContainer = new Composite(parent,SWT.FLAT);
		accessKeyContainer.setLayout(new GridLayout(2, false));
		
		GridData containerLayout = new GridData(GridData.FILL_HORIZONTAL);
		accessKeyContainer.setLayoutData(containerLayout);
		// Stays hidden until the access-key box is checked, either by the user or by loading a
		// page that has an accessKey attribute.
		accessKeyContainer.setVisible(false);
		
		_formToolkit.createLabel(accessKeyContainer, ":       Alt + ");
		hotKeys = HotkeysCombo.createHotKeysComboBox(accessKeyContainer);
		hotKeys.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				// Keys are checked only for user edits, so a key selected while
				// pageSelectionChanged fills the form leaves the registry untouched.
				if(changeFlag) {
					checkHotKeysRegistry();	
					PageBaseInfoSection.this.fireDirtyChange();
				}					
			}			
		});
		
		this.createPageStyleGroup(parent);

	}
	
	private void createPageStyleGroup(Composite parent) {
		standardPage = _formToolkit.createLabel(parent, "Xal file:");
		standardPage.setToolTipText("");
		
		xalFileText = _formToolkit.createText(parent,"");
		// Spans two columns, leaving the fourth for the browse button.
		xalFileText.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, false,2,1));
		xalFileText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				if(changeFlag){
					PageBaseInfoSection.this.fireDirtyChange();
				}
		    }			
		});		
		browseButton = _formToolkit.createButton(parent,"Browse...",SWT.PUSH | SWT.RIGHT);
		browseButton.addSelectionListener(new SelectionListener(){				
			public void widgetSelected(SelectionEvent e) {		
				// The trimmed path is compared before and after browsing, so the editor is marked
				// dirty only when the path actually changes; this check does not depend on
				// changeFlag.
				final String oldText = xalFileText.getText().trim();			  
				RefHelp.browseApplicationURLWebAppPath(xalFileText,_parentFormPage,new String[] { "xal" }, 
				  "Select a xal file for the page.",
				  "Select a xal file for the page",
				  "Select a xal file for the page");
				  if(!oldText.equals(xalFileText.getText().trim())){			  
				     PageBaseInfoSection.this.fireDirtyChange();
				  }
			    }
				
			public void widgetDefaultSelected(SelectionEvent e) {
			}			
		});			
	}


	/**
	 * Refills a combo with an empty first entry followed by the "name" attribute of each element
	 * under the first "split-views" element; a null document or no such element leaves only the
	 * empty entry.
	 */
	private void parseComboData(Document pageDoc, CCombo comboData) {
		comboData.removeAll();
		comboData.add("");
		if (pageDoc == null)
			return;
		Element pagesElement = XmlParser.getFirstElementByTagName(pageDoc,
				"split-views");
		if (pagesElement == null) {
			return;
		}
		NodeList children = pagesElement.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attributesMap = node.getAttributes();
				Node normalPageNameNode = attributesMap.getNamedItem("name");
				comboData.add(normalPageNameNode.getNodeValue());
			}
		}		
	}
	
	/**
	 * Seeds the registry from every element child of the first "pages" element, adding key-to-name
	 * and name-to-key entries; a later page overwrites an earlier one holding the same key.
	 * Entries are never cleared, so a second call merges into the existing map, and a null
	 * document returns before the map is created.
	 */
	private void hotKeyRegistry(Document pageDoc) {
		if(pageDoc == null)
			return;
		if(hotKeysRegistry == null) {
			hotKeysRegistry = new HashMap<String, String>();
		}		
		Element pagesElement = XmlParser.getFirstElementByTagName(pageDoc,
		"pages");
		NodeList children = pagesElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String hotKey = ((Element)node).getAttribute("accessKey");
				if(hotKey != null) {
					hotKeysRegistry.put(hotKey, ((Element)node).getAttribute("name"));					
					hotKeysRegistry.put(((Element)node).getAttribute("name"), hotKey);							
				}
			}
		}
		
	}
	
	private void checkHotKeysRegistry() {
		// If the selected key already belongs to a different page, an error is shown and nothing
		// is registered. Otherwise the page's old key is released and the new key is recorded both
		// ways. With {"5"→"a", "a"→"5"}, page "b" picking "5" gets the error, while page "a"
		// picking "7" drops the "5" entries and adds "7"→"a" and "a"→"7".
		String currentHotKey = hotKeys.getText().trim();
		
	    String registeredPageName = hotKeysRegistry.get(currentHotKey);
	    if((registeredPageName != null ) && (!registeredPageName.equals(currentPageName))) {
	    	setErrorMessage("This access key '" + currentHotKey + "' has been registered for "+ registeredPageName +",  please select another one.");
  	    } else {
	    	setErrorMessage(null);
	    	// A key that was claimed earlier is removed before the new one is claimed.
	    	removeCurrentPageHotKeyRegistry();
	    	hotKeysRegistry.put(currentHotKey, currentPageName);
	    	hotKeysRegistry.put(currentPageName, currentHotKey);
	    }
	}
	
	/**
	 * Drops both entries for the current page's key; a page with no key leaves the map unchanged.
	 */
	private void removeCurrentPageHotKeyRegistry() {
		String currentHotKey = hotKeysRegistry.get(currentPageName); 
		if(currentHotKey != null) {
			hotKeysRegistry.remove(currentHotKey);
			hotKeysRegistry.remove(currentPageName);
		}
	}
	
	/**
	 * Shows the message in the hosting editor's status line, and null clears it; the cast assumes
	 * the editor site is an IEditorSite.
	 */
	private void setErrorMessage(String msg) {
		IEditorSite editorSite = (IEditorSite)_parentFormPage.getEditor().getSite();
		IActionBars actionBars = editorSite.getActionBars();
		IStatusLineManager statusLineManager = actionBars.getStatusLineManager();
		statusLineManager.setErrorMessage(msg);
	}

	/**
	 * page 的 name 被修改的时候通知这个监听者
	 * 
	 * @param infoChangedListener
	 */
	public void setPageInfoChangedListener(
			IPageInfoChangedListener infoChangedListener) {
		this.infoChangedListener = infoChangedListener;
	}

	/**
	 * Only seeds the access-key registry; the form fields are filled by pageSelectionChanged.
	 */
	public void initialize(Document doc) {
		hotKeyRegistry(doc);
	}

	public void setFocus() {
		pageNameText.setFocus();
	}

	public void pageSelectionChanged(Node newPageInfoNode) {
		// With changeFlag off, the modify listeners still write into the node while the fields are
		// filled, but they do not mark the editor dirty or touch the registry.
		changeFlag = false;		
		if (newPageInfoNode == null) {
			section.setVisible(false);
			// An empty name makes serializeFormToDOM stop before searching, so nothing is written
			// while no page is selected.
			currentPageName = "";
		} else {
			section.setVisible(true);
			this.pageInfoNode = newPageInfoNode;
			NamedNodeMap attributesMap = pageInfoNode.getAttributes();
			Node nameNode = attributesMap.getNamedItem("name");
			Node titleNode = attributesMap.getNamedItem("title");
			Node hotKeyNode = attributesMap.getNamedItem("accessKey");
			Node xalFileNode = attributesMap.getNamedItem("xal");
			
			if(nameNode == null) {
				pageNameText.setText("");
			} else {
				pageNameText.setText(nameNode.getNodeValue());
			}
			
			if(titleNode == null) {
				titleText.setText("");
			} else {
				titleText.setText(titleNode.getNodeValue());
			}

			setErrorMessage(null);
		
			if(hotKeyNode == null) {
				accessKey.setSelection(false);
				accessKeyContainer.setVisible(false);
				// With no accessKey attribute, the picker resets to its first entry, "0".
				hotKeys.select(0);
 			} else {
				accessKey.setSelection(true);
				accessKeyContainer.setVisible(true);
				// A stored key that is not among the 36 entries leaves the previous selection in
				// place.
				int i = hotKeys.indexOf(hotKeyNode.getNodeValue().trim());				
				if(i != -1)
					hotKeys.select(i);
			}	
			
			if(xalFileNode == null) {
				xalFileText.setText("");
			} else {
				xalFileText.setText(xalFileNode.getNodeValue());
			}
			
			// Read back from the field so it matches the shown name; it is empty when the
			// attribute is missing.
			currentPageName = pageNameText.getText();
		}
		changeFlag = true;	
	}

	public void serializeFormToDOM(Document document) {
		if (document == null)
			return;
		// The page is located by currentPageName among the element children of the first "pages"
		// element. target is reset after each non-matching child, so the loop ends holding the
		// match.
		Element pagesElement = XmlParser.getFirstElementByTagName(document,
				"pages");
		NodeList children = pagesElement.getChildNodes();
		Node target = null;
		NamedNodeMap attributesMap = null;

		for (int i = 0; i < children.getLength(); i++) {
			if (currentPageName == "") {
				break;
			}
			// If no name matches, target is left null.
			target = children.item(i);
			if (target.getNodeType() == Node.ELEMENT_NODE) {
				attributesMap = target.getAttributes();
				Node nameAttribute = attributesMap.getNamedItem("name");
				if (nameAttribute != null && nameAttribute.getNodeValue().equals(currentPageName)) {
					break;
				}

			}
			target = null;
		}
		if (target != null) {
			// attributesMap still holds the matched page's attributes from the loop.
			Node nameAttribute = attributesMap.getNamedItem("name");
			nameAttribute.setNodeValue(String.valueOf(pageNameText.getText()));

			Node titleAttribute = attributesMap.getNamedItem("title");
			if (titleAttribute != null)
				titleAttribute.setNodeValue(String.valueOf(titleText.getText()));
			
			Node hotKeyNode = attributesMap.getNamedItem("accessKey");
			// The key comes from the registry rather than the picker, so an unchecked box or a
			// rejected clash writes what was last registered. An empty or absent entry removes the
			// attribute, and any other value replaces it.
			String hotKeyData = hotKeysRegistry.get(currentPageName);
			if((hotKeyData == null ) || (hotKeyData.trim().length() == 0)) {
				if(hotKeyNode != null) {
					attributesMap.removeNamedItem("accessKey");
				}
			} else {
				((Element)target).setAttribute("accessKey", hotKeyData);
			}
				
			((Element)target).setAttribute("xal", xalFileText.getText());
			
		}
	}


	
}

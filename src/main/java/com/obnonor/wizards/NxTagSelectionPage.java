package com.obnonor.wizards;

import com.obnonor.FormEditorsPlugin;

import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.internal.core.util.PatternConstructor;
import org.eclipse.pde.internal.ui.wizards.ListUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wizard page listing candidate tags with a prefix-wildcard filter; finish creates the chosen
 * element and adds it to the document.
 */
public class NxTagSelectionPage extends WizardPage implements ISelectionChangedListener {
	private TableViewer fPointListViewer;
	private Text fFilterText; // Filter text
	private WildcardFilter fWildCardFilter; // Wildcard filter.
	
	// Tags that can be added to document.
	private Vector<String> tags;
	
	// Document that the new element may be added to.
	private Document document;
	// Element that was created.
	private Element rElement;
	// Element that may be it's parent.
	private Element parent;

	/**
	 * Wizard page for choosing which tag should be created.
	 * @param pageName String in the event that the page needs a name.
	 * @param tags_ Vector<String> valid tags for this page.
	 * @param document_ Document which tags will be added to.
	 * @param parent_ Element that may be the parent of this element.
	 */
	protected NxTagSelectionPage(String pageName, Vector<String> tags_,
			Document document_, Element parent_) {
		super(pageName);
		this.tags = tags_;
		this.document = document_;
		this.parent = parent_;
		fWildCardFilter = new WildcardFilter();

		setTitle("Configuration Element Selection");
		setDescription("Select Configuration element from the List.");
	}

	public void createControl(Composite parent) {
		TabFolder folder = new TabFolder(parent, SWT.FLAT);

		TabItem DatserviceConfigTab = new TabItem(folder, SWT.NONE);
		DatserviceConfigTab.setText("Data Service Configuration");

		TabItem TemplatesTab = new TabItem(folder, SWT.NONE);
		TemplatesTab.setText("Templates");

		Composite mainComposite = new Composite(folder, SWT.NONE);

		DatserviceConfigTab.setControl(mainComposite);
		GridLayout layout = new GridLayout();
		mainComposite.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		mainComposite.setLayoutData(gd);

		Composite secondComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout secondLayout = new GridLayout();
		secondLayout.marginWidth = 0;
		secondLayout.marginHeight = 0;
		secondComposite.setLayout(secondLayout);

		GridData gd2 = new GridData(GridData.FILL_BOTH);
		secondComposite.setLayoutData(gd2);

		Composite filterComposite = new Composite(secondComposite, SWT.NONE);
		GridLayout fcLayout = new GridLayout(2, false);
		fcLayout.marginWidth = 0;
		fcLayout.marginHeight = 0;
		filterComposite.setLayout(fcLayout);

		GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
		filterComposite.setLayoutData(gd3);

		Label filterLabel = new Label(filterComposite, SWT.NONE);
		filterLabel.setText("Configuration Element Filter:");

		GridData gd4 = new GridData();
		gd4.verticalAlignment = GridData.CENTER;
		filterLabel.setLayoutData(gd4);

		// Creates the filter text
		fFilterText = new Text(filterComposite, SWT.BORDER);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		fFilterText.setLayoutData(gd5);

		// Adds a modify listener to perform matches on key entry.
		fFilterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				fWildCardFilter
						.setMatchText(fFilterText.getText());
				// Each keystroke rebuilds the filter pattern and refilters the whole list.
				fPointListViewer.refresh();
			}
		});

		// Adds a key listener to move the focus down to the found points
		// when the down key is hit.
		fFilterText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				if (ke.keyCode == SWT.ARROW_DOWN)
					fPointListViewer.getControl().setFocus();
			}

			public void keyReleased(KeyEvent arg0) {
			}
		});

		fPointListViewer = new TableViewer(secondComposite, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);

		fPointListViewer.setContentProvider(new ArrayContentProvider());
		fPointListViewer.setLabelProvider(new LabelProvider(){
			private Image image;

			public void dispose() {
				if (image != null)
					image.dispose();
				image = null;
				super.dispose();
			}

			public Image getImage(Object element) {
				// One image is created on first use, shared by all rows and disposed
				// with the label provider.
				if (image == null)
					image = FormEditorsPlugin.getImageDescriptor("icons/tag-generic.gif").createImage();//$NON-NLS-1$
				return image;
			}			
		});
		fPointListViewer.addSelectionChangedListener(this);

		// Double clicking on a point only checks whether something is selected.
		fPointListViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent dce) {
				// The result is discarded, so double-clicking has no visible effect.
				canFinish();
			}
		});

		fPointListViewer.addFilter(fWildCardFilter);
		fPointListViewer.setComparator(ListUtil.NAME_COMPARATOR);
		GridData mainGridData = new GridData(GridData.FILL_BOTH);
		mainGridData.heightHint = 150;
		fPointListViewer.getTable().setLayoutData(mainGridData);
		
		// Resizes the whole wizard shell, not just this page.
		getContainer().getShell().setSize(500,500);

		// Make sure canFinish will be valid. False since nothing is selected
		// from list.
		initialize();
		setControl(folder);

		Dialog.applyDialogFont(mainComposite);
	}

	/**
	 * Initilizes the wizard options for showing the page.
	 */
	protected void initialize() {
		// Sets the input after the filter and comparator are installed so the first display is
		// already filtered and sorted.
		fPointListViewer.setInput(tags);

		fPointListViewer.getTable().setFocus();

		setPageComplete(false);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// Non-string selections leave the completion state unchanged.
			if ((ssel == null) || ssel.isEmpty()) {
				setPageComplete(false);
			} else {
				Object selectedElement = ssel.getFirstElement();
				if (selectedElement != null) {
					if (selectedElement instanceof String) {
						setPageComplete(true);
					}
				}
			}
			getContainer().updateButtons();
		}
	}

	/**
	 * This method will return true if an item in the list is selected and false
	 * if not.
	 * 
	 * @return boolean
	 */
	public boolean canFinish() {
		if (fPointListViewer != null) {
			ISelection selection = fPointListViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				if (!structuredSelection.isEmpty()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Add the configuration element to the file.
	 */
	public boolean finish() {

		if (document != null) {
			ISelection selection = fPointListViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				if (!structuredSelection.isEmpty()) {
					Object selectedElement = structuredSelection
							.getFirstElement();
					if (selectedElement != null) {
						if (selectedElement instanceof String) {
							String sElement = (String) selectedElement;

							// Uses the root element's namespace so the new tag lands in the same
							// namespace as the document.
							rElement = document.createElementNS(document
									.getDocumentElement().getNamespaceURI(),
									sElement);
							// Does the element have parents.
							if (parent != null) {
								// An id is only assigned when a parent element is known; elements
								// appended to the root get no id.
								String validId = getValidId(sElement);
								rElement.setAttribute("id", validId);

								parent.appendChild(rElement);
							} else {
								document.getDocumentElement()
										.appendChild(rElement);
							}

							return true;
						}
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Finds a valid id for the given element.
	 * 
	 * @param tag
	 *            String tag
	 * @return valid id as String
	 */
	public String getValidId(String tag) {

		// Numbering starts at 0, so the second "service" becomes "service0", then "service1".
		int i = 0;
		String validId = null;
		
		// Is tag already a value Id?
		if (isValidId(tag, tag))
			validId = tag;
		else
		{	
		// Terminates because the set of existing ids is finite.
		while (!isValidId(tag, tag + i))
			i++;
	
		validId = tag + i;
		}

		return validId;
	}
	
	/**
	 * Does the id match the id of any element with the given tag under the parent.
	 * 
	 * @param tag
	 *            Tag of the elements to look in.
	 * @param id
	 *            Id value to look for.
	 * @return True if no such element has this id. False otherwise.
	 */
	protected boolean isValidId(String tag,String id) {
		boolean isvalid = true;
		// List of all similiar elements.
		NodeList NL = parent.getElementsByTagName(tag);

		// Check each one.
		for (int i = 0; i < NL.getLength(); i++) {
			Node N = NL.item(i);
			NamedNodeMap NNM = N.getAttributes();
			Node nattr  = NNM.getNamedItem("id");
			
			String matchName = nattr != null ? nattr.getNodeValue() : null;
			
			// does node attributename match the one passed in.
			if (matchName != null && matchName.equals(id)) 
			{
				isvalid = false;
				break;
			}

		}

		return isvalid;
	}
	
	
	/**
	 * Returns the element created by the finish method.
	 * 
	 * @return Element
	 */
	public Element getCreatedElement() {
		return rElement;
	}

	class WildcardFilter extends ViewerFilter {
		/**
		 * The default "*" matches every item until the user types.
		 */
		private String wMatch = "*";

		protected void setMatchText(String text) {
			// Appends "*" so typed text matches as a prefix; for example "dat" becomes "dat*".
			wMatch = text + "*"; //$NON-NLS-1$
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers
		 * .Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			// Relies on the viewer's label provider being a LabelProvider; with the default,
			// getText gives the string itself.
			String itemToMatch =  ((LabelProvider) fPointListViewer.getLabelProvider()).getText(element);// XXX: non-polymorphic dependency!!

			Pattern pattern = null;
			try {
				pattern = PatternConstructor.createPattern(wMatch,
						false);
			} catch (PatternSyntaxException e) {
				// A pattern that fails to compile hides every item instead of throwing.
				return false;
			}

			if ((pattern != null)
					&& (pattern.matcher(itemToMatch.subSequence(0,
							itemToMatch.length())).matches())) {
				return true;
			}

			return false;
		}
	}
}

/*
 * Shows the body parts of a WSDL operation as an SWT tree and lets the user add, edit and delete
 * values in it. createTableSection builds the tree and then calls initOperationStructure, which
 * passes each body part's fragment to createFragment; that method picks a builder for the
 * fragment's kind, and the builders recurse through createFragment for nested fragments. Each tree
 * item carries its fragment as data, which the add, edit and delete handlers read back. Alongside
 * the tree, _propertiesTable maps a fragment ID or group key to the child keys, attribute IDs and
 * entered values saved under it, and the three handlers keep it in step with the tree.
 */
package com.obnonor.webservice.editors.operation;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.editors.core.TableSection;
import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.utils.WSUtils;
import com.obnonor.webservice.wizards.operationparameter.ParameterWizard;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.wsdl.Part;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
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
import org.w3c.dom.Document;

public class OperationSection extends TableSection {

	/**
	 * Fetched from the editor by initOperationStructure; addXSDComplexRangeFragment later looks
	 * new instances up in it by key.
	 */
	private WSDLOperationElement _wsdlOperationElement = null;

	private Tree _tree = null;

	/**
	 * Each vector holds strings in insertion order and may hold duplicates, because saveData
	 * appends without checking for an equal entry.
	 */
	private Hashtable<String, Vector<String>> _propertiesTable = new Hashtable<String, Vector<String>>();

	public void addEvent() {
		// Needs at least one selected item, and only the first is used; an empty selection makes
		// titems[0] fail.
		TreeItem[] titems = _tree.getSelection();
		IXSDFragment fragment = (IXSDFragment) titems[0].getData();
		// Complex range nodes get a new complex instance directly, with no dialog; every other
		// fragment gets a new value through the parameter wizard.
		if (fragment instanceof XSDComplexRangeFragment) {
			addXSDComplexRangeFragment(titems[0], fragment);
		} else {
			ParameterWizard wizard = new ParameterWizard(fragment);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			int ret = dialog.open();
			String s = wizard.getValue();
			// Zero is the JFace OK code, so a cancelled wizard leaves the tree and the map
			// unchanged.
			if (ret == 0) {
				// addSimpleAtomicRows returns null when the selected node already has maxOccurs
				// children, and the value is then not saved either.
				TreeItem row = addSimpleAtomicRows(titems[0], fragment, s);
				if (row != null && s != null) {
					saveData(fragment.getID(), null, s);
				}
			}
		}
	}

	/**
	 * Returns the field itself, so callers see every later change made by add, edit and delete.
	 */
	public Hashtable<String, Vector<String>> getPropertiesMap() {
		return _propertiesTable;
	}

	public void deleteEvent() {
		TreeItem[] titems = _tree.getSelection();
		IXSDFragment fragment = (IXSDFragment) titems[0].getData();
		// The label is read before dispose because a disposed item can no longer be queried; it is
		// the string removed from the vector kept under the fragment's ID.
		String text = titems[0].getText();
		titems[0].dispose();
		deleteData(fragment.getID(), text);
	}

	public void editEvent() {
		TreeItem[] titems = _tree.getSelection();
		IXSDFragment fragment = (IXSDFragment) titems[0].getData();
		ParameterWizard wizard = new ParameterWizard(fragment);
		// Pre-fills the wizard with the row's current label.
		wizard.setValue(titems[0].getText());
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		int ret = dialog.open();
		String s = wizard.getValue();
		if (ret == 0) {
			// The old label is removed before the new value is appended, so an edited value moves
			// to the end of its vector.
			if (s != null) {
				deleteData(fragment.getID(), titems[0].getText());
				saveData(fragment.getID(), null, s);
			}
			titems[0].setText(s);
		}
	}

	/**
	 * Reads nothing from the document; the tree comes from the editor's operation element.
	 */
	public void initialize(Document document) {
	}

	protected void createTableSection(Composite parent) {
		_tree = _formToolkit.createTree(parent, SWT.NULL);
		GridData gdata = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		_tree.setLayoutData(gdata);
		// Both plain selection and default selection (double-click or Enter) refresh the buttons
		// before the event reaches selectionChanged.
		_tree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				updateButtons();
				selectionChanged(event);
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				updateButtons();
				selectionChanged(event);
			}
		});

		Composite panel = _formToolkit.createComposite(parent, SWT.FLAT);
		panel.setLayout(new GridLayout(1, false));
		panel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_END));

		// Replaces the one-column layout set above with a zero-margin layout, so the buttons sit
		// flush in the panel.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);

		createButtonPanel(panel);

		// Runs last, because createTreeItem adds top-level items to _tree, which must already
		// exist.
		initOperationStructure();
	}

	public void updateButtons() {
		// Holds the selection count, not an index; zero disables the buttons that act on a
		// selected row.
		int index = _tree.getSelectionCount();
		_deleteButton.setEnabled(index != 0);
		// _editButton is only touched when _bEditButton is true.
		if (_bEditButton) {
			_editButton.setEnabled(index != 0);
		}
	}

	public void initOperationStructure() {
		// The cast requires the page's editor to be a WSOperationEditor.
		_wsdlOperationElement
				= ((WSOperationEditor) _parentFormPage.getEditor()).getWSDLOperationElement();
		for (Iterator<Part> iter = _wsdlOperationElement.getOrderedBodyParts().iterator(); iter
				.hasNext();) {
			Part part = iter.next();
			IXSDFragment xsdFragment = _wsdlOperationElement.getFragment(part);
			// Only parts whose fragment is a delegation fragment produce items, and each delegated
			// fragment becomes a top-level node with no write fragment.
			if (xsdFragment instanceof IXSDDelegationFragment) {
				IXSDFragment fragment = ((IXSDDelegationFragment) xsdFragment).getXSDDelegationFragment();
				createFragment(null, fragment, null);
			}
		}

	}

	/*
	 * Builds the tree node(s) for the fragment according to its kind.
	 */
	public TreeItem createFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {

		TreeItem curFragmentNode = null;
		// The range check must come first: a complex range fragment is also an IXSDComplexFragment
		// (its builder casts it to one) and would otherwise take the plain complex path. Anything
		// unmatched falls through to createGeneralFragment.
		if (fragment instanceof XSDComplexRangeFragment) {
			curFragmentNode = createXSDComplexRangeFragment(rootItem, fragment, writeFragment);
		} else if (fragment instanceof IXSDComplexFragment) {
			curFragmentNode = createIXSDComplexFragmentFrag(rootItem, fragment, writeFragment);
		} else if (fragment instanceof IXSDGroupAllFragment) {
			curFragmentNode = createIXSDGroupAllFragment(rootItem, fragment, writeFragment);
		} else if (fragment instanceof IXSDGroupSeqFragment) {
			curFragmentNode = createIXSDGroupSeqFragment(rootItem, fragment, writeFragment);
		} else if (fragment instanceof ISOAPEncArrayFragment) {
			curFragmentNode = createISOAPEncArrayFragment(rootItem, fragment, writeFragment);
		} else if (fragment instanceof IXSDElementFragment) {
			curFragmentNode = createIXSDElementFragment(rootItem, fragment, writeFragment);
		} else if (fragment instanceof XSDSimpleAtomicEnumFragment) {
			curFragmentNode = createXSDSimpleAtomicEnumFragment(rootItem,
					fragment,
					writeFragment);
		} else if (fragment instanceof XSDSimpleAtomicRangeFragment) {
			curFragmentNode = createXSDSimpleAtomicRangeFragment(rootItem,
					fragment,
					writeFragment);
		} else {
			curFragmentNode = createGeneralFragment(rootItem, fragment, writeFragment);
		}
		return curFragmentNode;
	}

	/**
	 * Makes one child per maxOccurs slot and creates new complex instances past the existing ones.
	 * For example, maxOccurs 3 with 1 existing child creates 2 instances. Every child key and
	 * attribute ID is recorded under this fragment's ID. A maxOccurs of -1, meaning unbounded,
	 * shows the existing children and fills up to minOccurs.
	 */
	public TreeItem createIXSDComplexFragmentFrag(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("Complex Fragment: " + fragment.getName() + "  " + fragment.getWriteFragment() + " "
				+ fragment.getClass());
		TreeItem curNode = createTreeItem(rootItem, fragment, fragment.getName());
		XSDToFragmentConfiguration xtoFrag = fragment.getXSDToFragmentConfiguration();
		IXSDFragment[] childFragments = ((IXSDComplexFragment) fragment).getAllFragments();
		// The number of existing children is passed in, and WSUtils.instanceCount decides how many
		// slots to build.
		int count = WSUtils.instanceCount(xtoFrag, childFragments.length);
		for (int i = 0; i < count; i++) {
			IXSDFragment childFragment = null;
			String key = null;
			// Slots below the existing count reuse the existing children; later slots call
			// createComplexInstance, so building the tree can add instances to the model.
			if (i < childFragments.length) {
				childFragment = childFragments[i];
				key = childFragment.getID();
			} else {
				key = ((IXSDComplexFragment) fragment).createComplexInstance();
				childFragment = ((IXSDComplexFragment) fragment).getFragment(key);
			}
			saveData(fragment.getID(), null, key);
			createFragment(curNode, childFragment, writeFragment);
		}
		// For the attributes
		IXSDAttributeFragment[] attrFragments = ((IXSDComplexFragment) fragment).getAllAttributeFragments();
		for (int i = 0; i < attrFragments.length; i++) {
			IXSDAttributeFragment attrFragment = attrFragments[i];
			// Attributes are shown through their delegated fragment, with no write fragment.
			IXSDFragment ixsdCurrentFragment = attrFragment.getXSDDelegationFragment();
			saveData(fragment.getID(), null, attrFragment.getID());
			createFragment(curNode, ixsdCurrentFragment, null);
		}
		return curNode;
	}

	/**
	 * A sequence group has no node of its own: its members are attached straight to rootItem, and
	 * it returns null. One group instance is created per missing maxOccurs slot (up to minOccurs
	 * when unbounded), and each key is recorded.
	 */
	public TreeItem createIXSDGroupSeqFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("IXSDGroupSeqFragment: ");
		XSDToFragmentConfiguration xtoFrag = fragment.getXSDToFragmentConfiguration();
		String[] keys = ((IXSDGroupSeqFragment) fragment).getGroupIDs();
		// Existing group keys are reused first; any further slots create new sequence instances on
		// the fragment.
		int count = WSUtils.instanceCount(xtoFrag, keys.length);
		for (int i = 0; i < count; i++) {
			String key = null;
			if (i < keys.length) {
				key = keys[i];
			} else {
				key = ((IXSDGroupSeqFragment) fragment).createGroupSeqInstance();
			}
			saveData(fragment.getID(), null, key);
			IXSDFragment[] childFragments = ((IXSDGroupSeqFragment) fragment).getGroupMemberFragments(key);
			for (int j = 0; j < childFragments.length; j++) {
				IXSDFragment childFragment = childFragments[j];
				// Members go under rootItem, so a sequence adds no tree level of its own.
				createFragment(rootItem, childFragment, writeFragment);
			}
		}
		return null;
	}

	public TreeItem createIXSDElementFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("Element Fragment: " + fragment.getName() + "  " + fragment.getXSDTypeDefinition().getName()
				+ " " + fragment.getWriteFragment() + " " + fragment.getClass());
		IXSDFragment childFragment = ((IXSDElementFragment) fragment).getXSDDelegationFragment();
		// Passes its own ID as the child's write fragment and returns whatever node the child
		// built. For example, an element whose delegate is a simple range returns that range's
		// "Values" node, so an element adds no tree level.
		rootItem = createFragment(rootItem, childFragment, fragment.getID());

		return rootItem;
	}

	public TreeItem createXSDSimpleAtomicRangeFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("XSDSimpleAtomicRangeFragment: " + fragment.getName() + "  " + fragment.getWriteFragment()
				+ " " + fragment.getClass());
		// Builds two levels, a name node and a "Values" node, and both carry the fragment; rows go
		// under the second.
		TreeItem curNode = createTreeItem(rootItem, fragment, fragment.getName());
		TreeItem simpleTypeNode = createTreeItem(curNode, fragment, "Values");
		String fragKey = fragment.getID();
		// Stored values are read back under the fragment's own ID, and each becomes a row.
		String[] datas = fragment.getParameterValues(fragKey);
		if (datas != null) {
			for (int i = 0; i < datas.length; i++) {
				addSimpleAtomicRows(simpleTypeNode, fragment, datas[i]);
			}
		}
		XSDToFragmentConfiguration xtoFrag = fragment.getXSDToFragmentConfiguration();
		// Then minOccurs empty rows are added, and each still passes the maxOccurs check. With
		// minOccurs 1, maxOccurs 1 and one stored value, the empty row is refused and the error
		// dialog appears.
		for (int i = 0; i < xtoFrag.getMinOccurs(); i++) {
			addSimpleAtomicRows(simpleTypeNode, fragment, "");
		}
		return simpleTypeNode;

	}

	private TreeItem createXSDSimpleAtomicEnumFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("XSDSimpleAtomicEnumFragment: ");
		// Builds only the name node and an empty "Values" node; no rows are added here.
		TreeItem curNode = createTreeItem(rootItem, fragment, fragment.getName());
		TreeItem simpleTypeNode = createTreeItem(curNode, fragment, "Values");
		return simpleTypeNode;

	}

	private TreeItem addSimpleAtomicRows(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		XSDToFragmentConfiguration xtoFrag = fragment.getXSDToFragmentConfiguration();
		// Counts the direct children of rootItem. With maxOccurs 2 and two rows already present, a
		// third is refused and null is returned.
		if (checkMaxOccursReached(rootItem, xtoFrag.getMaxOccurs())) {
			return null;
		}
		TreeItem rowNode = createTreeItem(rootItem, fragment, writeFragment);

		// Value rows get a field icon in place of the folder icon that createTreeItem sets.
		rowNode.setImage(WebServicePluginImages.get("com.obnonor.webservice.field_public_obj.gif"));

		return rowNode;
	}

	private TreeItem createISOAPEncArrayFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("createISOAPEncArrayFragment: ");
		TreeItem curNode = createTreeItem(rootItem, fragment, fragment.getName());
		XSDToFragmentConfiguration xtoFrag = fragment.getXSDToFragmentConfiguration();
		// The array fragment is cast to IXSDGroupSeqFragment, so it must implement that type too.
		// Unlike a plain sequence, its members are nested under the array's own node.
		String[] keys = ((IXSDGroupSeqFragment) fragment).getGroupIDs();
		int count = WSUtils.instanceCount(xtoFrag, keys.length);
		for (int i = 0; i < count; i++) {
			String key = null;
			if (i < keys.length) {
				key = keys[i];
			} else {
				key = ((IXSDGroupSeqFragment) fragment).createGroupSeqInstance();
			}
			saveData(fragment.getID(), null, key);
			IXSDFragment[] childFragments = ((IXSDGroupSeqFragment) fragment).getGroupMemberFragments(key);
			for (int j = 0; j < childFragments.length; j++) {
				IXSDFragment childFragment = childFragments[j];
				createFragment(curNode, childFragment, writeFragment);

			}
		}
		return curNode;

	}

	private TreeItem createGeneralFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("\t\tFragment: " + fragment.getName() + "  " + fragment.getXSDTypeDefinition() + " "
				+ fragment.getWriteFragment() + " " + fragment.getClass());
		TreeItem curNode = createTreeItem(rootItem, fragment, fragment.getName());
		TreeItem simpleTypeNode = createTreeItem(curNode, fragment, "Values");
		XSDToFragmentConfiguration xtoFrag = fragment.getXSDToFragmentConfiguration();
		// Probes value indexes 0 to maxOccurs minus 1 and adds a row for each non-null value, so a
		// maxOccurs of 0 or -1 shows no rows. These rows are not recorded in _propertiesTable.
		for (int i = 0; i < xtoFrag.getMaxOccurs(); i++) {
			String instanceString = fragment.getParameterValue(fragment.getID(), i);
			if (instanceString != null) {
				createTreeItem(simpleTypeNode, fragment, instanceString);
			}
		}
		return simpleTypeNode;
	}

	private TreeItem createXSDComplexRangeFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("XSDComplexRangeFragment: " + fragment.getName() + "  " + fragment.getWriteFragment() + " "
				+ fragment.getClass());
		TreeItem curNode = createTreeItem(rootItem, fragment, fragment.getName());
		// A "Content" node holds the instances, and it is returned so that callers nest under it.
		TreeItem simpleTypeNode = createTreeItem(curNode, fragment, "Content");
		XSDToFragmentConfiguration xtoFrag = fragment.getXSDToFragmentConfiguration();
		IXSDFragment[] childFragments = ((IXSDComplexFragment) fragment).getAllFragments();
		// Runs as many times as the larger of the existing count and minOccurs: 1 existing child
		// with minOccurs 3 reuses one and creates two. Unlike the plain complex path, no keys are
		// saved here.
		for (int i = 0; i < childFragments.length || i < xtoFrag.getMinOccurs(); i++) {

			IXSDFragment childFragment = null;
			String key = null;
			if (i < childFragments.length) {
				childFragment = childFragments[i];
				key = childFragment.getID();
			} else {
				key = ((IXSDComplexFragment) fragment).createComplexInstance();
				childFragment = ((IXSDComplexFragment) fragment).getFragment(key);
			}
			createSubCompOfComplexRange(fragment, writeFragment, simpleTypeNode, childFragment, key);

		}
		return simpleTypeNode;

	}

	private TreeItem createSubCompOfComplexRange(IXSDFragment fragment, String writeFragment, TreeItem simpleTypeNode,
			IXSDFragment childFragment, String key) {
		TreeItem curNode = createFragment(simpleTypeNode, childFragment, writeFragment);
		IXSDAttributeFragment[] attrFragments = ((IXSDComplexFragment) fragment).getAllAttributeFragments();
		for (int i = 0; i < attrFragments.length; i++) {
			IXSDAttributeFragment attrFragment = attrFragments[i];
			// Attributes belong to an instance when their ID starts with its key. If the child
			// builder returned null, as the group builders do, these attribute nodes become
			// top-level tree items.
			if ((attrFragment.getID()).startsWith(key)) {
				IXSDFragment ixsdCurrentFragment = attrFragment.getXSDDelegationFragment();
				this.createFragment(curNode, ixsdCurrentFragment, writeFragment);
			}
		}
		return curNode;
	}

	private TreeItem createIXSDGroupAllFragment(TreeItem rootItem, IXSDFragment fragment, String writeFragment) {
		System.out.println("IXSDGroupAllFragment: ");
		// Uses the group's single instance; no repetition count applies.
		String key = ((IXSDGroupAllFragment) fragment).getGroupAllInstance();

		IXSDFragment[] childFragments = ((IXSDGroupAllFragment) fragment).getGroupMemberFragments(key);
		for (int i = 0; i < childFragments.length; i++) {
			// Members are recorded under the group instance key, not the fragment's ID, and
			// attached to rootItem with no write fragment.
			saveData(key, null, childFragments[i].getID());
			createFragment(rootItem, childFragments[i], null);
		}
		return null;
	}

	private TreeItem createTreeItem(TreeItem parentNode, IXSDFragment ixsdFragment, String label) {
		TreeItem item = null;
		// A null parent makes a top-level item on _tree.
		if (parentNode == null) {
			item = new TreeItem(_tree, 17);
		} else {
			item = new TreeItem(parentNode, 17);
		}
		item.setText(label);
		// The fragment stored here is what the add, edit and delete handlers read back from the
		// selection.
		item.setData(ixsdFragment);
		item.setImage(WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif"));
		if (parentNode != null) {
			// Expands the parent so the new child is visible at once.
			parentNode.setExpanded(true);
		}
		return item;
	}

	private boolean checkMaxOccursReached(TreeItem parentItem, int count) {
		int cCount = parentItem.getItems().length;
		// -1 value specifies no limit
		if (count != -1) {
			// Shows the error dialog as a side effect before reporting true, so callers must not
			// show their own.
			if (cCount >= count) {
				SafeMessageDialog.errorMessage("Obnonor Studio - Error", "Maximum occurance has been reached.");

				return true;
			}
		}
		return false;
	}

	private void addXSDComplexRangeFragment(TreeItem rootNode, IXSDFragment fragment) {
		// The fragment must implement IXSDMapFragment; a null key adds nothing.
		String key = ((IXSDMapFragment) fragment).createInstance();
		if (key == null) {
			return;
		}
		IXSDFragment newfragment = _wsdlOperationElement.getFragmentByID(key);
		if (newfragment != null) {
			// The new instance is nested under the selected node, with the range fragment's ID as
			// its write fragment.
			createSubCompOfComplexRange(fragment, fragment.getID(), rootNode, newfragment, key);
		}
	}

	private void saveData(String parentId, String oldValue, String newValue) {
		// With an old value, it is removed first, so the call acts as a replace.
		if (parentId != null && oldValue != null) {
			deleteData(parentId, oldValue);
		}
		// A blank or whitespace-only value is not stored: "  " saves nothing.
		if (newValue != null && newValue.trim().length() == 0) {
			deleteData(parentId, oldValue);
			return;
		}

		// Hashtable rejects null keys, so parentId must not be null; the vector is created the
		// first time a key is used.
		Vector<String> valueIds = _propertiesTable.get(parentId);
		if (valueIds == null) {
			valueIds = new Vector<String>();
		}

		valueIds.addElement(newValue);

		_propertiesTable.put(parentId, valueIds);
	}

	private void deleteData(String parentId, String newValue) {
		Vector<String> valueIds = _propertiesTable.get(parentId);
		// An unknown key is a no-op.
		if (valueIds == null) {
			return;
		}

		// Removes only the first equal entry; an emptied vector stays in the table.
		valueIds.remove(newValue);
	}

}

/*
 * A new-file wizard that gathers a data source, a set of checked fields and their label and
 * binding choices over three custom pages plus a file location page. On finish it writes a root
 * skeleton into a new UI file, opens it in an editor and fills it with form elements. The
 * selection given to init is shared by every page and by the two selection-type checks, so init
 * has to run before addPages. performFinish picks the editor by the project's UI syntax, and only
 * when the project's XML editor opens does it call createDataBoundForm. That method adds an
 * optional data source, a layout, one label and control per checked field, and optional OK and
 * Cancel buttons.
 */
package com.obnonor.data.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.data.views.DataSourceDataViewOutlineObject;
import com.obnonor.data.views.DocumentDataSourceDataViewOutlineObject;
import com.obnonor.data.views.XMLDataViewOutlineObject;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Element;

/**
 * This class creates the UI that is generated when the user elects to select a field to make into a 
 * data bound form.
 */
public class GenerateObjectBoundDataForm extends Wizard implements INewWizard {
	private static final String PLUGIN_BRIDGE_WIZARD_TITLE = "Generate Data Bound Form";
	/**
	 * Built first in addPages so the general page can receive it, yet added as the last page.
	 */
	protected WizardNewFileCreationPage _basicFileWizard = null;
	protected DataBoundWizardPage _generalPage = null;
	protected FieldWizardPage _fieldPage = null;
	protected AttributeWizardPage _attributeWizardPage = null;
	/**
	 * Set only in performFinish; createDataBoundForm reads it for the project namespace, so it
	 * depends on performFinish having run first.
	 */
	private IFile _uiFile = null;
	private String _uiFileName = null;
	/**
	 * addPages calls getFirstElement on this, so it must already hold the selection passed to
	 * init.
	 */
	private IStructuredSelection _selection = null;

	/**
	 * Create a new data bound form wizard.
	 */
	public GenerateObjectBoundDataForm() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(PLUGIN_BRIDGE_WIZARD_TITLE);
	}

	/**
	 * Create the appropriate pages for the wizard.
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		_basicFileWizard = new WizardNewFileCreationPage("Data Bound Form", _selection);
		_generalPage = new DataBoundWizardPage(_selection,_basicFileWizard);
		addPage(_generalPage);
		// The field page gets the selected element only when the first selected item is a data
		// source outline object whose element is non-null; otherwise it gets null.
		if (_selection.getFirstElement() instanceof DataSourceDataViewOutlineObject &&
			((DataSourceDataViewOutlineObject) _selection.getFirstElement()).getElement()!=null) {
			_fieldPage = new FieldWizardPage(_selection,((DataSourceDataViewOutlineObject) _selection.getFirstElement()).getElement());
		} else {
			_fieldPage = new FieldWizardPage(_selection,null);
		}
		addPage(_fieldPage);
		_attributeWizardPage = new AttributeWizardPage(_selection);
		addPage(_attributeWizardPage);
		_basicFileWizard.setTitle("Data Bound Form");
		_basicFileWizard.setDescription("Enter the location of the file that will be used as the data bound form.");
		addPage(_basicFileWizard);
	}
	
	/**
	 * perform the creation of the data bound form
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		String fileName = _basicFileWizard.getFileName();
		// The extension is appended only when the name has no dot at all: "form" gains the
		// preferred extension, but "my.form" is kept as typed.
		if (fileName.lastIndexOf(".")==-1) {
			String fileNameWithExtension = fileName + PluginPreferenceStore.getUIFileExtension();
			_basicFileWizard.setFileName(fileNameWithExtension);
		}
		_uiFile = _basicFileWizard.createNewFile();
		try {
			// Three skeleton cases: a bare "nxml" root, an "xal" root carrying the project
			// namespace, or any other container wrapped as the single child of a root chosen by
			// the namespace.
			if (_generalPage.getTopLevelContainerName().equals("nxml")) {
				FileUtil.createFileWithContents(
						"Creating " + _uiFileName + " file",
						_uiFile, "<nxml></nxml>\n",
						new org.eclipse.core.runtime.NullProgressMonitor(), true);
			} else if (_generalPage.getTopLevelContainerName().equals("xal")) {
				String projectNamespace = ObnonorProjectSettings.getProjectNamespace(_uiFile);
				String xalContent = "<xal xmlns=\"" + projectNamespace + "\"></" + "xal" + ">\n";
				FileUtil.createFileWithContents(
						"Creating " + _uiFileName + " file",
						_uiFile, xalContent,
						new org.eclipse.core.runtime.NullProgressMonitor(), true);
			} else {
				//wrap the chosen top level container in the root tag of the project's syntax
				String projectNamespace = ObnonorProjectSettings.getProjectNamespace(_uiFile);
				String rootTag = "xal";
				if (projectNamespace == null) {
					rootTag = "nxml";
				}
				// For example, namespace "ns" and container "gridPane" give <xal
				// xmlns="ns"><gridPane/></xal>, while no namespace and "panel" give
				// <nxml><panel/></nxml>.
				String content = "<" + rootTag + (projectNamespace!=null?" xmlns=\"" + projectNamespace + "\"":"") + "><" + _generalPage.getTopLevelContainerName() + "/></" + rootTag + ">\n";
				FileUtil.createFileWithContents("Creating " + _uiFileName + " file", _uiFile, content, new NullProgressMonitor(), true);
			}
			
			//		Open an editor on the new file.
			try {
				String editorDescriptorId = "com.obnonor.designer.editors.ObnonorXmlEditor.XAL";
				// The XAL editor is the default; the NXML editor is chosen only when the project's
				// syntax type is NXML.
				if (ObnonorProjectSettings.getProjectUiSyntaxType(_uiFile) == UISyntaxType.NXML) {
				    editorDescriptorId = "com.obnonor.designer.editors.ObnonorXmlEditor.NXML";
				}
				IEditorPart editorPart = IDE.openEditor(IDEHelper.getActivePage(), _uiFile, editorDescriptorId, true);
				// Form elements are generated only when the opened editor is the Obnonor editor;
				// any other editor leaves the file holding just the root skeleton.
				if (editorPart instanceof ObnonorXmlEditor) {
					ObnonorXmlEditor editor = (ObnonorXmlEditor) editorPart;
					createDataBoundForm(editor);
					// Called after the elements are inserted, so the editor's dirty state takes
					// them into account.
					editor.updateIsDirty();
				}
			} catch (PartInitException e) {}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// Returns true in every case, so the wizard closes even when file creation threw.
		return true;
	}

	/**
	 * create the elements in the designer
	 * @param editor
	 */
	public void createDataBoundForm(ObnonorXmlEditor editor) {
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		Object objectLiquidPopUp = null;
		ElementModel el;
		// For an "nxml" or "xal" container the fields go straight into the root; otherwise into
		// the root's first child, which is the container written into the skeleton by
		// performFinish.
		if (_generalPage.getTopLevelContainerName().equals("nxml") || _generalPage.getTopLevelContainerName().equals("xal")) {
			el = designer.getRootElement();	
		} else {
			el = designer.getRootElement().getChildAt(0);
		}
		if (_generalPage.getCreateDataSourceButton()) {
			String dspClass = "objectDataSource";
			// DOM element, XML and document data source selections get a documentDataSource;
			// anything else gets an objectDataSource.
			if (isElementForm() || isDocumentDataSourceForm()) {
				dspClass = "documentDataSource";
			}
			// The data source goes directly under the root, at a position worked out against the
			// "binding" tag in the root's file element, not inside the form container.
			int indexOfDspNode = DataComponentInjector.getInsertIndex("binding",designer.getRootElement().getFileElement());
			ElementModel xmlDsp = designer.createElementModel(dspClass,DataUtil.getDataNamespace(designer.getRootElement()),"data",designer.getRootElement(),indexOfDspNode);
			xmlDsp.setAttribute("id", _generalPage.getDataSourceID());	
			xmlDsp.setAttribute("source",_generalPage.getSourceUrl());

			
			String mcoFullPackageName = _generalPage.getMcoFullPackageName();	
			String mcoId = _generalPage.getMcoID();
			// The mco element is added only when a package name was entered, as the root's first
			// child at index 0.
			if (mcoFullPackageName.length() != 0) { 
				ElementModel mco = designer.createElementModel("mco",designer.getMcoNamespace(),designer.getMcoPrefix(),designer.getRootElement(),0);
				mco.setAttribute("id", mcoId);
				mco.setAttribute("src",mcoFullPackageName);
			}
		}
		String projectNamespace = ObnonorProjectSettings.getProjectNamespace(_uiFile);
		boolean isStacked = "Stacked".equals(_generalPage.getLabelFieldRelationShip());
		// Without a namespace a layout element is added inside the container and fields stay in
		// the container; with a namespace a new pane is created and becomes the parent of all
		// later elements.
		if (isStacked) {
			if (projectNamespace == null) {
				ElementModel layout = designer.createElementModel("boxLayout", projectNamespace, null, el, Integer.MAX_VALUE);
				layout.setAttribute("align", "stretch");
				layout.setAttribute("orientation", "vertical");
			} else {
				el = designer.createElementModel("verticalBoxPane", projectNamespace, null, el, Integer.MAX_VALUE);
			}
		} else {
			if (projectNamespace == null) {
				ElementModel layout = designer.createElementModel("gridLayout", projectNamespace, null, el, Integer.MAX_VALUE);
				// Two columns put each field's label and its control side by side on one row.
				layout.setAttribute("columns", "2");
			} else {
				el = designer.createElementModel("gridPane", projectNamespace, null, el, Integer.MAX_VALUE);
				el.setAttribute("columns", "2");
			}
		}
		// The index i into the attribute page's lists follows the order of the checked items, so
		// both pages must keep the same order.
		Vector checkedItems = _fieldPage.getCheckedItems();
		for (int i = 0; i < checkedItems.size(); i++) {
			TableItem item = (TableItem)checkedItems.elementAt(i);
			String xpath = item.getText(2);
			// Table column 1 gives the id suffix, column 2 the xpath and column 3 the control tag;
			// for example prefix "c_" and "name" give "c_name".
			String id = _generalPage.getBindingPrefix() + item.getText(1);
			String labelName = _attributeWizardPage.getLabelName(i);
			ElementModel label = designer.createElementModel("label",projectNamespace,null,el,Integer.MAX_VALUE);
			label.setAttribute("text",labelName);
			ElementModel control = designer.createElementModel(item.getText(3),el,Integer.MAX_VALUE);
			String attributeName = _attributeWizardPage.getAttributeName(i);
			// The chosen attribute decides where the binding goes: "#childText" puts it in the
			// element text, "#iterator" builds an iterator child, and any other value sets the
			// "text" attribute. The binding is formatted from the long-form pattern with data
			// source id, id and xpath.
			if ("#childText".equals(attributeName)) {
				control.setElementText(PreferenceStore.getBindLongForm().format(new Object[]{_generalPage.getDataSourceID(),id,xpath}),true);
			} else if ("#iterator".equals(attributeName)) {
				// The iterator is inserted as the control's first child; its select holds the id
				// and its type the xpath, and addIteratorChild then adds the repeated child under
				// it.
				ElementModel iEl = designer.createElementModel("iterator",DataUtil.getDataNamespace(designer.getProject()),"data",control,0);
				iEl.setAttribute("dataSource", _generalPage.getDataSourceID());
				iEl.setAttribute("select", id);
				iEl.setAttribute("type", xpath);
				addIteratorChild(item.getText(3),iEl,designer);
			} else {
				control.setAttribute("text", PreferenceStore.getBindLongForm().format(new Object[]{_generalPage.getDataSourceID(),id,xpath}));
			}
		}
		// A button row is created only when at least one of OK or Cancel was chosen.
		if (_generalPage.getOKButton() || _generalPage.getCancelButton()) {
			if (projectNamespace == null) {
			    // el is reassigned to the new panel so the buttons land inside it; in the grid
			    // case it spans both columns and fills horizontally below the field rows.
			    el = designer.createElementModel("panel",projectNamespace,null,el,Integer.MAX_VALUE);
			    if (!isStacked) {
					el.setAttribute("columnSpan", "2");
					el.setAttribute("hAlign", "fill");
					el.setAttribute("hGrabSpace", "true");
			    }
			    ElementModel layout = designer.createElementModel("flowLayout",projectNamespace,null,el,0);
			    layout.setAttribute("alignment", "right");
			} else {
				el = designer.createElementModel("horizontalFlowPane",projectNamespace,null,el,Integer.MAX_VALUE);
				if (!isStacked) {
					el.setAttribute("gridColumnSpan", "2");
					el.setAttribute("gridHorizontalAlignment", "fill");
					el.setAttribute("gridHorizontalGrabSpace", "true");
			    }
			}
			// OK is appended before Cancel, so when both are chosen OK comes first.
			if (_generalPage.getOKButton()) {
				ElementModel el1 = designer.createElementModel("button",projectNamespace,null,el,Integer.MAX_VALUE);
				el1.setAttribute("text", "OK");
			}
			if (_generalPage.getCancelButton()) {
				ElementModel el1 = designer.createElementModel("button",projectNamespace,null,el,Integer.MAX_VALUE);
				el1.setAttribute("text", "Cancel");
			}
		}
		
	}
	/**
	 * for elements that are linked to an iterator add on the appropriate child element carrying the binding expression
	 * @param childTagName - the name of the tag the child is added to i.e. ul
	 * @param elementModel - the element to add a child to
	 * @param designer - the designer in which the element resides
	 */
	private void addIteratorChild(String childTagName, ElementModel elementModel, Designer designer) {
		SchemaParser parser = SchemaManager.getSchemaRepository(_generalPage.getSelectedProject()).getObnonorXmlSchema();
		final Vector childElementNames = parser.getChildElements(childTagName);
		// A child is added only when the schema lists exactly one allowed child element; with zero
		// or several, the iterator is left without one.
		if (childElementNames.size() != 1) {
			return;
		}
		String childTagWithoutBindings = (String)childElementNames.get(0);
		ElementModel el = designer.createElementModel(childTagWithoutBindings,elementModel,0);
		// "{*(#this)}" is used for object data sources and "{*(text())}" for DOM and document
		// ones, matching the data source class chosen in createDataBoundForm.
		String expression = "{*(#this)}";
		if (isElementForm() || isDocumentDataSourceForm()) {
			expression = "{*(text())}";
		}
		// The expression goes in a "text" attribute when the child declares one or the parent tag
		// allows mixed content; otherwise it goes in the first attribute listed for childTagName,
		// and none is set when that list is empty.
		if (parser.containsAttribute(childTagWithoutBindings, "text")) {
			el.setAttribute("text", expression);
		} else if (parser.hasMixedType(childTagName)) {
			el.setAttribute("text", expression);
		} else {
			String[] attributes = parser.getAttributeNames(childTagName, new ArrayList<>());
			if (attributes != null && attributes.length > 0) {
				el.setAttribute(attributes[0], expression);
			}
		}
	}
	
	/*
	 * determine if the selection is a DOM element
	 */
	public boolean isElementForm() {
		// True only when the first selected item is an org.w3c.dom.Element.
		if (_selection.getFirstElement() instanceof Element) {
			return true;
		}
		return false;
	}
	
	/*
	 * determines if the selection is an XML document or a document data source
	 */
	public boolean isDocumentDataSourceForm() {
		// True when the first selected item is an XML or document data source outline object.
		if  (_selection.getFirstElement() instanceof XMLDataViewOutlineObject || 
			   _selection.getFirstElement() instanceof DocumentDataSourceDataViewOutlineObject) {
				return true;
		}
		return false;
			
	}
	/**
	 * is this an expanded MCO method property
	 */
	public boolean isMethodProperty(IMethod method) {
		return true;
	}
	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the selection is kept; addPages and the form-type checks read it later.
		_selection = selection;
	}
}

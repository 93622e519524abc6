/*
 * Holds the state of one formatter wizard run: the target ElementModel, the new DOM element, its
 * type and ID, the pages to run on finish and any nested child models. A child built with the
 * parent constructor registers itself with its parent and is marked lazily performed.
 * serializeToFile handles the children first, then inserts or replaces this model's element in the
 * designer and marks the editor dirty. The ID helpers check candidate IDs against the list passed
 * to setDefinedIDs.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class FormatterWizardModel {
	private ElementModel elementModel;
	private String formatterID = "";
	private Element element = null;
	private String type = "";
	/**
	 * Pages whose performFinished work runs when the wizard finishes; addPerformedPage keeps each
	 * page at most once.
	 */
	private List<IPerformedFinishedPage> performedPage = new ArrayList<IPerformedFinishedPage>();
	private List<FormatterWizardModel> children = new ArrayList<FormatterWizardModel>();
	/**
	 * True only for models created through the child constructor.
	 */
	private boolean lazyPerformed = false;
	private boolean createNewFile = false;
	private List<String> definedIDs;
	private boolean editFormatter = false;

	/**
	 * A null ElementModel is rejected because serializeToFile and the pages reach the designer and
	 * project through it.
	 */
	public FormatterWizardModel(ElementModel model, boolean editFormatter) {
		if (model == null) {
			throw new IllegalArgumentException("ElementModel can not be null.");
		}
		this.elementModel = model;
		this.editFormatter = editFormatter;
	}
	
	public FormatterWizardModel(ElementModel model,
			FormatterWizardModel parentModel) {
		this(model, false);
		// parentModel must be non-null; registering here means the parent's serializeToFile also
		// serializes this child.
		parentModel.addChild(this);
		lazyPerformed = true;
	}

	public String getFormatterID() {
		return formatterID;
	}

	public void setFormatterID(String formatterID) {
		this.formatterID = formatterID;
	}
	
	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	public ElementModel getElementModel() {
		return elementModel;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public boolean isCreateNewFile() {
		return createNewFile;
	}

	public void setCreateNewFile(boolean createNewFile) {
		this.createNewFile = createNewFile;
	}
	
	public boolean isEditFormatter() {
		return editFormatter;
	}

	public void setEditFormatter(boolean editFormatter) {
		this.editFormatter = editFormatter;
	}

	public void addChild(FormatterWizardModel formatterWizardModel) {
		children.add(formatterWizardModel);
	}
	
	public void removeChild(FormatterWizardModel child) {
		children.remove(child);
	}

	/**
	 * Recurses into the children first, so nested formatters reach the designer before this one.
	 * When editing, only a formatterChain is rebuilt: its old model is removed and a new one is
	 * created from element at the type's insert index, while other edited types only mark the
	 * editor dirty. A new formatter is always created from element at the index
	 * DataComponentInjector computes for its type.
	 */
	public void serializeToFile() {
		for (FormatterWizardModel child : children) {
			child.serializeToFile();
		}
		Designer designer = elementModel.getDesigner();
		if (editFormatter) {
			DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
			if (type.equals("formatterChain")) {
				designer.getRootElement().removeChild(elementModel);
				designer.fireElementRemoved(elementModel, designer.getRootElement());
				int index = DataComponentInjector.getInsertIndex(type, designer.getRootElement().getFileElement());
				designer.fireElementAdded(designer.createElementModel(element, designer.getRootElement(),index), designer.getRootElement());
			}
		} else {
			int index = DataComponentInjector.getInsertIndex(type, designer.getRootElement().getFileElement());
			designer.fireElementAdded(designer.createElementModel(element, designer.getRootElement(),index), designer.getRootElement());
			DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
		}
	}

	public boolean isLazyPerformed() {
		return lazyPerformed;
	}
	
	public void addPerformedPage(IPerformedFinishedPage page) {
		if (!performedPage.contains(page)) {
			performedPage.add(page);
		}
	}
	
	public List<IPerformedFinishedPage> getPerformedPages() {
		return performedPage;
	}

	public List<String> getDefinedIDs() {
		return definedIDs;
	}

	public void setDefinedIDs(List<String> definedIDs) {
		this.definedIDs = definedIDs;
	}

	/**
	 * Appends 1, 2 and so on to the original base until an unused ID appears; with defined IDs fmt
	 * and fmt1, input fmt tries fmt, then fmt1, and returns fmt2.
	 */
	public String getDefaultFormatterID(String formatterID) {
		String result = formatterID;
		int index = 1;
		while (!isValidDataFormatterId(result)) {
			result = formatterID + index;
			++index;
		}
		return result;
	}

	/**
	 * Null or empty defined IDs accept any ID; otherwise an exact, case-sensitive match with a
	 * defined ID rejects it.
	 */
	public boolean isValidDataFormatterId(String newId) {
		List<String> ids = getDefinedIDs();
		if (ids != null) {
			if (!ids.isEmpty()) {
				if (ids.contains(newId)) {
					return false;
				}
			}
		}
		return true;
	}	
}

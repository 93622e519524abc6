/*
 * A table cell editor whose button opens the event handler wizard for one event, and whose text
 * field offers handler content assist. openDialogBox starts a new EventModel with the element
 * model, the event name and the cell's current text. It runs EventHandlerWizard in a dialog and
 * returns the wizard's handler text on OK, or the unchanged text otherwise. Content assist is
 * attached at construction when an element model is passed in. Otherwise
 * installSourceContentAssist attaches it later, once setElementModel has supplied one.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.designer.dialogs.ObnonorDialogCellEditor;
import com.obnonor.designer.wizards.event.EventHandlerContentAssistProcessor;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

/**
 * Cell editor that opens the event handler wizard
 */
public class EventWizardDialogCellEditor extends ObnonorDialogCellEditor {

	private String event;
	/**
	 * Holds whatever element model the caller passes in. Every EventModel this editor creates is
	 * built from it.
	 */
	private ElementModel createdDataSource;

	public EventWizardDialogCellEditor(TableViewer viewer, int style) {
		super(viewer, style);
	}

	public EventWizardDialogCellEditor(TableViewer viewer, int style,
			String tagName) {
		this(viewer, style);
		this.getButton().setText(tagName);
	}

	public EventWizardDialogCellEditor(TableViewer viewer, int style,
			ElementModel elementModel) {
		this(viewer, style);
		this.createdDataSource = elementModel;
		this.setContentAssistant(installSourceContentAssist(this.getText()));
	}

	public EventWizardDialogCellEditor(TableViewer viewer, int style,
			String propertyName, ElementModel elementModel) {
		this(viewer, style);
		this.createdDataSource = elementModel;
		this.setContentAssistant(installSourceContentAssist(this.getText()));
	}

	/**
	 * Changing the model after assist is installed does not rebuild the assistant, which keeps the
	 * event model it was made with.
	 */
	public void setElementModel(ElementModel elementModel) {
		this.createdDataSource = elementModel;
	}

	public void installSourceContentAssist() {
		// Installs at most once, and only when an element model is present.
		if (this.getContentAssistant() == null && createdDataSource != null) {
			this.setContentAssistant(installSourceContentAssist(this.getText()));
		}
	}

	public ElementModel getElementModel() {
		return createdDataSource;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getEvent() {
		return event;
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		String value = this.getText().getText();

		EventModel eventModel = new EventModel(createdDataSource);
		eventModel.setEvent(event);
		eventModel.setHandlerText(value);

		EventHandlerWizard wizard = new EventHandlerWizard(eventModel);
		WizardDialog dialog = new WizardDialog(cellEditorWindow.getShell(),
				wizard);

		// On cancel, the text read before the dialog opened is returned, so the cell value stays
		// the same.
		if (dialog.open() == Window.OK) {
			value = wizard.getEventModel().getHandlerText();
		}
		return value;
	}

	/**
	 * The assistant pops up on its own after 100 ms, never inserts a single proposal
	 * automatically, turns off prefix completion and shows context info above.
	 * ContentAssistHandler binds it to the text widget.
	 */
	private SubjectControlContentAssistant installSourceContentAssist(Text text) {
		EventHandlerContentAssistProcessor contentAssistProcessor = new EventHandlerContentAssistProcessor(
				text, new EventModel(createdDataSource));
		SubjectControlContentAssistant contentAssistant = new SubjectControlContentAssistant();
		contentAssistant
				.setContentAssistProcessor(contentAssistProcessor,
						IDocument.DEFAULT_CONTENT_TYPE);
		contentAssistant.enableAutoActivation(true);
		contentAssistant.enableAutoInsert(false);
		contentAssistant.enablePrefixCompletion(false);
		contentAssistant.setAutoActivationDelay(100);
		contentAssistant
				.setProposalPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		ContentAssistHandler.createHandlerForText(text, contentAssistant);

		return contentAssistant;
	}

}

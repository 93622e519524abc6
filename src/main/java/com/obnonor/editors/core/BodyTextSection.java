/*
 * Shows and edits the text content of the DOM element selected elsewhere on the managed form,
 * inside a collapsible Body Text section. Selection events set the current element and reload the
 * box. Typing marks the part dirty and notifies the owning editor. Losing focus writes the box
 * back into the element. The box stays read-only until an Element is selected.
 */
package com.obnonor.editors.core;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IPartSelectionListener;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BodyTextSection extends SectionPart implements IPartSelectionListener {
	private Text fText;
	private Element fCurrentElement;
	/**
	 * True only while updateText fills the box itself, so the modify listener does not treat a
	 * reload as a user edit.
	 */
	private boolean fBlockNotification;

	public BodyTextSection(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit, ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE
			| ExpandableComposite.EXPANDED);
		getSection().setText("Body Text");
		createClient(getSection(), toolkit);
	}

	public void createClient(Section section, FormToolkit toolkit) {
		Composite container = toolkit.createComposite(section);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		container.setLayout(layout);
		fText = toolkit.createText(container, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL); //$NON-NLS-1$
		fText.setEditable(false);
		fText.setLayoutData(new GridData(GridData.FILL_BOTH));
		fText.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				handleApply();
			}
		});
		fText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!fBlockNotification) {
					markDirty();

					// propagate the change
					FormSourceEditor formEditor = (FormSourceEditor) ((FormPage) getManagedForm()
						.getContainer()).getEditor();
					formEditor.fireDirtyChange();

				}
			}
		});
		// Replaces the layout data set above; FILL_BOTH lets the box grow while the height hint of
		// 60 sets its preferred height.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 60;
		fText.setLayoutData(data);

		if (!SWT.getPlatform().equals("motif")) //$NON-NLS-1$
			toolkit.paintBordersFor(container);

		section.setClient(container);
		initialize();
	}

	public void initialize() {
		updateInput();
	}

	/**
	 * With no element selected, the box is emptied and made read-only.
	 */
	private void updateInput() {
		updateText(fCurrentElement);
		fText.setEditable(fCurrentElement != null);
	}

	private void updateText(Element element) {

		String text = null;
		if (element != null) {
			NodeList children = element.getChildNodes();
			// If the element has several text children, the last one wins, so for children "a",
			// <b/>, "c" the box shows "c".
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.TEXT_NODE) {
					text = children.item(i).getNodeValue();
				}
			}
		}

		fBlockNotification = true;
		fText.setText(text != null && text.length() > 0 ? text : ""); //$NON-NLS-1$
		fBlockNotification = false;

	}

	/**
	 * Replaces the element's text children with one text node holding the box contents. An empty
	 * box leaves the element with no text node at all. Child elements are left in place.
	 */
	private void handleApply() {
		if (fCurrentElement != null) {
			String text = fText.getText();
			NodeList children = fCurrentElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.TEXT_NODE) {
					fCurrentElement.removeChild(children.item(i));
				}
			}

			if (text != null && text.length() > 0) {
				org.w3c.dom.Text textNode = fCurrentElement.getOwnerDocument().createTextNode(text);
				fCurrentElement.appendChild(textNode);
			}

		}

	}

	public void selectionChanged(IFormPart part, ISelection selection) {
		IStructuredSelection ssel = (IStructuredSelection) selection;
		Object selected = ssel.getFirstElement();
		// Reselecting the element already shown returns early, so text typed but not yet applied
		// is not overwritten by a reload.
		if (fCurrentElement != null && fCurrentElement == selected)
			return;
		if (selected instanceof Element) {
			fCurrentElement = (Element) selected;
		} else {
			fCurrentElement = null;
		}
		updateInput();
	}
}

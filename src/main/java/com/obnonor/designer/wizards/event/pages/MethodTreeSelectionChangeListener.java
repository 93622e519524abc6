/*
 * Records the tree selection in the page's EventModel and fills the preview and description
 * labels. Every change first clears both labels and the model, so any selection that is not a
 * method leaves the page incomplete. validatePage then runs last and sets the page state from the
 * model.
 */
package com.obnonor.designer.wizards.event.pages;

import com.obnonor.designer.wizards.event.EventMessages;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class MethodTreeSelectionChangeListener implements ISelectionChangedListener {
	private final BasicConfigSelectionWizardPage page;	
	MethodTreeSelectionChangeListener(BasicConfigSelectionWizardPage page){
		this.page = page;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Clearing first keeps an earlier method from staying selected when the user moves to a
		// root or non-method item.
		page.fMethodPreview.setText("");
		page.fMethodDescription.setText("");
		page.fEventModel.setObject(null);
		ISelection selectionR = event.getSelection();
		TreeViewer treeViewer = (TreeViewer)event.getSource();
		if (selectionR instanceof StructuredSelection){
			StructuredSelection structured = (StructuredSelection)selectionR;
			Object element = structured.getFirstElement();
			if(element instanceof IMethod){
				try{
					IMethod method = (IMethod)element;
					page.fEventModel.setObject(element);
					// The preview shows the selected tree item's text, which is the signature
					// produced by the label provider.
					page.fMethodPreview.setText(treeViewer.getTree().getSelection()[0].getText());
					// The method's attached Javadoc is used, with EventMessages.No_description
					// when there is none.
					String description = method.getAttachedJavadoc(null);
					if (description==null){
						description = EventMessages.No_description;
					}
					page.fMethodDescription.setText(description);
				}catch(JavaModelException jme){
					jme.printStackTrace();
				}
			}else if (element instanceof Element){
				Element elem = (Element)element;
				String name = elem.getLocalName();
				if (name.equals("method")){
					page.fEventModel.setObject(element);
					page.fMethodPreview.setText(treeViewer.getTree().getSelection()[0].getText());
					String description = EventMessages.No_description;
					// Only the first "description" descendant is read, and its text content
					// becomes the description.
					NodeList nodelist = elem.getElementsByTagName("description");
					if(nodelist!=null && nodelist.getLength()>0){
						Node node = nodelist.item(0);
						description = node.getTextContent();
					}	
					page.fMethodDescription.setText(description);
				}
			}
		}
		// Runs for every event, after the model has been updated, so the page state always matches
		// the current selection.
		page.validatePage();
	}
	
}

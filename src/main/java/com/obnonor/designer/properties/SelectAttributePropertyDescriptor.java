/*
 * Provides a property descriptor that fills an attribute with an XPath expression built in a
 * dialog. openDialogBox calls updateStatementControl, which reaches a wizard-page class in the
 * com.obnonor.data bundle by reflection to get a context element. It then opens an
 * XPathBuilderDialog on a model of that element and keeps the model's expression only when the
 * user confirms. createPropertyEditor builds a SelectAttributeCellEditor and links it back to this
 * descriptor, which lets the editor reach the dialog logic.
 */
package com.obnonor.designer.properties;

import com.obnonor.designer.json.JSONItem;
import com.obnonor.designer.xpath.w3c.XPathBuilderDialog;
import com.obnonor.designer.xpath.w3c.XPathModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.util.BundleUtility;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;

public class SelectAttributePropertyDescriptor extends PropertyDescriptor
{
	private ObnonorPropertyObject _obnonorPropertyObject = null;
	private ElementModel elementModel = null;
	protected SelectAttributeCellEditor editor = null;

	public SelectAttributePropertyDescriptor(Object id, String displayName, ElementModel elementModel)
	{
		super(id, displayName);
		// The id must be a ObnonorPropertyObject; any other id fails here with a
		// ClassCastException when the descriptor is built.
		_obnonorPropertyObject = (ObnonorPropertyObject)id;
		this.elementModel = elementModel;
	}
	protected Object openDialogBox(String value) 
	{
        // getActiveShell returns null when no shell of this display has focus, so the dialog can
        // open without a parent.
        Shell shell = Display.getDefault().getActiveShell();
	    XPathModel model = null;	    
		
		// Only elementModel matters here, because updateStatementControl ignores its other five
		// arguments.
		Object context = updateStatementControl(elementModel, null, null, null, null, null);
		// Any result that is not a DOM Element opens no dialog and returns null. This includes the
		// null returned when the bundle is not ready or reflection fails.
		if (context instanceof Element)
		{	
			model = new XPathModel((Element)context, "");
		}
		else return null;
		
	    XPathBuilderDialog dialog = new XPathBuilderDialog(shell, model);
	    // Starting from the stored value means Cancel, or a model whose element became null, hands
	    // back the old value unchanged.
	    Object result = _obnonorPropertyObject.getPropertyValue();	    
	    
	    if (dialog.open() == Dialog.OK  &&  model.getElement() != null) {
	    	result = model.getExpression();
	    }	    
	    return result;
	}
	/**
	 * Returns whatever the reflected method returns, or null on any failure.
	 */
	public static Object updateStatementControl(ElementModel elementModel, ElementModel originalElement, Element context, String excludeAttributeName, Button button, JSONItem eventItem)  
	{
			/* the binding wizard page is looked up through the com.obnonor.data bundle by reflection */
			 Bundle bundle = Platform.getBundle("com.obnonor.data");
			 // A bundle that is absent or not ready yields null before any class loading is tried.
			 if (!BundleUtility.isReady(bundle)) {
					return null;
			 }
			 Class<?> theClass;
			try {
				theClass = bundle.loadClass("com.obnonor.data.wizards.binding.CreateBindingConfigureWizardPage");
				// getMethod finds only a public method taking exactly one ElementModel.
				Method theMethod = theClass.getMethod("updateStatementControl", new Class[] {ElementModel.class});
				// The class object is passed as the receiver, so the call succeeds only if the
				// method is static. Otherwise the IllegalArgumentException is caught below.
				return theMethod.invoke(theClass, elementModel);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			 return null;
	}

	
	public CellEditor createPropertyEditor(Composite parent)
	{
		CellEditor editor = new SelectAttributeCellEditor(parent, elementModel);
		// The field keeps the editor so the descriptor can reach it later.
		this.editor = (SelectAttributeCellEditor)editor;
		this.editor.setButtonPropertyDescriptor(this);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}
}

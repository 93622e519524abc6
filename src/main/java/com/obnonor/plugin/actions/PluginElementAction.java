/*
 * Opens the wizards that create bridge objects and composite, layout and container plugins. The
 * same class serves two entry points. As an object or window action, run picks a wizard by action
 * id. As a pulldown, getMenu builds a menu with one item per wizard. Every path ends in one of the
 * static new*Object helpers, which initialize the wizard with the stored selection and open it
 * modally on the active workbench window's shell.
 */
package com.obnonor.plugin.actions;

import com.obnonor.plugin.PluginPlugin;
import com.obnonor.plugin.wizards.elements.NewCompositeBridgeObjectWizard;
import com.obnonor.plugin.wizards.elements.NewContainerBridgeObjectWizard;
import com.obnonor.plugin.wizards.elements.NewLayoutBridgeObjectWizard;
import com.obnonor.plugin.wizards.elements.NewSimpleBridgeObjectWizard;
import com.obnonor.plugin.wizards.elements.NewSwingBridgeObjectWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;

/**
 * Implements both the object-action and the pulldown-delegate contracts, so one instance can back
 * a context-menu action and a toolbar dropdown.
 */
public class PluginElementAction implements IObjectActionDelegate, IWorkbenchWindowPulldownDelegate2 {

        /**
         * Selection handed to every wizard's init; selectionChanged does not change it.
         */
        private IStructuredSelection _structuredSelection = null;
        
	/**
	 * The action ids that run dispatches on; they must match the ids declared for the contributed
	 * actions.
	 */
	public static final String SIMPLE_CLIENT_BRIDGE = "com.obnonor.plugin.actions.ClientBridge";
	public static final String SWING_CLIENT_BRIDGE = "com.obnonor.plugin.actions.SwindBridge";
	public static final String AWT_CLIENT_BRIDGE = "com.obnonor.plugin.actions.AwtBridge";
	public static final String COMPOSITE_CLIENT_BRIDGE = "com.obnonor.plugin.actions.CompositePlugin";
	public static final String LAYOUT_CLIENT_BRIDGE = "com.obnonor.plugin.actions.LayoutPlugin";
	
	public static String _fileName = "";
	public static Shell _shell = null;
	
	
	

	/**
	 * Constructor for PluginElementAction.
	 */
	public PluginElementAction() {
		
	}
	
	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		String id = action.getId();
		
		// A null id is treated like the simple bridge id, so an action without an id still opens
		// the simple client bridge wizard.
		if (id == null || id.equals(SIMPLE_CLIENT_BRIDGE)) {
			
			newClientBridgeObject(_structuredSelection );
		}
		else if (id.equals(AWT_CLIENT_BRIDGE)) {
			
			newContainerBridgeObject(_structuredSelection );
		}
		else if (id.equals(SWING_CLIENT_BRIDGE)) {
			
			newSwingBridgeObject(_structuredSelection );
		}
		else if (id.equals(COMPOSITE_CLIENT_BRIDGE)) {
			
			newCompositeBridgeObject(_structuredSelection );
		}
		else if (id.equals(LAYOUT_CLIENT_BRIDGE)) {
	            
	            // An id matching none of the constants falls through and does nothing.
	            newLayoutBridgeObject(_structuredSelection );
	    }		
		
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
		
	}

	
	public void dispose() {
		
	}

	
	public void init(IWorkbenchWindow window) {
		
	}

	
	/**
	 * Each call builds a fresh menu under the given parent, so items are never shared between
	 * menus.
	 */
	public Menu getMenu(Menu parent) {
		
		Menu menu = new Menu(parent);
		addMenus(menu);
		return menu;

	}

	
	/**
	 * Same as the Menu overload, but for a control parent such as a toolbar dropdown.
	 */
	public Menu getMenu(Control parent) {
		
		Menu menu = new Menu(parent);
		addMenus(menu);
		return menu;
	}
	
	/**
	 * Adds five items in a fixed order: composite, container, layout, simple, then Swing, which
	 * differs from the order of the local names.
	 */
	private void addMenus(Menu menu) {
		
		Image	   image = null;
		
		// One Image is created here and shared by all five items.
		image = PluginPlugin.getImageDescriptor("icons/new-plugin-tag.gif").createImage();
		
		MenuItem menuItem1 = new MenuItem(menu,SWT.CASCADE);
		menuItem1.setText("Composite Plugin");
		menuItem1.setImage(image);
		// Double-click (default selection) and plain selection open the same wizard.
		menuItem1.addSelectionListener(
				new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {						
						newCompositeBridgeObject(_structuredSelection );
					}
					
					public void widgetSelected(SelectionEvent e) {						
						newCompositeBridgeObject(_structuredSelection );
					}					
				});		
		
		
		MenuItem menuItem4 = new MenuItem(menu,SWT.CASCADE);
		menuItem4.setText("Container Bridge Object");
		menuItem4.setImage(image);
		menuItem4.addSelectionListener(
				new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {						
						newContainerBridgeObject(_structuredSelection );
					}
					
					public void widgetSelected(SelectionEvent e) {						
						newContainerBridgeObject(_structuredSelection );
					}					
				});

		MenuItem menuItem5 = new MenuItem(menu,SWT.CASCADE);
		menuItem5.setText("Layout Bridge Object");
		menuItem5.setImage(image);
		menuItem5.addSelectionListener(
				new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {						
						newLayoutBridgeObject(_structuredSelection );
					}
					
					public void widgetSelected(SelectionEvent e) {						
						newLayoutBridgeObject(_structuredSelection );
					}					
				});		
		
		MenuItem menuItem3 = new MenuItem(menu,SWT.CASCADE);
		menuItem3.setText("Simple Client Bridge Object");
		menuItem3.setImage(image);
		menuItem3.addSelectionListener(
				new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {						
						newClientBridgeObject(_structuredSelection );
					}
					
					public void widgetSelected(SelectionEvent e) {						
						newClientBridgeObject(_structuredSelection );
					}					
				});
		
		MenuItem menuItem2 = new MenuItem(menu,SWT.CASCADE);
		menuItem2.setText("Swing Client Bridge Object");
		menuItem2.setImage(image);
		menuItem2.addSelectionListener(
				new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {						
						newSwingBridgeObject(_structuredSelection );
					}
					
					public void widgetSelected(SelectionEvent e) {						
						newSwingBridgeObject(_structuredSelection );
					}					
				});

	}	
	
	/**
	 * Opens the simple client bridge wizard; this call and the four below need an active workbench
	 * window, and the dialog result is not used.
	 */
	public static void newClientBridgeObject(IStructuredSelection sSelection) {
		
		NewSimpleBridgeObjectWizard wizard = new NewSimpleBridgeObjectWizard();
		wizard.init(PlatformUI.getWorkbench(), sSelection);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}	

	/**
	 * Opens the container bridge wizard, which is also used for the AWT id.
	 */
	public static void newContainerBridgeObject(IStructuredSelection sSelection) {
		
		NewContainerBridgeObjectWizard wizard = new NewContainerBridgeObjectWizard();
		wizard.init(PlatformUI.getWorkbench(), sSelection);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}	

	/**
	 * Opens the Swing client bridge wizard.
	 */
	public static void newSwingBridgeObject(IStructuredSelection sSelection) {
		
		NewSwingBridgeObjectWizard wizard = new NewSwingBridgeObjectWizard();
		wizard.init(PlatformUI.getWorkbench(), sSelection);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}	
	
	
	/**
	 * Opens the composite plugin wizard with the given selection; unlike the outline popup,
	 * nothing is refactored afterwards.
	 */
	public static void newCompositeBridgeObject(IStructuredSelection sSelection) {
		
		NewCompositeBridgeObjectWizard wizard = new NewCompositeBridgeObjectWizard();
		wizard.init(PlatformUI.getWorkbench(), sSelection);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}	
	
	/**
	 * Opens the layout bridge object wizard.
	 */
	public static void newLayoutBridgeObject(IStructuredSelection sSelection) {
            
            NewLayoutBridgeObjectWizard wizard = new NewLayoutBridgeObjectWizard();
            wizard.init(PlatformUI.getWorkbench(), sSelection);
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
            dialog.open();
	}
}

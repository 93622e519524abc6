/*
 * Turns workbench action ids and pulldown menu choices into "new file" wizard dialogs. The
 * workbench calls selectionChanged to store the latest structured selection. Each new* method
 * passes that stored selection to a wizard's constructor and to its init method, then opens the
 * wizard in a WizardDialog on the active workbench window's shell. run goes through runActionId to
 * map the action's id to one of these methods, while the getMenu overloads build a drop-down whose
 * items call the same methods directly.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.wizards.project.NewDialogWizard;
import com.obnonor.designer.wizards.project.NewFromTemplateWizard;
import com.obnonor.designer.wizards.project.NewJspWizard;
import com.obnonor.designer.wizards.project.NewPanelWizard;
import com.obnonor.designer.wizards.project.NewWindowWizard;
import com.obnonor.designer.wizards.project.NewXMLStylesheetWizard;
import com.obnonor.designer.wizards.project.NewXulFileWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
 * The main action for the element group actions.
 */
 
public class ObnonorElementAction implements IObjectActionDelegate, 
											 IWorkbenchWindowPulldownDelegate2
{
	/**
	 * The ids compared in runActionId; an action whose id matches none of them does nothing when
	 * run.
	 */
	public static final String ELEMENT_EMPTY_XUL_FILE 			= "com.obnonor.designer.actions.EmptyXulFile";
	public static final String ELEMENT_WINDOW_XUL_FILE 			= "com.obnonor.designer.actions.WindowXulFile";
	public static final String ELEMENT_PANEL_XUL_FILE 			= "com.obnonor.designer.actions.PanelXulFile";
	public static final String ELEMENT_DIALOG_XUL_FILE 			= "com.obnonor.designer.actions.DialogXulFile";
	public static final String ELEMENT_XML_STYLESHEET_FILE 		= "com.obnonor.designer.actions.XmlStylesheetFile";
	public static final String ELEMENT_JSP_FILE 				= "com.obnonor.designer.actions.JspFile";
	/**
	 * ELEMENT_MCO and ELEMENT_TEMPLATE can only be reached through runActionId, because addMenus
	 * builds no items for them.
	 */
	public static final String ELEMENT_MCO 						= "com.obnonor.designer.actions.MCO";
	public static final String ELEMENT_TEMPLATE 				= "com.obnonor.designer.actions.TemplateFile";
					
	/**
	 * Last structured selection seen by selectionChanged; it stays null until one arrives and is
	 * handed unchanged to every wizard this class opens.
	 */
	private  IStructuredSelection _structuredSelection = null; 	
	/**
	 * Static, so this value and the shell below are shared by every instance of the action rather
	 * than held per delegate.
	 */
	public static   String 		  _fileName 		   = ""; 
	public static   Shell 		  _shell 		   	   = null; 	
  


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		String actionId = action.getId();
		
		// The id comes from the action's contribution, so it must equal one of the ELEMENT_
		// constants exactly for anything to open.
		runActionId(actionId);
	}
	/**
	 * Runs the element action with the given id.
	 */
	public void runActionId(String actionId)
	{
		// actionId must not be null, since equals is called on it; the comparisons are exact and
		// case-sensitive, and at most one branch runs.
		if (actionId.equals(ELEMENT_EMPTY_XUL_FILE))
		{
			newEmpty();
		} 
		else if (actionId.equals(ELEMENT_PANEL_XUL_FILE))
		{
			newPanel();
		} 
		else if (actionId.equals(ELEMENT_DIALOG_XUL_FILE))
		{
			newDialog();
		} 
		else if (actionId.equals(ELEMENT_WINDOW_XUL_FILE))
		{
			newWindow();
		} 
		else if (actionId.equals(ELEMENT_XML_STYLESHEET_FILE))
		{
			newXmlStylesheet();
		}
		else if (actionId.equals(ELEMENT_JSP_FILE))
		{		
			newJspFile();
		}
		else if (actionId.equals(ELEMENT_TEMPLATE))
		{		
			newFromTemplate();
		}
		else if (actionId.equals(ELEMENT_MCO))
		{		
			// Instead of opening a wizard here, the stored selection is handed to a static method
			// of the client element action.
			ObnonorClientElementAction.newManagedClientObject(_structuredSelection);
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// Non-structured selections are ignored, so the previous structured selection stays stored
		// rather than being cleared.
		if (selection instanceof IStructuredSelection)
        {
			_structuredSelection = (IStructuredSelection) selection;
        }
	}	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() { }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) { }

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu menu)
	{
		// A fresh menu is built on every call; both getMenu overloads fill it through addMenus, so
		// the cascading menu and the drop-down list the same items.
		Menu newMenu = new Menu(menu);
		
		addMenus(newMenu);
		
		return newMenu;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control control)
	{
		// Drop-down form: the menu is created as a pop-up for the given control.
		Menu newMenu = new Menu(control);
		
		addMenus(newMenu);
		
		return newMenu;
	}

	/**
	 * Adds the menu items.
	 */
	private void addMenus(Menu menu)
	{
		// Each item calls the same method for a plain selection and for a default selection, so
		// either gesture opens the wizard.
		MenuItem newEmpty = new MenuItem(menu, SWT.CASCADE);
		newEmpty.setText("Empty UI Markup File");
		newEmpty.setImage(ObnonorImages._newXulFile); 	
		newEmpty.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				newEmpty();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				newEmpty();
			}
		});
		
		MenuItem newDialog = new MenuItem(menu, SWT.CASCADE);
		newDialog.setText("Dialog UI File");
		newDialog.setImage(ObnonorImages._newDialog); 	
		newDialog.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				newDialog();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				newDialog();
			}
		});

		MenuItem newWindow = new MenuItem(menu, SWT.CASCADE);
		newWindow.setText("Window UI File");
		newWindow.setImage(ObnonorImages._newWindow); 	
		newWindow.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				newWindow();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				newWindow();
			}
		});

		MenuItem newPanel = new MenuItem(menu, SWT.CASCADE);
		newPanel.setText("Panel UI File");
		newPanel.setImage(ObnonorImages._newPanel); 	
		newPanel.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				newPanel();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				newPanel();
			}
		});

		MenuItem newStylesheet = new MenuItem(menu, SWT.CASCADE);
		newStylesheet.setText("UI Stylesheet" );
		newStylesheet.setImage(ObnonorImages._newStylesheet); 	
		newStylesheet.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				newXmlStylesheet();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				newXmlStylesheet();
			}
		});
		
		// Items appear in the order they are added: empty, dialog, window and panel files, then
		// the stylesheet, then the JSP page after this separator.
		new MenuItem(menu, SWT.SEPARATOR);
		
	    MenuItem newJspPage = new MenuItem(menu, SWT.CASCADE);
	    newJspPage.setText("Obnonor JSP");
	    newJspPage.setImage(ObnonorImages._newJspPage); 	
	    newJspPage.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				newJspFile();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				newJspFile();
			}
		});
	}

	/**
	 * Creates a new xul template file.
	 */
	public void newFromTemplate()
	{			
		// Every new* method follows this order: build the wizard with the selection, call init
		// with the workbench and the same selection, then open the dialog modally. open blocks
		// until the user finishes or cancels, and its return code is ignored.
		NewFromTemplateWizard templateWizard = new NewFromTemplateWizard(_structuredSelection);
		templateWizard.init(PlatformUI.getWorkbench(), _structuredSelection);
		WizardDialog templateDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), templateWizard);	
		templateDialog.open();	
	}

	/**
	 * Creates a new empty xul file.
	 */
	public void newEmpty()
	{			
		// Same build, init and open sequence, using the wizard for an empty UI markup file.
		NewXulFileWizard emptyWizard = new NewXulFileWizard(_structuredSelection);
		emptyWizard.init(PlatformUI.getWorkbench(), _structuredSelection);
		WizardDialog emptyDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), emptyWizard);	
		emptyDialog.open();	
	}
	
	/**
	 * Creates a new xml stylesheet.
	 */
	public void newXmlStylesheet()
	{			
		// Same sequence with the stylesheet wizard.
		NewXMLStylesheetWizard xmlStylesheetWizard = new NewXMLStylesheetWizard(_structuredSelection);
		xmlStylesheetWizard.init(PlatformUI.getWorkbench(), _structuredSelection);
		WizardDialog xmlStylesheetDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), xmlStylesheetWizard);	
		xmlStylesheetDialog.open();		
	}	
	
	/**
	 * Creates a new panel xul file.
	 */
	public void newPanel()
	{			
		// Same sequence with the panel wizard.
		NewPanelWizard panelWizard = new NewPanelWizard(_structuredSelection);
		panelWizard.init(PlatformUI.getWorkbench(), _structuredSelection);
		WizardDialog panelDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), panelWizard);	
		panelDialog.open();	
	}		
	
	/**
	 * Creates a new dialog xul file.
	 */
	public void newDialog()
	{			
		// Same sequence with the dialog wizard.
		NewDialogWizard dialogWizard = new NewDialogWizard(_structuredSelection);
		dialogWizard.init(PlatformUI.getWorkbench(), _structuredSelection);
		WizardDialog dialogDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), dialogWizard);	
		dialogDialog.open();		
	}	
	
	/**
	 * Creates a new window xul file.
	 */
	public void newWindow()
	{			
		// Same sequence with the window wizard.
		NewWindowWizard windowWizard = new NewWindowWizard(_structuredSelection);
		windowWizard.init(PlatformUI.getWorkbench(), _structuredSelection);
		WizardDialog windowDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), windowWizard);	
		windowDialog.open();	
	}		
	
	/**
	 * Creates a new jsp file.
	 */
	public void newJspFile()
	{			
		// Same sequence with the JSP wizard.
		NewJspWizard jspFileWizard = new NewJspWizard(_structuredSelection);
		jspFileWizard.init(PlatformUI.getWorkbench(), _structuredSelection);
		WizardDialog jspFileDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), jspFileWizard);	
		jspFileDialog.open();		
	}	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) 
	{	
	}
}

/*
 * Builds and runs the designer's GEF palette page. The static factory reads the project's UI
 * syntax type and, for any type other than ERROR or UNKNOWN, creates one PaletteFactory, an edit
 * domain, a viewer provider and this page, then sets the domain's palette root from that factory.
 * createControl adds a drag listener that sets a static dragging flag and installs a customizer.
 * It also sets up editor actions and registers the page as a part listener on the active workbench
 * page, and dispose removes it. While registered, activations of an ObnonorXmlEditor are forwarded
 * to the workbench's GEF palette view, and the Export, Import and Restore menu actions all work
 * through the same factory.
 */
package com.obnonor.designer.palette;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.palette.ComponentPaletteCustomizer;
import com.obnonor.common.palette.PaletteFactory;
import com.obnonor.common.palette.PaletteTransferObject;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.palette.wizards.imports.PaletteImportWizard;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageSite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Palette page for a Obnonor XML editor; it also listens to workbench part activations so the
 * shared GEF palette view follows the active editor page.
 */
public class PaletteView extends PaletteViewerPage implements IPartListener2 {

	private PaletteRoot _paletteRoot = null;
	/**
	 * Created in createControl; until then it is null and getTransferObject returns null.
	 */
	private DragSourceListener _dragSourceListener = null;
	/**
	 * The one factory this page was built with, shared by the customizer and all three menu
	 * actions, so imports, exports and restores act on the palette this page shows.
	 */
	private PaletteFactory paletteFactory ;
	/**
	 * Used to determine whether a drag from the palette is currently in progress.
	 */

	public static boolean _bPaletteDragging = false;

	/**
	 * Returns null when the project's syntax type is ERROR or UNKNOWN, so callers must check the
	 * result; inputFile must be non-null because its project is read at once.
	 */
	public static PaletteView createPaletteView(IFile inputFile)
	{
		PaletteView paletteView = null;

		UISyntaxType uiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(inputFile .getProject());

		if(uiSyntaxType != UISyntaxType.ERROR && uiSyntaxType != UISyntaxType.UNKNOWN )
		{
			// Create a new EditDomain
			EditDomain editDomain = new EditDomain();

			// Create a new PaletteViewerProvider
			PaletteFactory instance = PaletteFactory.getInstance(uiSyntaxType);
			// The same factory instance goes to the provider, the page and the palette root that
			// is created next, so every part of the palette uses one model source.
			ObnonorPaletteViewerProvider provider = new ObnonorPaletteViewerProvider(instance , editDomain);

			// Create a new PaletteView
			paletteView = new PaletteView(instance ,provider);

			// Set the Palette Root
			editDomain.setPaletteRoot(instance .createPalette(editDomain,inputFile));

		}
		return paletteView;
	}

	/**
	 * 
	 * @param paletteFactory
	 * @param provider
	 */
	public PaletteView(PaletteFactory paletteFactory ,PaletteViewerProvider provider)
	{
		// The superclass keeps the provider; createControl later reads it back as the inherited
		// provider field when building the customizer.
		super(provider);
		this.paletteFactory = paletteFactory;
	}

	public void createControl(Composite parent)
	{
		// Must run first: the superclass creates the viewer that the drag listener and the
		// customizer below are attached to.
		super.createControl(parent);
		
		_dragSourceListener = new DragSourceListener(viewer);
		viewer.addDragSourceListener(_dragSourceListener);
		
		viewer.setCustomizer(new ComponentPaletteCustomizer(paletteFactory ,provider));

		IPageSite pageSite = getSite();
		if (pageSite != null)
		{
			IActionBars actionBars = pageSite.getActionBars();
			if (actionBars != null)
			{
				// Installs the editor contributor's actions on this page's action bars, and
				// updateActionBars makes them take effect.
				ObnonorXmlEditorContributor.setUpActions(actionBars, null);
				actionBars.updateActionBars();
			}
		}

		// Retrieve the current workbench
IWorkbench workbench = PlatformUI.getWorkbench();

// Registering as a part listener is what makes partActivated receive editor activations; each null
// check stops the chain quietly when no workbench, window or page is active.
if (workbench != null)
{
	// Retrieve the current active workbench window
	IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();

	if (workbenchWindow != null)
	{
		// Retrieve the current workbench page
		IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();

		if (workbenchPage != null)
			workbenchPage.addPartListener(this);
	}

}
	}

	public PaletteRoot getPaletteRoot()
	{
		return _paletteRoot;
	}

	/**
	 * @see org.eclipse.gef.ui.views.palette.PaletteViewerPage#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type)
	{
		if(type == PaletteViewer.class)
			return viewer;

		return super.getAdapter(type);
	}

	public DragSourceListener getDragSourceListener()
	{
		return _dragSourceListener;
	}

	/**
	 * Delegates to the drag listener, which returns the template of the entry being dragged;
	 * returns null before createControl has run.
	 */
	public PaletteTransferObject getTransferObject()
	{
		if (_dragSourceListener != null)
			return _dragSourceListener.getTransferObject();
		return null;
	}

	/**
	 * @see org.eclipse.gef.ui.views.palette.PaletteViewerPage#makeContributions(org.eclipse.jface.action.IMenuManager, org.eclipse.jface.action.IToolBarManager, org.eclipse.jface.action.IStatusLineManager)
	 */
	public void makeContributions(
		IMenuManager menuManager,
		IToolBarManager toolBarManager,
		IStatusLineManager statusLineManager)
	{

//		 Add the palette menu items
		menuManager.add(new ExportAction());
		// These entries are added before the superclass contributions, so they come before
		// whatever the superclass puts in the menu.
		menuManager.add(new ImportAction());
		menuManager.add(new RestoreAction());

		super.makeContributions(menuManager, toolBarManager, statusLineManager);
	}
	
	class ExportAction extends Action
	{
		public ExportAction()
		{
			setText("Export Palette...");
		}
		
		public void run ()
		{
			// Opens a save dialog limited to *.xml; open() returns null when the user cancels.
			FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell() , SWT.SAVE);
			String[] filterExt = {"*.xml"};
		     fileDialog.setFilterExtensions (filterExt);
			String strResult = fileDialog.open();
			Document doc = null;
			try
			{
				 // The document gets an empty root element named palette, which the factory then
				 // fills when the palette is exported.
				 doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				 Element palette = doc.createElement("palette");
				 doc.appendChild(palette);

			} catch(ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			// A document is written only when a target path was chosen; after a cancel nothing is
			// saved.
			if(strResult != null)
			{
				paletteFactory.exportPalette(doc);
				XmlParser.save(strResult, doc);
			}
			
			super.run();
		}
	}
	
	class ImportAction extends Action
	{
		public ImportAction()
		{
			setText("Import Palette...");
		}
		
		public void run ()
		{
			PaletteImportWizard wizard = new PaletteImportWizard(paletteFactory);	
			WizardDialog d = new WizardDialog(Display.getCurrent().getActiveShell() , wizard);
			int i = d.open();
			// The palette is rebuilt only when the wizard ends with OK; after a cancel it is left
			// as it was.
			if(i == WizardDialog.OK)
			{
				paletteFactory.repopulatePalette();
			}
	
			
			super.run();
		}
	}
	
	class RestoreAction extends Action
	{
		public RestoreAction()
		{
			setText("Restore palette...");
		}
		
		public void run ()
		{
			// Asks the user to confirm first; on yes, restorePalette runs before repopulatePalette
			// so the rebuilt palette shows the restored content.
			boolean confirm = MessageDialog.openQuestion(Display.getCurrent().getActiveShell() , "Confirm Palette Restore" , "Are you sure you want to restore palette?");
			if(confirm)
			{
				paletteFactory.restorePalette();
				paletteFactory.repopulatePalette();
			}
			super.run();
		}
	}
	

	/**
	 * Template transfer drag source that tracks whether a palette drag is in progress.
	 */
	private static class DragSourceListener extends TemplateTransferDragSourceListener
	{
		/**
		 * @param viewer
		 */
		public DragSourceListener(EditPartViewer viewer)
		{
			super(viewer);
		}

		/**
		 * @see org.eclipse.gef.dnd.AbstractTransferDragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
		 */
		public void dragFinished(DragSourceEvent event)
		{
			super.dragFinished(event);
			// The static flag is shared by every palette page, and it is cleared only after the
			// superclass has finished handling the drag.
			_bPaletteDragging = false;
		}

		/**
		 * @see org.eclipse.gef.dnd.AbstractTransferDragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
		 */
		public void dragStart(DragSourceEvent event)
		{
			// Set before the superclass starts the drag, so the flag is already true for any code
			// reached during drag start.
			_bPaletteDragging = true;
			super.dragStart(event);
		}
		public PaletteTransferObject getTransferObject()
		{
			// The dragged template must be a PaletteTransferObject, or the cast throws
			// ClassCastException.
			return (PaletteTransferObject)getTemplate();
		}
	}

	/**
	 * Searches the view references of the active workbench page and returns the first view that is
	 * a GEF PaletteView; getView(false) does not create views that are not yet instantiated.
	 * Returns null when there is no workbench, window or page, or when no such view exists.
	 */
	public static org.eclipse.gef.ui.views.palette.PaletteView getPaletteView()
	{

		IViewReference[] views = null;

		IWorkbench workbench = PlatformUI.getWorkbench();

		if (workbench != null )
		{
			// Retrieve the current active workbench window
			IWorkbenchWindow workbenchWindow  = workbench.getActiveWorkbenchWindow();

			if (workbenchWindow != null)
			{

				// Retrieve the current workbench page
				IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();

				if (workbenchPage != null)
					views = workbenchPage.getViewReferences();
			}
		}

		if (views == null)
			return null;

		for (int i = 0; i<views.length; i++)
		{
			IViewReference vr = views[i];

			IViewPart vp = vr.getView(false);
			if (vp instanceof org.eclipse.gef.ui.views.palette.PaletteView)
			{
				return (org.eclipse.gef.ui.views.palette.PaletteView)vp;
			}
		}

		return null;
	}


	/**
	 * Removes this page as a part listener from the page that is active now, before the superclass
	 * disposes the control.
	 */
	public void dispose()
	{
		// Retrieve the current workbench
IWorkbench workbench = PlatformUI.getWorkbench();

if (workbench != null)
{
	// Retrieve the current active workbench window
	IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();

	if (workbenchWindow != null)
	{
		// Retrieve the current workbench page
		IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();

		if (workbenchPage != null)
			workbenchPage.removePartListener(this);
	}

}

		super.dispose();
	}

	public void partActivated(IWorkbenchPartReference arg0)
	{

		 // Using getPart(false) means a part that has not been created yet gives null and is
		 // ignored.
		 IWorkbenchPart part = arg0.getPart(false);
		 if(part != null && part instanceof ObnonorXmlEditor)
		 {
			 ObnonorXmlEditor activatedEditor = (ObnonorXmlEditor)part;
			 org.eclipse.gef.ui.views.palette.PaletteView paletteView = getPaletteView();

			 if(paletteView != null && activatedEditor != null)
			 {
				 // When page 0 is active the editor itself is passed to the GEF palette view; on
				 // any other page its source editor part is passed, or nothing when that part is
				 // null.
				 if(activatedEditor.getActivePage() == 0)
				 {
					 if(activatedEditor != null)
					 {
						 paletteView.partActivated(activatedEditor);

					 }
				 } else if(activatedEditor._sourceEditorPart != null)
				 {
					 paletteView.partActivated(activatedEditor._sourceEditorPart );

				 }
			 }
		 }
	}

	/**
	 * The other part events need no handling and are left as empty bodies.
	 */
	public void partBroughtToTop(IWorkbenchPartReference arg0) {}

	public void partClosed(IWorkbenchPartReference arg0) {}

	public void partDeactivated(IWorkbenchPartReference arg0) {}

	public void partOpened(IWorkbenchPartReference arg0) {}

	public void partHidden(IWorkbenchPartReference arg0) {}

	public void partVisible(IWorkbenchPartReference arg0) {}

	public void partInputChanged(IWorkbenchPartReference arg0) {}

}

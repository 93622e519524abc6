package com.obnonor.plugin.dialogs;

import com.obnonor.common.utils.JavaElement;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * This class is used to display a list if classes to the user for
 * select. The dialog will actually require the project to be passed
 * in so that it can load the correct director with the classes needed.
 * This a a dialog with a title and has a table list of all the classes
 * to select form. The selected class name is returned by getClassName.
 */
public class ClassSelectionDialog extends TitleAreaDialog
{
	/**
	 * The title for the dialog.
	 */
	private static final String TITLE 		= "Obnonor Studio - Select Plugin Class";
	
	/**
	 * This the main message.
	 */
	private static final String MESSAGE 	= "This select the class use wish to use as the tag mapping implementation.";
	
	/**
	 * This is the table that lists all the compatible files.
	 */
	private Table _table							= null;
		
	/**
	 * This is the project chosen by the user.
	 */
	private IProject  _project					= null;

	/**
	 * This holds the full class name selected by the user.
	 */
	private String _className					= null;	
	
	/**
	 * This is used to optian the lable and icons for the classes in the table.
	 */
	protected WorkbenchLabelProvider _workbenchLabelProvider = new WorkbenchLabelProvider();	
	
	
	/**
	 * This method sets the parent and title for the dialog.
	 * @param parentShell
	 */
	public ClassSelectionDialog(Shell parentShell, IProject project)
	{
		super(parentShell);
		
		// Set a default title.
		setTitle(TITLE);
		
		_project = project;
	}

	
	/**
	 * This method creates the dialog area where all components are created.
	 * It is called once by the TitleAreaDialog and is custom for each dialog.
	 * @param parent
	 * @return
	 */
	protected Control createDialogArea(Composite parent)
	{
		// Create the title of the dialog.
		setTitle("Set the plugin implementation class.");
		// Set here, after construction, because the title area exists only once the dialog
		// contents are built.
		setMessage(MESSAGE);		
		
		Composite area = null;

		// Holds the dialog area
		area = new Composite(parent, SWT.NONE);

		// Set a grid layout to hold to components.
		GridLayout layout = new GridLayout(2, false);
		// Ten-pixel margins on every side of the two-column grid.
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(
			GridData.FILL_BOTH | 
			GridData.HORIZONTAL_ALIGN_FILL | 
			GridData.VERTICAL_ALIGN_FILL));
		
		
		_table = new Table(area, SWT.BORDER);
		GridData gridData = new GridData(
			GridData.FILL_BOTH |
			GridData.HORIZONTAL_ALIGN_FILL |
			GridData.VERTICAL_ALIGN_FILL);
		
		// Starts the table about 200 pixels high; FILL_BOTH lets it grow with the dialog.
		gridData.heightHint = 200;
		
		_table.setLayoutData(gridData);
		_table.addSelectionListener(new SelectionListener()
		{

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// -1 means no row is selected, and then the last chosen name is kept.
				int   selectedIndex			= _table.getSelectionIndex();
				
				if ( selectedIndex != -1 )
				{
					TableItem tableItem		= _table.getItem(selectedIndex);
					// The row text is the full class name put there by initializeList.
					_className 				= tableItem.getText();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				
			}
		});
		
		_table.addMouseListener(new MouseListener()
		{
			// A double-click picks the row and closes the dialog at once, without going through
			// okPressed.
			public void mouseDoubleClick(MouseEvent e)
			{
				int   selectedIndex			= _table.getSelectionIndex();
				
				if ( selectedIndex != -1 )
				{
					TableItem tableItem		= _table.getItem(selectedIndex);
					_className 				= tableItem.getText();
					
					// close() does not set the return code, so callers should read getClassName
					// rather than rely on OK.
					close();
				}				
			}
			
			public void mouseDown(MouseEvent e)
			{
				
			}
			
			public void mouseUp(MouseEvent e)
			{
				
			}			
		});
		
		// Filled after the listeners are attached, so the table is complete before the dialog is
		// shown.
		initializeList();

		return area;
	}
	
	/**
	 * This method returns the image for the file name passed.
	 * @param name
	 * @return
	 */
	protected Image getImageForFile(String name)
	{
		if ( name != null && name.trim().length() != 0 )
		{
			// Turns a dotted class name into a source file path, e.g. "a.b.C" becomes
			// "source/a/b/C.java".
			String filePath				= name.replace('.', '/');
			Path path					= new Path("source/" + filePath + ".java");
			// A path with no segments cannot name a file, so no image is returned.
			if ( path.segmentCount() == 0 )
			{
				return null;
			}
			
			// Looks the file up relative to the project; the label provider supplies the icon for
			// that resource.
			IFile file					= _project.getFile(path);
			
			return _workbenchLabelProvider.getImage(file);				
		}
		
		return null;
	}
	
	/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
		 */
		protected void okPressed()
		{			
			super.okPressed();
		}

		
		/**
		 * This method populates the list with all the compatible files
		 * where the given source director.
		 */
		private void initializeList()
		{
			// Get the full path to the compatible files.
			String allDirectors 		= getSourceDirector();
			
			// Get all the files that follow the given naming conventions.
			Vector files = JavaElement.getAllClasses(_project, allDirectors);
			
			// One table row per class name returned for the source folder, in the order of the
			// list.
			for (int i = 0; i < files.size(); i++)
			{
				TableItem tableItem	= new TableItem(_table, SWT.NONE);
				String name					= (String)files.elementAt(i);
				tableItem.setText(name);
				// The image may be null when the name is blank.
				tableItem.setImage(getImageForFile(name));
			}
		}
		
		/**
		 * This method returns the location where this file
		 * resides.
		 * @return
		 */
		private String getSourceDirector()
		{
			// The source folder is fixed and matches the "source/" prefix used in getImageForFile.
			return "/source";
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		protected void configureShell(Shell shell)
		{
			super.configureShell(shell);
			
			// Set the title.
			shell.setText(TITLE);
		}		
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.window.Window#getInitialSize()
		 */
		protected Point getInitialSize()
		{
			// Fixed 400 by 400 starting size, whatever the content asks for.
			return new Point(400, 400);
		}
		
		/**
		 * This method returns the class name the user has selected.
		 * @return may be null
		 */
		public String getClassName()
		{
			// Null until a row is selected or double-clicked.
			return _className;
		}
}

/*
 * Abstract base for form-page sections: callers set the toolkit, title, description and parent
 * page, then call create, which builds a titled Section with a read-only description and a flat
 * client composite and passes that composite to the subclass's createSectionBody. Images made from
 * descriptors are cached per descriptor and released by dispose. Table items get a workbench icon
 * found by treating their text as a path inside the project of the parent page's file editor
 * input. fireDirtyChange forwards to the page's editor, which must be a FormSourceEditor.
 */
package com.obnonor.editors.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

/**
 *
 * Generic section used to create multiple sections in a page
 * 
 */

public abstract class GenericSection
{
	protected String _description=null;
	protected String _text=null;
	protected FormToolkit _formToolkit=null;
	protected Section	  _section=null;
	protected FormPage _parentFormPage=null;
	protected int     _sectionStyle=Section.EXPANDED|Section.DESCRIPTION|Section.TITLE_BAR;
	protected WorkbenchLabelProvider _workbenchLabelProvider=new WorkbenchLabelProvider();
	/**
	 * This section owns each cached Image, with one per descriptor, and must free them in dispose.
	 */
	private Map<ImageDescriptor, Image> fImageCache= new HashMap<ImageDescriptor, Image>();
	
	/**
	 * Frees every cached image and empties the map, so a later getImage call creates new images.
	 */
	public void dispose() {
		for (Image image : fImageCache.values()) {
			image.dispose();
		}
		fImageCache.clear();
	}
	
	/**
	 * A null descriptor gives null. The first call for a descriptor creates the Image on the given
	 * device and caches it. Later calls return that same Image whatever device is passed.
	 */
	protected Image getImage(Device device,ImageDescriptor descriptor) {
		if (descriptor == null)
			return null;
		Image image= fImageCache.get(descriptor);
		if (image == null) {
			image= new Image(device, descriptor.getImageData());
			fImageCache.put(descriptor, image);
		}
		return image;
	}
	
	public void setToolkit(FormToolkit formToolkit)
	{
		this._formToolkit=formToolkit;
	}


	public void setText(String title)
	{
		this._text=title;
	}

	public void setDescription(String description)
	{
		this._description=description;
	}

	public void setParent(FormPage formPage)
	{
		this._parentFormPage=formPage;
	}
	
	/**
	 * Requires setToolkit first. Title and description are read here, so their setters must run
	 * before this.
	 */
	public void create(Composite parent,GridData gridData)
	{
		_section = _formToolkit.createSection(parent, Section.TITLE_BAR);

		Text description = new Text(_section, SWT.WRAP | Window.getDefaultOrientation() | SWT.NO_FOCUS);
		description.setEditable(false);
		description.setBackground(this._formToolkit.getColors().getBackground());
		
		// The description control is installed before setDescription, so the description text
		// lands in this non-editable, non-focusable Text.
		_section.setDescriptionControl(description);
		_section.setText(_text);
		_section.setDescription(_description);	
		_section.setLayoutData(gridData);

		Composite sectionClient =_formToolkit.createComposite(_section, SWT.FLAT);
		_formToolkit.paintBordersFor(sectionClient);
		_section.setClient(sectionClient);
		
		// Runs last, so the subclass fills a client that is already attached to the section.
		createSectionBody(sectionClient);	
	}
	
	
	public abstract void createSectionBody(Composite sectionClient);
	
	public  abstract void initialize(Document doc);
	
	
	protected TableItem addTableItem(String content,Table table)
	{
		TableItem tblItem=new TableItem(table,SWT.NULL);
		tblItem.setText(content);
		// The image may be null, for example when the text is blank or no project is found.
		tblItem.setImage(getImageForFile(content));
		return tblItem;
	}
	
	/**
	 * Requires setParent. Returns null unless the editor input is a FileEditorInput.
	 */
	protected IProject getProject() {
		IEditorInput input = this._parentFormPage.getEditorInput();
		if (input instanceof FileEditorInput) {
			FileEditorInput fInput = (FileEditorInput)input;
			IFile   file  =  fInput.getFile();
			return file.getProject();
		}	
		return null;
	}
	
	/**
	 * For example, "src/Foo.java" becomes the project file src/Foo.java, and the label provider's
	 * icon for that file is returned. Null or whitespace-only content gives null.
	 */
	protected Image  getImageForFile(String content)
	{
		if(content!=null&&content.trim().length()!=0)
		{
			IPath classPath=new Path(content);
			if(classPath.segmentCount()==0)
				return null;
			// The path is resolved relative to the project; without a project there is no image.
			IProject project=getProject();
			if(project==null)
				return null;
			IFile	classFolder=project.getFile(classPath);
			return _workbenchLabelProvider.getImage(classFolder);
		}
		return null;
	}
	
	public Section  getSection(){
		return this._section;
	}
	
	public void fireDirtyChange()
	{
		
    	// Throws ClassCastException if the page's editor is not a FormSourceEditor.
    	FormSourceEditor  sourceEditor=(FormSourceEditor)_parentFormPage.getEditor();
    	sourceEditor.fireDirtyChange();
		
	}
	
  	protected Button createCheckBox(Composite parent, String text)
	{
		FormToolkit fFormToolkit  = this._formToolkit;
		Button      checkBox      = fFormToolkit.createButton(parent, text, SWT.CHECK);
		GridData    _2SpanData    = new GridData();		//span the check box across two columns
		_2SpanData.horizontalSpan = 2;
		checkBox.setLayoutData(_2SpanData);
		return checkBox;
	}

	
  	/**
  	 * Buttons start disabled, so the caller must enable them, for example when a selection
  	 * changes.
  	 */
  	protected Button createButton(String text, Composite client, SelectionListener listener) 
	{
		FormToolkit fToolkit = this._formToolkit;
		Button      button   = fToolkit.createButton(client,text, SWT.NONE);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addSelectionListener(listener);
		button.setEnabled(false);
		return button;
	}



}

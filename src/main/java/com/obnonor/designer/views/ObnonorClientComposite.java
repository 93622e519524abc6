package com.obnonor.designer.views;

import com.obnonor.client.ClientSession;
import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.desktop.LocalClassLoader;
import com.obnonor.client.desktop.PermissionedClient;
import com.obnonor.client.stylesheet.Stylesheet;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.palette.PaletteTransferObject;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.ClassLoaderUtilNew;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.draganddrop.DropCardPaneUtil;
import com.obnonor.designer.draganddrop.DropToolBarUtil;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.palette.DesignerDropContext;
import com.obnonor.designer.palette.PaletteView;
import com.obnonor.designer.utils.AWTKeyEventHelper;
import com.obnonor.designer.views.visualeditor.ISelectionDropHandler;
import com.obnonor.plugin.visualeditor.DefaultVisualEditor;
import com.obnonor.plugin.visualeditor.DefaultVisualEditorListener;
import com.obnonor.plugin.visualeditor.dnd.DefaultVisualEditorDropTarget;
import com.obnonor.plugin.visualeditor.dnd.VisualEditorDropHandler;
import com.obnonor.plugin.visualeditor.misc.AttributeChangeInfo;
import com.obnonor.plugin.visualeditor.misc.SnapToGridSettings;
import com.obnonor.util.LogConsumer;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.ContextMenuManager;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ParserException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Eclipse composite that hosts an embedded Obnonor client inside an AWT frame bridged through
 * SWT_AWT. It relays SWT key events into the client and maps client selection, move, resize and
 * drop callbacks back onto the designer's element models. Call create before any other method;
 * getClientSession, getUiDocument, addBean and getBean dereference the session that create sets
 * up.
 */
public class ObnonorClientComposite  extends Composite implements KeyListener{
	
	//	============================================
    //	-----    Instance Variables
    //	============================================

    private Frame					_awtPanel		= null;
    private ClientPanel				_clientPanel	= null;
    private ClientSession			_clientSession	= null;
    private PermissionedClient		_permissionedClient = null;
    private LogConsumer				_logConsumer	= null;
    /**
     * Saved by create so that restartApplication can pass the same flag to studioStart again.
     */
    private int styleSheetFlag;
	
	private ObnonorVisualEditor 	nxVisualEditor;
    /**
     * Read once per instance and compared exactly with OS_LINUX to choose the Linux-only mouse
     * wheel and context menu paths.
     */
    private String osName = System.getProperty("os.name");
    /**
     * After create runs, this holds only the version before the first '_' or '+', for example
     * "1.6.0_45" becomes "1.6.0". processFocusGained compares against that trimmed form.
     */
    private String jdkVersion = System.getProperty("java.runtime.version");
    
    public static final String OS_LINUX = "Linux";
    
    /**
     * Created lazily the first time a context menu is shown on Linux, then reused for later menus
     * and closed in dispose.
     */
    private Shell contextMenuShell = null;
    
    /**
     * Starts in-place text editing only when the first element takes text. That means it has a
     * text attribute in the schema or is a textView or textArea. Other elements in the vector
     * decide nothing, and an empty vector throws.
     */
    protected void doubleClickInplaceEdit(Vector<Element> elements){
        DefaultVisualEditor de = (DefaultVisualEditor) this._clientPanel.getClientSession().getDisplayService().getVisualEditor(); 
        if (this.hasTextAttribute(elements.get(0)) || elements.get(0).getLocalName().equals("textView") || elements.get(0).getLocalName().equals("textArea")){
            de.doubleClickInplaceInsert(elements, null);
        }
    }
    /**
     * Returns false when the screen element has no element model. Otherwise the schema decides
     * this from the element's file element, not from the screen element.
     */
    private boolean hasTextAttribute(Element v){
        Designer dsg = nxVisualEditor.getWorkspace().getDesigner();
        
        ElementModel em = dsg.getElementModelByScreenElement(v);
        if (em == null)
            return false;
        SchemaParser sp = dsg.getUiSchemaParser();
        return ScreenDuplicator.hasTextAttribute(em.getFileElement(), sp);
    }
    
    
    /**
     * Constructor.
     * @param parent    - Parent <code>Composite</code>.
     * @param style     - <code>int</code> value of style bits.
     */
    public ObnonorClientComposite(ObnonorVisualEditor nxVisualEditor, Composite parent, int style) {
        super(parent, style);
        this.nxVisualEditor = nxVisualEditor;
        // The composite listens to its own SWT key events so that keyPressed and keyReleased can
        // forward them to the embedded AWT client.
        this.addKeyListener(this);
    }
    /**
     * Returns the declared field with access checks turned off so that dispose can read a
     * non-public table. A missing field is rethrown with a fixed message and the original
     * exception as its cause.
     */
    private static Field getField(Class _class, String fieldName) throws NoSuchFieldException
    {
        try
        {
            Field result = _class.getDeclaredField(fieldName);
            result.setAccessible(true);
            return result;
    }
    catch (NoSuchFieldException e)
    {
        NoSuchFieldException n = new NoSuchFieldException("classloaderutil.errorGettingField");
        n.initCause(e);
        throw n;
    }
}
 

    //	============================================
    //	-----    Component dispose method
    //	============================================

    /**
     * Cleans up and destroys the obnonor client and all the elements attached to the swt.
     */
    public void dispose()
    {
		// The order of teardown matters: the client panel is destroyed before the class loaders
		// behind it are released, and the AWT frame is disposed before super.dispose.
		_clientSession = null;
		
		if(_clientPanel != null) {
			_clientPanel.destroy();
			_clientPanel.removeAll();
			// The panel is emptied and given a fresh layout before its reference is dropped.
			_clientPanel.setLayout(new BorderLayout());
			_clientPanel = null;
		}
		
		// Assumes create has run. _permissionedClient is dereferenced here without a null check.
		LocalClassLoader localClassLoader =_permissionedClient.getInstalledApplication().getLocalClassLoader();
		
		 try
	        {
	            // Releases the application's own loader, then every LocalClassLoader held in the
	            // per-plugin table. Values of any other type are skipped, and the table is cleared
	            // afterwards. A failed reflective lookup only prints a stack trace, and the rest
	            // of teardown continues.
	            ClassLoaderUtilNew.releaseLoader(localClassLoader);
	            Field field = getField(LocalClassLoader.class,"_pluginKeysToClassLoaders");
	            Hashtable table =(Hashtable) field.get(localClassLoader);
	            Iterator ittr = table.values().iterator();
	            while (ittr.hasNext())
	            {
	                Object o = ittr.next();
	                if(o instanceof LocalClassLoader){ 
	               		ClassLoaderUtilNew.releaseLoader((LocalClassLoader)o);
	                 }
	            }
	            table.clear();

	        }
	        catch (NoSuchFieldException e)
	        {
				e.printStackTrace();
	        }
	        catch (IllegalArgumentException e)
	        {
				e.printStackTrace();
	        }
	        catch (IllegalAccessException e)
	        {
				e.printStackTrace();
	        }
		
			_permissionedClient = null;

	        _awtPanel.removeAll();
	        _awtPanel.setLayout(null);
	        // The frame asks for focus just before it is disposed.
	        _awtPanel.requestFocus();
	        // The frame is disposed on the AWT thread without waiting for it, as SWT_AWT does:
	        // Frame.dispose from this thread waits for the AWT thread, which may itself be waiting
	        // for this one in a syncExec (the outline's update when a component is moved).
	        final Frame frame = _awtPanel;
	        EventQueue.invokeLater(new Runnable() {
	        	public void run() {
	        		frame.dispose();
	        	}
	        });
	        _awtPanel = null;
	        // The shell may already have been disposed along with its parent, so it is closed only
	        // while it is still live.
	        if (contextMenuShell != null && !contextMenuShell.isDisposed()){
	        	contextMenuShell.close();
	        }
	        super.dispose();
    }
    
    
    /**
     * Prefers the XML editor's project and falls back to the project of the editor's file. Returns
     * null when neither source is available.
     */
    private IProject getProject(){
    	IProject project = null;
		if(nxVisualEditor !=null){
    		if(nxVisualEditor._obnonorXmlEditor !=null){
    			project = nxVisualEditor._obnonorXmlEditor.getProject();
    		}else if (nxVisualEditor.getFile() != null){
    			project = nxVisualEditor.getFile().getProject();
    		}
    	}
    	return project;
    }
    
    /**
     * Creates the obnonor client and sets up its class loading.
     * 
     * @param context -Context.
     * @param appPage -Application Page.
     * @param tagMapFiles - Tag map files.
     * @param extraFiles - Extra files.
     * @param resources -The plugin resources to add to the client.
     * @param defaultStyleSheet -The default stylesheet.
     * @param consumer -Log Consumer.
     * @param styleSheetFlag -The StyleSheet flag.
     */
    public void create(String context, String appPage, Vector tagMapFiles, Vector extraFiles,
                        IResource[] resources,String defaultStyleSheet, LogConsumer consumer,int styleSheetFlag)
    {
    	// The flag is stored before startup so that a later restartApplication starts the client
    	// the same way.
    	this.styleSheetFlag = styleSheetFlag;
    	//Strip off the build suffix so that only the JVM version remains.
    	int end = jdkVersion.indexOf("_");
    	if (end == -1){
    		end = jdkVersion.indexOf("+");
    	}
    	if (end != -1){
    		jdkVersion = jdkVersion.substring(0, end);
    	}
    	
        // Create the obnonor Panel.
        _awtPanel = SWT_AWT.new_Frame(this);
        
        // The client panel is added later at BorderLayout.CENTER so that it fills the frame.
        _awtPanel.setLayout(new BorderLayout());
        
        //On Linux forward mouse wheel scrolling to the parent scrolled composite.
        _awtPanel.addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(final MouseWheelEvent awtWheelEvent) {
					// Only Linux relays the wheel. There the AWT frame receives the wheel events,
					// and the surrounding ScrolledComposite would not scroll otherwise. Other
					// platforms ignore the event here.
					if(osName.equals(OS_LINUX)) {
						final Event event = new Event();
						event.x = awtWheelEvent.getX();
                    	event.y = awtWheelEvent.getY();
                    	event.button = awtWheelEvent.getButton();
                    	// The relayed event carries the AWT position, button, scroll units and
                    	// extended modifiers for the vertical bar's Selection listeners.
                    	event.count = awtWheelEvent.getUnitsToScroll();
                    	event.stateMask = awtWheelEvent.getModifiersEx();
                    	
                    	// Only the sign of the unit count is used. One wheel event moves the bar
                    	// by exactly one increment, up for a negative count and down otherwise, no
                    	// matter how many units were scrolled.
                    	final int count = awtWheelEvent.getUnitsToScroll();
                    	
                    	// The AWT listener runs on the AWT thread, so the scroll bar is updated on
                    	// the SWT UI thread instead. The cast assumes the parent is a
                    	// ScrolledComposite.
                    	Display.getDefault().asyncExec(new Runnable() {
                    		public void run() {
		                    	ScrolledComposite scrolledParent = (ScrolledComposite)getParent();
		                    	int currSeln = scrolledParent.getVerticalBar().getSelection();
		                    	int increment = scrolledParent.getVerticalBar().getIncrement();
		                    	if (count < 0) {
		                    		increment = -1 * increment;
		                    	}
		                    	
		                    	scrolledParent.getVerticalBar().setSelection(currSeln + increment);
		                    	// setSelection alone fires no Selection event, so the listeners
		                    	// are notified by hand, for example to move the scrolled content
		                    	// along with the bar.
		                    	scrolledParent.getVerticalBar().notifyListeners(SWT.Selection, event);
                    		}
                    	});
                    }
				}                    
            });
        
        // Initialize server information
        Hashtable props = new Hashtable();
    	// The server entry has the form "address:port", for example "localhost:8080".
    	props.put("server",ObnonorPreferences.getObnonorServerAddress() + ":" + ObnonorPreferences.getObnonorPortNumber());
        
        // Initialize initial page property
        //
        props.put("initialPage", appPage);
        
        // Initialize context parameter
        //
        props.put("appcontext", context);
        
        // Set the application type for the XAL UI syntax
        if(nxVisualEditor !=null){
        	// The document is run as XAL whenever the project's UI syntax is not NXML. Otherwise
        	// the editor's file extension decides, compared case-insensitively with "xal". In that
        	// fallback branch, _obnonorXmlEditor is dereferenced without a null check.
        	if(nxVisualEditor.getFile() != null && ObnonorProjectSettings.getProjectUiSyntaxType(nxVisualEditor.getFile().getProject()) != UISyntaxType.NXML){
        		props.put("application-type", "XAL");
        	}else if (nxVisualEditor._obnonorXmlEditor.getFileExtension() != null){
        		String extension = nxVisualEditor._obnonorXmlEditor.getFileExtension();
        		if (".xal".substring(1).equalsIgnoreCase(extension)){
        			props.put("application-type", "XAL");
        		}
    		}
        }
        
        // Enable debugging in the designer client
        props.put("debug","true");
        // The designer's client always runs with debugging and debug keys turned on, and with the
        // session timeout dialog suppressed.
        props.put("debug-application","true");
        props.put("debug-keys-enabled","true");
        props.put("allowSessionTimeoutDialog","false");

        // Init tag map file properties
        //
        if (tagMapFiles != null) {
           // Keys use the position in the vector, for example "tag-map-file-0". Null or empty
           // names are skipped, so the numbering can have gaps.
           for (int i=0; i<tagMapFiles.size(); i++) {
               String tagMapFileName = (String)tagMapFiles.elementAt(i);
                if (tagMapFileName != null && tagMapFileName.length() != 0)
                   props.put("tag-map-file-"+i, tagMapFileName);
           }
        }
             
        if ( defaultStyleSheet != null )
        {
        	props.put("style-sheets/default-style-sheet", "classpath://" + defaultStyleSheet );
        }
        
        // Create obnonor Client Panel
        //
        _permissionedClient = PermissionedClient.createStudioClient(props);
        // URLs added to this loader become visible to the embedded client. The order below is the
        // plugin icons folder, then the project's images jar, then the web content folder and the
        // classpath entries from the client configuration.
        LocalClassLoader localClassLoader =_permissionedClient.getInstalledApplication().getLocalClassLoader();
        try{      	
			String location = ObnonorDesignerPlugin.getPluginDirectory() + "icons";
			// A trailing '/' makes the URL refer to a directory, so resources beneath it can be
			// resolved.
			localClassLoader.addUrl(new URL("file://" + location + "/")); 
    	}catch(MalformedURLException e){
    		e.printStackTrace();
    	}
        
        try{      	
        	// getProject can succeed through the XML editor even when getFile() is null, and in
        	// that case the next line dereferences getFile() without a check.
        	if(this.getProject() != null){
		       String location = ObnonorProjectSettings.getInstance(nxVisualEditor.getFile().getProject()).getObnonorClientImagesJar();  
		       if(!location.startsWith("/")){
		    	   location = new StringBuilder("/").append(location).toString();
		       }
		       localClassLoader.addUrl(new URL("file://" + location)); 
        	}
    	}catch(MalformedURLException e){
    		e.printStackTrace();
    	}
        
        if (nxVisualEditor !=null){
        	IProject project = null;
        	IFolder webContent = null;
        	
        	project = getProject();
        	
        	if(project !=null){
            	String pluginFolderName = null;
	            if (PluginProject.isPluginProject(project)){
	            	pluginFolderName = PluginProjectSettings.getPluginContentFolderName();
	            }else {
	            	pluginFolderName = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
	            }
	
	            // A missing or blank content folder name skips both the web content URL and the
	            // client classpath entries.
	            if(pluginFolderName != null && pluginFolderName.trim().length()>0){
	            	webContent = getProject().getFolder(pluginFolderName).getFolder("./");
	            
		            if(webContent.exists()){
		            	try {
							String strWebContentPath = webContent.getLocation().toPortableString();
							localClassLoader.addUrl(new URL("file:///" + strWebContentPath + "/"));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
		            }
		            // The client configuration's classpath entries and its preloaded client
		            // archives are added only for Java platform projects. The getOrCreate calls
		            // may add an empty element to the configuration document when none exists.
		            if(project != null && ObnonorProject.isJavaPlatformProject(project)){
		    			ObnonorProject obnonorProject = ObnonorProject.create(project); 
		            	org.w3c.dom.Element clientClasspathEl = ClientConfigurationParser.getOrCreateClientClasspath(obnonorProject.getClientXmlDocument());
		            	loadClientClasspath(webContent,localClassLoader,clientClasspathEl);
		            	org.w3c.dom.Element pluginsEl	= ClientConfigurationParser.getOrCreatePreLoadedClientArchive(obnonorProject.getClientXmlDocument());
		            	loadClientClasspath(webContent,localClassLoader,pluginsEl);
		            }
	            }
            }
        }
        // The panel is fetched only after every loader URL is in place.
        _clientPanel = _permissionedClient.getClientPanel();
        

        // Add the client into the _awtPanel.
        //
        _awtPanel.add(_clientPanel, BorderLayout.CENTER);
        
        // Get ClientSession and set log consumer
        //
        _clientSession = _clientPanel.getClientSession();
        // The consumer is remembered so that restartApplication can attach it to the new session.
        if (consumer != null) {
            _logConsumer = consumer;
            _clientSession.getLogProvider().addLogConsumer(consumer);
         }
        
        //get the files to pass down to client
        IFile file = null;
        if (nxVisualEditor != null){
        	if (nxVisualEditor._obnonorXmlEditor != null)
        		file = nxVisualEditor._obnonorXmlEditor._file;
        }
        // Add the visual editor listener.
        //
        DefaultVisualEditor visualEditor = new DefaultVisualEditor(_clientPanel);
        // The visual editor has to be registered on the session's display service before its
        // listener is added and before the client starts. The callbacks below look it up through
        // that service.
        _clientSession.getDisplayService().setVisualEditor(visualEditor);
        visualEditor.addVisualEditorListener(new StudioVisualEditorListener());
        
        //Set the Visual Editor Preferences
        setVisualEditorPreferences(visualEditor);

        // Add the DropHandler to enable the DND from Palettes and DND
        // involving content outline elements
        //
        if (file != null){
        	// Drop handling is enabled only for an editor file that exists, is accessible and is
        	// writable. Otherwise the designer cannot be edited by drag and drop.
        	if (file.exists() && file.isAccessible() && !file.isReadOnly()){
        		//enable drop handler only if the file is accessible
        		DefaultVisualEditorDropTarget dropTarget = visualEditor.getDropTarget();
        		dropTarget.addVisualEditorDropHander(new StudioVisualEditorDropHandler(this));
        		dropTarget.enable();
        		relayPaletteDrags(dropTarget);
        	}
        }
        // Start the client.
        _clientPanel.studioStart(styleSheetFlag);

        // Add the plugins into this client.
        //
        addPluginsToClient(resources);
    }
    
    /**
     * Adds a URL for each archive or directory child of the given configuration element. A path
     * that resolves inside the web content folder becomes an absolute file URL. Any other path is
     * used as a URL as written, and a malformed one is skipped silently.
     */
    private void loadClientClasspath(IFolder webContent,LocalClassLoader localClassLoader,org.w3c.dom.Element loadingElement){
    	NodeList children = loadingElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i) instanceof org.w3c.dom.Element)
            {
                org.w3c.dom.Element child = (org.w3c.dom.Element) children.item(i);
                if (child != null){
            		String childName = child.getLocalName();
            		if ("archive".equals(childName) || "directory".equals(childName)) {
            			String path = child.getAttribute("path");
            			IResource fullPath = webContent.findMember(path);
            			try {
			    			if(fullPath != null && fullPath.exists()){ 
			    				localClassLoader.addUrl(new URL("file:///" + fullPath.getLocation().toPortableString()));
			    			}else{
			    				localClassLoader.addUrl(new URL(path));
			    			}
        				} catch (MalformedURLException e) {
        					//do nothing
        				}
            		}
                }
            }
        }
    }
    /**
     * Retrieves the client session.
     * 
     * @return The client session.
     */
    public ClientSession getClientSession()
    {
        return _clientSession;
    }

    /**
     * Retrieves the UI document at the root of the application.
     * @return The UI <code>Document</code>.
     */
    public Document getUiDocument()
    {
        // Like the other session accessors, this assumes create has run. Before that the session
        // is null.
        return _clientSession.getDocumentRegistry().getUiDocument();
    }
    
    /**
     * Adds a bean to the client session.
     * 
     * @param name -Bean name.
     * @param bean -Bean to add.
     */
    public void addBean(String name, Object bean)
    {
        _clientSession.getMcoContainer().addMco(name, bean);
    }
    
    /**
     * Returns a bean.
     * 
     * @param name -Bean name.
     * @return The bean object.
     */
    public Object getBean(String name)
    {
        return _clientSession.getMcoContainer().getMco(name);
    }
    
    /**
     * Adds a stylesheet to the client.
     * 
     * @param project -IProject The project.
     * @param fileName -Stylesheet file name.
     */
    public void addStylesheet(IProject project, String fileName)
    {
        // The stylesheet is re-read and re-parsed from the file each time. A read or parse failure
        // yields null and nothing is added.
        Stylesheet styleSheet = getStyleSheet(project, fileName);

        if ( styleSheet != null )
        {
            ((ClientSessionImpl) _clientSession).getStylesheetSet().addStyleSheet(styleSheet);
        }
    }

    /**
     * Returns null when the file cannot be read or parsed. The whole content is read in a single
     * call sized by available(), decoded as UTF-8, and parsed under the file name. The stream is
     * not closed here.
     */
    public static Stylesheet getStyleSheet(IProject project, String fileName)
    {
        Stylesheet styleSheet = null;
        try
        {
            IFile file = project.getFile( fileName );
            FileInputStream input = null;
            byte[] fileData = null;

            input = (FileInputStream) file.getContents();
            fileData = new byte[ input.available() ];
            input.read( fileData );
            styleSheet = Stylesheet.parseStyleSheet( new String(fileData,"UTF8"), fileName );
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        catch (ParserException pe)
        {
            pe.printStackTrace();
        }
        catch (CoreException ce)
        {
            ce.printStackTrace();
        }

        return styleSheet;
    }
    
    /**
     * Removes a stylesheet from the client.
     * 
     * @param project -IProject The project.
     * @param fileName -Stylesheet file name.
     */
    public void unloadStyleSheet(IProject project, String fileName)
    {
        // Removal uses a freshly parsed instance, so it only works if the stylesheet set matches
        // entries by equality rather than by identity.
        Stylesheet styleSheet = ObnonorClientComposite.getStyleSheet( project, fileName );

        if ( styleSheet != null )
        {
            ((ClientSessionImpl) _clientSession).getStylesheetSet().removeStyleSheet(styleSheet);
        }
    }
    
    public void refreshStylesheet(IProject project, String fileName)
    {
        // A refresh is an unload of the current parse followed by an add of a new parse of the
        // same file.
        unloadStyleSheet(project, fileName);
        addStylesheet(project,fileName);
    }    
    
    /**
     * Restarts the client.
     * 
     */
    public void restartApplication()
    {
        // Shutdown the current client panel.
        //
        if (_clientPanel != null)
        {
            // destroy, then init, then studioStart reuse the same panel. The session is fetched
            // again because the restart may replace it, and the saved log consumer is attached to
            // it.
            _clientPanel.destroy();
        	
            // Perform client init.
            _clientPanel.init();
            
            // Perform client studio start.
        	_clientPanel.studioStart(styleSheetFlag);
            _clientSession = _clientPanel.getClientSession();
            if( _logConsumer != null ){
               _clientSession.getLogProvider().addLogConsumer( _logConsumer );
            }
            
    }
  }

   
    /**
     * Adds a plugin to the client.
     * 
     * @param file The file of the plugin.
     */
    public void addPlugin(IFile file)
    {
        try
        {
            // Installs the plugin from its raw file system location. An IOException is only
            // printed.
            _permissionedClient.getInstalledApplication().addPluginAtRuntime(file.getRawLocation().toFile());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Plugins are not removed from the client at runtime.
     * 
     * @param file The file of the plugin.
     */
    public void removePlugin(IFile file)
    {
    }
    
    /**
     * Updates a plugin in the client.
     * 
     * @param file The file of the plugin.
     */
    public void updatePlugin(IFile file)
    {
        // removePlugin does nothing, so an update simply adds the plugin again.
        removePlugin(file);
        addPlugin(file);
    }
    
    private void setVisualEditorPreferences(DefaultVisualEditor visualEditor) {
    	
    	SnapToGridSettings snapToGridSettings = visualEditor.getSnapToGridSettings();
    	IPreferenceStore prefStore = ObnonorPreferences.getPreferenceStore();
    	
    	// Snap-to-grid state and spacing come from the Obnonor preference store and are applied
    	// back to the editor together.
    	snapToGridSettings.setSnapToGridEnabled(prefStore.getBoolean("snap_to_pixel_enabled"));
    	snapToGridSettings.setShowGrid(prefStore.getBoolean("snap_to_pixel_show_grid"));
    	snapToGridSettings.setSnapToGridSpacingX(prefStore.getInt("x_snap_to_pixel"));
        snapToGridSettings.setSnapToGridSpacingY(prefStore.getInt("y_snap_to_pixel"));
        
    	visualEditor.setSnapToGridSettings(snapToGridSettings);
    }
    /**
     * Adds the plugin resources to the client.
     * 
     * @param resources The resource objects to add.
     */
    private void addPluginsToClient(IResource[] resources)
    {
        if( resources != null ) {
           // Resources that are not files are ignored, and a null array adds nothing.
           for (int i=0; i < resources.length; i++) {
              if (resources[i] instanceof IFile)
                  addPlugin((IFile)resources[i]);
           }
        }
    }
    
    public PermissionedClient getPermissionedClient(){
    	return _permissionedClient;
    }
    /**
     * (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
		int modifiers = AWTKeyEventHelper.getModifiers(e.stateMask);
		int keyCode = AWTKeyEventHelper.getKeyCode(e.keyCode);
		char keyChar = AWTKeyEventHelper.getCharacter(e.character);
		// Converts the SWT key press into an AWT key event aimed at the client panel and queues it
		// on the client.
		java.awt.event.KeyEvent ke =AWTKeyEventHelper.createAwtKeyPressedEvent(_clientPanel, modifiers, keyCode, keyChar);
		dispatchKeyEvent(ke);
	}
	
    /**
     * (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
	public void keyReleased(KeyEvent e) {
		Designer designer = nxVisualEditor.getWorkspace().getDesigner();
		boolean done = false;	
		// Ctrl combinations only: I, T and R run the designer's replace actions for the component
		// ID, text and name, and J opens the event wizard. Such a key is consumed and never
		// reaches the client. The stateMask must equal CTRL exactly, so Ctrl+Shift does not match.
		if (e.stateMask == SWT.CTRL){
			if(e.keyCode == 'i'|| e.keyCode == 'I'){
				//replace component ID
				designer.getErrorMessageHandler().changeComponentID();
				done = true;
			}else if(e.keyCode == 't' || e.keyCode == 'T'){
				//replace component Text
				designer.getErrorMessageHandler().changeComponentText();
				done = true;
			}else if(e.keyCode == 'r' || e.keyCode == 'R'){
				//replace component name
				designer.getErrorMessageHandler().changeComponentName();
				done = true;
			}else if(e.keyCode == 'j' || e.keyCode == 'J'){
				//Create Event
	            ObnonorXmlEditorContributor._eventWizardAction.run();
	            done = true;
			}
		}
		if(!done){
			int modifiers = AWTKeyEventHelper.getModifiers(e.stateMask);
			int keyCode = AWTKeyEventHelper.getKeyCode(e.keyCode);
			char keyChar = AWTKeyEventHelper.getCharacter(e.character);
			java.awt.event.KeyEvent ke =AWTKeyEventHelper.createAwtKeyReleasedEvent(_clientPanel, modifiers, keyCode, keyChar);
			dispatchKeyEvent(ke);
		}
	}
	
	public void dispatchKeyEvent(final java.awt.event.KeyEvent event){
	    final Method m;
		try {
			// Throws NoSuchMethodException if doEventDispatch is not public. The outer catch
			// swallows that, and the event is then dropped.
			m = this.getClass().getMethod("doEventDispatch", new Class[]{java.awt.event.KeyEvent.class});
		
	   // Dispatch is deferred to the client's UI update queue, so the key event is processed on
	   // the client's thread and not on the SWT thread.
	   _clientSession.getUiUpdateQueue().invokeLater(new Runnable(){ 
	       public void run(){            				     
	           try {
				m.invoke(ObnonorClientComposite.this,event);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
	        }});
		} catch (Exception e1) {
			// ignored
		}
	       
	 }
	
	public void doEventDispatch(java.awt.event.KeyEvent e ) {
	    // Routes through the designer's client session, not through _clientSession.
	    nxVisualEditor.getWorkspace().getDesigner().getClientSession().getDisplayService().getVisualEditor().processKeyEvent(e);
	}
	
    /**
     * <code>StudioVisualEditorListener</code> handles Designer interaction with the Components selected at the panel
     */
    private class StudioVisualEditorListener implements DefaultVisualEditorListener
    {
        /**
         * Called by the client editor when the selection has been cleared.
         */
        public void clearSelection()
        {
            // An empty vector makes the designer selection empty.
            selectionChanged(new Vector(0));
        }

        /**
         * Called by the client editor when the selection changes.
         * 
         * @param selection The selected <code>Elements</code>.
         */
        public void selectionChanged(final Vector selection)
        {
            final Vector selectionCopy = selection;
            
            ((DefaultVisualEditor)_clientPanel.getClientSession().getDisplayService().getVisualEditor()).inPlaceFinish();

            // On the UI thread the selection is applied at once with syncExec. From any other
            // thread it is queued with asyncExec, so the caller does not wait for the UI thread.
            if (Thread.currentThread().equals(Display.getDefault().getThread())){
                Display.getDefault().syncExec(new SelectElements(selectionCopy)); 
            }else{
                Display.getDefault().asyncExec(new SelectElements(selectionCopy));
            }
        }
        
        /**
         * Maps screen elements to their element models. The desktop pane is replaced by the visual
         * element model, and elements that have no model are dropped.
         */
        private class SelectElements implements Runnable{
            private Vector selection = null;
            public SelectElements(Vector selection){
                this.selection = selection;
            }
            public void run(){
                if (nxVisualEditor == null || selection == null) 
                    return;
                Designer desginer = nxVisualEditor.getWorkspace().getDesigner();
                if (desginer == null)
                    return;
                
                Vector newSelection = new Vector(selection.size());
                for (int i = 0; i< selection.size(); i++){
                    ElementModel em = desginer.getElementModelByScreenElement((Element)selection.get(i));
                    if (em == desginer.getDesktopPaneElementModel())
                        em = desginer.getVisualElementModel();
                    if (em != null)
                        newSelection.add(em);
                }
                desginer.setSelectedElement(newSelection);
                
            }
        }

        /**
         * This is called after a UI reorder occurs and allows
         * the studio to update outline, ui doc edit and undo/redo
         * 
         * processIndexMove is called onlt if element(s) moved within one parent. 
         */
        public void processIndexMove( final int targetIndex,
									  final Element oldParent, final Vector removedChildren,
                    				  final Element newParent, final Vector addedChildren)
        {
        		 	  
        	// The callers guarantee non-null arguments and removed and added lists of equal
        	// length. handleReparent pairs the two lists by index.
        	Assert.isNotNull(oldParent);
        	Assert.isNotNull(newParent);
        	Assert.isNotNull(removedChildren);
        	Assert.isNotNull(addedChildren);
        	Assert.isTrue(removedChildren.size() == addedChildren.size());
        	  	
        	Designer designer = nxVisualEditor.getWorkspace().getDesigner();
        	Assert.isNotNull(designer);
        	
        	// The previous trap state is saved and restored afterwards, so nested grouping is left
        	// as it was. If an exception is thrown before the restore, the trap stays set.
        	boolean currentTrapState = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
        	
 			// An index move is handled as a reparent at targetIndex, even when the parent stays
 			// the same.
 			handleReparent(removedChildren, newParent, addedChildren, designer, targetIndex);

        
     // Delete the (obsolete) attributes x, y, borderPosition from the old parent element models
        removeAttribute(designer, addedChildren, "x");
        // Absolute position and border position are removed from the reordered children. These are
        // file edits only and fire no change events.
        removeAttribute(designer, addedChildren, "y");
        removeAttribute(designer, addedChildren, "borderPosition");
        
        //only the GridPane uses the gridColumnSpan so get rid of it when reparenting
		if (!newParent.getLocalName().equals("gridPane"))
		{
			// Span and card name are kept only when the new parent is the container type that uses
			// them.
			removeAttribute(designer, addedChildren, "gridColumnSpan");
		}
		
		//only the CardPane uses the cardName so get rid of it when reparenting
		if (!newParent.getLocalName().equals("cardPane"))
		{
			removeAttribute(designer, addedChildren, "cardName");
		}
			    
		    designer.getUndoRedoAction().setMultipleUndoRedoTrap(currentTrapState);
		    nxVisualEditor.updateUndoRedoActions();
        }

        /**
         * This is called after a UI change occurs and allows
         * the studio to update outline, ui doc edit and undo/redo
         * 
         * All element(s) are from the same original parent. 
         */
        public void processMove(final Element oldParent, final Vector removedChildren, final Element newParent, final Vector addedChildren)
        { 
        	Assert.isNotNull(oldParent);
        	Assert.isNotNull(newParent);
        	Assert.isNotNull(removedChildren);
        	Assert.isNotNull(addedChildren);
        	Assert.isTrue(removedChildren.size() == addedChildren.size());
        	
        	Designer designer = nxVisualEditor.getWorkspace().getDesigner();
        	Assert.isNotNull(designer);
        	
        	boolean currentTrapState = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);

        	// A move within the same parent is copied straight through as new x and y values. A
        	// move to another parent rebuilds the children through handleReparent.
        	if (oldParent == newParent)
        	{
        		//If same parent then just update the x and y
        		handleMove(addedChildren, designer);
            }
            else
            {	
            	handleReparent(removedChildren, newParent, addedChildren, designer,-1);
            	
            	// Update the x and y attributes in the new parent
            updateAttribute(designer, addedChildren, "x");
            updateAttribute(designer, addedChildren, "y");
            
            // Delete the (obsolete) attributes borderPosition, cardName, gridColumnSpan from the old parent element models and from the screen duplicator
            removeAttribute(designer, addedChildren, "borderPosition");
            removeAttribute(designer, addedChildren, "cardName");
            removeAttribute(designer, addedChildren, "gridColumnSpan");
            }
        	
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(currentTrapState);
         	nxVisualEditor.updateUndoRedoActions();
         }
    

        
        public void processBorderPaneMove( final Element oldParent, final Vector removedChildren, final Element newParent, final Vector addedChildren)
        { 
        	Assert.isNotNull(oldParent);
        	Assert.isNotNull(newParent);
        	Assert.isNotNull(removedChildren);
        	Assert.isNotNull(addedChildren);
        	Assert.isTrue(removedChildren.size() == addedChildren.size());
        	
        	Designer designer = nxVisualEditor.getWorkspace().getDesigner();
        	Assert.isNotNull(designer);
        			   
        	boolean currentTrapState = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
	     

        	// Rearranging children inside the border pane reparents them and copies their
        	// position. A drop from the palette has already created the children, so only their
        	// border position is copied, inside an extra trap level.
        	if (!PaletteView._bPaletteDragging)
        	{	
            	handleReparent(removedChildren, newParent, addedChildren, designer,-1);
            	
            	// Update the x and y attributes in the new parent
                updateAttribute(designer, addedChildren, "x");
                updateAttribute(designer, addedChildren, "y");
                updateAttribute(designer, addedChildren, "borderPosition");
            }
            else  //BorderPanes drop they may only drop in the container not between children.
            {
            	designer.getUndoRedoAction().incrementTrap();
            	updateAttribute(designer, addedChildren, "borderPosition");//All borderPane kids have positions
            	designer.getUndoRedoAction().decrementTrap();
            }
            //the borderPos has replaced this so we need to get rid of it.      
            removeAttribute(designer, addedChildren, "cardName");
            removeAttribute(designer, addedChildren, "gridColumnSpan");
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(currentTrapState);
         	nxVisualEditor.updateUndoRedoActions();

     }
  
        /**
         * After in place editing, add the changed text to the file elements.
         * @param designer
         * @param addedChildren
         * @param changedAttributeName
         */
      
        
        private void updateTextContentForInplaceEdit(Designer designer, Vector addedChildren, String changedAttributeName){
            for (int i = 0; i < addedChildren.size(); i ++){
                if (addedChildren.get(i) instanceof Element){
                    Element newElementObject = (Element)addedChildren.get(i);
                    ElementModel editedElementModel = designer.getElementModelByScreenElement(newElementObject);
                    
                    if (editedElementModel != null){
                        String newText = newElementObject.getFirstTextChild();
                        String currentText = editedElementModel.getFileElement().getTextContent(); 
                        if (newText == null && currentText != null)
                            newText = "";
                        // No change, or a change to a null or blank text, removes the attribute
                        // and fires a change event to null. A non-blank text that is unchanged
                        // leaves the file untouched.
                        if (newText == null || newText == currentText || newText.equals(currentText)){
                            if (newText == null || newText.trim().length() == 0){
                            	editedElementModel.getFileElement().removeAttribute(changedAttributeName);
                            	designer.fireAttributeChanged(editedElementModel, changedAttributeName, null, currentText);
                            }
                        }else{
                            
                            // Elements that take a text attribute store the text there. Otherwise
                            // the text replaces the file element's first child as CDATA, and if
                            // the element has no child the text is not saved at all.
                            if (hasTextAttribute(newElementObject)){
                            	editedElementModel.getFileElement().setAttribute(changedAttributeName, newText);
                            	designer.fireAttributeChanged(editedElementModel, changedAttributeName, newText, currentText);
                            }else{
	                            Node newChild = editedElementModel.getFileElement().getFirstChild();
	                            if (newChild != null){
	                                CDATASection newTexNode = editedElementModel.getFileElement().getOwnerDocument().createCDATASection(newText);
	                                editedElementModel.getFileElement().replaceChild(newTexNode, newChild);
	                                designer.fireRefreshComponent(editedElementModel);
	                            }
                            }
                        }
                    }
                }
            }
        }
        
        
        /**
         * Copies the attribute value of the screen elements to their file elements.
         * @param designer
         * @param addedChildren
         * @param attributeName
         */
        private void updateAttribute(Designer designer, Vector addedChildren, String attributeName){
            for (int i = 0; i < addedChildren.size(); i ++){
                if (addedChildren.get(i) instanceof Element){
                    Element newElementObject = (Element)addedChildren.get(i);
                    ElementModel editedElementModel = designer.getElementModelByScreenElement(newElementObject);
                    
                    if (editedElementModel != null){
                        String newValue = newElementObject.getAttribute(attributeName);
                        String currentValue = editedElementModel.getAttribute(attributeName); 
                        // The same rule applies as for text. An unchanged or blank value removes
                        // the attribute from the file, and a changed value is written and reported
                        // with its old value.
                        if (newValue == null || newValue == currentValue || newValue.equals(currentValue)){
                            if (newValue == null || newValue.trim().length() == 0){
                            	editedElementModel.getFileElement().removeAttribute(attributeName);
                            	designer.fireAttributeChanged(editedElementModel, attributeName, null, currentValue);
                            }
                        }else{
                        	editedElementModel.getFileElement().setAttribute(attributeName, newValue);
                        	designer.fireAttributeChanged(editedElementModel, attributeName, newValue, currentValue);
                        }
                    }
                }
            }
        }
        /**
         * Removes the attribute from the file elements of the given screen elements.
         * @param designer
         * @param addedChildren
         * @param attributeName
         */
        private void removeAttribute(Designer designer, Vector addedChildren, String attributeName){
            // Removes the attribute directly from the file elements and fires no change events.
            for (int i = 0; i < addedChildren.size(); i ++){
                if (addedChildren.get(i) instanceof Element){
                    Element newElementObject = (Element)addedChildren.get(i);
                    ElementModel em = designer.getElementModelByScreenElement(newElementObject);
                    
                    if (em != null){
                        em.getFileElement().removeAttribute(attributeName);
                    }
                }
            }
        }
        
        /**
         * Given two containers and the children to move, remove elements from the old parent, 
         * create a ElementModel and a Element Node, and ad those to the new parent.
         * 
         * @param removedChildren  <code>Vector</code> of <code>Element</code>'s which are the objects removed (the entire objects)
         * @param newParent        <code>Element</code>
         * @param addedChildren    <code>Vector</code> of <code>Element</code>'s (the objects which are now child of node)
         * @param designer         <code>Designer</code> as necessary 
         * @param insertAtIndex    index at which the first child is inserted
         */
        
        //** Notes.  The ElementModel returned by the designer regardless of the DesktopElementModel is all screen placed in a 
        //** VisualElementModel.  We will want/need to replace it properly later.
        private void handleReparent(final Vector removedChildren, final Element newParent, final Vector addedChildren, 
				   					Designer designer, int insertAtIndex)
      	{
      		
        	// Each removed child's model is detached from its old parent and its file element is
        	// cloned deeply. The clone is rebuilt under newParent, bound to the matching added
        	// screen element by index.
        	final ElementModel newEM = designer.getElementModelByScreenElement(newParent);
        	Assert.isNotNull(newEM);
        	
        	final Vector elementModels = new Vector();
        	  	
      		for (int i = 0; i < removedChildren.size(); i++)
      		{
      			if (removedChildren.get(i) instanceof Element)
      			{
      				//This should never return null, although is checked, if so nothing more is done...
      				final ElementModel removedEM = designer.getElementModelByScreenElement((Element)removedChildren.get(i)); 
      				if (removedEM != null){
      					// Removal and insertion happen while holding the UI document's DOM lock,
      					// so the models and the document change together.
      					synchronized(designer.getUiDocument().getDomSynchronizationObject()){
      						final ElementModel oldEM = removedEM.getParentElement();
      						// Unhook the old model and remove the old child.
      						oldEM.removeChild(removedEM, false);
      						designer.fireElementRemoved(removedEM, oldEM);

      						//Create a new Node, based on the removedEM we already have,
      						final Element newElement = (Element) addedChildren.get(i);
      						final org.w3c.dom.Element clone = (org.w3c.dom.Element) removedEM.getFileElement().cloneNode(true);
      						
      						// Set borderPosition attribute in the clone according to the border position info in the newElement 
      						if (newElement.getAttribute("borderPosition") != null)
      						{
      							// The clone takes its border position from the new screen element
      							// and not from the old file element.
      							clone.setAttribute("borderPosition", newElement.getAttribute("borderPosition"));
      						}
      						
      						//Create a new ElementModel from the Node and use this.  similar to processDropEvent in Designer (Here we only need remove the style, not place any slicer elements.
      						final ElementModel newEMChild = designer.createElementModel(clone,newElement, newEM,insertAtIndex);
      						DropToolBarUtil.removeStyleAttribute(newEM,newEMChild);//should still be attached to content pane.
      						
      						if (LayoutHandler.isCardLayout(newEM, true)){
      							// A card layout target gets a card name. The boolean selects the
      							// NXML syntax.
      							DropCardPaneUtil.addCardName(newEM,newEMChild, designer.getUiSyntax() == UISyntaxType.NXML);
      						}
      						designer.fireElementAdded(newEMChild,newEM );//newEMchild is a single ElementModel
      						elementModels.add(newEMChild);//create a vector of elementModels for later use
      					}
                        // if the index of child is specified in processIndexMove(), 
                        // then the subsequent one has to be incremented
                        if (insertAtIndex >= 0)
                        {
                            // The index advances whenever it is 0 or greater, so the children keep
                            // their order. The value -1 means the children are appended.
                            insertAtIndex++;
                        }
      				}
      			}
      		}
      		
      	}
        
        /**
         *  Walk the vector, cast elements to ElementModels, and update their X and Y attributes.
         */ 
        private void handleMove(final Vector addedChildren, Designer designer)
        {
        	for (int i =0; i < addedChildren.size(); i++)
        	{	
        		if (addedChildren.get(i) instanceof Element)
        		{
        			
	        		final Element element = (Element)addedChildren.get(i); 
	        		final ElementModel em = designer.getElementModelByScreenElement(element);
	        		if(em != null)
	        		{
	        			final String newX = element.getAttribute("x");
	        			final String newY = element.getAttribute("y");
	        			final String oldX = em.getAttribute("x");
	        			final String oldY = em.getAttribute("y");
	        			// Only coordinates that are non-null and changed are written, through the
	        			// designer, so the change can be undone.
	        			if(newX != null && newX != oldX && !newX.equals(oldX))
	        			{
	        				em.getDesigner().changeComponentAttribute(em, "x", newX);
	        			}
	        			if(newY != null && newY != oldY && !newY.equals(oldY))
	        			{
	        				em.getDesigner().changeComponentAttribute(em, "y", newY);
	        			}
	        		}
        		}
        	} 		
        }
        
        /**
         * This is called after a UI resize occurs and allows the studio to update
         * outline, ui doc edit and undo/redo
         */
        	
        public void processResize(final Element element, final int changedFlags)
        {
        	Designer designer = nxVisualEditor.getWorkspace().getDesigner();
        	boolean currentTrapState = designer.getUndoRedoAction().isMultipleUndoRedoTrap();

        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
        	ElementModel em = designer.getElementModelByScreenElement(element);
        	
        	if (em == designer.getDesktopPaneElementModel())
        		em = designer.getVisualElementModel();
        	Assert.isNotNull(em);
           	// The flag bits follow the client's change mask: 1 is x, 2 is y, 8 is width and 4 is
           	// height. Only flagged attributes that are non-null are copied.
           	if (AttributeChangeInfo.attributeChanged(changedFlags, AttributeChangeInfo.ATTRIBUTE_X))
        	{
				String newX = element.getAttribute("x");
				if (newX != null) {
					em.getDesigner().changeComponentAttribute(em, "x", newX);
				}
        	}
        	if (AttributeChangeInfo.attributeChanged(changedFlags, AttributeChangeInfo.ATTRIBUTE_Y))
        	{
				String newY = element.getAttribute("y");
           		if (newY != null) {
           			em.getDesigner().changeComponentAttribute(em, "y", newY);
           		}
        	}
        	if (AttributeChangeInfo.attributeChanged(changedFlags, AttributeChangeInfo.ATTRIBUTE_WIDTH))
        	{
        		String newWidth = element.getAttribute("width");
        		if(newWidth != null) {
        			em.getDesigner().changeComponentAttribute(em, "width", newWidth);
        		}
        	}
        	if (AttributeChangeInfo.attributeChanged(changedFlags, AttributeChangeInfo.ATTRIBUTE_HEIGHT))
        	{
        		String newHeight = element.getAttribute("height");
        		if(newHeight != null) {
        			em.getDesigner().changeComponentAttribute(em, "height", newHeight);
        		}
        	}
      
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(currentTrapState);
         	nxVisualEditor.updateUndoRedoActions();
        }
        

        /**
         * Called by the client editor when the mouse is double clicked.
         * 
         * @param screenSelections  -The selected screen elements.
         */
        public void processDoubleClick(Vector screenSelections)
        {
        	// Only a single selected element opens the event wizard, and only when the menu
        	// handler allows it. The wizard runs later on the UI thread.
        	if(screenSelections.size() == 1){
        		if (nxVisualEditor != null && nxVisualEditor.getDesigner().getMenuEnablementHandler().canEventWizard()){
            		Display.getDefault().asyncExec(new Runnable(){
	            		public void run(){
	            			if (nxVisualEditor != null)
	            				nxVisualEditor.manageEvents();
	            		}
            		});
        		}
        	}
        }
        
        /**
         * Called by the client editor when the mouse right-clicked. This method displays the pop-up menu and sets 
         * the context to the right-clicked Components and their contaners.
         * @param screenSelections  -The selected screen elements.
         * @param location -The indicated location relative to the component.
         */
        public void processOnContextMenu(Vector screenSelections, final Point location)
        {
        	if (nxVisualEditor != null){
	            Designer designer = nxVisualEditor.getWorkspace().getDesigner();
	            
	            Assert.isNotNull(designer);
	            
	            if(screenSelections != null) {
	                // Models that cannot be found stay null in this array and are wrapped anyway.
	                final ElementModel[] editorSelections = new ElementModel[screenSelections.size()];
	                for (int i = 0; i < screenSelections.size(); i++){
			               editorSelections[i] = designer.getElementModelByScreenElement((Element)screenSelections.elementAt(i));
	                }
	                
	                if (editorSelections.length > 0){
	                	Display.getDefault().asyncExec(new Runnable(){
	                		public void run(){
	                			final MenuManager menuManager = new MenuManager();
			                    // The menu is built on the UI thread and placed at the current
			                    // cursor position, not at the given location. The location goes
			                    // only to fillContextMenu.
			                    menuManager.createContextMenu(ObnonorClientComposite.this);
	
			                    // Getting the current cursor location
			                    org.eclipse.swt.graphics.Point pt1 = Display.getCurrent().getCursorLocation();
	
			                    Menu myMenu = menuManager.getMenu();
			                    myMenu.setLocation(pt1.x, pt1.y);
			                    ContentOutlineObject[] outlineObjs = new ContentOutlineObject[editorSelections.length];
			                    for (int i=0; i<outlineObjs.length; i++)
			                         outlineObjs[i] = new StructuralContentOutlineObject(null, editorSelections[i]);
			                    
			                    ContextMenuManager.fillContextMenu(menuManager, outlineObjs, location);
			                    
			                    // A minimal provider that holds the selection, which object
			                    // contributions need. It ignores listeners.
			                    ISelectionProvider selectionProvider = new ISelectionProvider() {
	                                    private ISelection _selection = null;
	                                    public void addSelectionChangedListener(ISelectionChangedListener listener) {
	                                    }
	                                    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	                                    }
	                                    public ISelection getSelection() {
	                                       return _selection;
	                                    }
	                                    public void setSelection(ISelection selection) {
	                                       _selection = selection;
	                                    }
			                    };
				                    
				                selectionProvider.setSelection(new StructuredSelection(outlineObjs));
				                    
				                HashSet visitedContributions = new HashSet();
				                if(ObjectActionContributorManager.getManager().contributeObjectActions(
				                		nxVisualEditor._obnonorXmlEditor, menuManager, selectionProvider, visitedContributions)) {
				                    	menuManager.add(new Separator());
				                }
				                
				                // Create context menu.
				                if (osName.equals(OS_LINUX)) {
			                    	// On Linux the menu is shown by a zero-size helper shell
			                    	// opened at the cursor. When the pointer enters that shell,
			                    	// the menu becomes visible. When the menu appears, the shell
			                    	// is hidden again. Each listener removes itself after one use,
			                    	// and listeners left on a reused shell are cleared first.
			                    	if (contextMenuShell == null) {
			                    		contextMenuShell = new Shell(ObnonorClientComposite.this.getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_BACKGROUND | SWT.NO_FOCUS);
									} else {
										Listener[] listeners = contextMenuShell.getListeners(SWT.MouseEnter);
										for (Listener listener : listeners) {
											contextMenuShell.removeListener(SWT.MouseEnter, listener);
										}
										contextMenuShell.setVisible(false);
									}
			                    	
			                    	contextMenuShell.setSize(0, 0);
				                	contextMenuShell.addListener(SWT.MouseEnter, new Listener() {
										public void handleEvent(Event event) {
											menuManager.getMenu().addListener(SWT.Show, new Listener() {
												public void handleEvent(Event event) {
													if (!contextMenuShell.isDisposed()) {
														contextMenuShell.setVisible(false);
													}
													
													menuManager.getMenu().removeListener(SWT.Show, this);
						                        }
				                            });
											
											if (!menuManager.getMenu().isDisposed()) {
												menuManager.getMenu().setVisible(true);
											}
											
											contextMenuShell.removeListener(SWT.MouseEnter, this);
	                                    }
				                	});
				                    
				                	// Getting the current cursor location
				                	org.eclipse.swt.graphics.Point pt = Display.getCurrent().getCursorLocation();
				                	contextMenuShell.setLocation(pt.x, pt.y);
				                	contextMenuShell.open();
	                    		} else {
	                    			// Assuming that the menu is attached to the editor pane. 
				                    //
				                    menuManager.getMenu().setVisible(true);
	                    		}
	                		}
	                	});
	                }
	            }
        	}
        }
        
        
        /**
         * The first element without an element model stops the loop, and the remaining elements
         * are skipped. Each pass applies the update to the whole composites vector, not only to
         * the current element.
         */
        public void processInplaceChangedAttribute(Vector composites, String attribute, String newvalue){
            Iterator it = composites.iterator();
            while(it.hasNext())
            {
                Designer designer = nxVisualEditor.getWorkspace().getDesigner();
                Element element = (Element)it.next();
                ElementModel oldElementModel = designer.getElementModelByScreenElement(element);    
                if (oldElementModel == designer.getDesktopPaneElementModel())
                    oldElementModel = designer.getVisualElementModel();
                if (oldElementModel == null){
                    break;
                }
                if (element.getAttribute(attribute) == null){
                    // Only an attribute named "textArea" sets the screen element's text before the
                    // file text is updated.
                    if (attribute.equals("textArea"))
                        element.setFirstTextChild(newvalue);
                    updateTextContentForInplaceEdit(designer, composites, attribute);
                    continue;
                }else{
                    element.setAttribute(attribute, newvalue);
                    updateAttribute(designer, composites, attribute);
                }
            }
            Display.getDefault().asyncExec(new Runnable(){
                public void run(){
                    try{
                        // Turning the widget off and on again and then forcing focus takes the
                        // focus back from the AWT frame after an in-place edit. Any exception is
                        // ignored.
                        setEnabled(false);
                        setEnabled(true);
                        forceFocus();
                    }catch(Exception ee){
                    }
                }
            });
        }
        public void processFocusGained(){
            Display.getDefault().asyncExec(new Runnable(){
                public void run(){
                    // The focus workaround is skipped when the trimmed runtime version is one of
                    // the four listed versions.
                    if (!jdkVersion.equals("1.3.0") && !jdkVersion.equals("1.4.0") && !jdkVersion.equals("1.5.0") && !jdkVersion.equals("1.6.0")){
                        setEnabled(false);
                        setEnabled(true);
                        forceFocus();
                    }
                }
            });
        }
    }

    /**
     * GTK hands a drag from the palette view to the SWT widget under the pointer and never to the
     * AWT frame embedded in it, so this composite relays the palette's drags to the visual
     * editor's AWT drop listener, on this thread as the outline's drops drive the editor.
     */
    private void relayPaletteDrags(final DefaultVisualEditorDropTarget listener){
    	final java.awt.dnd.DropTargetContext context = _clientPanel.getDropTarget().getDropTargetContext();
    	org.eclipse.swt.dnd.DropTarget target = new org.eclipse.swt.dnd.DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE);
    	target.setTransfer(new Transfer[] {TemplateTransfer.getInstance()});
    	target.addDropListener(new DropTargetAdapter(){
    		private Point at(DropTargetEvent event){
    			org.eclipse.swt.graphics.Point point = toControl(event.x, event.y);
    			return SwingUtilities.convertPoint(_awtPanel, point.x, point.y, _clientPanel);
    		}
    		public void dragEnter(DropTargetEvent event){
    			listener.dragEnter(new DropTargetDragEvent(context, at(event), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
    		}
    		public void dragOver(DropTargetEvent event){
    			listener.dragOver(new DropTargetDragEvent(context, at(event), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
    		}
    		// SWT sends dragLeave before the drop too, so the drag state is left after the drop.
    		public void dragLeave(DropTargetEvent event){
    			getDisplay().asyncExec(() -> listener.dragExit(new java.awt.dnd.DropTargetEvent(context)));
    		}
    		public void drop(DropTargetEvent event){
    			listener.drop(new DropTargetDropEvent(context, at(event), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
    		}
    	});
    }
  
    /**
     * Validates and performs drops from the palette and from other workbench views onto the
     * embedded visual editor.
     */
    private class StudioVisualEditorDropHandler implements VisualEditorDropHandler{
    	
    	//reference to the client composite class
    	ObnonorClientComposite _nxClientComposite = null;
    	
    	
    	/**
    	 * constr for the class 
    	 * @param p_nxClientComposite Obnonor Client Composite
    	 */
    	public StudioVisualEditorDropHandler(ObnonorClientComposite p_nxClientComposite){
    		this._nxClientComposite = p_nxClientComposite;
    	}
    	/**
    	 * Get the drag drop type.
    	 * 
    	 * @param event The DropTargetDragEvent
    	 */
    	public int getDragDropType(DropTargetDragEvent event){
        	// A palette drag returns 1 and any other drag returns 2.
        	int type = 2;
        	 if(PaletteView._bPaletteDragging) {
        		 type = 1;
        	 }
        	 return type;
        }
        
        public int getDropObjectType(DropTargetDragEvent event){
        	// -1 means the drag is not from the palette and 1 means a plain palette item. Windows
        	// and dialogs give 2, and the free, border and flow layouts give 3.
        	int type = -1;
        	 if(PaletteView._bPaletteDragging) {
        		 type = 1;

    	         PaletteTransferObject dragObject =nxVisualEditor._obnonorXmlEditor.getPaletteView().getTransferObject();
    	         if (dragObject != null){
    	         	String tagName = dragObject.getTagName();
    	         	if (tagName != null){
    		         	 if (tagName.equals("window") || tagName.equals("dialog")|| tagName.equals("messageDialog")  ){
    		         		 type = 2;
    		         	 }else if(tagName.equals("freeLayout") ||tagName.equals("borderLayout") ||tagName.equals("flowLayout")){
    		         		 type = 3;
    		         	 }
    	         	}
    	         }
     	 	}
        	 
        	 return type;
        }

        
        /**
         * Get the drag size.
         * 
         * @return the size of the drag
         */
        public Dimension getDragSize(){
        	int width=0;
        	int height=0;
        	
        	if(PaletteView._bPaletteDragging) {
          	    // size of the drag object.
        		width=50;
          	    height=50;
          	    PaletteTransferObject dragObject =nxVisualEditor._obnonorXmlEditor.getPaletteView().getTransferObject();
    	        if (dragObject != null){
    	        	Dimension dim = dragObject.getSize();
    	        	if (dim != null){
    	        		 width = dim.width;
    	        	     height = dim.height;
    	        		}
    	         }
            }
        	
        	return new Dimension(width,height);
        }
        
        
        /**
         * Validate the drag enter on the VisualEditor
         * 
         * @param event The DropTargetDragEvent
         * @param element The target element
         */
        public boolean validateDragEnter(DropTargetDragEvent event, Element element){
        	boolean validated = false;
        	if(PaletteView._bPaletteDragging) {
        		validated = validatePaletteDrop(element);
      	    } else {
      	        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
      	    	if (selection != null && selection instanceof IStructuredSelection) {
      	    		Object sourceObj = ((IStructuredSelection)selection).getFirstElement();
      	 		
      	    	    // A file list drop is accepted only for Java members, compilation units and
      	    	    // workspace files. Any other local selection is accepted unless it is an
      	    	    // ElementModel, since rearranging models is handled elsewhere.
      	    	    if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      	    	    	if (sourceObj instanceof IMember || sourceObj instanceof IFile || sourceObj instanceof ICompilationUnit) {
      	    	    		validated = true;
      	    	    	}
      	    	    } 
      	    	    else /* if the element model is dragged and dropped then it is UI_REARRANGE */{
      	 		    	if (!(sourceObj instanceof ElementModel)){
          		    		validated = true;
          		    	}
          		    }
      	    	}
              }
        		
        	 return validated;
        }

        
        /**
         * Validate the drag over on the VisualEditor
         * 
         * @param event The DropTargetDragEvent
         * @param element The target element
         */
        public boolean validateDragOver(DropTargetDragEvent event, Element element){
        	boolean validated=false;
        	
        	if(PaletteView._bPaletteDragging) {
        		 validated = validatePaletteDrop(element);
      	    } else {
      	    	boolean fileListFlavor = event.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
      		 	validated = validateLocalDrop(fileListFlavor);
       	    }
        	
        	return validated;
        }

        
        /**
         * Validate the drop on the VisualEditor
         * 
         * @param event The DropTargetDropEvent
         * @param element The target element
         */
        public boolean validateDrop(DropTargetDropEvent event, Element element){
        	boolean validated = false;
            
        	if (PaletteView._bPaletteDragging){
        	    validated = validatePaletteDrop(element);
        	} else {
    			boolean fileListFlavor = event.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    			validated = validateLocalDrop(fileListFlavor);
			}
        	
        	return validated;
        }
        
        /**
         * The target is wrapped in a W3C copy with its project, designer and schema parser, and
         * the palette object decides whether it can be dropped. A null target is always rejected.
         */
        protected boolean validatePaletteDrop(Element element){
        	
        	if(element == null){
        		return false;
        	}
        	
        	Designer designer = nxVisualEditor.getWorkspace().getDesigner();
            boolean validated = false;
            String targetNamespace = element.getNamespaceUri();
            String targetTagName = element.getLocalName();
            SchemaParser schemaParser = null;
            IProject project = null;
            SchemaRepository schemaRepository = null;
        
              
            if(nxVisualEditor.getFile() != null) {
                project = nxVisualEditor.getFile().getProject();
            }
        
            schemaRepository = SchemaManager.getSchemaRepository(project);

            if(schemaRepository != null) {
                schemaParser = schemaRepository.getSchemaParser(targetNamespace);
            }
        
            PaletteTransferObject dragObject =nxVisualEditor._obnonorXmlEditor.getPaletteView().getTransferObject();
            org.w3c.dom.Document doc =  XmlParser.createEmptyDocument();
            org.w3c.dom.Element w3c_element = NodeUtil.getW3cElementFromObnonorElement(doc, element);
        
            DesignerDropContext context = new DesignerDropContext(w3c_element);
            context.setProject(project);
            context.setDesigner(designer);
            context.setObnonorClientComposite(_nxClientComposite);
            context.setSchemaParser(schemaParser);
            context.setTargetTagName(targetTagName);
            context.setTargetNamespaceUri(targetNamespace);
        
            validated = dragObject.validateDrop(context);
        	
        	return validated;
        }
        
        protected boolean validateLocalDrop(boolean fileListFlavor){
        	boolean validated=false;
        	
        	// the selection transfer object contains info about the object being dragged,
		    // it is null if the style sheet file is dragged from Eclipse.
		    // so the validation will be based on the data in the selection object
        	ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
            if (selection != null && selection instanceof IStructuredSelection){
            	Object sourceObj = ((IStructuredSelection)selection).getFirstElement();
            
            	if (fileListFlavor){
            	    if (sourceObj instanceof IMember || sourceObj instanceof IFile || sourceObj instanceof ICompilationUnit){
            	    	validated = true;
            	    }
            	} 
            	else /* if the element model is dragged and dropped then it is UI_REARRANGE */{
            		if (!(sourceObj instanceof ElementModel)){
            			if (sourceObj instanceof IConnectionProfile){
	            			// A connection profile is accepted only when its connection state is
	            			// not 0.
	            			if (((IConnectionProfile)sourceObj).getConnectionState() != 0){
	            				validated = true;
	            			}
	            		}else{
	            			validated = true;
	            		}
            		}
            	}
        	}
            return validated;
        }
    	
    	/**
    	 * Process the drop on the VisualEditor
    	 * 
    	 * @param event The DropTargetDropEvent
    	 * @param screenElement The target element
    	 * @param targetIndex The index at which the new elements are inserted
    	 * @param attributeName Name of an attribute to set on the created elements, or null
    	 * @param attributeValue Value of that attribute
    	 */
    	public boolean processDrop( DropTargetDropEvent event, 
    								Element screenElement,
    								int targetIndex,
    	                            String attributeName,
    	                            String attributeValue){
    		
            Designer designer = nxVisualEditor.getWorkspace().getDesigner();
            
    		ElementModel elementModel = designer.getElementModelByScreenElement(screenElement);    

    		// A drop on the desktop pane or on an unknown element goes to the visual element
    		// model.
    		if (elementModel == designer.getDesktopPaneElementModel() || elementModel == null)
    			elementModel = designer.getVisualElementModel();

    		final ElementModel editMode = elementModel;
    	    
            boolean updatePanel = false;
            
            if(PaletteView._bPaletteDragging) {
                PaletteTransferObject dragObject = nxVisualEditor._obnonorXmlEditor.getPaletteView().getTransferObject();
                DesignerDropContext context = new DesignerDropContext(elementModel.getFileElement());
                context.setProject(nxVisualEditor.getFile().getProject());
                context.setDesigner(designer);
                context.setObnonorClientComposite(_nxClientComposite);
                            
                boolean currentTrapState = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
                // Everything the palette object creates is grouped into one undo step.
                designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
                
                dragObject.drop(context);
                Vector newElements = context.getCreatedElements();
                
                
                if (newElements != null){
                	// The optional attribute is set on each created element model before the
                	// models are inserted.
                	if(attributeName != null)
                	{
              			int i = 0;
              			for (i = 0; i<newElements.size(); i++)
              			{
              				if (newElements.elementAt(i) instanceof ElementModel)
              				{
			                	ElementModel em = (ElementModel) newElements.elementAt(i);
			                	if(em!= null)
			                	{
			                		em.setAttribute(attributeName, attributeValue);
			                	}
              				}
                		}
                	}
                	
                	DropToolBarUtil.removeStyleAttribute(elementModel, newElements); //toolbar issues	
                	if (LayoutHandler.isCardLayout(editMode, true)){
                		DropCardPaneUtil.addCardName(editMode, newElements, designer.getUiSyntax() == UISyntaxType.NXML);
                	}
                		
                	// Inserts the models and nodes at targetIndex. Returns true when the panel
                	// needs an update, which is also the case when no screen components were
                	// produced and the selection was cleared.
                	Vector screenComponents = getScreenElements(designer, elementModel, newElements, targetIndex);
                    if (!screenComponents.isEmpty()){
                        updatePanel = designer.getClientSession().getDisplayService().getVisualEditor().processCreatedComponents(screenComponents);
                    }else{
                        designer.getClientSession().getDisplayService().getVisualEditor().clearSelection();
                        designer.clearSelection();
                        updatePanel = true;
                    }
                }
                designer.getUndoRedoAction().setMultipleUndoRedoTrap(currentTrapState);
            } else /* LOCAL DROP */{
            	
            	// A file list drop of Java or file items, or any drop without a file list, is
            	// handed to the selection drop extensions later on the UI thread. A file list drop
            	// of any other item does nothing.
            	boolean fileListFlavor = event.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            	/* ISelection
    	         (Retrieves the current selection in shared dynamic effect that 
    	         provides data transfers within a single Eclipse workbench)
    	         */
            	ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();  
            	if (fileListFlavor && selection instanceof IStructuredSelection){
            	    Object sourceObj = ((IStructuredSelection)selection).getFirstElement();
            
            	    if (sourceObj instanceof IMember || sourceObj instanceof IFile || sourceObj instanceof ICompilationUnit){
            	        Display.getDefault().asyncExec(new Runnable(){
                    		public void run(){
                    			selectionDropContributions(editMode, selection);
		            		}
                    	});
            	    }
            	} 
            	else /* if the element model is dragged and dropped then it is UI_REARRANGE */{
            		Display.getDefault().asyncExec(new Runnable(){
                		public void run(){
                			selectionDropContributions(editMode, selection);
		            	}
            		});
            		
            	}
            }
            
            Display.getDefault().asyncExec(new Runnable(){
        		public void run(){
        			// Focus goes back to the composite after every drop.
        			setFocus();
        		}
        	});
            
            return updatePanel;
    	}

        /**
         * This method will process any drop contributions on the selection when DEFAULT Drop Action is done.
         * @param em The target element model
         * @param selection The dropped selection
         */
        public void selectionDropContributions(ElementModel em, ISelection selection){
                // Every registered extension receives the drop in turn. One that fails to load is
                // logged, and the rest still run.
                IConfigurationElement[] members = Platform.getExtensionRegistry().getConfigurationElementsFor("com.obnonor.designer.VisualEditorSelectionDrop");
                for(int i=0; i<members.length; i++){
                    ISelectionDropHandler selectionDropHandler;
                    try {
                    	selectionDropHandler = (ISelectionDropHandler)members[i].createExecutableExtension("class");
                    	selectionDropHandler.drop(em, selection); 
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }                 
                }
        }
        
        private Vector<Element> getScreenElements(Designer designer, ElementModel elementModel, Vector newElements, int targetIndex){
        	Vector screenComponents = new Vector();
        	
        	// The sibling before which plain nodes are inserted is fixed before the loop. Element
        	// models are instead inserted at targetIndex, which is increased after each one, so
        	// they keep their order.
        	org.w3c.dom.Element insertBeforeElement = elementModel.getChildFileElementAt(targetIndex);
           
        	// Update the designer and UI doc with elements
            for (int i=0; i < newElements.size(); i++)
            {
                Object newElement = newElements.elementAt(i);
                    
                if (newElement instanceof ElementModel)
                {
            	    ElementModel em = (ElementModel) newElements.elementAt(i);
                    elementModel.insertChildAt(em,targetIndex, true);
                    designer.fireElementAdded(em, elementModel);
                    targetIndex++;
                    
                    if(em.getScreenElement() != null) 
                    {
                        screenComponents.addElement(em.getScreenElement());
                    }
                }
            
                else if (newElement instanceof org.w3c.dom.Node) 
                {
                    Node newNode = (org.w3c.dom.Node)newElement;
                    org.w3c.dom.Element parent = elementModel.getFileElement();
                    
                    if ( newNode != null && parent != null )
                    {
                        // A node that belongs to another document is imported deeply first, since
                        // DOM insertion needs the parent's document.
                        if ( parent.getOwnerDocument() != newNode.getOwnerDocument() )
                        {
                            newNode = parent.getOwnerDocument().importNode(newNode,true);
                        }

                        elementModel.insertNodeBefore(newNode,insertBeforeElement);

                        designer.fireNodeAdded(newNode, elementModel);
                    }
                }
            } 
            return screenComponents;
        }
    }

}

/*
 * Base class for the nodes of an outline tree, each wrapping one ElementModel and its parent node.
 * Subclasses supply the children, while this class supplies the label, a lazily cached image, a
 * property-source adapter and the right-click menu. testAttribute answers Eclipse action-filter
 * queries about the element, and getContextMenu also calls it to decide whether to offer the
 * layout action. getContextMenu reads the element's schema through the project's schema repository
 * to build an Insert/Replace submenu, using getValidSingltonChildren for singleton content and the
 * static insertActions map for lookups. The paste action is shared by every node, so each menu
 * build resets its point.
 */
package com.obnonor.designer.outline;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.VersionExpr;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.SchemaParser.ComponentClassDescriptor;
import com.obnonor.common.xml.SchemaParser.ComponentContentDescriptor;
import com.obnonor.designer.actions.InsertAction;
import com.obnonor.designer.actions.ObnonorContentOutlineActions;
import com.obnonor.designer.actions.ReplaceAction;
import com.obnonor.designer.actions.SingletonInsertAction;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.properties.NxPropertySource;
import com.obnonor.designer.utils.InsertActionFilter;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.macro.actions.EditMacroAction;
import com.obnonor.visualeditor.actions.MenuEnableUtil;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDElementDeclaration;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements IActionFilter so that menu contributions can be enabled by the testAttribute checks
 * on the wrapped element.
 */
public abstract class ContentOutlineObject extends PlatformObject implements IActionFilter
{

	/**
	 * Parent node in the tree, returned by getParent; null for a top-level node. It is public so
	 * subclasses can assign it directly, because the no-argument constructor leaves it unset.
	 */
	public ContentOutlineObject		_parent = null;
	/**
	 * Element shown by this node. It may be null, and most methods then answer false, null or an
	 * empty string instead of touching it.
	 */
	public ElementModel	 			_element = null;
	/**
	 * Filled by the first getImage call that finds an image; once set, it is returned without
	 * recomputing.
	 */
	private Image         		 	_image = null;
	/**
	 * Static, so it is evaluated once when the class is first initialized and holds, for every
	 * node, whichever editor was active at that moment.
	 */
	protected static ObnonorXmlEditor	obnonorXmlEditor = ObnonorVisualEditor.getActiveEditor();
	/**
	 * Comma-separated tag names passed as the value of a tagname test in getContextMenu; an
	 * element whose local name is one of them gets the layout action. No spaces may follow the
	 * commas, because testAttribute does not trim its tokens.
	 */
	private String					layouts = 	"panel,layoutmanager,xul,borderLayout,boxLayout,cardLayout,flowLayout,freeLayout,gridLayout," +
												"borderPane,cardPane,freePane,gridPane,horizontalBoxPane,horizontalFlowPane,verticalBoxPane,verticalFlowPane";
												
	/**
	 * Shared by all nodes and keyed by the target namespace followed directly by the element name;
	 * getContextMenu builds a fresh action whenever a key has no entry.
	 */
	protected static Map<String,InsertAction> insertActions = new HashMap<String,InsertAction>();


	/**
	 * Leaves both fields null; subclasses that use this constructor assign _parent and _element
	 * themselves.
	 */
	public ContentOutlineObject()
	{
	}

	/**
	 * Creates an outline object for the given element.
	 * @param parent the parent outline object
	 * @param element the element shown by this object
	 */
	public ContentOutlineObject(ContentOutlineObject parent, ElementModel element)
	{
		_parent = parent;
		_element = element;
	}

	/**
	 * @see IActionFilter#testAttribute(Object, String, String)
	 */
	public boolean testAttribute(Object target, String name,
					String value) 
	{
		// Any attribute name not handled below, and any branch that finds no match or no element,
		// falls through to false.
		boolean result = false;
		if (name.equals("tagname"))
		{
			if (_element != null)
			{
				// The value is a comma-separated list matched exactly against the local name. For
				// example, value "panel,xul" with element xul gives true, while "panel, xul" gives
				// false because the token " xul" keeps its leading space.
				StringTokenizer tok = new StringTokenizer(value,",");
				String tagName = _element.getLocalName();
				while (tok.hasMoreTokens())
				{
					String element = tok.nextToken();
					if (tagName.equals(element))
					{
						result = true;
						break;
					}
				}
			}
		} else if (name.equals("databound"))
		{
			if (_element != null)
			{
				// The databound and iteratorchild tests ignore the value and simply report the
				// element's own flag.
				result = _element.getDataBound();
			}
		} else if (name.equals("iteratorchild"))
		{
			if (_element != null)
			{
				result = _element.hasIteratorChild();
			}
		} else if (name.equals("projectNature"))
		{
			try
			{
				// True only when the designer has a project and that project has the nature whose
				// id is the value; a CoreException from hasNature is printed and counts as false.
				if(_element.getDesigner().getProject()==null||!_element.getDesigner().getProject().hasNature(value))
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			catch(CoreException ce)
			{
				ce.printStackTrace();
				return false;
			}
			
		} else if (name.equals("platformVersion")) 
		{
			if (_element != null) {
				// The value is a version expression evaluated against the project's platform
				// version. With no project settings the answer is false, and a CoreException while
				// parsing is printed and falls through to false.
				ObnonorProjectSettings settings = ObnonorProjectSettings
						.getInstance(this._element.getDesigner().getProject());
				if (settings == null)
					return false;
				
				String version = settings.getProjectPlatformVersion();
				try {
					VersionExpr expr = new VersionExpr(value);
					if (expr.evaluate(version))
						return true;
					else
						return false;

				} catch (CoreException e) {					
					e.printStackTrace();
				}

			}

		} else if (name.equals("specialCase")) {
			if (_element != null) {
				// Uses the same comma-separated list as the tagname test, but splits it with a
				// regular expression and matches against getTagName instead of the local name.
				String[] elements = value.split("[,]");
				for (String element : elements)
				{
					if (_element.getTagName().equals(element))
					{
						return true;
					}
				}
				
			}
		} else if (name.equals("namespace")) {
			if (_element != null) {
				// True when the element's namespace URI is one of the comma-separated values,
				// except that the designer's root element always gives false; an element with no
				// namespace URI gives false.
				String namespace = _element.getNamespaceUri();
				if (namespace != null) {
					String[] elements = value.split("[,]");
				
					for (String element : elements)
					{
						if (namespace.equals(element)) {
							if(_element == _element.getDesigner().getRootElement()){
								return false;
				
							} else{
								return true;
							}
						}
					}
				
				}
			}
		}

		return(result);
	}

	/**
	 * Tests to see if the current element has a child element with a tagname of "tag".
	 * 
	 * @param tag
	 *            the child's tagname to check for.
	 * 
	 * @return true if the child is found, false otherwise.
	 */
	public boolean hasChildTag(String tag)
	{
		// Compares each direct child's tag name with tag; grandchildren are not searched, and a
		// null element or no match gives false.
		if (_element != null)
		{
			for (int i = 0; i < _element.getChildren().size(); i++)
			{
				if (_element.getChildAt(i).getTagName().equals(tag))
                {
					return true;
                }
			}
		}
		else
		{
			return false;
		}

		return false;
	}

	/**
	 * Get the children of this object.
	 * @return the children of this object.
	 * @param configuration configuration
	 */
	public abstract Object[] getChildren(Hashtable configuration);

	/**
	 * {@inheritDoc}
	 */
	public Object getParent()
	{
		// Returns the parent field, so a null result marks a top-level node.
		return _parent;
	}

	/**
	 * Returns true if this object has children.
	 * @return true if this object has children.
	 */
	public abstract boolean hasChildren();

	/**
	 * Returns the number of children for this object.
	 * @return the number of children for this object.
	 */
	public abstract int getChildrenCount();

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewerIn, Object oldInputIn, Object newInputIn)
	{
		// No-op: a new viewer input leaves this node unchanged.
		;
	}

	/**
	 * Get all children of this object.
	 * @return all children of this object.
	 * @param configuration configuration
	 */
	public Object[] getElements(Hashtable configuration)
	{
		// Top-level elements are the same as the children for the given configuration, so
		// subclasses only need to implement getChildren.
		return(getChildren(configuration));
	}
	
	/**
	 * Create a list of objects for a popup menu.
	 * @param isRootElement true if the element is a root element.
	 * @param point point of mouse click.
	 * @return list of objects for a popup menu.
	 */
	public Vector getContextMenu(boolean isRootElement, Point point)
	{
		// Items are collected in menu order: clipboard actions, navigation, edit actions,
		// ordering, macro actions, the Insert/Replace submenu, wizards, and finally the additions
		// marker. With a null element, only that marker is returned.
		Vector result = new Vector();

		if (_element != null)
		{
			String localName = _element.getLocalName();
			String namespace = _element.getNamespaceUri();
			SchemaParser schemaParser = null;
			// The schema parser comes from the project's repository for the element's namespace.
			// It stays null when there is no repository or no parser for that namespace, and the
			// insert submenu and the text and name actions are then left out.
			IProject project = _element.getDesigner().getProject();

			SchemaRepository repository = SchemaManager.getSchemaRepository(project);
			
			if(repository!=null)
			{
				schemaParser = repository.getSchemaParser(namespace);
			}

			result.addElement(new Separator());
			result.addElement(ObnonorXmlEditorContributor._cutAction);
			result.addElement(ObnonorXmlEditorContributor._copyAction);
			// The paste action is one static instance shared by all nodes, so every menu build
			// sets its point to this node's click position.
			ObnonorXmlEditorContributor._pasteAction.setPoint(point);
			result.addElement(ObnonorXmlEditorContributor._pasteAction);
			result.addElement(ObnonorXmlEditorContributor._deleteAction);
			result.addElement(new Separator("editMenus"));
			
			// Root elements get no visual-root action, and the action is also left out when the
			// contributor has it disabled.
			if (!isRootElement)
			{
				if (ObnonorXmlEditorContributor._visualRootAction.getEnabled())
                {
					result.addElement(ObnonorXmlEditorContributor._visualRootAction);
                }
			}

			result.addElement(new Separator("textAndIDMenus"));

			// Unlike the text and name actions below, which need a parser, the ID action also
			// appears when no schema parser was found.
			if (schemaParser == null || schemaParser.containsAttribute(localName,"id") || ScreenDuplicator.isAjaxSpecificElement(_element) ||
					ScreenDuplicator.isAjaxPlugin(schemaParser, _element) || ScreenDuplicator.isJavaPlugin(schemaParser, _element) )
			{
				result.addElement(ObnonorXmlEditorContributor._editIDAction);
			}

			if (schemaParser != null && (schemaParser.containsAttribute(localName,"text") || (MenuEnableUtil.canEditText(_element) || ScreenDuplicator.isAjaxSpecificElement(_element) ||
				ScreenDuplicator.isAjaxPlugin(schemaParser, _element))))
			{
				result.addElement(ObnonorXmlEditorContributor._editTextAction);
			}
			
			if (schemaParser != null && (schemaParser.containsAttribute(localName,"name") || ScreenDuplicator.isAjaxSpecificElement(_element) ||
				ScreenDuplicator.isAjaxPlugin(schemaParser, _element)))
			{
				result.addElement(ObnonorXmlEditorContributor._editNameAction);
			}
			
			result.addElement(ObnonorXmlEditorContributor._editSourceAction);
			result.addElement(new Separator());
			result.addElement(ObnonorXmlEditorContributor._moveUpAction);
			result.addElement(ObnonorXmlEditorContributor._moveDownAction);
			
			// macros
			result.addElement(new Separator("macroMenus"));
			// A macro element edits itself, while its children modifications, macroCall and
			// execute edit their parent macro instead.
			if ("macro".equals(localName))
			{
				result.addElement(new EditMacroAction(_element));
			}

			// the children "modifications", "macroCall" and "execute" of a macro edit their parent macro
			if (_element.getParentElement() != null && "macro".equals(_element.getParentElement().getLocalName()))
			{
				if ("modifications".equals(localName))
				{
					result.addElement(new EditMacroAction(_element.getParentElement()));
				}
				if ("macroCall".equals(localName))
				{
					result.addElement(new EditMacroAction(_element.getParentElement()));
				}
				if ("execute".equals(localName))
				{
					result.addElement(new EditMacroAction(_element.getParentElement()));
				}
			}

			if (schemaParser != null)
			{
				if (!isRootElement)
				{
					String tag = localName;
	
					// A column inside a gridTable or another column is looked up in the schema as
					// gridColumn, so it is offered gridColumn's child types; the component
					// descriptor below still uses the local name.
					if (localName.equals("column"))
					{
						String tagName = _element.getParentElement().getLocalName();
						if ("gridTable".equals(tagName) || "column".equals(tagName))
						{
							tag = "gridColumn";
						}
					}

					Vector children = schemaParser.getChildElementTypes(tag);
					ComponentClassDescriptor component =
						schemaParser.getComponentClassDescriptor(schemaParser.getComplexType(tag), localName);

					if(component!=null)
					{
						// Maps each insertable child declaration to the name of the singleton
						// content that holds it.
						Map<XSDElementDeclaration,String> singletonChildren = getValidSingltonChildren(schemaParser, component);
		
						// The Insert/Replace submenu is only added when there is at least one
						// child type or singleton child to offer.
						if((children.size()>0)||(singletonChildren.size()>0))
						{
							IMenuManager insertMenu = new MenuManager("Insert/Replace...","insert.popUpMenu"); //$NON-NLS-1$
							insertMenu.add(new Separator("additions")); //$NON-NLS-1$
							result.add(insertMenu);
		
							insertMenu.add(ObnonorContentOutlineActions._addXIncludeAction);
		
							IContributionItem menuItem = null;
		
							// Singleton children come first, each as a SingletonInsertAction built
							// from the descriptor of the content that holds it.
							Set<XSDElementDeclaration> keys = singletonChildren.keySet();
		
							for(XSDElementDeclaration key:keys)
							{
		
								String componentName = singletonChildren.get(key);
								ComponentContentDescriptor content = schemaParser.getComponentClassDescriptor(
									schemaParser.getComplexType(componentName), componentName).getComponentContentDescriptor(key.getName());
		
								SingletonInsertAction insertAction = new SingletonInsertAction(_element,key,
								content,componentName);
								insertMenu.add(insertAction);
							}
		
							// Items bound for a category submenu are collected here so they can be
							// sorted before being added.
							List<InsertComponentMenuItem> categoryReferences = new ArrayList<InsertComponentMenuItem>();
		
							for (Iterator iterator = children.iterator(); iterator.hasNext();)
							{
								XSDElementDeclaration element = (XSDElementDeclaration) iterator.next();
								XSDAnnotation annotation = element.getTypeDefinition().getAnnotation();
								String name = element.getName();
								namespace = element.getTargetNamespace();
								menuItem = null;
								
								InsertActionFilter insertActionFilter = InsertActionFilter.getFilter();
								// Children that the filter hides for this project and parent/child
								// pair get no menu item at all.
								if (!insertActionFilter.shouldShow(project, localName, _element.getNamespaceUri(), name, namespace))
								{
									continue;
								}
								
								String newCategory = insertActionFilter.getCategory(project, localName, _element.getNamespaceUri(), name, namespace);
								
								// A null category means the category is taken from the schema
								// annotation, an empty string keeps the child out of any submenu,
								// and any other value replaces the annotation's category. In every
								// case, a submenu is only created when the type's annotation has a
								// meta:component entry.
								if(newCategory==null || newCategory.length()>0)
								{
									if(annotation!=null)
									{
										if(annotation.getApplicationInformation()!=null)
										{
											Iterator appInfo = annotation.getApplicationInformation().iterator();
		
											while(appInfo.hasNext())
											{
												Element appElement = (Element)appInfo.next();
												Node child = appElement.getFirstChild();
		
												while(child!=null)
												{
													// Only the direct children of each appinfo element
													// are checked for meta:component.
													if("meta:component".equals(child.getNodeName()))
													{
														if(newCategory==null)
														{
															newCategory = ((Element)child).getAttribute("category");
														}
		
														// Submenus are found by id, so category Layout maps
														// to insert.Layout.popUpMenu, and every child of
														// that category shares the one submenu created the
														// first time.
														menuItem = insertMenu.find("insert."+newCategory+".popUpMenu"); //$NON-NLS-1$ //$NON-NLS-2$
														if(menuItem==null)
														{
															menuItem = new MenuManager(newCategory,"insert."+newCategory+".popUpMenu"); //$NON-NLS-1$ //$NON-NLS-2$
															((IMenuManager)menuItem).add(new Separator("additions")); //$NON-NLS-1$
															insertMenu.add(menuItem);
														}
													}
													child = child.getNextSibling();
												}
											}
										}
									}
								}
		
								// menuItem is reset for each child, so a child with no
								// category of its own goes straight into the insert menu.
								InsertAction insertAction = insertActions.get(
									namespace + "" + name);
		
								// Only a newly built action gets the click point; an action taken
								// from insertActions keeps whatever point it already had.
								if(insertAction==null)
								{
									com.obnonor.common.xml.SchemaParser.ComponentContentDescriptor content = component.getComponentContentDescriptor(name);
		
									// an existing child matching one of the singleton's choices is replaced instead of inserting a new one
		                            boolean replaceAction = false;
		                            
		                            // For a singleton content with choices, the first existing
		                            // child whose local name is one of the choices turns the item
		                            // into a ReplaceAction for that child; the inner break and the
		                            // replaceAction check stop both loops at that first match.
		                            if(content._isSingleton&&content._choices!=null&&content._choices.length>0)
		                            {
			                            if(_element.getChildren().size()>0)
			                            {
			                            	Iterator it = _element.getChildren().iterator();
			                            	while(it.hasNext())
			                            	{
			                            		ElementModel currentElement = (ElementModel)it.next();
			                            		String tagName = currentElement.getLocalName();
			                            		for(int i = 0; i < content._choices.length; i++)
			                            		{
			                            			String choice = content._choices[i];
			                            			if(tagName.equals(choice))
			                            			{
			                            				replaceAction = true;
                                                        insertAction = new ReplaceAction(_element,currentElement,element,content);
                                                        break;
			                            			}
			                            		}
			                            		if(replaceAction)
			                            		{
			                            			break;
			                            		}
			                            	}
			                            }
		                            }
                                     if(!replaceAction)
                                     {
                                    	 // For a splitPane with no namespace, horizontal
                                    	 // orientation hides the top and bottom children, and any
                                    	 // other orientation, including none, hides left and
                                    	 // right; continue skips the child entirely. For example,
                                    	 // orientation vertical offers top and bottom but not left
                                    	 // or right.
                                    	 if("splitPane".equals(localName) && _element.getNamespaceUri()==null) {
                                    	 if("horizontal".equals(_element.getAttribute("orientation"))) {
                                        	 if("top".equals(name)||"bottom".equals(name)) {
                                        		 continue;
                                        	 }
                                    	 }else {
                                    		 if("left".equals(name)||"right".equals(name)) {
                                    			 continue;
                                    		 }
                                    	 }
                                     }
		                             insertAction = new InsertAction(_element, element, content);
                                     }
		                             insertAction.setPoint(point);
		
		
								}
		
		
								// Items without a category go straight into the Insert/Replace
								// submenu in schema order, after the singleton actions.
								if(menuItem!=null)
								{
									categoryReferences.add(new InsertComponentMenuItem(menuItem,insertAction));
								}
								else
								{
									insertMenu.add(insertAction);
								}
							}
		
							// Submenus were already placed in the insert menu in the order they
							// were first met, so sorting only orders the items inside each
							// submenu, alphabetically by action text.
							Collections.sort(categoryReferences);
		
							for(InsertComponentMenuItem insertComponentMenuItem:categoryReferences)
							{
								((IMenuManager)insertComponentMenuItem.getCategoryMenu()).add(insertComponentMenuItem.getNewInsertAction());
							}
						}
					}
				}
			}

			result.addElement(new Separator("objectadditions")); //$NON-NLS-1$
			result.addElement(new GroupMarker("objectadditions")); //$NON-NLS-1$
			result.addElement(new Separator());

			try {
				// The form wizard is offered only when the project has neither of the two natures;
				// a CoreException from hasNature is printed and the wizard is left out.
				if(project!=null&&
						(!(project.hasNature("com.obnonor.arex.ObnonorArexProject")||
								project.hasNature("com.obnonor.arex.AjaxToolkitNature")))
				)
				{
					result.addElement(ObnonorXmlEditorContributor._formWizardAction);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
			
			
			// Reuses the tagname test against the layouts list, so a node whose local name is
			// gridPane gets the layout action unless it is the root.
			if(testAttribute(null, "tagname",layouts) && !isRootElement)
			{
				result.add(ObnonorXmlEditorContributor._layoutAction);
			}
			
			if(!isRootElement)
			{
				// Non-root elements get the event wizard when EventHelper reports that they can
				// carry an event handler.
				if(EventHelper.canHaveEventHandler(_element)) 
				{
					result.add(ObnonorXmlEditorContributor._eventWizardAction);
				}
			}
		}

		// The additions marker is always last, even for a node without an element, so contributed
		// actions land after the built-in ones.
		result.addElement(new GroupMarker("additions")); //$NON-NLS-1$

		return result;
	}



	/**
	 * Collects the children that can be inserted into the singleton contents of the component.
	 * @param schemaParser parser of the element's schema
	 * @param component descriptor of the element's component
	 * @return the insertable children mapped to the name of their singleton content
	 */
	private Map<XSDElementDeclaration,String> getValidSingltonChildren(SchemaParser schemaParser, ComponentClassDescriptor component)
	{
		// Keys are child declarations and values are singleton content names; because this is a
		// HashMap, callers see the entries in no particular order.
		Map<XSDElementDeclaration,String> children = new HashMap<XSDElementDeclaration,String>();

		Iterator contents = component._contents.iterator();
		while (contents.hasNext())
		{
			ComponentContentDescriptor content = (ComponentContentDescriptor)contents.next();

			// Only singleton contents are considered; other contents contribute nothing.
			if(content._isSingleton)
			{
				boolean hasChild = false;
				ElementModel currentElement = null;

				// check if the element is already there. If it is we don't need to check the existence of other singletons.
				Vector elements = this._element.getChildren();
				
				// When the element already has children, a singleton content with no existing
				// child of that name is skipped; when the element has no children, every singleton
				// content is examined.
				if(elements!=null&&elements.size()>0)
				{
					Iterator iter = elements.iterator();
					while(iter.hasNext())
					{
						ElementModel child = (ElementModel)iter.next();
	
						// There is no break here, so currentElement ends up as the last matching
						// child.
						if(content.getName().equals(child.getLocalName()))
						{
							hasChild = true;
							currentElement = child;
						}
					}
	
					if(!hasChild)
					{
						continue;
					}
				}

				String singletonComponent = content.getName();
				Vector subContent = schemaParser.getChildElementTypes(singletonComponent);
				ComponentClassDescriptor subComponent =
					schemaParser.getComponentClassDescriptor(schemaParser.getComplexType(singletonComponent), singletonComponent);


				for (int i=0; i<subContent.size(); ++i)  // for all possible children components.
				{
					XSDElementDeclaration data = (XSDElementDeclaration)subContent.get(i);

					// For an existing singleton child, a type is dropped when its own singleton
					// choices are already filled by one of that child's children. For example, if
					// type Y has choices {X} and the existing child already contains an X, Y is
					// not offered.
					if(currentElement!=null)  // check what elements are already a part of the current child.
					{
                        ComponentContentDescriptor singleton = subComponent.getComponentContentDescriptor(data.getName());
                        elements = currentElement.getChildren();

                        if(singleton._isSingleton&&singleton._choices!=null&&singleton._choices.length>0
                                 &&elements!=null&&elements.size()>0)
                        {
                        	boolean found = false;

                        	Iterator iter = elements.iterator();
                            while(iter.hasNext())
                            {
                                ElementModel child = (ElementModel)iter.next();

                                String tagName = child.getLocalName();

                                for(String choiceName:singleton._choices)
                                {
                                     if(tagName.equals(choiceName))
                                     {
                                    	 found = true;
                                    	 break;
                                     }
                                }
                            }

                            if(found)
                            {
                                continue;   // don't add this to the list
                            }
                        }
					}


					boolean add = true;

					// A type that can also be reached through any other content of the component
					// is dropped, comparing by name and by target namespace, with a null namespace
					// matching only null.
					Iterator loop = component._contents.iterator();
					while (loop.hasNext())
					{
						ComponentContentDescriptor componentContent = (ComponentContentDescriptor)loop.next();

						if(componentContent==content)
						{
							continue;
						}

						// check to see if any other component content contains the current singleton -
						// if it does, don't add the singleton.

						Vector singletonContent = schemaParser.getChildElementTypes(componentContent.getName());
						Iterator singletonIterator = singletonContent.iterator();

						boolean found = false;

						while(singletonIterator.hasNext())
						{
                              XSDElementDeclaration element = (XSDElementDeclaration)singletonIterator.next();

                              if(element.getName().equals(data.getName())&&
                            		  (element.getTargetNamespace()==null
                            				  ? data.getTargetNamespace()==null
                            				  : element.getTargetNamespace().equals(data.getTargetNamespace())))
                              {
                            	  found = true;
                            	  break;
                              } 
						}

						if(found)
						{
							add = false;
							break;
						}
					}

					if(add)
					{
						children.put(data, content.getName());
					}
				}

				// Once an existing singleton child has been handled, later contents are not
				// checked, so at most one existing singleton's types are returned.
				if(hasChild)
				{
					break;
				}

			}
		}

		return children;
	}
	
	/**
	 * Returns the image for this element
	 * @return
	 */
	public Image getImage()
	{
		// A tag image is tried first and the plugin image second. With a null element nothing is
		// cached and null is returned, so the lookup is tried again on the next call.
		if(_image == null)
		{
			if(_element != null)
			{
				_image = ObnonorImages.createTagImage(_element.getLocalName());
				if(_image == null)
				{
					_image = getPluginImage();
				}
			}
		}
		else
		{
			return _image;
		}
		
		return _image;
	}
	
	/**
	 * Returns image for a plugin element 
	 * If the element is a custom element, the tag mappings of the plugin manifest are searched for a tag
	 * with the matching name.  If a tag is found and its studio icon has been set
	 * then the custom icon image is used.
	 * @return image for a plugin element.
	 */
	public Image getPluginImage()
	{
		Image image = null;
		IFile studjar = null;
		// Assumes the element is non-null; a project without settings gets the generic plugin image.
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(_element.getDesigner().getProject());
		if(projectSettings == null)
		{
			return ObnonorImages._pluginImage;
		}
		// The plugin jar is looked up in the project's plugin folder by the element's namespace
		// URI; if there is no jar, the generic plugin image is used.
		studjar = (IFile) PluginInfo.getNamespacePluginJarResource(projectSettings.getPluginFolder(),_element.getNamespaceUri());
		
		if(studjar==null)
		{
			image = ObnonorImages._pluginImage;
		}
		else
		{
			String name = null;
			String studJarRawPath = studjar.getRawLocation().toOSString();
			String iconName = null;
			try
			{
				// The first tag mapping whose name equals the element's local name supplies the
				// studio icon name. An IOException while reading the manifest is printed and
				// leaves the name null, which gives the generic image.
				Vector mappings = PluginManifestParser.getMappings(PluginInfo.getPluginManifestDocument(studJarRawPath));
				Element mapping;
				for (int i=0; i < mappings.size(); i++) 
				{
					mapping = (Element)mappings.elementAt(i);
					name =  PluginManifestParser.getTagMappingName(mapping);
					if (_element.getLocalName().equals(name))
					{
						iconName =  PluginManifestParser.getTagMappingStudioIcon(mapping);						
						break;
					}
				}
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}

			if (iconName != null)
			{
				/* retrieve the icon image from the studjar */
				image = PluginInfo.getPluginTagImage(studJarRawPath, iconName);
			}
			else
			{
				/* use the generic plugin image */
				image = ObnonorImages._pluginImage;
			}
		}
		
		return image;
	}

	/**
	 * Returns the name of the element which is used as the tree label
	 * @return
	 */
	public String getText()
	{
		// Without an element the label is empty, which also keeps getElementLabel from being
		// called on null.
		if(_element != null)
		{
			return getElementLabel();
		}
		
		return "";
	}
	
	/**
	 * Returns the label for the content outline element
     * @return
	 */
	public String getElementLabel()
	{
		// Needs a non-null element; getText checks this before calling.
		return _element.getElementLabel();
	}

	/**
	 * get this content outline object's element.
	 * @return this content outline object's element.
	 */
	public ElementModel getElement()
	{
		return this._element;
	}

	
	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapterClass) 
	{
		// A new property source is created on each request; other adapter types go to
		// PlatformObject's default lookup.
		if (adapterClass == IPropertySource.class) {
			return new NxPropertySource(this._element);
		}
		return super.getAdapter(adapterClass);
	}
	
	/**
	 * Helper class to organize insert menu items
	 */
	private class InsertComponentMenuItem implements Comparable<InsertComponentMenuItem>
	{

		/**
		 * The submenu the action goes into; compareTo compares it by identity.
		 */
		private IContributionItem categoryMenu = null;
		private InsertAction newInsertAction = null;


		public InsertComponentMenuItem(IContributionItem categoryMenuP, InsertAction newInsertActionP)
		{
			categoryMenu = categoryMenuP;
			newInsertAction = newInsertActionP;
		}

		/**
		 * Items in the same submenu are ordered by action text and items in different submenus by
		 * submenu id, so sorting groups the items by category.
		 */
		public int compareTo(InsertComponentMenuItem o) 
		{
			int result = -1;

			// if the items belong to the same category sort alphabetically
			if(o.getCategoryMenu()==this.categoryMenu)
			{
				String otherLabel = o.getNewInsertAction().getText();
				String thisLabel = this.newInsertAction.getText();

				result = thisLabel.compareTo(otherLabel);
			}
			else  // otherwise sort the categories alphabetically
			{
				String otherLabel = o.getCategoryMenu().getId();
				String thisLabel = this.categoryMenu.getId();

				result = thisLabel.compareTo(otherLabel);
			}



			return result;
		}

		/**
		 * @return the categoryMenu
		 */
		public IContributionItem getCategoryMenu()
		{
			return categoryMenu;
		}

		/**
		 * @return the newInsertAction
		 */
		public InsertAction getNewInsertAction()
		{
			return newInsertAction;
		}




	}





}

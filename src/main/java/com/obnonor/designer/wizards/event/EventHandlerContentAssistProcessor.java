/*
 * Supplies content-assist proposals for an SWT Text field in the event wizard, choosing what to
 * offer from the field's current contents. The constructor loads extension-point contributors and
 * then fills three caches that every later request shares: default prefixes and service names,
 * macros parsed from project files, and mco entries gathered from the editor model and from the
 * project's other files. computeCompletionProposals inspects the text and sends it to the default,
 * macro, mco, built-in service or contributor branch. Each proposal class's apply method rebuilds
 * its replacement from the field's live text.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.JavaElement;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventHandlerContentAssistProcessor implements
		ISubjectControlContentAssistProcessor {
	/**
	 * Extension point whose registered elements supply extra prefixes, service prefixes and
	 * proposals through AbstractEventWizardContentAssistProcessorContributor instances.
	 */
	private static final String CONTRIBUTOR_EXTENSION_POINT = "com.obnonor.designer.EventWizardContentAssistProcessorContributor";
	/**
	 * computeCompletionProposals treats each of the four macro prefixes, matched exactly, as a
	 * request for macro names. getMacroName searches the text only for the fourth form and then
	 * the second.
	 */
	protected final String MACRO_PREFIX1 = "macro";
	protected final String MACRO_PREFIX2 = "macro:";
	protected final String MACRO_PREFIX3 = "macro:/";
	protected final String MACRO_PREFIX4 = "macro://";
	/**
	 * The mco prefixes play the same roles as the macro prefixes, for mco ids instead of macro
	 * names.
	 */
	protected final String MCO_PREFIX1 = "mco";
	protected final String MCO_PREFIX2 = "mco:";
	protected final String MCO_PREFIX3 = "mco:/";
	protected final String MCO_PREFIX4 = "mco://";
	protected Text                                             text;
	protected EventModel                                       model;
	/**
	 * Holds the sorted prefixes followed by the sorted service names. It is built once in the
	 * constructor and is offered only when the field is empty.
	 */
	protected java.util.Vector<String>                         defaults  = new java.util.Vector<String>();
	/**
	 * Macros are reloaded from disk on every request made on a bare macro prefix, so this cache
	 * can change between calls.
	 */
	protected java.util.Vector<Macro>                          macros    = new java.util.Vector<Macro>();
	/**
	 * Rebuilt on every request made on a bare mco prefix. getMcoName and getMcoMethodProposals
	 * read it between rebuilds.
	 */
	protected java.util.Vector<MCO>                            mcos      = new java.util.Vector<MCO>();
	protected IProject                                         project;
	
	protected static final String REQUIRED_FACET_ID_ATTRIBUTE = "requiredFacetID";
	/**
	 * For Arex-nature projects an mco's src is read from this attribute instead of "src".
	 */
	protected static final String CLASS_ATTRIBUTE = "class";

	/**
	 * Kept in load order. That order decides which contributor answers first in
	 * computeCompletionProposals.
	 */
	protected AbstractEventWizardContentAssistProcessorContributor[] contributors;

	/**
	 * The order of these steps matters. project must be set before the contributors load because
	 * their filters receive that field, and contributors must exist before cacheDefaultProposals
	 * reads their prefixes.
	 */
	public EventHandlerContentAssistProcessor(Text text, EventModel model) {
		this.text = text;
		this.model = model;
		this.project = model.getProject();
		contributors = loadContentAssistProcessorContributors(text,model);
		cacheDefaultProposals();
		cacheMacros(model);
		cacheMcos(model);
	}
	
	/**
	 * Loads the contributors registered at the contributor extension point, skipping those
	 * whose filter class hides them for the current project.
	 * @param text the Text Widget that will display the proposals
	 * @param model the EventModel that includes information about the current resources
	 * @return an array of loaded AbstractEventWizardContentAssistProcessorContributor implementations
	 */
	protected AbstractEventWizardContentAssistProcessorContributor[] loadContentAssistProcessorContributors(Text text, EventModel model) {
		
		// Configuration elements are read fresh from the platform registry on each construction.
		IConfigurationElement[] configs =
            Platform.getExtensionRegistry().getConfigurationElementsFor(CONTRIBUTOR_EXTENSION_POINT);		
		try
        {
			List<IConfigurationElement> list = new ArrayList<IConfigurationElement>();
			for(IConfigurationElement element : configs)
			{

				String filterClass = element.getAttribute("filterClass");
				// Elements without a filterClass, or with a blank one, are always included.
				if (filterClass == null|| (filterClass != null && filterClass.trim().length() == 0))
				{
					list.add(element);
					continue;
				}
				// A filter object is created for each filtered element, and the element is kept
				// only if shouldShow accepts the project held in the field.
				final NxConfigElementFilter filter = ((NxConfigElementFilter)element.createExecutableExtension("filterClass"));
				if (filter.shouldShow(project)){
					list.add(element);
				}
			}
			
			AbstractEventWizardContentAssistProcessorContributor[] contributor = 
				new AbstractEventWizardContentAssistProcessorContributor[list.size()];
			for(int i = 0; i < list.size(); i++)
			{
				 // Each kept element's class is instantiated and then initialised with the same
				 // text widget and model as this processor.
				 contributor[i] = (AbstractEventWizardContentAssistProcessorContributor)
	                list.get(i).createExecutableExtension("class");
				 contributor[i].init(text,model);
			}			
			return contributor;
        }
        catch(CoreException e)
        {
            // A CoreException from any element discards every contributor, including ones already
            // built, rather than returning a partial array.
            return new AbstractEventWizardContentAssistProcessorContributor[0];
        }
	}
	
	/**
	 * Builds the list shown for an empty field. Contributor prefixes that are blank are ignored,
	 * and a contributor service prefix is ignored only when it is null.
	 */
	protected void cacheDefaultProposals() {
		defaults.removeAllElements();
		Vector<String> prefixes = new Vector<String>();
		if (contributors != null && contributors.length > 0) {
			for (int i = 0; i < contributors.length; i++) {
				String prefix = contributors[i].getPrefix();
				if (prefix != null && prefix.trim().length() > 0) {
					prefixes.add(prefix);
				}
			}
		}
		if (ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isJavaToolkitProject(project)) {
			// The javascript prefix is added only for Ajax platform or Java toolkit projects. It
			// ends with the project's tag delimiter, so with a delimiter of ':' the entry would be
			// "javascript:".
			prefixes.add(new StringBuilder("javascript").append(ObnonorProjectSettings.getTagDelimiter(project)).toString());
		}
		prefixes.add(new StringBuilder(MACRO_PREFIX1).append(ObnonorProjectSettings.getTagDelimiter(project)).toString());
		prefixes.add(new StringBuilder(MCO_PREFIX1).append(ObnonorProjectSettings.getTagDelimiter(project)).toString());
		// Must sort prefixes
		Collections.sort(prefixes);
		Vector<String> serviceNames = new Vector<String>();
		if (contributors != null && contributors.length > 0) {
			for (int i = 0; i < contributors.length; i++) {
				String servicePrefix = contributors[i].getServicePrefix();
				if (servicePrefix != null) {
					serviceNames.add(servicePrefix);
				}
			}
		}
		// These names must match the literals tested in computeCompletionProposals and
		// getSSMethodProposals, or selecting one would lead to no method proposals.
		if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
			serviceNames.add("DisplayService");
			serviceNames.add("FocusService");
			serviceNames.add("JavascriptService");
			serviceNames.add("RequestService");
			serviceNames.add("MessagingService");
			serviceNames.add("SynchronizationService");
			serviceNames.add("PrintService");
			serviceNames.add("PermissionedPrintService");
			serviceNames.add("SoundService");
			serviceNames.add("TypeConversionService");
			serviceNames.add("XPathService");
		}
		// Must sort serviceNames
		Collections.sort(serviceNames);
		defaults.addAll(prefixes);
		defaults.addAll(serviceNames);
	}
	
	/**
	 * For each project file that exists on disk, parses it as XML and records every macro:macro
	 * element that has a name attribute, together with its parameters sorted by index. An
	 * exception stops work on that file only. It is printed and the loop moves on to the next
	 * file, so macros already added from the failing file remain.
	 */
	protected void cacheMacros(EventModel model) {
		macros.removeAllElements();
		if(model != null) {
			ObnonorFileInfo[] fileInfos = ObnonorProjectInfoManager.getInstance().getInfo(project).getFileInfos();
			for(int i = 0; i < fileInfos.length; i++) {
				try {
					File f = new File(fileInfos[i].filePath());
					if(f.exists()) {
						InputStream stream = new FileInputStream(f);
						Document doc = null;
						doc = XmlParser.readWithException(stream);
						if(doc != null) {
							NodeList macroList = doc.getElementsByTagName("macro:macro");
							if(macroList != null) {
								for(int k = 0; k < macroList.getLength(); k++) {
									Node macroNode = macroList.item(k);
									Vector<MacroParm> params = getExternalMacroParams(macroNode);
									orderParameters(params);
									NamedNodeMap attributes = macroNode.getAttributes();
									if(attributes != null) {
										Node nameNode = attributes.getNamedItem("name");
										if(nameNode != null) {
											String macroName = nameNode.getNodeValue();
											// Elements without a name attribute are dropped,
											// although their parameters have already been
											// gathered.
											macros.add(new EventHandlerContentAssistProcessor.Macro(macroName,params));
										}
									}
								}
							}
						}
						stream.close();
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns a project wrapper chosen by nature. Java-platform and Java-toolkit natures come
	 * first, then the Arex and Ajax-toolkit natures. The result is null when no nature matches or
	 * when the check throws.
	 */
	protected ObnonorProject getObnonorProject(IProject project) {
	    ObnonorProject nxProject = null;
	    try {
	       	if(project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature")) {
	       		nxProject = ObnonorProject.create(project);
	       	} else if (project.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
	       		if (project instanceof ObnonorArexProject)
	       			nxProject = (ObnonorArexProject)project;
	       		else
	       			nxProject = ObnonorArexProject.createAjaxProject(project);
	       	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return(nxProject);
	}
	
	/**
	 * Gathers parameters from the macro element's own attributes first, then from every descendant
	 * in depth-first document order. orderParameters later puts them into index order.
	 */
	protected Vector<MacroParm> getExternalMacroParams(Node macroNode) {
		Vector<MacroParm> results = new Vector<MacroParm>();
		
		getExternalMacroParams(macroNode,results);
		
		getExternalMacroParams(macroNode.getChildNodes(),results);
		
		return results;
	}
	
	/**
	 * Any attribute value containing both braces yields one parameter. The digits between the
	 * first "{" and the first "}" give its index, and its name is "String " plus the attribute
	 * name; for example title="{2}" gives index 2 and name "String title". Non-numeric content
	 * throws NumberFormatException, which cacheMacros catches, abandoning the rest of that file.
	 */
	protected void getExternalMacroParams(Node node,Vector<MacroParm> results) {
		if(node != null) {
			NamedNodeMap attributes = node.getAttributes();
			if(attributes != null && attributes.getLength() > 0) {
				for(int i = 0; i < attributes.getLength(); i++) {
					Node att = attributes.item(i);
					String value = att.getNodeValue();
					if(value != null && (value.indexOf("{") != -1) && (value.indexOf("}") != -1)) {
						String number = value.substring(value.indexOf("{") + "{".length(), value.indexOf("}"));
						results.add(new EventHandlerContentAssistProcessor.MacroParm(Integer.valueOf(number).intValue(),"String " + att.getNodeName()));
					}
				}
			}
		}
	}
	
	/**
	 * Walks each node's attributes and then recurses into its children, so attributes at any depth
	 * are collected.
	 */
	protected void getExternalMacroParams(NodeList nodeList,Vector<MacroParm> results) {
		if(nodeList != null && nodeList.getLength() > 0) {
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				getExternalMacroParams(node,results);
				if(node.getChildNodes() != null && node.getChildNodes().getLength() > 0) {
					getExternalMacroParams(node.getChildNodes(),results);
				}
			}

		}
	}
	
	/**
	 * Collections.sort is stable, so parameters sharing an index keep their document order. Lists
	 * with fewer than two entries are left unchanged.
	 */
	public void orderParameters(Vector<MacroParm> params) {
		if(params != null && params.size() > 1) {
			EventHandlerContentAssistProcessor.ParameterIndexComparator comp = new ParameterIndexComparator();
			Collections.sort(params,comp);
		}
	}
	
	/**
	 * Rebuilds the cache of mco elements from the current model and from the
	 * project's other files.
	 * @param model The current EventModel
	 */
	protected void cacheMcos(EventModel model) {
		mcos.removeAllElements();
		if(model != null) {
			cacheInternalMcos(model,model.getRootModel());
			// Mcos from the current file come from the model's element tree. The current file's
			// own stored info is skipped by comparing each file path with the model file's full
			// path string.
			cacheExternalMcos(model,ObnonorProjectInfoManager.getInstance().getInfo(project).getFileInfos(),model.getFile().getFullPath().toString());
		}
	}
	
	/**
	 * Visits each child and then recurses into it, so mco elements nested at any depth are found.
	 * Java-nature projects get src plus the class methods resolved from it, Arex-nature projects
	 * get the class attribute and null methods, and projects with neither nature get null for
	 * both.
	 */
	protected void cacheInternalMcos(EventModel model, ElementModel element) {
		if(model != null && element != null) {
			java.util.Vector<ElementModel> children = element.getChildren();
			for(int i = 0; i < children.size(); i++) {
		        ElementModel childElement = children.elementAt(i);
		        if(childElement.getLocalName().equals("mco")) {
		        	try {
						String id = childElement.getAttribute("id");
						String src = null;
						Vector<Vector<String>> classMethods = null;
						
						if (project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature")) {
							src = childElement.getAttribute("src");
							classMethods = JavaElement.getClassMethods(project,src);
					    } else if (project.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
					    	src = childElement.getAttribute(CLASS_ATTRIBUTE);
					    }
						
						mcos.add(new EventHandlerContentAssistProcessor.MCO(id,src,classMethods));
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		        cacheInternalMcos(model,childElement);
			}
		}
	}
	
	/**
	 * Adds the mcos stored in every other project file's info, with the same nature-based rules as
	 * cacheInternalMcos. Only CoreException is caught for each element; other exceptions leave the
	 * method.
	 */
	protected void cacheExternalMcos(EventModel model,ObnonorFileInfo[] fileInfoList,String path) {
		if(model != null && fileInfoList != null && path != null) {
			for(int i = 0; i < fileInfoList.length; i++) {
				ObnonorFileInfo fileInfo = fileInfoList[i];
				if(!fileInfo.filePath().equals(path)) {
					java.util.List list = fileInfo.getMcos();
					for(int k = 0; k < list.size(); k++) {
						Element mco = (Element)list.get(k);
						try {
							String id = mco.getAttribute("id");
							String src = null;
							Vector<Vector<String>> classMethods = null;
						
							if (project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature")) {
								src = mco.getAttribute("src");
								classMethods = JavaElement.getClassMethods(project,src);
						    } else if (project.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
						    	src = mco.getAttribute(CLASS_ATTRIBUTE);
						    }
							
							mcos.add(new EventHandlerContentAssistProcessor.MCO(id,src,classMethods));
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Dispatch order: an empty field gives defaults; an exact macro prefix gives macro names; a
	 * known macro name gives execute(...); an exact mco prefix gives mco ids; a known mco id gives
	 * its methods; an exact service name, with or without a trailing dot, gives that service's
	 * methods; anything else goes to the contributors. Non-Text controls get null, and
	 * documentOffset is not used.
	 */
	public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl control, int documentOffset) {
		ICompletionProposal[] proposal = null;
		Control swtControl = control.getControl();
		if(swtControl != null && swtControl instanceof Text) {
			String text = ((Text)swtControl).getText();
			if(text != null && !text.equals("")) {
				if(!text.equals(MACRO_PREFIX1) && !text.equals(MACRO_PREFIX2) && !text.equals(MACRO_PREFIX3) && !text.equals(MACRO_PREFIX4)) {
					String macroName = getMacroName(text);
					// A text ending in ")" is taken as a finished call, so it falls through to the
					// later checks instead of offering the macro's method again.
					if(macroName != null && !text.endsWith(")")) {
						proposal = getMacroMethodProposal(text);
						if(proposal != null) {
							Arrays.sort(proposal,new CompletionProposalComparator());
						}
					} else {
						if(!text.equals(MCO_PREFIX1) && !text.equals(MCO_PREFIX2) && !text.equals(MCO_PREFIX3) && !text.equals(MCO_PREFIX4)) {
							String mcoName = getMcoName(text);
							if(mcoName != null && !text.endsWith(")")) {
								proposal = getMcoMethodProposals(text);
								if(proposal != null) {
									Arrays.sort(proposal,new CompletionProposalComparator());
								}
							} else {
								if(text.equals("DisplayService") || text.equals("DisplayService.") ||
									text.equals("FocusService") || text.equals("FocusService.") ||
									text.equals("JavascriptService") || text.equals("JavascriptService.") ||
									text.equals("RequestService") || text.equals("RequestService.") ||
									text.equals("MessagingService") || text.equals("MessagingService.") ||
									text.equals("SynchronizationService") || text.equals("SynchronizationService.") ||
									text.equals("PrintService") || text.equals("PrintService.") ||
									text.equals("PermissionedPrintService") || text.equals("PermissionedPrintService.") ||
									text.equals("SoundService") || text.equals("SoundService.") ||
									text.equals("TypeConversionService") || text.equals("TypeConversionService.") ||
									text.equals("XPathService") || text.equals("XPathService.")) {
									proposal = getSSMethodProposals(text);
									if(proposal != null) {
										Arrays.sort(proposal,new CompletionProposalComparator());
									}
								} 
								else 
								{
									if (null != contributors && 0 < contributors.length)
									{
										// The first contributor returning a non-empty array wins,
										// and later contributors are not asked. If none answers,
										// the result is null.
										for(int i=0;i<contributors.length;i++)
										{
											ICompletionProposal[] results = contributors[i].getProposals(text);
											if(results != null && results.length > 0)
											{
												Arrays.sort(results,new CompletionProposalComparator());
												return results;
											}
										}
									}								
									proposal = null;
								}
							}
						} else {
							// Refreshing here lets mcos added since construction appear in the
							// list of ids.
							cacheMcos(model);
							proposal = getMcoNameProposals(text);
							if(proposal != null) {
								Arrays.sort(proposal,new CompletionProposalComparator());
							}
						}
					}
				} else {
					// Macros are reparsed from disk on each request on a bare macro prefix, so
					// macros saved since construction are offered.
					cacheMacros(model);
					proposal = getMacroNameProposals(text);
					if(proposal != null) {
						Arrays.sort(proposal,new CompletionProposalComparator());
					}
				}
			} else {
				proposal = getDefaultProposals(text);
			}
		}
		return(proposal);
	}
	
	/**
	 * Each proposal replaces the whole field: it starts at offset 0, spans text.length() and
	 * leaves the cursor after the name. The result is null when defaults is empty.
	 */
	protected ICompletionProposal[] getDefaultProposals(String text) {
		ICompletionProposal[] proposal = null;
		if(defaults != null && defaults.size() > 0) {
			proposal = new ICompletionProposal[defaults.size()];
			int i = 0;
    		String name = null;
    		for(Object o : defaults){
    			name = (String)o;
    			proposal[i] = new TextCompletionProposal(name, 0, text.length(), name.length());
   				i++;
    		}
		}
		return(proposal);
	}
	
	protected String getMacroName(String text) {
		String macroName = null;
		if(macros != null && macros.size() > 0) {
			int length = MACRO_PREFIX4.length();
			int index = text.indexOf(MACRO_PREFIX4);
			if(index == -1) {
				index = text.indexOf(MACRO_PREFIX2);
				length = MACRO_PREFIX2.length();
			}
			if(index > -1) {
				int start = index + length;
				int end = text.indexOf(".");
				if(end == -1) {
					end = text.length();
				}
				// Rejects texts whose first dot falls at or before the name start, such as
				// "macro:.x", because they contain no name.
				if(start < end && end <= text.length()) {
					String parse = text.substring(start,end);
					Iterator iter = macros.iterator();
					while(iter.hasNext()) {
						Macro nextMacro = (Macro)iter.next();
					    if(nextMacro.getName() != null) {
					    	if(nextMacro.getName().equals(parse)) {
					    		macroName = parse;
					    		break;
							}
					   }
					}
				}
			}
		}
		return(macroName);
	}
	
	/**
	 * One proposal per cached macro in cache order; the caller sorts them. The result is null when
	 * no macros are cached.
	 */
	protected ICompletionProposal[] getMacroNameProposals(String text) {
		ICompletionProposal[] proposal = null;
		if(macros != null && macros.size() > 0) {
			proposal = new ICompletionProposal[macros.size()];
			int i = 0;
    		String name = null;
    		for(Object o : macros){
    			name = ((Macro)o).getName();
    			proposal[i] = new MacroCompletionProposal(name, 0, text.length(), name.length());
    			i++;
    		}
		}
		return(proposal);
	}

	/**
	 * Builds a single execute call listing the macro's parameters; for example, parameters "String
	 * title" and "String body" give "execute(String title, String body)". If the name is not
	 * found, the one-element array holds null.
	 */
	protected ICompletionProposal[] getMacroMethodProposal(String text) {
		ICompletionProposal[] proposal = new ICompletionProposal[1];
		String macroName = getMacroName(text);
		if(macroName != null) {
			String name = "execute(" + formatMacroParameters(macroName) + ")";
			proposal[0] = new MacroCompletionProposal(name, 0, text.length(), name.length());
		}
		return(proposal);
	}
	
	/**
	 * Uses the first cached macro whose name matches and joins its parameter names with ", ". The
	 * initial empty literal marks that nothing has been appended yet, and unknown names give "".
	 */
	protected String formatMacroParameters(String name) {
		String params = "";
		Macro macro = null;
		if(name != null && macros != null && macros.size() > 0) {
			Iterator iter = macros.iterator();
			while(iter.hasNext()) {
				Macro nextMacro = (Macro)iter.next();
			    if(nextMacro.getName() != null) {
			    	if(nextMacro.getName().equals(name)) {
			    		macro = nextMacro;
			    		break;
			    	}
			    }
			}
		}
		if(macro != null) {
			Vector<MacroParm> mParams = macro.getParams();
			if(mParams != null && mParams.size() > 0) {
				Iterator<MacroParm> iter = mParams.iterator();
				while(iter.hasNext()) {
					MacroParm parm = iter.next();
					if(params == "") {
						params = parm.getName();
					} else {
						params += ", " + parm.getName();
					}
				}
			}
		}
		return(params);
	}
	
	/**
	 * Same parsing as getMacroName, using the mco prefixes and matching against ids. For example,
	 * "mco:cart.add" gives start 4 and end 8, so the id is "cart".
	 */
	protected String getMcoName(String text) {
		String mcoName = null;
		if(mcos != null && mcos.size() > 0) {
			int length = MCO_PREFIX4.length();
			int index = text.indexOf(MCO_PREFIX4);
			if(index == -1) {
				index = text.indexOf(MCO_PREFIX2);
				length = MCO_PREFIX2.length();
			}
			if(index > -1) {
				int start = index + length;
				int end = text.indexOf(".");
				if(end == -1) {
					end = text.length();
				}
				if(start < end && end <= text.length()) {
					String parse = text.substring(start,end);
					Iterator iter = mcos.iterator();
					while(iter.hasNext()) {
						MCO nextMco = (MCO)iter.next();
					    if(nextMco.getId() != null) {
					    	if(nextMco.getId().equals(parse)) {
					    		mcoName = parse;
					    		break;
					    	}
					    }
					}
				}
			}
		}
		return(mcoName);
	}

	protected ICompletionProposal[] getMcoNameProposals(String text) {
		ICompletionProposal[] proposal = null;
		if(mcos != null && mcos.size() > 0) {
			proposal = new ICompletionProposal[mcos.size()];
			int i = 0;
    		for(Object o : mcos){
    			String name = ((MCO)o).getId();
    			proposal[i] = new McoCompletionProposal(name, 0, text.length(), name.length());
   				i++;
    		}
		}
		return(proposal);
	}

	/**
	 * Each method vector holds the method name at element 0, and formatMethodParameters builds its
	 * parameter list, so a method becomes "name(params)". The result is null when the id is
	 * unknown or the mco has no methods.
	 */
	protected ICompletionProposal[] getMcoMethodProposals(String text) {
		ICompletionProposal[] proposal = null;
		String mcoName = getMcoName(text);
	    if(mcoName != null) {
	    	java.util.Vector methods = getMCOMethods(mcos,mcoName);
	    	if(methods != null && methods.size() > 0) {
	    		proposal = new ICompletionProposal[methods.size()];
	    		int i = 0;
	    		for(Object o : methods){
	    			String name = (String)((java.util.Vector)o).elementAt(0);
	    			String formattedParameters = formatMethodParameters(((java.util.Vector)o));
	    			name = name + "(" + formattedParameters + ")";
	    			proposal[i] = new McoCompletionProposal(name, 0, text.length(), name.length());
	   				i++;
	    		}
	    	}
	    }
		return(proposal);
	}
	
	/**
	 * Returns the methods of the first mco whose id matches, which may be null for Arex entries,
	 * or an empty vector when nothing matches.
	 */
	protected java.util.Vector<java.util.Vector<String>> getMCOMethods(java.util.Vector<MCO> mcos, String mcoName) {
		java.util.Vector<java.util.Vector<String>> methods = new java.util.Vector<java.util.Vector<String>>();
	    if(mcos != null && mcos.size() > 0 && mcoName != null) {
	    	Iterator iter = mcos.iterator();
			while(iter.hasNext()) {
				MCO nextMco = (MCO)iter.next();
		    	String id = nextMco.getId();
		    	if(id != null) {
		    		if(id.equals(mcoName)) {
		    			methods = nextMco.getMethods();
		    			break;
		    		}
		    	}
			}
	    }
		return(methods);
	}
	
	/**
	 * Skips the first two entries and splits each later entry at its first comma into type and
	 * name, writing "name type". For example, ["add", x, "int,count", "String,label"] gives "count
	 * int, label String". Entries without a comma add nothing, and a list with two entries or
	 * fewer gives "".
	 */
	protected String formatMethodParameters(java.util.Vector<String> methodList) {
		String params = null;
		if(methodList != null && methodList.size() > 2) {
			int length = 0;
			Iterator iter = methodList.iterator();
			while(iter.hasNext()) {
				String st  = (String)iter.next();
				if(length > 1) {
					String type = null;
					String name = null;
					int index = st.indexOf(",");
					if(index > -1) {
						type = st.substring(0,index);
						name = st.substring(index + 1);
						if(params == null) {
							params = name + " " + type;
						} else {
							params += ", " + name + " " + type;
						}
					}
				}
				length++;
			}
		} else {
			params = "";
		}
		return(params);
	}
	
    /**
     * Maps the service name to a class under a fixed package and drops a trailing dot; for
     * example, "PrintService." becomes "com.obnonor.client.printservice.PrintService". Methods are
     * looked up only for Java-platform or Java-toolkit natures, so other projects get null.
     */
    protected ICompletionProposal[] getSSMethodProposals(String text) {
    	ICompletionProposal[] proposals = null;
    	if(text != null) {
    		String classLocation = null;
    		if(text.startsWith("DisplayService")) {
    			classLocation = "com.obnonor.client.displayservice." + text;
			} else if(text.startsWith("FocusService")) {
				classLocation = "com.obnonor.client.displayservice." + text;
			} else if(text.startsWith("JavascriptService")) {
				classLocation = "com.obnonor.client." + text;
			} else if(text.startsWith("RequestService")) {
				classLocation = "com.obnonor.client.netservice." + text;
			} else if(text.startsWith("MessagingService")) {
				classLocation = "com.obnonor.client.netservice.extended." + text;
			} else if(text.startsWith("SynchronizationService")) {
				classLocation = "com.obnonor.client.netservice.extended." + text;
			} else if(text.startsWith("PrintService")) {
				classLocation = "com.obnonor.client.printservice." + text;
			} else if(text.startsWith("PermissionedPrintService")) {
				classLocation = "com.obnonor.client.printservice." + text;
			} else if(text.startsWith("SoundService")) {
				classLocation = "com.obnonor.client.soundservice." + text;
			} else if(text.startsWith("TypeConversionService")) {
				classLocation = "com.obnonor.client.typeconversionservice." + text;
			} else if(text.startsWith("XPathService")) {
				classLocation = "com.obnonor.client.xpathservice." + text;
			}
    		if(classLocation.endsWith(".")) {
    			classLocation = classLocation.substring(0,classLocation.length() - 1);
			}
    		
    		java.util.Vector classMethods = null;
    		try {
				// allow java toolkit
				if (project.hasNature("com.obnonor.common.obnonorProject") ||
					project.hasNature("com.obnonor.common.JavaToolkitNature"))
					classMethods = JavaElement.getClassMethods(project,classLocation);
			} catch (CoreException e) {
				e.printStackTrace();
			}
	    	// Each method is formatted exactly as in getMcoMethodProposals, but wrapped in a
	    	// SystemServiceCompletionProposal.
	    	if(classMethods != null && classMethods.size() > 0) {
	    		proposals = new ICompletionProposal[classMethods.size()];
	    		int i = 0;
	    		for(Object o : classMethods){
	    			String name = (String)((java.util.Vector)o).elementAt(0);

	    			String formattedParameters = formatMethodParameters(((java.util.Vector)o));
	    			name = name + "(" + formattedParameters + ")";
	    			proposals[i] = new SystemServiceCompletionProposal(name, 0, text.length(), name.length());
	   				i++;
	    		}
	    		return(proposals);
	    	}
    	}
    	return(proposals);
    }

	/**
	 * Only the subject-control completion path is implemented; the context-information and
	 * text-viewer entry points return null.
	 */
	public IContextInformation[] computeContextInformation(
			IContentAssistSubjectControl contentAssistSubjectControl,
			int documentOffset) {
		return null;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int documentOffset) {
		return null;
	}

	/**
	 * 'o' ends both "macro" and "mco", ':' and '/' complete the prefixes, and '.' follows a macro,
	 * mco or service name, so typing any of them reopens the proposals.
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[]{'o',':','/','.'};
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int documentOffset) {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
	
	class McoCompletionProposal extends EventHandlerCompletionProposal {
		public McoCompletionProposal(String replaceText, int offset, int length, int position) {
			super(replaceText,offset,length,position);
		}
		
		public void apply(IDocument document) {
			String display = null;
			String text = getReplacementString();
			String data = EventHandlerContentAssistProcessor.this.text.getText();
			if(data.equals(MCO_PREFIX1) || data.equals(MCO_PREFIX2) || data.equals(MCO_PREFIX3) || data.equals(MCO_PREFIX4)) {
				if(EventHelper.isNXMLType(EventHandlerContentAssistProcessor.this.project)) {
					display = MCO_PREFIX4 + text;
				} else {
					display = MCO_PREFIX2 + text;
				}
			} else {
				String mcoName = getMcoName(data);
				if(mcoName != null) {
					if(!data.endsWith(".")) {
						data += ".";
					}
					display = formatCompletionProposal(data + text);
				}
			}
			setReplacementString(display);
			super.apply(document);
		}
	}

	/**
	 * Rewrites the replacement the same way as McoCompletionProposal, but keeps the original
	 * replacement when the field matches neither a bare prefix nor a known macro.
	 */
	class MacroCompletionProposal extends EventHandlerCompletionProposal {
		public MacroCompletionProposal(String replaceText, int offset, int length, int position) {
			super(replaceText,offset,length,position);
		}
		
		public void apply(IDocument document) {
			String display = null;
			String text = getReplacementString();
			String data = EventHandlerContentAssistProcessor.this.text.getText();
			if(data.equals(MACRO_PREFIX1) || data.equals(MACRO_PREFIX2) || data.equals(MACRO_PREFIX3) || data.equals(MACRO_PREFIX4)) {
				if(EventHelper.isNXMLType(EventHandlerContentAssistProcessor.this.project)) {
					display = MACRO_PREFIX4 + text;
				} else {
					display = MACRO_PREFIX2 + text;
				}
			} else {
				String macroName = getMacroName(data);
				if(macroName != null) {
					if(!data.endsWith(".")) {
						data += ".";
					}
					display = formatCompletionProposal(data + text);
				}
			}
			if(display != null) {
				setReplacementString(display);
			}
			super.apply(document);
		}
	}
	
	/**
	 * Always appends the chosen method to the current field text, adding a dot when one is
	 * missing, then formats the result.
	 */
	class SystemServiceCompletionProposal extends EventHandlerCompletionProposal {
		public SystemServiceCompletionProposal(String replaceText, int offset, int length, int position) {
			super(replaceText,offset,length,position);
		}
		
		public void apply(IDocument document) {
			String display = "";
			String text = getReplacementString();
			String data = EventHandlerContentAssistProcessor.this.text.getText();
			if(!data.endsWith(".")) {
				data += ".";
			}
			display = data + text;
			display = formatCompletionProposal(display);
			setReplacementString(display);
			super.apply(document);
		}
	}
	
	/**
	 * Orders proposals by replacement string only when both are TextCompletionProposal instances.
	 * Any other pair compares as "" against "", which is equal, and the stable Arrays.sort keeps
	 * such pairs in their input order.
	 */
	class CompletionProposalComparator implements Comparator<ICompletionProposal> {
		public int compare(ICompletionProposal first, ICompletionProposal second) {
			int value = 0;
			String firstName = "";
			String secondName = "";
			if(first instanceof TextCompletionProposal) {
				if(second instanceof TextCompletionProposal) {
					firstName = ((TextCompletionProposal)first).getReplacementString();
					secondName = ((TextCompletionProposal)second).getReplacementString();
				}
			}
			value = firstName.compareTo(secondName);
			return(value);
		}
	}
	
	/**
	 * Sorts macro parameters by ascending brace index, for example {2} before {10}, since the
	 * comparison is numeric.
	 */
	class ParameterIndexComparator implements Comparator<MacroParm> {
		public int compare(MacroParm first, MacroParm second) {
			Integer f = Integer.valueOf(first.getIndex());
			Integer s = Integer.valueOf(second.getIndex());
			return f.compareTo(s);
		}
	}

	/**
	 * A macro's name attribute together with its parameters, which are already sorted by index
	 * when stored.
	 */
	class Macro {
		protected String name;
		protected Vector<MacroParm> params;
		
		public Macro(String name,Vector<MacroParm> params) {
			this.name = name;
			this.params = params;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Vector<MacroParm> getParams() {
			return params;
		}

		public void setParams(Vector<MacroParm> params) {
			this.params = params;
		}
	}
	
	/**
	 * One macro parameter: the number read from an attribute's braces and the label "String
	 * <attribute name>".
	 */
	class MacroParm {
		protected int index;
		protected String name;
		
		public MacroParm(int index,String name) {
			this.index = index;
			this.name = name;
		}
		
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * An mco's id, its src or class attribute value, and its method vectors; the methods are null
	 * for Arex-nature projects.
	 */
	class MCO {
		protected String id;
		protected String src;
		protected java.util.Vector<java.util.Vector<String>> methods;
		
		public MCO(String id, String src, Vector<Vector<String>> methods) {
			this.id = id;
			this.src = src;
			this.methods = methods;
		}
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public java.util.Vector<java.util.Vector<String>> getMethods() {
			return methods;
		}

		public void setMethods(java.util.Vector<java.util.Vector<String>> methods) {
			this.methods = methods;
		}
	}	
}

/*
 * Supplies content-assist proposals for data-source references in event handler text.
 * cachePluginElementInfo gathers the data-source elements contributed to the project for each type
 * and namespace and wraps each one in a DataSource. Each DataSource records the element's id and
 * source attributes and a fixed list of method signatures chosen by local name and project nature,
 * and all of them are added to the inherited pluginElements collection. getNameProposals offers
 * the cached ids, and getMethodProposals resolves an id from the typed text through getName and
 * offers that source's methods. Both return null while pluginElements is empty, so the cache must
 * be filled first.
 */
package com.obnonor.data.wizard.event;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.data.utils.Constants;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.AbstractEventWizardContentAssistProcessorContributor;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.PluginElementCompletionProposal;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.w3c.dom.Element;

/**
 * <p>Content Assist Contributor for Data Binding Event Wizards</p>
 */
public class DataBindEventWizardContentAssistProcessorContributor extends AbstractEventWizardContentAssistProcessorContributor {

    public static String[] PREFIXES = new String[] {"dataSource", "dataSource:", "dataSource:/", "dataSource://"};


    protected String[] getAutoCompletePrefixes() {
    		return PREFIXES;
    }

	protected String[] getPluginElementNamespaces(){
		return new String[] { "http://obnonor.com/data", "http://openxal.org/core/data"};
	}
    protected String[] getPluginElementTypes() {
		return Constants.DATASOURCE_TYPES;
	}

	public String[] getPrefixes() {
        return new String[]{"dataSource://", "dataSource:"};
    }

	public String getPrefix() {
		return "dataSource" + ObnonorProjectSettings.getTagDelimiter(eventModel.getProject());
	}

	/**
	 * Returns null for projects that are neither Java platform nor Java toolkit projects, so
	 * callers get no service prefix there.
	 */
	public String getServicePrefix() {
		if(!ObnonorProject.isJavaPlatformProject(eventModel.getProject()) && 
			!ObnonorProject.isJavaToolkitProject(eventModel.getProject())) {
			return null;
		}
		return "DataService";
	}

	public String getServiceClass() {
		return "com.obnonor.plugin.data.DataService";
	}
    
	/**
	 * For every data-source type, contributed elements from each namespace are gathered into one
	 * list. Each DOM element is then wrapped in an ElementModel tied to the active designer and in
	 * a DataSource, which resolves its method list at once. Results are appended to
	 * pluginElements; with no contributions nothing is added.
	 */
	protected void cachePluginElementInfo(EventModel evtModel) {
		ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(evtModel.getProject());

		Vector pluginElementModels = new Vector();
		for(int i=0;i<getPluginElementTypes().length;i++) {
		    String[] elemNS = getPluginElementNamespaces();
    		if(elemNS != null && elemNS.length > 0) {
				// add the contributed elements to the cached contributed elements
                List contributedElements = new LinkedList();
                for ( int j = 0; j < elemNS.length; j++ ) {
                    contributedElements.addAll( info.getContributedElements( getPluginElementTypes()[i], elemNS[j] ) );
                }
    			if (contributedElements != null && contributedElements.size() > 0)
    				pluginElementModels.addAll(contributedElements);
    		}
		}
		if(pluginElementModels.size() > 0) {
			Element eElem;
			Iterator iter = pluginElementModels.iterator();
			while(iter.hasNext()){
				eElem = (Element) iter.next();
				ElementModel elementModel = new ElementModel(eElem, null, DesignerIDEHelper.getActiveDesigner());
				pluginElements.add(new DataSource(elementModel, evtModel));
			}
			return;
		}
	}
	
    protected String getName(String matchString) {
        String dataSourceID = null;
        if(pluginElements != null && pluginElements.size() > 0) {
            String[] prefixes = getPrefixes();
			if(prefixes == null || prefixes.length < 1) return null;

            // the last prefix whose id matches a declared data source wins
            for(int i=0;i<prefixes.length;i++) {
                int prefixIndex = matchString.indexOf(prefixes[i]);
                if(prefixIndex > -1) {
                    int idStart = prefixIndex + prefixes[i].length();
                    int idEnd = matchString.indexOf(".");
                    if(idEnd == -1) idEnd = matchString.length();
                    // Skips a prefix when nothing follows it or when the first "." lies before the
                    // end of the prefix, as in "a.dataSource:x"; the second case would otherwise
                    // make substring throw.
                    if(idStart >= idEnd || idEnd > matchString.length()) continue;
                    String candidateID = matchString.substring(idStart, idEnd);
                    Iterator iter = pluginElements.iterator();
                    while(iter.hasNext()) {
                        DataSource dataSource = (DataSource) iter.next();
                        if(dataSource.getId() != null && dataSource.getId().equals(candidateID)) {
                            dataSourceID = candidateID;
                            break;
                        }
                    }
                }
            }
        }
        return dataSourceID;
    }
    
    /**
     * Offers one proposal per cached data source that has an id, whatever matchString contains;
     * returns null when the cache is empty.
     */
    public ICompletionProposal[] getNameProposals(String matchString) {
    	ICompletionProposal[] retArray = null;
    	
        if(pluginElements != null && pluginElements.size() > 0) {
			int j = 0;
			retArray = new ICompletionProposal[pluginElements.size()];
			Iterator iter = pluginElements.iterator();
			while(iter.hasNext()) {
	            DataSource pe = (DataSource) iter.next();
	            String name = pe.getId();
	            // A data source with a null id is skipped.
	            if(name == null) continue;
	            retArray[j] = new PluginElementCompletionProposal(this, name, 0, matchString.length(), name.length());
	            j++;
			}
			// The array was sized for every source, so when some ids were null it is copied down
			// to the j filled slots and holds no null entries; for example, three sources with one
			// null id give a two-element array.
			if(j < retArray.length) {
				ICompletionProposal[] trimmed = new ICompletionProposal[j];
				System.arraycopy(retArray, 0, trimmed, 0, j);
				retArray = trimmed;
			}
			return retArray;
		}

        return retArray;
    }

    /**
     * Returns null unless getName resolves an id and that source has a non-empty method list; each
     * method signature then becomes one proposal.
     */
    public ICompletionProposal[] getMethodProposals(String matchString) {
        ICompletionProposal[] retArray = null;

        String dataSourceID = getName( matchString );
        if(dataSourceID != null) {
            Vector methods = getDSMethods(pluginElements, dataSourceID);

            if(methods != null && methods.size() > 0) {
                retArray = new ICompletionProposal[methods.size()];
                Iterator iter = methods.iterator();
				int j = 0;
				while(iter.hasNext()) {
					String m = (String) iter.next();
					retArray[j] = new PluginElementCompletionProposal(this, m, 0, matchString.length(), m.length());
					j++;
				}
				return retArray;
            }
        }

        return retArray;
    }

	/**
	 * we have the name already.  get a vector of methods for the declared id.
	 *
	 * @param dataSources a vector of data sources
	 * @param name the id of a declared data source
	 */
	protected Vector<String> getDSMethods(Vector<DataSource> dataSources, String name) {
		// The first source whose id equals name wins, and the returned Vector is that source's own
		// list, not a copy.
		if(dataSources != null && dataSources.size() > 0 && name != null) {
			Iterator it = dataSources.iterator();
			while(it.hasNext()) {
				DataSource dataSource = (DataSource) it.next();
				if(dataSource.getId() != null && dataSource.getId().equals(name))
					return dataSource.getMethods();
			}
		}
		return null;
	}

	/**
	 * Cached view of one contributed data-source element: its id and source attributes, its local
	 * name, and the method signatures offered for it.
	 */
	class DataSource {
		protected ElementModel elementModel;
		protected String id;
		protected String localName;
		protected String source;
		protected Vector<String> methods;

		public DataSource(ElementModel model, EventModel eventModel) {
			this.elementModel = model;

			this.localName = model.getLocalName();

			// Only the id and source attributes are read; either stays null when the element lacks
			// it, and a null id keeps the source out of name proposals.
			String[] attrNames = model.getAttributeNames();
			if(attrNames != null && attrNames.length > 0) {
				for(int i=0;i<attrNames.length;i++) {
					if(attrNames[i] == null) continue;

					if(attrNames[i].equals("id"))
						this.id = model.getAttribute(attrNames[i]);
					else if(attrNames[i].equals("source"))
						this.source = model.getAttribute(attrNames[i]);
				}
			}
			findMethods(eventModel);
		}

		/**
		 * The project comes from the enclosing contributor's eventModel. With no project, with a
		 * nature outside both groups, or with a local name other than documentDataSource or
		 * objectDataSource, methods stays null and getMethodProposals offers nothing.
		 */
		protected void findMethods(EventModel evtModel) {
			try {
				IProject project = eventModel != null ? eventModel.getProject() : null;
				if(project == null) return;
				// Projects with either arex nature get parameter names only, while the second
				// nature group gets Java-typed signatures; the arex check comes first, so a
				// project with natures from both groups gets the untyped list.
				if(project.hasNature("com.obnonor.arex.ObnonorArexProject")||
				   project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
					if(this.localName.equals("documentDataSource")) {
						this.methods = new Vector();
						this.methods.add("refresh()");
						this.methods.add("loadDocumentFromUrl(sourceURL)");
						this.methods.add("loadDocumentFromUrl(sourceURL, documentName)");
						this.methods.add("setSource(document)");
						this.methods.add("setSource(document, documentName)");
						this.methods.add("getDocument()");
						this.methods.add("setRefreshOnAttributeChange(refresh)");
						this.methods.add("setRefreshOnStructureChange(refresh)");
						this.methods.add("getRefreshOnAttributeChange()");
						this.methods.add("getRefreshOnStructureChange()");
		            }
					else if(this.localName.equals("objectDataSource")) {
						this.methods = new Vector();
						this.methods.add("refresh()");
						this.methods.add("loadObjectFromUrl(sourceURL)");
						this.methods.add("setSource(source)");
						this.methods.add("getObject()");
						this.methods.add("setRefreshOnPropertyChange(refresh)");
						this.methods.add("getRefreshOnPropertyChange()");
		            }
				}
				else if(project.hasNature("com.obnonor.common.obnonorProject") ||
					    project.hasNature("com.obnonor.common.JavaToolkitNature")) {
					if(this.localName.equals("documentDataSource")) {
						this.methods = new Vector();
						this.methods.add("refresh()");
						this.methods.add("loadDocumentFromUrl(String sourceURL)");
						this.methods.add("loadDocumentFromUrl(String sourceURL, String documentName)");
						this.methods.add("setSource(Document document)");
						this.methods.add("setSource(Document document, String documentName)");
						this.methods.add("getDocument()");
						this.methods.add("setRefreshOnAttributeChange(boolean refresh)");
						this.methods.add("setRefreshOnStructureChange(boolean refresh)");
						this.methods.add("getRefreshOnAttributeChange()");
						this.methods.add("getRefreshOnStructureChange()");
					}
					else if(this.localName.equals("objectDataSource")) {
						this.methods = new Vector();
						this.methods.add("refresh()");
						this.methods.add("loadObjectFromUrl(String sourceURL)");
						this.methods.add("setSource(Object source)");
						this.methods.add("getObject()");
						this.methods.add("setRefreshOnPropertyChange(boolean refresh)");
						this.methods.add("getRefreshOnPropertyChange()");
					}
				}
			}
			catch(Exception e) {
				// Failures such as a hasNature error or a null local name are printed and
				// swallowed, so construction of the DataSource still completes, possibly with
				// methods null.
				e.printStackTrace();
			}
		}

		public ElementModel getElementModel() {
			return elementModel;
		}

		public void setElementModel(ElementModel elementModel) {
			this.elementModel = elementModel;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLocalName() {
			return localName;
		}

		public void setLocalName(String localName) {
			this.localName = localName;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public Vector<String> getMethods() {
			return methods;
		}

		public void setMethods(Vector<String> methods) {
			this.methods = methods;
		}
	}
}

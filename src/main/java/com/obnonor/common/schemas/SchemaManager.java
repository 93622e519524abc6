/*
 * Keeps one SchemaRepository per Eclipse project in a static, synchronized map, and prepares the
 * hidden schema folder those repositories read from. copySchemasToProject copies the platform's
 * schemas folder into .schemas/schemas and then the studio template schemas into its xal/studio
 * subfolder. checkNCopyStudioSchemasIfNeed adds the studio schemas when absent and patches the
 * combined XAL schema, so that it imports the data service schemas and allows their request
 * elements at root level. Both run as IWorkspace.run operations, and their errors are logged
 * rather than thrown.
 */
package com.obnonor.common.schemas;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.studio.log.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SchemaManager
{
	/**
	 * Cache shared by all callers; each access is synchronized on the map itself, and an entry
	 * lives until removeSchemaRepository drops it.
	 */
	private static HashMap<IProject, SchemaRepository> _projectToSchemaRepository = new HashMap<IProject, SchemaRepository>();

         private static final String SCHEMAS_DIR = "schemas";

	/**
	 * Creates the repository lazily inside the lock, so concurrent callers for the same project
	 * get the same instance; a null project yields null and is never cached.
	 */
	public static SchemaRepository getSchemaRepository(IProject project)
	{
		if (project == null)
		    return null;

		SchemaRepository schemaRepository;
		synchronized (_projectToSchemaRepository)
		{
			schemaRepository = _projectToSchemaRepository.get(project);
			if (schemaRepository == null)
			{
				schemaRepository = new SchemaRepository(project);
				_projectToSchemaRepository.put(project, schemaRepository);
			}
		}
		return schemaRepository;
	}

	/**
	 * Resolves against whichever project IDEHelper reports as active; a null active project gives
	 * a null repository.
	 */
	public static SchemaRepository getSchemaRepository()
	{
         	IProject currentProject = IDEHelper.getActiveProject();
		return getSchemaRepository(currentProject);
	}

	/**
	 * After removal the next getSchemaRepository call builds a fresh repository, so every parser
	 * cached in the old one is dropped.
	 */
	public static void removeSchemaRepository(IProject project)
	{
		synchronized (_projectToSchemaRepository)
		{
			_projectToSchemaRepository.remove(project);
		}
	}
	

	public static void copySchemasToProject (final IProject project)
	{
		// A missing or null project is ignored. The copy runs as a single workspace operation, so
		// resource change notifications are batched until it ends.
		if (project != null && project.exists()) {
		    try {
			IWorkspaceRunnable r;
			r = new IWorkspaceRunnable() {
			    public void run(IProgressMonitor monitor) throws CoreException
			    {
				ObnonorProjectSettings nps = ObnonorProjectSettings.getInstance(project);
				// Without project settings or a non-blank platform directory there is nothing to
				// copy from.
				if( nps ==null)return;
				String platformDir = nps.getPlatformDirectory();
				if (platformDir == null || platformDir.trim().length() == 0)
				    return;
				try {
				    IFolder schemaFolder = project.getFolder(SchemaRepository.PROJECT_SCHEMA_DIR);
				    // The schemas subfolder is only created when .schemas itself is new; an
				    // existing .schemas is used as it stands.
				    if( !schemaFolder.exists() ) {
					schemaFolder.create(false, true, monitor);
					IFolder xalFolder = schemaFolder.getFolder(SCHEMAS_DIR);
					xalFolder.create(false, true, monitor);
				    }
				    
				    // Plain concatenation, so the platform directory has to end with a separator:
				    // "/opt/platform/" gives "/opt/platform/schemas".
				    String schemaDir = platformDir + SCHEMAS_DIR;
				    File file = new File(schemaDir);
				    FileUtil.copyFolder(file, schemaFolder.getFolder(SCHEMAS_DIR));
			            // Must follow the platform copy, because copyStudioSchemasToProject
			            // returns early unless .schemas/schemas/xal already exists.
			            copyStudioSchemasToProject(project, monitor);
				    
				} catch (FileNotFoundException fe) {
				    LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying schema files from platform." , fe);
				} catch (CoreException ce) {
				    LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying schema files from platform." , ce);
				} catch (IOException ie) {
				    LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying schema files from platform." , ie);
				}
			    }
			};
			project.getWorkspace().run(r, new NullProgressMonitor());
		    } catch (CoreException e1) {
			LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying schema files from platform." , e1);
		    }
		}
	}
	
        public static void checkNCopyStudioSchemasIfNeed(final IProject project)
        {
                // Unlike copySchemasToProject this needs no platform directory, and it patches the
                // combined schema on every call. The existence checks in the helpers keep repeated
                // runs from adding duplicate entries.
                if (project != null && project.exists()) {
                    try {
                        IWorkspaceRunnable r;
                        r = new IWorkspaceRunnable() {
                            public void run(IProgressMonitor monitor) throws CoreException
                            {
                                IFolder studioFolder= project.getFolder(SchemaRepository.PROJECT_SCHEMA_DIR)
				    .getFolder(SchemaManager.SCHEMAS_DIR + "/xal/studio");
                                // Studio schemas are copied only when their folder is missing, so
                                // files already there are not overwritten.
                                if (!studioFolder.exists()) {
                                    copyStudioSchemasToProject(project, monitor);
                                }

                                // Java platform projects get xal-java-all.xsd patched and Ajax
                                // projects get xal-html-all.xsd patched; any other project gets
                                // only the copy above.
                                if (ObnonorProject.isJavaPlatformProject(project)) {
                                    IFile xalAllSchemaFile = studioFolder.getFile("xal-java-all.xsd");
                                    configureDataServiceSchemas(xalAllSchemaFile, monitor);
                                } else if (ObnonorArexProject.isAjaxPlatformProject(project)) {
                                    IFile xalAllSchemaFile = studioFolder.getFile("xal-html-all.xsd");
                                    configureDataServiceSchemas(xalAllSchemaFile, monitor);
                                }

                            }

                            // Edits the combined XAL schema in place: declares the dr prefix,
                            // imports the data service, web service and SQL schemas, and lets
                            // serviceRequest and embeddedServiceRequest appear at root level, then
                            // saves. A missing or inaccessible file is left untouched.
                            private void configureDataServiceSchemas(IFile xalAllSchemaFile, IProgressMonitor monitor) throws CoreException
                            {
                                try {
                                    if (!xalAllSchemaFile.exists() || !xalAllSchemaFile.isAccessible())
                                        return;

                                    // Refreshing first makes the workspace view match the disk
                                    // before getContents reads the file.
                                    xalAllSchemaFile.refreshLocal(IResource.DEPTH_ONE, monitor);
                                    SchemaParser schemaParser = new SchemaParser();
                                    schemaParser.read(xalAllSchemaFile.getContents());
                                    Element docElement = schemaParser.getSchema().getRootContainer().getElement();
                                    docElement.setAttribute("xmlns:dr", "http://obnonor.com/service/data");
                                    Document doc = docElement.getOwnerDocument();

                                    // Tag names are matched with the literal xsd: prefix. The
                                    // NodeList is live, so each import added below is seen by the
                                    // next addImportedSchema call, which inserts after it and
                                    // keeps the three in order.
                                    NodeList importedSchemaNodeList = docElement.getElementsByTagName("xsd:import");

                                    // Locations are relative to .schemas/schemas/xal/studio, so
                                    // "../../dataServiceRequest.xsd" resolves to
                                    // .schemas/schemas/dataServiceRequest.xsd.
                                    addImportedSchema(docElement, importedSchemaNodeList, "http://obnonor.com/service/data", "../../dataServiceRequest.xsd");
                                    addImportedSchema(docElement, importedSchemaNodeList, "http://obnonor.com/service/data/webservice", "../../WebServiceConfiguration.xsd");
                                    addImportedSchema(docElement, importedSchemaNodeList, "http://obnonor.com/service/data/sql", "../../SQLServiceConfiguration.xsd");

                                    // Only the first xsd:redefine and the first xsd:group inside
                                    // it are examined, and that group must carry exactly this name
                                    // for elements to be added to its first xsd:choice.
                                    NodeList xsdRedefineNodeList = docElement.getElementsByTagName("xsd:redefine");
                                    Element xsdRedefineElement = (Element) xsdRedefineNodeList.item(0);
                                    Element xsdGroupElement = (Element) xsdRedefineElement.getElementsByTagName("xsd:group").item(0);

                                    if (xsdGroupElement != null && "root-level-elements-occurring-anywhere".equals(xsdGroupElement.getAttribute("name"))) {
                                        Element xsdChoiceElement = (Element) xsdGroupElement.getElementsByTagName("xsd:choice").item(0);
                                        NodeList xsdElementNodeList = xsdChoiceElement.getElementsByTagName("xsd:element");
                                        addElementToRootElementDef(doc, xsdChoiceElement, xsdElementNodeList, "dr:serviceRequest");
                                        addElementToRootElementDef(doc, xsdChoiceElement, xsdElementNodeList, "dr:embeddedServiceRequest");
                                    }

                                    // Saved even when nothing changed, then refreshed again so the
                                    // workspace picks up the written contents.
                                    XmlParser.save(xalAllSchemaFile, doc, monitor);
                                    xalAllSchemaFile.refreshLocal(IResource.DEPTH_ONE, monitor);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Appends an optional, repeatable element reference to the choice
                            // unless an element with the same ref is already present.
                            private void addElementToRootElementDef(Document doc, Element rootElementDef, NodeList existingElementRefNL, String ref)
                            {
                                if (!hasElementInRootElementDef(existingElementRefNL, ref)) {
                                    Element elementToAdd = doc.createElement("xsd:element");
                                    elementToAdd.setAttribute("ref", ref);
                                    elementToAdd.setAttribute("minOccurs", "0");
                                    elementToAdd.setAttribute("maxOccurs", "unbounded");

                                    rootElementDef.appendChild(elementToAdd);
                                }
                            }

                            private boolean hasElementInRootElementDef(NodeList existingElementRefNL, String ref)
                            {
                                for (int i=0; i<existingElementRefNL.getLength(); i++) {
                                    Element existingElement = (Element) existingElementRefNL.item(i);
                                    if (ref.equals(existingElement.getAttribute("ref")))
                                        return true;
                                }
                                return false;
                            }

                            // Inserts the new import directly after the last existing xsd:import;
                            // when that one has no next sibling, insertBefore appends at the end.
                            // The schema has to contain at least one import already for a last one
                            // to exist.
                            private void addImportedSchema(Element docElement, NodeList importedSchemaNodeList, String importedNamespace, String importedSchemaLocation)
                            {
                                if (!hasSchemaImported(importedSchemaNodeList, importedNamespace)) {
                                    Document doc = docElement.getOwnerDocument();

                                    Element lastImportedSchemaElement = (Element) importedSchemaNodeList.item(importedSchemaNodeList.getLength()-1);
                                    Element importElement = doc.createElement("xsd:import");
                                    importElement.setAttribute("namespace", importedNamespace);
                                    importElement.setAttribute("schemaLocation", importedSchemaLocation);

                                    docElement.insertBefore(importElement, lastImportedSchemaElement.getNextSibling());
                                }
                            }

                            // Matches on the namespace attribute alone, so an import of that
                            // namespace from any other location counts as present.
                            private boolean hasSchemaImported(NodeList importedSchemaNodeList, String importedNamespace)
                            {
                                for (int i=0; i<importedSchemaNodeList.getLength(); i++) {
                                    Element importedSchemaElement = (Element) importedSchemaNodeList.item(i);
                                    if (importedNamespace.equals(importedSchemaElement.getAttribute("namespace")))
                                        return true;
                                }
                                return false;
                            }
                        };
                        project.getWorkspace().run(r, new NullProgressMonitor());
                    } catch (CoreException e1) {
			LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying studio schema files." , e1);
                    }
                }
        }

	/**
	 * Copies the template studio schemas into .schemas/schemas/xal/studio only once. If the studio
	 * folder exists nothing is copied, and if xal is absent nothing is created. The caller's
	 * monitor is passed through, so this can run inside the workspace operations above.
	 */
	public static void copyStudioSchemasToProject(final IProject project, IProgressMonitor monitor) {
	    if (project != null && project.exists()) {
		ObnonorProjectSettings nps = ObnonorProjectSettings.getInstance(project);
		if( nps ==null)return;
		IFolder schemaFolder = project.getFolder(SchemaRepository.PROJECT_SCHEMA_DIR);
		IFolder xalFolder = schemaFolder.getFolder(SCHEMAS_DIR + "/xal");
		if (!xalFolder.exists())
		    return;
		IFolder destFolder = xalFolder.getFolder("studio");

		try {
		    if( !destFolder.exists() ) {
			destFolder.create(false, true, monitor);
			// The template directory is joined by plain concatenation, so it has to end with a
			// separator for "schemas/studio" to land inside it.
			String srcFolder = PluginPreferenceStore.getTemplateDirectory() + "schemas/studio";
			File file = new File(srcFolder);
			FileUtil.copyFolder(file, destFolder, monitor);
		    }
		} catch (FileNotFoundException fe) {
		    LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying studio schema files." , fe);
		} catch (CoreException ce) {
		    LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying studio schema files." , ce);
		} catch (IOException ie) {
		    LogFactory.getLog(SchemaManager.class.getName()).error("Error during copying studio schema files." , ie);
		}
	    }
	}
}

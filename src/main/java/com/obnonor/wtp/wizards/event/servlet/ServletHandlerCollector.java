package com.obnonor.wtp.wizards.event.servlet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServletHandlerCollector extends BasicHandlerCollector {
    private static final String SERVLET_TAG = "servlet";
    private static final String URL_PATTERN = "url-pattern";
    private static final String SERVLET_NAME = "servlet-name";
    private static final String SERVLET_CLASS = "servlet-class";
    private static final String SERVLET_MAPPING_TAG = "servlet-mapping";
    private static final String[] EXCLUDED_PATTERNS = { "/Nexel", "/Nexel/Push", "/Nexel/Ping", "/ClientClassLoader/*", "/ClientClassLoader/*", "/ObnonorWebServices",
                                                           "/nfcServerEventHandler", "/ObnonorPrintServlet", "/ObnonorDataService",  "/DesktopManifestServlet"  };
  
    /**
     * No tags are returned; getHandlers reads the XML itself.
     */
    protected String[] getCollectTags() {
        return new String[0];
    }

    protected String[] getNamespacesForTag(String tag) {
        return new String[0];
    }

    public List<HandlerModel> getHandlers() {
        LinkedList<HandlerModel> handlerList = new LinkedList<HandlerModel>();

        IProject project = this.eventModel.getProject();
        ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);

        IFile file = project.getFile(settings.getServerFile());
        if (!file.exists()) return handlerList;

        Document doc = XmlParser.read(file.getLocation().toOSString());
        if (doc == null) return handlerList;
        
        // Both lists hold matching elements at any depth, in document order.
        NodeList nodes = doc.getElementsByTagName(SERVLET_TAG);
        NodeList mapping = doc.getElementsByTagName(SERVLET_MAPPING_TAG);
         
        if ((nodes == null) || (mapping == null)) return handlerList;
        for (int i=0; i<nodes.getLength(); i++) {
            // Both default to "" when the child is absent, so a servlet without a name matches
            // mappings without a servlet-name.
            String servletName = "";
            String servletClass = "";   
            NodeList children = nodes.item(i).getChildNodes();
            for (int j=0; j<children.getLength(); j++) {
                Node chidNode = children.item(j);
                // Only direct children are inspected, and their text is trimmed so surrounding
                // whitespace does not break the name comparison.
                if (chidNode.getNodeName().equals(SERVLET_NAME)) servletName = XmlParser.getTextNodeValue(chidNode).trim();
                else if (chidNode.getNodeName().equals(SERVLET_CLASS)) servletClass = XmlParser.getTextNodeValue(chidNode).trim();
            }
            collectServletHandlers(handlerList, mapping, servletName, servletClass);         
        }
        return handlerList;
    }

    /**
     * Collect all the servlet-mapping handlers.
     */
    private void collectServletHandlers(List<HandlerModel> handlerList, NodeList mapping, String servletName, String servletClass) {
        // The full mapping list is scanned once per servlet, so the work grows with servlets times
        // mappings.
        for (int i=0; i<mapping.getLength(); i++) {
            NodeList children = mapping.item(i).getChildNodes();
            String mappingServletName = "";
            String urlPattern = "";
            
            for (int j=0; j<children.getLength(); j++) {
                Node chidNode = children.item(j);
                if (chidNode.getNodeName().equals(SERVLET_NAME)) mappingServletName = XmlParser.getTextNodeValue(chidNode).trim();
                else if (chidNode.getNodeName().equals(URL_PATTERN)) urlPattern = XmlParser.getTextNodeValue(chidNode).trim();
            }
            // Names must match exactly, including case.
            if (!mappingServletName.equals(servletName)) continue;
            if (isExcludedPattern(urlPattern)) continue;
            if (urlPattern.endsWith("/*")) urlPattern = urlPattern.substring(0, urlPattern.length()-2);
            // The servlet class and the trimmed pattern go into the handler; when a mapping
            // matches several servlet entries, each entry adds its own handler.
            handlerList.add(new HandlerModel("project", servletClass, urlPattern, null));
        }
    }
    
    private boolean isExcludedPattern(String urlPattern) {
        // Linear scan with exact, case-sensitive equality.
        for (int i=0; i<EXCLUDED_PATTERNS.length; i++) {
            if (EXCLUDED_PATTERNS[i].equals(urlPattern)) return true;
        }
        return false;
    }
}

/*
 * Finds a project's web-tools component settings file and parses it once, when the object is
 * built. The getters then answer questions about the web module by running fixed XPath queries
 * against the parsed tree. configFile and _document are shared by every call.
 * removeObsoleteWbResource edits that same tree and writes all of it back over configFile.
 */
package com.obnonor.common.wtp.xml;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;
import com.obnonor.xml.xpath.XPath;
import com.obnonor.xml.xpath.XPathFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class WebToolsProjectInfoParser {

	private IFile configFile;
	private Document _document = null;
	
	private static final XPath WEB_FOLDER_XPATH = XPathFactory.createXPath("/project-modules/wb-module/wb-resource[@deploy-path='/']/@source-path");
	private static final XPath SERVER_SOURCE_XPATH = XPathFactory.createXPath("/project-modules/wb-module/wb-resource[@deploy-path='/WEB-INF/classes']/@source-path");
	private static final XPath CONTEXT_PATH_XPATH = XPathFactory.createXPath("/project-modules/wb-module/property[@name='context-root']/@value");
	private static final XPath OUTPUT_DIRECTORY_XPATH = XPathFactory.createXPath("/project-modules/wb-module/@deploy-name");
	
	
	
	
	public WebToolsProjectInfoParser(IProject project) {
		openDocument(project);
	}


	private void openDocument(IProject project) {
		// The settings path is tried first, and the .component path only when the first one is
		// missing.
		configFile = project.getFile(".settings/org.eclipse.wst.common.component");
		if (!configFile.exists()) {
			configFile = project.getFile(".settings/.component");
		}
		try {
			// If neither file exists, _document stays null and the getters' XPath selects nothing
			// from it (an empty value).
			if (configFile.exists()) {
				InputStream is = configFile.getContents();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				// Decoded as UTF-8, which matches the UTF-8 bytes that removeObsoleteWbResource
				// writes back.
				_document = ParserFactory.getParser().parseXml(isr);
				isr.close();
				is.close();
			}
		} catch (CoreException e) {
			// Read and parse failures are only printed and _document stays null, so the object is
			// still built.
			e.printStackTrace();
		} catch (ParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	public String getWebFolderName() {
		return WEB_FOLDER_XPATH.evaluateAsString(_document);
	}
	
	
	public String getServerSource() {
		return SERVER_SOURCE_XPATH.evaluateAsString(_document);
	}


	public String getContextName() {
		// A context-root value of shop gives /shop.
		return "/"+CONTEXT_PATH_XPATH.evaluateAsString(_document);
	}


	public String getOutputDirectory() {
		// A deploy-name of shop gives .deployables/shop.
		return ".deployables/" + OUTPUT_DIRECTORY_XPATH.evaluateAsString(_document);
	}
	
	
	public void removeObsoleteWbResource(String sourcePath) {
		if (_document==null) {
			return;
		}
		XPath xPath = XPathFactory.createXPath("/project-modules/wb-module/wb-resource[@source-path='"+ sourcePath + "']");
		Element toRemove = xPath.evaluateAsElement(_document);
		if (toRemove!=null) {
			toRemove.getParent().removeChild(toRemove);
			try {
				// This is reached only when an element was removed. force true writes even if the
				// workspace copy is out of sync with disk, and keepHistory false skips local
				// history.
				configFile.setContents(
						new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(_document.toXmlWithoutAutoAssignedIds(true))),
						true,
						false,
						new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	

}

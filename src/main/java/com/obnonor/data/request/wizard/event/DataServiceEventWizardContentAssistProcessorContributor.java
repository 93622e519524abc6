/*
 * Supplies content assist for serviceRequest handler references in the event wizard. The base
 * class fills the plugin element cache first. cachePluginElementInfo then re-parses the root
 * file's XML and appends each element of the service request types that no earlier cached element
 * matches by local name and id. The prefix methods give the strings that trigger completion and
 * the forms substituted before a tag.
 */
package com.obnonor.data.request.wizard.event;

import com.obnonor.common.constants.XmlConstants;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.wizards.event.AbstractEventWizardContentAssistProcessorContributor;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.xml.ElementImpl;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataServiceEventWizardContentAssistProcessorContributor
		extends AbstractEventWizardContentAssistProcessorContributor {

	public static String[] PREFIXES = {"serviceRequest", "serviceRequest:", 
		"serviceRequest:/", "serviceRequest://"};
	protected String[] getAutoCompletePrefixes() {
		return PREFIXES;
	}
	protected String[] getPluginElementNamespaces() {
		return new String[]{"http://obnonor.com/service/data"};
	}
	protected String[] getPluginElementTypes() {
		return XmlConstants.SERVICE_REQUEST_TYPES;
	}
	/**
	 * Gets the substitution prefixes for the tag delimiter.
	 */
	public String[] getPrefixes() {
		return new String[]{"serviceRequest://", "serviceRequest:"};
	}
	/**
	 * Uses the project's configured tag delimiter after serviceRequest, whereas getPrefixes
	 * returns fixed strings.
	 */
	public String getPrefix() {
		return new StringBuilder("serviceRequest")
						.append(ObnonorProjectSettings.getTagDelimiter(eventModel.getProject()))
						.toString();
	}
	
	@Override
	protected void cachePluginElementInfo(EventModel eventModel) {
		super.cachePluginElementInfo(eventModel);
		// Only entries cached before this scan are compared, so duplicates within the newly parsed
		// document are all kept.
		int prevEles = pluginElements.size();
		//in design mode,plugin elements here are of type Element
		try {
			// The file element is serialized and parsed again as UTF-8 so that the scan runs over
			// a plain DOM Document. Any exception ends the scan quietly and keeps whatever was
			// added up to that point.
			String xml = ((ElementImpl)eventModel.getRootModel().getFileElement()).toStudioXml();
			Document doc = XmlParser.readWithException(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(xml)));
			String[] types = getPluginElementTypes();
			for(int i=0;i<types.length;i++){
				NodeList nodes = doc.getElementsByTagName(types[i]);
				for(int j=0;j<nodes.getLength();j++){
					Element ele = (Element)nodes.item(j);
					if(isTargetElement(types[i], ele, prevEles)){
						pluginElements.add(ele);
					}
				}
			}
		} catch (Exception e) {
		}
		
	}
	private boolean isTargetElement(String localName, Element ele, int prevEles){
		for(int i = 0; i < prevEles; i++){
			Element checkEle = (Element)pluginElements.get(i);
			if(!localName.equals(checkEle.getLocalName()))
				continue;
			String id = checkEle.getAttribute("id");
			// A parsed element is skipped only when a cached element has the same local name and
			// an equal id; for example, a cached q1 blocks a parsed q1.
			if(id !=null && ele.getAttribute("id")!=null
					&& id.equals(ele.getAttribute("id"))){
				return false;
			}
		}
		return true;
	}
}

/*
 * Gathers data for the service request wizards from the schema and from project state. One method
 * orders a type's XSD attribute uses so that required ones come first. Another builds prefixed IDs
 * for each documentDataSource element in the active designer and in the project's other files, in
 * both data namespaces. A third reads the child IDs under dataRequestDefinitions from the
 * project's data XML file. The methods are static and share no state.
 */
package com.obnonor.data.request.newImpl.utils;

import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RequestUtils {
	private static final String DOCUMENT_DATASOURCE_TAG = "documentDataSource";
	private static final String DATA_NAMESPACE = "http://obnonor.com/data";
	private static final String XAL_DATA_NAMESPACE = "http://openxal.org/core/data";

	/**
	 * Returns the attribute uses of the given type, required ones first.
	 */
	public static Set<XSDAttributeUse> getXSDAttributeUsesFrom(
			SchemaParser schemaParser, String typeLocalName) {
		// Stays null when no parser is given, so the method then returns an empty set.
		EList attributeUses = null;
		if (schemaParser != null) {
			attributeUses = schemaParser.getProperties(typeLocalName);
		}
		// The TreeSet keeps only one entry for any two uses that compare as 0, so two uses with
		// the same name on the same side of the required split collapse into one.
		TreeSet<XSDAttributeUse> treeSet = new TreeSet<XSDAttributeUse>(
				new Comparator<XSDAttributeUse>() {
					public int compare(XSDAttributeUse o1, XSDAttributeUse o2) {
						// Required uses sort before optional ones. For two required uses, the
						// result is -1 when the first is named id in any case; otherwise they
						// compare by name, as two optional uses do.
						if (o1.isRequired()) {
							if (o2.isRequired()) {
								if (o1.getAttributeDeclaration().getName()
										.equalsIgnoreCase("id")) {
									return -1;
								} else {
									return o1.getAttributeDeclaration()
											.getName().compareTo(
													o2.getAttributeDeclaration()
															.getName());
								}
							} else {
								return -1;
							}
						} else {
							if (o2.isRequired()) {
								return 1;
							} else {
								return o1.getAttributeDeclaration().getName()
										.compareTo(
												o2.getAttributeDeclaration()
														.getName());
							}
						}
					}
				});
		if (attributeUses != null) {
			treeSet.addAll(attributeUses);
		}
		return treeSet;
	}

	public static String[] getAllExistDataSourceIDs(final Designer designer) {
		// collect the data sources of the active editor and of the other
		// files of the project
		List dataSourceElements = new ArrayList();

		// Stays empty when no editor is active, so the project loop below skips no file.
		String editorFileFullPath = "";
		if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null) {

			editorFileFullPath = DesignerIDEHelper
					.getActiveObnonorXmlEditor2()._file.getFullPath()
					.toString();
			// The open editor's data sources come from the live designer tree, so the project loop
			// skips the saved copy of that file to avoid counting it twice. Both namespaces are
			// queried because either one may hold documentDataSource elements.
			List nodeList = designer.getElementsByTagName(
					DOCUMENT_DATASOURCE_TAG, DATA_NAMESPACE);

			dataSourceElements.addAll(nodeList);

			nodeList = designer.getElementsByTagName(DOCUMENT_DATASOURCE_TAG,
					XAL_DATA_NAMESPACE);

			dataSourceElements.addAll(nodeList);
		}

		ObnonorFileInfo[] infos = ObnonorProjectInfoManager.getInstance()
				.getInfo(designer.getProject()).getFileInfos();
		for (ObnonorFileInfo info : infos) {

			if (editorFileFullPath.equals(info.filePath())) {
				continue;
			}

			List nodeList = info.getContributedElements(
					DOCUMENT_DATASOURCE_TAG, DATA_NAMESPACE);

			dataSourceElements.addAll(nodeList);

			nodeList = info.getContributedElements(DOCUMENT_DATASOURCE_TAG,
					XAL_DATA_NAMESPACE);

			dataSourceElements.addAll(nodeList);
		}
		// Each ID is "dataSource", then the designer's tag delimiter, then the element's id
		// attribute; with a delimiter ":" and id "ds1" the entry is "dataSource:ds1". A node that
		// is not an Element leaves its slot null.
		String[] dataSourceIDs = new String[dataSourceElements.size()];
		for (int idx = 0; idx < dataSourceElements.size(); ++idx) {
			Node dataSourceElement = (Node) dataSourceElements.get(idx);
			if (dataSourceElement instanceof Element) {
				String id = ((Element) dataSourceElement).getAttribute("id");
				dataSourceIDs[idx] = new StringBuilder(
						"dataSource").append(
						designer.getTagDelimiter()).append(id).toString();
			}
		}
		return dataSourceIDs;
	}

	public static String[] getAllExistingDataRequestDefIDs(Designer designer) {

		List idsList = new ArrayList();
		// Returns an empty array when the designer, its project or the data XML file is missing,
		// or when reading the file throws CoreException.
		if (designer != null && designer.getProject() != null) {
			IFile serviceRequestDefFile = FileUtil
					.getObnonorDataXml(designer.getProject());
			try {
				if (serviceRequestDefFile != null
						&& serviceRequestDefFile.exists()) {
					idsList = IDGenerator.geChildrenIDs(XmlParser
							.read(serviceRequestDefFile.getContents()),
							"dataRequestDefinitions");
				}
			} catch (CoreException e) {
			}
		}
		return (String[]) idsList.toArray(new String[idsList.size()]);
	}

}

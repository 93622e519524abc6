/*
 * Checks that the info-gather builder keeps the project information in step with the
 * `documentDataSource` elements of the data namespace in the project's files. `page` builds a
 * small UI document around given data-source markup. Each test adds the builder to a project,
 * writes files and runs builds. `dataSources` then reads the gathered elements back from the
 * project information manager.
 */
package com.obnonor.tests.designer;

import static org.junit.Assert.assertEquals;

import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.BuilderHelper;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.Test;
import org.w3c.dom.Element;

/** The info-gather builder keeps the project information current. */
public class InfoGatherBuilderTest {

	/**
	 * Bound to the data prefix in `page` and used as the lookup namespace in `dataSources`; if the
	 * two differed, the lookup would find nothing.
	 */
	static final String DATA_NS = "http://obnonor.com/data";

	static String page(String dataSources) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nxml xmlns:data=\"" + DATA_NS + "\">" + dataSources
				+ "<window title=\"W\"/></nxml>\n";
	}

	/**
	 * Queried afresh after each build, so it shows the information as that build left it.
	 */
	static List<Element> dataSources(IProject project) {
		return ObnonorProjectInfoManager.getInstance().getInfo(project).getContributedElements("documentDataSource", DATA_NS);
	}

	@Test
	public void fullAndIncrementalBuildsGatherTheDataSourcesOfTheUiFiles() throws Exception {
		IProject project = UiEditorTest.project("designerBuilder");
		BuilderHelper.addObnonorInfoBuilder(project);
		IFile page = UiEditorTest.file(project, "people.nxml", page("<data:documentDataSource id=\"people\" source=\"people.xml\"/>"));
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals(1, dataSources(project).size());
		assertEquals("people", dataSources(project).get(0).getAttribute("id"));

		// Rewriting the same file with two sources must give 2, not 3: the incremental build
		// replaces the file's earlier entry rather than adding to it.
		UiEditorTest.file(project, "people.nxml", page("<data:documentDataSource id=\"a\" source=\"a.xml\"/><data:documentDataSource id=\"b\" source=\"b.xml\"/>"));
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertEquals(2, dataSources(project).size());

		// Deleting the file must drop its contributions to 0.
		page.delete(true, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertEquals(0, dataSources(project).size());
	}

	/** A file with the web-app DOCTYPE, as obnonor-client.xml gets one, is read without fetching its DTD from the network. */
	@Test
	public void fileWithAnExternalDtdIsGatheredWithoutFetchingIt() throws Exception {
		IProject project = UiEditorTest.project("designerBuilderdtd");
		BuilderHelper.addObnonorInfoBuilder(project);
		// `substring(39)` cuts `page`'s XML declaration (38 characters plus its newline), so the
		// DOCTYPE follows the file's only declaration.
		UiEditorTest.file(project, "client.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" "
				+ "\"http://java.sun.com/dtd/web-app_2_3.dtd\">\n" + page("<data:documentDataSource id=\"people\" source=\"people.xml\"/>").substring(39));
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals(1, dataSources(project).size());
	}
}

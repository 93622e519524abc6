/*
 * Builds the design surface inside the session's UI document. create() appends a rootPane that
 * holds a container pane to the document's root element, and the element names, namespace and
 * attributes depend on the project's UI syntax type. It then makes a Designer bound to the given
 * editor. The project and session come from the constructor and must be non-null before create()
 * runs. The id constants name panes; create() uses two of them as the container id.
 */
package com.obnonor.visualeditor.ui;

import com.obnonor.client.ClientSession;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;

import org.eclipse.core.resources.IProject;

public class Workspace {

	public final static String DESIGN_PANEL = "obnonor-visual-editor-design-panel"; //$NON-NLS-1$
	public final static String PREVIEW_PANEL = "obnonor-visual-editor-preview-panel"; //$NON-NLS-1$
	public final static String DESIGN_PANEL_DESKTOPPANE = "obnonor-visual-editor-design-desktoppane"; //$NON-NLS-1$
	public final static String DESIGN_PANEL_NXML_DESKTOPPANE = "obnonor-visual-editor-design-nxml-desktoppane"; //$NON-NLS-1$
	public final static String PREVIEW_PANEL_DESKTOPPANE = "obnonor-visual-editor-preview-desktoppane"; //$NON-NLS-1$
	public final static String DESIGN_PANEL_SCROLLPANE = "obnonor-visual-editor-design-scrollpane"; //$NON-NLS-1$
	public final static String PREVIEW_PANEL_SCROLLPANE = "obnonor-visual-editor-preview-scrollpane"; //$NON-NLS-1$

	/**
	 * Supplies the UI syntax setting in create() and is passed on to the Designer.
	 */
	private IProject fProject = null;

	/**
	 * Source of the UI document that create() edits; it is also handed to the Designer.
	 */
	private ClientSession fClientSession = null;

	private Designer fDesigner = null;

	private boolean fIsPreviewing = false;

	public Workspace(IProject proj, ClientSession cs) {
		super();
		fProject = proj;
		fClientSession = cs;
	};

	/**
	 * Each call appends another rootPane to the document root and replaces fDesigner, so repeated
	 * calls build repeated panes.
	 */
	public void create(ObnonorXmlEditor editor) {
		Document doc = fClientSession.getDocumentRegistry().getUiDocument();
		Element ele = doc.getRootElement();
		UISyntaxType uiSyntaxType = ObnonorProjectSettings
				.getProjectUiSyntaxType(fProject);
		Element rootPane = null;
		Element containerPane = null;
		// The NXML layout uses elements without a namespace: a zero-gap borderLayout plus a white
		// panel placed at the border centre.
		if (uiSyntaxType == UISyntaxType.NXML) {
			rootPane = doc.createElement("rootPane");
			Element borderlayout = doc.createElement("borderLayout");
			borderlayout.setAttribute("gapVertical", "0");
			borderlayout.setAttribute("gapHorizontal", "0");
			rootPane.appendChild(borderlayout);

			containerPane = doc.createElement("panel");
			if (containerPane != null) {
				containerPane.setAttribute("id", DESIGN_PANEL_NXML_DESKTOPPANE);
				containerPane.setAttribute("borderPosition", "center");
				containerPane.setAttribute("bgColor", "white");
			}

		} else {
			// Fallback namespace for syntax types other than NXML, XAL_JAVA and XAL_HTML; the two
			// named types switch to their own namespaces.
			String ns = "http://openxal.org/ui";
			if (uiSyntaxType == UISyntaxType.XAL_JAVA)
				ns = "http://openxal.org/ui/java";
			else if (uiSyntaxType == UISyntaxType.XAL_HTML)
				ns = "http://openxal.org/ui/html";
			rootPane = doc.createElement("rootPane", ns);
			containerPane = doc.createElement("desktopPane", ns);
			if (containerPane != null) {
				containerPane.setAttribute("id", DESIGN_PANEL_DESKTOPPANE);
				containerPane.setAttribute("backgroundColor", "white");
			}
		}

		// If either element is null the document is left unchanged, but the Designer below is
		// still created.
		if (rootPane != null && containerPane != null) {
			// The attribute and both appends run under the document's synchronization object, so
			// code that locks the same object sees either no pane or the whole pane.
			synchronized (doc.getDomSynchronizationObject()) {
				rootPane.setAttribute("borderWidth", "0");
				rootPane.appendChild(containerPane);
				ele.appendChild(rootPane);
			}
		}

		// The Designer is created only after the panes are attached to the document.
		fDesigner = new Designer(fProject, fClientSession);
		fDesigner.setObnonorXmlEditor(editor);
	}

	public boolean isPreviewing() {
		return fIsPreviewing;
	};

	/**
	 * @return the fDesigner
	 */
	public Designer getDesigner() {
		return fDesigner;
	}

	/**
	 * @param designer
	 *            the fDesigner to set
	 */
	public void setDesigner(Designer designer) {
		fDesigner = designer;
	}

}

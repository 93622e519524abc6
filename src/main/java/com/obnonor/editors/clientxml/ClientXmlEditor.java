/*
 * Multi-page form editor over a client XML file. addFormPages adds a General page, a Session page
 * only for projects at version 4.1 or later, and an Advanced page. synchronizeForm parses the
 * source text into one shared Document and pushes it to every page. serializeFormToDOM lets the
 * pages write into that same Document and turns it back into text. After a save, doSave reloads
 * the other open Obnonor XML editors of the project and first asks about saving any that are
 * dirty.
 */
package com.obnonor.editors.clientxml;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.editors.core.FormSourceEditor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

public class ClientXmlEditor extends FormSourceEditor {
	public static final String ID = "com.obnonor.editors.clientxml.ClientXmlEditor";

	private GeneralFormPage _generalFormPage = null;
	private SessionPage _sessionFormPage = null;
	private AdvancedPage _advancedFormPage = null;
	private Document _document = null;
	/**
	 * true if the project version is 4.1 or later
	 */
	private boolean _bis4dot1FileFormat = false;

	@Override
	protected void addFormPages() {
		// The version check runs before any page is built because the General page uses the flag
		// while creating its content, to decide whether the session section goes there.
		_bis4dot1FileFormat = is4dot1FileFormat();

		_generalFormPage = new GeneralFormPage(this,
				ClientXmlBundle.clientxmleditor_general,
				"com.obnonor.GeneralFormPage");
		// The page count before addPage is the index the new page will take, and getPageCount() -
		// 1 afterwards points at that same page.
		_generalFormPage.setIndex(getPageCount());
		_generalFormPage.set4dot1FileFormat(_bis4dot1FileFormat);
		try {
			this.addPage(_generalFormPage);
			setPageText(getPageCount() - 1,
					ClientXmlBundle.clientxmleditor_general);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		if (_bis4dot1FileFormat) {
			_sessionFormPage = new SessionPage(this,
					ClientXmlBundle.clientxmleditor_session,
					"com.obnonor.SessionPage");
			_sessionFormPage.setIndex(getPageCount());
			try {
				this.addPage(_sessionFormPage);
				setPageText(getPageCount() - 1,
						ClientXmlBundle.clientxmleditor_session);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
		_advancedFormPage = new AdvancedPage(this,
				ClientXmlBundle.clientxmleditor_advanced,
				"com.obnonor.AdvancedPage");
		_advancedFormPage.setIndex(getPageCount());
		try {
			this.addPage(_advancedFormPage);
			setPageText(getPageCount() - 1,
					ClientXmlBundle.clientxmleditor_advanced);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String serializeFormToDOM() {
		// Pages write into the Document from the last synchronizeForm call, so serializing returns
		// that parse with the form edits applied.
		_generalFormPage.serializeFormToDOM(_document);
		if (_sessionFormPage != null)
			_sessionFormPage.serializeFormToDOM(_document);
		_advancedFormPage.serializeFormToDOM(_document);
		return XmlParser.convertDocumentToString(_document);
	}

	protected void synchronizeForm(String configurationXMLData, int cursorPos) {
		// Each call replaces the shared Document with a fresh parse, discarding any earlier DOM
		// edits that were not serialized.
		_document = XmlParser.parseString(configurationXMLData);
		_generalFormPage.synchronizeData(_document);
		if (_sessionFormPage != null)
			_sessionFormPage.synchronizeData(_document);
		if (_advancedFormPage != null)
			_advancedFormPage.synchronizeData(_document);
	}

	protected boolean is4dot1FileFormat() {
		ObnonorProjectSettings settings = ObnonorProjectSettings
				.getInstance(getProject());
		// A non-negative comparison means the project version is at or above 4.1.0, for example
		// 4.2.0 gives true and 4.0.5 gives false.
		int result = settings.compareVersion("4", "1", "0");
		if (result >= 0)
			return true;
		else
			return false;
	}

	/*
	 * After saving, reload all open obnonor xml editors of the project. If a
	 * particular obnonor xml editor is dirty, popup a question asking if they
	 * want to save the resource first.
	 */
	public void doSave(IProgressMonitor progressMonitor) {
		// This editor is saved first; only then are the other editors of the same project visited.
		super.doSave(progressMonitor);
		IProject rp = getProject();
		if (rp != null) {
			List allEditors = DesignerIDEHelper
					.getAllOpenedObnonorXmlEditors(rp);
			for (Iterator iter = allEditors.iterator(); iter.hasNext();) {
				ObnonorXmlEditor element = (ObnonorXmlEditor) iter.next();
				// A dirty editor is saved and reloaded only when the user agrees; if the answer is
				// no, that editor is left untouched. Clean editors are reloaded without asking.
				if (element.isDirty()) {
					IFile resource = element.getFile();
					boolean answer = SafeMessageDialog
							.questionMessage(
									ClientXmlBundle.clientxmleditor_save_res_title,
									NLS
											.bind(
													ClientXmlBundle.clientxmleditor_save_res_question,
													new String[] { resource
															.getName() }));
					if (answer) {
						element.doSave(new NullProgressMonitor());
						element.reload();
					}
				} else {
					element.reload();
				}
			}
		}
	}
}

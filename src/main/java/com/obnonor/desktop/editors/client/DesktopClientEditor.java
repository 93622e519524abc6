package com.obnonor.desktop.editors.client;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.SessionPage;
import com.obnonor.editors.core.FormSourceEditor;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

/**
 * A multipage editor with a form page for general settings and a form page for session settings,
 * both synced with one parsed DOM.
 */
public class DesktopClientEditor extends FormSourceEditor 
{
  public final static String ID = "com.obnonor.desktop.editors.client.DesktopClientEditor";

  // the form document being edited
  private Document _document = null;

  // pages being shown on this editor
  private GeneralFormPage _generalFormPage = null;
  private SessionPage     _sessionFormPage = null;


  /**
   * This method should create and initialize all pages being shown
   */
  protected void addFormPages()
  {
    // Create the general form page
    _generalFormPage = new GeneralFormPage(this, "General", "com.obnonor.GeneralFormPage");
    // The general page always comes first, so text index 0 refers to it.
    _generalFormPage.setIndex(0);

    // Add the page to the list
    try 
    {
      addPage(_generalFormPage);
      setPageText(0, "General");
    } 
    catch (PartInitException e) 
    {
      // A failed page is only logged, and the editor keeps opening with the pages that did load.
      e.printStackTrace();
    }

    // Create and initialize Session form page
    _sessionFormPage = new SessionPage(this, "Session", "com.obnonor.SessionPage");
    // Taking the index from the page count keeps it correct if pages are added before this one.
    _sessionFormPage.setIndex(getPageCount());

    try 
    {
      addPage(_sessionFormPage);
      setPageText(getPageCount()-1, "Session");
    } 
    catch (PartInitException e) 
    {
      e.printStackTrace();
    }

  }


  /**
   * Synchronizes the xml from the source editor to the
   * forms of this multipage form editor.
   */
  protected void synchronizeForm(String xml,
                                 int flags)
  {
    // A new document replaces the old one on each sync, so later serialization writes to the most
    // recently parsed tree.
    _document = XmlParser.parseString(xml);
    // No null check here, unlike the session page; addFormPages must have run first.
    _generalFormPage.synchronizeData(_document);

    if (_sessionFormPage != null)
    {
      _sessionFormPage.synchronizeData(_document);
    } // end of if ()
  }


  /**
   * Returns true if the general form page contains data that has
   * been altered by users.
   *
   * @return true if contains data that has been altered by user otherwise false.
   */
  protected boolean isFormDirty()
  {
    // Only the general page is checked, so edits on the session page alone do not mark the form
    // dirty here.
    if (_generalFormPage != null)
    {
      return _generalFormPage.isDirty();
    }

    return false;
  }


  /**
   * Serializes the form content to the DOM object and return the
   * string representation of that DOM object.
   */
  protected String serializeFormToDOM()
  {
    // Save general data
    if (_generalFormPage != null)
    {
      _generalFormPage.serializeFormToDOM(_document);
    }

    if (_sessionFormPage != null)
    {
      _sessionFormPage.serializeFormToDOM(_document);
    }
    // Both pages write into the same document before it is turned back into text.
    return XmlParser.convertDocumentToString(_document);
  }
}

package com.obnonor.designer.actions;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.dialogs.XIncludeDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObject;
import com.obnonor.designer.outline.ExpandedGlobalContentOutlineObject;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.Xul2JavaWizard;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.w3c.dom.Element;

/**
 * An object of this class provides the Obnonor-specific actions for contents outline pages.
 */
public class ObnonorContentOutlineActions
{
  /**
   * The selection object on which the actions of this objects are executed.
   */
  public ISelection _selection = null;
  /**
   * The name of the file the actions work on.
   */
  public String _fileName = "";

  /**
   * The plugin identifier read from the plugin's resources.
   */
  final static String PLUGIN_ID = ObnonorDesignerPlugin.getPluginResourceString ("pluginID");

  /**
   * The action which allows to add a new XInclude statement to an open file.
   */
  public static InsertXInclude _addXIncludeAction = new InsertXInclude (
      ObnonorDesignerPlugin.getPluginResourceString ("outlinemenu.addxinclude"),
      "com.obnonor.designer.actions.addXInclude", "include");

  /**
   * Opens the contents outline file for the selected component element.
   */
  public static OpenFileAction _openFileAction = new OpenFileAction (
      ObnonorDesignerPlugin.getPluginResourceString ("outlinemenu.openfile"),
      "com.obnonor.designer.actions.openFile");

  /**
   * Opens the contents outline source for the selected component element.
   */
  public static GoToSourceAction _goToSourceAction = new GoToSourceAction (
      ObnonorDesignerPlugin.getPluginResourceString ("outlinemenu.gotosource"), "com.obnonor.designer.actions.goToSource");

  public static GoToSourceMethodAction _goToSourceMethodAction = new GoToSourceMethodAction (
      ObnonorDesignerPlugin.getPluginResourceString ("outlinemenu.gotosourcemethod"),
          "com.obnonor.designer.actions.goToSourceMethod");

  /**
   * Opens the properties view for the selected component element.
   */
  public static PropertiesAction _propertiesAction = new PropertiesAction (
      ObnonorDesignerPlugin.getPluginResourceString ("outlinemenu.properties"),
          "com.obnonor.designer.actions.properties", "outlinemenu.propertiesIcon");

  /**
   * This action is responsible for opening the properties view for the selected AVM designer element.
   */
  public static class PropertiesAction extends Action
  {
    /**
     * Defines the action's text, identifier and image.
     * @param text  The action's text.
     * @param id    The action's identifier.
     * @param image The action's image.
     */
    public PropertiesAction (final String text, final String id, final String image)
    {
      super ();
      this.setText (text);
      this.setId (id);
      this.setImageDescriptor (ObnonorDesignerPlugin.getImageDescriptor (ObnonorDesignerPlugin.
          getPluginResourceString (image)));
    }

    /**
     * Opens the properties view for the selected AVM designer element.
     */
    public void run ()
    {
      try
      {
        // The property sheet is shown first so the view exists before the designer's selection is
        // pushed into the editor's property page. If the view cannot be opened, the selection is
        // not forwarded.
        PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getActivePage ().showView ("org.eclipse.ui.views.PropertySheet");
      }
      catch (PartInitException _ex)
      {
        return;
      }

      Designer _xulDesigner = ObnonorVisualEditor.getActiveEditor ().getObnonorVisualEditor ().getDesigner ();
      ObnonorXmlEditor _obnonorXulEditor = DesignerIDEHelper.getActiveObnonorXmlEditor ();
      // The designer's currently selected element drives the property page, not the outline
      // selection.
      _obnonorXulEditor.getPropertyPage ().selectionChanged (_xulDesigner.getSelectedElement ());
    }
  }

  /**
   * This action is responsible for opening the file of the selected outline object in an editor.
   */
  public static class OpenFileAction extends Action
  {
    /**
     * Defines this action's text and identifier.
     * @param text The action's text.
     * @param id   The action's identifier.
     */
    public OpenFileAction (final String text, final String id)
    {
      super ();
      this.setText (text);
      this.setId (id);
    }

    /**
     * Opens the file of the selected component or global content in an editor.
     */
    public void run ()
    {
      IProject _project = ObnonorVisualEditor.getActiveEditor ()._file.getProject ();
      IPage _page = ObnonorContentOutline.getContentOutline ().getCurrentPage ();
      String _nameString = null;

      if (_page != null && _page instanceof ObnonorContentOutline)
      {
        ObnonorContentOutline _contentOutline = (ObnonorContentOutline) _page;
        if (_contentOutline.getSelectedObjects ().length > 0)
        {
          Object _object = _contentOutline.getSelectedObjects ()[0];
          if (_object instanceof ExpandedComponentOutlineObject)
          {
            // Component targets are relative to the web application folder, so that folder name is
            // prepended.
            _nameString = ObnonorDesignerPlugin.getWebApplicationFolderName () + "/" +
                            ((ExpandedComponentOutlineObject) _object).getTarget();
          }
          else if (_object instanceof ExpandedGlobalContentOutlineObject)
          {
            _nameString = ((ExpandedGlobalContentOutlineObject) _object).getFilePath();
            String _projectName = _project.getName();
            // Global content paths may start with the project name; the name plus the following
            // separator is removed so the path becomes project-relative, for example
            // "MyProj/ui/a.xml" becomes "ui/a.xml".
            if (_nameString.startsWith(_projectName))
              _nameString = _nameString.substring(_projectName.length() + 1);
          }
        }
      }

      // open file
      IFile _iFile =_project.getFile (new Path (_nameString));
      try
      {
        IDE.openEditor (PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getActivePage (),
            _iFile, true);
      }
      catch (Exception _ex)
      {
        System.out.println ("opening file '" +_nameString+ "' failed: " +_ex.getMessage());
      }
    }
  }

  /**
   * Provides the add XInclude action. This action is responsable for opening the XInclude dialog and performs
   * the addition of a new XInclude statement into the open Obnonor UI file.
   */
  public static class InsertXInclude extends Action
  {
    /**
     * Defines the item's text, identifier and image.
     * @param text The action's text.
     * @param id   The action's identifier.
     * @param image The action's image.
     */
    public InsertXInclude (final String text, final String id, final String image)
    {
      super ();
      this.setText (text);
      this.setId (id);
      // A null image name leaves the action without an icon.
      if (image != null)
         this.setImageDescriptor (ObnonorImages.createTagImageDescriptor (image));
    }

    /**
     * Opens the <em>Add XInclude statement</em> dialog.
     */
    public void run ()
    {
      addXIncludeStatement ();
    }
  }

  /**
   * A convenience method, which opens the XInclude dialog.
   */
  public static void addXIncludeStatement ()
  {
    IProject _iProject = IDEHelper.getActiveProject ();

    XIncludeDialog _xIncludeDialog = new XIncludeDialog (
        org.eclipse.swt.widgets.Display.getCurrent ().getActiveShell (), _iProject);

    // The XInclude element is inserted only when the dialog is confirmed; cancelling leaves the
    // document unchanged.
    if (_xIncludeDialog.open () == Window.OK)
    {
      String _resourceLocation = _xIncludeDialog.getResourceLocation ();

      // The namespace and prefix come from the active designer so the inserted element matches
      // that document's XInclude declarations.
      ObnonorVisualEditor.getMenuEnablementHandler ().insertXInclude ("include",
          DesignerIDEHelper.getActiveDesigner ().getXincludeNamespace (),
          DesignerIDEHelper.getActiveDesigner ().getXIncludePrefix (), _resourceLocation);

    }
  }

  /**
   * Opens the source of the selected MCO and reveals the selected MCO method.
   */
  public static class GoToSourceMethodAction extends Action
  {
    /**
     * Defines this action's text and identifier.
     * @param text The action's text.
     * @param id   The action's identifier.
     */
    public GoToSourceMethodAction (final String text, final String id)
    {
      super ();
      this.setText (text);
      this.setId (id);
    }

    /**
     * Opens the code for the selected MCO in the designer and sets the text selection to the position.
     */
    public void run ()
    {
      IProject _project = ObnonorVisualEditor.getActiveEditor ()._file.getProject ();
      IPage _page = ObnonorContentOutline.getContentOutline ().getCurrentPage ();
      String _nameString = null;
      String _methodName = null;

      if (_page != null && _page instanceof ObnonorContentOutline)
      {
        ObnonorContentOutline _contentOutline = (ObnonorContentOutline) _page;
        if (_contentOutline.getSelectedObjects ().length > 0)
        {
          Object _object = _contentOutline.getSelectedObjects ()[0];
          if (_object instanceof ExpandedComponentOutlineObject)
          {
            String _target = ((ExpandedComponentOutlineObject) _object).getTarget ();
            _methodName = ((ExpandedComponentOutlineObject) _object).getMCOMethodName ();

            ElementModel _elementModel = ((ExpandedComponentOutlineObject) _object).getParentElement();
            String _src = null;
            if (_elementModel != null)
            {
              Designer _designer = _elementModel.getDesigner();
              if (_designer != null)
              {
                // The target of the outline object is used as an element id in the designer's
                // document, and its src attribute names the MCO source.
                Element _elem = NodeUtil.getElementById (_designer.getFileDocument(), _target);
                if (_elem != null)
                  _src = _elem.getAttribute ("src");
              }
            }

            // A null src means the target id was not found in this designer's document, or the
            // selection had no parent element or designer; the user is told to open the source
            // manually instead.
            if (_src == null) {
              SafeMessageDialog.errorMessage ("Obnonor Studio - Can't Open MCO Source",
                  "The MCO is not defined in this file and can be opened. "
                  + "Use the \"Navigator\" or \"Package Explorer\" views to open the source file.");
              return;
            }

            ObnonorProjectSettings _projectSettings = ObnonorProjectSettings.getInstance (_project);
            if (ObnonorArexProject.isAjaxPlatformProject (_project) ||
                ObnonorArexProject.isAjaxToolkitProject (_project))
            {
              _nameString = _projectSettings.getWebApplicationFolder ();
              // Only a single trailing backslash is stripped before the separator is appended, so
              // a folder setting ending in "/" produces a doubled separator. If the setting is
              // null, string concatenation yields a path starting with "null".
              if (_nameString != null && _nameString.endsWith ("\\"))
                _nameString = _nameString.substring (0, _nameString.length() - 1);
              _nameString += File.separator + _src;
            }
            else
            {
              // The src attribute is a dotted class name here, so "com.acme.Grid" becomes
              // "com/acme/Grid.java" under the client source folder.
              String _sourceName = _src.replace ('.', '/');
              _sourceName += ".java";
              _nameString = _projectSettings.getClientSourceFolder ();
              if (_nameString != null && _nameString.endsWith ("\\"))
                _nameString = _nameString.substring (0, _nameString.length() - 1);
              _nameString += File.separator + _sourceName;
            }
          }
        }
      }

      // get file
      IFile _iFile = _project.getFile (new Path (_nameString));
      try
      {
        // open file
        IEditorPart _editorPart = IDE.openEditor (
            PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getActivePage (), _iFile, true);
        try
        {
          // Nature checks here use literal identifiers, while the path above was chosen with the
          // ObnonorArexProject helpers; if the two disagree, a JavaScript file may be parsed as
          // Java or the reverse.
          if (_project.hasNature ("com.obnonor.arex.ObnonorArexProject") ||
              _project.hasNature ("com.obnonor.arex.AjaxToolkitNature"))
          {
            Path _path = new Path (_nameString);
            String _fileName = _path.lastSegment();
            // The MCO name is the file name up to its first dot, so "Grid.min.js" yields "Grid". A
            // file name without any dot makes indexOf return -1 and substring throws, which ends
            // up in the outer catch and shows the error dialog.
            String _mcoName = _fileName.substring (0, _fileName.indexOf ("."));
            String _prefix = _mcoName + ".prototype.";
            // Only an assignment written exactly as "Name.prototype.method =" with one space
            // before the equals sign is found; other spacing leaves the editor open without moving
            // the selection.
            String _searchString = _prefix + _methodName + " =";

            // The whole file is read character by character with the platform default charset
            // before searching, so the offset is counted in characters as the editor expects.
            BufferedReader _reader = new BufferedReader (new InputStreamReader (_iFile.getContents ()));
            int c = 0;
            int _length = _methodName.length ();
            StringBuffer _file = new StringBuffer ();
            while ((c = _reader.read ()) != -1)
            {
              _file.append ((char) c);
            }
            _reader.close ();
            String _fileAsString = _file.toString ();
            int position = _fileAsString.indexOf (_searchString);

            // The match must start after index 0, so a method assignment on the very first
            // character of the file is never revealed. Adding the prefix length moves the position
            // from the start of "Name.prototype." to the method name, so the revealed range covers
            // exactly the method name. For "Grid.js" and method "init", the prefix is
            // "Grid.prototype." (15 characters), so a match at 100 reveals characters 115 to 118.
            if (position > 0) {
              position += _prefix.length ();
              EditorUtility.revealInEditor (_editorPart, position, _length);
            }
          } // end if
          else
          {
            ICompilationUnit _iCompilationUnit = JavaCore.createCompilationUnitFrom (_iFile);
            // Only the first top-level type of the compilation unit is searched, and only the
            // first method with a matching name is revealed, so overloads after the first are
            // never selected.
            IType _iType = _iCompilationUnit.getTypes ()[0];
            IMethod[] _methods = _iType.getMethods ();
            for (int i = 0; i < _methods.length; i++)
            {
              if (_methods[i].getElementName ().equals (_methodName))
              {
                JavaUI.revealInEditor (_editorPart, (IJavaElement) _methods[i]);
                break;
              }
            }
          }
        }
        catch (CoreException ce)
        {
          ce.printStackTrace ();
        }
      }
      catch (Exception _ex)
      {
        SafeMessageDialog.errorMessage ("Obnonor Studio - Can't Open MCO Source",
            "The file \"" + _nameString + "\" can't be opened. "
            + "Use the \"Navigator\" or \"Package Explorer\" views to open the source file.");
        System.out.println ("opening file '" +_nameString+ "' failed: " +_ex.getMessage());
      }
    }
  }

  /**
   * Opens the code for the selected MCO in the designer.
   */
  public static class GoToSourceAction extends Action
  {
    /**
     * Defines this action's text and identifier.
     * @param text The action's text.
     * @param id   The action's identifier.
     */
    public GoToSourceAction (final String text, final String id)
    {
      super ();
      this.setText (text);
      this.setId (id);
    }

    /**
     * Opens the code for the selected MCO in the designer.
     */
    public void run ()
    {
      IProject _project = ObnonorVisualEditor.getActiveEditor ()._file.getProject ();
      IPage _page = ObnonorContentOutline.getContentOutline ().getCurrentPage ();
      String _nameString = null;

      if (_page != null && _page instanceof ObnonorContentOutline)
      {
        ObnonorContentOutline _contentOutline = (ObnonorContentOutline) _page;
        if (_contentOutline.getSelectedObjects ().length > 0)
        {
          Object _object = _contentOutline.getSelectedObjects ()[0];
          if (_object instanceof ExpandedComponentOutlineObject)
          {
            ObnonorProjectSettings _projectSettings = ObnonorProjectSettings.getInstance (_project);
            if (ObnonorArexProject.isAjaxPlatformProject (_project) ||
                ObnonorArexProject.isAjaxToolkitProject (_project))
            {
              _nameString = _projectSettings.getWebApplicationFolder ();
              if (_nameString != null && _nameString.endsWith ("\\"))
                _nameString = _nameString.substring (0, _nameString.length() - 1);
              _nameString += File.separator + ((ExpandedComponentOutlineObject) _object).getTarget();
            }
            else
            {
              _nameString = _projectSettings.getClientSourceFolder ();
              if (_nameString != null && _nameString.endsWith ("\\"))
                _nameString = _nameString.substring (0, _nameString.length() - 1);
              _nameString += File.separator + ((ExpandedComponentOutlineObject) _object).getTarget();
            }
          }
        }
      }

      // get file
      IFile _iFile = _project.getFile (new Path (_nameString));

      // open file
      try
      {
        IDE.openEditor (
            PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getActivePage (), _iFile, true);
      }
      catch (Exception _ex)
      {
        SafeMessageDialog.errorMessage ("Obnonor Studio - Can't Open MCO Source",
            "The file \"" + _nameString + "\" can't be opened. "
                + "Use the \"Navigator\" or \"Package Explorer\" views to open the source file.");
        System.out.println ("opening file '" +_nameString+ "' failed: " +_ex.getMessage());
      }
    }
  }

  /**
   * Converts the selected outline element into Java code.
   */
  public static class ElementModel2JavaAction extends Action
  {
    /**
     * Defines this action's text and identifier.
     * @param textString The action's text.
     * @param idString   The action's identifier.
     */
    public ElementModel2JavaAction (final String textString, final String idString)
    {
      super ();
      setText (textString);
      setId (idString);
    }

    /**
     * Refactors the active editor's content to Java when no outline is shown, otherwise opens the
     * XUL-to-Java wizard for the selected outline element.
     */
    public void run ()
    {
      ContentOutline _contentOutline = ObnonorContentOutline.getContentOutline ();
      // With no outline view, the whole active editor content is refactored; otherwise only the
      // element selected in the outline is converted.
      if (_contentOutline == null)
      {
        ObnonorXmlEditor _editor = ObnonorVisualEditor.getActiveEditor ();
        if (_editor != null)
          _editor.getObnonorVisualEditor ().refactorToJava ();
      }
      else
      {
        IPage _page = _contentOutline.getCurrentPage ();

        if (_page != null && _page instanceof ObnonorContentOutline)
        {
          ObnonorContentOutline _contentOutline2 = (ObnonorContentOutline) _page;
          if (_contentOutline2.getSelectedObjects ().length > 0)
          {
            Object _object = _contentOutline2.getSelectedObjects ()[0];
            if (_object instanceof ContentOutlineObject)
            {
              // The selected object must have an element before its XUL text is handed to the
              // wizard; objects without one do nothing.
              if (((ContentOutlineObject) _object)._element != null)
              {
                String _xul = ((ContentOutlineObject) _object).getElement ().toString ();

                Xul2JavaWizard _xulWizard = new Xul2JavaWizard ();
                _xulWizard.init (PlatformUI.getWorkbench (), null);

                Shell _shell = Display.getCurrent ().getActiveShell ();
                WizardDialog _wizardDialog = new WizardDialog (_shell, _xulWizard);

                // The XUL code is set after init and before the dialog opens, so the wizard pages
                // see it when they are created.
                _xulWizard.setXulCode (_xul);

                _wizardDialog.open ();
              }
            }
          }
        }
      }
    }
  }
}

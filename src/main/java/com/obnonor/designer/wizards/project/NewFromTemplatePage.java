/*
 * Provides the first page of a wizard for choosing a UI file template. The page reads an XML
 * template catalogue whose path depends on the project's UI syntax type. It fills a read-only
 * combo with categories and a list with the templates of the selected category. It then records
 * the chosen template's location and file extension for the wizard. The constructor resolves the
 * catalogue path. createControl builds the widgets and runs initWithProgress, which parses the XML
 * under a progress dialog and then calls loadTemplates and categoryChanged. Both widgets act as
 * maps, keyed by item text through setData, so a duplicate name keeps only the last value stored.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewFromTemplatePage extends WizardPage implements ObnonorPluginResources
{
  /**
   * Category combo; each category name is also the setData key for that category's DOM node.
   */
  private Combo               _templateCombo  = null;
  /**
   * Parsed catalogue; stays null when XmlParser.read returns null, and that null is the only
   * failure signal initWithProgress checks.
   */
  private Document            _document       = null;
  /**
   * Template list; each name keys two data entries: the location string under the name and the
   * template Element under name + "-node".
   */
  private List                _templateList   = null;
  /**
   * Catalogue path, chosen once in the constructor from the project's UI syntax type.
   */
  private String              _xmlFileName    = "";
  /**
   * Location attribute of the selected template; an empty value keeps the page incomplete.
   */
  private String              _templateFileName = "";
  /**
   * Extension including its dot, taken from the template's realfile attribute; it is only
   * overwritten, never cleared, when the selection changes.
   */
  private String              _fileExtension    = "";
  public NewFromTemplatePage(String pageName)
  {
    super(pageName);
    
    setTitle("Select Template");
    setDescription("Select a Template for the new UI File");
    // Must run before createControl, because init reads _xmlFileName when the page is built.
    initFileName();
  }

  public void createControl(Composite parent)
  {
  	Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.verticalSpacing = 9;
    composite.setLayout(layout);
    
    
    Label label = new Label(composite, SWT.NONE);
    label.setText("Template Category:");
    // READ_ONLY ensures getText returns one of the added category names, which categoryChanged
    // uses as the data key.
    _templateCombo = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);
    GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
    _templateCombo.setLayoutData(comboData);
    // Normal and default selection both rebuild the template list.
    _templateCombo.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent event)
      {
      	categoryChanged();
      }
      public void widgetDefaultSelected(SelectionEvent event)
      {
      	categoryChanged();
      }
    });
    
    label = new Label(composite, SWT.NONE);
    label.setText("Templates:");
    _templateList = new List(composite, SWT.BORDER);
    GridData listData = new GridData(GridData.FILL_BOTH);
    _templateList.setLayoutData(listData);
    _templateList.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent event)
      {
      	templateChanged();
      }
      public void widgetDefaultSelected(SelectionEvent event)
      {
      	templateChanged();
      }
    });
    
    // Loads the catalogue before the control is registered; on failure the combo and list stay
    // empty.
    initWithProgress();
    setControl(composite);
    
    // Sets page completion even when loading failed: with no selection and an empty location, the
    // page is marked incomplete.
    templateChanged();
  }
  /**
   * Runs init in a forked, cancelable thread under a ProgressMonitorDialog. Every exception from
   * run is swallowed, so success is judged only by whether _document was set.
   */
  public void initWithProgress()
  {
    try
    {
      IRunnableWithProgress op = new IRunnableWithProgress()
      {
        public void run(IProgressMonitor monitor) throws InvocationTargetException
        {
          try
          {
            init(monitor);
          }
          catch(CoreException e)
          {
            // A CoreException is wrapped so it can leave run, and it is then discarded by the
            // catch blocks below.
            throw new InvocationTargetException(e);
          }
          finally
          {
            // Calling done in finally ends the task whether the read succeeds or throws.
            monitor.done();
          }
        }
      };

      new ProgressMonitorDialog(getShell()).run(true, true, op);
    }
    catch(InvocationTargetException e2)
    {
    }
    catch(InterruptedException e2)
    {
    }
    catch(Exception e2)
    {
    }
    
    if(_document == null)
    {
      Status status = new Status(IStatus.ERROR, "com.obnonor.designer", 0, "File doesn't exists or is not a xml file.", null);
      new ErrorDialog(getShell(), "Obnonor Plugin", "Failed to open WEB-INF\\designer.xml file!", status, IStatus.ERROR).open();
    }
    else
    {
      // Widgets are filled here on the UI thread after the dialog returns, not inside init, which
      // runs on the forked thread.
      loadTemplates();
      templateChanged();
    }
  }
  /**
   * Chooses the catalogue preference by syntax type; any type without its own case uses the XAL
   * Java catalogue.
   */
  public void initFileName()
  {
    UISyntaxType syntaxType = ObnonorProjectSettings.getProjectUiSyntaxType();
    
    switch(syntaxType)
    {
      case NXML:
        _xmlFileName = PluginPreferenceStore.getTemplateFileName();
        break;
      case XAL_JAVA:
        _xmlFileName = PluginPreferenceStore.getXalJavaTemplateFileName();
        break;
      case XAL_HTML:
        _xmlFileName = PluginPreferenceStore.getXalHtmlTemplateFileName();
        break;
      default:
        _xmlFileName = PluginPreferenceStore.getXalJavaTemplateFileName();
        break;
    }
    
  }
  /**
   * Reports progress in two steps; if no document is read, it cancels the monitor and leaves the
   * error message to initWithProgress.
   */
  public void init(IProgressMonitor monitor) throws CoreException
  {
    monitor.beginTask("Loading templates.xml file.", 2);
    monitor.worked(1);

    _document = XmlParser.read(_xmlFileName);

    if(_document == null)
    {
      monitor.setCanceled(true);
    }
    else
    {
      monitor.worked(2);
      monitor.done();
    }
	}
	/**
	 * Scans every category element in the document. Categories whose project attribute parses as
	 * true (case-insensitive) are skipped; a missing attribute counts as false. Each remaining
	 * category is added to the combo with its node as data, and the first one is selected.
	 */
	public void loadTemplates()
  {
    NodeList categories = _document.getElementsByTagName("category");
    
    for (int i = 0; i < categories.getLength(); i++)
    {
      Node categoryNode = categories.item(i);
      if (categoryNode instanceof Element)
      {
        Element category = (Element)categoryNode;
        String categoryName = category.getAttribute("name");
        String categoryProjectString = category.getAttribute("project");
        boolean categoryProject = new Boolean(categoryProjectString).booleanValue();
        if(categoryProject)
          continue;
        
        _templateCombo.add(categoryName);
        _templateCombo.setData(categoryName, categoryNode);
      }
    }
    //Select the first category and then load the templated available in the first category
    _templateCombo.select(0);
    // If no category was added, categoryChanged finds no node and returns without changing the
    // list.
    categoryChanged();
  }
  /**
   * Rebuilds the template list for the selected category. It first clears the list and the chosen
   * location, then calls templateChanged, so the page stays incomplete until a template in the new
   * category is picked.
   */
  public void categoryChanged()
  {
    String categoryName = _templateCombo.getText();
    Node categoryNode = (Node)_templateCombo.getData(categoryName);
    if(categoryNode == null)
    {
      return;
    }
    
    _templateList.removeAll();
    _templateFileName = "";
    templateChanged();
    //If we are coming from a html project then check to see if any of the templates 
    //are not supported.
    UISyntaxType projectUiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType();
    // Matched exactly and case-sensitively against each template's name attribute, and only for
    // XAL HTML projects.
    String[] unsupportedHtmlTemplates = { "Dialog UI File",
                                          "Panel UI File", 
                                          "UI Stylesheet", 
                                          "cardPane", 
                                          "verticalFlowPane"
                                        };
    
    // Only direct children of the category are examined; nested or non-element nodes are ignored
    // by the name and type test.
    NodeList templates = categoryNode.getChildNodes();
    for (int t = 0; t < templates.getLength(); t++)
    {
      //Insert the template names of the selected category into the list
      Node templateNode = templates.item(t);
      if (templateNode.getNodeName().equals("template") &&templateNode instanceof Element)
      {
        Element template = (Element)templateNode;
        String templateName = template.getAttribute("name");
        String templateLocation = template.getAttribute("location");
        boolean skip = false;
        if(projectUiSyntaxType == UISyntaxType.XAL_HTML)
        {
          for(int h=0; h < unsupportedHtmlTemplates.length; h++)
          {
            if(templateName.equals(unsupportedHtmlTemplates[h]))
              skip = true;
          }
        }
        
        if(skip == false)
        {
          _templateList.add(templateName);
          // Both entries are read back by templateChanged and viewButton using the same keys.
          _templateList.setData(templateName, templateLocation);
          _templateList.setData(templateName + "-node", template);
        }
      }
    }
  }
  /**
   * Reads the selected item's location and its Element. The extension is taken from the last dot
   * of realfile, so "main.form.nxml" gives ".nxml"; with no dot, the previous extension is kept.
   * The page is complete exactly when the location is non-empty.
   */
  public void templateChanged()
  {
    String projectName = "";
    int index = _templateList.getSelectionIndex();
    if(index >= 0)
    {
      projectName = _templateList.getItem(index);
      _templateFileName = (String)_templateList.getData(projectName);
      
      Element template = (Element)_templateList.getData(projectName + "-node");
      if(template != null)
      {
        String realfile = template.getAttribute("realfile");
        if(realfile != null) 
        {
          int dot = realfile.lastIndexOf(".");
          if(dot != -1)
          {
            _fileExtension = realfile.substring(dot);
          }
        }
      }
    }

    // The null case covers a list item whose location data was never stored.
    if(_templateFileName == null || _templateFileName.length() == 0)
    {
      updateStatus("Please select a template."); 
    }
    else
    {
      updateStatus(null); 
    }
  }
  
  public String getFileName()
  {
    return _templateFileName;
  }
  public String getFileExtension()
  {
    return _fileExtension;
  }
  /**
   * Only whether a message is given matters; it decides page completion.
   */
  private void updateStatus(String message)
  {
    setPageComplete (message == null);
  }
  /**
   * Passes the selected template Element, or null when nothing is selected, to
   * FileUtil.viewTemplate.
   */
  public void viewButton()
  {
    String projectName = "";
    int index = _templateList.getSelectionIndex();
    Element template = null;
    if(index >= 0)
    {
      projectName = _templateList.getItem(index);
      template = (Element)_templateList.getData(projectName + "-node");
    }
    
    FileUtil.viewTemplate(template);
  }
}

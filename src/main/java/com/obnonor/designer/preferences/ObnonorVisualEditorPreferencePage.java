/*
 * Builds a grid-style preference page of visual editor settings, kept in the common plugin's
 * preference store. createFieldEditors lays out check boxes, integer text fields and two three-way
 * radio groups, with addLabel rows as separators and headings. On every property change,
 * propertyChange checks the six integer text fields through isIntValid, which sets the page's
 * error message and validity. performOk stores the values, builds a SnapToGridSettings from the
 * stored snap keys and passes it to setSnapToGridSettings, which hands it to the visual editor of
 * each open editor in the active project.
 */
package com.obnonor.designer.preferences;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.visualeditor.DefaultVisualEditor;
import com.obnonor.plugin.visualeditor.misc.SnapToGridSettings;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ObnonorVisualEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    public static final String PLEASE_ENTER_A_VALID_REDO_COUNT = "Please enter a valid redo count, must be an integer.";
    public static final String PLEASE_ENTER_A_VALID_RETY_TIME = "Please enter a valid rety interval, must be an integer.";
    public static final String PLEASE_ENTER_A_VALID_SNAP_TO = "Please enter a valid snap to size, must be an integer.";
    public static final String PLEASE_ENTER_A_VALID_SIZE = "Please enter a valid number, must be an integer.";
    public static final String RUN_IN_MOZILLA_BROWSER_PROMPT_MSG = "Would you like to run in Mozilla browser by changing the perspective to the Mozilla perspective?";
    public static final String SWITCH_PERSPECTIVE_ON_UI_FILE_OPEN_PROMPT_MSG = "Open the associated perspective when opening an Obnonor UI file?";
    /**
     * These six editors are kept in fields so that propertyChange can read their text;
     * _redoStringEditor holds the "visual_editor_undos" key.
     */
    private StringFieldEditor _redoStringEditor = null;
    private StringFieldEditor _retryStringEditor = null;
    private StringFieldEditor _snapToXEditor = null;
    private StringFieldEditor _snapToYEditor = null;
    private StringFieldEditor maxWidthEditor = null;
    private StringFieldEditor maxHeightEditor = null;
    
    public ObnonorVisualEditorPreferencePage()
    {
        // GRID lets the page arrange each field editor's label and control in columns of one
        // shared grid.
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(ObnonorCommonPlugin.getDefault().getPreferenceStore());
        setDescription("Set of visual editor preferences");
    }
    
    public void createFieldEditors()
    {
        addField(new BooleanFieldEditor(
            "nexawebdraganddrop.validateagainstschema",
            "Validate components drops against the schema",
            getFieldEditorParent()));
        addLabel(null);
        
        addField(new BooleanFieldEditor(
            "visual_editor_display_error_dialog",
            "Popup validation errors in visual editor",
			getFieldEditorParent()));
        addLabel(null);
       
        addField(new BooleanFieldEditor(
        	"auto_start_server",
        	"Auto start server when opening visual editor",
        	getFieldEditorParent()));
        
        // The retry interval field is added right after the auto-start check box and has no
        // separator between them, so the two read as one group.
        _retryStringEditor = new StringFieldEditor(
        	"start_server_interval",
        	"Retry interval when detecting server started:",
        	getFieldEditorParent());
        
        addField(_retryStringEditor);
        addLabel(null);
        
        _redoStringEditor = new StringFieldEditor(
            "visual_editor_undos",
            "Number of undo's allowed:",
            getFieldEditorParent());
        addField(_redoStringEditor);
        addLabel(null);
        
        addField(new BooleanFieldEditor(
            "snap_to_pixel_enabled",
            "Snap to pixel enabled",
            getFieldEditorParent()));
        addField(new BooleanFieldEditor(
            "snap_to_pixel_show_grid",
            "Show Snap to pixel grid",
            getFieldEditorParent()));

        _snapToXEditor = new StringFieldEditor(
            "x_snap_to_pixel",
            "X snap to pixel size:",
            getFieldEditorParent());
        addField(_snapToXEditor);
        
        _snapToYEditor = new StringFieldEditor(
            "y_snap_to_pixel",
            "Y snap to pixel size:",
            getFieldEditorParent());
        addField(_snapToYEditor);

        addLabel(null);
        // This heading sits above the width and height fields that follow it.
        addLabel("Default Visual Editor Size (when size not specified in UI root)");
        
        maxWidthEditor = new StringFieldEditor("visual_editor_max_width", "Width:",
			getFieldEditorParent());
        addField(maxWidthEditor);
        
        maxHeightEditor = new StringFieldEditor("visual_editor_max_height", "Height:",
			getFieldEditorParent());
        addField(maxHeightEditor);
        
        // This separator is built here rather than through addLabel(null), but it has the same
        // settings: three columns wide and 10 pixels high.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;

        Label blankLabel = new Label(getFieldEditorParent(), SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN);

        gridData.heightHint = 10;
        blankLabel.setLayoutData(gridData);

        // create browser perspective option editor
        String[][] names = new String[3][2];

        // In each row, element 0 is the label shown on the radio button and element 1 is the value
        // written to the preference key.
        names[0] = new String[]
        {
            "Always",
            "always"
        };

        names[1] = new String[]
        {
            "Never",
            "never"
        };

        names[2] = new String[]
        {
            "Prompt",
            "prompt"
        };

        // Three columns put the three choices on one line, and the final true places them inside a
        // titled group box.
        addField(new RadioGroupFieldEditor(
            "change_to_mozilla_perspective",
            RUN_IN_MOZILLA_BROWSER_PROMPT_MSG,
            3,
            names,
            getFieldEditorParent(),
            true));

        // create the switch perspective when obnonor file opens
        names = new String[3][2];
        names[0] = new String[]
        {
            "Always",
            "always"
        };

        names[1] = new String[]
        {
            "Never",
            "never"
        };

        names[2] = new String[]
        {
            "Prompt",
            "prompt"
        };

        addField(new RadioGroupFieldEditor(
            "switch_perspective_on_ui_file_open",
            SWITCH_PERSPECTIVE_ON_UI_FILE_OPEN_PROMPT_MSG,
            3,
            names,
            getFieldEditorParent(),
            true));
    }

    public boolean performOk()
    {
        // super.performOk runs first so the field editors store their values before the snap keys
        // are read back from ObnonorPreferences. Its result is returned unchanged.
        boolean rVal = super.performOk();
        SnapToGridSettings stgSettings = new SnapToGridSettings();

        stgSettings.setSnapToGridEnabled(ObnonorPreferences.getPreferenceStore().getBoolean(
            "snap_to_pixel_enabled"));
        stgSettings.setShowGrid(ObnonorPreferences.getPreferenceStore().getBoolean(
            "snap_to_pixel_show_grid"));
        stgSettings.setSnapToGridSpacingX(ObnonorPreferences.getPreferenceStore().getInt(
            "x_snap_to_pixel"));
        stgSettings.setSnapToGridSpacingY(ObnonorPreferences.getPreferenceStore().getInt(
            "y_snap_to_pixel"));
        // The same settings object is passed to every open editor of the active project.
        setSnapToGridSettings(stgSettings);
        return rVal;
    }

    public boolean performCancel()
    {
        return super.performCancel();
    }

    public void performDefaults()
    {
        super.performDefaults();
    }

    public void addLabel(String text)
    {
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;

        if (text == null)
        {
            Label blankLabel = new Label(getFieldEditorParent(), SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN);

            gridData.heightHint = 10;
            blankLabel.setLayoutData(gridData);
        }
        else
        {
            Label label = new Label(getFieldEditorParent(), SWT.LEFT);
            label.setText(text);
            label.setLayoutData(gridData);
        }
    }

    public void init(IWorkbench workbench)
    {
    }

    /**
     * Because of && short-circuiting, the checks stop at the first field that fails, so its
     * message is the one shown. maxHeightEditor is checked only when the other five all pass.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        if (isIntValid(
                _redoStringEditor,
                PLEASE_ENTER_A_VALID_REDO_COUNT) &&
                isIntValid(
                    _retryStringEditor,
                    PLEASE_ENTER_A_VALID_RETY_TIME) &&
                isIntValid(_snapToXEditor,
                    PLEASE_ENTER_A_VALID_SNAP_TO) &&
                isIntValid(
                    _snapToYEditor,
                    PLEASE_ENTER_A_VALID_SNAP_TO) &&
                    isIntValid(
                    		maxWidthEditor,
                    		PLEASE_ENTER_A_VALID_SIZE))
                    isIntValid(
                    		maxHeightEditor,
                    		PLEASE_ENTER_A_VALID_SIZE);
        // super is called after validation, so the page's own handling sees the validity the
        // checks just set.
        super.propertyChange(event);
    }

    /**
     * Returns true only when Integer.parseInt accepts the text. For example, "12" and "-4" pass,
     * while "" and "1.5" fail. Each call sets the page's error message and validity, so a passing
     * call clears any error set by an earlier one.
     */
    public boolean isIntValid(StringFieldEditor stringEditor, String message)
    {
        boolean isValid = false;
        String numberStr = stringEditor.getStringValue();

        // An empty or null value is rejected before parsing is tried.
        if ((numberStr == null) || (numberStr.length() == 0))
        {
            setErrorMessage(message);
            setValid(false);
        }
        else
        {
            boolean ok = true;

            try
            {
                // this will verify that this is infact an int or not
                Integer.parseInt(numberStr);
            }
            catch (Exception e)
            {
                // Any exception from parsing counts as invalid; for text that is not a number this
                // is a NumberFormatException.
                ok = false;
            }

            if (ok)
            {
                setErrorMessage(null);
                setValid(true);
                isValid = true;
            }
            else
            {
                setErrorMessage(message);
                setValid(false);
            }
        }

        return isValid;
    }

    /**
     * Applies the new snap to settings to the visual editors
     * currently open in the active project.
     *
     * @param ss - the snap to settings
     */
    public void setSnapToGridSettings(SnapToGridSettings ss)
    {
        IProject activeProject = IDEHelper.getActiveProject();

        // With no active project, nothing is updated.
        if (activeProject != null)
        {
            Iterator i = DesignerIDEHelper.getAllOpenedObnonorXmlEditors(activeProject).iterator();

            while (i.hasNext())
            {
                ObnonorXmlEditor editor = (ObnonorXmlEditor) i.next();
                // Each editor reaches its visual editor through the designer, client session and
                // display service. The result is cast to DefaultVisualEditor so that
                // setSnapToGridSettings can be called on it.
                DefaultVisualEditor vEd = (DefaultVisualEditor) editor.getObnonorVisualEditor()
                                                                 .getDesigner()
                                                                 .getClientSession()
                                                                 .getDisplayService()
                                                                 .getVisualEditor();
                vEd.setSnapToGridSettings(ss);
            }
        }
    }
}

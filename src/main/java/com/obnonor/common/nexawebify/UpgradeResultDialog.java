/*
 * Shows an information dialog with a single OK button, whose extra area is a read-only, scrolling,
 * wrapping text box that lists the given file paths one per line.
 */
package com.obnonor.common.nexawebify;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Displays the results of an upgrade operation. The results are the files that 
 * weren't overwritten.
 * 
 */
public class UpgradeResultDialog extends MessageDialog
{
    private Text fileList;
    private String[] filesNotOverwritten;

    /**
     * The title and message come from the bundle, and the OK button at index 0 is the default.
     */
    public UpgradeResultDialog(Shell parentShell, int filesOverwritten, String[] filesNotOverwritten)
    {
        super(  parentShell, NexawebifyBundle.platform_update_title, null, NexawebifyBundle.platform_update_message, 
                MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
        
        this.filesNotOverwritten = filesNotOverwritten;
    }

    /**
     * MessageDialog calls this while building its contents, so the file list has to be set in the
     * constructor before open() runs.
     */
    protected Control createCustomArea(Composite parent)
    {
        fileList = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP
                | SWT.READ_ONLY | SWT.MULTI );
        fileList.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        GridData gridData = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL
                | GridData.FILL_VERTICAL);
        fileList.setLayoutData(gridData);
        // These hints still apply after setLayoutData because the layout reads this same GridData
        // object later.
        gridData.heightHint = 150;
        gridData.widthHint = 100;
        gridData.horizontalIndent = 40;
        
        StringBuffer sb = new StringBuffer();
        // A null array leaves the box empty; for example, {"a.xml", "b.js"} gives "a.xml\nb.js\n".
        if (filesNotOverwritten != null)
        {
            for (int i=0; i < filesNotOverwritten.length; i++)
                sb.append(filesNotOverwritten[i] +"\n");
        }
                
        fileList.setText(sb.toString());

        return fileList;
    }
}

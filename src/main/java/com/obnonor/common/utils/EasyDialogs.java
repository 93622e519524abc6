/*
 * Opens a directory chooser on the active shell, starting at sLast, so the user can pick the
 * Obnonor platform folder.
 */
package com.obnonor.common.utils;

import java.io.File;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class EasyDialogs {

  public static String getObnonorDirectory(String sLast){
    DirectoryDialog dialog= new DirectoryDialog(Display.getCurrent().getActiveShell());
    dialog.setFilterPath(sLast);
    dialog.setMessage("Choose Obnonor Platform Directory.");
    String result = dialog.open();
    // A trailing separator is added so every chosen path ends the same way, while the null from a
    // cancelled dialog passes through unchanged.
    if (result!= null && !result.endsWith(File.separator)){
      result = result + File.separator;
    }
    return result;
  }

}

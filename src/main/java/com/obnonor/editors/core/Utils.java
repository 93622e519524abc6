/*
 * Static helpers for form pages: finding the project behind a page's file input, and adding a
 * hyperlink that opens the URL typed in a text field.
 */
package com.obnonor.editors.core;

import com.obnonor.common.events.HyperlinkMouseListener;

import org.eclipse.core.resources.IResource;
import org.eclipse.help.browser.IBrowser;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.part.FileEditorInput;

public class Utils {
	
	public static final int UPDATE_BUTTON_WIDTH = 60;
	public static final int UPDATE_BUTTON_HEIGHT = 17;
	public static final int BROWSE_BUTTON_WIDTH = 75;
	
	public static IResource getRootResource(FormPage page){		
		IEditorInput ei = page.getEditorInput();		
		if(ei instanceof FileEditorInput){
			FileEditorInput fi = (FileEditorInput) ei;
			return fi.getFile().getProject();
		}
		
		// Any input other than a FileEditorInput yields null, so callers must handle a missing
		// project.
		return null;
	}

	public static void createBrowserHyperlink(FormToolkit toolkit, String title, Composite parent, Text url) {
		Hyperlink link = toolkit.createHyperlink(parent, title, 128);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 3;
		link.setLayoutData(gd);
		link.addMouseListener(new URLHyperlinkListener(url));
	}

	private static class URLHyperlinkListener extends HyperlinkMouseListener{
		Text _boundText = null;
		
		public URLHyperlinkListener(Text text) {
			_boundText = text;
		}

		/**
		 * The URL is read from the bound text field at click time, so edits made after the link
		 * was created are used. On Windows the system's associated program opens it; elsewhere a
		 * browser created by the help system's BrowserManager displays it.
		 */
		public void execute() {
			String osName = System.getProperty("os.name");
			if (osName.startsWith("Win")) {
				Program.launch(_boundText.getText());
			} else {
				IBrowser browser = BrowserManager.getInstance()
						.createBrowser();
				try {
					browser.displayURL(_boundText.getText());
				} catch (Exception e1) {
				}
			}
			
		}
		
	}
	
}

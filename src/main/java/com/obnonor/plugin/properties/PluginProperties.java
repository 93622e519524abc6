package com.obnonor.plugin.properties;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Property sheet page that can be refreshed from any thread.
 */
public class PluginProperties extends PropertySheetPage {
	
	
	
	/**
	 * doSyncRefresh
	 * @return void
	 * Refreshes the page synchronously on the display thread.
	 */
	public void doSyncRefresh(){
		// Blocks the calling thread until the refresh has run on the UI thread.
		Display.getDefault().syncExec(	
			new Runnable(){			
				@Override
				public void run(){	
					refresh();
				}
			}
		);	

	}

}

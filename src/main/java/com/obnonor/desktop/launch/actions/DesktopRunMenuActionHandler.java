package com.obnonor.desktop.launch.actions;

import com.obnonor.common.launch.actions.RunMenuAction;
import com.obnonor.common.launch.actions.RunMenuActionImpl;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.IDEHelper;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Picks the Run-menu action for the active project. The item is enabled only for a Java platform
 * project that has the "Obnonor Desktop Client" facet.
 */
public class DesktopRunMenuActionHandler extends RunMenuActionImpl
{


	public RunMenuAction getAction(){
		    boolean projectHasDesktopClient = false;
			IProject curProject = IDEHelper.getActiveProject();
			// With no active project, the menu is still a desktop client menu but disabled. The
			// same action instance is reused across calls.
			if(curProject == null){
				// menu item should be disabled
				// but it is still a client menu - deafult client menu
				if(action == null) action = new DesktopClientAction();
				((DesktopClientAction)action).setEnableMenuItem(false);
				return action;  
			}
			try{
    			IFacetedProject facetedProject = ProjectFacetsManager.create(curProject);
    	        if (facetedProject != null) {
    			    Set /*<IProjectFacetVersion>*/ projectFacets 
    				    = facetedProject.getProjectFacets();
    
    			    if (projectFacets != null && projectFacets.size() > 0) {
    				    Iterator /*<IProjectFacetVersion>*/ itProjectFacetVersion 
    					    = projectFacets.iterator();
    				    while (itProjectFacetVersion.hasNext()) {
    					    IProjectFacetVersion projectFacetVersion 
    						    = (IProjectFacetVersion) itProjectFacetVersion.next();
                            // The facet is matched by its display label, so changing that label in
                            // the facet definition would disable the menu.
                            if(projectFacetVersion.getProjectFacet().getLabel().equals("Obnonor Desktop Client")){
                                projectHasDesktopClient = true;
                            	break;
                            }
    				    }
    			    }
    			}
			}catch(Exception ex){
				// Any failure while reading facets leaves projectHasDesktopClient false, so the
				// menu shows as disabled.
				ex.printStackTrace();
			}
			if(ObnonorProject.isJavaPlatformProject(curProject) && projectHasDesktopClient){
				// menu item shuld be enabled
				// and is still a client menu - deafult client menu
				if(action == null) action = new DesktopClientAction();
				((DesktopClientAction)action).setEnableMenuItem(true);
				
			}else{
				// menu item should be disabled
				// but it is still a client menu - deafult client menu
				if(action == null) action = new DesktopClientAction();
				((DesktopClientAction)action).setEnableMenuItem(false);

			}
			return action;
	}
}

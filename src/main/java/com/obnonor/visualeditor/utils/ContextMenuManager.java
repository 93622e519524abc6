package com.obnonor.visualeditor.utils;

import com.obnonor.designer.outline.ContentOutlineObject;

import java.awt.Point;
import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

/**
 * Utility class for managing context menu contributions. 
 */
public class ContextMenuManager {
	
	/**
	 * Fill the given menu manager with menu items applicable to the selected objects. 
	 * 
	 * <p>In the case that one object is selected, its contributions are used as they are.
	 *
	 * <p>In the case that multiple objects are selected, then the intersection of the contributions from
	 * all of the objects will be used. Actions must be contained in every object's contributions;
	 * MenuManagers are matched by their menu text.
	 */
	public static void fillContextMenu(IMenuManager menuMgr,
			ContentOutlineObject[] selectedObjects,
			Point curPoint) {

		// With nothing selected no menu is added at all, not even the New submenu.
		if (selectedObjects == null || selectedObjects.length <= 0)
			return;
		// Add the "New" menu group 
		MenuManager newMenu=new MenuManager("New", "new.popUpMenu");
				
		// These named separators are group markers that other contributions can use to place their
		// items inside the New submenu; additions is the conventional catch-all group.
		newMenu.add(new Separator("datasource"));
        newMenu.add(new Separator("bindingAndFormatter"));
        newMenu.add(new Separator("serviceRequest"));
        newMenu.add(new Separator("macroWizard"));
        newMenu.add(new Separator("validator"));
 
        newMenu.add(new Separator("additions"));
        menuMgr.add(newMenu);
        
		Vector internalContributionsDefault = null;
		if (selectedObjects.length != 1) {

			// Each object is asked for its multi-selection menu by passing true; a single
			// selection passes false and uses its menu unchanged.
			internalContributionsDefault = new Vector();

			// Collect the menu contributions from the objects.
			Vector[] menus = new Vector[selectedObjects.length];
			for (int i = 0; i < selectedObjects.length; i++) {
				menus[i] = selectedObjects[i]
						.getContextMenu(true, curPoint);
			}

			// Find the contributions common to all of the objects.
			for (int i = 0; i < menus[0].size(); i++) {
				boolean categoryIsInAll = true;
				// Handle IActions
				if (menus[0].elementAt(i) instanceof IAction) {
					for (int j = 1; j < menus.length; j++) {
						// Actions match by Vector.contains, that is by equals, so objects must
						// share the same action instances or equal ones.
						if (!menus[j].contains(menus[0].elementAt(i))) {
							categoryIsInAll = false;
							break;
						}
					}
				} else if (menus[0].elementAt(i) instanceof MenuManager) {
					// Submenus match by menu text only, and the kept submenu is the first
					// object's, whose items may differ from the other objects' submenus.
					for (int j = 1; j < menus.length; j++) {
						if (categoryIsInAll)
							categoryIsInAll = false;
						for (int l = 0; l < menus[j].size(); l++) {
							if (menus[j].elementAt(l) instanceof MenuManager
									&& ((MenuManager) menus[0].elementAt(i))
											.getMenuText()
											.equals(
													((MenuManager) menus[j]
															.elementAt(l))
															.getMenuText())) {
								categoryIsInAll = true;
								break;
							}

						}
						if (!categoryIsInAll)
							break;
					}
				}
				// Entries that are neither IAction nor MenuManager keep the initial true and are
				// always kept.
				if (categoryIsInAll) {
					internalContributionsDefault
							.add(menus[0].elementAt(i));
				}
			}
		} else {
			internalContributionsDefault = selectedObjects[0]
					.getContextMenu(false, curPoint);
		}
		// Augment the menu with the common entries for all of the selected
		// objects.
		for (int i = 0; i < internalContributionsDefault.size(); i++) {
			Object contributions = internalContributionsDefault.elementAt(i);
			if (contributions instanceof IAction) {
				menuMgr.add((IAction) contributions);
			} else if (contributions instanceof IContributionItem) {
				menuMgr.add((IContributionItem) contributions);
			}
		}
	}
	
}

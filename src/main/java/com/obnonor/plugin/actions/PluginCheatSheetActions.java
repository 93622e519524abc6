package com.obnonor.plugin.actions;

import org.eclipse.jface.action.Action;

/**
 * Actions for the plugin cheat sheets
 *
 */
public class PluginCheatSheetActions {
	public static class ShowPluginPerspectiveAction extends Action {
		/**
		 * Text and id are not passed on to Action, so the action has neither.
		 */
		ShowPluginPerspectiveAction(String text, String id) {
		}
	}
}

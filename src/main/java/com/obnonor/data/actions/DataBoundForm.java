package com.obnonor.data.actions;

import com.obnonor.data.actions.cheatsheet.CreateDataBoundFormAction;

/**
 * The data bound form action as the data bound form wizard pages name it; its selection helper
 * (getCompilationUnitFromSelection) is the cheat sheet action's.
 */
public class DataBoundForm extends CreateDataBoundFormAction {
}

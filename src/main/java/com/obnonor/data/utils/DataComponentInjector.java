package com.obnonor.data.utils;

/**
 * The data plug-in's name for the plug-in utility that places data components among the children
 * of the root element; the insert index comes from com.obnonor.plugin.utils.DataComponentInjector.
 */
public class DataComponentInjector extends com.obnonor.plugin.utils.DataComponentInjector {
}

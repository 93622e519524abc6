/*
 * Keys naming the splash image and display-time entries in project settings.
 */
package com.obnonor.desktop.utils;

/**
 * contants
 */
public class Constants {

	//splash
	public static final String SPLASH_LOCATION = "splash_location"; //$NON-NLS-1$
	public static final String SPLASH_TIME = "splash_time"; //$NON-NLS-1$
}

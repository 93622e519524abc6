package com.obnonor.licensing.preferences;

import java.net.URL;

/**
 * An interface used by LicenseManager class to notify preferences page when there is a new license file imported. 
 * @see LicenseManager
 */
public interface ILicenseChangeListener {
	/**
	 * Notifies that there is a new license file imported.
	 * @param oldLicensePath Previous license path.
	 * @param newLicensePath New license path.
	 */
	public void licenseChange(URL oldLicensePath, URL newLicensePath);
}

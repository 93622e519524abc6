package com.obnonor.licensing.utils;

import com.obnonor.licensing.LicensingPlugin;
import com.obnonor.licensing.decypter.LicenseDecrypter;
import com.obnonor.licensing.decypter.SimpleLicenseDecrypter;
import com.obnonor.licensing.preferences.ILicenseChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class LicenseManager {


	private final static String LICENSE_FILE_LOCATION = "license/obnonor-license.xml";
	private final static String EXPIRATION_DATE_FORMAT = "MM/dd/yyyy";
	private final static String LICENSE_KEY = "license-key";
	private final static String EXPIRATION_DATE = "expires";
	private final static String PLUGIN_TAG = "plugin";
	private final static String CLIENT_NAME = "client-name";
	private final static LicenseDecrypter licenseDecrypter = new SimpleLicenseDecrypter();
	private final static LicenseManager instance = new LicenseManager();
	
	private URL currentLicensePath = null;
	
	
	
	
	private Document licenseDocument = null;
	
	private String licenseKey = null; 
	private Date expiredDate = null;
	private String expiredDateString = null;
	private int pluginNum = 0;
	private String clientName = null;
	private boolean isFound = false;
	private boolean isValid = false;
	private boolean isExpired = true;
	private int expiredDays = 0;
	
	
	private URL defaultLicenseLocation = null;

	private List<ILicenseChangeListener> listeners = new ArrayList<ILicenseChangeListener>();
	
	
	private static String getNodeTextValue(Node node) {
		
		String nodeval = "";
		
		if (node == null) 
		    return nodeval;
			// Returns only the first child when it is a text node, so an empty element or one that
			// starts with a child element gives "".
			Node firstChild = node.getFirstChild();
			if (firstChild instanceof Text)
			    nodeval = firstChild.getNodeValue();
			
			
		return nodeval;
	}
	
	
	/**
	 * Singleton Manager
	 */
	private LicenseManager(){
		// Runs once during static initialization, so the plugin must already be active when the
		// class is first used.
		Bundle currentBundle = LicensingPlugin.getDefault().getBundle();
		// This can be null if the bundle has no such entry, in which case loadLicenseFile does
		// nothing and the manager stays in its unfound state.
		defaultLicenseLocation = currentBundle.getEntry(LICENSE_FILE_LOCATION);
		loadLicenseFile(defaultLicenseLocation);	
	}
	
	
	/**
	 * @return The singleton instance.
	 */
	public static LicenseManager getInstance(){
		return instance;
	}
	
	
	/**
	 * Loads a license file and reads the license information it contains.
	 * @param selectedURL The location of the license file.
	 */
	public void loadLicenseFile(URL selectedURL){
		//Load license file
		if(selectedURL != null){
			try {
				// All fields are cleared before loading, so a failed or keyless load leaves the
				// manager reporting no license, not stale values from an earlier load.
				this.resetLicenseInfor();
				InputStream licenseInputStream = selectedURL.openStream();
				String licenseKeyValue =  null;
				String text = null;
				DocumentBuilderFactory dbf = null;
				DocumentBuilder db = null;
				dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				//Do not resolve external entities or DTDs.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				db = dbf.newDocumentBuilder();
				
				//Parse .xml file to find the license key.
				Document doc = db.parse(licenseInputStream);
				NodeList licenseKeyNodes = doc.getElementsByTagName(LICENSE_KEY);
				if(licenseKeyNodes.getLength() > 0){
					isFound = true;
					licenseKeyValue = LicenseManager.getNodeTextValue(licenseKeyNodes.item(0));
					licenseKey = licenseKeyValue;
					
					//Try to decrypt the licenseKeyValue to see if it is a valid key.
					text = licenseDecrypter.decrypt(licenseKeyValue);
					// The decrypted key text is itself parsed as XML. If decryption yields
					// something that is not well-formed, a SAXException is thrown here and isValid
					// stays false.
					licenseDocument = db.parse(new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
					
					isValid = true;
					// This notifies listeners with the default location as the old path, so any
					// successful load fires a notification, not only a change from the previous
					// load.
					this.setCurrentLicensePath(selectedURL);
					
					// The plugin count and client name are read from the outer file, but the
					// expiry date comes from the decrypted document.
					pluginNum = doc.getElementsByTagName(PLUGIN_TAG).getLength();
					
					NodeList clientNameNodes = doc.getElementsByTagName(CLIENT_NAME);
					if(clientNameNodes.getLength() > 0){
						clientName = LicenseManager.getNodeTextValue(clientNameNodes.item(0));
					}
					
					
					
					//Count the number of expired days.
					expiredDate = this.getExpirationDateFromLicense();
					
					expiredDays = this.countExpiredDays();
					// isExpired stays true unless at least one day remains. A missing or
					// unparseable expiry date gives 0 days and so counts as expired.
					if(expiredDays > 0)
						isExpired = false;
					
				}
		
			} catch (IOException e) {
				// Errors are only printed, so callers see the reset state from resetLicenseInfor
				// and no exception.
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} 
		}
	}
	
	
	
	private void resetLicenseInfor(){
	    currentLicensePath = null;
	    
		
		
	    licenseDocument = null;
		
	    licenseKey = null; 
		expiredDate = null;
		expiredDateString = null;
		pluginNum = 0;
		clientName = null;
		isFound = false;
		isValid = false;
		isExpired = true;
		expiredDays = 0;
	}
	
	
	/**
	 * Search the "expires" tag in the decrypted license document to find the expiration date.
	 * @return The expiration date of the license.
	 */
	private Date getExpirationDateFromLicense(){
		if(licenseDocument == null)
			return null;
		Date date = null;
		NodeList expirationNodes = licenseDocument.getElementsByTagName(EXPIRATION_DATE);
		if(expirationNodes.getLength() > 0){
			expiredDateString = LicenseManager.getNodeTextValue(expirationNodes.item(0));
			SimpleDateFormat formatter = new SimpleDateFormat(EXPIRATION_DATE_FORMAT);
			try {
				//"never" means some far off date in the future.
				if(expiredDateString != null && expiredDateString.equals("never"))
					expiredDateString = "01/01/2050";
				 
				date = formatter.parse(expiredDateString);
			} catch (ParseException e) {
			
			}
		}
		return date;
	}
	
	
	
	/**
	 * Calculates the number of days left until the license expires.
	 * @return The difference between the expired date and the current date, expressed in days.
	 */
	private int countExpiredDays(){
		int daysDiff;
		if(expiredDate == null)
			return 0;
		Date currentDate = new Date();
		
		daysDiff = countDays(expiredDate,currentDate);
		
		return daysDiff;
	}

	/**
	 * This function calculates the difference, in terms of days, between two given date.
	 * @param expiredDate The date that StudioExpress's license expires on.
	 * @param currentDate The current date.
	 * @return The difference between the expired Date and the current Date. The value is expressed in days.
	 */
	private int countDays(Date expiredDate, Date currentDate){
		Calendar[] calendars = new Calendar[2];
		calendars[0] = Calendar.getInstance();
		calendars[0].setTime(expiredDate);
		// Both dates are truncated to local midnight, so the time of day cannot change the day
		// count.
		calendars[0].set(Calendar.HOUR_OF_DAY, 0);
		calendars[0].set(Calendar.MINUTE, 0);
		calendars[0].set(Calendar.SECOND, 0);
		calendars[0].set(Calendar.MILLISECOND, 0);
		
		
		calendars[1] = Calendar.getInstance();
		calendars[1].setTime(currentDate);
		calendars[1].set(Calendar.HOUR_OF_DAY, 0);
		calendars[1].set(Calendar.MINUTE, 0);
		calendars[1].set(Calendar.SECOND, 0);
		calendars[1].set(Calendar.MILLISECOND, 0);
		
		
		long differenceInMilliSeconds = ((calendars[0]).getTimeInMillis() - (calendars[1]).getTimeInMillis());
		long ONE_DAY = 24*60*60*1000;
		// The +1 gives one day of credit, so an expiry date of today yields 1 and counts as not
		// expired, while yesterday yields 0. A local daylight-saving shift can make the difference
		// fall short of whole days, and integer division then truncates it.
		int days = (int) (differenceInMilliSeconds / ONE_DAY)+1;  //At least give one day credit.
		
		return days;
		
	}
	
	
	/**
	 * Add a new license change listener.
	 * @param listener The listener interface implemented by the preferences page.
	 */
	public void addLicenseChangeListener(ILicenseChangeListener listener){
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	
	/**
	 * Removed a license change listener.
	 * @param listener The listener interface.
	 */
	public void removedLicenseChangeListener(ILicenseChangeListener listener){
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	
	
	/**
	 * Notify all the listeners that there is a new license file imported.
	 * @param oldLicenseLocation The previous license location.
	 * @param newLicenseLocation The new license location.
	 */
	private void notifyLicenseChange(URL oldLicenseLocation, URL newLicenseLocation){
		// Listeners are called in the order they were registered. A listener that adds or removes
		// listeners during the callback would make this iterator fail.
		Iterator<ILicenseChangeListener> it = listeners.iterator();
		while(it.hasNext()){
			ILicenseChangeListener listener = it.next();
			listener.licenseChange(oldLicenseLocation, newLicenseLocation);
			
		}
	}
	
	/**
	 * @return The date when the current license expired.
	 */
	public String getExpirationDate(){
		return expiredDateString;
	}
	
	
	/**
	 * @return The current license key.
	 */
	public String getLicenseKey(){
		return licenseKey;
	}
	
	
	/**
	 * @return The number of plugins listed in the license file.
	 */
	public int getPluginNum(){
		return pluginNum;
	}
	
	
	/**
	 * @return The client name (organization) that is purchased this license.
	 */
	public String getClientName(){
		return clientName;
	}
	
	
	/**
	 * @return True if a license is found, false otherwise.
	 */
	public boolean isLicenseFound(){
		return isFound;
	}
	
	/**
	 * @return True if the license is valid, false otherwise.
	 */
	public boolean isValid(){
		return isValid;
	}
	
	
	/**
	 * @return True if the current license expired, false otherwise.
	 */
	public boolean isExpired(){
		return isExpired;
	}

	
	
	/**
	 * @return Return the number of remaining days until ObnoNor Studio Express's license expires.
	 */
	public int getExpiredDays(){
		return expiredDays;
	}
		
	
	public void setCurrentLicensePath(URL currentLicensePath){
		this.currentLicensePath = currentLicensePath;
		notifyLicenseChange(defaultLicenseLocation, this.currentLicensePath);
	}
	
	public URL getCurrentLicensePath(){
		return this.currentLicensePath;
	}
	
	public URL getDefaultLicenseLocation(){
		return defaultLicenseLocation;
	}
}

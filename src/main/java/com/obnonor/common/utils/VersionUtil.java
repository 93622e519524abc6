package com.obnonor.common.utils;

import com.obnonor.common.xml.XmlParser;

import java.io.File;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.internal.runtime.CommonMessages;
import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionUtil {

	private static final String SEPARATOR = "."; //$NON-NLS-1$

	/**
	 * Returns the version corresponding to the given version string, or
	 * <code>null</code> if the string is null, empty or "NA".
	 * 
	 * @param versionString syntax = <integer>[.<integer>[.<integer> [.<qualifier>]]]
	 * @return the corresponding version, or <code>null</code> if there is no version string
	 */
	public static Version getVersion(String versionString){
		// Surrounding spaces are ignored, so "  NA " also gives null rather than being parsed.
		if (versionString == null || versionString.trim().equals("") || versionString.trim().equals("NA")) //$NON-NLS-1$
			return null;
		Object[] versionO = parseVersion(versionString);
		// Missing minor and service parts come back as 0 and a missing qualifier as "", so "3"
		// gives 3.0.0 with an empty qualifier.
		return new Version(((Integer)versionO[0]).intValue(), ((Integer)versionO[1]).intValue(), ((Integer)versionO[2]).intValue(), (String)versionO[3]);
	}
	
	
	public static Object[] parseVersion(String aVersionString) {
		if (aVersionString == null)
			Assert.isNotNull(null, CommonMessages.parse_emptyPluginVersion);
		// allow for spaces surrounding the version string
		aVersionString = aVersionString.trim();
		if (aVersionString.equals("")) //$NON-NLS-1$
			Assert.isTrue(false, CommonMessages.parse_emptyPluginVersion);
		// These checks run before tokenizing because StringTokenizer silently skips empty tokens,
		// so ".1", "1." and "1..2" would otherwise pass as valid.
		if (aVersionString.startsWith(SEPARATOR))
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_separatorStartVersion, aVersionString));
		if (aVersionString.endsWith(SEPARATOR))
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_separatorEndVersion, aVersionString));
		if (aVersionString.indexOf(SEPARATOR + SEPARATOR) != -1)
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_doubleSeparatorVersion, aVersionString));

		StringTokenizer st = new StringTokenizer(aVersionString, SEPARATOR);
		Vector versionS = new Vector(4);
		while (st.hasMoreTokens())
			versionS.addElement(st.nextToken());
		int size = versionS.size();

		if (size <= 0)
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_oneElementPluginVersion, aVersionString));
		// At most four parts: major, minor, service and qualifier. The qualifier is taken as is,
		// so "1.2.3.a.b" fails here rather than keeping "a.b".
		if (size > 4)
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_fourElementPluginVersion, aVersionString));
		int versionIs[] = new int[3];
		// get the major component
		try {
			// A sign is accepted by parseInt, so "-1" reaches the negative check below rather than
			// the numeric one.
			versionIs[0] = Integer.parseInt((String) versionS.elementAt(0));
			if (versionIs[0] < 0)
				Assert.isTrue(false, NLS.bind(CommonMessages.parse_postiveMajor, aVersionString));
		} catch (NumberFormatException nfe) {
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_numericMajorComponent, aVersionString));
		}
		try {
			if (size >= 2) {
				versionIs[1] = Integer.parseInt((String) versionS.elementAt(1));
				if (versionIs[1] < 0)
					Assert.isTrue(false, NLS.bind(CommonMessages.parse_postiveMinor, aVersionString));
			} else
				versionIs[1] = 0;
		} catch (NumberFormatException nfe) {
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_numericMinorComponent, aVersionString));
		}
		try {
			if (size >= 3) {
				versionIs[2] = Integer.parseInt((String) versionS.elementAt(2));
				if (versionIs[2] < 0)
					Assert.isTrue(false, NLS.bind(CommonMessages.parse_postiveService, aVersionString));
			} else
				versionIs[2] = 0;
		} catch (NumberFormatException nfe) {
			Assert.isTrue(false, NLS.bind(CommonMessages.parse_numericServiceComponent, aVersionString));
		}
		// Result layout: three Integers, then the qualifier String, which getVersion relies on
		// when casting.
		Object[] version = new Object[4];
		version[0] = new Integer(versionIs[0]);
		version[1] = new Integer(versionIs[1]);
		version[2] = new Integer(versionIs[2]);
		if(size>=4){
			// The qualifier is not checked here; any token is copied through to the result.
			version[3] = (String)versionS.elementAt(3);
		}else
			version[3] = "";
		return version;
	}
	
	/**
	 * Reads the version numbers from the platform version file in the given folder.
	 * @param location - folder location of the version file.
	 * @return String[] version numbers array containing major, minor, patch and build, all in String format.
	 */
	public static String[] getVersionNumbers(String location){
		if (location == null || location.equals(""))return null;
		// Either slash counts as a trailing separator, so both "dir/" and "dir\" are used
		// unchanged.
		if(!location.endsWith("/") && !location.endsWith("\\"))
			location += File.separator;
	
		String versionFile = location + PluginPreferenceStore.getPlatformVersionFile();
		File file = new File( versionFile);
		// A missing file gives null, the same result as an unreadable one.
		if(!file.exists()){
			return null;
		}
		Document doc= null;
		try{
			// Parse failures are printed and turned into a null result rather than thrown.
			doc = XmlParser.readWithException(versionFile);
		}catch(Exception ex){ex.printStackTrace();}
		
		if(doc == null){
			return null;
		}
		
		String major = "";
		String minor = "";
		String patch = "";
		String build = "";	
		NodeList children = doc.getDocumentElement().getChildNodes();
		Node n;
		String nodeName;
		// Only direct children of the root are read; if an element appears twice, the last one
		// wins. Any element that is absent stays "".
		for(int i=0;i<children.getLength();i++){
			n = children.item(i);
			nodeName = n.getNodeName();
			if("major-version".equals(nodeName)) major = XmlParser.getTextNodeValue(n);
			else if("minor-version".equals(nodeName)) minor = XmlParser.getTextNodeValue(n);
			else if("patch-version".equals(nodeName)) patch = XmlParser.getTextNodeValue(n);
			else if("build-number".equals(nodeName)) build = XmlParser.getTextNodeValue(n);
		}
		// Order is fixed: major, minor, patch, build.
		return new String[]{major,minor,patch,build};
	}
	
	/**
	 * get the platform version numbers
	 * @param stream
	 * @return String[] version numbers array containing major, minor, patch and build, all in String format.
	 */
	public static String[] getVersionNumbers(InputStream stream) {		
		Document doc= null;
		try{
			doc = XmlParser.readWithException(stream);
		}catch(Exception ex){ex.printStackTrace();}
		
		if(doc == null){
			return null;
		}
		
		String major = "";
		String minor = "";
		String patch = "";
		String build = "";	
		NodeList children = doc.getDocumentElement().getChildNodes();
		Node n;
		String nodeName;
		for(int i=0;i<children.getLength();i++){
			n = children.item(i);
			nodeName = n.getNodeName();
			if("major-version".equals(nodeName)) major = XmlParser.getTextNodeValue(n);
			else if("minor-version".equals(nodeName)) minor = XmlParser.getTextNodeValue(n);
			else if("patch-version".equals(nodeName)) patch = XmlParser.getTextNodeValue(n);
			else if("build-number".equals(nodeName)) build = XmlParser.getTextNodeValue(n);
		}
		return new String[]{major,minor,patch,build};
	}
	
	public static String getVersionNumber(InputStream stream){
		String[] l = getVersionNumbers(stream);
		if(l!=null){
			// A file with no matching elements still yields "..." rather than "NA".
			return  l[0]+"."+l[1]+"."+l[2]+"."+l[3];
		}else{
			return "NA";
		}
	}
	
	/**
	 * get the platform version numbers
	 * @param location
	 * @return String version in format of major.minor.patch.build. if none found the return "NA"
	 */
	public static String getPlatformVersion(String location){
		
		String[] l = getVersionNumbers(location);
		if(l!=null){
			return  l[0]+"."+l[1]+"."+l[2]+"."+l[3];
		}else{
			return "NA";
		}
	}
	
}

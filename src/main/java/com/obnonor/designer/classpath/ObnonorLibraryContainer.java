package com.obnonor.designer.classpath;

import com.obnonor.common.natures.ObnonorProjectSettings;

import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Turns the platform directory specified in the project settings into classpath entries.
 * The path should point to the Obnonor SDK where client, nfc and server apis are located. 
 */
public class ObnonorLibraryContainer implements IClasspathContainer {

	// List of artifacts to add
	private static final String LIB_J2EE_SERVLET_API_2_3_JAR = "/lib/j2ee-servlet-api-2.3.jar";
	private static final String LIB_DESKTOP_CLIENT_API_JAR = "/lib/obnonor-desktop-client-api.jar";
	private static final String DOC_DESKTOP_CLIENT_API = "/doc/Java/platform/";
	/**
	 * Each library path is appended to the platform directory, so entries start with "/"; e.g.
	 * platform "C:/sdk" gives "C:/sdk/lib/obnonor-client-api.jar".
	 */
	public static final String[] OBNONOR_LIBRARIES = {"/lib/obnonor-client-api.jar",
											   		  "/lib/obnonor-server-api.jar",
											   		  "/lib/obnonor-nfc-api.jar"};
	// These correspond with the above array
	public static final String[] LIBRARY_DOCS = {"/doc/Java/platform/",
												 "/doc/Java/platform/",
												 "/doc/NFC/"};
	
	private IJavaProject _javaProject = null;

	public ObnonorLibraryContainer(IJavaProject javaProject) {
		this._javaProject = javaProject;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getClasspathEntries()
	 */
	public IClasspathEntry[] getClasspathEntries() {
		Vector<IClasspathEntry> entries = new Vector<IClasspathEntry>();
		
		ObnonorProjectSettings corProperty = ObnonorProjectSettings.getInstance(_javaProject.getProject());
		String platformDirectory = corProperty.getPlatformDirectory();
		
		// Without a platform directory the container is empty rather than holding relative paths
		// that would resolve against the working directory.
		if (platformDirectory == null || platformDirectory.equals("")) {
			return new IClasspathEntry[0];
		}
		
		// Add the Obnonor library jars with their javadoc locations
		for (int i=0; i < OBNONOR_LIBRARIES.length; i++) {
			IPath jarFile = new Path (platformDirectory + OBNONOR_LIBRARIES[i]);
			
			// Jars missing on disk are skipped silently, so a partial SDK gives a partial
			// classpath without error.
			if (jarFile.toFile() != null 
					&& jarFile.toFile().exists()) {
				IPath javadocLibrary = new Path (platformDirectory + LIBRARY_DOCS[i]);
				// The javadoc location is a "file:" URL built from the OS path; the doc folder is
				// not checked for existence.
				String javadocLocation = "file:" + javadocLibrary.toOSString();
				IClasspathAttribute attributeJavadoc = JavaCore.newClasspathAttribute("javadoc_location", javadocLocation);
				
				// No access rules and not exported, so projects depending on this one do not get
				// these jars.
				entries.addElement(JavaCore.newLibraryEntry(jarFile, // path to library
						null, (IPath)null, new IAccessRule[0], new IClasspathAttribute[] {attributeJavadoc}, false));
			}
		}
		
		
		// Add the servlet library jar in
		if (corProperty.getAddServletLibJar()) {
			// The servlet jar is added without a javadoc location.
			IPath jarFile = new Path (platformDirectory + LIB_J2EE_SERVLET_API_2_3_JAR);
			
			if (jarFile.toFile() != null 
					&& jarFile.toFile().exists()) {
				entries.addElement(JavaCore.newLibraryEntry(jarFile, // path to library
						null, (IPath)null));
			}
		}
		
		// Add the desktop library jar in
		if (corProperty.getAddDesktopLibJar()) {
			IPath jarFile = new Path (platformDirectory +  LIB_DESKTOP_CLIENT_API_JAR);
			
			if (jarFile.toFile() != null 
					&& jarFile.toFile().exists()) {				
                    // The desktop jar shares the platform javadoc folder with the client and
                    // server APIs.
                    IPath javadocLibrary = new Path (platformDirectory + DOC_DESKTOP_CLIENT_API);
                    String javadocLocation = "file:" + javadocLibrary.toOSString();
                    IClasspathAttribute attributeJavadoc = JavaCore.newClasspathAttribute("javadoc_location", javadocLocation);
                    
                    entries.addElement(JavaCore.newLibraryEntry(jarFile, // path to library
                            null, (IPath)null, new IAccessRule[0], new IClasspathAttribute[] {attributeJavadoc}, false));
            }
		}
		
		// Order is libraries first, then servlet, then desktop, which is the order the classpath
		// resolves them.
		return entries.toArray(new IClasspathEntry[entries.size()]);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getDescription()
	 */
	public String getDescription() {
		return "Obnonor Library";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getKind()
	 */
	public int getKind() {
		return K_APPLICATION;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getPath()
	 */
	public IPath getPath() {
		return new Path(ClasspathContainerEntry.ID);
	}

	public IJavaProject getJavaProject() {
		return _javaProject;
	}
	public void setJavaProject(IJavaProject project) {
		_javaProject = project;
	}
}

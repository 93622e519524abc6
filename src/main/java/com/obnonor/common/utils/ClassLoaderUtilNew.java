package com.obnonor.common.utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Closes the jar files held open by a {@code URLClassLoader} via reflection.
 */

public class ClassLoaderUtilNew {
    //
    // names of reflective members from sun.misc.URLClassPath and its inner class: $JarLoader
    // but jdk9 has different class names!
    //
	
    private static final String URLCLASSLOADER_UCP_FIELD_NAME
       = "ucp";


    // JDK8 specific
    private static final String URLCLASSPATH_JDK8_CLASS_NAME
       = "sun.misc.URLClassPath";
    // JDK9 specific
    private static final String URLCLASSPATH_JDK9_CLASS_NAME
       = "jdk.internal.loader.URLClassPath";
    
    
    /**
     * These names refer to private members of the JDK's URLClassPath and its JarLoader inner
     * class, so the lookups depend on the running JDK's internal layout.
     */
    private static final String URLCLASSPATH_LOADERS_FIELD_NAME
       = "loaders";
    private static final String URLCLASSPATH_URLS_FIELD_NAME
       = "unopenedUrls";
    private static final String URLCLASSPATH_LMAP_FIELD_NAME
       = "lmap";
    private static final String URLCLASSPATH_JARLOADER_INNER_CLASS_NAME
       = "$JarLoader";
    private static final String URLCLASSPATH_JARLOADER_JARFILE_FIELD_NAME
       = "jar";

    //
    // Reflective members, looked up once
    //
    private static Field ucpField;
    /**
     * The fields are filled once by initForClosingJars and reused by every release call.
     */
    private static Field loadersField;
    private static Field unopenedUrlsField;
    private static Field lmapField;
    private static Class<?> jarLoaderInnerClass;
    private static Field jarFileField;

    /*
     * Have we performed the necessary initialization yet?
     */
    private static boolean initDone;

    //
    // Public methods
    //

    /**
     * @param loader to release
     * releaseLoader() closes all open stream/file handles for a 
     * {@code URLClassloader}.  Due to the lazy nature of 
     * {@code URLClassLoader}, there is no exposed mechanism to close all open 
     * handles, without explicitly invoking {@code close()} on the 
     * {@code URLClassLoader}.
     */
    
    public static void releaseLoader(URLClassLoader loader) {
        // The jar names are not collected and the exception array is discarded.
        releaseLoader(loader, null);
    }

    /**
     * Given a URLClassLoader, close all open files via the Field Reflection API.
     * @param loader to release
     * @param closedJarNames if non-null the list will be cleared and then 
     *        populated with the names of any jar files closed
     * @return IOExceptions thrown while trying to close jar files, or null if
     *         the loader could not be released
     */
    public static IOException[] releaseLoader(URLClassLoader loader,
        Vector<String> closedJarNames) {
        try {
            // Any failure here, including a missing field on an unsupported JDK, falls through to
            // the outer catch and makes the method return null.
            init();
            Vector<IOException> ioExceptions = new Vector<IOException>();
            // Look up the ucp (URLClassPath) data structure of the
            // URLClassLoader.  Next we're going to get out a whole series
            // of private data members and sync against them.
            if (closedJarNames != null) {
                closedJarNames.clear();
            }
            // The URLClassPath instance belongs to this loader; its lists are read and emptied in
            // place.
            Object loaderCP = ucpField.get(loader);
            List loadersList = (List) loadersField.get(loaderCP);
            @SuppressWarnings("unchecked")
            java.util.Collection loaderUrls =
                (java.util.Collection<java.net.URL>) unopenedUrlsField.get(loaderCP);
            Map loaderLmap = (Map) lmapField.get(loaderCP);
            // Clearing the pending URLs and the loader map keeps the class path from reopening
            // jars after they are closed.
            synchronized (loaderUrls) {
                if (!loaderUrls.isEmpty()) {
                    loaderUrls.clear();
                }
            }
            synchronized (loaderLmap) {
                if (!loaderLmap.isEmpty()) {
                    loaderLmap.clear();
                }
            }
            // Locking on the URLClassPath keeps other threads from changing the loader list while
            // jars are being closed.
            synchronized (loaderCP) {
                // Loop through each element of the URLClassPath's list of
                // loaders.  This is the list of protocol-specific loader
                // instances used by the URLClassPath to access jarfiles.
                // Only JarLoader instances have a reflective field named jar.
                for (Object currentLoader : loadersList) {
                    // Only JarLoader instances carry the jar field; other loader types are
                    // skipped.
                    if (currentLoader != null &&
                        jarLoaderInnerClass.isInstance(currentLoader)) {
                        try {
                            // This element was a JarLoader.  Get the
                            // actual jar file associated with the JarLoader,
                            // and if it is not null call close() on it.
                            JarFile jf = (JarFile) jarFileField.get(
                                currentLoader);

                            try {
                                if (jf != null) {
                                    jf.close();
                                    if (closedJarNames != null) {
                                        closedJarNames.add(jf.getName());
                                    }
                                }
                            } catch (IOException ioe) {
                                // The error is recorded and logged, and the loop goes on to the
                                // next jar.
                                String message = getMessage("classloaderutil.errorClosingJar", jf.getName()); //$NON-NLS-1$
                                ioExceptions.add(new IOException(message, ioe));
                                getLogger().log(Level.WARNING, message, ioe); //$NON-NLS-1$
                            }
                        } catch (Throwable t) {
                            // Ignore the problem and go on to next jar file.
                            getLogger().log(Level.WARNING, "classloaderutil.errorReleasingJarNoName", t); //$NON-NLS-1$
                        }
                    }
                }
                // The list is emptied after every jar has been tried, so the loader keeps no
                // references to closed jars.
                loadersList.clear();
            }
            // An empty array means every jar that was found closed cleanly.
            return ioExceptions.toArray(new IOException[ioExceptions.size()]);
        } catch (Throwable t) {
            getLogger().log(Level.WARNING, "classloaderutil.errorReleasingLoader", t); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Initialize some stuff.  This method needs invoking only once.
     * @throws Throwable
     */
    private static void init() throws Throwable {
        // The flag is set only after every lookup succeeds, so a failed init is tried again on the
        // next call. It is not synchronized, so concurrent first calls may both run init.
        if (!initDone) {
            initForClosingJars();

            initDone = true;
        }
    }


    /**
     * Initialize the class members we need to look up the jars
     * per class loader and then close the jars in each class loader.
     * @throws NoSuchFieldException
     */
    private static void initForClosingJars()
        throws NoSuchFieldException {
        
        ucpField = getField(URLClassLoader.class,
                URLCLASSLOADER_UCP_FIELD_NAME);

        // If neither class name resolves, this stays null and the getField call below throws,
        // which the caller reports as a failed release.
        Class urlCPcl = null;
        String jarLoaderClassName = null;
        try {
            // works on openJDK 8
        	urlCPcl = Class.forName(URLCLASSPATH_JDK8_CLASS_NAME, false,
                Thread.currentThread().getContextClassLoader());
        	jarLoaderClassName = URLCLASSPATH_JDK8_CLASS_NAME + URLCLASSPATH_JARLOADER_INNER_CLASS_NAME;
        } catch (ClassNotFoundException ex ) {
        	try {
                // works on openJDK 9 or later
            	urlCPcl = Class.forName(URLCLASSPATH_JDK9_CLASS_NAME, false,
               		 Thread.currentThread().getContextClassLoader());
            	jarLoaderClassName = URLCLASSPATH_JDK9_CLASS_NAME + URLCLASSPATH_JARLOADER_INNER_CLASS_NAME;
        	} catch (ClassNotFoundException ex2) {
        		// not JDK 8 or 9
        	}
        }

        loadersField = getField(urlCPcl,
            URLCLASSPATH_LOADERS_FIELD_NAME);
        unopenedUrlsField = getField(urlCPcl,
            URLCLASSPATH_URLS_FIELD_NAME);
        lmapField = getField(urlCPcl,
            URLCLASSPATH_LMAP_FIELD_NAME);
        // The name is compared against Class.getName, which uses the binary form with '$', so the
        // prefix plus "$JarLoader" matches it.
        jarLoaderInnerClass = getInnerClass(urlCPcl,
        	jarLoaderClassName);

        jarFileField = getField(jarLoaderInnerClass,
            URLCLASSPATH_JARLOADER_JARFILE_FIELD_NAME);
    }

    /**
     * Utility method for getting a Field from a Class.
     * @param cl
     * @param fieldName
     * @return reflective representation of the field
     * @throws NoSuchFieldException
     */
    private static Field getField(Class cl,
        String fieldName) throws NoSuchFieldException {
        Field result = null;

        try {
            result = cl.getDeclaredField(fieldName);
            // setAccessible is needed to read private JDK fields; on newer JDKs it can throw if
            // the package is not opened.
            result.setAccessible(true);
        } catch (NoSuchFieldException e) {
            NoSuchFieldException ex;
            // The cause is kept so the original lookup failure stays visible.
            ex = new NoSuchFieldException(getMessage("classloaderutil.errorGettingField", fieldName)); //$NON-NLS-1$
            ex.initCause(e);
            throw ex;
        }

        return result;
    }

    /**
     * Utility method for getting the inner class from a Class that has an
     * inner class.
     * @param cl
     * @param clName
     * @return Class for the named inner class
     */
    private static Class<?> getInnerClass(Class cl, String clName) {
        Class result = null;
        Class[] classes = cl.getDeclaredClasses();

        for (Class theClass : classes) {
            if (theClass.getName().equals(clName)) {
                result = theClass;
                break;
            }
        }

        // Returns null when no inner class has that name.
        return result;
    }
    
    private static Logger getLogger() {
        return Logger.getLogger(ClassLoaderUtilNew.class.getName());
    }
    
    private static String getMessage(String id, Object... params) {
        Logger logger = getLogger();
        ResourceBundle rb = logger.getResourceBundle();
        // If the logger has no resource bundle, rb is null and this throws.
        return (MessageFormat.format(rb.getString(id), params));
    }

}

package com.brabelia.sequelink.util;

/**
 * Utility class to check the version of the JDK 
 */
public class JDKVersionChecker {
    
    // version strings compared against the detected specification version
    private static final String VERS_1_4 = "1.4";
    /**
     * Versions are compared as strings, so "1.10" sorts below "1.2" and would not count as Java 2.
     */
    private static final String VERS_1_2 = "1.2";
    private static final String VERS_1_1 = "1.1";
    
    // a variable to store the result concerning the JDK 1.2 compatibility
    // once the call to the System.getProperty method has been made this 
    // value will be used from them on for every access from the outside world
    private static boolean isJava2;
    
    private static boolean isJava14;
    
    /**
     * Static method block to determine if the current JVM being used by the
     * application is a Java 1.2 or above and whether it is a Java 1.4.
     */
    static{
    	String version = null;
    	try {
			// A system property set here overrides the version the JVM reports.
			version = System.getProperty("com.brabelia.javaversion"); //$NON-NLS-1$ //$NON-NLS-2$
    	} catch (Exception e) {
    	}
    	
    	if (version == null) {
			try {
				version = System.getProperty("java.specification.version"); //$NON-NLS-1$ //$NON-NLS-2$
				if (version == null) {
					// If the version string cannot be determined assume the default of 1.1
					version = VERS_1_1;
				} 
			} catch (Exception e) {
				// A SecurityException when reading the property makes this fall back to 1.1.
				version = VERS_1_1; // Assume the default if a security manager denies this call
			}
    	}
		// check to see if the JDK in use is 1.2 or above
		if (version != null &&
		    VERS_1_2.compareTo(version) <= 0) {
			isJava2 = true;
		} else {
			isJava2 = false;
		}
    	
		isJava14 = false;
		// check to see if the JDK in use is a 1.4
		if (version != null &&
		    VERS_1_4.compareTo(version) == 0) {
			isJava14 = true;
        } else if (version == null){
        	// try to load/detect javax.net.ssl.SSLSocket
            try{
                Class.forName("javax.net.ssl.SSLSocket");
                isJava14 = true;
            }
            catch(ClassNotFoundException cause){
            	// not java 1.4
            }

		}
    }
    
    /**
     * Prevents instances; all results are static and fixed when the class loads.
     */
    private JDKVersionChecker(){
    	// no instance 
    }
    
    /**
     * Returns true if the current JDK is version 1.2 or greater.
     * @return True if the current JDK is version 1.2 or greater, otherwise,
     *     false is returned.
     */
    public static boolean isJava2(){
        return isJava2;
    }
    
    /**
     * Returns true if the current JDK is version 1.4.
     * @return True if the current JDK is version 1.4, otherwise,
     *     false is returned.
     */
    public static boolean isJava14(){
        return isJava14;
    }
}

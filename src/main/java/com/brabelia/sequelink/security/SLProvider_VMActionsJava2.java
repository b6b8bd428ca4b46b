/*
 * Copies each property entry into the provider inside AccessController.doPrivileged; SLProvider
 * uses this on Java 2 runtimes.
 */
package com.brabelia.sequelink.security;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.util.Enumeration;
import java.util.Properties;

final class SLProvider_VMActionsJava2 implements SLProvider_VMActions {
    public void addProperties(final Properties properties, final Provider provider) {

        PrivilegedAction privilegedAction =
            new PrivilegedAction() {
                public Object run() {
                    // add properties in the Java 2 way
                    Enumeration enumeration = properties.keys();
                    while(enumeration.hasMoreElements()) {
                        Object key = enumeration.nextElement();
                        provider.put(key, properties.get(key));
                    }
                    return null;
                }
            };

        // Running the loop as a privileged action makes the permission check for changing the
        // provider look at this code's permissions, not those of callers further up the stack.
        AccessController.doPrivileged(privilegedAction);
    }
}

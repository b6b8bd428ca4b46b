/*
 * Copies each property entry straight into the provider with put, without a privileged block;
 * SLProvider uses this when JDKVersionChecker reports no Java 2 runtime.
 */
package com.brabelia.sequelink.security;

import java.security.Provider;
import java.util.Enumeration;
import java.util.Properties;

final class SLProvider_VMActionsJDK11 implements SLProvider_VMActions {
    public void addProperties(Properties properties, Provider provider) {
        // add properties in the JDK 1.1 way.
        Enumeration enumeration = properties.keys();
        while(enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            provider.put(key, properties.get(key));
        }
    }
}

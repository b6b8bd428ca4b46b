/*
 * Copies gathered provider properties into a provider, per Java runtime.
 */
package com.brabelia.sequelink.security;

import java.security.Provider;
import java.util.Properties;

interface SLProvider_VMActions {
    void addProperties(Properties properties, Provider provider);
}

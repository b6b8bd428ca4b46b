package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The settings of one connection, by name regardless of case. They come from a URL of the form
 * jdbc:subprotocol://host:port;name=value;..., from Properties, or from a DataSource's
 * name=value pairs.
 */
public class BaseConnectionProperties {
    public static final String SERVERNAME = "serverName"; //$NON-NLS-1$
    public static final String PORTNUMBER = "portNumber"; //$NON-NLS-1$

    /**
     * Keys ignore case, so "SERVERNAME" and "serverName" are one setting. A later put keeps the
     * first spelling of the key.
     */
    private TreeMap props = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    /**
     * Parses a URL for the driver's sub-protocol, after the settings in info. Returns null when the
     * URL is not one of this sub-protocol. Pairs in the URL win over info.
     */
    public static BaseConnectionProperties Parse(String subProtocol, String url, Properties info,
            BaseExceptions exceptions) throws SQLException {
        String prefix = "jdbc:" + subProtocol + ":"; //$NON-NLS-1$ //$NON-NLS-2$
        // The prefix is matched ignoring case.
        if (url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return null;
        }
        BaseConnectionProperties p = new BaseConnectionProperties();
        // info goes in first, so pairs from the URL overwrite it.
        if (info != null) {
            for (Iterator it = info.stringPropertyNames().iterator(); it.hasNext();) {
                String key = (String) it.next();
                p.put(key, info.getProperty(key));
            }
        }
        String rest = url.substring(prefix.length());
        if (rest.startsWith("//")) { //$NON-NLS-1$
            int end = rest.indexOf(';');
            String hostPort = rest.substring(2, end < 0 ? rest.length() : end);
            rest = end < 0 ? "" : rest.substring(end); //$NON-NLS-1$
            // Only the last colon splits. For example, "h:1:2" gives server "h:1" and port "2".
            // Without "//" neither setting is taken from the URL.
            int colon = hostPort.lastIndexOf(':');
            if (colon < 0) {
                p.put(SERVERNAME, hostPort);
            } else {
                p.put(SERVERNAME, hostPort.substring(0, colon));
                p.put(PORTNUMBER, hostPort.substring(colon + 1));
            }
        }
        p.putNameValuePairs(rest, exceptions);
        return p;
    }

    /**
     * Puts the settings of a string like "name=value;name=value". Empty pairs are skipped; a pair
     * without '=' is an error.
     */
    public void putNameValuePairs(String pairs, BaseExceptions exceptions) throws SQLException {
        if (pairs == null) {
            return;
        }
        // split drops trailing empty strings. Empty strings between ";;" are skipped below.
        String[] list = pairs.split(";"); //$NON-NLS-1$
        for (int i = 0; i < list.length; i++) {
            if (list[i].length() == 0) {
                continue;
            }
            int eq = list[i].indexOf('=');
            // This rejects a pair with no '=' and one with an empty name.
            if (eq <= 0) {
                throw exceptions.getException(6069, new String[] {"URL"}); //$NON-NLS-1$
            }
            // The name is trimmed and the value is kept as written.
            put(list[i].substring(0, eq).trim(), list[i].substring(eq + 1));
        }
    }

    /**
     * Sets a value; null removes the setting.
     */
    public void put(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public String get(String key) {
        return (String) props.get(key);
    }

    /**
     * Returns a copy of the settings as Properties, under the names they were put with.
     */
    public Properties getProperties() {
        Properties result = new Properties();
        for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            result.setProperty((String) e.getKey(), (String) e.getValue());
        }
        return result;
    }

    /**
     * Checks the settings against the driver's descriptions: every required property must be
     * set, and a property with choices must have one of them (in any case). Settings the driver
     * does not describe are passed on unchecked.
     */
    public void validate(BaseDriverPropertyInfos infos, BaseExceptions exceptions) throws SQLException {
        for (int i = 0; i < infos.size(); i++) {
            java.sql.DriverPropertyInfo dpi = infos.get(i);
            String value = get(dpi.name);
            if (value == null) {
                if (dpi.required) {
                    throw exceptions.getException(6001, new String[] {dpi.name});
                }
                continue;
            }
            if (dpi.choices != null) {
                boolean found = false;
                for (int j = 0; j < dpi.choices.length && !found; j++) {
                    // Choices match ignoring case, but the value is kept as given.
                    found = dpi.choices[j].equalsIgnoreCase(value);
                }
                if (!found) {
                    throw exceptions.getException(6002, new String[] {dpi.name, value});
                }
            }
        }
    }
}

package com.brabelia.jdbc.slbase;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;

/**
 * The descriptions of the connection properties a driver knows, in the order they were put.
 */
public class BaseDriverPropertyInfos {
    /**
     * Holds only DriverPropertyInfo, in first-put order.
     */
    private ArrayList infos = new ArrayList();

    /**
     * Adds a description. A name put again (in any case) replaces the earlier description in its
     * place. choices may be null.
     */
    public void put(String name, String description, String value, String[] choices, boolean required) {
        DriverPropertyInfo dpi = new DriverPropertyInfo(name, value);
        dpi.description = description;
        dpi.choices = choices;
        dpi.required = required;
        // The name is matched case-insensitively, so a replaced name keeps its first position.
        for (int i = 0; i < infos.size(); i++) {
            if (((DriverPropertyInfo) infos.get(i)).name.equalsIgnoreCase(name)) {
                infos.set(i, dpi);
                return;
            }
        }
        infos.add(dpi);
    }

    int size() {
        return infos.size();
    }

    DriverPropertyInfo get(int i) {
        return (DriverPropertyInfo) infos.get(i);
    }

    /**
     * Returns the descriptions for Driver.getPropertyInfo. A property set in props shows its value
     * in place of the default.
     */
    public DriverPropertyInfo[] getDriverPropertyInfo(BaseConnectionProperties props) {
        // Each entry is copied so callers cannot change the stored defaults through the result.
        // The choices arrays are still shared.
        DriverPropertyInfo[] result = new DriverPropertyInfo[infos.size()];
        for (int i = 0; i < result.length; i++) {
            DriverPropertyInfo dpi = get(i);
            result[i] = new DriverPropertyInfo(dpi.name, dpi.value);
            result[i].description = dpi.description;
            result[i].choices = dpi.choices;
            result[i].required = dpi.required;
            // A null from props means unset, and the stored default stays.
            if (props != null && props.get(dpi.name) != null) {
                result[i].value = props.get(dpi.name);
            }
        }
        return result;
    }
}

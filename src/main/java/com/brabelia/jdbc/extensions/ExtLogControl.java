package com.brabelia.jdbc.extensions;

/**
 * Control whether the information for a connection is logged.
 */
public interface ExtLogControl {
    /**
     * Implicitly public, static and final, like every interface field.
     */
    static final String footprint = "$Revision:   1.0  $";


    void setEnableLogging(boolean enabled);
    boolean getEnableLogging();
}

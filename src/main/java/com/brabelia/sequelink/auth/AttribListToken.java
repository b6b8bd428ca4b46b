package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.AttribList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

import java.util.Properties;

/**
 * An AttribListToken represents a Security token.
 */
public class AttribListToken extends MGSSToken {

    /** Version of SSP Authentication token - integer */
    private static final int ATTRIB_VERSION = 1;

    /** Minimum version of SSP Authentication supported - integer */
    private static final int ATTRIB_MINVERSION = 2;

    /** Maximum version of SSP Authentication supported - integer */
    private static final int ATTRIB_MAXVERSION = 3;

    /** User Identifier - encrypted string */
    private static final int ATTRIB_UID = 4;

    /** User Password - encrypted string */
    private static final int ATTRIB_PWD = 5;

    /** Host User Identifier - encrypted string */
    private static final int ATTRIB_HUID = 6;

    /** Host User Password - encrypted string */
    private static final int ATTRIB_HPWD = 7;

    /** Authentication Mechanism(s) - not used here. */
    private static final int ATTRIB_AUTHMECH = 8;

    /** Acceptor State - Integer */
    private static final int ATTRIB_ACCEPTORSTATE = 9;

    /** New user password - encrypted string */
    private static final int ATTRIB_NEWPWD = 10;

   /** Prompt enabled - boolean */
    private static final int ATTRIB_PROMPTENABLED = 11;

    /** properties. */
    private Properties properties;

    /** version. */
    private Integer version;

    /** min version. */
    private Integer minVersion;

    /** max version. */
    private Integer maxVersion;

    /** Acceptor State. */
    private Integer acceptorState;

    /** Prompt enabled. */
    private Boolean promptEnabled = new Boolean(false);

    /**
     * Fields are left null until set or decoded. promptEnabled is the exception and starts as
     * false.
     */
    public AttribListToken() {
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setVersion(int value) {
        this.version = new Integer(value);
    }

    public void setMinVersion(int value) {
        this.minVersion = new Integer(value);
    }

    public void setMaxVersion(int value) {
        this.maxVersion = new Integer(value);
    }

    public void setAcceptorState(int value) {
        this.acceptorState = new Integer(value);
    }

    public void setPromptEnable(boolean value) {
        this.promptEnabled = new Boolean(value);
    }

    public Properties getProperties() {
        return properties;
    }

    public Integer getVersion() {
        return this.version;
    }

    /**
     * Returns the minimum version, or null if none was set or decoded.
     */
    public Integer getMinVersion() {
        return this.minVersion;
    }

    public Integer getMaxVersion() {
        return this.maxVersion;
    }

    public Integer getAcceptorState() {
        return this.acceptorState;
    }

    public Boolean getPromptEnable() {
        return this.promptEnabled;
    }

   /**
    * This method will encode the security context for transmission.
     * @param out byte stream to be streamed
     */
    public void streamToken(SspOutputStream out) throws IOException, UtilException {
        // properties must be set before streaming, because a null Properties fails at the first
        // lookup. Two lists are always written, the main list and then secAttribs. secAttribs is
        // empty here but is still encoded because unstreamToken reads two lists.
        AttribList attribs = new AttribList();
        AttribList secAttribs = new AttribList();

        // Stream version information.
        if (version != null) {
            // An attribute is added only when its value is present. Absent values are left out
            // rather than sent with a default.
            attribs.addInteger(ATTRIB_VERSION, version);
        }
        if (minVersion != null) {
            attribs.addInteger(ATTRIB_MINVERSION, minVersion);
        }
        if (maxVersion != null) {
            attribs.addInteger(ATTRIB_MAXVERSION, maxVersion);
        }

        // Encrypt userName & password and stream out.
        String userName = properties.getProperty("UID");
        if (userName != null){
            attribs.addStringEncrypted(ATTRIB_UID, userName);
        }

        String password = properties.getProperty("PWD");
        if (password != null){
            attribs.addStringEncrypted(ATTRIB_PWD, password);
        }

        // Encrypt host userName & password and stream out.
        String hostUserName = properties.getProperty("HUID");
        if (hostUserName != null){
            attribs.addStringEncrypted(ATTRIB_HUID, hostUserName);
        }

        String hostPassword = properties.getProperty("HPWD");
        if (hostPassword != null){
            attribs.addStringEncrypted(ATTRIB_HPWD, hostPassword);
        }
        if (acceptorState != null) {
            attribs.addInteger(ATTRIB_ACCEPTORSTATE, acceptorState);
        }

        String newpwd = properties.getProperty("NEWPWD");
        if (newpwd != null) {
            attribs.addStringEncrypted(ATTRIB_NEWPWD, newpwd);
        }

        // A token built locally always has a non-null value here, because the field starts false
        // and the setter never stores null.
        if (promptEnabled != null) {
            attribs.addBoolean(ATTRIB_PROMPTENABLED, promptEnabled);
        }



        // The write order must match the read order in unstreamToken.
        attribs.encode(out);

        // Stream out any other attributes...
        secAttribs.encode(out);
    }

    /**
     * This method will decode the security context for transmission.
     * @param in byte stream to be streamed
     */
    public void unstreamToken(SspInputStream in) throws IOException, UtilException {
        // A fresh Properties replaces the old one. Only the keys found in the stream are put into
        // it.
        properties = new Properties();
        AttribList attribs = new AttribList();
        AttribList secAttribs = new AttribList();

        // The first list holds the known attributes. The second list is decoded only to keep the
        // stream position in step with streamToken.
        attribs.decode(in);

        // After the first AttribList, all attributes are "sec-only"
        secAttribs.decode(in);

        // Read in version info.
        version = attribs.getIntegerValue(ATTRIB_VERSION);
        // These fields are overwritten on every decode, whether or not the attribute was present.
        minVersion = attribs.getIntegerValue(ATTRIB_MINVERSION);
        maxVersion = attribs.getIntegerValue(ATTRIB_MAXVERSION);


        // Decrypt userName & password.
        String userName = attribs.getStringValue(ATTRIB_UID);
        if (userName != null){
            // The keys are the same ones streamToken looks up, so a round trip keeps UID, PWD,
            // HUID, HPWD and NEWPWD.
            properties.put("UID", userName);
        }

        String password = attribs.getStringValue(ATTRIB_PWD);
        if (password != null){
            properties.put("PWD", password);
        }

        // Decrypt host userName & password.
        String hostUserName = attribs.getStringValue(ATTRIB_HUID);
        if (hostUserName != null){
            properties.put("HUID", hostUserName);
        }

        String hostPassword = attribs.getStringValue(ATTRIB_HPWD);
        if (hostPassword != null){
            properties.put("HPWD", hostPassword);
        }

        acceptorState = attribs.getIntegerValue(ATTRIB_ACCEPTORSTATE);

        String newpwd = attribs.getStringValue(ATTRIB_NEWPWD);
        if (newpwd != null) {
            properties.put("NEWPWD", newpwd);
        }

        promptEnabled = attribs.getBooleanValue(ATTRIB_PROMPTENABLED);
    }
}

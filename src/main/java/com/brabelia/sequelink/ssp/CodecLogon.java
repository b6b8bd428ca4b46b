package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

//
//    SSP Logon and Logon9 Methods.
//


/* tag: "logon()" (12) */
public class CodecLogon extends CodecChainedPacket {

    /**
     * Writes the whole request body; there is no context reference yet.
     */
    AttribList logonParameters; // input

    /*==[ constructor ]============================================*/
    CodecLogon(AttribList initLogonParameters, SspContext newContext) {
        super(12, newContext);
        logonParameters = initLogonParameters;
    }

    void encodeBody()
        throws IOException, UtilException {
        // All work done in the attribute list
        logonParameters.encode(sos);
    }

    void decodeBodyPlus()
        throws IOException, SQLException, UtilException {
        // The server's reference is stored on the shared context object.
        context.reference = sis.readSSPRefNum();
    }

}

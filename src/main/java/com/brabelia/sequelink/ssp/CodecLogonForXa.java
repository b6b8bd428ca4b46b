/*
 * Logs on for XA (call 48): the attribute list encodes itself, followed by an empty string and two
 * Int32 zeros. The reply gives the new context reference, stored on the shared context, and an XA
 * return code exposed by getXaRetCode.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Codec for logon request for XA (48).
 */
public class CodecLogonForXa extends CodecChainedPacket {
	private AttribList logonParameters;
	private int xaRetCode;
    
    /* =================================================================
     *                          Constructor
     * ================================================================= */        
    CodecLogonForXa(AttribList logonParameters,SspContext context){
    	super(48, context);
        this.logonParameters = logonParameters;
    }
    void encodeBody() throws IOException, UtilException {
    	logonParameters.encode(sos);
      	sos.writeSSPString("");
      	sos.writeSSPInt32(0);
      	sos.writeSSPInt32(0);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        context.reference = sis.readSSPRefNum();
        // xaRetCode stays 0 until this runs.
        xaRetCode = sis.readSSPInt32();
    }
    public int getXaRetCode() {
    	return xaRetCode;
    } 
}

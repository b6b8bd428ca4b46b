/*
 * Sends an XA info request for the context reference with an empty resource name and zero-length
 * info. From the reply it keeps only the integer return code.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class CodecXaXainfo extends CodecChainedPacket {
    private int xaRetCode;

    CodecXaXainfo(int opCode, SspContext context) {
        super(opCode, context);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPString(""); // Resource name:
        sos.writeSSPInt32(0);   // XA_INFO_LENGTH: determine the length of Xa_info
        sos.writeSSPInt32(0);   // XA_INFO_DATA: xa_info
    }

    void decodeBodyMinus() throws IOException, SQLException {
        // Only the return code is read from the reply body.
        xaRetCode = sis.readSSPInt32();
    }

    public int getXaRetCode() {
        return xaRetCode;
    }

}

/*
 * Requests the length of a large object (call 43), named by its type and locator, and stores the
 * answer on the SspLob.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
* Codec for getLobLength (43, "getLongLength()").
*/
public class CodecGetLobLength extends CodecChainedPacket {

    protected SspLob lob;

    /*========[ Constructor ]===================================*/
    CodecGetLobLength(SspContext initContext, SspLob initLob) {
        super(43, initContext);
        lob = initLob;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(lob.getLobType());
        sos.writeSSPBinaryType(lob.getLocator());
    }

    void decodeBodyPlus() throws IOException, SQLException {
        long lobLength = 0;
        // An indicator of -1 leaves the length at 0; otherwise the UInt32 read is ORed into zero,
        // which just takes its value.
        if (sis.readSSPIndicator() != -1) {
            lobLength |= (long) sis.readSSPUInt32();
        }
        lob.setLobLength(lobLength);
    }

}

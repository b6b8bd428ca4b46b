/*
 * Searches a large object (call 44) for a byte pattern from a given offset and records where it
 * was found. The request sends the type, locator, start offset, an enum 2 and the whole pattern
 * through the lob's own data writer. The reply yields a position, with -1 standing for none.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
* Codec for getLobPosition (44, "getLongPosition()")
*/
public class CodecGetLobPosition extends CodecChainedPacket {

    protected SspLob lob; // input/output
    protected byte[] pattern; // input
    protected long start; // input
    protected long position; // output

    /*========[ Constructor ]===================================*/
    CodecGetLobPosition(SspContext initContext, SspLob initLob,
                        byte[] initPattern, long initStart) {
        super(44, initContext);
        lob = initLob;
        pattern = initPattern;
        start = initStart;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(lob.getLobType());
        sos.writeSSPBinaryType(lob.getLocator());
        sos.writeSSPUInt32((int)start);
        sos.writeSSPEnum(2);
        lob.writeLobData(sos, pattern, 0, pattern.length);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        if (sis.readSSPIndicator() == -1) {
            position = -1;
        }
        else {
            position = sis.readSSPUInt32();
            // A null indicator and a returned 0 both give -1; a returned 7 gives 7.
            if (position == 0) position = -1;
        }
    }

    public long getPosition() {
        return position;
    }

}

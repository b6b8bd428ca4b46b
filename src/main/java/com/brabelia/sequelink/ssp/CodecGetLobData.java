/*
 * Reads a slice of a large object (call 45) into a caller buffer. The request names the lob by
 * type and locator, then gives the start offset and the length wanted. The reply carries a fresh
 * locator that replaces the lob's own. Unless the indicator is -1, the reply also holds a
 * more-to-come flag and the data, which readLobData places into the buffer at bufferOffset.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
* Codec for getLobData (45).
*/
public class CodecGetLobData extends CodecChainedPacket {

    protected SspLob lob; // input&output
    protected byte[] buffer; // output
    protected int bufferOffset;
    protected long lobOffset;
    protected int lengthToRead; // actual length count
    protected int lengthRead; // actual length count


    /*========[ Constructor ]===================================*/
    CodecGetLobData(SspContext initContext, SspLob initLob,
                    byte[] initBuffer, int initBufferOffset,
                    long initLobOffset, int initLengthToRead) {
        super(45, initContext);
        lob = initLob;
        buffer = initBuffer;
        bufferOffset = initBufferOffset;
        lobOffset = initLobOffset;
        lengthToRead = initLengthToRead;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(lob.getLobType());
        sos.writeSSPBinaryType(lob.getLocator());
        // The long offset is narrowed to int and sent as UInt32, so only its low 32 bits are
        // written.
        sos.writeSSPUInt32((int)lobOffset);
        sos.writeSSPInt32(lengthToRead);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        boolean moreToCome;
        int indicator = sis.readSSPIndicator();
        // the locator is sent in both cases
        lob.setLocator(sis.readSSPBinaryType());
        // An indicator of -1 means no data: lengthRead is 0 and the lob is told nothing more
        // follows.
        if (indicator == -1) {
            moreToCome = false;
            lengthRead = 0;
        }
        else {
            moreToCome = (sis.readSSPInt32() == 1);
            lengthRead = lob.readLobData(sis, buffer,
                                         bufferOffset, lengthToRead); }
        lob.setMoreToCome(moreToCome);
    }

    public int getLengthRead() {
        return lengthRead;
    }

}

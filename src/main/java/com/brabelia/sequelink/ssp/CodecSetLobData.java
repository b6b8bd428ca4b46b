package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A class to support JDBC 3.0 API set lob data.
 */

public class CodecSetLobData extends CodecChainedPacket {
	private SspLob lob;
	private byte[] buffer;
	private int bufferOffset;
	private long lobOffset;
	private int lengthToWrite;
	private int lengthWritten;

      /**
       * @param context - The SSP context object
       * @param lob - The ssp lob object to update
       * @param buffer - The buffer to write from
       * @param bufferOffset - The starting spot in the buffer to write from
       * @param lobOffset - The position in the lob to write to
       * @param lengthToWrite - The number of bytes to write from the buffer to the lob
       */
    CodecSetLobData(SspContext context, SspLob lob, byte[] buffer, int bufferOffset, long lobOffset, int lengthToWrite) {
        super(46,context);
        this.lob=lob;
        this.buffer=buffer;
        this.bufferOffset=bufferOffset;
        this.lobOffset=lobOffset;
        this.lengthToWrite=lengthToWrite;
    }

    void encodeBody() throws IOException, UtilException {
        // Encode the ReferenceNumber
        sos.writeSSPRefNum(context.reference);
        // Get and encode the LOB type
        int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);
        // Get and encode the locator
        sos.writeSSPBinaryType(lob.getLocator());
        // Encode the encoding type if it's a CLOB
        if (lobType == 2){
            sos.writeSSPString(lob.getEncoding());
        }
        // Encode the offset in the LOB at server
        sos.writeSSPUInt32((int)lobOffset);
        // Set the indicator and data if neccessary
        if (buffer == null) {
            sos.writeSSPIndicator(-1);
        } else {
            sos.writeSSPIndicator(0);
            // The number of bytes actually written is recorded from the lob, and may differ from
            // lengthToWrite.
            lengthWritten = lob.writeLobData(sos, buffer, bufferOffset, lengthToWrite);
        }
    }

    void decodeBodyPlus() throws IOException, SQLException {
        // Read an decode the Locator
        lob.setLocator(sis.readSSPBinaryType());
    }

    public int getLengthWritten() {
        return lengthWritten;
    }

}

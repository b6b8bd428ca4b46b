package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.variables.StreamVariable;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A SequeLink Packet Codec to support JDBC 2.0 API get and set of
 * stream data.
 * The client driver CAN give a 'length hint', BUT the actual
 * length returned depends on the implementation of the server driver.
 * The getLengthReturned() method will return the actual length returned -
 * the application can check this and try again for the remaining bytes.
 * The getIndicator() method returns the indicator read from the server;
 * -1 means the data is NULL (length==0).
 *
 */

public class CodecPartialFetch extends CodecChainedPacket {
    StreamVariable strVar;
    int indicator;
    byte[] area;
    int offset;
    int length;
    int lengthReturned;
    int offsetAtServer;

    CodecPartialFetch(StreamVariable strVar, SspContext context) {
        super(18, context);
        this.strVar = strVar;
        // These assignments copy fields onto themselves; area, offset and length stay at their
        // defaults until setData is called.
        this.area   = area;
        this.offset = offset;
        this.length = length;
    }

    /**
     * setData must be called before encoding, since the requested length comes from it.
     */
    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        strVar.writeObjectOn(sos, length);
        // offsetAtServer tells the server where to resume, so repeated fetches can pick up the
        // remaining bytes.
        sos.writeSSPInt32(offsetAtServer);
    }

    void decodeBodyPlus() throws IOException, SQLException {
        indicator = sis.readSSPIndicator();
        // A -1 indicator means NULL; no data follows and the returned length is reported as 0.
        if (indicator != -1)
            lengthReturned = strVar.readLongData(sis, area, offset, length);
        else{
            lengthReturned = 0;
        }
    }

    public void setData(byte[] data, int offset, int length) {
        this.area   = data;
        this.offset = offset;
        this.length = length;
    }
    public void setOffsetAtServer(int offsetAtServer) {
        this.offsetAtServer = offsetAtServer;
    }

    public int getIndicator() {
        return indicator;
    }

    public int getLengthReturned() {
        return lengthReturned;
    }

}

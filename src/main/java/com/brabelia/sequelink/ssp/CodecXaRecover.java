/*
 * Builds an XA recover request that asks for at most batchSize identifiers with the given flags.
 * It then decodes the Xid list from the reply.
 */
package com.brabelia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

public class CodecXaRecover extends CodecChainedPacket {
    private int flags;
    private int xaRetCode;
    private SlXid[] xids;
    private int batchSize;

    CodecXaRecover(int opCode, SspContext context, int flags) {
        super(opCode, context);
        this.flags = flags;
        // Sent as the request buffer size and also returned by getBatchSize.
        batchSize = 64; // size of array to read into
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference); // Reference number
        sos.writeSSPInt32(batchSize); // Request Buffer Size
        sos.writeSSPInt32(0); // DataSource - unused
        sos.writeSSPInt32(flags); // Flags
    }

    void decodeBodyMinus() throws IOException, SQLException {
        xaRetCode = sis.readSSPInt32();
        // A non-negative return code is the number of Xids that follow; for example, 3 reads three
        // Xids. A negative code leaves xids unchanged.
        if(xaRetCode >= 0){
            xids = new SlXid[xaRetCode];
            for(int i = 0; i < xaRetCode; i++){
                xids[i] = sis.readXid();
            }
        }
    }

    public int getXaRetCode() {
        return xaRetCode;
    }

    public SlXid[] getXids() {
        return xids;
    }

    public int getBatchSize() {
        return batchSize;
    }

}

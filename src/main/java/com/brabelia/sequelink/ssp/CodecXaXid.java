/*
 * Sends one Xid with flags under the opcode the caller passes, so the same layout serves each such
 * opcode. It reads back an integer return code.
 */
package com.brabelia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

public class CodecXaXid extends CodecChainedPacket {
    private SlXid xid;
    private int flags;
    private int xaRetCode;

    CodecXaXid(int opCode, SspContext context, SlXid xid, int flags) {
        super(opCode, context);
        this.xid = xid;
        this.flags = flags;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference); // Reference number
        sos.writeXid(xid); // Xid
        // A fixed zero in the datasource slot comes before the flags, as in the recover request.
        sos.writeSSPInt32(0); // DataSource - unused
        sos.writeSSPInt32(flags); // Flags
    }

    void decodeBodyMinus() throws IOException, SQLException {
        xaRetCode = sis.readSSPInt32();
    }

    public int getXaRetCode() {
        return xaRetCode;
    }
}

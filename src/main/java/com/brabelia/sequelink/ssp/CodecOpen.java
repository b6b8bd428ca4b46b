/*
 * Asks the server to open a context for a session reference, using opcode 16. It stores the
 * reference from the reply into the shared context and records whether the open took effect.
 */
package com.brabelia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A SequeLink Packet Codec to support JDBC 2.0 API stateless recovery.
 */

public class CodecOpen extends CodecChainedPacket {
    int sesRefNum;
    boolean openAtServer = false;

    CodecOpen(int sesRefNum, SspContext context) {
        super(16, context);
        this.sesRefNum = sesRefNum;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(sesRefNum);
    }

    void decodeBodyPlus() throws IOException, SQLException {
        context.reference = sis.readSSPRefNum();
    }

    void decodeOK() throws SQLException {
        // An sspError of 2 leaves openAtServer false and skips context.update().
        if(sspError != 2){ //2 means already open
            openAtServer = true;
            context.update();
        }
    }

    public boolean isOpenAtServer() {
        return openAtServer;
    }
}

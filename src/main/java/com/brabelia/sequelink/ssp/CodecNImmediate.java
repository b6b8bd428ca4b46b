/*
 * Sends a batch of SQL strings in one opcode 30 packet and reads back one update count per
 * statement. The encoder writes the context reference, the count taken from the vector at
 * construction, then each string in order. The decoder reads the failing statement number, then
 * the counts, then a transaction enum.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Codec to support JDBC 2.0 API batch updates.
 *
 */

public class CodecNImmediate extends CodecChainedPacket {
    UnSyncVector statements;
    int errorStmt;
    int[] updateCounts;
    int transaction;
    int len;

    CodecNImmediate(UnSyncVector statements, SspContext context) {
        super(30, context);
        this.statements = statements;
        len = statements.size();
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPInt32(len);

        for (int i = 0; i < len; i++) {
            String sql = (String)statements.elementAt(i);
            sos.writeSSPString(sql);
        }
    }

    private void readUpdateCounts() throws IOException {
        // When errorStmt is 0, all len counts are kept; otherwise only those before it are kept.
        // For example, len 5 and errorStmt 3 give nr 2: two counts are kept and three values are
        // read and dropped.
        int nr=errorStmt==0?len:errorStmt-1;// Zero based  
        updateCounts=new int[nr];
        for (int i=0;i<nr;i++)
            updateCounts[i]=sis.readSSPRowCount(true);
        for(int i=nr;i<len;i++)
            sis.readSSPInt32(); // consume those after the failed stmt
    }

    void decodeBodyMinus() throws IOException, SQLException {
        errorStmt = sis.readSSPInt32();
        readUpdateCounts();
        transaction = sis.readSSPEnum();
    }

    public int [] getUpdateCounts() {
        return updateCounts;
    }
}

/*
 * Requests rows from an open cursor (call 8) and decodes them into the given CursorVariables. The
 * request holds only the context reference and the number of rows wanted. Bind-out variables go to
 * the parent as parameters, with null as the input variables. decodeBodyMinus reads the returned
 * row count and a fetch flag. decodeBodyPlus relies on that count to read the rows, so the minus
 * part must be decoded first.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.CursorVariables;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tag: SspCall "fetch()" (8) */
public class CodecFetch extends CodecParams {

    // Input
    int rowsRequested;

    // Output
    int rowCount;
    int fetchFlag;
    CursorVariables cursorVariables;


    /*==[ constructor ]============================================*/
    CodecFetch(int initRowsRequested,
               CursorVariables initCursorVariables,
               UnSyncVector initBindOutVars, SspContext initContext) {
        super(8, initContext, null, initBindOutVars);
        rowsRequested = initRowsRequested;
        cursorVariables = initCursorVariables;
    }

    /* format:
      SSPRefNum context
      Int32 rowsRequested
    */
    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPInt32(rowsRequested);
    }

    void decodeBodyMinus() throws IOException, SQLException {
        rowCount = sis.readSSPRowCount(false);
        fetchFlag = sis.readSSPFullInt32();
    }
        
    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // With rowCount 5 the cursor variables read five rows from the stream; with 0 only the
        // output parameters are read.
        for (int rsRow = 0; rsRow < rowCount; rsRow++) {
            cursorVariables.readNormalVariablesFromStream(sis);
        }
        readOutputParameters();
    }


    public int getRowCount() {
        return rowCount;
    }
    public int getFetchFlag() {
        return fetchFlag;
    }

}

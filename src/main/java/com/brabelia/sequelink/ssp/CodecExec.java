/*
 * Builds an exec request (call 14) for a statement already held in the server context, and decodes
 * the reply into a row count, a result-available enum and a transaction enum, then the output
 * parameters. The request carries the context reference, an empty string and the input parameters
 * held by the parent class. Decoding the plus part also marks the call as processed.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tag: SspCall "exec()" (14) */
public class CodecExec extends CodecParams {

    // Output
    String cursorName;
    int rowCount;
    int resultAvailable;
    int transaction;
    // Set once the plus part of the reply has been decoded
    boolean successfullyProcessed = false;


    /*==[ constructor ]============================================*/
    CodecExec(SspContext initContext, UnSyncVector initVariables, UnSyncVector initParameters) {
        super(14, initContext, initVariables, initParameters);
    }

    /* Format:
      SSPRefNum context
      SSPWString (empty)
      input parameters
    */
    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPString("");
        writeInputParameters();
    }

    void decodeBodyMinus() throws IOException, SQLException {
        rowCount = sis.readSSPRowCount(true);
        resultAvailable = sis.readSSPEnum();
        transaction = sis.readSSPEnum();
    }
        
    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // The flag is set before the output parameters are read, so it is already true if reading
        // them throws.
        successfullyProcessed = true;
        readOutputParameters();
    }

    public int getRowCount() {
        return rowCount;
    }
    public int getResultAvailable() {
        return resultAvailable;
    }
    public boolean isSuccessfullyProcessed() {
        return successfullyProcessed;
    }

}

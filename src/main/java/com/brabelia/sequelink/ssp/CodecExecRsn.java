/*
 * Builds an execRsn request (call 35) whose body starts with the rsn as an enum, then the context
 * reference and the input parameters. Only output parameters are decoded from the plus part of the
 * reply.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tag: SspCall "execRsn()" (35) */
public class CodecExecRsn extends CodecParams {

    int rsn;


    /*==[ constructor ]============================================*/
    CodecExecRsn(SspContext initContext, int initRSN, UnSyncVector initVariables, UnSyncVector initParameters) {
        super(35, initContext, initVariables, initParameters);
        rsn = initRSN;
    }

    /* Format:
      Enum RSN
      SSPRefNum context
      input parameters
    */
    void encodeBody() throws IOException, UtilException {
        // Here the rsn comes before the context reference, so these two writes must not be
        // swapped.
        sos.writeSSPEnum(rsn);  // RSN is encoded as Enum
        sos.writeSSPRefNum(context.reference);
        writeInputParameters();
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        readOutputParameters();
    }

}

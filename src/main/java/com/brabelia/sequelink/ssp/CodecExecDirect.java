/*
 * Builds a direct exec request (call 34) that carries SQL text: the context reference, the
 * statement, an empty cursor name, then the input parameters. The reply is decoded like a plain
 * exec: a row count and two enums first, then the output parameters.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tag: SspCall "exec()" (34) */
public class CodecExecDirect extends CodecParams {

    String statement;
    String cursorName;

    // Output
    int rowCount;
    int resultAvailable;
    int transaction;


    /*==[ constructor ]============================================*/
    CodecExecDirect(String initStatement, SspContext initContext, UnSyncVector initVariables, UnSyncVector initParameters) {
        super(34, initContext, initVariables, initParameters);
        statement = initStatement;
        // no cursor name supported.
    }

    /* Format:
      SSPRefNum context
      SSPWString statement
      SSPWString cursor name
    */
    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPString(statement);
        // An empty string fills the cursor-name slot; the cursorName field itself is never sent.
        sos.writeSSPString("");
        writeInputParameters();
    }

    /* If successful, sets data member rowCount.
    */
    void decodeBodyMinus()
        throws IOException, SQLException {
        // The three values are positional in the stream, so this read order must be kept.
        rowCount = sis.readSSPRowCount(true);
        resultAvailable = sis.readSSPEnum();
        transaction = sis.readSSPEnum();
    }

    void decodeBodyPlus()
        throws IOException, SQLException, UtilException {
        readOutputParameters();
    }

    public int getRowCount() {
        return rowCount;
    }
    public int getResultAvailable() {
        return resultAvailable;
    }

}

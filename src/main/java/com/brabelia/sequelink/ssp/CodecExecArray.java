/*
 * Builds a batch exec request (call 47) that sends the input parameters once per parameter set. It
 * decodes a consolidated update count followed by a length-prefixed list of per-set update counts.
 * Both results stay unset until decodeBodyMinus has run.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tag: SspCall 47; */
public class CodecExecArray extends CodecParams {

    int numParamSets;

    int consolidatedUpdateCount;
    int[] updateCounts;


    /*==[ constructor ]============================================*/
    CodecExecArray(SspContext aContext, int numParamSets,
                  UnSyncVector variables, UnSyncVector parameters) {
        super(47, aContext, variables, parameters);
        this.numParamSets = numParamSets;
    }

    /*
      Actual format:
      SSPRefNum context
      Int32 numParamSets
      input parameters, once per parameter set
    */
    void encodeBody() throws UtilException, IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPInt32(numParamSets);
        // With numParamSets 3 the body is the reference, the number 3 and three runs of
        // writeInputParameters; with 0 only the reference and 0 are written.
        for (int j = 0; j < numParamSets; j++) {
            writeInputParameters();
        }
    }

    void decodeBodyMinus()
        throws SQLException, IOException {
        consolidatedUpdateCount = sis.readSSPRowCount(true);
        int numUpdateCounts = sis.readSSPInt32();
        // A fresh array sized by the count just read replaces any earlier one; getUpdateCounts
        // returns this same array, and null before any reply is decoded.
        updateCounts = new int[numUpdateCounts];
        for (int i = 0; i < numUpdateCounts; i++) {
            updateCounts[i] = sis.readSSPInt32();
        }
    }

    public int getConsolidatedUpdateCount() {
        return consolidatedUpdateCount;
    }

    public int[] getUpdateCounts() {
        return updateCounts;
    }

}

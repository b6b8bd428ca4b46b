/*
 * Requests describe data for the context and decodes it into a grid of VariableDescriptor clones:
 * one row per describe, one column per template in describeDef. The caller supplies the call
 * number, and only call 10 adds an extra enum to the request. Each cell is cloned from its
 * column's template and then fills itself from the stream.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tags: SspCall "getProcedureDescribe()" (10) */
public class CodecGetDescribe extends CodecChainedPacket {

    int indexAsked;

    // Result
    int nrDescribes;
    VariableDescriptor[][] descriptors;
    VariableDescriptor[] describeDef;
    
    /*==[ constructor ]============================================*/
    CodecGetDescribe(int initCallNr, VariableDescriptor[] initDescribeDef, SspContext initContext) {
        super(initCallNr, initContext);
        describeDef = initDescribeDef;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        // The extra enum 1 is written only when sspCall is 10; any other call sends just the
        // reference.
        if (sspCall == 10) {
            sos.writeSSPEnum(1);
        }
    }

    void decodeBodyPlus()
        throws IOException, SQLException, UtilException {
        try {
            nrDescribes = sis.readSSPInt32();
            if (nrDescribes == 0) { // MUST be checked as first
                descriptors = null;
                return;
            }
            // Make clones
            int nrColumns = describeDef.length;
            descriptors = new VariableDescriptor[nrDescribes][nrColumns];
            // With 2 describes and 3 templates, six clones are read: row 0 columns 0 to 2, then
            // row 1 columns 0 to 2.
            for (int i = 0; i < nrDescribes; i++) {
                for (int j = 0; j < nrColumns; j++) {
                    VariableDescriptor cloned = (VariableDescriptor)describeDef[j].clone();
                    descriptors[i][j] = cloned;
                    cloned.readObjectFrom(sis);
                }
            }
        } catch (CloneNotSupportedException cnse) {
            throw Message.Gen.getSqlException(7398);
        }
    }

    public VariableDescriptor[][] getDescribe() throws SQLException {
        return descriptors;
    }
}

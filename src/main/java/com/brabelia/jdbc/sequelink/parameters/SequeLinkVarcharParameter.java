/*
 * Handles a VARCHAR statement parameter: the constructor registers it with the base class as
 * Types.VARCHAR with a string data type, and setBindInfo fixes bind type 4 and size 0.
 * convertDataIn turns the input value into a string. writeToStream then sends that input value as
 * an SSP string, and readFromStream reads the output value the same way. Both stream methods use
 * this parameter's transliterator ut for that one string, then give the stream back its previous
 * one.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

public class SequeLinkVarcharParameter extends SequeLinkParameter {
    public SequeLinkVarcharParameter(StatementContext sc,
                                              int paramNum, int sqlnkDir,
                                              BaseExceptions exceptions)
            throws SQLException {
        super(sc, paramNum, Types.VARCHAR, 0,
                sqlnkDir, exceptions);
        baseDataType = BaseData.STRING;
    }

    protected void setBindInfo() {
        sqlnkType = 4;
        sqlnkSize = 0;
    }

    /**
     * Rebuilds the input value through getString with a 4096 argument and stores it back, so
     * writeToStream can send it with getStringNoConvert.
     */
    protected void convertDataIn() throws SQLException {
        String tempStr = bdIn.getString(4096, exceptions);
        bdIn.setString(tempStr);
    }

    protected void writeToStream(SspOutputStream sspo)
                            throws IOException, UtilException {
        UtilTransliterator oldUt = sspo.getTransliterator();
        if (oldUt == ut) { // Don't translate if we don't have to.
            sspo.writeSSPString(bdIn.getStringNoConvert());
        } else {
            // The finally restores the previous transliterator even when the write throws, so
            // later writes on the shared stream keep their own conversion.
            try {
                sspo.setTransliterator(ut);
                sspo.writeSSPString(bdIn.getStringNoConvert());
            } finally {
                sspo.setTransliterator(oldUt);
            }
        }
    }

    protected void readFromStream(SspInputStream sspi)
                            throws IOException, UtilException {
        UtilTransliterator oldUt = sspi.getTransliterator();
        if (oldUt == ut) { // Don't translate if we don't have to.
            bdOut.setString(sspi.readSSPString());
        } else {
            // The read side swaps and restores in the same way.
            try {
                sspi.setTransliterator(ut);
                bdOut.setString(sspi.readSSPString());
            } finally {
                sspi.setTransliterator(oldUt); // Set it back to what it was.
            }
        }
    }
}

/*
 * Buffers a column of single-precision floats for a batch of fetched rows. readDataFromStream and
 * readNull each append one entry to two parallel arrays, so index i in both describes row i, and
 * getData turns that index back into a value. getData fills and returns the one myBaseData field,
 * so each call overwrites the result of the last.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.BooleanArray;
import com.brabelia.jdbc.sequelink.utilities.FloatArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkRealColumn extends SequeLinkColumn {

    private FloatArray array = new FloatArray();
    private BooleanArray isNull = new BooleanArray();

    public SequeLinkRealColumn(
        StatementContext stmtCtxt, 
        SequeLinkColumnDescribe desc, 
        int col) throws SQLException 
    {
        super(stmtCtxt, desc, col, BaseData.FLOAT);
    }

    protected void setBindInfo() {
        sqlnkType = 6;
        sqlnkSize = 4;
    }

    protected void readDataFromStream (SspInputStream in) 
    throws IOException, UtilException 
    {
        array.add(in.readSSPRealType());
        isNull.add( false );
    }


    protected void readNull () {
        // The 0 only keeps array as long as isNull; getData checks isNull first and never reads
        // it.
        array.add((float)0);
        isNull.add(true);
    }


    public BaseData getData (
        int columnDataKind, int rowPtr, DiagnosticList warnings) 
    throws SQLException 
    {
        // The columnDataKind argument is ignored, so every caller gets a float or a null.
        if (isNull.get(rowPtr))
            myBaseData.setNull(baseDataType);
        else
            myBaseData.setFloat(array.get(rowPtr));

        return myBaseData;
    }
    
    /**
     * Empties both arrays together so row indexes restart at 0.
     */
    public void clearData() {
        array.reset();
        isNull.reset();
    }

}

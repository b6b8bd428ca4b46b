/*
 * Buffers variable-length binary values for fetched rows, one array element per row, with null
 * rows stored as null elements instead of in a separate flag array; getData hands the stored
 * element to myBaseData as is, whatever kind is requested.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.ObjectArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkVarbinaryColumn extends SequeLinkColumn {

    private ObjectArray array = new ObjectArray();

    public SequeLinkVarbinaryColumn(
        StatementContext stmtCtxt, 
        SequeLinkColumnDescribe desc, 
        int col) throws SQLException 
    {
        super(stmtCtxt, desc, col, BaseData.BYTES);
    }

    protected void setBindInfo() {
        sqlnkType = 5;
        // The bind size is the column precision, capped by maxFieldSize when that is non-zero; a
        // zero maxFieldSize leaves it uncapped.
        sqlnkSize = precision;
        if (maxFieldSize != 0)
            sqlnkSize = Math.min(sqlnkSize, maxFieldSize);
    }

    protected void readDataFromStream (SspInputStream in) 
    throws IOException, UtilException 
    {
        array.add(in.readSSPBinaryType());
    }


    protected void readNull () {
        array.add(null);
    }

    public BaseData getData (
        int columnDataKind,	int rowPtr, DiagnosticList warnings) 
    throws SQLException 
    {
        myBaseData.setBytes((byte[])array.get(rowPtr));
        return myBaseData;
    }

    public void clearData() {
        array.reset();
    }

}

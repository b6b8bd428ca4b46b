/*
 * Buffers character values for fetched rows, one string or null per row, and returns them through
 * myBaseData as strings whatever kind is requested. Strings are decoded with the column's own
 * transliterator ut, swapped onto the input stream only for the read. The four-argument
 * constructor picks RepeatedStringArray as the store when uniqueCase is true; otherwise both
 * constructors use a plain ObjectArray.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.ObjectArray;
import com.brabelia.jdbc.sequelink.utilities.RepeatedStringArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkVarcharColumn extends SequeLinkColumn {
    private ObjectArray array;
    
    public SequeLinkVarcharColumn(
        StatementContext stmtCtxt, 
        SequeLinkColumnDescribe desc, 
        int col) throws SQLException 
    {
        super(stmtCtxt, desc, col, BaseData.STRING);
        array = new ObjectArray();
    }

    public SequeLinkVarcharColumn(
        StatementContext stmtCtxt, 
        SequeLinkColumnDescribe desc, 
        int col,
        boolean uniqueCase) throws SQLException 
    {
        super(stmtCtxt, desc, col, BaseData.STRING);
		if (uniqueCase)
			array = new RepeatedStringArray();
		else
			array = new ObjectArray();
    }

    protected void setBindInfo() {
        sqlnkType = 4;
        // Uses the precision, capped by maxFieldSize only when that is non-zero.
        sqlnkSize = precision;
        if (maxFieldSize != 0)
            sqlnkSize = Math.min(sqlnkSize, maxFieldSize);
    }


    // reads with this column's transliterator, restoring the stream's own afterwards
    private String readString (SspInputStream in) 
    throws IOException, UtilException 
	{ 
		UtilTransliterator uto = in.getTransliterator();
		// Identity check: when the stream already uses ut, no swap is needed.
		if (uto == ut)
			return in.readSSPString();

		try {
			in.setTransliterator(ut);
			return in.readSSPString();
		} finally {
			// Runs even if readSSPString throws, so later reads on the stream are not left using
			// this column's transliterator.
			in.setTransliterator(uto);
		}
	}

    protected void readDataFromStream (SspInputStream in) 
    throws IOException, UtilException 
    {
        array.add(readString(in)); 
    }

    protected void readNull () {
        array.add(null);
    }

    public BaseData getData (
        int columnDataKind, int rowPtr, DiagnosticList warnings) 
    throws SQLException 
    {
        myBaseData.setString((String)array.get(rowPtr));
        return myBaseData;
    }

    public void clearData() {
        array.reset();
    }

}

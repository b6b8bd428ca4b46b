/*
 * Sends and receives DATE parameters: convertDataIn leaves a Date in bdIn, writeToStream sends it
 * as year, month and day, and readFromStream rebuilds an output Date in bdOut from the same three
 * fields.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;

public class SequeLinkDateParameter extends SequeLinkParameter {
	public SequeLinkDateParameter( StatementContext stmtCtxt, int sqlnkPosition, 
	  int io, BaseExceptions exceptions ) throws SQLException {
		super( stmtCtxt, sqlnkPosition, Types.DATE, 0, io, exceptions );
		baseDataType = BaseData.DATE;
	}
	
	protected void setBindInfo() {
	    sqlnkType = 9;
	    // The date is sent as 4 bytes: a 2-byte year, the month and the day.
	    sqlnkSize = 4;
	}
	
	protected void convertDataIn() throws SQLException {
		// getDate converts whatever the caller set and reports failures through exceptions;
		// storing the result back is what lets writeToStream read it with getDateNoConvert.
		Date d = bdIn.getDate( exceptions );
		bdIn.setDate( d );
	}

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		Date d = bdIn.getDateNoConvert();
		// The full year and a month from 1 to 12, as the timestamp parameter sends them.
		out.writeSSPInt16( d.getYear() + 1900 );
		// getMonth counts from 0, so a month of 0 goes out as 1; getDate is already the day of the
		// month.
		out.writeSSPInt8( d.getMonth() + 1 );
		out.writeSSPInt8( d.getDate() );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		// The deprecated Date constructor takes the year less 1900 and a month from 0, so both
		// offsets written out above are undone here.
		int year = in.readSSPInt16() - 1900; 
		int month = in.readSSPInt8() - 1;
		int day = in.readSSPInt8();
		bdOut.setDate( new Date( year, month, day ) );
	}
}

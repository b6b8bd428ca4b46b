/*
 * Binds a JDBC TIMESTAMP parameter with wire type 10 and size 11. The value is encoded as a 16-bit
 * year, five 8-bit fields for month, day, hours, minutes and seconds, and a full 32-bit nanosecond
 * count. writeToStream and readFromStream apply opposite offsets, so the year and month fields are
 * absolute on the wire.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class SequeLinkTimestampParameter extends SequeLinkParameter {
	public SequeLinkTimestampParameter( StatementContext stmtCtxt, 
	  int sqlnkPosition, int io, BaseExceptions exceptions ) 
	  throws SQLException {
		super( stmtCtxt, sqlnkPosition, Types.TIMESTAMP, 0, io, 
		  exceptions );
		baseDataType = BaseData.TIMESTAMP;
	}
	
	protected void setBindInfo() {
		sqlnkType = 10;
		sqlnkSize = 11;
	}

	protected void convertDataIn() throws SQLException {
		Timestamp t = bdIn.getTimestamp( exceptions );
		bdIn.setTimestamp( t );
	}

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		Timestamp t = bdIn.getTimestampNoConvert();
	
		// java.util.Date getters count years from 1900 and months from 0, so the offsets give
		// absolute values; for example, a getMonth() of 0 is sent as 1.
		int year = t.getYear() + 1900;
		int month = t.getMonth() + 1;
		int day = t.getDate();
		int hours = t.getHours();
		int mins = t.getMinutes();
		int seconds = t.getSeconds();
		int fraction = t.getNanos();
			
		out.writeSSPInt16( year );
		out.writeSSPInt8( month );
		out.writeSSPInt8( day );
		out.writeSSPInt8( hours );
		out.writeSSPInt8( mins );
		out.writeSSPInt8( seconds );
		// Nanoseconds go out as a full 32-bit integer, since values up to 999,999,999 do not fit
		// in a smaller field.
		out.writeSSPFullInt32( fraction );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		// Undoes the offsets that writeToStream applied before calling the deprecated Timestamp
		// constructor, which expects years from 1900 and 0-based months.
		int year = in.readSSPInt16() - 1900; 
		int month = in.readSSPInt8() - 1;
		int day = in.readSSPInt8();
		int hours = in.readSSPInt8(); 
		int minutes = in.readSSPInt8();
		int seconds = in.readSSPInt8();
		int fraction = in.readSSPFullInt32();
		bdOut.setTimestamp( new Timestamp( year, month, day, hours, 
			minutes, seconds, fraction ) );
	}
}

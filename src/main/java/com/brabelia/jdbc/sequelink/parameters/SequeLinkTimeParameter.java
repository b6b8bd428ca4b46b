/*
 * Binds a JDBC TIME parameter with wire type 8 and size 3, sending and receiving it as three Int8
 * fields for hours, minutes and seconds. The date part of the Time is not transmitted.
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
import java.sql.Time;
import java.sql.Types;

public class SequeLinkTimeParameter extends SequeLinkParameter {
	public SequeLinkTimeParameter( StatementContext stmtCtxt, int sqlnkPosition, 
	  int io, BaseExceptions exceptions ) throws SQLException {
		super( stmtCtxt, sqlnkPosition, Types.TIME, 0, io, exceptions );
		baseDataType = BaseData.TIME;
	}
	
	protected void setBindInfo() {
	    sqlnkType = 8;
	    sqlnkSize = 3;
	}
	
	/**
	 * Replaces bdIn's value in place with the Time conversion, so writeToStream can use the
	 * no-convert getter.
	 */
	protected void convertDataIn() throws SQLException {
		Time t = bdIn.getTime( exceptions );
		bdIn.setTime( t );
	}

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		Time t = bdIn.getTimeNoConvert();
		
		int hours = t.getHours();
		int mins = t.getMinutes();
		int seconds = t.getSeconds();
			
		out.writeSSPInt8( hours );
		out.writeSSPInt8( mins );
		out.writeSSPInt8( seconds );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		int hours = in.readSSPInt8(); 
		int minutes = in.readSSPInt8();
		int seconds = in.readSSPInt8();
		// Uses the deprecated hour, minute and second Time constructor, so the received value
		// carries the epoch date.
		bdOut.setTime( new Time( hours, minutes, seconds ) );
	}
}

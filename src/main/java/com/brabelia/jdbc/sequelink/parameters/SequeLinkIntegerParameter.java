/*
 * Sends and receives INTEGER parameters as 4-byte values; the factory also routes BIT, BOOLEAN,
 * TINYINT and SMALLINT here, so all of them share this encoding.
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
import java.sql.Types;

public class SequeLinkIntegerParameter extends SequeLinkParameter {
	public SequeLinkIntegerParameter( StatementContext stmtCtxt, int sqlnkPosition, int io, 
	  BaseExceptions exceptions ) throws SQLException {
		// The scale is 0.
		super( stmtCtxt, sqlnkPosition, Types.INTEGER, 0, io, exceptions );
		baseDataType = BaseData.INTEGER;
	}
	
	protected void setBindInfo() {
		sqlnkType = 3;
		sqlnkSize = 4;
	}
	
	protected void convertDataIn() throws SQLException {
		// The int from getInt can't carry null, so the null case is kept apart and retyped to
		// INTEGER instead of storing the number returned for it.
		int i = bdIn.getInt( exceptions );
		if( bdIn.isNull() ) {
			bdIn.setNull( baseDataType );
		}
		else {
			bdIn.setInteger( i );
		}
	}

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		out.writeSSPFullInt32( bdIn.getIntNoConvert() );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		bdOut.setInteger( in.readSSPFullInt32() );
	}
}

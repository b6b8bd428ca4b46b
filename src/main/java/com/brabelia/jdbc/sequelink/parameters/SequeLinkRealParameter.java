/*
 * Binds a JDBC REAL parameter with wire type 6 and wire size 4, holding its value internally as
 * BaseData.FLOAT.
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

public class SequeLinkRealParameter extends SequeLinkParameter {
	public SequeLinkRealParameter( StatementContext stmtCtxt, int sqlnkPosition, int io, 
	  BaseExceptions exceptions ) throws SQLException {
		// The scale is 0.
		super( stmtCtxt, sqlnkPosition, Types.REAL, 0, io, exceptions );
		baseDataType = BaseData.FLOAT;
	}
	
	protected void setBindInfo() {
		sqlnkType = 6;
		sqlnkSize = 4;
	}
	
	/**
	 * The float is read before the null check, and a null source is marked null with this
	 * parameter's internal type instead of being stored as a float.
	 */
	protected void convertDataIn() throws SQLException {
		float f = bdIn.getFloat( exceptions );
		if( bdIn.isNull() ) {
			bdIn.setNull( baseDataType );
		}
		else {
			bdIn.setFloat( f );
		}
	}

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		// Uses the no-convert getter because setDataIn has already converted the value to FLOAT.
		out.writeSSPRealType( bdIn.getFloatNoConvert() );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		bdOut.setFloat( in.readSSPRealType() );
	}
}

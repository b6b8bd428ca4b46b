/*
 * Sends LONGVARCHAR, LONGNVARCHAR, CLOB and NCLOB parameters: setDataIn turns the string into
 * bytes, setValue records them and their length, and writeLongData writes each chunk as long
 * character data instead of long binary.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.jdbc.slbase.BaseParameter;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Long character parameter. The value is encoded with the parameter's transliterator when it is
 * set, and sent as the long binary parameter sends its bytes.
 */
public class SequeLinkLongvarcharParameter extends SequeLinkLongvarbinaryParameter {
	public SequeLinkLongvarcharParameter( StatementContext stmtCtxt, int sqlnkPosition, 
	  int io, BaseExceptions exceptions ) throws SQLException {
		// The package constructor is used, so the BINARYSTREAM type set by the public long binary
		// constructor is skipped in favour of CHARACTERSTREAM.
		super( stmtCtxt, sqlnkPosition, Types.LONGVARCHAR, io, exceptions );
		baseDataType = BaseData.CHARACTERSTREAM;
	}

	protected void setBindInfo() {
		sqlnkType = 4;
		sqlnkSize = 0;
	}

	public void setDataIn( BaseParameter p ) throws SQLException {
		bdIn = p;
		String s = p.getString( 0, exceptions );
		try {
			// A null string stays null, which setValue records with a length of 0.
			setValue( s == null ? null : ut.encode( s ) );
		} catch( UtilException e ) {
			// Encoding failures become SQL error 7452 carrying the transliterator's message.
			SQLException sql = Message.Gen.getSqlException( 7452 );
			Message.Gen.addMessageToSQLException( sql, e.getMessage() );
			throw sql;
		}
	}

	public void writeLongData( SspOutputStream out, byte[] buf, 
	  int offset, int length ) throws IOException {
		out.writeSSPLongVarChar( buf, offset, length );
	}
}

package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.jdbc.slbase.BaseParameter;
import com.brabelia.sequelink.ctxt.stmt.SequeLinkOutputStream;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Long binary parameter. The value is read whole when it is set, so that its length is known
 * before xfer sends it in partial bind packets.
 */
public class SequeLinkLongvarbinaryParameter extends SequeLinkStreamParameter {
	protected byte[] value;

	public SequeLinkLongvarbinaryParameter( StatementContext stmtCtxt, int sqlnkPosition, 
	  int io, BaseExceptions exceptions ) throws SQLException {
		this( stmtCtxt, sqlnkPosition, Types.LONGVARBINARY, io, exceptions );
		// The package constructor leaves baseDataType unset, so the long character subclass can
		// set its own type after calling it.
		baseDataType = BaseData.BINARYSTREAM;
	}

	SequeLinkLongvarbinaryParameter( StatementContext stmtCtxt, int sqlnkPosition, 
	  int statementParameterType, int io, BaseExceptions exceptions ) throws SQLException {
		super( stmtCtxt, sqlnkPosition, statementParameterType, 0, io, exceptions );
	}

	protected void setBindInfo() {
		sqlnkType = 5;
		// Size 0 because the length varies per value. totalLength carries the actual byte count to
		// xfer.
		sqlnkSize = 0;
	}

	public void setDataIn( BaseParameter p ) throws SQLException {
		bdIn = p;
		// This overrides the base setDataIn. The value is taken straight as bytes, with no
		// convertDataIn and no batch queueing.
		setValue( p.getBytes( 0, exceptions ) );
	}

	protected void setValue( byte[] b ) {
		value = b;
		// A null value counts as length 0.
		totalLength = ( b == null ) ? 0 : b.length;
	}

	public void writeLongData( SspOutputStream out, byte[] buf, 
	  int offset, int length ) throws IOException {
		out.writeSSPLongVarBinary( buf, offset, length );
	}

	/**
	 * Sends the value through a SequeLinkOutputStream, which sends a packet whenever it holds a
	 * full chunk; a null value goes out as soon as the stream is opened.
	 */
	public void xfer( DiagnosticList l ) throws SQLException {
		SequeLinkOutputStream out = new SequeLinkOutputStream( this, l );
		try {
			// A null value is streamed as an empty array with total length 0.
			writeStream( new ByteArrayInputStream( value == null ? new byte[0] : value ), out, 
			  getTotalLength() );
			out.close();
		} catch( IOException e ) {
			// Only the IOException's text is kept in the SQLException.
			throw new SQLException( e.toString() );
		}
	}
}

/*
 * Long character column that gives out each value as a Reader or an ASCII InputStream decoded from
 * the connection, or from a temporary buffer once cached. cacheData decodes the value into a
 * Reader, re-encodes it as UCS-2 bytes into a paged buffer and sets cached. getData then wraps
 * that buffer in a fresh Reader on each call. clearCache resets the cached state and truncates the
 * buffer for reuse; cleanUp releases it.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.SequeLinkInputStream;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilCharacterReaderToUCS2InputStream;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilPagedTempBuffer;
import com.brabelia.slutil.UtilUCS2InputStreamToCharacterReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

public class SequeLinkLongvarcharColumn extends SequeLinkStreamColumn {
	private UtilPagedTempBuffer temp;
	private boolean cached;
	private boolean cachedSQLNULL;

	public SequeLinkLongvarcharColumn( StatementContext statementContext,
		SequeLinkColumnDescribe describeColumn ) throws SQLException {
		super( statementContext, describeColumn, BaseData.CHARACTERSTREAM );
	}

	protected void setBindInfo() {
		sqlnkType = 4;
		// The precision is capped by maxFieldSize when that is nonzero, as in the binary column.
		sqlnkSize = precision;
		if ( maxFieldSize != 0 )
			sqlnkSize = Math.min( sqlnkSize, maxFieldSize );
	}

	public int readLongData( SspInputStream sspIn, byte[] buff, int off, int len ) throws IOException {
		return sspIn.readSSPLongVarChar( buff, off, len );
	}

	public BaseData getData( int columnDataKind, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		InputStream is = null;
		Reader r = null;
		int type;
		if ( cached ) {
			// A cached value is always returned as a character stream, whatever kind is requested,
			// because the cache holds decoded text.
			type = BaseData.CHARACTERSTREAM;
			if ( cachedSQLNULL ) {
				r = null;
			} else {
				r = new UtilUCS2InputStreamToCharacterReader( temp.getInputStream() );
			}
			// The cached value stays for every later call on this row, until clearCache.
		} else {
			try {
				switch ( columnDataKind ) {
					// String and character-stream requests get a Reader; every other kind gets the
					// ASCII stream, and type records which setter runs below.
					case BaseData.STRING:
					case BaseData.CHARACTERSTREAM:
						r = getCharacterStream( diagnostics );
						type = BaseData.CHARACTERSTREAM;
						break;
					default:
						is = getAsciiStream( diagnostics );
						type = BaseData.ASCIISTREAM;
						break;
				}
			} catch ( UtilException e ) {
				// A decoding failure becomes an SQLException carrying the underlying message.
				SQLException sql = Message.Gen.getSqlException( 7452 );
				Message.Gen.addMessageToSQLException( sql, e.getMessage() );
				throw sql;
			}
		}
		if ( type == BaseData.CHARACTERSTREAM ) {
			myBaseData.setCharacterStreamReader( r );
		} else {
			myBaseData.setASCIIStream( is );
		}
		return myBaseData;
	}

	public void cacheData( int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		Reader r = null;
		try {
			r = getCharacterStream( diagnostics );
		} catch ( UtilException e ) {
			SQLException sql = Message.Gen.getSqlException( 7452 );
			Message.Gen.addMessageToSQLException( sql, e.getMessage() );
			throw sql;
		}
		if ( r == null ) {
			cachedSQLNULL = true;
		} else {
			// The Reader's text is turned back into UCS-2 bytes to fit the byte-oriented buffer;
			// getData reverses this with the matching reader.
			InputStream is = new UtilCharacterReaderToUCS2InputStream( r );
			cachedSQLNULL = false;
			if ( temp == null ) {
				temp = new UtilPagedTempBuffer( 2048 );
			}
			byte[] b = new byte[1024];
			int l = 0;
			int t = 0;
			try {
				// Reads 1024 bytes per pass and writes each chunk at offset t until the end of the
				// stream.
				while ( l != -1 ) {
					l = is.read( b );
					if ( l != -1 ) {
						temp.write( t, b, 0, l );
						t += l;
					}
				}
				is.close();
				// Both the byte adapter and the source Reader are closed once the whole value is
				// in the buffer.
				r.close();
			} catch ( IOException e ) {
				throw new SQLException( e.toString() );
			} catch ( UtilException e ) {
				throw new SQLException( e.toString() );
			}
		}
		// Set for SQL NULL too, so later getData calls return a null Reader without touching the
		// connection.
		cached = true;
	}

	private InputStream getAsciiStream( DiagnosticList diagnostics ) throws SQLException, UtilException {
		SequeLinkInputStream is = new SequeLinkInputStream( this, diagnostics );
		if ( is.isNull() ) {
			return null;
		} else {
			return ut.decodeAsAsciiStream( is );
		}
	}

	private Reader getCharacterStream( DiagnosticList diagnostics ) throws SQLException, UtilException {
		SequeLinkInputStream is = new SequeLinkInputStream( this, diagnostics );
		// SQL NULL gives a null Reader, not an empty one.
		if ( is.isNull() ) {
			return null;
		} else {
			return ut.decodeAsReader( is );
		}
	}

	public void clearCache() {
		cached = false;
		cachedSQLNULL = false;
		if ( temp != null ) {
			try {
				temp.truncate();
			} catch ( UtilException e ) {
			}
		}
	}

	public void cleanUp() {
		if ( temp != null ) {
			try {
				temp.truncate( true );
			} catch ( UtilException e ) {
			}
			temp = null;
		}
	}
}

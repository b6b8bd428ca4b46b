/*
 * Long binary column that gives out row data as an InputStream, read from the connection or, after
 * cacheData, from a temporary buffer. cacheData drains the stream into the buffer and sets cached;
 * getData then returns a fresh stream over the buffer on each call. clearCache drops the cached
 * state but keeps the buffer, while cleanUp releases it entirely.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.SequeLinkInputStream;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilPagedTempBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class SequeLinkLongvarbinaryColumn extends SequeLinkStreamColumn {

	private UtilPagedTempBuffer temp;
	private boolean cached;
	private boolean cachedSQLNULL;

	public SequeLinkLongvarbinaryColumn( StatementContext statementContext, SequeLinkColumnDescribe describeColumn ) throws SQLException {
		super( statementContext, describeColumn, BaseData.BINARYSTREAM );
	}

	protected void setBindInfo() {
		sqlnkType = 5;
		// The bind size is the precision, capped by maxFieldSize when that is nonzero; precision
		// 1000 with maxFieldSize 255 gives 255.
		sqlnkSize = precision;
		if ( maxFieldSize != 0 ) {
			sqlnkSize = Math.min( sqlnkSize, maxFieldSize );
		}
	}
	
	public int readLongData( SspInputStream sspIn, byte[] buff, int off, int len ) throws IOException {
		return sspIn.readSSPLongVarBinary( buff, off, len );
	}

	/**
	 * A cached value is served by every call on this row, until clearCache resets cached.
	 */
	public BaseData getData( int columnDataKind, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		InputStream is;
		// Without a cache, each call opens a new stream on this column; rowOffset is not consulted
		// on either path.
		if ( cached ) {
			if ( cachedSQLNULL ) {
				is = null;
			} else {
				is = temp.getInputStream();
			}
		} else {
			is = getBinaryStream( diagnostics );
		}
		myBaseData.setBinaryStream( is );
		return myBaseData;
	}

	public void cacheData( int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		InputStream sis = getBinaryStream( diagnostics );
		if ( sis == null ) {
			cachedSQLNULL = true;
		} else {
			cachedSQLNULL = false;
			if ( temp == null ) {
				temp = new UtilPagedTempBuffer( 2048 );
			}
			// Copies 1024 bytes at a time, writing each chunk at the running offset t so the
			// buffer holds the value contiguously from 0.
			byte[] b = new byte[1024];
			int l = 0;
			int t = 0;
			try {
				while ( l != -1 ) {
					l = sis.read( b );
					if ( l != -1 ) {
						temp.write( t, b, 0, l );
						t += l;
					}
				}
				sis.close();
			} catch ( IOException e ) {
				throw new SQLException( e.toString() );
			} catch ( UtilException e ) {
				throw new SQLException( e.toString() );
			}
		}
		// Set even for SQL NULL, so getData then returns null without reading the connection
		// again.
		cached = true;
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

	private InputStream getBinaryStream( DiagnosticList diagnostics ) throws SQLException {
		SequeLinkInputStream is = new SequeLinkInputStream( this, diagnostics );
		// SQL NULL yields a null stream rather than an empty one, which lets callers tell the two
		// apart.
		if ( is.isNull() ) {
			return null;
		} else {
			return is;
		}
	}
}

/*
 * Numeric column that stores one BigDecimal per row, or null for SQL NULL, decoded from the stream
 * using the column's scale. Values are returned as BigDecimal; for string requests they are
 * formatted here as plain decimal text.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.ObjectArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

public class SequeLinkNumericColumn extends SequeLinkColumn {
	private ObjectArray array;

	public SequeLinkNumericColumn( 
		StatementContext statementContext,
		SequeLinkColumnDescribe describeColumnNumeric, 
		int columnNumber ) throws SQLException {
		super( statementContext, describeColumnNumeric, columnNumber, BaseData.BIGDECIMAL );
		array = new ObjectArray();
	}

	protected void setBindInfo() {
		sqlnkType = 11;
		sqlnkSize = precision;
	}

	protected void readDataFromStream( SspInputStream sspIn ) throws IOException, UtilException {
		array.add( sspIn.readSSPBcdType( scale ) );
	}

	protected void readNull() {
		// There is no separate null flag; a null entry itself marks SQL NULL.
		array.add( null );
	}

	private String getValueString( int signum, String digits, int scale ) {
		int sz = digits.length();

		// digPointPos is the number of digits left of the point: digits 12345 with scale 2 gives 3
		// and 123.45, scale 5 gives 0 and 0.12345, and scale 7 gives -2 and 0.0012345.
		int digPointPos = sz - scale;
		if ( digPointPos == 0 ) {
			return ( signum < 0 ? "-0." : "0." ) + digits;
		} else if ( digPointPos > 0 ) {
			StringBuffer sb = new StringBuffer( digits );

			sb.insert( digPointPos, '.' );
			if ( signum < 0 ) {
				sb.insert( 0, '-' );
			}

			return sb.toString();
		} else {
			// The capacity covers the sign, the leading "0.", the padding zeros and the digits.
			StringBuffer sb = new StringBuffer( 3 - digPointPos + digits.length() );

			sb.append( ( signum < 0 ? "-0." : "0." ) );
			for ( int i = 0; i < -digPointPos; i++ ) {
				sb.append( '0' );
			}
			sb.append( digits );
			return sb.toString();
		}
	}

	public BaseData getData( int columnDataKind, int rowOffset, DiagnosticList diagnostics ) throws SQLException {
		BigDecimal number = (BigDecimal) array.get( rowOffset );
		// A null value, or any request that is not a string, goes out as a BigDecimal; only string
		// requests are formatted.
		if ( number == null || columnDataKind != BaseData.STRING ) {
			myBaseData.setBigDecimal( (BigDecimal) array.get( rowOffset ) );
		} else {
			String value = null;
			BigInteger bi = number.unscaledValue();
			if ( number.scale() == 0 ) {
				value = bi.toString();
			} else {
				// The sign is passed on its own and the digits come from the absolute unscaled
				// value, so a negative number gets exactly one leading minus.
				value = getValueString( number.signum(), bi.abs().toString(), number.scale() );
			}
			myBaseData.setString( value );
		}
		return myBaseData;
	}

	public void clearData() {
		array.reset();
	}
}

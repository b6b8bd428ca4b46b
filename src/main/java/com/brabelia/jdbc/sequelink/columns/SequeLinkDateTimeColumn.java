/*
 * Base for date and time columns; it provides a digit writer that puts fixed-width, zero-padded
 * decimal numbers into the subclass's out buffer at pos.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.sequelink.ctxt.stmt.StatementContext;

import java.sql.SQLException;

abstract class SequeLinkDateTimeColumn extends SequeLinkColumn {
	protected char[] conv;
	protected char[] out;
	protected int pos;

	SequeLinkDateTimeColumn( StatementContext statementContext, SequeLinkColumnDescribe describeColumn, int columnNumber, int seqDataType ) throws SQLException {
		super( statementContext, describeColumn, columnNumber, seqDataType );
		conv = new char[9];
	}

	static final char[] Digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	/**
	 * Digits collect in conv least significant first, then are copied back reversed after the
	 * padding; writeInt(7, 2) writes '0' then '7'.
	 */
	final void writeInt( int d, int out_len ) {
		int conv_len = 0;
		while ( d > 0 ) {
			conv[conv_len++] = Digits[d % 10];
			d /= 10;
		}
		int leadingZeroes = out_len - conv_len;
		while ( leadingZeroes > 0 ) {
			out[ pos++] = '0';
			leadingZeroes--;
			out_len--;
		}
		while ( out_len-- > 0 ) {
			out[ pos++] = conv[--conv_len];
		}
	}
}

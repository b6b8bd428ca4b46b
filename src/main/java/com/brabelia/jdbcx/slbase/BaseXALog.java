/*
 * Adds to the base logger a factory that wraps an XAConnection in a SpyXAConnection; the logger
 * passed must be a SpyLoggerForDataSource or the cast fails.
 */
package com.brabelia.jdbcx.slbase;

import com.brabelia.jdbcspy.SpyLoggerForDataSource;
import com.brabelia.jdbcspy.SpyXAConnection;

import javax.sql.XAConnection;

class BaseXALog extends BaseLog {

	static XAConnection GetSpyXAConnection( XAConnection connection,
	                                        Object spyLogger ) {

		return new SpyXAConnection( connection,
		                            (SpyLoggerForDataSource)spyLogger );
	}
}

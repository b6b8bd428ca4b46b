package com.brabelia.jdbcspy;

import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * The log of a data source with spying on: every line is written and flushed at once, so the log
 * is complete even when the program stops abruptly.
 */
public class SpyLoggerForDataSource {

	private PrintWriter writer;

	public SpyLoggerForDataSource( PrintWriter writer ) {
		this.writer = writer;
	}

	/**
	 * Synchronized so lines from calls on several threads do not mix, and each flush follows its
	 * own line.
	 */
	public synchronized void println( String s ) {
		writer.println( s );
		writer.flush();
	}

	/**
	 * Records the exception and its chain, and returns it so the caller can throw it.
	 */
	public SQLException logSqlException( SQLException e ) {
		// Each exception of the getNextException chain gets its own entry. The first one is
		// returned unchanged.
		for ( SQLException n = e; n != null; n = n.getNextException() )
			println( "*** SQLException caught ***\nSQLState: " + n.getSQLState() + " Message: "
			         + n.getMessage() + " Error Code: " + n.getErrorCode() );

		return e;
	}
}

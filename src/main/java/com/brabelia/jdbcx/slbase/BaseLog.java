package com.brabelia.jdbcx.slbase;

import com.brabelia.jdbcspy.SpyLoggerForDataSource;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * Spy logging of a data source. The logger is handled as a plain Object so the spy classes are
 * only loaded when spyAttributes are set.
 */
class BaseLog {

	//
	// The attributes are name=value pairs separated by semicolons; log=(file)<path> appends the log
	// to that file, any other or no log attribute writes it to System.out.
	//
	static Object GetSpyLoggerForDataSource( BaseDataSource dataSource,
	                                         String spyAttributes )
	    throws SQLException {

		String file = null;

		for ( String attribute : spyAttributes.split( ";" ) ) {
			// The prefix is matched after trimming and ignoring case, and the loop does not stop
			// at a match, so with two log attributes the last one wins.
			if ( attribute.trim().toLowerCase().startsWith( "log=(file)" ) )
				file = attribute.trim().substring( 10 );
		}

		PrintWriter writer;

		try {
			// The second argument true opens the file for appending.
			writer = new PrintWriter( file == null ? new OutputStreamWriter( System.out )
			                                       : new FileWriter( file, true ) );
		}
		catch ( IOException e ) {
			// Called first so that dataSource.exceptions is ready to build error 6102.
			dataSource.setupExceptionHandling();
			throw dataSource.exceptions.getException( 6102, new String[] { file } );
		}

		SpyLoggerForDataSource logger = new SpyLoggerForDataSource( writer );

		logger.println( "spyAttributes = " + spyAttributes );
		return logger;
	}

	static void Println( Object spyLogger,
	                     String s ) {

		( (SpyLoggerForDataSource)spyLogger ).println( s );
	}

	static SQLException GetSqlException( Object spyLogger,
	                                     SQLException e ) {

		return ( (SpyLoggerForDataSource)spyLogger ).logSqlException( e );
	}
}

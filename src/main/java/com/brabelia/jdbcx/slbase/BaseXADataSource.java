/*
 * Hands out XA connections: each getXAConnection variant first creates the spy logger if spy
 * attributes are set and none exists yet. It then obtains a base connection through a private
 * helper and wraps it in a BaseXAConnection together with the exceptions object. When logging is
 * on, that connection is wrapped again in a logging XAConnection. The helpers prepare exception
 * handling, build connection properties from this data source, derive the debug setting, mark the
 * connection for XA and only then validate the properties and open it. The two-argument variant
 * differs only in replacing user and password with its arguments.
 */
package com.brabelia.jdbcx.slbase;

import com.brabelia.jdbc.slbase.BaseConnection;
import com.brabelia.jdbc.slbase.BaseConnectionProperties;
import com.brabelia.jdbc.slbase.BaseDriver;
import com.brabelia.jdbc.slbase.BaseDriverPropertyInfos;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class BaseXADataSource extends BaseDataSource implements XADataSource {

	public XAConnection getXAConnection() throws SQLException {
		// The logger is built lazily on the first call and kept in the field, so later calls skip
		// this and reuse it; with no spy attributes it stays null and nothing is logged.
		if ( ( spyLogger == null ) && ( spyAttributes != null ) )
			spyLogger = BaseXALog.GetSpyLoggerForDataSource( this, spyAttributes );

		if ( spyLogger != null )
			BaseXALog.Println( spyLogger, "\nDataSource.getXAConnection()" );

		BaseXAConnection xaConnection;

		try {
			xaConnection = new BaseXAConnection( this,
			                                     getBaseConnectionPreparedForXA(),
			                                     exceptions );
		}
		catch ( SQLException e ) {
			// With logging on, the failure goes through the logger, which returns the exception
			// that is thrown; without it the original exception is rethrown unchanged.
			if ( spyLogger != null )
				throw BaseXALog.GetSqlException( spyLogger, e );

			throw e;
		}

		// Without a logger the caller gets the BaseXAConnection itself rather than a wrapper.
		if ( spyLogger == null )
			return xaConnection;

		XAConnection spyXAConnection;

		spyXAConnection = BaseXALog.GetSpyXAConnection( xaConnection,
		                                                spyLogger );
		BaseXALog.Println( spyLogger, "OK (" + spyXAConnection + ")" );
		return spyXAConnection;
	}

	public XAConnection getXAConnection( String user,
	                                     String password )
	    throws SQLException {

		if ( ( spyLogger == null ) && ( spyAttributes != null ) )
			spyLogger = BaseXALog.GetSpyLoggerForDataSource( this, spyAttributes );

		if ( spyLogger != null ) {
			BaseXALog.Println( spyLogger,
			                   "\nDataSource.getXAConnection(String user, String password)" );
			BaseXALog.Println( spyLogger, "user = " + user );
			// The password is never written to the log; only a fixed mask is printed.
			BaseXALog.Println( spyLogger, "password = ********" );
		}

		BaseXAConnection xaConnection;

		try {
			xaConnection = new BaseXAConnection( this,
			                                     getBaseConnectionPreparedForXA( user, password ),
			                                     exceptions );
		}
		catch ( SQLException e ) {
			if ( spyLogger != null )
				throw BaseXALog.GetSqlException( spyLogger, e );

			throw e;
		}

		if ( spyLogger == null )
			return xaConnection;

		XAConnection spyXAConnection;

		spyXAConnection = BaseXALog.GetSpyXAConnection( xaConnection,
		                                                spyLogger );
		BaseXALog.Println( spyLogger, "OK (" + spyXAConnection + ")" );
		return spyXAConnection;
	}

/////////////////////////////////////////////////////////
//
// sometimes overridden methods
//
/////////////////////////////////////////////////////////

	//
	// Returns no implementation-specific XA resource by default;
	// subclasses may override to supply one.
	//
	protected BaseImplXAResource createImplXAResource( BaseConnection connection )
	    throws SQLException {
		return null;
	}

/////////////////////////////////////////////////////////
//
// private methods
//
/////////////////////////////////////////////////////////

	//
	// Called from public getXAConnection() method that takes no arguments
	// to obtain a connection.
	//
	private BaseConnection getBaseConnectionPreparedForXA()
	    throws SQLException {

		// Runs before the connection is created and before the exceptions object is handed to
		// validate and open below.
		setupExceptionHandling();

		BaseConnection baseConnection;

		baseConnection = BaseClassUtilityX.getConnection( this );

		//
		// Get properties -- from this DataSource object -- needed to connect to DBMS.
		//

		BaseDriverPropertyInfos driverPropertyInfos;

		driverPropertyInfos = baseConnection.getPropertyInfo();

		BaseConnectionProperties properties;

		properties = getConnectionProperties( driverPropertyInfos );

		// The debug setting is read from the assembled properties, kept in a field and also passed
		// to open.
		debug = BaseDriver.setupDebugging( properties );

		// The connection is marked for XA before the properties are validated and before it is
		// opened.
		baseConnection.prepareForXA();

		properties.validate( driverPropertyInfos, exceptions );
		baseConnection.open( properties, exceptions, debug );
		return baseConnection;
	}

	//
	// Called from public getXAConnection() method that takes a user and
	// password String as parameters to obtain a connection.
	//
	private BaseConnection getBaseConnectionPreparedForXA( String user,
	                                                       String password )
	    throws SQLException {

		setupExceptionHandling();

		BaseConnection baseConnection;

		baseConnection = BaseClassUtilityX.getConnection( this );

		//
		// Get parameters -- from this DataSource object -- needed to connect to DBMS.
		// The username and password supplied in this method call replace
		// the ones from the DataSource object.
		//

		BaseDriverPropertyInfos driverPropertyInfos;

		driverPropertyInfos = baseConnection.getPropertyInfo();

		BaseConnectionProperties properties;

		properties = getConnectionProperties( driverPropertyInfos );

		// These puts follow getConnectionProperties so the arguments override the data source's
		// own values, and they come before setupDebugging and validate so both see the overriding
		// values.
		properties.put( "user", user );
		properties.put( "password", password );

		debug = BaseDriver.setupDebugging( properties );

		baseConnection.prepareForXA();

		properties.validate( driverPropertyInfos, exceptions );
		baseConnection.open( properties, exceptions, debug );
		return baseConnection;
	}
}

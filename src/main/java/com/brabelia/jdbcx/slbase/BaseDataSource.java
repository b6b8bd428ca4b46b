/*
 * Holds the standard data source bean properties and opens driver connections from them. Each
 * connection first sets up the shared exceptions field, then loads the driver connection class
 * derived from this class's name, then builds and validates connection properties from the bean
 * properties and the product's name=value pairs, and opens the connection. Pooled connections wrap
 * that same driver connection in a BaseXAConnection. getReference stores only the properties that
 * are set, so a factory can rebuild the data source from JNDI.
 */
package com.brabelia.jdbcx.slbase;

import com.brabelia.jdbc.slbase.BaseConnection;
import com.brabelia.jdbc.slbase.BaseConnectionProperties;
import com.brabelia.jdbc.slbase.BaseDriver;
import com.brabelia.jdbc.slbase.BaseDriverPropertyInfos;
import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.jdbc.slbase.BaseMessages;
import com.brabelia.slutil.UtilDebug;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * The generic data source: holds the standard bean properties, opens driver connections from them
 * and stores itself in JNDI as a Reference that the product's factory turns back into a data
 * source.
 */
public class BaseDataSource
    implements DataSource, ConnectionPoolDataSource, Referenceable, Serializable {

	private String serverName;
	private int portNumber;
	private String databaseName;
	private String user;
	private String password;
	private String description;
	private int loginTimeout;
	/**
	 * Package-visible so other classes of this package can read it; it is stored in the reference
	 * like the private properties.
	 */
	String spyAttributes;

	/**
	 * Transient: the log writer is not serialized and is null after deserialization.
	 */
	private transient PrintWriter logWriter;
	transient Object spyLogger;
	/**
	 * Transient and created lazily by setupExceptionHandling, so it is null after construction or
	 * deserialization until that method runs; every path that uses it must call that method first.
	 */
	transient BaseExceptions exceptions;
	/**
	 * Replaced on every getBaseConnection call with the debugging set up from that connection's
	 * properties.
	 */
	transient UtilDebug debug;

/////////////////////////////////////////////////////////
//
// javax.sql.DataSource and ConnectionPoolDataSource interface methods
//
/////////////////////////////////////////////////////////

	public Connection getConnection() throws SQLException {
		return getBaseConnection( user, password );
	}

	public Connection getConnection( String user,
	                                 String password )
	    throws SQLException {

		return getBaseConnection( user, password );
	}

	//
	// A pooled connection is a BaseXAConnection on a connection opened without the XA logon.
	//
	public PooledConnection getPooledConnection() throws SQLException {
		// Arguments are evaluated left to right, so getBaseConnection has already run
		// setupExceptionHandling before exceptions is read, and a non-null value is passed on.
		return new BaseXAConnection( this, getBaseConnection( user, password ), exceptions );
	}

	public PooledConnection getPooledConnection( String user,
	                                             String password )
	    throws SQLException {

		return new BaseXAConnection( this, getBaseConnection( user, password ), exceptions );
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public void setLogWriter( PrintWriter logWriter ) {
		this.logWriter = logWriter;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public void setLoginTimeout( int loginTimeout ) {
		this.loginTimeout = loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap( Class<T> iface ) throws SQLException {
		if ( iface.isInstance( this ) )
			return iface.cast( this );

		// exceptions may still be null if no connection was opened yet, so it is set up before the
		// error is built.
		setupExceptionHandling();
		throw exceptions.getException( 6069, new String[] { "unwrap" } );
	}

	public boolean isWrapperFor( Class<?> iface ) {
		return iface.isInstance( this );
	}

/////////////////////////////////////////////////////////
//
// javax.naming.Referenceable interface method
//
/////////////////////////////////////////////////////////

	//
	// The factory of a data source class is the class of the same name with "Factory" appended.
	// Only the properties that are set are stored.
	//
	public Reference getReference() {
		// For com.brabelia.jdbcx.sequelink.SequeLinkDataSource the factory is
		// com.brabelia.jdbcx.sequelink.SequeLinkDataSourceFactory; the factory location is null.
		Reference ref = new Reference( getClass().getName(), getClass().getName() + "Factory", null );

		if ( serverName != null )
			ref.add( new StringRefAddr( "serverName", serverName ) );

		// A port of 0 counts as unset and is left out; the factory then leaves the port at its
		// default of 0. The same holds for loginTimeout below.
		if ( portNumber != 0 )
			ref.add( new StringRefAddr( "portNumber", Integer.toString( portNumber ) ) );

		if ( databaseName != null )
			ref.add( new StringRefAddr( "databaseName", databaseName ) );

		if ( user != null )
			ref.add( new StringRefAddr( "user", user ) );

		if ( password != null )
			ref.add( new StringRefAddr( "password", password ) );

		if ( description != null )
			ref.add( new StringRefAddr( "description", description ) );

		if ( loginTimeout != 0 )
			ref.add( new StringRefAddr( "loginTimeout", Integer.toString( loginTimeout ) ) );

		if ( spyAttributes != null )
			ref.add( new StringRefAddr( "spyAttributes", spyAttributes ) );

		// Subclass properties are added after the base ones.
		implAddProperties( ref );
		return ref;
	}

/////////////////////////////////////////////////////////
//
// bean properties
//
/////////////////////////////////////////////////////////

	public String getServerName() {
		return serverName;
	}

	public void setServerName( String serverName ) {
		this.serverName = serverName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber( int portNumber ) {
		this.portNumber = portNumber;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName( String databaseName ) {
		this.databaseName = databaseName;
	}

	public String getUser() {
		return user;
	}

	public void setUser( String user ) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword( String password ) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public String getSpyAttributes() {
		return spyAttributes;
	}

	public void setSpyAttributes( String spyAttributes ) {
		this.spyAttributes = spyAttributes;
	}

/////////////////////////////////////////////////////////
//
// sometimes overridden methods
//
/////////////////////////////////////////////////////////

	//
	// Adds the product's own properties to the reference.
	//
	protected void implAddProperties( Reference ref ) {
	}

	//
	// Returns the product's own properties as "name=value;name=value", or null if none is set.
	//
	protected String implGetPropertyNameValuePairs() throws SQLException {
		return null;
	}

/////////////////////////////////////////////////////////
//
// package methods
//
/////////////////////////////////////////////////////////

	void setupExceptionHandling() throws SQLException {
		if ( exceptions == null ) {
			String name = getClass().getSimpleName();

			// For SequeLinkDataSource the messages are built for "SequeLink"; a simple name
			// without "DataSource" makes lastIndexOf return -1 and substring throw.
			exceptions = new BaseExceptions( new BaseMessages( name.substring( 0, name.lastIndexOf( "DataSource" ) ) ) );
		}
	}

	//
	// The connection properties are the bean properties that are set, then the product's
	// name=value pairs.
	//
	BaseConnectionProperties getConnectionProperties( BaseDriverPropertyInfos driverPropertyInfos )
	    throws SQLException {

		BaseConnectionProperties properties = new BaseConnectionProperties();

		if ( serverName != null )
			properties.put( BaseConnectionProperties.SERVERNAME, serverName );

		if ( portNumber != 0 )
			properties.put( BaseConnectionProperties.PORTNUMBER, Integer.toString( portNumber ) );

		if ( databaseName != null )
			properties.put( "databaseName", databaseName );

		if ( user != null )
			properties.put( "user", user );

		if ( password != null )
			properties.put( "password", password );

		// Passes exceptions, so setupExceptionHandling must have run before this call.
		properties.putNameValuePairs( implGetPropertyNameValuePairs(), exceptions );

		return properties;
	}

/////////////////////////////////////////////////////////
//
// private methods
//
/////////////////////////////////////////////////////////

	//
	// The sequence of BaseXADataSource without the preparation for XA: the user and password
	// given replace those of the data source.
	//
	private BaseConnection getBaseConnection( String user,
	                                          String password )
	    throws SQLException {

		// Must come first: both the class lookup below and getConnectionProperties use exceptions.
		setupExceptionHandling();

		// The driver class is found by name: the jdbcx package becomes jdbc and DataSource becomes
		// Connection.
		BaseConnection baseConnection = BaseClassUtilityX.getConnection( this );
		BaseDriverPropertyInfos driverPropertyInfos = baseConnection.getPropertyInfo();
		BaseConnectionProperties properties = getConnectionProperties( driverPropertyInfos );

		// The given user and password replace the bean values; getConnection() passes the bean
		// values themselves.
		properties.put( "user", user );
		properties.put( "password", password );

		// Debugging is set up from the final properties before validate, so both validate and open
		// run with it.
		debug = BaseDriver.setupDebugging( properties );
		properties.validate( driverPropertyInfos, exceptions );
		baseConnection.open( properties, exceptions, debug );
		return baseConnection;
	}
}

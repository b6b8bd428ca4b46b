package com.brabelia.jdbcx.slbase;

import com.brabelia.jdbc.slbase.BaseConnection;
import com.brabelia.jdbc.slbase.BaseExceptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * A pooled or XA connection: it owns the driver connection and hands out logical connections on
 * it. Closing a logical connection leaves the driver connection open and tells the listeners.
 */
public class BaseXAConnection implements XAConnection {
	private BaseDataSource dataSource;
	private BaseConnection connection;
	private BaseExceptions exceptions;
	private BaseImplXAResource implXAResource;
	private Handle handle;
	private Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
	private boolean globalTransaction;
	private boolean savedAutoCommit;

	BaseXAConnection( BaseDataSource dataSource,
	                  BaseConnection connection,
	                  BaseExceptions exceptions ) {

		this.dataSource = dataSource;
		this.connection = connection;
		this.exceptions = exceptions;
	}

/////////////////////////////////////////////////////////
//
// javax.sql.XAConnection and PooledConnection interface methods
//
/////////////////////////////////////////////////////////

	//
	// The product's resource is created and opened on the first call; every XAResource handed
	// out shares it.
	//
	public synchronized XAResource getXAResource() throws SQLException {
		checkOpen();

		if ( implXAResource == null ) {
			// Only a BaseXADataSource can supply the resource; any other data source fails this
			// cast. The resource is created once per XAConnection and closed only by close.
			implXAResource = ( (BaseXADataSource)dataSource ).createImplXAResource( connection );
			implXAResource.open();
		}

		return new BaseXAResource( this, implXAResource );
	}

	//
	// A new logical connection closes the one handed out before, without an event.
	//
	public synchronized Connection getConnection() throws SQLException {
		checkOpen();

		// The older logical connection now reports isClosed true and throws 6009 on other calls;
		// no connectionClosed event is sent for it.
		if ( handle != null )
			handle.closed = true;

		handle = new Handle();
		return (Connection)Proxy.newProxyInstance( Connection.class.getClassLoader(),
		                                           new Class<?>[] { Connection.class },
		                                           handle );
	}

	public synchronized void close() throws SQLException {
		// A second close does nothing, and connection being null also makes checkOpen throw 6009.
		if ( connection == null )
			return;

		// The logical connection is marked closed first, so it stops passing calls on even if
		// closing the resource throws.
		if ( handle != null )
			handle.closed = true;

		try {
			if ( implXAResource != null )
				implXAResource.close();
		}
		finally {
			// In finally so the driver connection is closed and dropped even when the resource
			// close throws.
			connection.close();
			connection = null;
		}
	}

	public void addConnectionEventListener( ConnectionEventListener listener ) {
		listeners.add( listener );
	}

	public void removeConnectionEventListener( ConnectionEventListener listener ) {
		listeners.remove( listener );
	}

	/**
	 * Statement events are never sent, so these listeners are not stored.
	 */
	public void addStatementEventListener( StatementEventListener listener ) {
	}

	public void removeStatementEventListener( StatementEventListener listener ) {
	}

/////////////////////////////////////////////////////////
//
// package methods, called by BaseXAResource
//
/////////////////////////////////////////////////////////

	void forceAutoCommitMode() throws SQLException {
		// Only one saved value is kept, so each force must be matched by its unforce before the
		// next force.
		savedAutoCommit = connection.getAutoCommit();

		if ( !savedAutoCommit )
			connection.setAutoCommit( true );
	}

	void unforceAutoCommitMode() throws SQLException {
		// Switches auto-commit back off only if it was off before the force; a connection that was
		// already in auto-commit is left as it is.
		if ( !savedAutoCommit )
			connection.setAutoCommit( false );
	}

	//
	// While a global transaction is on, the logical connection refuses to end or split it.
	//
	void setGlobalTransaction( boolean on ) throws SQLException {
		// Read by Handle.call on every commit, rollback, setSavepoint or setAutoCommit(true).
		globalTransaction = on;
	}

/////////////////////////////////////////////////////////
//
// private methods
//
/////////////////////////////////////////////////////////

	private void checkOpen() throws SQLException {
		if ( connection == null )
			throw exceptions.getException( 6009 );
	}

	//
	// Tells the listeners that the logical connection was closed (error null) or that the driver
	// connection failed.
	//
	private void fireEvent( SQLException error ) {
		ConnectionEvent event = new ConnectionEvent( this, error );

		// Iterates over a copy, so a listener may add or remove listeners while it is being
		// notified.
		for ( ConnectionEventListener listener : new Vector<ConnectionEventListener>( listeners ) ) {
			if ( error == null )
				listener.connectionClosed( event );
			else
				listener.connectionErrorOccurred( event );
		}
	}

	//
	// The logical connection: passes calls on to the driver connection until it is closed.
	//
	private class Handle extends Child {
		boolean closed;

		Handle() {
			// Handle overrides call and passes its own proxy as the logical connection, so the
			// null logical and target given to Child are never used.
			super( null, null );
		}

		Object call( Object proxy,
		             String name,
		             Method method,
		             Object[] args )
		    throws Throwable {

			// Answered even after close, without touching the driver connection.
			if ( name.equals( "isClosed" ) )
				return closed;

			if ( closed ) {
				// Closing twice is allowed and sends no second event; any other call after close
				// throws 6009.
				if ( name.equals( "close" ) )
					return null;

				throw exceptions.getException( 6009 );
			}

			if ( name.equals( "close" ) ) {
				// Set before fireEvent, so a listener that calls getConnection or close during the
				// event finds this handle already closed.
				closed = true;
				fireEvent( null );
				return null;
			}

			// setAutoCommit(false) is still passed on; only switching auto-commit on is refused,
			// because that would end the global transaction.
			if (    globalTransaction
			     && (    name.equals( "commit" )
			          || name.equals( "rollback" )
			          || name.equals( "setSavepoint" )
			          || ( name.equals( "setAutoCommit" ) && ( (Boolean)args[0] ).booleanValue() ) ) )
				throw exceptions.getException( 6101, new String[] { name } );

			// The proxy, not the driver connection, becomes the logical connection of any
			// statement, result set or DatabaseMetaData returned.
			return pass( proxy, connection, method, args );
		}
	}

	//
	// A statement, result set or DatabaseMetaData that a logical connection handed out: it
	// answers getConnection with that logical connection. Each handed out object compares by
	// identity.
	//
	private class Child implements InvocationHandler {
		private Object logical;
		private Object target;

		Child( Object logical,
		       Object target ) {

			this.logical = logical;
			this.target = target;
		}

		public Object invoke( Object proxy,
		                      Method method,
		                      Object[] args )
		    throws Throwable {

			String name = method.getName();

			// equals and hashCode are answered here rather than forwarded, so two proxies over the
			// same driver object are not equal.
			if ( name.equals( "equals" ) )
				return proxy == args[0];

			if ( name.equals( "hashCode" ) )
				return System.identityHashCode( proxy );

			return call( proxy, name, method, args );
		}

		Object call( Object proxy,
		             String name,
		             Method method,
		             Object[] args )
		    throws Throwable {

			// For example statement.getConnection() returns the logical connection proxy, not the
			// driver connection.
			if ( name.equals( "getConnection" ) )
				return logical;

			return pass( logical, target, method, args );
		}
	}

	//
	// Passes a call on; the statements, result sets and DatabaseMetaData it gives are handed out
	// as children of the logical connection.
	//
	private Object pass( Object logical,
	                     Object target,
	                     Method method,
	                     Object[] args )
	    throws Throwable {

		Object value;

		try {
			value = method.invoke( target, args );
		}
		catch ( InvocationTargetException e ) {
			// The driver's own exception is rethrown rather than the reflection wrapper.
			Throwable t = e.getTargetException();

			// SQLState class 08 means the driver connection is lost.
			if ( ( t instanceof SQLException ) && String.valueOf( ( (SQLException)t ).getSQLState() ).startsWith( "08" ) )
				fireEvent( (SQLException)t );

			throw t;
		}

		Class<?> type = method.getReturnType();

		// Only Statement and its subtypes, ResultSet and DatabaseMetaData are wrapped; null and
		// all other values are returned as they are.
		if (    ( value == null )
		     || !(    Statement.class.isAssignableFrom( type )
		           || ( type == ResultSet.class )
		           || ( type == DatabaseMetaData.class ) ) )
			return value;

		// The proxy implements only the declared return type, e.g. prepareStatement gives a
		// PreparedStatement proxy, and other interfaces of the driver object are not visible
		// through it. Each call makes a new proxy.
		return Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, new Child( logical, value ) );
	}
}

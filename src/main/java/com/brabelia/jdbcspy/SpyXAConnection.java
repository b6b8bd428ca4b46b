/*
 * Wraps an XAConnection so each call on it, and on the XAResource and Connection handles it
 * returns, is written to a SpyLoggerForDataSource before the wrapped object runs it. Returned
 * objects become dynamic proxies whose Spy handler logs the method, its arguments, and the result
 * or exception. Connection event listeners are registered through relay listeners kept in a map,
 * so events name this wrapper as their source and a removal finds the same relay. Statement event
 * listeners pass straight through.
 */
package com.brabelia.jdbcspy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * An XAConnection that logs every call made on it, and on the XAResource and connection handles
 * it hands out, before passing the call on.
 */
public class SpyXAConnection implements XAConnection {

	/**
	 * The wrapped connection; every call ends up here.
	 */
	private XAConnection xaConnection;
	/**
	 * Shared by this wrapper and every Spy handler it creates.
	 */
	private SpyLoggerForDataSource logger;
	// The listener added to the wrapped connection for each listener added to this one.
	private Map<ConnectionEventListener, ConnectionEventListener> relays = new Hashtable<>();

	public SpyXAConnection( XAConnection xaConnection,
	                        SpyLoggerForDataSource logger ) {

		this.xaConnection = xaConnection;
		this.logger = logger;
	}

	public XAResource getXAResource() throws SQLException {
		logger.println( "\n" + this + ".getXAResource()" );
		// The proxy implements only XAResource, so callers can use it only through that interface.
		return (XAResource)spy( XAResource.class, xaConnection.getXAResource() );
	}

	public Connection getConnection() throws SQLException {
		logger.println( "\n" + this + ".getConnection()" );
		// Every call wraps a fresh handle in a new proxy.
		return (Connection)spy( Connection.class, xaConnection.getConnection() );
	}

	public void close() throws SQLException {
		logger.println( "\n" + this + ".close()" );

		try {
			xaConnection.close();
		}
		catch ( SQLException e ) {
			// The failure is logged, then the same exception is rethrown; "OK" is logged only when
			// close succeeds.
			throw logger.logSqlException( e );
		}

		logger.println( "OK" );
	}

	public void addConnectionEventListener( ConnectionEventListener listener ) {
		logger.println( "\n" + this + ".addConnectionEventListener(" + listener + ")" );
		// computeIfAbsent reuses the relay when the same listener is added twice. Hashtable takes
		// no null keys, so a null listener throws NullPointerException.
		xaConnection.addConnectionEventListener( relays.computeIfAbsent( listener, l -> new ConnectionEventListener() {
			// The events name this connection as their source, the one the listener was added to.
			public void connectionClosed( ConnectionEvent event ) {
				l.connectionClosed( new ConnectionEvent( SpyXAConnection.this, event.getSQLException() ) );
			}

			public void connectionErrorOccurred( ConnectionEvent event ) {
				l.connectionErrorOccurred( new ConnectionEvent( SpyXAConnection.this, event.getSQLException() ) );
			}
		} ) );
	}

	public void removeConnectionEventListener( ConnectionEventListener listener ) {
		logger.println( "\n" + this + ".removeConnectionEventListener(" + listener + ")" );
		// For a listener that was never added, relays.remove yields null, and null is what reaches
		// the wrapped connection.
		xaConnection.removeConnectionEventListener( relays.remove( listener ) );
	}

	public void addStatementEventListener( StatementEventListener listener ) {
		logger.println( "\n" + this + ".addStatementEventListener(" + listener + ")" );
		// Statement events keep the wrapped connection as their source.
		xaConnection.addStatementEventListener( listener );
	}

	public void removeStatementEventListener( StatementEventListener listener ) {
		logger.println( "\n" + this + ".removeStatementEventListener(" + listener + ")" );
		xaConnection.removeStatementEventListener( listener );
	}

	public String toString() {
		// Appears in every log line this wrapper writes.
		return "SpyXAConnection[" + xaConnection + "]";
	}

	//
	// Wraps the object in a proxy that logs each call with its arguments and its outcome.
	//
	private Object spy( Class<?> type,
	                    Object target ) {

		// Uses the interface's own class loader, and the proxy implements that single interface.
		return Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, new Spy( type, target ) );
	}

	//
	// A spy given as an argument is passed on as the object it wraps, the one the wrapped objects
	// compare with (isSameRM, equals).
	//
	private class Spy implements InvocationHandler {
		private Object target;
		private String name;

		Spy( Class<?> type,
		     Object target ) {

			this.target = target;
			// Built from the identity hash, so log lines for the same target match even if the
			// target overrides toString.
			name = type.getSimpleName() + "@" + Integer.toHexString( System.identityHashCode( target ) );
		}

		public Object invoke( Object proxy,
		                      Method method,
		                      Object[] args )
		    throws Throwable {

			// Turns a spy argument back into its target, so that isSameRM or equals compares the
			// real objects. The array is changed in place, so the log shows the targets.
			for ( int i = 0; args != null && i < args.length; i++ )
				if ( ( args[i] instanceof Proxy ) && ( Proxy.getInvocationHandler( args[i] ) instanceof Spy ) )
					args[i] = ( (Spy)Proxy.getInvocationHandler( args[i] ) ).target;

			logger.println( "\n" + name + "." + method.getName()
			                + "(" + ( args == null ? "" : Arrays.stream( args ).map( String::valueOf ).collect( Collectors.joining( ", " ) ) ) + ")" );

			Object result;

			try {
				// equals, hashCode and toString also come through the proxy here, so they are
				// logged and delegated like any other method.
				result = method.invoke( target, args );
			}
			catch ( InvocationTargetException e ) {
				// The real cause is rethrown below, so callers see the original SQLException or
				// XAException, not the reflection wrapper.
				Throwable t = e.getTargetException();

				if ( t instanceof SQLException )
					logger.logSqlException( (SQLException)t );
				else if ( t instanceof XAException )
					logger.println( "*** XAException caught ***\nError Code: " + ( (XAException)t ).errorCode );

				// Other throwables are rethrown without a log line of their own.
				throw t;
			}

			// Void methods log "OK"; others append the result as String.valueOf renders it, "null"
			// included.
			logger.println( method.getReturnType() == void.class ? "OK" : "OK (" + result + ")" );
			return result;
		}
	}
}

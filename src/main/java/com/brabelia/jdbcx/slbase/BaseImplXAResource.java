package com.brabelia.jdbcx.slbase;

import com.brabelia.jdbc.slbase.BaseConnection;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The product's side of an XAResource: BaseXAResource checks the arguments and keeps the
 * connection's modes, and passes each call on to this.
 */
public abstract class BaseImplXAResource {
	protected BaseConnection connection;

	// 0: auto-commit is never forced; above 0: forced for the length of a branch; 2: also
	// around prepare, commit, rollback, forget and recover.
	int requiredLocalAutoCommit = 0;

	protected abstract void open() throws SQLException;

	protected abstract void close() throws SQLException;

	protected abstract void start( Xid xid, int flags ) throws XAException;

	protected abstract void end( Xid xid, int flags ) throws XAException;

	protected abstract int prepare( Xid xid ) throws XAException;

	protected abstract void commit( Xid xid, boolean onePhase ) throws XAException;

	protected abstract void rollback( Xid xid ) throws XAException;

	protected abstract Xid[] recover( int flags ) throws XAException;

	protected abstract void forget( Xid xid ) throws XAException;

	protected abstract int getTransactionTimeout() throws XAException;

	protected abstract boolean setTransactionTimeout( int seconds ) throws XAException;

	protected abstract String getRmIdentification() throws XAException;

	//
	// The server is asked again on every recover call of a scan, so it can return the Xids in
	// batches.
	//
	boolean recoverReturnsAllXidsAtOnce() {
		return false;
	}

	boolean isSameRM( BaseImplXAResource other )
	    throws XAException {

		// Two resources share a resource manager when their identification strings are equal. A
		// null identification on this side throws NullPointerException.
		return getRmIdentification().equals( other.getRmIdentification() );
	}
}

/*
 * Implements the XA resource by delegating each call to an implementation resource while holding
 * the XA connection's monitor, so calls locking the same connection never interleave. Branch
 * operations reject a malformed Xid first; start turns the connection's global-transaction flag on
 * and end turns it off. The implementation's requiredLocalAutoCommit decides local auto-commit
 * handling: any value above zero forces it from start until end, and the value 2 also forces it
 * around prepare, commit, rollback, forget and recover. For implementations that return every Xid
 * in one call, recover emulates a multi-call scan using the endScan flag.
 */
package com.brabelia.jdbcx.slbase;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

//
// The XAResource object allows a Transaction Manager or the Application
// Server to manage XA transactions.
//

public class BaseXAResource implements XAResource {
	/**
	 * The connection is also the lock object for every public method here, and it owns the
	 * global-transaction and auto-commit switches.
	 */
	protected BaseXAConnection xaConnection;
	private BaseImplXAResource implXAResource;

	// following variable is used only if implXAResource.recoverReturnsAllXidsAtOnce() == true
	private boolean endScan;

	BaseXAResource( BaseXAConnection xaConnection,
	                BaseImplXAResource implXAResource ) {

		this.xaConnection = xaConnection;
		this.implXAResource = implXAResource;
		this.endScan = false;
	}

/////////////////////////////////////////////////////////
//
// javax.transaction.xa.XAResource interface methods
//
/////////////////////////////////////////////////////////

	public void start( Xid xid,
	                   int flags )
	    throws XAException {

		synchronized( xaConnection ) {
			try {
				checkXid( xid );

				try {
					if ( implXAResource.requiredLocalAutoCommit > 0 )
						xaConnection.forceAutoCommitMode();

					xaConnection.setGlobalTransaction( true );
				}
				catch ( SQLException e ) {
					// Only the message is carried over; the SQL state and vendor code are dropped.
					throw new XAException( e.getMessage() );
				}

				implXAResource.start( xid,
				                      flags );
			}
			catch ( XAException e ) {
				// Undoes both switches so a failed start leaves the connection in local mode; this
				// also runs when checkXid rejected the Xid, and a failure while undoing is ignored
				// so the original XAException is the one thrown.
				try {
					xaConnection.setGlobalTransaction( false );

					if ( implXAResource.requiredLocalAutoCommit > 0 )
						xaConnection.unforceAutoCommitMode();
				}
				catch ( SQLException e1 ) {
				}

				throw e;
			}
		}
	}

	public void end( Xid  xid,
	                 int  flags )
	    throws XAException {

		synchronized( xaConnection ) {
			// The implementation ends the branch before the connection leaves global mode and
			// auto-commit is released, the reverse of the order in start.
			checkXid( xid );

			implXAResource.end( xid,
			                    flags );

			try {
				xaConnection.setGlobalTransaction( false );

				if ( implXAResource.requiredLocalAutoCommit > 0 )
					xaConnection.unforceAutoCommitMode();
			}
			catch ( SQLException e ) {
				throw new XAException( e.getMessage() );
			}
		}
	}

	public int prepare( Xid xid )
	    throws XAException {

		synchronized( xaConnection ) {
			checkXid( xid );

			int result;

			try {
				// Only mode 2 forces auto-commit for this call, and it is released right after the
				// implementation returns.
				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.forceAutoCommitMode();

				result = implXAResource.prepare( xid );

				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.unforceAutoCommitMode();
			}
			catch ( SQLException e ) {
				throw new XAException( e.getMessage() );
			}

			return result;
		}
	}

	public void commit( Xid     xid,
	                    boolean onePhaseCommit )
	    throws XAException
 {

		synchronized( xaConnection ) {
			checkXid( xid );

			try {
				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.forceAutoCommitMode();

				implXAResource.commit( xid,
				                       onePhaseCommit );

				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.unforceAutoCommitMode();
			}
			catch ( SQLException e ) {
				throw new XAException( e.getMessage() );
			}
		}
	}

	public void rollback( Xid xid )
	    throws XAException {

		synchronized( xaConnection ) {
			checkXid( xid );

			try {
				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.forceAutoCommitMode();

				implXAResource.rollback( xid );

				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.unforceAutoCommitMode();
			}
			catch ( SQLException e ) {
				throw new XAException( e.getMessage() );
			}
		}
	}

	public void forget( Xid xid )
	    throws XAException {

		synchronized( xaConnection ) {
			checkXid( xid );

			try {
				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.forceAutoCommitMode();

				implXAResource.forget( xid );

				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.unforceAutoCommitMode();
			}
			catch ( SQLException e ) {
				throw new XAException( e.getMessage() );
			}
		}
	}

	public Xid[] recover( int flag )
	    throws XAException {

		synchronized( xaConnection ) {
			try {
				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.forceAutoCommitMode();

				Xid[] result;

				// In this mode the start call returns the complete list, so later calls in the
				// same scan return empty arrays. Example: TMSTARTRSCAN gives all Xids, TMNOFLAGS
				// gives none, TMENDRSCAN gives none and sets endScan, and any further TMNOFLAGS or
				// TMENDRSCAN fails with XAER_INVAL until a new TMSTARTRSCAN.
				if ( implXAResource.recoverReturnsAllXidsAtOnce() ) {
					if (    ( flag == XAResource.TMSTARTRSCAN )
					     || ( flag == ( XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN ) ) ) {

						endScan = false;
						result = implXAResource.recover( flag );

						// a combined start and end scan finishes the scan at once

						if ( ( flag & XAResource.TMENDRSCAN ) != 0 )
							endScan = true;

						if ( implXAResource.requiredLocalAutoCommit == 2 )
							xaConnection.unforceAutoCommitMode();

						return result;
					}
					else if (    ( flag == XAResource.TMNOFLAGS )
					          || ( flag == XAResource.TMENDRSCAN ) ) {

						// the scan has already ended

						if ( endScan == true )
							throw new XAException( XAException.XAER_INVAL );

						// all Xids were returned by the start call, so nothing is left:

						result = new Xid[0];
						// Only an explicit TMENDRSCAN closes the scan; TMNOFLAGS keeps it open.
						endScan = ( flag == XAResource.TMENDRSCAN );

						if ( implXAResource.requiredLocalAutoCommit == 2 )
							xaConnection.unforceAutoCommitMode();

						return result;
					}
				}
				else {
					// Here the implementation pages through the Xids itself, so each of the four
					// valid flag combinations is passed straight to it.
					if (    ( flag == XAResource.TMSTARTRSCAN )
					     || ( flag == ( XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN ) )
					     || ( flag == XAResource.TMNOFLAGS )
					     || ( flag == XAResource.TMENDRSCAN ) ) {

						result = implXAResource.recover( flag );

						if ( implXAResource.requiredLocalAutoCommit == 2 )
							xaConnection.unforceAutoCommitMode();

						return result;
					}
				}

				// Reached only for a flag outside the accepted combinations; auto-commit is
				// released before XAER_INVAL is thrown below.
				if ( implXAResource.requiredLocalAutoCommit == 2 )
					xaConnection.unforceAutoCommitMode();
			}
			catch ( SQLException e ) {
				throw new XAException( e.getMessage() );
			}
		}

		throw new XAException( XAException.XAER_INVAL );
	}

	public boolean setTransactionTimeout( int transactionTimeout )
	    throws XAException {

		synchronized( xaConnection ) {
			return implXAResource.setTransactionTimeout( transactionTimeout );
		}
	}

	public int getTransactionTimeout()
	    throws XAException {

		synchronized( xaConnection ) {
			return implXAResource.getTransactionTimeout();
		}
	}

	public boolean isSameRM( XAResource xaResource )
	    throws XAException {

		synchronized( xaConnection ) {
			try {
				// Two resources match when their implementation resources say so; a resource of
				// any other class makes the cast fail and gives false.
				return ( implXAResource.isSameRM( ( (BaseXAResource)xaResource ).implXAResource ) );
			}
			catch ( ClassCastException e ) {
				return false;
			}
		}
	}

/////////////////////////////////////////////////////////
//
// Private methods
//
/////////////////////////////////////////////////////////

	private void checkXid( Xid xid )
	    throws XAException {

		// Both the global transaction id and the branch qualifier must hold 1 to 64 bytes, the
		// limits of the XA Xid; for example, a null Xid or a 65-byte branch qualifier gives
		// XAER_INVAL.
		if ( xid == null )
			throw new XAException( XAException.XAER_INVAL );

		byte[] id;

		id = xid.getGlobalTransactionId();

		if ( id == null )
			throw new XAException( XAException.XAER_INVAL );

		if ( id.length == 0 )
			throw new XAException( XAException.XAER_INVAL );

		if ( id.length > 64 )
			throw new XAException( XAException.XAER_INVAL );

		id = xid.getBranchQualifier();

		if ( id == null )
			throw new XAException( XAException.XAER_INVAL );

		if ( id.length == 0 )
			throw new XAException( XAException.XAER_INVAL );

		if ( id.length > 64 )
			throw new XAException( XAException.XAER_INVAL );
	}
}

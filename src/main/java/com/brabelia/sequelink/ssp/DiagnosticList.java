package com.brabelia.sequelink.ssp;

import java.sql.SQLWarning;

/**
 * The <code>DiagnosticList</code> class provides a client
 * with the means to collect non-critical information returned
 * by <code>DiagnosticObjects</code> associated with components
 * of the JDBC driver.
 */

public class DiagnosticList {
	
	/** Constant <code>dummyList</code> A DiagnosticList that does nothing */
    private static DiagnosticList dummyList = new DiagnosticList() {
        // The shared dummy drops every warning, so callers can report without null checks.
        public void add(SQLWarning w){}
        public void add(Diagnostic d){}
        
    };

	/** Reference to the warnings in the list */
    SQLWarning warnings;

	/**
	 * Returns a dummy diagnostic list that does
	 * nothing.
	 * @return a <code>DiagnosticList</code> object.
	 */
	public static DiagnosticList GetADummyList() {
		return dummyList;
	}

	/**
	 * Returns an <code>SQLWarning</code> object from this list.
	 * null is returned if no warnings are available.
	 * @return an <code>SQLWarning</code> object.
	 */
	public SQLWarning getSQLWarning() {
		return warnings;
	}

	/**
	 * Adds an <code>SQLWarning</code> object to this list.
	 * @param w an <code>SQLWarning</code> object.
	 */
	public void add(SQLWarning w) {
		// setNextWarning appends to the end of the chain, so warnings keep their order.
		if (warnings != null)
			warnings.setNextWarning(w);
		else
			warnings = w;
	}

    /**
     * Add a <code>Diagnostic</code> object.
     * The <code>Diagnostic</code> object is converted into an SQL warning and added to the list of 
	 * warnings contained in this diagnostic list.
	 * @param d a <code>Diagnostic</code> object.
     */
    public void add(Diagnostic d) {
		// The diagnostic is converted first, so its own chained diagnostics come along as one
		// linked warning.
		SQLWarning w = d.toSQLWarning();
        // add to warning list
        if (warnings != null)
            warnings.setNextWarning(w);
        else
            warnings = w;
    }

	/**
	 * Clears all the SQLWarnings from the warning list.
	 */
	public void clear() {
		// Dropping the head discards the whole chain.
		warnings = null;
	}
}

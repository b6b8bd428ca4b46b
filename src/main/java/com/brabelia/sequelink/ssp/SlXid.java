package com.brabelia.sequelink.ssp;

import javax.transaction.xa.Xid;

/**
 * A transaction branch id as it travels in XA requests.
 */
public class SlXid implements Xid {
	private int formatId;
	private byte[] gtrid;
	private byte[] bqual;

	/**
	 * The arrays are stored and returned as given, so later changes by the caller show through.
	 */
	public SlXid(int formatId, byte[] gtrid, byte[] bqual) {
		this.formatId = formatId;
		this.gtrid = gtrid;
		this.bqual = bqual;
	}

	public int getFormatId() {
		return formatId;
	}

	public byte[] getGlobalTransactionId() {
		return gtrid;
	}

	public byte[] getBranchQualifier() {
		return bqual;
	}
}

package com.brabelia.sequelink.ssp;

/**
 * Creates the SSP streams of a connection.
 */
public class SspStreamFactory {

	/**
	 * Each call returns a new stream with no underlying stream or transliterator set; both must be
	 * set before use.
	 */
	public static SspInputStream GetInputStream() {
		return new SspInputStream();
	}

	public static SspOutputStream GetOutputStream() {
		return new SspOutputStream();
	}
}

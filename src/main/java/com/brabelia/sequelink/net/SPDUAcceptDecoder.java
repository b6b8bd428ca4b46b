/*
 * Decodes the parameters of an ACCEPT SPDU whose type is taken from the given SPDU, reading only
 * the parameter bytes from the stream. decodeParams reads tag-prefixed parameters in any order,
 * each helper overwriting one field, until the user-data-length tag ends the loop. The constructor
 * then builds the SPDUAccept from these fields, so parameters that never arrive keep their initial
 * values.
 */
package com.brabelia.sequelink.net;

import java.io.IOException;
import java.io.InputStream;

public class SPDUAcceptDecoder extends SPDUDecoder {

	// ----------------------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------------------

	private int fuReq = SPDU.kFUREQ_DEFAULT;
	private int protocolOptions = SPDU.kPROTO_DEFAULT;
	/**
	 * The selectors stay empty unless the peer sends one with a non-zero length.
	 */
	private byte[] callingSelector = new byte[0];
	private byte[] calledSelector = new byte[0];
	/**
	 * These stay zero when no max TDU size parameter (tag 0x04) arrives.
	 */
	private int maxSendTduSize;
	private int maxRecvTduSize;
	private int userDataLen;

	private SPDUAccept spdu;

	SPDUAcceptDecoder(SPDU spdu, InputStream is)
			throws NetworkException {
		super(spdu, is);
		if (spdu.getSpduType() != SPDU.kACCEPT) {
			throw SPDU.getException(7571);
		}

		// SPDUAccept then checks that each selector is 0 or 6 bytes and that the user data length
		// is 0 to 512, throwing otherwise.
		decodeParams();
		this.spdu = new SPDUAccept(fuReq, protocolOptions, callingSelector,
				calledSelector, maxSendTduSize, maxRecvTduSize, userDataLen);
	}

	public SPDUAccept getSPDUAccept() {
		return spdu;
	}

	private void decodeParams() throws NetworkException {
		byte type = 0;
		boolean endLoop = false;
		// Only tag 0x09 ends the loop; a repeated tag overwrites the earlier value, and an unknown
		// tag throws.
		while (!endLoop) {
			try {
				type = dis.readByte();
			} catch (IOException e) {
				throw SPDU.getException(7578, e.getMessage());
			}

			switch (type) {
			case (byte) 0x02:
				decodeProtocolOptions();
				break;

			case (byte) 0x03:
				decodeFuReq();
				break;

			case (byte) 0x04:
				decodeMaxTduSize();
				break;

			case (byte) 0x05:
				decodeVersion();
				break;

			case (byte) 0x07:
				decodeCallingSelector();
				break;

			case (byte) 0x08:
				decodeCalledSelector();
				break;

			// The user data length has no length byte: the tag is followed directly by a two-byte
			// big-endian value.
			case (byte) 0x09:
				decodeUserDataLen();
				endLoop = true;
				break;

			default:
				throw SPDU.getException(7574);

			}
		}

	}

	/**
	 * Expects length byte 1 and version value 1; a wrong length throws 7575, a wrong version
	 * throws 7577.
	 */
	private void decodeVersion() throws NetworkException {
		byte type = 0;

		try {
			type = dis.readByte();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}

		if (type != (byte) 1) {
			throw SPDU.getException(7575);
		}

		try {
			type = dis.readByte();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}

		if (type != (byte) 1) {
			throw SPDU.getException(7577);
		}
	}

	private void decodeProtocolOptions() throws NetworkException {
		byte type = 0;

		try {
			type = dis.readByte();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}

		if (type != (byte) 1) {
			throw SPDU.getException(7575);
		}

		try {
			// Read as a signed byte, so 0x8E becomes -114 rather than 142.
			protocolOptions = dis.readByte();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void decodeFuReq() throws NetworkException {
		byte paramLen = 0;

		try {
			paramLen = dis.readByte();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}

		if (paramLen != 2) {
			throw SPDU.getException(7575);
		}

		short s = 0;
		try {
			s = dis.readShort();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}

		// The short is sign-extended, so 0x0035 gives 53 and 0x8000 would give -32768.
		fuReq = s;
	}

	private void decodeMaxTduSize() throws NetworkException {
		byte paramLen = 0;

		try {
			paramLen = dis.readByte();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}

		if (paramLen != 8) {
			throw SPDU.getException(7575);
		}

		try {
			// The send size comes before the receive size, each a four-byte big-endian int, in the
			// order the connect encoder writes them.
			maxSendTduSize = dis.readInt();
			maxRecvTduSize = dis.readInt();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void decodeCallingSelector() throws NetworkException {
		try {
			// If the stream ends before len bytes arrive, readFully throws EOFException, which is
			// reported as 7578.
			byte len = dis.readByte();
			if (len != 0) {
				callingSelector = new byte[len];
				dis.readFully(callingSelector);
			}
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void decodeCalledSelector() throws NetworkException {
		try {
			byte len = dis.readByte();
			if (len != 0) {
				calledSelector = new byte[len];
				dis.readFully(calledSelector);
			}
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}
	}

	private void decodeUserDataLen() throws NetworkException {
		short udLen = 0;

		try {
			udLen = dis.readShort();
		} catch (IOException e) {
			throw SPDU.getException(7578, e.getMessage());
		}

		userDataLen = (int) udLen;
	}

}

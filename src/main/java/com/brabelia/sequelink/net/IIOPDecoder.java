/*
 * Reads IIOP messages from a stream in two steps. The stream-only constructor reads the four-byte
 * protocol id and the fixed header (versions, flag, message type, length), and IIOPFormat turns
 * these into an IIOP. A second decoder, built with that IIOP, reads the body. For a request the
 * body holds the service context, request id, reply flag, object key, operation, principal, data
 * length and trailer; for a reply it holds the service context, request id and status. Each read
 * failure becomes network exception 7531.
 */
package com.brabelia.sequelink.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IIOPDecoder {
	DataInputStream dis;
	IIOP iiop;
	IIOPFormat iiopFormat;

	public IIOPDecoder(InputStream is) throws NetworkException {
		dis = new DataInputStream(is);
		decodeProtocolIdentifier();
		decodeProtocolHeader();
	}

	public IIOPDecoder(InputStream is, IIOP iiop) throws NetworkException {
		dis = new DataInputStream(is);
		this.iiop = iiop;
		decodeProtocolMessage();
	}

	public IIOP getIIOP() {
		return iiop;
	}
		
	public IIOPFormat getIIOPFormat() {
		return iiopFormat;
	}

	private void decodeProtocolIdentifier() throws NetworkException {
		byte[] id = new byte[4];
		
		try {
			dis.readFully(id);
		} catch (IOException e) {
			throw IIOP.getException(7531, e.getMessage());
		}

		IIOPFormat.validateProtoId(id);
	}
	
	private void decodeProtocolHeader() throws NetworkException {
		byte majorVer, minorVer;
		byte flag, msgType;
		int msgLen;

		try {
			majorVer = dis.readByte();
			minorVer = dis.readByte();
			flag = dis.readByte();
			msgType = dis.readByte();
			msgLen = dis.readInt();
		} catch (IOException e) {
			throw IIOP.getException(7531, e.getMessage());
		}
		
		iiopFormat = new IIOPFormat(majorVer, minorVer, msgType, flag, msgLen);
		// The IIOP is taken from IIOPFormat and must be handed to the two-argument constructor
		// before the body can be read.
		iiop = iiopFormat.getIIOP();
	}

	private void decodeProtocolMessage() throws NetworkException {
		switch(iiop.getMsgType()) {
			case IIOP.kMSG_REQUEST:
				decodeRequest();
				break;

			case IIOP.kMSG_REPLY:
				decodeReply();
				break;

			// Close and error messages have no body to read here; cancel is not listed, so it
			// falls to the default and fails with 7524.
			case IIOP.kMSG_CLOSE:
				break;

			case IIOP.kMSG_ERROR:
				break;

	    	default:
				throw IIOP.getException(7524);
		}
	}

	private void decodeRequest() throws NetworkException {
		int svcContext, requestId;
		int principal, dataLen;
		byte reply, trailer;

		try {
			svcContext = dis.readInt();
			requestId = dis.readInt();

			// Read reply
			reply = dis.readByte();

			// Read alignment
			dis.readByte();dis.readByte();dis.readByte();
		} catch (IOException e) {
				throw IIOP.getException(7531, e.getMessage());
		}
		
		// Read object key
		IIOPOctetSequence objectKey = new IIOPOctetSequence(dis, iiop.isBigEndian());
		
		// Read operation
		IIOPString operation = new IIOPString(dis, iiop.isBigEndian());

		try {
			// Read principal
			principal = dis.readInt();

			// Read data length
			dataLen = dis.readInt();

			// Read trailer
			trailer = dis.readByte();
		} catch (IOException e) {
				throw IIOP.getException(7531, e.getMessage());
		}

		// The header IIOP is passed in together with the raw body fields, and the IIOP that
		// IIOPFormat returns replaces the current one.
		iiopFormat = new IIOPFormat(iiop, svcContext, requestId, reply, objectKey,
									operation, principal, dataLen, trailer);
		iiop = iiopFormat.getIIOP();
	}

	private void decodeReply() throws NetworkException {
		int svcContext, requestId, replyStatus;
		int dataLen;
		byte trailer;

		try {
			svcContext = dis.readInt();
			requestId = dis.readInt();
			replyStatus = dis.readInt();
		} catch (IOException e) {
				throw IIOP.getException(7531, e.getMessage());
		}
		
		// The argument order must match IIOPFormat.
		iiopFormat = new IIOPFormat(iiop, svcContext, requestId, replyStatus);
		iiop = iiopFormat.getIIOP();

		// Data length for no exception messages
		if (iiop.getReplyStatus() == IIOP.kREPLY_NO_EXCEPTION) {
			try {
				dataLen = dis.readInt();				
			} catch (IOException e) {
				throw IIOP.getException(7531, e.getMessage());
			}

			try {
				// Read trailer
				trailer = dis.readByte();
			} catch (IOException e) {
				throw IIOP.getException(7531, e.getMessage());
			}

			// Any nonzero trailer byte fails with 7532.
			if (trailer != 0)
				throw IIOP.getException(7532);

			// Only successful replies carry a data length; ntohl swaps it according to the endian
			// flag, and setDataLen rejects zero or negative values with 7527.
			iiop.setDataLen(NetByteOrder.ntohl(dataLen, iiop.isBigEndian()));
		} else {
			try {
				// Exception replies carry no length field, so the length is whatever available()
				// reports; if that is 0, setDataLen throws 7527.
				iiop.setDataLen(dis.available());
			} catch (IOException e) {
				throw IIOP.getException(7531, e.getMessage());
			}			
		}
	}
}

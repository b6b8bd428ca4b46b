/*
 * Writes an outgoing request to a stream as soon as it is constructed, first the protocol id, then
 * the header, then the body, in the same order the decoder reads them. IIOPFormat supplies the
 * version, flag, message type byte, length, service context, reply flag and principal. The
 * IIOPRequest supplies the request id, object key, operation, data length and byte order, and
 * size() afterwards reports how many bytes were written.
 */
package com.brabelia.sequelink.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IIOPEncoder {
	OutputStream os;
	DataOutputStream dos;
	IIOPRequest iiop;
	IIOPFormat iiopFormat;

	IIOPEncoder(OutputStream os, IIOPRequest iiop)
		throws NetworkException
	{
		iiopFormat = new IIOPFormat(iiop);

		this.os = os;
		this.dos = new DataOutputStream(os);
		this.iiop = iiop;
		encodeProtocolIdentifier();
		encodeHeader();
		encodeMessage();
	}

	public int size() {
		return dos.size();
	}

	private void encodeProtocolIdentifier() throws NetworkException {
		try {
			dos.write(IIOP.protoId);
		} catch (IOException e) {
			throw IIOP.getException(7531, e.getMessage());
		}
	}

	private void encodeHeader() throws NetworkException {
		try {
			dos.writeByte(iiopFormat.getMajorVersion());
			dos.writeByte(iiopFormat.getMinorVersion());
			dos.writeByte(iiopFormat.getFlag());
			dos.writeByte(iiopFormat.getMsgTypeByte());
			dos.writeInt(NetByteOrder.htonl(iiopFormat.getMsgLen(), iiop.isBigEndian()));
		} catch (IOException e) {
			throw IIOP.getException(7531, e.getMessage());
		}
	}

	private void encodeMessage() throws NetworkException {
		switch (iiop.getMsgType()) {
			case IIOP.kMSG_REQUEST:
				encodeRequestMessage();
				break;

			default:
				// Only requests can be encoded; any other message type fails with 7524.
				throw IIOP.getException(7524);
		}
	}

	private void encodeRequestMessage() throws NetworkException {
		try {
			dos.writeInt(iiopFormat.getServiceContext());
			dos.writeInt(NetByteOrder.htonl(iiop.getRequestId(), iiop.isBigEndian()));
			dos.write(iiopFormat.getReply());
			// Three zero bytes pad the reply flag to four bytes, matching the three alignment
			// bytes the decoder skips.
			dos.write(0);dos.write(0);dos.write(0);

			IIOPOctetSequence objectKey = new IIOPOctetSequence(iiop.getObjectKey(), iiop.isBigEndian());
			dos.write(objectKey.getIIOPOctetSequence());

			IIOPString operation = new IIOPString(iiop.getOperation(), iiop.isBigEndian());
			dos.write(operation.getIIOPString());

			dos.writeInt(iiopFormat.getPrincipal());
			// The message length, request id and data length go through htonl with the endian flag;
			// the zero service context and principal need no swap.
			dos.writeInt(NetByteOrder.htonl(iiop.getDataLen(), iiop.isBigEndian()));
			// A zero trailer byte ends the request, which is the value the decoder checks for.
			dos.writeByte(0);
		} catch (IOException e) {
			throw IIOP.getException(7531);
		}
	}

}

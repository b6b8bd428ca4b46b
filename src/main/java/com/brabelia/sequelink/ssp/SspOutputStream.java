/*
 * Encodes request values in the big-endian SSP layout that SspInputStream reads back.
 * DataOutputStream writes go to the NetOutput given to setOutputStream, so it must be called
 * before any write. The same NetOutput also serves getPosition and the positional
 * writeSSPFullInt32, which together let a caller note a spot, write a body and then fill four
 * bytes at that spot. writeSSPString needs a transliterator set first, except for a null string.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.net.NetOutput;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Writes the SSP data types of a request, in the format SspInputStream reads.
 */
public class SspOutputStream extends DataOutputStream {
	/**
	 * The same object as the inherited out field, held with its NetOutput type for the position
	 * calls; null until setOutputStream runs.
	 */
	private NetOutput netOut;
	private UtilTransliterator transliterator;

	protected SspOutputStream() {
		// The super constructor needs a stream, so writes made before setOutputStream land in this
		// private buffer and never reach the network.
		super(new ByteArrayOutputStream());
	}

	public void setOutputStream(NetOutput nos) {
		// Both fields must point at one object so that inherited writes and position moves act on
		// the same buffer.
		this.out = nos;
		this.netOut = nos;
	}

	public UtilTransliterator getTransliterator() {
		return transliterator;
	}

	public void setTransliterator(UtilTransliterator xlit) {
		transliterator = xlit;
	}

	public int getPosition() throws IOException {
		return netOut.getPosition();
	}

	public void writeSSPFullInt32(int value) throws IOException {
		writeInt(value);
	}

	/**
	 * Overwrites the four bytes at pos and returns to the current end.
	 */
	public void writeSSPFullInt32(int pos, int value) throws IOException {
		// Saving the end first matters: without the final setPosition, later writes would go on
		// from pos + 4 and overwrite the body already written.
		int end = netOut.getPosition();
		netOut.setPosition(pos);
		writeInt(value);
		netOut.setPosition(end);
	}

	public void writeSSPInt32(int value) throws IOException {
		// 100 goes out as the single byte 0x64, while 128 becomes 0x80 followed by 00 00 00 80.
		// The range stops at -127 because -128 as a byte is the marker 0x80 itself.
		if (value >= -127 && value <= 127) {
			writeByte(value);
		} else {
			writeByte(SspInputStream.LONG_FORM);
			writeInt(value);
		}
	}

	public void writeSSPUInt32(int value) throws IOException {
		writeSSPInt32(value);
	}

	public void writeSSPEnum(int value) throws IOException {
		writeSSPInt32(value);
	}

	public void writeSSPRefNum(int value) throws IOException {
		writeSSPInt32(value);
	}

	public void writeSSPIndicator(int value) throws IOException {
		writeSSPInt32(value);
	}

	public void writeSSPRowCount(int value) throws IOException {
		writeSSPInt32(value);
	}

	/**
	 * writeShort keeps only the low 16 bits of value, and writeSSPInt8 below keeps the low 8.
	 */
	public void writeSSPInt16(int value) throws IOException {
		writeShort(value);
	}

	public void writeSSPInt8(int value) throws IOException {
		writeByte(value);
	}

	public void writeSSPString(String s) throws IOException, UtilException {
		if (s == null) {
			// A count of -1 is what readSSPString turns back into null.
			writeInt(-1);
			return;
		}
		// The check comes after the null test, so a null string can be written without a
		// transliterator.
		if (transliterator == null) {
			throw new UtilException(Message.Gen.getMessage("err.msg.7398"));
		}
		// The count written is the number of encoded bytes, not the number of characters.
		writeSSPBinaryType(transliterator.encode(s));
	}

	/**
	 * The value goes out as a plain string; the session cipher, when set, covers the whole request.
	 */
	public void writeSSPCipherString(String s) throws IOException, UtilException {
		writeSSPString(s);
	}

	public void writeSSPASCIIString(String s) throws IOException {
		// Characters above 0xFF become the ISO-8859-1 replacement byte '?'.
		writeSSPBinaryType(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * A null array goes out as an empty one.
	 */
	public void writeSSPBinaryType(byte[] b) throws IOException {
		if (b == null) {
			// A null array therefore reads back as an empty array, not as null.
			writeInt(0);
		} else {
			writeInt(b.length);
			write(b, 0, b.length);
		}
	}

	public void writeSSPRealType(float value) throws IOException {
		writeFloat(value);
	}

	public void writeSSPFloatType(double value) throws IOException {
		writeDouble(value);
	}

	public void writeSSPBcdType(BigDecimal value, int scale) throws IOException {
		// With scale 2, 1.005 is sent as "1.01" under HALF_UP; a negative scale sends the value
		// unchanged. toPlainString keeps exponents out, so 1E+3 goes out as "1000".
		if (scale >= 0) {
			value = value.setScale(scale, RoundingMode.HALF_UP);
		}
		writeSSPASCIIString(value.toPlainString());
	}

	public void writeSSPLongVarBinary(byte[] b, int off, int len) throws IOException {
		// The count is len as given and is written before the bytes, matching the chunk that
		// readSSPLongVarBinary reads.
		writeInt(len);
		write(b, off, len);
	}

	public void writeSSPLongVarChar(byte[] b, int off, int len) throws IOException {
		writeSSPLongVarBinary(b, off, len);
	}

	public void writeXid(SlXid xid) throws IOException {
		// Same order as readXid: a full four-byte format id, then two counted byte arrays.
		writeInt(xid.getFormatId());
		writeSSPBinaryType(xid.getGlobalTransactionId());
		writeSSPBinaryType(xid.getBranchQualifier());
	}
}

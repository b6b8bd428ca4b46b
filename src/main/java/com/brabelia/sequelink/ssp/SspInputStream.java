package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Reads the SSP data types of a reply, big-endian. FullInt32 is always four bytes; the other
 * integer types (Int32, UInt32, Enum, RefNum, Indicator, RowCount) use the short form: one signed
 * byte for -127..127, otherwise the marker byte 0x80 and four bytes. Strings, ASCII strings,
 * binaries and long data are a FullInt32 count followed by the bytes; a count of -1 is a null
 * string. Reading past the end of the reply throws an EOFException.
 */
public class SspInputStream extends DataInputStream {
	/**
	 * The short form covers only -127..127, so the byte 0x80, which is -128 as a signed byte, is
	 * free to mark the long form; -128 itself must go long.
	 */
	static final int LONG_FORM = 0x80;

	private UtilTransliterator transliterator;

	/**
	 * Until setInputStream is called the source is an empty array, so any read ends in
	 * EOFException.
	 */
	protected SspInputStream() {
		super(new ByteArrayInputStream(new byte[0]));
	}

	/**
	 * Swapping the source in place lets one instance read reply after reply; the transliterator is
	 * kept.
	 */
	public void setInputStream(InputStream in) {
		this.in = in;
	}

	public UtilTransliterator getTransliterator() {
		return transliterator;
	}

	public void setTransliterator(UtilTransliterator xlit) {
		transliterator = xlit;
	}

	public int readSSPFullInt32() throws IOException {
		return readInt();
	}

	public int readSSPInt32() throws IOException {
		byte b = readByte();
		// For example 0x05 reads as 5, 0xFF as -1, and 0x80 00 00 01 00 as 256.
		return b == (byte) LONG_FORM ? readInt() : b;
	}

	/**
	 * The unsigned types share the signed encoding, so a value above Integer.MAX_VALUE comes back
	 * negative.
	 */
	public int readSSPUInt32() throws IOException {
		return readSSPInt32();
	}

	public int readSSPEnum() throws IOException {
		return readSSPInt32();
	}

	public int readSSPRefNum() throws IOException {
		return readSSPInt32();
	}

	public int readSSPIndicator() throws IOException {
		return readSSPInt32();
	}

	/**
	 * The flag tells an update count (true) from a fetched row count; both travel alike.
	 */
	public int readSSPRowCount(boolean updateCount) throws IOException {
		return readSSPInt32();
	}

	public int readSSPInt16() throws IOException {
		return readShort();
	}

	/**
	 * Returned as 0..255, whereas readSSPInt16 sign-extends.
	 */
	public int readSSPInt8() throws IOException {
		return readUnsignedByte();
	}

	public String readSSPString() throws IOException, UtilException {
		int n = readInt();
		if (n < 0) {
			return null;
		}
		// The bytes are consumed before the transliterator check, so a missing transliterator
		// throws with the stream already past this string; a count of -1 needs no transliterator.
		byte[] b = new byte[n];
		readFully(b);
		if (transliterator == null) {
			throw new UtilException(Message.Gen.getMessage("err.msg.7398"));
		}
		return transliterator.decode(b, 0, n);
	}

	public String readSSPASCIIString() throws IOException {
		return new String(readSSPBinaryType(), StandardCharsets.ISO_8859_1);
	}

	public byte[] readSSPBinaryType() throws IOException {
		int n = readInt();
		// Unlike readSSPString, a negative count is an error here rather than a null value.
		if (n < 0) {
			throw new IOException("length " + n);
		}
		byte[] b = new byte[n];
		readFully(b);
		return b;
	}

	public float readSSPRealType() throws IOException {
		return readFloat();
	}

	public double readSSPFloatType() throws IOException {
		return readDouble();
	}

	/**
	 * A decimal travels as its plain text in ASCII and is given the column's scale.
	 */
	public BigDecimal readSSPBcdType(int scale) throws IOException, UtilException {
		try {
			BigDecimal value = new BigDecimal(readSSPASCIIString());
			// A negative scale keeps the value as sent; otherwise rounding is half-up, e.g.
			// "1.235" at scale 2 gives 1.24.
			return scale < 0 ? value : value.setScale(scale, RoundingMode.HALF_UP);
		} catch (NumberFormatException exc) {
			throw new UtilException(exc.getMessage());
		}
	}

	/**
	 * Reads one chunk of long data into b at off and returns its length; a chunk longer than len
	 * throws.
	 */
	public int readSSPLongVarBinary(byte[] b, int off, int len) throws IOException {
		int n = readInt();
		// The check comes before reading, so a rejected chunk's bytes stay unread in the stream.
		if (n < 0 || n > len) {
			throw new IOException("length " + n);
		}
		readFully(b, off, n);
		return n;
	}

	public int readSSPLongVarChar(byte[] b, int off, int len) throws IOException {
		return readSSPLongVarBinary(b, off, len);
	}

	public SlXid readXid() throws IOException {
		// Mirrors SspOutputStream.writeXid: a four-byte format id, then two counted binaries in
		// the order they were written.
		int formatId = readInt();
		return new SlXid(formatId, readSSPBinaryType(), readSSPBinaryType());
	}
}

/*
 * Holds one typed value for the column and parameter classes and converts it on read. Every setter
 * goes through one private step that records the kind code, the object and the null flag together.
 * Each conversion getter tests the null flag before touching the object, then branches on the
 * kind. Numeric getters share one conversion to Number. Date and time getters turn other kinds
 * into a timestamp first. String and byte getters read held streams through two bounded readers
 * that consume and close them, and kinds with no conversion raise an SQLException built by the
 * exception helper the getters receive.
 */
package com.brabelia.jdbc.slbase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A typed value. The column and parameter classes fill it with one of the set methods, which also
 * set its kind; the get methods return the value as the asked Java type, converting from the held
 * kind. A null value reads as null, 0 or false. The kind codes are the baseDataType codes of the
 * column and parameter classes.
 */
public class BaseData {
    public static final int BOOLEAN = 1;
    public static final int BYTES = 2;
    public static final int BYTE = 3;
    public static final int INTEGER = 4;
    public static final int LONG = 5;
    public static final int FLOAT = 6;
    public static final int DOUBLE = 7;
    public static final int BIGDECIMAL = 8;
    public static final int SHORT = 9;
    public static final int STRING = 10;
    public static final int DATE = 11;
    public static final int TIME = 12;
    public static final int TIMESTAMP = 13;
    public static final int BINARYSTREAM = 14;
    public static final int ASCIISTREAM = 15;
    public static final int CHARACTERSTREAM = 18;
    public static final int BLOB = 19;
    public static final int CLOB = 20;

    /**
     * Kept even for a null value, so setNull still records which kind is missing; a new object
     * starts at 0, which matches no kind code, and most getters then return null or 0 through the
     * null flag.
     */
    protected int type;
    /**
     * Starts true so a never-set value reads as null; set keeps it equal to data == null, so a
     * setter given a null reference, as setString(null), also makes the value null.
     */
    protected boolean isNull = true;
    protected Object data;

    public int getType() {
        return type;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(int type) {
        set(type, null);
    }

    /**
     * A null object makes the value null.
     */
    private void set(int type, Object data) {
        // The getters cast data by type alone, so both must always change together, as they do
        // here.
        this.type = type;
        this.data = data;
        isNull = (data == null);
    }

    public void setBoolean(boolean value) {
        set(BOOLEAN, Boolean.valueOf(value));
    }

    public void setByte(byte value) {
        set(BYTE, Byte.valueOf(value));
    }

    public void setShort(short value) {
        set(SHORT, Short.valueOf(value));
    }

    public void setInteger(int value) {
        set(INTEGER, Integer.valueOf(value));
    }

    public void setLong(long value) {
        set(LONG, Long.valueOf(value));
    }

    public void setFloat(float value) {
        set(FLOAT, Float.valueOf(value));
    }

    public void setDouble(double value) {
        set(DOUBLE, Double.valueOf(value));
    }

    public void setBigDecimal(BigDecimal value) {
        set(BIGDECIMAL, value);
    }

    public void setString(String value) {
        set(STRING, value);
    }

    public void setBytes(byte[] value) {
        set(BYTES, value);
    }

    public void setDate(Date value) {
        set(DATE, value);
    }

    public void setTime(Time value) {
        set(TIME, value);
    }

    public void setTimestamp(Timestamp value) {
        set(TIMESTAMP, value);
    }

    public void setBinaryStream(InputStream value) {
        set(BINARYSTREAM, value);
    }

    public void setASCIIStream(InputStream value) {
        set(ASCIISTREAM, value);
    }

    public void setCharacterStreamReader(Reader value) {
        set(CHARACTERSTREAM, value);
    }

    public void setBlob(Blob value) {
        set(BLOB, value);
    }

    public void setClob(Clob value) {
        set(CLOB, value);
    }

    public Blob getBlob(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        // Only a value stored as a Blob is returned; BYTES or stream values are not wrapped into
        // one.
        if (type != BLOB) {
            throw unsupported(exceptions);
        }
        return (Blob) data;
    }

    public Clob getClob(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        if (type != CLOB) {
            throw unsupported(exceptions);
        }
        return (Clob) data;
    }

    private SQLException unsupported(BaseExceptions exceptions) {
        return exceptions.getException(6140);
    }

    /**
     * A number held as a string must parse as a decimal number, blanks around it aside.
     */
    private Number getNumber(BaseExceptions exceptions) throws SQLException {
        // Callers check isNull first, since data is then null and the casts would fail. A BOOLEAN
        // becomes 1 or 0, and numeric kinds return their own boxed object, leaving narrowing to
        // the caller.
        switch (type) {
            case BOOLEAN:
                return ((Boolean) data).booleanValue() ? 1 : 0;
            case BYTE:
            case SHORT:
            case INTEGER:
            case LONG:
            case FLOAT:
            case DOUBLE:
            case BIGDECIMAL:
                return (Number) data;
            case STRING:
                try {
                    // Example: " 12.50 " trims to 12.50 and "1e3" gives 1000, while "12,5" fails
                    // and the error carries the untrimmed text.
                    return new BigDecimal(((String) data).trim());
                } catch (NumberFormatException e) {
                    throw exceptions.getException(6141, new String[] { (String) data });
                }
            default:
                throw unsupported(exceptions);
        }
    }

    /**
     * A string is true when it reads "true" in any case or is a number other than 0.
     */
    public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return false;
        }
        if (type == BOOLEAN) {
            return ((Boolean) data).booleanValue();
        }
        if (type == STRING) {
            String s = ((String) data).trim();
            // Only the words true or false, after trimming, are read as text; anything else takes
            // the number rule, so "1" and "0.5" are true, "0.0" is false and "yes" raises the
            // number error.
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) { //$NON-NLS-1$ //$NON-NLS-2$
                return s.equalsIgnoreCase("true"); //$NON-NLS-1$
            }
        }
        // Non-string kinds also take the number rule, so a DATE or BYTES value raises the
        // unsupported-kind error here.
        return getNumber(exceptions).doubleValue() != 0;
    }

    public byte getByte(BaseExceptions exceptions) throws SQLException {
        // Narrowing follows Number's value methods: fractions are cut off and out-of-range values
        // wrap, e.g. 300 gives 44 as a byte and 12.9 gives 12 from getInt.
        return isNull ? 0 : getNumber(exceptions).byteValue();
    }

    public short getShort(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : getNumber(exceptions).shortValue();
    }

    public int getInt(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : getNumber(exceptions).intValue();
    }

    public long getLong(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : getNumber(exceptions).longValue();
    }

    public float getFloat(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : getNumber(exceptions).floatValue();
    }

    public double getDouble(BaseExceptions exceptions) throws SQLException {
        return isNull ? 0 : getNumber(exceptions).doubleValue();
    }

    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        Number n = getNumber(exceptions);
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        // Going through toString keeps the short decimal form: a float 0.1 becomes 0.1, not the
        // long binary expansion new BigDecimal(double) would give.
        if (n instanceof Float || n instanceof Double) {
            return new BigDecimal(n.toString());
        }
        // What remains are whole numbers, including 1 or 0 for a BOOLEAN, so longValue loses
        // nothing.
        return BigDecimal.valueOf(n.longValue());
    }

    public String getString(BaseExceptions exceptions) throws SQLException {
        return getString(0, exceptions);
    }

    /**
     * With max above 0, character and binary values give at most max characters (binary values
     * show as two hex digits per byte).
     */
    public String getString(int max, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        String s;
        switch (type) {
            case STRING:
                s = (String) data;
                break;
            case BYTES:
            case BINARYSTREAM:
            case BLOB:
                // Each byte gives two hex digits, so only (max + 1) / 2 bytes are read: max 5
                // reads 3 bytes, makes 6 digits, and the final cut leaves 5; max 0 reads all.
                byte[] b = getBytes(max > 0 ? (max + 1) / 2 : 0, exceptions);
                StringBuilder sb = new StringBuilder(2 * b.length);
                for (int i = 0; i < b.length; i++) {
                    // Masking after the shift keeps each digit within 0 to 15 for negative bytes,
                    // so -1 prints as ff; digits are lower case.
                    sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16)).append(Character.forDigit(b[i] & 0xF, 16));
                }
                s = sb.toString();
                break;
            case ASCIISTREAM:
                // Bytes outside ASCII decode to the Unicode replacement character.
                s = new String(readAll((InputStream) data, max), StandardCharsets.US_ASCII);
                break;
            case CHARACTERSTREAM:
                s = readAll((Reader) data, max);
                break;
            case CLOB:
                s = readAll(((Clob) data).getCharacterStream(), max);
                break;
            case BIGDECIMAL:
                // toPlainString avoids exponent form, so 1E+3 reads as 1000; this kind and the
                // default return without the max cut.
                return ((BigDecimal) data).toPlainString();
            default:
                // Numbers, booleans, dates and times use their own toString, e.g. a Timestamp in
                // JDBC escape form.
                return data.toString();
        }
        // Stream kinds are already bounded by readAll; this cut matters for a plain STRING and for
        // the odd hex digit.
        return (max > 0 && s.length() > max) ? s.substring(0, max) : s;
    }

    /**
     * With max above 0, at most max bytes are returned.
     */
    public byte[] getBytes(int max, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case BYTES:
                byte[] b = (byte[]) data;
                // A shorter array, or max 0, returns the held array itself, so the caller shares
                // it with this value.
                if (max > 0 && b.length > max) {
                    byte[] tmp = new byte[max];
                    System.arraycopy(b, 0, tmp, 0, max);
                    b = tmp;
                }
                return b;
            case BINARYSTREAM:
                // Reading consumes and closes the held stream.
                return readAll((InputStream) data, max);
            case BLOB:
                return readAll(((Blob) data).getBinaryStream(), max);
            default:
                throw unsupported(exceptions);
        }
    }

    /**
     * A string may hold a date or a timestamp in JDBC escape format.
     */
    public Date getDate(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case DATE:
                return (Date) data;
            case TIMESTAMP:
            case STRING:
                Timestamp t = getTimestamp(exceptions);
                // The field constructor keeps year, month and day and drops the time of day; a
                // STRING is parsed first, so a date-only string also works.
                return new Date(t.getYear(), t.getMonth(), t.getDate());
            default:
                throw unsupported(exceptions);
        }
    }

    /**
     * A string may hold a time or a timestamp in JDBC escape format.
     */
    public Time getTime(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case TIME:
                return (Time) data;
            case STRING:
                // Time.valueOf wants hh:mm:ss; on failure control falls through into the TIMESTAMP
                // case, which parses the same string as a timestamp or a date.
                try {
                    return Time.valueOf(((String) data).trim());
                } catch (IllegalArgumentException e) {
                    // not a time: read as a timestamp below
                }
            case TIMESTAMP:
                Timestamp t = getTimestamp(exceptions);
                // Hours, minutes and seconds are kept and fractions dropped; a date-only string
                // gives 00:00:00.
                return new Time(t.getHours(), t.getMinutes(), t.getSeconds());
            default:
                throw unsupported(exceptions);
        }
    }

    /**
     * A string may hold a timestamp or a date in JDBC escape format.
     */
    public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case TIMESTAMP:
                return (Timestamp) data;
            case DATE:
            case TIME:
                // Both are java.util.Date subclasses, so the millisecond instant carries over
                // unchanged.
                return new Timestamp(((java.util.Date) data).getTime());
            case STRING:
                return parseTimestamp(((String) data).trim(), exceptions);
            default:
                throw unsupported(exceptions);
        }
    }

    private Timestamp parseTimestamp(String s, BaseExceptions exceptions) throws SQLException {
        try {
            // This form needs a time part; a date-only string fails here and is retried as
            // midnight of that day.
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            try {
                return new Timestamp(Date.valueOf(s).getTime());
            } catch (IllegalArgumentException e2) {
                // The error carries the trimmed text.
                throw exceptions.getException(6141, new String[] { s });
            }
        }
    }

    public InputStream getAsciiStream(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case ASCIISTREAM:
            case BINARYSTREAM:
                return (InputStream) data;
            case CLOB:
                return ((Clob) data).getAsciiStream();
            default:
                // Other kinds stream their string form encoded as ASCII, where a non-ASCII
                // character becomes '?'; a BYTES value thus streams its hex text.
                return new ByteArrayInputStream(getString(exceptions).getBytes(StandardCharsets.US_ASCII));
        }
    }

    public InputStream getBinaryStream(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case ASCIISTREAM:
            // An ASCII stream is handed over as its raw bytes, unchanged.
            case BINARYSTREAM:
                return (InputStream) data;
            case BLOB:
                return ((Blob) data).getBinaryStream();
            default:
                // Of the remaining kinds only BYTES converts; getBytes raises the unsupported
                // error for the rest.
                return new ByteArrayInputStream(getBytes(0, exceptions));
        }
    }

    public Reader getCharacterStream(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case CHARACTERSTREAM:
                return (Reader) data;
            case CLOB:
                return ((Clob) data).getCharacterStream();
            case ASCIISTREAM:
                return new InputStreamReader((InputStream) data, StandardCharsets.US_ASCII);
            default:
                // Numbers, dates and strings stream from their string form, and BYTES,
                // BINARYSTREAM or BLOB from hex text.
                return new StringReader(getString(exceptions));
        }
    }

    /**
     * Streams are read whole: character streams give a String, binary streams a byte[].
     */
    public Object getObject(BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        switch (type) {
            case ASCIISTREAM:
            case CHARACTERSTREAM:
                return getString(exceptions);
            case BINARYSTREAM:
                return getBytes(0, exceptions);
            default:
                // Other kinds return the held object itself, such as the Blob, Clob or boxed
                // number.
                return data;
        }
    }

    private static byte[] readAll(InputStream in, int max) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int l;
            // Each read asks for at most max minus what is held, so the result never exceeds max;
            // e.g. max 5000 reads 4096, then 904.
            while ((max <= 0 || out.size() < max)
                && (l = in.read(b, 0, max <= 0 ? b.length : Math.min(b.length, max - out.size()))) != -1) {
                out.write(b, 0, l);
            }
            // The stream is closed even when max stopped the read early, so the rest of its data
            // is not readable afterwards.
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw BaseMessages.ToSqlException(e.toString());
        }
    }

    private static String readAll(Reader in, int max) throws SQLException {
        try {
            StringWriter out = new StringWriter();
            char[] c = new char[4096];
            int l;
            // The same bounded loop as the byte reader, counted in chars.
            while ((max <= 0 || out.getBuffer().length() < max)
                && (l = in.read(c, 0, max <= 0 ? c.length : Math.min(c.length, max - out.getBuffer().length()))) != -1) {
                out.write(c, 0, l);
            }
            in.close();
            return out.toString();
        } catch (IOException e) {
            throw BaseMessages.ToSqlException(e.toString());
        }
    }
}

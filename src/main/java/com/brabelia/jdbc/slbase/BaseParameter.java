package com.brabelia.jdbc.slbase;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The value of a statement parameter. A parameter class converts it to its own kind once, then
 * writes it with the NoConvert getters, which return the held value as it is.
 */
public class BaseParameter extends BaseData {

    /**
     * Each NoConvert getter only casts the held value, so it must already be of that class.
     * Anything else throws ClassCastException, and a null throws NullPointerException in the int,
     * float and double getters.
     */
    public float getFloatNoConvert() {
        return ((Float) data).floatValue();
    }

    public Time getTimeNoConvert() {
        return (Time) data;
    }

    public Timestamp getTimestampNoConvert() {
        return (Timestamp) data;
    }

    public byte[] getBytesNoConvert() {
        return (byte[]) data;
    }

    public String getStringNoConvert() {
        return (String) data;
    }

    public int getIntNoConvert() {
        return ((Integer) data).intValue();
    }

    public double getDoubleNoConvert() {
        return ((Double) data).doubleValue();
    }

    public BigDecimal getBigDecimalNoConvert() {
        return (BigDecimal) data;
    }

    public Date getDateNoConvert() {
        return (Date) data;
    }
}

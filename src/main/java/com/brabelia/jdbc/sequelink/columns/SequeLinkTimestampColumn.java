/*
 * Buffers TIMESTAMP values for fetched rows, packing each row's date and time into one long and,
 * when the column has fractional seconds, keeping nanoseconds in a separate array; all arrays grow
 * in step so index i is row i. getData unpacks a row into a string, Date, Time or Timestamp. Year
 * and month are kept as offsets from 1900 and from 0, the form the deprecated java.sql
 * constructors take, and getTimestampString adds 1900 and 1 back for text.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.BooleanArray;
import com.brabelia.jdbc.sequelink.utilities.IntArray;
import com.brabelia.jdbc.sequelink.utilities.LongArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class SequeLinkTimestampColumn extends SequeLinkDateTimeColumn {
    private LongArray datetime;
    private IntArray nanos;
    private BooleanArray isNull;

    public SequeLinkTimestampColumn(
        StatementContext stmtCtxt, 
        SequeLinkColumnDescribe desc, 
        int col) throws SQLException 
    {
        super(stmtCtxt, desc, col, BaseData.TIMESTAMP);
        
        // Room for the 19 date-time characters, a dot and 9 fraction digits.
        out = new char[29];
        datetime = new LongArray();
        // a display size of 19 means no fractional seconds
        if (displaySize == 19) 
            nanos = null;
        else
            nanos = new IntArray();
        isNull = new BooleanArray();
    }

    protected void setBindInfo() {
        sqlnkType = 10;
        sqlnkSize = 11;
    }

    protected void readDataFromStream (SspInputStream in) 
    throws IOException, UtilException 
    {
        // date packed into the high 32 bits, time into the low 32 bits
        long data1 =         in.readSSPInt16()-1900;
        // Year offset, then 4 bits of month index, then 5 bits of day: year field 121, month 2,
        // day 15 pack to (121<<4 | 2)<<5 | 15 = 62031.
        data1 = data1 << 4 | in.readSSPInt8()-1;
        data1 = data1 << 5 | in.readSSPInt8();
        int  data2 =         in.readSSPInt8();
        data2 = data2 << 6 | in.readSSPInt8();
        data2 = data2 << 6 | in.readSSPInt8();
        long data  = (data1 << 32) | data2;

        datetime.add(data); 
        // The nanosecond field is read even when nanos is null, so the stream stays positioned at
        // the next value.
        int nano = in.readSSPFullInt32();
        if (nanos != null) nanos.add(nano);

        isNull.add( false );
    }


    protected void readNull () {
        datetime.add( (long)0 );
        if (nanos != null) nanos.add(0);
        isNull.add(true);
    }

    public void clearData () {
        datetime.reset();
        if (nanos != null) nanos.reset();
        isNull.reset();
    }

    public BaseData getData (int columnDataKind, int rowPtr, DiagnosticList warnings) 
    throws SQLException 
    {
        if (isNull.get(rowPtr)) {
            myBaseData.setNull(baseDataType);
        } else {
            long data = datetime.get(rowPtr);
            // The cast keeps the low 32 bits, the time part, which splits into the same 6-bit
            // seconds and minutes fields with hours above.
            int  data2 = (int)data;
            
            int secs, mins, hrs, days, mnth, year;
            secs = data2 & 0x3F;
            data2 = data2 >> 6;
            mins = data2 & 0x3F;
            data2 = data2 >> 6;
            hrs  = data2;

            data = data >> 32;
            data2 = (int)data;
            // From 62031: days = 15, then 1938 gives month 2 and year 121.
            days = data2 & 0x1F;
            data2 = data2 >> 5;
            mnth  = data2 & 0x0F;
            year  = data2 >> 4;

            switch (columnDataKind) {
            case BaseData.STRING: 
                myBaseData.setString(getTimestampString(
                    year, mnth, days, hrs, mins, secs, 
                    (nanos == null? 0 : nanos.get(rowPtr)) ));
                break;
            case BaseData.DATE: 
                myBaseData.setDate(new Date(year, mnth, days));
                break;
                
            case BaseData.TIME: 
                myBaseData.setTime(new Time(hrs, mins, secs));
                break;
            
            case BaseData.TIMESTAMP: 
            default:
                myBaseData.setTimestamp(new Timestamp(
                    year, mnth, days, hrs, mins, secs, 
                    (nanos == null? 0 : nanos.get(rowPtr)) ));
                break;
            }
        }

        return myBaseData;
    }

    private String getTimestampString(
            int years, int months, int days, 
            int hrs, int mins, int secs, int nanos) 
    throws SQLException
    {
        pos = 0;
        writeInt(years+1900,   4); 
        out[pos++] = '-';
        writeInt(months+1,   2); 
        out[pos++] = '-';
        writeInt(days,  2); 
        out[pos++] = ' ';
        writeInt(hrs,   2); 
        out[pos++] = ':';
        writeInt(mins,  2); 
        out[pos++] = ':';
        writeInt(secs,  2);
        // Here nanos is the parameter while this.nanos is the array, so a column without fractions
        // stops after the seconds.
        if (this.nanos == null) return new String(out, 0, pos);
        out[pos++] = '.';
        writeInt(nanos,  9);

        // Cutting at displaySize keeps only as many fraction digits as the column shows; a display
        // size of 23 keeps 3.
        return new String(out, 0, displaySize);
    }


}

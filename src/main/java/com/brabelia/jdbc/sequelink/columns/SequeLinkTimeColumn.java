/*
 * Buffers TIME values for fetched rows as one packed int per row beside a null flag, and unpacks
 * them on demand in getData into a string, a java.sql.Time or a java.sql.Timestamp depending on
 * the requested kind. readDataFromStream and getData must agree on the packing: 6 bits each for
 * seconds and minutes, with the hours above them.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.utilities.BooleanArray;
import com.brabelia.jdbc.sequelink.utilities.IntArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class SequeLinkTimeColumn extends SequeLinkDateTimeColumn {
    private IntArray array;
    private BooleanArray isNull;

    public SequeLinkTimeColumn(
        StatementContext stmtCtxt, 
        SequeLinkColumnDescribe desc, 
        int col) throws SQLException 
    {
        super(stmtCtxt, desc, col, BaseData.TIME);
        
        out = new char[19];
        array = new IntArray();
        isNull = new BooleanArray();
    }

    protected void setBindInfo() {
        sqlnkType = 8;
        sqlnkSize = 3;
    }

    protected void readDataFromStream (SspInputStream in) 
    throws IOException, UtilException 
    {
        // hours, minutes and seconds packed into 6 bits each
        int data = in.readSSPInt8();
        // Each shift leaves 6 bits for the next field, so minutes and seconds must stay below 64
        // or their bits merge; for 13:45:30 the value is 13<<12 | 45<<6 | 30 = 56158.
        data = data << 6 | in.readSSPInt8();
        data = data << 6 | in.readSSPInt8();
        array.add( data ); 

        isNull.add( false );
    }

    protected void readNull () {
        array.add(0);
        isNull.add(true);
    }

    public void clearData () {
        array.reset();
        isNull.reset();
    }

    public BaseData getData (int columnDataKind, int rowPtr, DiagnosticList warnings) 
    throws SQLException 
    {
        if (isNull.get(rowPtr)) {
            myBaseData.setNull(baseDataType);
        } else {
            int data  = array.get(rowPtr), secs, mins, hrs;
            // Reverses the packing: 56158 & 0x3F = 30, then 877 & 0x3F = 45, leaving 13 as hours.
            secs = data & 0x3F;
            data = data >> 6;
            mins = data & 0x3F;
            data = data >> 6;
            hrs  = data;

            switch (columnDataKind) {
            case BaseData.STRING: 
                myBaseData.setString(getTimeString(hrs, mins, secs));
                break;
                
            // Any columnDataKind other than 10 or 13 yields a java.sql.Time.
            case BaseData.TIME:
            default:
                myBaseData.setTime(new Time(hrs, mins, secs));
                break;
            case BaseData.TIMESTAMP:
                // The deprecated Timestamp constructor counts years from 1900 and months from 0,
                // so this fixes the date part at the first day of 1970.
                myBaseData.setTimestamp(new Timestamp(70, 0, 1, hrs, mins, secs, 0));
                break;
            }
        }
        return myBaseData;
    }
    
    private String getTimeString(int hrs, int mins, int secs) 
    throws SQLException
    {
        // out and pos are fields shared with writeInt, so pos must be reset before each string is
        // built or the text would continue from the last call.
        pos = 0;
        writeInt(hrs,   2); 
        out[pos++] = ':';
        writeInt(mins,  2); 
        out[pos++] = ':';
        writeInt(secs,  2);

        return new String(out, 0, pos);
    }

}

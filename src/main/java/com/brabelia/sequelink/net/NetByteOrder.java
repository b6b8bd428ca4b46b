package com.brabelia.sequelink.net;

/**
 * Utility class to convert values between connected hosts into their byte order
 * for the operation to be performed.  The only valid value will be on 4 byte
 * integer values.
 *
 */


public class NetByteOrder{

    /**
     * The flag is true for big endian; the value is returned unchanged then and byte-reversed
     * otherwise.
     */
    static public int ntohl(int value,boolean bigEndian){
        if (bigEndian)
            return value;
        else
            return convert(value);
    }

    static public int htonl(int value,boolean bigEndian){
        if (bigEndian)
            return value;
        else
            return convert(value);
    }

    /**
     * Reverses the four bytes. Example: 0x11223344 becomes 0x44332211. The first shift is unsigned
     * so the top byte does not sign-extend.
     */
    static private int convert(int intValue){
        int Byte0 = (intValue & 0xFF000000) >>> 24;
        int Byte1 = (intValue & 0x00FF0000) >> 8;
        int Byte2 = (intValue & 0x0000FF00) << 8;
        int Byte3 = (intValue & 0x000000FF) << 24;
        return ( Byte3 | Byte2 | Byte1 | Byte0 );
    }

}

package com.brabelia.sequelink.net;

import com.brabelia.sequelink.util.OutputStreamOnByteArray;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class for Formatting Content in IIOPString codes
 *
 */


public final class IIOPString {

    private byte[] javaString;
    private byte[] iiopString;

//-----The parameterized contructor creates an IIOPString from Java String
    IIOPString(byte[] javaString,
               boolean bigEndian) throws NetworkException{

        this.javaString = javaString;
        encodeString(bigEndian);
    }

//-----The parameterized contructor creates an byte[] from IIOPSring
    IIOPString(DataInputStream dis,
               boolean bigEndian) throws NetworkException{

        decodeString(dis,bigEndian);
        // Re-encodes after decoding so that getIIOPString is also set for decoded strings.
        encodeString(bigEndian);
    }


//-----This method returns the Java String
    public byte[] getJavaString(){ return javaString;}

//-----This method returns the IIOPString
    public byte[] getIIOPString(){return iiopString;}

//-----This method calculated the length for an IIOPString.
    public static int getLengthIIOPString(byte[] javaString){
        // javaString must not be null; the length excludes the terminator, which lengthString
        // adds.
        return  lengthString(javaString.length);
    }

//-----This method calculated the length for an IIOPString.
    private static int lengthString(int javaStringLen) {
        // Example: "abc" takes 4 + 3 + 1 = 8 bytes, with no padding.
        return (4 + javaStringLen + 1);  // 4(iiopStringLen) + javaStringLen + 1(Terminating Byte)
    }

//-----This method formats the Request Objects String
    private void encodeString(boolean bigEndian) throws NetworkException
    {
        int msgLen = javaString.length;  // getLength doesn't include Terminating Byte.

        // Create the IIOPString from the byte array the user supplied
        iiopString = new byte[lengthString(msgLen)];
        OutputStreamOnByteArray baos = new OutputStreamOnByteArray(iiopString);
        DataOutputStream dos = new DataOutputStream(baos);
        // The length written on the wire counts the terminating zero byte.
        int netMsgLen = NetByteOrder.htonl(msgLen+1, bigEndian); // Add 1 for terminating byte
        try{
            dos.writeInt(netMsgLen);
            baos.write(javaString,0,msgLen);
            baos.write((byte)0x00);  // Termination byte
            } catch (IOException ioe){
                throw IIOP.getException(7531, ioe.getMessage());
        }
    }

//-----This method parses an IIOPString from the input stream
    private void decodeString(DataInputStream dis,boolean bigEndian) throws NetworkException
    {
        int netMsgLen;
        int msgLen;

        try{
            netMsgLen = dis.readInt();
            msgLen = NetByteOrder.htonl(netMsgLen, bigEndian);
            if (msgLen < 0)
                throw new IOException("Invalid string length " + msgLen);
            // Read off the input buffer the string bytes, then the terminating byte the length counts
            javaString = readBytes(dis, Math.max(msgLen - 1, 0));
            if (msgLen > 0)
                dis.readByte();
        } catch (IOException ioe){
            throw IIOP.getException(7531, ioe.getMessage());
        }
    }

//-----Reads len bytes, growing the buffer only as data actually arrives
    private static byte[] readBytes(DataInputStream dis, int len) throws IOException
    {
        // Same bounded-growth reading as in IIOPOctetSequence: a large declared length fails at
        // end of stream rather than being allocated in advance.
        if (len <= dis.available()) {
            byte[] data = new byte[len];
            dis.readFully(data, 0, len);
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            dis.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }


 } /* IIOPString */

package com.brabelia.sequelink.net;

import com.brabelia.sequelink.util.OutputStreamOnByteArray;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class for Formatting Content in Octet Sequence format
 *
 */


public final class IIOPOctetSequence {

    private byte[] octetSequence;
    private byte[] iiopOctetSequence;
    private static final byte[] ALIGNMENT = {(byte)0};


//-----The parameterized contructor creates an IIOPOctetSequence from byte[]
    IIOPOctetSequence(byte[] octetSequence,
                      boolean bigEndian) throws NetworkException{

        this.octetSequence = octetSequence;
        encodeOctetSequence(bigEndian);
    }

//-----The parameterized contructor creates an byte[] from IIOPOctetSequence
    IIOPOctetSequence(DataInputStream dis,
                      boolean bigEndian) throws NetworkException{

        decodeOctetSequence(dis,bigEndian);
    }


//-----This method returns the IIOPOctetSequence
    public byte[] getIIOPOctetSequence(){ return iiopOctetSequence;}

//-----This method returns the java byte byte[]
    public byte[] getOctetSequence(){return octetSequence;}


//-----This method calculated the length for an IIOPOctetSequence.
    public static int getLengthIIOPOctetSequence(byte[] octetSequence){
        return lengthOctetSequence(octetSequence.length);
    }

//-----This method calculated the octet sequence alignment
    private static int alignmentLengthOctetSequence(int octetLength) {
        // Always adds 1 to 4 bytes, even when the length is already a multiple of 4. Example: 8
        // gives 4, 5 gives 3.
        return (((octetLength/ 4) + 1) * 4) - octetLength;
    }

//-----This method calculated the length for an IIOPOctetSequence.
    private static int lengthOctetSequence(int octetLength) {
        // Example: a 5-byte sequence takes 4 + 5 + 3 = 12 bytes.
        return (4 + octetLength + alignmentLengthOctetSequence(octetLength));
    }


//-----This method formats the Request Object Octet Sequence
    private void encodeOctetSequence(boolean bigEndian) throws NetworkException
    {
        int msgLen = octetSequence.length;
        int netMsgLen = NetByteOrder.htonl(msgLen, bigEndian);
        int sequenceLen = lengthOctetSequence(msgLen);
        int alignmentLen = alignmentLengthOctetSequence(msgLen);

        // Create the ObjectKey from the byte array the user supplied
        iiopOctetSequence = new byte[sequenceLen];
        OutputStreamOnByteArray baos = new OutputStreamOnByteArray(iiopOctetSequence);
        DataOutputStream dos = new DataOutputStream(baos);
        try{
            dos.writeInt(netMsgLen);
            baos.write(octetSequence,0,msgLen);
            for (int i=0; i < alignmentLen; i++)
                baos.write(ALIGNMENT,0,1);
            } catch (IOException ioe){
                throw IIOP.getException(7531, ioe.getMessage());
        }
    }

//-----This method parses the Reply Header Octet Sequence to get IIOPObjectKey
    private void decodeOctetSequence(DataInputStream dis,boolean bigEndian) throws NetworkException
    {
        int netMsgLen,msgLen;
        int alignmentLen;

        try{
            // Get Length of Octet Sequence.
            netMsgLen = dis.readInt();
            msgLen = NetByteOrder.htonl( netMsgLen, bigEndian );
            // Set up the ByteArray for the ObjectKey with the size specified
            if (msgLen < 0)
                throw new IOException("Invalid octet sequence length " + msgLen);
            alignmentLen = alignmentLengthOctetSequence(msgLen);
            // Read off the input buffer the Object Key
            octetSequence = readBytes(dis, msgLen);
            // The return value of skipBytes is ignored, so a short skip at end of stream goes
            // unnoticed.
            dis.skipBytes(alignmentLen);
        } catch (IOException ioe){
            throw IIOP.getException(7531, ioe.getMessage());
        }
    }

//-----Reads len bytes, growing the buffer only as data actually arrives
    private static byte[] readBytes(DataInputStream dis, int len) throws IOException
    {
        // Allocates the full length at once only when that many bytes are already available.
        // Otherwise reads in 8 KB chunks, so a huge declared length fails at end of stream instead
        // of allocating the whole size up front.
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


 } /* IIOPOctetSequence */

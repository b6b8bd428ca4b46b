/*
 * Reads the body of an exception reply from a stream and turns it into an IIOPReply. The body is
 * read in a fixed order: the exception ID string, then one int packing vmcid and vendor exception,
 * then the completion status. The byte order comes from the header already parsed into the given
 * IIOP. All decoding runs in the constructor, so getIIOPReply is ready as soon as the decoder
 * exists.
 */
package com.brabelia.sequelink.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class to Decode the Reply Body.
 *
 */


public class IIOPReplyDecoder {

    IIOPReply iiopReply;
    DataInputStream dis;
    IIOPReplyDecoder(InputStream is, IIOP iiop) throws NetworkException {

        dis = new DataInputStream(is);
        decodeReplyBody(iiop);
    }

    IIOPReply getIIOPReply() { return iiopReply; }

    private void decodeReplyBody(IIOP iiop) throws NetworkException {
      IIOPString iiopExceptionIdBytes;
      int netVmcidVendorException, vmcidVendorException, vendorException, vmcid;

      int netCompletionStatus, completionStatus;

      boolean bigEndian = iiop.isBigEndian();

      iiopExceptionIdBytes = new IIOPString(dis, bigEndian);
      try {
         netVmcidVendorException = dis.readInt();
      } catch (IOException ioe) {
         throw IIOP.getException(7531, ioe.getMessage());
      }
      // readInt always reads big-endian, and ntohl swaps the bytes when the header says
      // little-endian.
      vmcidVendorException = NetByteOrder.ntohl(netVmcidVendorException,bigEndian);
      // upper bits hold the vmcid, the low 12 bits the vendor exception
      vmcid = (vmcidVendorException & ~0xfff);
      vendorException = (vmcidVendorException & 0xfff);

     try {
         netCompletionStatus = dis.readInt();
     } catch (IOException ioe) {
         throw IIOP.getException(7531, ioe.getMessage());
     }
     completionStatus = NetByteOrder.ntohl(netCompletionStatus, bigEndian );
     String exceptionID = new String( iiopExceptionIdBytes.getJavaString() );
     // Request ID, data length, reply status, fragment and byte order come from the header IIOP;
     // only the exception fields come from this body.
     iiopReply = new IIOPReply(iiop,vmcid,vendorException,completionStatus,exceptionID);
    }

  }

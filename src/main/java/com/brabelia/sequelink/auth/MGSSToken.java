/*
 * Holds one authentication token as a byte array, stored by reference, and writes or reads it as a
 * single SSP binary value.
 */
package com.brabelia.sequelink.auth;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

public class MGSSToken {
   private byte[] byteArray;

   public MGSSToken() {}

   public MGSSToken(byte[] bytes) {
      byteArray = bytes;
   }

   public byte[] getBytes() throws MGSSException {
      return byteArray;
   }

   public void streamToken(SspOutputStream ostr) throws IOException,
      UtilException {
      ostr.writeSSPBinaryType(byteArray);
   }

   public void unstreamToken(SspInputStream istr) throws IOException,
         UtilException {
      // Replaces any bytes held before, so one instance can be reused for each incoming token.
      byteArray = istr.readSSPBinaryType();
   }

}

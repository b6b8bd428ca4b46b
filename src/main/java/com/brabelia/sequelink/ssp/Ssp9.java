/*
 * Extends the version 8 protocol by swapping the logon, XA logon and three LOB read codecs for
 * their version 9 classes, and adds factories for LOB writes and truncation. Everything else,
 * including parameter describe and savepoints, comes from Ssp8.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.net.Session;
import com.brabelia.slutil.UtilTransliterator;

import java.sql.SQLException;

public class Ssp9 extends Ssp8 {
   
   Ssp9(Session netSession, String encoding, int version, UtilTransliterator asciiXlit) throws SQLException{
      super(netSession, encoding, version, asciiXlit);
   }

   public int getSspVersion(){
      return 9;
   }

   /**
    * The declared return types stay those of Ssp8, so callers need no change while receiving the
    * version 9 codec.
    */
   public CodecLogon getCodecLogon(AttribList attributes, SspContext context) {
      return new CodecLogon9(attributes, context);
   }

   public CodecLogonForXa getCodecLogonForXa(AttribList attributes, SspContext context) {
      return new CodecLogonForXa9(attributes, context);
   }

   public CodecGetLobLength getCodecGetLobLength(SspContext context, SspLob lob) {
      return new CodecGetLobLength9(context, lob);
   }

   public CodecGetLobData getCodecGetLobData(SspContext context, SspLob lob, byte[] buffer, int bufOffset, long sourceOffset, int length) {
      return new CodecGetLobData9(context, lob, buffer, bufOffset,  sourceOffset, length);
   }

   public CodecGetLobPosition getCodecGetLobPosition(SspContext context, SspLob lob, byte[] pattern, long startPosition) {
      return new CodecGetLobPosition9(context, lob, pattern, startPosition);
   }

   /**
    * Declared only from this class on, so code that holds an Ssp8 reference cannot reach LOB write
    * or truncate without a cast.
    */
   public CodecSetLobData getCodecSetLobData(SspContext context, SspLob lob, byte[] buffer, int bufOffset, long targetOffset, int length) {
      return new CodecSetLobData(context, lob, buffer, bufOffset,  targetOffset, length);
   }

   public CodecLobTruncate getCodecLobTruncate(SspContext context, SspLob lob, long length) {
      return new CodecLobTruncate(context, lob, length);
   }

}

/*
 * Extends the version 7 protocol with factories for savepoints, LOB reads, array execution and XA
 * logon, and makes parameter describe available instead of failing with InternalError. Session
 * handling, transliteration and all other codecs are inherited unchanged. The three savepoint
 * factories share one codec class and differ only by identifier, each passing the savepoint name
 * through.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.sequelink.net.Session;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilTransliterator;

import java.sql.SQLException;

public class Ssp8 extends Ssp7 {
   
   /**
    * Adds no state. All setup, including registration in the static list, happens in Ssp7's
    * constructor.
    */
   Ssp8(Session netSession, String encoding, int version, UtilTransliterator asciiXlit) throws SQLException{
      super(netSession, encoding, version, asciiXlit);
   }

   public int getSspVersion(){
      return 8;
   }

   /**
    * Replaces Ssp7's InternalError with real codecs. Parameter describes use identifiers 41 and
    * 42, while cursor describes use 6 and 10.
    */
   public CodecDefineDescribe getCodecDefineDescribeParam(VariableDescriptor[] vars, SspContext context) {
      return new CodecDefineDescribe(41,vars,context);
   }

   public CodecGetDescribe getCodecGetDescribeParam(VariableDescriptor[] vars, SspContext context) {
      return new CodecGetDescribe(42,vars,context);
   }

   public CodecSavepoint getCodecSetSavepoint(SspContext context, String savepointName) {
      return new CodecSavepoint(38,  savepointName, context);
   }

   public CodecSavepoint getCodecRollbackToSavepoint(SspContext context, String savepointName) {
      return new CodecSavepoint(39,  savepointName, context);
   }

   public CodecSavepoint getCodecReleaseSavepoint(SspContext context, String savepointName) {
      return new CodecSavepoint(40,  savepointName, context);
   }


   public CodecGetLobLength getCodecGetLobLength(SspContext context, SspLob lob) {
      return new CodecGetLobLength(context, lob);
   }

   public CodecGetLobData getCodecGetLobData(SspContext context, SspLob lob, byte[] buffer, int bufOffset, long sourceOffset, int length) {
      return new CodecGetLobData(context, lob, buffer, bufOffset,  sourceOffset, length);
   }

   public CodecGetLobPosition getCodecGetLobPosition(SspContext context, SspLob lob, byte[] pattern, long startPosition) {
      return new CodecGetLobPosition(context, lob, pattern, startPosition);
   }

   public CodecExecArray getCodecExecArray(SspContext context, int numParamSets, UnSyncVector inputParameters, UnSyncVector outputParameters){
      return new CodecExecArray(context, numParamSets,   inputParameters,  outputParameters);
   }

   public CodecLogonForXa getCodecLogonForXa(AttribList attributes, SspContext context) {
      return new CodecLogonForXa(attributes, context);
   }
}

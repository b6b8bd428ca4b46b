/*
 * Ties one network session to a set of request-codec factories and to a cache of string
 * transliterators keyed by encoding name. Callers ask for a codec object per request. Most
 * factories only pick a fixed request identifier and pass the context through, and the simplest
 * requests all go through getCodec. The cache holds an "ASCII" entry and a "" alias for the
 * current default, and setDefaultTransliterator copies that default into the input and output
 * streams. Workaround ids set for the client and server sides are reconciled by
 * applyTransliterationWorkarounds, which rebuilds the cached transliterators only when both ids
 * are set and differ.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.auth.MGSSHandle;
import com.brabelia.sequelink.auth.MGSSToken;
import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.sequelink.net.NetworkException;
import com.brabelia.sequelink.net.Session;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.CursorVariables;
import com.brabelia.sequelink.variables.StreamVariable;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Ssp7 extends Ssp {
   private int serverVersion;
   private Session netSession;
   private SspInputStream    sis;
   private SspOutputStream   sos;
   private UtilTransliterator transliterator;
   private UtilTransliterator asciiTransliterator;
   /**
    * Maps an encoding name to its transliterator. Besides real encodings it holds "ASCII" and the
    * "" key, which aliases the current default, so a lookup by "" returns the default.
    */
   private HashMap transliteratorCache;
   /**
    * Workaround ids for the two sides, where 0 means none. getTransliterator passes both to each
    * transliterator it builds, and applyTransliterationWorkarounds may reset them to 0.
    */
   private int transliterationWorkaroundClient;
   private int transliterationWorkaroundServer;

   //Keeps a reference to every open instance so that it is not garbage collected before close()
   private static Vector preventGarbageCollection=new Vector();
  
   /**
    * The ASCII transliterator is cached under "ASCII" and becomes the default when encoding is
    * "ASCII". Any other encoding gets its own transliterator, built here without workaround ids. A
    * failure to build it is reported as SQL error 7452 carrying the library message.
    */
   Ssp7(Session session, String encoding, int version, UtilTransliterator asciiXlit) throws SQLException {
      this.netSession = session;
      serverVersion = version;
      transliteratorCache = new HashMap();
      asciiTransliterator = asciiXlit;
      transliteratorCache.put("ASCII", asciiXlit);   
      UtilTransliterator xlit;
      if (!"ASCII".equals(encoding)) {
         try {
            xlit = UtilTransliterator.GetNewTransliterator(encoding);
         } catch (UtilException exc) {
            SQLException sqle = Message.Gen.getSqlException(7452);
            Message.Gen.addMessageToSQLException(sqle, exc.getMessage());
            throw sqle;
         }
         transliteratorCache.put(encoding, xlit);
      } else {
         xlit = asciiXlit;
      }
      // The streams must exist before setDefaultTransliterator runs, because it pushes the default
      // into both of them. Moving these lines after that call would fail with a
      // NullPointerException.
      sis = SspStreamFactory.GetInputStream();
      sos = SspStreamFactory.GetOutputStream();
      this.setDefaultTransliterator(xlit);
      // Only close() removes this registration, so an instance that is never closed stays in the
      // static list.
      preventGarbageCollection.addElement(this);
   }

   /**
    * Subclasses override this, and getChain passes the result on, so a Chain built from an Ssp8 or
    * Ssp9 receives 8 or 9.
    */
   public int getSspVersion() {
      return 7;
   }

   public int getServerVersion() {
      return serverVersion;
   }

   /**
    * Removal from the static list comes first, and any error there is swallowed so the session is
    * still detached. Only a NetworkException from detach reaches the caller, converted to an
    * SQLException.
    */
   public void close() throws SQLException {
      try {
         preventGarbageCollection.removeElement(this);    
      } catch (Throwable exc) {
         // ignored
      }
      
      try {
         netSession.detach();
      } catch (NetworkException exc) {
         throw exc.toSqlException();
      }
   }

   public Session getNetworkSession() {
      return netSession;
   }

   public SspInputStream getSspInputStream() {
      return sis;
   }

   public SspOutputStream getSspOutputStream() {
      return sos;
   }

   /**
    * Decided by the network session's cancel option, not by the protocol version.
    */
   public boolean supportsCancel() {
      return netSession.getCancelOption();
   }

   /**
    * Any NetworkException from the session is dropped, so a failed cancel returns normally and
    * looks the same to the caller as a successful one.
    */
   public void cancel() throws SQLException {
      try {
         netSession.cancel();
      } catch (NetworkException exc) {
         // cancel failures are ignored
      }
   }

   public Chain getChain() {
      return new Chain(this,this.getSspVersion());
   }

   public CodecAdmin getCodecAdmin(SspContext context, UnSyncVector adminVerbs) {
      return new CodecAdmin(context, adminVerbs);
   }

   public CodecAssociate getCodecAssociate(String procName, SspContext context) {
      return new CodecAssociate(procName, context);
   }

   /**
    * Close, close-cursor, commit, logoff and rollback differ only in the identifier handed to
    * getCodec, so overriding getCodec changes how all five are built.
    */
   public CodecChainedPacket getCodecClose(SspContext context ) { 
      return getCodec(3, context);
   }

   public CodecChainedPacket getCodecCloseCursor(SspContext context) {
      return getCodec(4, context);
   }

   public CodecChainedPacket getCodecCommit(SspContext context) {
     return getCodec(5, context);
   }
  
   public CodecDefineDescribe getCodecDefineDescribeCursor(VariableDescriptor[] vars, SspContext context) {
      return new CodecDefineDescribe(6, vars, context);
   }

   /**
    * Parameter describe is not available at this level and fails with an InternalError naming the
    * runtime class. Ssp8 overrides both parameter-describe factories.
    */
   public CodecDefineDescribe getCodecDefineDescribeParam(VariableDescriptor[] vars, SspContext context) {
      throw new InternalError(this.getClass().getName()+" getCodecDefineDescribeParam");
   }

   public CodecExec getCodecExec(SspContext context, UnSyncVector inputParameters, UnSyncVector outputParameters) {
      return new CodecExec(context, inputParameters, outputParameters);
   }

   public CodecExecDirect getCodecExecDirect(String sql, SspContext context, UnSyncVector inputParameters, UnSyncVector outputParameters) {
      return new CodecExecDirect(sql,context,inputParameters,outputParameters);
   }

   public CodecExecRsn getCodecExecRsn(SspContext context, int rowset, UnSyncVector inputParameters, UnSyncVector outputParameters) {
      return new CodecExecRsn(context, rowset, inputParameters, outputParameters);
   }

   public CodecExtendedDefine getCodecExtendedDefine(UnSyncVector colDefnVector, SspContext context) {
      return new CodecExtendedDefine(colDefnVector,context);
   }

   public CodecFetch getCodecFetch(int fetchNum, CursorVariables bindInfo, 
                                      UnSyncVector outputParameters, SspContext context) {
      return new CodecFetch(fetchNum,bindInfo,outputParameters,context);
   }

   public CodecFreeVariables getCodecFreeVariables(int target, SspContext context) {
      return new CodecFreeVariables(target, context);
   }

   public CodecGetDescribe getCodecGetDescribeCursor(VariableDescriptor[] vars, SspContext context) {
      return new CodecGetDescribe(10,vars,context);
   }

   public CodecGetDescribe getCodecGetDescribeParam(VariableDescriptor[] vars, SspContext context) {
      throw new InternalError(this.getClass().getName()+" getCodecGetDescribeParam");
   }

   public CodecGetSettings getCodecGetSettings(GetSetting[] settings, SspContext context) {
      return new CodecGetSettings(settings,context);
   }

   public CodecChainedPacket getCodecLogoff(SspContext context) {
      return getCodec(13,context);
   }

   public CodecLogon getCodecLogon(AttribList attributes, SspContext context) {
      return new CodecLogon(attributes, context);
   }

   public CodecNextResult getCodecNextResult(SspContext context, UnSyncVector outputParameters) {
      return new CodecNextResult(context, outputParameters);
   }

   public CodecNImmediate getCodecNImmediate(UnSyncVector list, SspContext context) {
      return new CodecNImmediate(list, context);
   }

   public CodecOpen getCodecOpen(int sesRefNum, SspContext context) {
      return new CodecOpen(sesRefNum, context);
   }

   public CodecPartialBind getCodecPartialBind(StreamVariable var, SspContext context) {
      return new CodecPartialBind(var, context);
   }

   public CodecPartialFetch getCodecPartialFetch(StreamVariable var, SspContext context) {
      return new CodecPartialFetch(var, context);
   }

   public CodecChainedPacket getCodecRollback(SspContext context) {
      return getCodec(20,context);

   }
   public CodecChainedPacket getCodecSetGetSettings(SetGetSetting[] settings, SspContext context) {
      return new CodecSetGetSettings(settings,context);

   }

   public CodecChainedPacket getCodecSetSettings(SetSetting[] settings, SspContext context) {
      return new CodecSetSettings(settings,context);
   }

   /**
    * All XA requests reuse a few codec classes that are told apart by identifier. Prepare,
    * rollback and forget take no flags and send 0.
    */
   public CodecXaXainfo getCodecXaOpen(SspContext context) {
      return new CodecXaXainfo(21, context);
   }

   public CodecXaXainfo getCodecXaClose(SspContext context) {
      return new CodecXaXainfo(22, context);
   }

   public CodecXaXid getCodecXaStart(SspContext context, SlXid xid, int flags) {
      return new CodecXaXid(23, context, xid, flags);
   }

   public CodecXaXid getCodecXaEnd(SspContext context, SlXid xid, int flags) {
      return new CodecXaXid(27, context, xid, flags);
   }

   public CodecXaXid getCodecXaPrepare(SspContext context, SlXid xid) {
      return new CodecXaXid(24, context, xid, 0);
   }

   public CodecXaXid getCodecXaCommit(SspContext context, SlXid xid, int flags) {
      return new CodecXaXid(25, context, xid, flags);
   }

   public CodecXaXid getCodecXaRollback(SspContext context, SlXid xid) {
      return new CodecXaXid(26, context, xid, 0);
   }

   public CodecXaXid getCodecXaForget(SspContext context, SlXid xid) {
      return new CodecXaXid(29, context, xid, 0);
   }

   public CodecXaRecover getCodecXaRecover(SspContext context, int flags) {
      return new CodecXaRecover(28, context, flags);
   }

   public CodecAuthenticate getCodecAuthenticate(SspContext context, MGSSHandle handle, MGSSToken token, int majorReturnCode) {
      return new CodecAuthenticate(context, handle, token, majorReturnCode);
   }

   public UtilTransliterator getDefaultTransliterator() { return transliterator; }

   public UtilTransliterator getAsciiTransliterator() { return asciiTransliterator; }

   /**
    * Checks the cache first, so each encoding is built once per instance until
    * applyTransliterationWorkarounds rebuilds the cache. Passing "" returns the current default,
    * and "ASCII" returns the shared ASCII transliterator.
    */
   public UtilTransliterator getTransliterator(String encoding) throws SQLException {
      UtilTransliterator xlit = (UtilTransliterator)transliteratorCache.get(encoding);
      if (xlit==null) {
         try {
            // New entries take the workaround ids in effect at this moment. Changing the ids later
            // does not touch entries already cached until applyTransliterationWorkarounds runs.
            xlit = UtilTransliterator.GetNewTransliterator(encoding ,transliterationWorkaroundClient,transliterationWorkaroundServer);
         } catch (UtilException exc) {
            SQLException sqle = Message.Gen.getSqlException(7452);
            Message.Gen.addMessageToSQLException(sqle, exc.getMessage());
            throw sqle;
         }
         transliteratorCache.put(encoding, xlit);      
      }     
      return xlit;
   }

   /**
    * Reads the ids set through the two setters, so both should be set before this call. If either
    * side is 0, or both are equal, both are reset to 0 and nothing is rebuilt. For example, client
    * 3 and server 3 become 0 and 0. Only distinct non-zero ids, such as client 2 and server 5,
    * lead to the cache being rebuilt with those ids.
    */
   public void applyTransliterationWorkarounds() throws SQLException {
      if (this.transliterationWorkaroundClient==0) {
         this.transliterationWorkaroundServer=0;
         return;
      }
      if (this.transliterationWorkaroundServer==0) {
         this.transliterationWorkaroundClient=0;
         return;
      }
      if (this.transliterationWorkaroundClient==this.transliterationWorkaroundServer){
         this.transliterationWorkaroundClient=0;
         this.transliterationWorkaroundServer=0;
         return;
      }

      // A fresh map is filled while the old one is iterated, so the loop never changes the map it
      // walks. setDefaultTransliterator below writes only into the new map.
      HashMap oldCache = transliteratorCache;
      transliteratorCache = new HashMap();
      Iterator iterator = oldCache.keySet().iterator();
      while (iterator.hasNext()) {
         String encoding = (String)iterator.next();
         UtilTransliterator oldXlit=(UtilTransliterator)oldCache.get(encoding);
         UtilTransliterator newXlit=null;
         // The ASCII instance is kept as it is. The "" alias is skipped because
         // setDefaultTransliterator re-creates it when the loop reaches the entry that holds the
         // default.
         if (encoding.equals("ASCII")) {
            newXlit = oldXlit; //the ASCII transliterator is reused as is
         } else if (encoding.equals("")) {
            continue; //skip this one
         } else {
            try {
               newXlit = UtilTransliterator.GetNewTransliterator(encoding ,transliterationWorkaroundClient,transliterationWorkaroundServer);
            } catch (UtilException exc) {
               SQLException sqle = Message.Gen.getSqlException(7452);
               Message.Gen.addMessageToSQLException(sqle, exc.getMessage());
               throw sqle;               
            }
         }
         transliteratorCache.put(encoding,newXlit);
         // Identity match on the old default moves the default, its "" alias and the streams to
         // the rebuilt instance.
         if (oldXlit==transliterator) {
            setDefaultTransliterator(newXlit);
         }         
      }
   }

   /**
    * Encodes with the current default transliterator. An encoding error becomes SQL error 7452
    * with the library message, and a NullPointerException during encoding becomes SQL error 7398
    * with no added message.
    */
   public byte[] transliterate(String str) throws SQLException {
      try {
         return this.transliterator.encode(str);
      } catch (UtilException exc) {
         SQLException sqle = Message.Gen.getSqlException(7452);
         Message.Gen.addMessageToSQLException(sqle, exc.getMessage());
         throw sqle;
      } catch (NullPointerException exc) {
         throw Message.Gen.getSqlException(7398);
      }
   }

   /**
    * Setting an id by itself changes nothing already cached, so call
    * applyTransliterationWorkarounds afterwards to rebuild.
    */
   public void setTransliterationWorkaroundServer(int workaroundId) { this.transliterationWorkaroundServer=workaroundId; }

   public void setTransliterationWorkaroundClient(int workaroundId) { this.transliterationWorkaroundClient=workaroundId; }

   //################ protected methods #######################################

   protected CodecChainedPacket getCodec(int identifier, SspContext context) {
      // Shared builder for requests that need only an identifier and a context. It is protected so
      // a subclass can return a different chained-packet codec for all of them.
      return new CodecChainedPacket(identifier,context);
   }
   
   //################ package methods #########################################

   void setDefaultTransliterator(UtilTransliterator xlit)
   {
      // The "" key is replaced so that lookups by "" follow the new default. Both streams receive
      // the same instance, so encoding done in the streams agrees with transliterate(). sis and
      // sos must already be set when this runs.
      transliteratorCache.remove("");
      this.transliterator = xlit;
      transliteratorCache.put("",xlit);
      sis.setTransliterator(xlit);
      sos.setTransliterator(xlit);
   }



}

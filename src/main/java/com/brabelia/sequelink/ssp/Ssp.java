/*
 * Connect runs the opening exchange with the server and returns the handler for the protocol
 * version agreed there. The rest is the per-version factory surface the driver asks for codecs,
 * streams and transliterators. Connect writes a counted attribute list into the session's output
 * stream, then attaches the session so the list is sent and the accept stream comes back. It reads
 * the server's answers, switches on encryption if asked, and picks Ssp7, Ssp8 or Ssp9 by the
 * returned version. The methods with bodies at the end are the defaults for codecs a version
 * lacks.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.auth.MGSSHandle;
import com.brabelia.sequelink.auth.MGSSToken;
import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.sequelink.net.NetInputStream;
import com.brabelia.sequelink.net.NetOutputStream;
import com.brabelia.sequelink.net.NetworkException;
import com.brabelia.sequelink.net.Session;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.CursorVariables;
import com.brabelia.sequelink.variables.StreamVariable;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The protocol handler of one connection: it hands out the codecs of the SSP version the server
 * speaks. Codecs that only SSP 8 or 9 know throw InternalError here, as Ssp7 does for describe-param.
 */
public abstract class Ssp {

   /*
    * Attributes of the connect exchange. The connect user data is a FullInt32 count followed by
    * attributes {FullInt32 id, FullInt32 length, value}: the highest SSP version the client speaks
    * and the client version. The accept user data answers with the SSP version to use, the server
    * version, the initial encoding (ASCII) and, when the server encrypts, the crypto type and key.
    */
   public static final int ATTR_SSPVERSION = 3;
   public static final int ATTR_VERSION = 6;
   public static final int ATTR_CRYPTOTYPE = 9;
   public static final int ATTR_ENCODING = 10;
   public static final int ATTR_CRYPTOKEY = 12;

   /** The version this client sends in the connect exchange. */
   public static final int CLIENT_VERSION = 0x05020000;

   /**
    * Opens the session to the server named by the attributes, agrees on the SSP version and
    * returns the protocol handler for it.
    */
   public static Ssp Connect(SspAttributes attributes) throws SQLException {
      Session session = new Session();
      UtilTransliterator ascii;
      // Stays 0 if the server sends no version attribute, which then falls through to the
      // invalid-version error below.
      int sspVersion = 0;
      int serverVersion = 0;
      int cryptoType = 0;
      byte[] cryptoKey = null;
      // ASCII is kept unless the accept carries an encoding attribute.
      String encoding = "ASCII";
      try {
         // Created before any network work; if the transliterator cannot be made, the
         // UtilException path reports message 7452.
         ascii = UtilTransliterator.GetNewTransliterator("ASCII");
         // The net attributes must be on the session before its output stream is taken and the
         // session attached.
         session.setNetAttributes(attributes);
         NetOutputStream nos = session.getNetOutputStream();
         SspOutputStream sos = SspStreamFactory.GetOutputStream();
         sos.setOutputStream(nos);
         // The count written first must equal the number of attributes encoded after it, here two.
         sos.writeSSPFullInt32(2);
         // Offers 9 as the highest SSP version this client speaks, which is also the newest
         // handler chosen below.
         new IntAttribute(ATTR_SSPVERSION, 9).encode(sos);
         new IntAttribute(ATTR_VERSION, CLIENT_VERSION).encode(sos);
         // attach sends what was written and returns the stream of the accept, so the attributes
         // must be fully written before this call.
         NetInputStream nis = session.attach(nos);
         try {
            SspInputStream sis = SspStreamFactory.GetInputStream();
            sis.setInputStream(nis);
            int count = sis.readSSPFullInt32();
            // A later attribute with the same id overwrites an earlier one, and ids outside the
            // switch are read and dropped.
            for (int i = 0; i < count; i++) {
               // Attributes this client does not know come back as null and are skipped.
               Attribute a = Attribute.ReadAttribute(sis);
               if (a == null) {
                  continue;
               }
               switch (a.id) {
                  case ATTR_SSPVERSION:
                     // Each cast relies on the id arriving as the attribute class shown here:
                     // integers for the versions and crypto type, ASCII for the encoding, binary
                     // for the key.
                     sspVersion = ((IntAttribute) a).data;
                     break;
                  case ATTR_VERSION:
                     serverVersion = ((IntAttribute) a).data;
                     break;
                  case ATTR_CRYPTOTYPE:
                     cryptoType = ((IntAttribute) a).data;
                     break;
                  case ATTR_ENCODING:
                     encoding = ((AsciiAttribute) a).data;
                     break;
                  case ATTR_CRYPTOKEY:
                     cryptoKey = ((BinaryAttribute) a).data;
                     break;
               }
            }
         } finally {
            // Closing in finally releases the accept stream even when reading it fails.
            nis.close();
         }
         // The accept itself is never encrypted; the requests and replies after it are.
         if (cryptoType != 0) {
            // Set only after the accept stream is closed, and only when a nonzero crypto type came
            // back; the key is passed as received, null if the server sent none.
            session.setEncryption(cryptoType, cryptoKey);
         }
      } catch (NetworkException exc) {
         // Network failures carry their own SQLException; other read errors become the generic
         // read-stream error.
         throw exc.toSqlException();
      } catch (IOException exc) {
         throw Diagnostic.ClientCoreError(Diagnostic.SQLE_READ_STREAM);
      } catch (UtilException exc) {
         // The util message is appended to message 7452 so the transliterator failure text is
         // kept.
         SQLException sqle = Message.Gen.getSqlException(7452);
         Message.Gen.addMessageToSQLException(sqle, exc.getMessage());
         throw sqle;
      }
      // For example, an answer of 8 yields Ssp8 with the session, encoding, server version and
      // ASCII transliterator gathered above; any other value, 0 included, goes on to detach.
      switch (sspVersion) {
         case 7:
            return new Ssp7(session, encoding, serverVersion, ascii);
         case 8:
            return new Ssp8(session, encoding, serverVersion, ascii);
         case 9:
            return new Ssp9(session, encoding, serverVersion, ascii);
      }
      try {
         // The session is detached before the error, so an unusable version does not leave it
         // attached.
         session.detach();
      } catch (NetworkException exc) {
         // the version error is the one reported
      }
      throw Diagnostic.ClientCoreError(Diagnostic.SQLE_INVALID_SSP_VERSION);
   }

   /**
    * The SSP version of the handler, which Connect chose from the accept.
    */
   public abstract int getSspVersion();

   public abstract int getServerVersion();

   public abstract void close() throws SQLException;

   public abstract Session getNetworkSession();

   public abstract SspInputStream getSspInputStream();

   public abstract SspOutputStream getSspOutputStream();

   public abstract void cancel() throws SQLException;

   public abstract Chain getChain();

   public abstract CodecAdmin getCodecAdmin(SspContext context, UnSyncVector adminVerbs);

   public abstract CodecAssociate getCodecAssociate(String procName, SspContext context);

   public abstract CodecChainedPacket getCodecClose(SspContext context);

   public abstract CodecChainedPacket getCodecCloseCursor(SspContext context);

   public abstract CodecChainedPacket getCodecCommit(SspContext context);

   public abstract CodecDefineDescribe getCodecDefineDescribeCursor(VariableDescriptor[] vars, SspContext context);

   public abstract CodecDefineDescribe getCodecDefineDescribeParam(VariableDescriptor[] vars, SspContext context);

   public abstract CodecExec getCodecExec(SspContext context, UnSyncVector inputParameters, UnSyncVector outputParameters);

   public abstract CodecExecDirect getCodecExecDirect(String sql, SspContext context, UnSyncVector inputParameters, UnSyncVector outputParameters);

   public abstract CodecExecRsn getCodecExecRsn(SspContext context, int rowset, UnSyncVector inputParameters, UnSyncVector outputParameters);

   public abstract CodecExtendedDefine getCodecExtendedDefine(UnSyncVector colDefnVector, SspContext context);

   public abstract CodecFetch getCodecFetch(int fetchNum, CursorVariables bindInfo, UnSyncVector outputParameters, SspContext context);

   public abstract CodecFreeVariables getCodecFreeVariables(int target, SspContext context);

   public abstract CodecGetDescribe getCodecGetDescribeCursor(VariableDescriptor[] vars, SspContext context);

   public abstract CodecGetDescribe getCodecGetDescribeParam(VariableDescriptor[] vars, SspContext context);

   public abstract CodecGetSettings getCodecGetSettings(GetSetting[] settings, SspContext context);

   public abstract CodecChainedPacket getCodecLogoff(SspContext context);

   public abstract CodecLogon getCodecLogon(AttribList attributes, SspContext context);

   public abstract CodecNextResult getCodecNextResult(SspContext context, UnSyncVector outputParameters);

   public abstract CodecNImmediate getCodecNImmediate(UnSyncVector list, SspContext context);

   public abstract CodecOpen getCodecOpen(int sesRefNum, SspContext context);

   public abstract CodecPartialBind getCodecPartialBind(StreamVariable var, SspContext context);

   public abstract CodecPartialFetch getCodecPartialFetch(StreamVariable var, SspContext context);

   public abstract CodecChainedPacket getCodecRollback(SspContext context);

   public abstract CodecChainedPacket getCodecSetSettings(SetSetting[] settings, SspContext context);

   public abstract CodecXaXainfo getCodecXaOpen(SspContext context);

   public abstract CodecXaXainfo getCodecXaClose(SspContext context);

   public abstract CodecXaXid getCodecXaStart(SspContext context, SlXid xid, int flags);

   public abstract CodecXaXid getCodecXaEnd(SspContext context, SlXid xid, int flags);

   public abstract CodecXaXid getCodecXaPrepare(SspContext context, SlXid xid);

   public abstract CodecXaXid getCodecXaCommit(SspContext context, SlXid xid, int flags);

   public abstract CodecXaXid getCodecXaRollback(SspContext context, SlXid xid);

   public abstract CodecXaXid getCodecXaForget(SspContext context, SlXid xid);

   public abstract CodecXaRecover getCodecXaRecover(SspContext context, int flags);

   public abstract CodecAuthenticate getCodecAuthenticate(SspContext context, MGSSHandle handle, MGSSToken token, int majorReturnCode);

   public abstract UtilTransliterator getAsciiTransliterator();

   public abstract UtilTransliterator getTransliterator(String encoding) throws SQLException;

   public abstract byte[] transliterate(String str) throws SQLException;

   /**
    * Package-private, so only classes in the ssp package can replace the default transliterator.
    */
   abstract void setDefaultTransliterator(UtilTransliterator xlit);

   //################ SSP 8 and 9 codecs ######################################

   public CodecSavepoint getCodecSetSavepoint(SspContext context, String savepointName) {
      // The base handler throws InternalError naming the runtime class and method, for example the
      // Ssp7 class name followed by getCodecSetSavepoint; as an Error, it passes through catch
      // blocks for SQLException.
      throw new InternalError(this.getClass().getName()+" getCodecSetSavepoint");
   }

   public CodecSavepoint getCodecRollbackToSavepoint(SspContext context, String savepointName) {
      throw new InternalError(this.getClass().getName()+" getCodecRollbackToSavepoint");
   }

   public CodecSavepoint getCodecReleaseSavepoint(SspContext context, String savepointName) {
      throw new InternalError(this.getClass().getName()+" getCodecReleaseSavepoint");
   }

   /**
    * Only a subclass that overrides these returns a LOB codec; otherwise the call fails with
    * InternalError.
    */
   public CodecGetLobLength getCodecGetLobLength(SspContext context, SspLob lob) {
      throw new InternalError(this.getClass().getName()+" getCodecGetLobLength");
   }

   public CodecGetLobData getCodecGetLobData(SspContext context, SspLob lob, byte[] buffer, int bufOffset, long sourceOffset, int length) {
      throw new InternalError(this.getClass().getName()+" getCodecGetLobData");
   }

   public CodecGetLobPosition getCodecGetLobPosition(SspContext context, SspLob lob, byte[] pattern, long startPosition) {
      throw new InternalError(this.getClass().getName()+" getCodecGetLobPosition");
   }

   /**
    * Array execution of numParamSets parameter sets also falls back to InternalError unless
    * overridden.
    */
   public CodecExecArray getCodecExecArray(SspContext context, int numParamSets, UnSyncVector inputParameters, UnSyncVector outputParameters) {
      throw new InternalError(this.getClass().getName()+" getCodecExecArray");
   }

   /**
    * The XA logon variant is likewise absent from the base handler.
    */
   public CodecLogonForXa getCodecLogonForXa(AttribList attributes, SspContext context) {
      throw new InternalError(this.getClass().getName()+" getCodecLogonForXa");
   }

   public CodecSetLobData getCodecSetLobData(SspContext context, SspLob lob, byte[] buffer, int bufOffset, long targetOffset, int length) {
      throw new InternalError(this.getClass().getName()+" getCodecSetLobData");
   }

   /**
    * Truncation is the last default; each of these defaults fails the same way, so a caller must
    * ask for the codec only from a handler that overrides it.
    */
   public CodecLobTruncate getCodecLobTruncate(SspContext context, SspLob lob, long length) {
      throw new InternalError(this.getClass().getName()+" getCodecLobTruncate");
   }
}

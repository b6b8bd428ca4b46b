/*
 * Drives one SequeLink server connection over the ssp session and its codec chain. connect must
 * run first: it sets ssp and chain (inherited from Context), authenticates with a token exchange,
 * logs on either plainly or for XA, and defines the cursor and parameter describe templates. Other
 * calls queue a codec on the chain and send it while holding netMutex, so concurrent users of the
 * connection do not interleave requests. Settings are written with setInfo and read through a
 * lazily created PidList, and each write drops that pid from the list.
 */
package com.brabelia.sequelink.ctxt.conn;

import com.brabelia.sequelink.SequeLinkProperties;
import com.brabelia.sequelink.auth.HostUIDProvider;
import com.brabelia.sequelink.auth.MGSSException;
import com.brabelia.sequelink.auth.MGSSFactory;
import com.brabelia.sequelink.auth.MGSSHandle;
import com.brabelia.sequelink.auth.MGSSToken;
import com.brabelia.sequelink.ctxt.Context;
import com.brabelia.sequelink.ctxt.CtxtAttributes;
import com.brabelia.sequelink.ctxt.PidList;
import com.brabelia.sequelink.describe.IntegerVariableDescriptor;
import com.brabelia.sequelink.describe.StringVariableDescriptor;
import com.brabelia.sequelink.describe.VariableDescriptor;
import com.brabelia.sequelink.ssp.AttribList;
import com.brabelia.sequelink.ssp.BinarySetSetting;
import com.brabelia.sequelink.ssp.CodecAuthenticate;
import com.brabelia.sequelink.ssp.CodecChainedPacket;
import com.brabelia.sequelink.ssp.CodecLogonForXa;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.IntegerSetSetting;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.ssp.SetSetting;
import com.brabelia.sequelink.ssp.Ssp;
import com.brabelia.sequelink.util.SlXaException;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The connection to a SequeLink server: opens the session, authenticates, logs on and defines
 * the describe templates; statement contexts are opened on it.
 */
public class ConnectionContext extends Context {

   /** Keys of the logon attribute list. */
   public static final int LOGON_DATABASENAME = 1;
   public static final int LOGON_DBUSER = 2;
   public static final int LOGON_DBPASSWORD = 3;
   public static final int LOGON_SERVERDATASOURCE = 4;
   public static final int LOGON_APPLICATIONNAME = 5;
   public static final int LOGON_BLOCKFETCHFORUPDATE = 20;
   public static final int LOGON_SLKSTATICCURSORLONGCOLBUFFLEN = 21;
   public static final int LOGON_ALLOWPREFETCH = 22;
   public static final int LOGON_ORANUMBER0ISNUMERIC = 23;
   public static final int LOGON_MSSMAPLONGTODECIMAL = 24;

   /** Connection settings (PIDs). */
   public static final int PID_AUTOCOMMIT = 11001;
   public static final int PID_TXN_ISOLATION = 11002;
   public static final int PID_DBMS_NAME = 11101;
   public static final int PID_DBMS_VERSION = 11102;
   public static final int PID_USER_NAME = 11103;
   public static final int PID_LOB_OPTIONS = 11405;
   public static final int PID_LOB_LOCATOR_SIZE = 11406;

   /** Authentication status sent with a token: 0 when the client context is complete. */
   public static final int AUTH_COMPLETE = 0;
   public static final int AUTH_CONTINUE = 1;

   /**
    * Source of every value used in authentication and logon.
    */
   private CtxtAttributes attributes;
   /**
    * Guards the chain for every request sent after connect; getNetMutex exposes it so other
    * classes can hold the same lock.
    */
   private Object netMutex = new Object();
   private PidList pidList;
   private VariableDescriptor[] paramDescribe;
   private VariableDescriptor[] cursorDescribe;

   public ConnectionContext(CtxtAttributes attributes) {
      type = 2;
      this.attributes = attributes;
   }

   /**
    * Opens the session, authenticates and logs on; an XA connection logs on for XA (SSP 8 and 9).
    */
   public void connect(boolean xa, DiagnosticList diag) throws SQLException {
      // ssp and chain are only set here, so every other method relies on connect having run.
      ssp = Ssp.Connect(attributes);
      chain = ssp.getChain();
      try {
         authenticate(diag);
         // The logon list starts from the SDS attributes; addString skips null values, so unset
         // keys are not sent.
         AttribList logon = attributes.getSDSAttributes54(attributes.getSDSAttributes());
         addString(logon, LOGON_DATABASENAME, attributes.getDatabaseName());
         addString(logon, LOGON_DBUSER, attributes.getDBUser());
         if (attributes.getDBPassword() != null) {
            // The database password is added through the encrypted call instead of addString, and
            // only when it is set.
            logon.addStringEncrypted(LOGON_DBPASSWORD, attributes.getDBPassword());
         }
         addString(logon, LOGON_SERVERDATASOURCE, attributes.getServerDataSource());
         addString(logon, LOGON_APPLICATIONNAME, attributes.getApplicationName());
         if (xa) {
            // SSP 7 has no XA logon
            if (ssp.getSspVersion() < 8) {
               // Same error as setSavepoint gives on SSP 7, with "XA" as the feature.
               throw Message.Gen.getSqlException(7391, "XA");
            }
            CodecLogonForXa codec = ssp.getCodecLogonForXa(logon, this);
            chain.add(codec);
            chain.send(diag);
            // Only a negative XA return code fails the logon; zero or positive continues.
            if (codec.getXaRetCode() < 0) {
               throw new SlXaException("xa logon", codec.getXaRetCode());
            }
         } else {
            chain.add(ssp.getCodecLogon(logon, this));
            chain.send(diag);
         }
         // Set once logon has succeeded, so a failure while defining describes logs off through
         // deactivate, while an earlier failure only closes the session.
         isActive = true;
         chain.add(ssp.getCodecDefineDescribeCursor(getCursorDescribe(), this));
         // The cursor template is always defined; the parameter template is added only on SSP 8
         // and above, and both go out in one send.
         if (supportsDescribeParam()) {
            chain.add(ssp.getCodecDefineDescribeParam(getParamDescribe(), this));
         }
         chain.send(diag);
      } catch (SQLException e) {
         // Clears codecs left queued by the failed send before deactivate adds the logoff.
         chain.removeAllCodecs();
         if (isActive) {
            deactivate(DiagnosticList.GetADummyList());
         } else {
            ssp.close();
         }
         throw e;
      }
   }

   private static void addString(AttribList attribs, int key, String value) {
      if (value != null) {
         attribs.addString(key, value);
      }
   }

   /**
    * User and password use OSLogon(Uid,Pwd), host user and password OSLogon(Huid,Hpwd), each
    * with Npwd when a new password is given; with neither the mechanism is Anonymous.
    */
   private void authenticate(DiagnosticList diag) throws SQLException {
      Properties props = new Properties();
      String mech;
      // A new password changes the mechanism chosen below to its NEWPWD variant.
      boolean newPwd = attributes.getNewPassword() != null;
      if (newPwd) {
         props.put(HostUIDProvider.NEWPWD, attributes.getNewPassword());
      }
      if (attributes.getUser() != null) {
         props.put(HostUIDProvider.UID, attributes.getUser());
         // A missing password is sent as the empty string; the host password below is handled the
         // same way.
         props.put(HostUIDProvider.PWD, attributes.getPassword() == null ? "" : attributes.getPassword());
         mech = newPwd ? HostUIDProvider.UID_PWD_NEWPWD : HostUIDProvider.UID_PWD;
      } else if (attributes.getHUser() != null) {
         props.put(HostUIDProvider.HUID, attributes.getHUser());
         props.put(HostUIDProvider.HPWD, attributes.getHPassword() == null ? "" : attributes.getHPassword());
         mech = newPwd ? HostUIDProvider.HUID_HPWD_NEWPWD : HostUIDProvider.HUID_HPWD;
      } else {
         // A user takes precedence over a host user when both are set; with neither, Anonymous is
         // used.
         mech = "Anonymous";
      }
      try {
         MGSSHandle handle = new MGSSFactory(SequeLinkProperties.getInstance()).create(mech);
         handle.setAttribs(props);
         // The first token is built with no input token from the server.
         MGSSToken token = handle.establishClientContext(new StringBuffer(), attributes.getServerName(), null);
         // Every mechanism sends at least one token, so the server decides on Anonymous too.
         while (true) {
            CodecAuthenticate codec = ssp.getCodecAuthenticate(this, handle, token,
                  handle.isEstablished() ? AUTH_COMPLETE : AUTH_CONTINUE);
            chain.add(codec);
            chain.send(diag);
            if (handle.isEstablished()) {
               break;
            }
            // The server's reply token is fed back to produce the next token.
            token = handle.establishClientContext(new StringBuffer(), attributes.getServerName(), codec.getInputToken());
            // If the context becomes established but still yields a token, the loop sends it once
            // more with AUTH_COMPLETE and then leaves at the isEstablished check above.
            if (handle.isEstablished() && token == null) {
               break;
            }
         }
      } catch (MGSSException e) {
         // The authentication failure is reported as error 7853, with the MGSS text chained as an
         // SQLException of state 08001.
         SQLException sqle = Message.Gen.getSqlException(7853);
         sqle.setNextException(new SQLException(e.toString(), "08001"));
         throw sqle;
      }
   }

   /**
    * Logs off and closes the session.
    */
   public void deactivate(DiagnosticList diag) throws SQLException {
      if (!isActive) {
         return;
      }
      // Cleared before the logoff is sent, so a second call returns at once even if this logoff
      // fails.
      isActive = false;
      try {
         synchronized (netMutex) {
            chain.add(ssp.getCodecLogoff(this));
            chain.send(diag);
         }
      } finally {
         // The session is closed whether or not the logoff succeeds.
         ssp.close();
      }
   }

   /**
    * Sends one codec on this connection, for requests that have no method of their own (LOB, XA,
    * admin).
    */
   public void send(CodecChainedPacket codec, DiagnosticList diag) throws SQLException {
      synchronized (netMutex) {
         chain.add(codec);
         chain.send(diag);
      }
   }

   public void commit(DiagnosticList diag) throws SQLException {
      send(ssp.getCodecCommit(this), diag);
   }

   public void rollback(DiagnosticList diag) throws SQLException {
      send(ssp.getCodecRollback(this), diag);
   }

   public void setAutoCommit(boolean on, DiagnosticList diag) throws SQLException {
      // Auto-commit is sent as the integer 1 for on and 0 for off.
      setIntSetting(PID_AUTOCOMMIT, on ? 1 : 0, diag);
   }

   /**
    * Takes the native level of Utils.JdbcToNativeTxnIsolation.
    */
   public void setTxnIsolation(int nativeLevel, DiagnosticList diag) throws SQLException {
      setIntSetting(PID_TXN_ISOLATION, nativeLevel, diag);
   }

   public int getTxnIsolation(DiagnosticList diag) throws SQLException {
      return getPidList().getPidInt(PID_TXN_ISOLATION, diag);
   }

   private void setIntSetting(int pid, int value, DiagnosticList diag) throws SQLException {
      synchronized (netMutex) {
         setInfo(new SetSetting[] { new IntegerSetSetting(pid, value) }, diag);
      }
      // Dropping the pid means a later read does not return the value held before this change.
      getPidList().removePid(new Integer(pid));
   }

   public int getSesRef() {
      return reference;
   }

   public boolean supportsDescribeParam() {
      return ssp.getSspVersion() >= 8;
   }

   /**
    * Parameters are described only when asked for if WABadDescribeParam54 is set.
    */
   public boolean deferDescribeParam() {
      Integer wa = attributes.getWABadDescribeParam54();
      // Null or 0 means no deferral; any other value defers.
      return wa != null && wa.intValue() != 0;
   }

   public Object getNetMutex() {
      return netMutex;
   }

   /**
    * Bit 1: LOBs can be read; bit 4: LOBs can be written and truncated. SSP 7 has no LOBs.
    */
   public int supportsLobs(DiagnosticList diag) throws SQLException {
      // On SSP below 8 this returns 0 without asking the server.
      if (ssp.getSspVersion() < 8) {
         return 0;
      }
      return getPidList().getPidInt(PID_LOB_OPTIONS, diag);
   }

   public PidList getPidList() {
      if (pidList == null) {
         pidList = new PidList(16, this);
      }
      return pidList;
   }

   /**
    * Parameter describe row: jdbc type, type name, unsigned flag, nullable, length, scale, mode,
    * encoding.
    */
   public VariableDescriptor[] getParamDescribe() {
      if (paramDescribe == null) {
         // Built once and reused; connect sends this same array as the parameter template, with
         // the encoding column (key 8) last.
         paramDescribe = new VariableDescriptor[] {
            new IntegerVariableDescriptor(1), new StringVariableDescriptor(2, 128),
            new IntegerVariableDescriptor(3), new IntegerVariableDescriptor(4),
            new IntegerVariableDescriptor(5), new IntegerVariableDescriptor(6),
            new IntegerVariableDescriptor(7), new StringVariableDescriptor(8, 64) };
      }
      return paramDescribe;
   }

   /**
    * Cursor describe row: jdbc type, type name, unsigned flag, nullable, length, scale, column
    * name, label, table name, display size, encoding.
    */
   public VariableDescriptor[] getCursorDescribe() {
      if (cursorDescribe == null) {
         cursorDescribe = new VariableDescriptor[] {
            new IntegerVariableDescriptor(1), new StringVariableDescriptor(2, 128),
            new IntegerVariableDescriptor(3), new IntegerVariableDescriptor(4),
            new IntegerVariableDescriptor(5), new IntegerVariableDescriptor(6),
            new StringVariableDescriptor(9, 128), new StringVariableDescriptor(10, 128),
            new StringVariableDescriptor(11, 128), new IntegerVariableDescriptor(12),
            new StringVariableDescriptor(8, 64) };
      }
      return cursorDescribe;
   }

   /** Connection settings (PIDs) of the client info, the application id and the OEM id. */
   public static final int PID_CLIENT_APPLICATION_NAME = 11201;
   public static final int PID_CLIENT_HOST_NAME = 11202;
   public static final int PID_CLIENT_USER = 11203;
   public static final int PID_CLIENT_ACCOUNTING_INFO = 11204;
   public static final int PID_APPLICATION_ID = 11210;
   public static final int PID_OEM_ID = 11211;

   /**
    * Sets a string setting in the connection's encoding; null is sent as the empty string.
    */
   public void setStringSetting(int pid, String value, DiagnosticList diag) throws SQLException {
      // The value is turned into bytes by the session's transliteration; null becomes "" first.
      byte[] bytes = ssp.transliterate(value == null ? "" : value);
      synchronized (netMutex) {
         setInfo(new SetSetting[] { new BinarySetSetting(pid, bytes) }, diag);
      }
      getPidList().removePid(new Integer(pid));
   }

   /** Savepoints exist on SSP 8 and 9 only. */
   public void setSavepoint(String name, DiagnosticList diag) throws SQLException {
      // Only setSavepoint checks the SSP version; rollbackToSavepoint and releaseSavepoint send
      // their codec without this check.
      if (ssp.getSspVersion() < 8) {
         throw Message.Gen.getSqlException(7391, "savepoints");
      }
      send(ssp.getCodecSetSavepoint(this, name), diag);
   }

   public void rollbackToSavepoint(String name, DiagnosticList diag) throws SQLException {
      send(ssp.getCodecRollbackToSavepoint(this, name), diag);
   }

   public void releaseSavepoint(String name, DiagnosticList diag) throws SQLException {
      send(ssp.getCodecReleaseSavepoint(this, name), diag);
   }
}

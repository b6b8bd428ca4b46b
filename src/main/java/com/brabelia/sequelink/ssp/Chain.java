package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.net.NetInputStream;
import com.brabelia.sequelink.net.NetOutputStream;
import com.brabelia.sequelink.net.NetworkException;
import com.brabelia.sequelink.net.Session;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Batches codecs into one request, sends it and matches the reply codecs back in the same order.
 */
public class Chain {
  //--------------------------------------------------------
  // Package Members
  //--------------------------------------------------------  
  UnSyncVector codecs = new UnSyncVector();
  DiagnosticList diagnosticList;
  //
  //-----------------------------------------------------------------------
  // Private Members
  //-----------------------------------------------------------------------
  private static final boolean ERROR = true;
  private static final boolean WARNING = false;
  private boolean pendingRequest;

  int version;
  int sspError;
  Session netSession;
  Ssp ssp;
  SspOutputStream sos;
  SspInputStream sis;
  
  //
  //   Constructors
  //
  Chain(Ssp ssp, int version) {
    super();
    this.netSession = ssp.getNetworkSession();
    this.sis = ssp.getSspInputStream();
    this.sos = ssp.getSspOutputStream();
    this.ssp = ssp;
    this.version = version;
  }

  //
  //   Public Methods
  //
  //
  //   add - adds a Codec to the chain
  //
  public final void add(CodecChainedPacket c) {
    codecs.addElement(c);
  }
  //
  //   removeAllCodecs - removes all Codecs from the chain
  //
  public final void removeAllCodecs() {
    codecs.removeAllElements();
  }
  
  //
  //   flush - sends the chain if it holds any codecs
  //
  public final void flush(DiagnosticList d) throws SQLException {
    if (!codecs.isEmpty()) {
      send(d);
    }
  }

  //
  //   send - send the request and receive the reply
  //
  public void send(DiagnosticList d) throws SQLException {
  	// After encodeAndSend, receiveAndDecode or discardPending must run before another send.
  	if (pendingRequest) {
  		//
  		//   A previous request has not got a response yet
  		//
  		throw new SQLException("Connection is busy processing data");
  	}
    diagnosticList = d;
    // Tells an IOException while sending (7364) apart from one while receiving the reply (7365).
    boolean requestSended = false;
    NetInputStream nis = null;
    try {
      //
      //   acquire an NetOutputStream
      //
      NetOutputStream nos = netSession.getNetOutputStream();
      //
      //   stream it to the SspOutputStream
      //
      sos.setOutputStream(nos);
      //
      //   encode and send the codec chain
      //
      encode();
      netSession.request(nos);
      requestSended = true;
      //
      //   receive the data from network
      //
      nis = netSession.reply();
      sis.setInputStream(nis);
      decode();
    }
    catch (IOException ioe) {
      if (requestSended) {
        //
        //   Error Receiving Reply
        //
        throw Diagnostic.ClientCoreError(Diagnostic.SQLE_READ_STREAM);
      }
      else {
        //
        //   Error Sending Message
        //
        throw Diagnostic.ClientCoreError(Diagnostic.SQLE_WRITE_STREAM);
      }
    }
    catch (NetworkException re) {
      throw re.toSqlException();
    }
    catch (UtilException se) {
      SQLException s = Message.Gen.getSqlException(7452);
      Message.Gen.addMessageToSQLException(s, se.getMessage());
      throw s;
    }
    finally {
      //
      //   clear the codecs
      //
      codecs.removeAllElements();
      //
      //   close the InputStream if open
      //
      if (nis != null) {
        nis.close();
      }
    }
  }
  
  /**
   * Send half of a split exchange; pendingRequest is set only after the request went out without
   * error.
   */
  public void encodeAndSend(DiagnosticList d) throws SQLException {
    diagnosticList = d;
    try {
      //
      //   acquire an NetOutputStream
      //
      NetOutputStream nos = netSession.getNetOutputStream();
      //
      //   stream it to the SspOutputStream
      //
      sos.setOutputStream(nos);
      //
      //   encode and send the codec chain
      //
      encode();
      netSession.request(nos);
      pendingRequest = true;
    }
    catch (IOException ioe) {
      //
      //   Error Sending Message
      //
      throw Diagnostic.ClientCoreError(Diagnostic.SQLE_WRITE_STREAM);
    }
    catch (NetworkException re) {
      throw re.toSqlException();
    }
    catch (UtilException se) {
      SQLException s = Message.Gen.getSqlException(7452);
      Message.Gen.addMessageToSQLException(s, se.getMessage());
      throw s;
    }
  }
  
  /**
   * pendingRequest is cleared in finally so a failed receive does not leave the chain busy.
   */
  public void receiveAndDecode(DiagnosticList d) throws SQLException {
    diagnosticList = d;
    NetInputStream nis = null;
    try {
      //
      //   receive the data from network
      //
      nis = netSession.reply();
      sis.setInputStream(nis);
      decode();
    }
    catch (IOException ioe) {
      throw Diagnostic.ClientCoreError(Diagnostic.SQLE_READ_STREAM);
    }
    catch (NetworkException re) {
      throw re.toSqlException();
    }
    catch (UtilException se) {
      SQLException s = Message.Gen.getSqlException(7452);
      Message.Gen.addMessageToSQLException(s, se.getMessage());
      throw s;
    }
    finally {
      //
      //   clear the codecs
      //
      codecs.removeAllElements();
      //
      //   close the InputStream if open
      //
      if (nis != null) {
        nis.close();
      }
      pendingRequest = false;
    }
  }
  
  /**
   * Reads and drops a pending reply so the session can be reused.
   */
  public void discardPending() {
    NetInputStream nis = null;
    try {
      //
      //   receive the data from network and drop it
      //
      nis = netSession.reply();
    }
    catch (NetworkException re) {
      // nothing to discard
    }
    finally {
      //
      //   close the InputStream if open
      //
      if (nis != null) {
        nis.close();
      }
      pendingRequest = false;
    }  	
  }

  /**
   * True only when the last queued codec is a CodecFreeVariables of this kind.
   */
  public boolean isLastCodecFreeVariables(int kind) {
    boolean result = false;
    if (!codecs.isEmpty()) {
      CodecChainedPacket c = (CodecChainedPacket) codecs.lastElement();
      if (c instanceof CodecFreeVariables) {
        if (((CodecFreeVariables) c).kind == kind) {
          result = true;
        }
      }
    }
    return result;
  }
  //-------------------------------------------------------------------------
  //
  //  Private Methods   
  //
  //
  //   encode - encode the chain and codecs
  //
  private void  encode() throws IOException, SQLException, UtilException {
    //
    //   encode the SSP Header (version and request marker)
    //
    sos.writeSSPFullInt32(version);
    // Header marker for a request, written right after the version.
    sos.writeSSPFullInt32(2);
    if (codecs != null && !codecs.isEmpty()) {
      //
      //   encode the number of Codecs
      //
      int size = codecs.size();
      sos.writeSSPFullInt32(size);
      //
      //   encode each Codec, each followed by the delimiter
      //
		for (int i = 0; i < size; ++i) {
			CodecChainedPacket c = (CodecChainedPacket) codecs.elementAt(i);
			c.sos = sos;
			c.encode();
			// Every codec is followed by the delimiter that CodecChainedPacket.decode checks for.
			sos.writeSSPEnum(-52);
		}
    }
    else {
      // An empty chain is never sent; the IOException reports it as a send error.
      throw new IOException();
    }
  }
  //
  //   decode - decode the chain and codecs
  //
  private void decode() throws IOException, SQLException, UtilException {
    //
    //   decode the SSP Header
    //
    version = sis.readSSPFullInt32();
    // Replies below version 6 are refused before any body is read.
    if (version < 6) {
      throw Diagnostic.ClientCoreError(Diagnostic.SQLE_INVALID_SSP_VERSION);
    }
    sspError = sis.readSSPFullInt32();
    //
    //   decode response based on sspError
    //
    switch (sspError) {
      // 0, 1 and 2 carry codec bodies; 2 also marks one codec as having failed.
      case 0:
      case 1:
      case 2: {
        decodeBody();
        break;
      }
      case 3:
        //
        //   server alert
        //
        throw Diagnostic.ClientCoreError(7363, sis.readSSPString());
      case 4:
        //
        //   forced shutdown
        //
        throw Diagnostic.ClientCoreError(7362);
      default:
        //
        //   unknown reply from server
        //
        throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
    }
  }
  //
  //   decodeBody
  //
  private void decodeBody() throws IOException, SQLException, UtilException {
    int numCodecs = 0;
    try {
      // A reply that ends right after the header is taken as having no codecs.
      numCodecs = sis.readSSPFullInt32();
    }
    catch (java.io.IOException ioe) {
      // reply carries no codecs
      return;
    }
    if (numCodecs < 1) {
      throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
    }
    int numCodecErr = sis.readSSPFullInt32();
    // numCodecErr is a 1-based index of the failing codec, checked only when sspError is 2.
    if (sspError == 2 && (numCodecErr < 0 || numCodecErr > numCodecs)) {
      throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
    }
    //
    //   read each Codec
    //
    for (int codecNumber = 1; codecNumber <= numCodecs; codecNumber++) {
      int se;
      if (sspError == 2 && codecNumber == numCodecErr) {
        se = sspError;
      }
      else {
        se = 0;
      }
      // Diagnostic blocks (11) may appear between codecs and do not use a codec from the vector.
      int sspCall = sis.readSSPUInt32();
      switch (sspCall) {
        case 11: {
          //
          //   decode diagnostics as warnings
          //
          decodeDiagnostic(WARNING);
          break;
        }
        default: {
          //
          //   pull next codec off vector
          //
          CodecChainedPacket c = (CodecChainedPacket) codecs.elementAt(0);
          //
          //   check codec against sspCall
          //
          if (c.sspCall != sspCall) {
            throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
          }
          c.sspError = se;
          c.sis = sis;
          c.decode();
          //
          //   remove the codec from the vector
          //
          codecs.removeElementAt(0);
          // A failed codec must be followed at once by its error diagnostic, which is thrown.
          if (se == 2) {
            //
            //   There must be an error diagnostic after the error codec
            //
            if (sis.readSSPUInt32() != 11) {
              throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
            }
            decodeDiagnostic(ERROR);
          }
          break;
        }
      }
    }
  }
  //
  //   decodeDiagnostic
  //
  private void decodeDiagnostic(boolean rtype) throws IOException, SQLException, UtilException {
    CodecGetDiagnostic d = new CodecGetDiagnostic();
    d.sspError = 0;
    d.sis = sis;
    d.decode();
    if (rtype == ERROR) {
      throw cnvDiagnostics(d.getDiagnostics(), ERROR);
    }
    else {
      addWarningDiagnostics(d.getDiagnostics());
    }
  }
  
  private void addWarningDiagnostics(Diagnostic[] d) {
  	for (int i = 0; i < d.length; i++) {
  		diagnosticList.add(d[i]);
  	}
  }
  //
  //   cnvDiagnostics - chains the diagnostics into one warning or exception
  //
  private SQLException cnvDiagnostics(Diagnostic[] d, boolean rtype) throws SQLException {
    int len = d.length;
    if (len == 0) {
      throw Diagnostic.ClientCoreError(Diagnostic.SQLE_CNV_DIAGNOSTIC);
    }
    Object first = null;
    Object last = null;
    for (int i = 0; i < len; i++) {
      if (rtype == WARNING) {
        Object s = d[i].toSQLWarning();
        if ( i == 0 ) {
          first = s;
        }
        else {
          ((SQLWarning) last).setNextWarning((SQLWarning) s);
        }
        last = s;
      }
      else {
        Object s = d[i].toSQLException();
        if ( i == 0 ) {
          first = s;
        }
        else {
          ((SQLException) last).setNextException((SQLException) s);
        }
        last = s;
      }
    }
    return (SQLException) first;
  }
}

package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Base codec: writes call id, a back-patched length and the body, and reads replies by sspError.
 */
public class CodecChainedPacket {
  //
  //+++++++++++++++++++++++++++++++++++++
  // Package Variables
  //+++++++++++++++++++++++++++++++++++++
  //
  
  int sspCall;
  int sspError;
  SspContext context;
  SspOutputStream  sos;
  SspInputStream  sis;
  int lenSubPacket;
  int delimiter;
  
  //+++++++++++++++++++++++++++++++++++++
  // Constructors
  //+++++++++++++++++++++++++++++++++++++
CodecChainedPacket() {
  super();
}

CodecChainedPacket(int call, SspContext context) {
  super();
  this.sspCall = call;
  this.context = context;
}

//+++++++++++++++++++++++++++++++++++++
// Package Methods
//+++++++++++++++++++++++++++++++++++++
//
//   encode
//
final void encode() throws IOException, UtilException {
  //
  //   write SSPCall and Length (fix length later)
  //
  sos.writeSSPUInt32(sspCall);
  // Position of the placeholder; the real length is written here once the body size is known.
  int lenpos = sos.getPosition();
  sos.writeSSPFullInt32(0);
  //
  //   encode body of codec
  //
  encodeBody();
  //
  //   fill in the length
  //
  int len = sos.getPosition() - lenpos - 4;
  sos.writeSSPFullInt32(lenpos, len);
}
//
//   encodeBody Codecs override this method to encode their data
//   this method is called to be overridden by codecs that want to
//   add outbound parameters
//
void encodeBody() throws IOException, UtilException {
  //
  //   write SSPRefNum
  //
  sos.writeSSPRefNum(context.reference);
}
//
//   decode - this common codec code
//
void decode() throws IOException, SQLException, UtilException {
  //
  //   decode the body length
  //
  lenSubPacket = sis.readSSPFullInt32();
  //
  //   decode the response based on sspError
  //
  if (sspError == 0 || sspError == 1 || sspError == 2) {
     decodeBodyMinus();
  }
  if (sspError == 0 || sspError == 1) {
    decodeBodyPlus();
  }
  delimiter = sis.readSSPEnum();
  // A missing delimiter means the reply is out of step with the codec chain.
  if (delimiter != -52) {
    //
    //   Unknown response from server
    //
    throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
  }
  decodeOK();
}
//
//   decodeBodyMinus - codecs override this method to decode their data
//   this method is called to be overridden by codecs that want to
//   receive outbound parameters
//
void decodeBodyMinus() throws IOException, SQLException, UtilException {
}
//
//   decodeBodyPlus - codecs override this method to decode their data
//   this method is called to be overridden by codecs that want to
//   receive inbound parameters
//
void decodeBodyPlus() throws IOException, SQLException, UtilException {
}
//
//   decodeOK - codecs can override this method to process after decode
//
void decodeOK() throws SQLException {
}
}

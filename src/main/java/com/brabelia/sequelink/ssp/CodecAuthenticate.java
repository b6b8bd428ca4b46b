/*
 * Codec for call 37 that carries one step of a security-token exchange. It sends the mechanism
 * name, a major return code and the outgoing token, then reads back the server's return code and
 * token.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.auth.MGSSException;
import com.brabelia.sequelink.auth.MGSSHandle;
import com.brabelia.sequelink.auth.MGSSToken;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class CodecAuthenticate extends CodecChainedPacket {
  //
  //   Package Members
  //
  MGSSHandle  securityHandle;
  int majorReturnCode;
  MGSSToken inputToken;
  MGSSToken  outputToken;
 
CodecAuthenticate(SspContext context, MGSSHandle securityHandle, MGSSToken token, int majorReturnCode) {
  super(37, context); 
  this.securityHandle = securityHandle;
  this.majorReturnCode = majorReturnCode;
  this.outputToken = token;
}
//
//   encodeBody
//
void encodeBody() throws IOException, UtilException {
  sos.writeSSPString(securityHandle.getMechanism());
  sos.writeSSPInt32(majorReturnCode);
  securityHandle.streamToken(sos, outputToken);
}
//
//   decodeBodyMinus
//
void decodeBodyMinus() throws IOException, SQLException {
  // Runs for sspError 0, 1 and 2, so the return code that was sent is replaced by the server's,
  // even on an error reply.
  majorReturnCode = sis.readSSPInt32();
}
//
//   decodeBodyPlus
//
void decodeBodyPlus() throws IOException, SQLException, UtilException {
  try {
    // read the token sent by the server
    inputToken = securityHandle.unstreamToken(sis);
  }
  catch (MGSSException se) {
    // A token parse failure becomes SQLException 7853, with a chained exception holding the
    // failure text and SQLState 08001.
    SQLException e = Message.Gen.getSqlException(7853);
    e.setNextException(new SQLException(se.toString(), "08001"));
    throw e;
  }
}

public MGSSToken getInputToken() {
  return inputToken;
}

public int getMajorReturnCode() {
	return majorReturnCode;
}
}

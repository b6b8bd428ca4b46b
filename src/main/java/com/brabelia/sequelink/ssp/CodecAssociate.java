/*
 * Codec for call 1 that sends a statement text bound to the context's reference number and records
 * whether the server processed it without error.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class CodecAssociate extends CodecChainedPacket {
  //--------------------------------------------------------
  // Instance Members
  //--------------------------------------------------------
  String statement;
  boolean successfullyProcessed;

  //--------------------------------------------------------
  // Constructors
  //--------------------------------------------------------
  CodecAssociate(String statement, SspContext context) {
    super(1, context);
    this.statement = statement;
    this.successfullyProcessed = false;
  }

  //--------------------------------------------------------
  // Package Methods
  //--------------------------------------------------------
  void encodeBody() throws IOException, UtilException {
    sos.writeSSPRefNum(context.reference);
    sos.writeSSPString(statement);
  }

  //
  //   decodeBodyPlus
  //
  void decodeBodyPlus() throws IOException, SQLException, UtilException {
    // decode calls decodeBodyPlus only when sspError is 0 or 1, so this flag stays false for an
    // error reply (sspError 2) and for a codec that is never decoded.
    successfullyProcessed = true;
  }

  //--------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------
  public boolean isSuccessfullyProcessed() {
    return successfullyProcessed;
  }
}

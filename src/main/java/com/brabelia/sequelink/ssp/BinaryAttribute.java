/*
 * Byte-array SSP attribute; encode writes id, length and bytes, while decode reads only the bytes
 * because ReadAttribute has already consumed the header.
 */
package com.brabelia.sequelink.ssp;

import java.io.IOException;

class BinaryAttribute extends Attribute {

  byte[] data;

  BinaryAttribute(int id, byte[] data) {
    super();
    this.id = id;
    this.data = data;
    // Byte count plus 4: three bytes give 7, which ReadAttribute checks against the header length.
    length = data.length + 4;
  }
  final void encode(SspOutputStream sos) throws IOException {
    //
    //   encode attribute Id
    //
    sos.writeSSPFullInt32(id);
    //
    //   encode the length
    //
    sos.writeSSPFullInt32(length);
    //
    //   encode the data
    //
    sos.writeSSPBinaryType(data);
  }
  final void decode(SspInputStream sis) throws IOException {
    //
    //   decode the data
    //
    data = sis.readSSPBinaryType();
    length = data.length + 4;
  }
}

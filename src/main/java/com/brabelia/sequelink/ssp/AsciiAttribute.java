/*
 * String-valued SSP attribute; encode writes id, length and text, while decode reads only the text
 * because ReadAttribute has already consumed the header.
 */
package com.brabelia.sequelink.ssp;

import java.io.IOException;

class AsciiAttribute extends Attribute {

  String data;

  AsciiAttribute(int id, String data) {
    super();
    this.id = id;
    this.data = data;
    // Characters plus 4: "abc" gives 7, which ReadAttribute checks against the header length.
    length = data.length() + 4;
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
    sos.writeSSPASCIIString(data);
  }
  final void decode(SspInputStream sis) throws IOException {
    //
    //   decode the data
    //
    data = sis.readSSPASCIIString();
    length = data.length() + 4;
  }
}

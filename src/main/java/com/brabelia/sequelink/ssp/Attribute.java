/*
 * Base for SSP attributes that carry an id and a stored length. ReadAttribute reads one attribute
 * header from the stream, checks the declared length against the kind chosen by the id, and builds
 * the matching subclass to decode the value.
 */
package com.brabelia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

abstract class Attribute {

  //
  //   Shared Member Variables
  //
  int id;
  int length;

  abstract void encode(SspOutputStream sos) throws IOException ;
  
  abstract void decode(SspInputStream sis) throws IOException ;
  
  static final Attribute ReadAttribute(SspInputStream sis) throws IOException, SQLException {
    Attribute sspAttrib = null;
    //
    //   Read Attribute Header
    //
    int id = sis.readSSPFullInt32();
    int len = sis.readSSPFullInt32();
    // A zero length is rejected for every id, including ids that would otherwise be skipped.
    if (len == 0) {
      throw Message.Gen.getSqlException(7428);
    }
    switch (id) {
      case Ssp.ATTR_SSPVERSION:
      case Ssp.ATTR_VERSION:
      case 7:
      case Ssp.ATTR_CRYPTOTYPE:
      case 11: {
        //
        //   Integer Attribute
        //
        if (len != 4) {
          // Integer ids must declare exactly 4 bytes.
          throw Message.Gen.getSqlException(7428);
        }
        sspAttrib = new IntAttribute(id, 0);
        sspAttrib.decode(sis);
        break;
      }
      case Ssp.ATTR_ENCODING: {
        //
        //   ASCII Attribute
        //
        if (len < 4) {
          throw Message.Gen.getSqlException(7428);
        }      
        sspAttrib = new AsciiAttribute(id, "");
        sspAttrib.decode(sis);
        // The decoded text must account for the whole declared length, for example 7 for a
        // three-character string.
        if (len != sspAttrib.length) {
          throw Message.Gen.getSqlException(7428);
        }
        break;
      }
      case Ssp.ATTR_CRYPTOKEY: {
        //
        //   Binary Attribute
        //
        if (len < 4) {
          throw Message.Gen.getSqlException(7428);
        }
        sspAttrib = new BinaryAttribute(id, new byte[0]);
        sspAttrib.decode(sis);
        if (len != sspAttrib.length) {
          throw Message.Gen.getSqlException(7428);
        }
        break;
      }
      default: {
        //
        //   Unsupported Attribute
        //
        if (len < 0) {
          throw Message.Gen.getSqlException(7428);
        }
        // Unknown ids are skipped by their declared length and yield null, so callers must accept
        // a null result.
        sis.skipBytes(len);
        break;
      }
    }
    return sspAttrib;
  }
}

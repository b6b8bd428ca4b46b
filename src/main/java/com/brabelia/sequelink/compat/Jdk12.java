/*
 * Java 2 implementation of the Jdk hooks: loads a resource into SequeLinkProperties inside a
 * privileged block and computes SHA digests through MessageDigest.
 */
package com.brabelia.sequelink.compat;

import com.brabelia.sequelink.SequeLinkProperties;
import com.brabelia.sequelink.ssp.Message;

import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.sql.SQLException;

class Jdk12 extends Jdk {

    public void initProperties(SequeLinkProperties sp, String fileName) throws
         SQLException {
      PropertiesAction action = new PropertiesAction(sp, fileName);
         try {
            AccessController.doPrivileged(action);
         }
         catch (PrivilegedActionException e) {
            // PropertiesAction.run declares only SQLException, so the wrapped checked exception
            // can be cast back and rethrown.
            throw (SQLException) e.getException();
      }
   }

   public byte[] shash (byte [] data) throws SQLException {

      MessageDigest shaEngine;
      byte [] r_val = null;

      try {
         // "SHA" selects SHA-1, which gives a 20-byte digest; a runtime that lacks it yields
         // driver error 7445.
         shaEngine = MessageDigest.getInstance("SHA");
         r_val = shaEngine.digest(data);
      }
      catch (NoSuchAlgorithmException e) {
         throw Message.Gen.getSqlException(7445);
      }
      return r_val;

   }

}

/*
 * Loads a named resource into a SequeLinkProperties object as a privileged action, turning each
 * failure into an SQLException.
 */
package com.brabelia.sequelink.compat;

import com.brabelia.sequelink.SequeLinkProperties;
import com.brabelia.sequelink.ssp.Message;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

/**
 *  PropertiesAction - loads the resource file for Jdk12.initProperties()
 *  as a privileged action.
 */
class PropertiesAction implements PrivilegedExceptionAction {

   private SequeLinkProperties sp;
   private String fileName;

   public PropertiesAction(SequeLinkProperties sp, String fileName) {
      this.sp = sp;
      this.fileName = fileName;
   }

   /**
    * @return always null
    */
   public Object run() throws SQLException {
      InputStream in = null;
      try {
         in = sp.getClass().getResourceAsStream(fileName);
         if (in != null) {
            sp.load(in);
         }
         else {
            // A missing resource and a read failure both give error 7400; a read failure also
            // appends the IOException text.
            throw Message.Gen.getSqlException(7400);
         }
      }
      catch (IOException ioe) {
         SQLException sqe = Message.Gen.getSqlException(7400);
         throw Message.Gen.addMessageToSQLException(sqe, ioe.toString());
      }
      finally {
         // The stream is closed on every path, and a close failure is dropped so it cannot replace
         // the load's result.
         try {
            if (in != null) {
               in.close();
            }
         }
         catch (IOException ignore) {
         }
      }
      return null;
   }

}

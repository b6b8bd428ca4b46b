package com.brabelia.sequelink.compat;

import com.brabelia.sequelink.SequeLinkProperties;
import com.brabelia.sequelink.util.JDKVersionChecker;

import java.sql.SQLException;

/**
 * Jdk provides an interface for using JDK-version-specific APIs
 */

public abstract class Jdk {
   /**
    * Set once at class load, and the class fails to load unless the Java 2 check passes.
    */
   private static Jdk instance;

   static {
      if (!JDKVersionChecker.isJava2()) {
         // The error is raised in the static initializer, so the first use of Jdk fails with an
         // initialization error.
         throw new InternalError("JDK 1.2 required");
      }
      instance = new Jdk12();
   }

   public static final Jdk getInstance()
   {
      return instance;
   }

   /**
    * Intialize SequeLinkProperties with the contents of the named resource file
    * @param sp SequeLinkProperties object
    * @param fileName name of the resource file
    **/
   public abstract void initProperties(SequeLinkProperties sp, String fileName) throws SQLException;

   /**
    * Compute the SHA hash value of a given byte
    * array of data.

    * @param data the data to be hashed
    *
    * @return a hash representing the input data
    */

   public abstract byte[] shash (byte [] data) throws SQLException;

}

package com.brabelia.sequelink.tools;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>This class is <B>only</B> for debugging purposes.</p>
 * <p>
 * This is a utility class to keep a  log of the bytes being sent
 * to a given output stream.  This has been implemented by wrapping
 * the base DataInput and DataOutput streams with this class.  The wrapping
 * functionality and logging has been implemented by delegating the bulk of the work.  
 * </p>
 * <p>
 * All bytes written out using this class will be sent to the DataOutputStream provided
 * and all bytes read through this class will read from the given DataInputStream.
 * </p>
 * <p>
 * In a typical use for this class below shows the basic usage of this class to create
 * the wrapped streams using this class.<br>
 * <code>
 * LogInputOutputStream log = new LogInputOutputStream("filename", baseDataInputStream, baseDataOutputStream);
 * DataInputStream dis = new DataInputStream(log);
 * DataOutputStream dos = new DataOutputStream(log);
 * </code>
 * </p>
 * <p>
 * Note: methods here were implemented as needed. Each method has been documented with
 * the original method's signature.  It has then noted if the method does not write or
 * read anything to the object.  If the method is unused in some code or DOES something with
 * the object, then an IOException will be thrown.  Developers should implement any unimplemented 
 * methods if they are used in your code.
 * </p>
 */
public class LogInputOutputStream extends InputStream implements DataOutput, DataInput {

   /**
    * Receives the hex dump of every byte passing through; stays null if the log file could not be
    * opened, and every log write checks for that.
    */
   DataOutputStream log; 
   DataOutputStream dos; 
   DataInputStream dis;
   
   /**
    * True after the last logged operation was a write, false after a read; a change of direction
    * starts a new section in the log.
    */
   boolean writing = false;
   /**
    * Count of bytes logged in the current section, used to group the dump into 4-byte words and
    * 16-byte lines; reset to 0 on each change of direction.
    */
   int logPos = 0;
   
   /**
    * Maps a 4-bit value 0..15 to its hex digit, so 0x3C prints as "3C".
    */
   String [] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
      
   /** 
    * Default constructor accepting the log file name, the wrapped DataInputStream
    * and the wrapped DataOutputStream. Create a log with the file name supplied
    * as well as the wrapped Input and Output streams that will be delegated.
    * @param fileName the log file name as a String.
    * @param dis the wrapped DataInputStream to delegate all read methods.
    * @param dos the wrapped DataOutputStream to delegate all write methods.
    */
    
   public LogInputOutputStream(String fileName, DataInputStream dis, DataOutputStream dos) {

      this.dis = dis;
      this.dos = dos;
      try {
         // Failure here only prints a message and leaves log null, so the stream still works
         // without logging.
         log = new DataOutputStream(new FileOutputStream(fileName));
         log.writeBytes("SLX Client Log");
         // writeNewLine itself flushes, so the header reaches disk even if the process dies right
         // after.
         writeNewLine();
         writeNewLine();
         log.flush();
      } catch (IOException e) {
         System.out.println("Error opening log file");
      }
   }

   /**
    * Delegates this method to the wrapped DataInputStream.
    * @see java.io.InputStream#available()
    */
   public int available() throws IOException { return dis.available(); }
   
   /**
    * Delegates this method to the wrapped DataOutputStream and DataInputStream, then closes the log.
    * @see java.io.InputStream#close()
    */
   public void close() throws IOException {     
      // close both of the wrapped streams      
      dos.close();
      dis.close();      
      if (log != null) {
         log.close();
      }
   }

   /**
    * <p>This method has <b>not</b> been implemented. It will never be!
    * The method is unused in our on code and would mess up the
    * logging process given the true mark position could be before the log
    * file position.</p>
    * @see java.io.InputStream#mark(int)
    */
   public void mark(int readLimit) { throw new Error("Log does not implement this method");}

   /**
    * @see java.io.InputStream#markSupported()
    */
   public boolean markSupported() { return false; } 

   /**
    * <p>The purpose of this method and the related read methods is not
    * so clear i.e., to wrap the log??.  As none of these methods 
    * are currently being used and not implemented we will IOException.
    * If any methods are ever required to be called,  they should be added as
    * token methods to each of the method stubs.</p>
    * @see java.io.InputStream#read()
    */
   public int read() throws IOException { throw new IOException("Log does not implement this method");}

   /**
    * <p>The purpose of this method and the related read methods is not
    * so clear i.e., to wrap the log??.  As none of these methods 
    * are currently being used and not implemented we will IOException.
    * If any methods are ever required to be called,  they should be added as
    * token methods to each of the method stubs.</p>
    * @see java.io.InputStream#read(byte[])
    */
   public int read(byte[] buf) throws IOException {throw new IOException("Log does not implement this method");}
   
   /**
    * <p>The purpose of this method and the related read methods is not
    * so clear i.e., to wrap the log??.  As none of these methods 
    * are currently being used and not implemented we will IOException.
    * If any methods are ever required to be called,  they should be added as
    * token methods to each of the method stubs.</p>
    * @see java.io.InputStream#read(byte[], int, int)
    */
   public int read(byte[] buf, int off, int len) throws IOException {throw new IOException("Log does not implement this method");}

   /**
    * <p>The purpose of this method and the related read methods is not
    * so clear i.e., to wrap the log??.  As none of these methods 
    * are currently being used and not implemented we will IOException.
    * If any methods are ever required to be called,  they should be added as
    * token methods to each of the method stubs.</p>
    * @see java.io.InputStream#reset()
    */
   public void reset() throws IOException {throw new IOException("Log does not implement this method");}

   /**
    * <p>The purpose of this method and the related read methods is not
    * so clear i.e., to wrap the log??.  As none of these methods 
    * are currently being used and not implemented we will IOException.
    * If any methods are ever required to be called,  they should be added as
    * token methods to each of the method stubs.</p>
    * @see java.io.InputStream#skip(long)
    */
   public long skip(long n) throws IOException {throw new IOException("Log does not implement this method");}      
   
   /**
    * Implemented. Will output to the DataOutputStream and log using 
    * logBuffer() utility method.
    * 
    * Can we output to the log before the stream so this will be the
    * same as the input log? no currently the log just reads what it writes
    * so not necessary.
    * @see java.io.OutputStream#write(byte[], int, int)
    */
   public void write(byte[] buf, int off, int len) throws IOException {      
      // Must run before logBuffer so the "*** Write ***" header lands ahead of these bytes and the
      // grouping counter restarts at 0.
      checkWriting();      
      // The bytes are logged before they are sent, so a failing dos.write still leaves them in the
      // log.
      logBuffer(buf, off, len);      
      dos.write(buf, off, len);
   }

	/**
	 * Implemented for debugging purposes.  Will be logged as an input to the DataInputStream.
	 * @see java.io.DataInput#readByte()
	 */
	public byte readByte() throws IOException {
		byte val;
		// Switching direction is noted before the read, so the header precedes the bytes read.
		checkReading();               
      val =  dis.readByte();               
      byte [] b = new byte [1];
      b[0] = val;
      // Logged only after a successful read; if readByte throws at end of stream, nothing is
      // logged.
      logBuffer(b, 0, 1);      
	   return val;
	}
	
	/**
	 * Implemented for debugging purposes.  Will be logged as an input to the DataInputStream.
	 * @see java.io.DataInput#readInt()
	 */
	public int readInt() throws IOException { 
		int val;
		checkReading();    
		val = dis.readInt();
		// Bytes are rebuilt big-endian to match the wire order DataInputStream read them in, e.g.
		// 0x01020304 logs as "01020304".
		int readBytes = 4;
		byte [] b = new byte [readBytes];			
		// Unsigned shift then narrowing to byte keeps just the top 8 bits, so no mask is needed
		// for this one.
		b[0] = (byte)(val >>> 24);
      b[1] = (byte)((val >>> 16) & 0xFF);
      b[2] = (byte)((val >>>  8) & 0xFF);
      b[3] = (byte)((val >>>  0) & 0xFF);		
		logBuffer(b, 0 , readBytes);
		return val;
	}
	
	/**
	 * Implemented for debugging purposes.  Will be logged as an input to the DataInputStream.
	 * @see java.io.DataInput#readLong()
	 */
	public long readLong() throws IOException { 
		long val;
		checkReading();    
		val = dis.readLong();             
      byte [] b = new byte [8];			
		// Same big-endian split as readInt, eight bytes from the most significant down.
		b[0] = (byte)(val >>> 56);
      b[1] = (byte)((val >>> 48) & 0xFF);
      b[2] = (byte)((val >>> 40) & 0xFF);
      b[3] = (byte)((val >>> 32) & 0xFF);
      b[4] = (byte)((val >>> 24) & 0xFF);		
      b[5] = (byte)((val >>> 16) & 0xFF);
      b[6] = (byte)((val >>>  8) & 0xFF);
      b[7] = (byte)((val >>>  0) & 0xFF);
      logBuffer(b, 0, 8);
      return val;
	}

	/**
	 * Implemented for debugging purposes.  Will be logged as an input to the DataInputStream.
	 * @see java.io.DataInput#readFully(byte[], int, int)
	 */
	public void readFully(byte[] buf, int off, int len) throws IOException {
		// Start this method with a check of the switch 

		checkReading();   
		
		// perform the same operation on the real stream and 
		// the dummy stream
		dis.readFully(buf, off, len);
		// Only the len bytes actually filled are logged, starting at off, matching what readFully
		// wrote.
		logBuffer(buf, off, len);
	}
	

	/**
	 * Starts a write section only when the previous operation was a read (or on the first use);
	 * repeated writes just continue the dump.
	 */
	private void checkWriting() {
      if (!writing) {
         writing = true;
         // Reset before the null check so the counter stays consistent even when logging is off.
         logPos = 0;                  
         if (log == null) {
         	// no log file could be opened, so there is nothing to write to
         	return;
         }
         try {               	
		      writeNewLine();
		      writeNewLine();
            log.writeBytes("*** Write ***");
            writeNewLine();
            log.flush();
         } catch (IOException e) {}
      }
   }

	/**
	 * Starts a read section only when switching from writing; since writing starts false, the
	 * first read gets no "*** Read ***" header.
	 */
	private void checkReading() {
      if (writing) {		         	
         writing = false;
         logPos = 0;
         if (log == null) {
         	// no log file could be opened, so there is nothing to write to
         	return;
         }
         try {
   	      writeNewLine();
		      writeNewLine();                  
            log.writeBytes("*** Read ***");
            writeNewLine();
            log.flush();
         } catch (IOException e) {}
      }
   }
   
	/**
	 * Flushes after every buffer so the log is current even if the program stops abruptly; I/O
	 * errors are swallowed.
	 */
	private void logBuffer(byte[] buf, int off, int len) {
      if (log == null) {
         return;
      }
      try {
		   writeBuffer(buf, off, len);
         log.flush();
	   } catch (IOException e) {}
   }

   private void writeNewLine() throws IOException {
      // Uses the platform line separator so the log reads naturally on the host system.
      log.writeBytes(System.getProperty("line.separator"));
      log.flush();
   }   

   /**
    * logPos keeps counting across calls within a section, so grouping continues where the previous
    * buffer ended, e.g. 3 bytes then 2 bytes give a space after the 4th.
    */
   private void writeBuffer(byte[] buf, int off, int len) throws IOException {		
		for (int i = 0; i < len; i++) {			
			writeByte(buf[off+i]);
			logPos++;
			// A space after every 4 bytes and a line break after every 16 bytes give lines of four
			// 8-digit groups.
			if ((logPos % 4) == 0) {
			   log.writeBytes(" ");
			}
			if (logPos % 16 == 0) {			   
			   writeNewLine();
			}
		}
   }

   /**
    * Writes byte out in formatted form as HEX, 2 HEX char per byte. 
    * @param b byte to write out to the LOG
    */
   private void writeByte(byte b) throws IOException {		
		// The high nibble is printed first; sign-extended bits from a negative byte are removed by
		// the mask in writeTuple, e.g. (byte)0xF0 prints "F0".
		writeTuple(b >>> 4);
		writeTuple(b);						
	}
	
	private void writeTuple(int n) throws IOException {
		// Masking to 4 bits keeps the index within 0..15 whatever bits the argument carries.
		log.writeBytes(hexDigits[n & 0x0F]);		
	}
	
	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException { throw new IOException("Log does not implement this method"); }

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] buf) throws IOException { throw new IOException("Log does not implement this method"); }	
	
	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeBoolean(boolean)
	 */
	public void writeBoolean(boolean v) throws IOException {throw new IOException("Log does not implement this method");}

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeByte(int)
	 */
	public void writeByte(int v) throws IOException {throw new IOException("Log does not implement this method");}

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeShort(int)
	 */
	public void writeShort(int v) throws IOException { throw new IOException("Log does not implement this method"); }

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeChar(int)
	 */
	public void writeChar(int v) throws IOException { throw new IOException("Log does not implement this method"); }

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeInt(int)
	 */
	public void writeInt(int v) throws IOException { throw new IOException("Log does not implement this method"); }

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeLong(long)
	 */
	public void writeLong(long v) throws IOException { throw new IOException("Log does not implement this method"); }

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeFloat(float)
	 */
	public void writeFloat(float v) throws IOException { throw new IOException("Log does not implement this method"); }

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeDouble(double)
	 */
	public void writeDouble(double v) throws IOException { throw new IOException("Log does not implement this method"); } 

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeBytes(java.lang.String)
	 */
	public void writeBytes(String s) throws IOException {throw new IOException("Log does not implement this method");}

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeChars(java.lang.String)
	 */
	public void writeChars(String s) throws IOException {throw new IOException("Log does not implement this method");}

	/**
	 * <p>This method has <b>not</b> been implemented. It will never be!
	 * The method is unused in our on code and would mess up the
	 * logging process given this method would write to the wrapped
	 * DataOutputStream.</p>
	 * @see java.io.DataOutput#writeUTF(java.lang.String)
	 */
	public void writeUTF(String str) throws IOException {throw new IOException("Log does not implement this method");}
	
	/**
	 * Logs the whole array, since readFully either fills b completely or throws.
	 */
	public void readFully(byte[] b) throws IOException {
		checkReading();
		dis.readFully(b);
		logBuffer(b, 0, b.length);
	}
	
	/**
	 * Skips by reading one byte at a time so each skipped byte still shows in the log; always
	 * returns n, or throws from readByte at end of stream.
	 */
	public int skipBytes(int n) throws IOException {
		// A zero or negative n skips nothing but still writes the marker line.
		for (int i=0; i < n; i++) {
			this.readByte();
		}
		if (log != null) {
			// Checked against null here because writeNewLine itself assumes an open log.
			writeNewLine();
			log.writeBytes("*** last " + n + " bytes skipped ***");
			writeNewLine();
		}
		return n;
	}
	
	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readBoolean()
	  */
	public boolean readBoolean() throws IOException {throw new IOException("Log does not implement this method");}

	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readUnsignedByte()
	  */
	public int readUnsignedByte() throws IOException {throw new IOException("Log does not implement this method");}

	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readShort()
	  */
	public short readShort() throws IOException {throw new IOException("Log does not implement this method");}

	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readUnsignedShort()
	  */
	public int readUnsignedShort() throws IOException {throw new IOException("Log does not implement this method");}
	
	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readChar()
	  */
	public char readChar() throws IOException {throw new IOException("Log does not implement this method");}
	
	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readFloat()
	  */
	public float readFloat() throws IOException {throw new IOException("Log does not implement this method");}
	
	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readDouble()
	  */
	public double readDouble() throws IOException {throw new IOException("Log does not implement this method");}
	
	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readLine()
	  */
	public String readLine() throws IOException {throw new IOException("Log does not implement this method");}

	/**
	  * <p>This method has <b>not</b> been implemented. It will never be!
	  * The method is unused in our on code. This assures that methods
	  * will not get in there that will mess up the
	  * logging process.</p>
	  * @see java.io.DataInput#readUTF()
	  */
	public String readUTF() throws IOException {throw new IOException("Log does not implement this method");}	

}

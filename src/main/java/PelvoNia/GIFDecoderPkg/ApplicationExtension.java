/*
 * Parses a GIF application extension after its label. It reads an 11-byte block made of an 8-byte
 * identifier and a 3-byte authentication code, then reads the data sub-blocks as one string.
 */
package PelvoNia.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;

// Following GIF89 spec.

//
// ApplicationExtension
//

class ApplicationExtension {

// ---- instance variables ------------------------------------

private String identifier_;
private String data_;
public byte[] authenticationCode;

// ---- instance ----------------------------------------------


public String identifier(){
  return identifier_;
}

public String  data(){
  return data_;
}

ApplicationExtension(BufferedInputStream bis)
  throws IOException, AWTException
{
  byte blockSize;
  byte[] buf = new byte[8];
  authenticationCode = new byte[3];
  blockSize = (byte) bis.read();
  // An end-of-stream read of -1 casts to a byte that is not 11, so a truncated stream also fails
  // here.
  if(blockSize != (byte) 11)
    throw new AWTException("ApplicationExtension block length should be 11, was " + 
                           blockSize);
  bis.read(buf, 0, 8);
  identifier_ = Util.bytesToString(buf);
  bis.read(authenticationCode, 0, 3);
  // Reads the sub-blocks that follow the fixed 11 bytes.
  data_ = Util.readDataString(bis);
}

} // class

/*
 * Checks the six-byte GIF signature and version, recording only whether the version is 87a.
 */
package PelvoNia.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;

// Following GIF89 spec.

//
// Header
//

class Header {

// ---- instance variables ------------------------------------

private boolean version87_p_ = false;
boolean version87_p(){return version87_p_;}

// ---- instance ----------------------------------------------

Header(BufferedInputStream bis)
  throws IOException, AWTException
{
  
  // buf is usable here because field initializers run before the constructor body, even though it
  // is declared below.
  bis.read(buf, 0, 3);
  String s = Util.bytesToString(buf);
  if(!s.equals("GIF"))
    throw new AWTException("Invalid File Type, not GIF");

  bis.read(buf, 0, 3);
  String s1 = Util.bytesToString(buf);
  // Any other version text, such as 89a, is accepted and treated as not 87a.
  if(s1.equals("87a")){
    version87_p_ = true;
  }

}

// Scratch.
byte[] buf = new byte[3]; 

} // class

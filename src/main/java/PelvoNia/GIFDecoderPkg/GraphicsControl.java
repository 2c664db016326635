/*
 * Parses a GIF graphics control extension after its label. It reads a fixed 4-byte block holding a
 * packed flag byte, a two-byte display time and a transparent colour index, then a zero
 * terminator. The result is handed to the following image or text block.
 */
package PelvoNia.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;

// Following GIF89 spec.

//
// GraphicsControl
//

class GraphicsControl {

// ---- instance variables ------------------------------------

// Bits 2-4, 0-7.
private int disposalMethod_;
public int disposalMethod(){return disposalMethod_;}

// Bit 1.
private boolean userInputFlag_;
public boolean userInputFlag(){return userInputFlag_;}

// Bit 0.
private boolean transparentColorFlag_;
public boolean transparentColorFlag(){return transparentColorFlag_;}

// In 1/100 second.
private int displayTime_;
public int displayTime(){return displayTime_;}

private int transparentColorIndex_;
// Zero if transparentColorFlag_ is false.
public int transparentColorIndex(){return transparentColorIndex_;}

// ---- instance ----------------------------------------------

GraphicsControl(BufferedInputStream bis)
  throws IOException, AWTException
{
  byte blockSize, packed, zero;
  byte[] buf = new byte[2];

  blockSize = (byte) bis.read();
  // Any other length, including end of stream (-1), throws before any field is read.
  if(blockSize != (byte) 4)
    throw new AWTException("GraphicsControl block size should have been 4, was " +
                           blockSize);
  packed = (byte) bis.read();
  disposalMethod_ = Util.extractBitsInt(packed, 2, 3);
  userInputFlag_ = Util.extractBitBoolean(packed, 1);
  transparentColorFlag_ = Util.extractBitBoolean(packed, 0);
  // Hmm, two byte unsigned int!
  bis.read(buf, 0, 2);
  displayTime_ = Util.bytesToInt(buf);
  // read() gives the unsigned value 0-255 here, unlike the byte casts above.
  transparentColorIndex_ = bis.read();
  if(!transparentColorFlag_){
    transparentColorIndex_ = 0;
  }
  zero = (byte) bis.read(); // block terminator
  // A nonzero byte means the block did not end where its declared size said, so parsing stops.
  if(zero != 0)
    throw new AWTException("GraphicsControl end should have been 0, was " + zero);
}

} // class

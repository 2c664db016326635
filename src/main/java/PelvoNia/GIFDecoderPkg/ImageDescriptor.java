/*
 * Parses the GIF image descriptor that follows the image separator. It reads four two-byte values
 * for position and size, then a packed byte holding the local table, interlace and sort flags and
 * a 3-bit table size.
 */
package PelvoNia.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

// Following GIF89 spec.

//
// ImageDescriptor
//

class ImageDescriptor {

// ---- instance variables ------------------------------------

private int leftPosition_;
public int leftPosition(){return leftPosition_;}

private int topPosition_;
public int topPosition(){return topPosition_;}

private int width_;
public int width(){return width_;}

private int height_;
public int height(){return height_;}

private boolean localRGBTableFlag_;
public boolean localRGBTableFlag(){return localRGBTableFlag_;}

private boolean interlaceFlag_;
public boolean interlaceFlag(){return interlaceFlag_;}

private boolean sortFlag_;
public boolean sortFlag(){return sortFlag_;}

/**
 * This stores the raw 3-bit value n. The table holds 2^(n+1) entries, so 0 gives 2 and 7 gives
 * 256.
 */
private int sizeOfRGBTable_;
// Converted from 0-7 actually found in stream to 2^((0-7) + 1).  Should be 2-256.
public int sizeOfLocalRGBTable(){return (int) Math.pow(2, sizeOfRGBTable_ + 1);}

/**
 * codesize is n+1, the bits per colour index, so n = 7 gives 8. GraphicsBlock reads its LZW size
 * from the stream instead.
 */
public int codesize(){return sizeOfRGBTable_ + 1;}

// ---- instance ----------------------------------------------

ImageDescriptor(BufferedInputStream bis)
  throws IOException
{

  byte packed;
  byte[] buf = new byte[2];

  // One two-byte buffer serves all four fields; each read overwrites it before the next
  // conversion.
  bis.read(buf, 0, 2);
  leftPosition_ = Util.bytesToInt(buf);

  bis.read(buf, 0, 2);
  topPosition_ = Util.bytesToInt(buf);

  bis.read(buf, 0, 2);
  width_ = Util.bytesToInt(buf);

  bis.read(buf, 0, 2);
  height_ = Util.bytesToInt(buf);

  // Bits 3 and 4 of the packed byte are not read.
  packed = (byte) bis.read();
  localRGBTableFlag_ = Util.extractBitBoolean(packed, 7);
  interlaceFlag_ = Util.extractBitBoolean(packed, 6);
  sortFlag_ = Util.extractBitBoolean(packed, 5);
  sizeOfRGBTable_ = Util.extractBitsInt(packed, 0, 3);
}

} // class

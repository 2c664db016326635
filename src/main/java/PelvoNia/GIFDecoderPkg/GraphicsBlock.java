/*
 * Reads one table-based image. It stores the preceding graphics control (null when absent), parses
 * the image descriptor and an optional local colour table, then either decodes the LZW image data
 * into pixels or skips it. The steps follow stream order, so each must consume exactly its own
 * bytes before the next.
 */
package PelvoNia.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

// Following GIF89 spec.

//
// GraphicsBlock
//

class GraphicsBlock {

// ---- instance variables ------------------------------------

private GraphicsControl control_;
public GraphicsControl control(){return control_;}

private ImageDescriptor imageDescriptor_;
public ImageDescriptor imageDescriptor(){return imageDescriptor_;}

private RGBxSizeSequence localRGBTable_;
public RGBxSizeSequence localRGBTable(){return localRGBTable_;}

public byte[] pixels;

public int width(){
  return imageDescriptor_.width();
}

public int height(){
  return imageDescriptor_.height();
}

// ---- instance ----------------------------------------------

GraphicsBlock(BufferedInputStream bis, GraphicsControl gc, boolean pixelSkipping_p)
  throws IOException
{

  int codeSize;
  
  control_ = gc;

  imageDescriptor_ = new ImageDescriptor(bis);

  if(imageDescriptor_.localRGBTableFlag()){
    localRGBTable_ =
        new RGBxSizeSequence(bis, imageDescriptor_.sizeOfLocalRGBTable());
  }

  // Note: This is code size, not number of colors!
  // Note: Not range checked; may want to check between 2 and 8 inclusive.
  long pixelCount = (long) imageDescriptor_.width() * imageDescriptor_.height();
  // Multiplying as long avoids int overflow: 65535 x 65535 is about 4.29 billion, above
  // Integer.MAX_VALUE, so it is rejected instead of wrapping.
  if(pixelCount > Integer.MAX_VALUE){
    throw new IOException("Image of " + imageDescriptor_.width() + "x" +
                          imageDescriptor_.height() + " pixels is too large.");
  }
  pixels = new byte[(int) pixelCount];
  // The byte read here is the minimum LZW code size from the stream, not the descriptor's
  // codesize().
  codeSize = bis.read();
  // When skipping, pixels stays a zero-filled array of the right size, so width and height queries
  // still work.
  if(pixelSkipping_p){
    Util.skipDataBlocks(bis);
  }else{
    LZWInflator.inflate(bis, codeSize, pixels);
  }
}

} // class

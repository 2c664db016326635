package PelvoNia.GIFEncoderPkg;

import java.awt.AWTException;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes a 256-colour GIF89a image with the parameter text in an application extension, which
 * GIFDecoder.getApplicationData reads back. The image is LZW coded and never interlaced.
 */
public class GIFEncoder {

  // The identifier JQFrame.loadArgsThenGIF asks getApplicationData for.
  static final String APPLICATION_ID = "JavaQuat";

  private int width_, height_;
  private byte[] pixels_;
  private IndexColorModel colorModel_;
  private int transparentIndex_ = -1;

  // LZW output state: bits waiting for a byte, bytes waiting for a sub-block.
  private OutputStream os_;
  private int bitBuffer_, bitCount_;
  private byte[] block_ = new byte[255];
  private int blockLength_;

  public GIFEncoder(int width, int height, byte[] pixels, IndexColorModel cm)
      throws AWTException {
    if (pixels == null || cm == null)
      throw new AWTException("GIFEncoder needs pixels and a color model.");
    width_ = width;
    height_ = height;
    pixels_ = pixels;
    colorModel_ = cm;
  }

  public void setTransparentPixel(byte index) {
    transparentIndex_ = index & 0xFF;
  }

  /**
   * Writes the whole image to os and flushes it, without closing it. version 1.4 marks the text
   * with authentication code "014", any other version with "020". The interlace flag is not used.
   */
  public void JavaQuatWrite(OutputStream os, String text, boolean interlace, double version)
      throws IOException {
    os.write("GIF89a".getBytes("ISO-8859-1"));
    writeShort(os, width_);
    writeShort(os, height_);
    os.write(0xF7);                     // global table of 256 colours, 8 bits of colour
    os.write(0);                        // background index
    os.write(0);                        // no aspect ratio
    for (int i = 0; i < 256; i++) {
      boolean inMap = i < colorModel_.getMapSize();
      os.write(inMap ? colorModel_.getRed(i) : 0);
      os.write(inMap ? colorModel_.getGreen(i) : 0);
      os.write(inMap ? colorModel_.getBlue(i) : 0);
    }

    os.write(0x21);
    os.write(0xFF);
    os.write(11);
    os.write(APPLICATION_ID.getBytes("ISO-8859-1"));
    os.write((version == 1.4 ? "014" : "020").getBytes("ISO-8859-1"));
    byte[] data = text.getBytes("ISO-8859-1");
    for (int start = 0; start < data.length; start += 255) {
      int length = Math.min(255, data.length - start);
      os.write(length);
      os.write(data, start, length);
    }
    os.write(0);

    if (transparentIndex_ >= 0) {
      os.write(new byte[] {0x21, (byte) 0xF9, 4, 1, 0, 0, (byte) transparentIndex_, 0});
    }

    os.write(0x2C);
    writeShort(os, 0);
    writeShort(os, 0);
    writeShort(os, width_);
    writeShort(os, height_);
    os.write(0);                        // no local table, not interlaced
    writePixels(os);
    os.write(0x3B);
    os.flush();
  }

  private static void writeShort(OutputStream os, int value) throws IOException {
    os.write(value & 0xFF);
    os.write((value >> 8) & 0xFF);
  }

  /**
   * LZW with a minimum code size of 8: a clear code first, codes one bit wider once the next
   * code to be assigned needs it, a clear code and a fresh table when 4096 codes are in use,
   * and the end code last.
   */
  private void writePixels(OutputStream os) throws IOException {
    final int clear = 256, end = 257;
    os_ = os;
    bitBuffer_ = bitCount_ = blockLength_ = 0;
    os.write(8);
    HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
    int nextCode = 258, width = 9;
    putCode(clear, width);
    int prefix = pixels_.length > 0 ? pixels_[0] & 0xFF : 0;
    for (int p = 1; p < pixels_.length; p++) {
      int c = pixels_[p] & 0xFF;
      Integer key = Integer.valueOf((prefix << 8) | c);
      Integer code = table.get(key);
      if (code != null) {
        prefix = code.intValue();
        continue;
      }
      putCode(prefix, width);
      if (nextCode >= (1 << width) && width < 12) width++;
      if (nextCode < 4096) {
        table.put(key, Integer.valueOf(nextCode++));
      } else {
        putCode(clear, width);
        table.clear();
        nextCode = 258;
        width = 9;
      }
      prefix = c;
    }
    putCode(prefix, width);
    if (nextCode >= (1 << width) && width < 12) width++;
    putCode(end, width);
    if (bitCount_ > 0) putByte(bitBuffer_ & 0xFF);
    flushBlock();
    os.write(0);
  }

  private void putCode(int code, int width) throws IOException {
    bitBuffer_ |= code << bitCount_;
    bitCount_ += width;
    while (bitCount_ >= 8) {
      putByte(bitBuffer_ & 0xFF);
      bitBuffer_ >>>= 8;
      bitCount_ -= 8;
    }
  }

  private void putByte(int b) throws IOException {
    block_[blockLength_++] = (byte) b;
    if (blockLength_ == 255) flushBlock();
  }

  private void flushBlock() throws IOException {
    if (blockLength_ == 0) return;
    os_.write(blockLength_);
    os_.write(block_, 0, blockLength_);
    blockLength_ = 0;
  }
}

/*
 * Reads one plain text extension from the stream into fields and keeps the graphics control it is
 * given. Fields are read in a fixed order starting at the block-size byte, and the text sub-blocks
 * are read last, so the stream ends up just past them.
 */
package PelvoNia.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Reads in a Plain Text Extension
 *
 * This doesn't render text.
 *
 */
class TextExtension
{
    public GraphicsControl control() { return control_; }
    public int gridLeftPosition() { return gridLeftPosition_; }
    public int gridTopPosition() { return gridTopPosition_; }
    public int gridWidth() { return gridWidth_; }
    public int gridHeight() { return gridHeight_; }
    public int cellWidth() { return cellWidth_; }
    public int cellHeight() { return cellHeight_; }
    public int foregroundColorIndex() { return foregroundColorIndex_; }
    public int backgroundColorIndex() { return backgroundColorIndex_; }
    public String data() { return data_; }

    private GraphicsControl control_;
    private int gridLeftPosition_;
    private int gridTopPosition_;
    private int gridWidth_;
    private int gridHeight_;
    private int cellWidth_;
    private int cellHeight_;
    private int foregroundColorIndex_;
    private int backgroundColorIndex_;
    private String data_;

    TextExtension(BufferedInputStream in, GraphicsControl control) throws IOException
    {
        // Two-byte buffer reused for each 16-bit field; Util.bytesToInt reads it little-endian, so
        // the bytes 0x10 0x01 give 16 + 256 = 272.
        byte temp[] = new byte[2];
        control_ = control;

        // The value is discarded, because the reads below follow fixed offsets.
        in.read(); // Block size, always 12

        // Offsets & Size of Text Grid
        in.read(temp, 0, 2); gridLeftPosition_ = Util.bytesToInt(temp);
        in.read(temp, 0, 2); gridTopPosition_  = Util.bytesToInt(temp);

        in.read(temp, 0, 2); gridWidth_        = Util.bytesToInt(temp);
        in.read(temp, 0, 2); gridHeight_       = Util.bytesToInt(temp);

        // Size of Character Cells
        cellWidth_             = in.read();
        // Each single-byte field here holds 0 to 255, or -1 if the stream has ended.
        cellHeight_            = in.read();

        // Colour indices
        foregroundColorIndex_ = in.read();
        backgroundColorIndex_ = in.read();

        // Text Data
        data_ = Util.readDataString(in);
    }
}

package PelvoNia.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A Logical Screen Descriptor contains the parameters necessary to define
 * the area of the display device within which the images will be rendered.
 */
class LogicalScreenDescriptor
{
    //Data access for private storage.
    int width() { return width_; }
    int height() { return height_; }
    boolean globalRGBTableFlag() { return globalRGBTableFlag_; }
    int colorResolution() { return colorResolution_; }
    boolean sortFlag() { return sortFlag_; }
    /**
     * The field holds 3 bits, so the table has 2 to 256 entries; a field value of 7 gives 256.
     */
    int sizeOfRGBTable() { return (int)Math.pow(2, (sizeOfRGBTable_ + 1)); }
    int backgroundColorIndex() { return backgroundColorIndex_; }
    int pixelAspectRatio() { return pixelAspectRatio_; }
    
    // Data -------------------------------
    int     width_;
    int     height_;
    boolean globalRGBTableFlag_;
    int     colorResolution_;
    boolean sortFlag_;
    int     sizeOfRGBTable_; // 2^(x + 1)
    int     backgroundColorIndex_;
    int     pixelAspectRatio_;
    
    LogicalScreenDescriptor(BufferedInputStream in) throws IOException, AWTException
    {
        byte temp[] = new byte[2];
        
        // Size of the logical screen
        in.read(temp, 0, 2); width_  = Util.bytesToInt(temp);
        // Both sizes are two bytes, low byte first, so the bytes 0x40 0x01 give 320.
        in.read(temp, 0, 2); height_ = Util.bytesToInt(temp);
        
        // Code Sizes and palette sizes
        byte packed = (byte)(in.read());
        // Packed byte, high to low: table flag in bit 7, colour resolution in bits 4 to 6, sort
        // flag in bit 3, table size in bits 0 to 2.
        globalRGBTableFlag_     = Util.extractBitBoolean(packed, 7);
        colorResolution_        = Util.extractBitsInt(packed, 4, 3);
        sortFlag_               = Util.extractBitBoolean(packed, 3);
        sizeOfRGBTable_         = Util.extractBitsInt(packed, 0, 3);
        
        // in.read gives 0 to 255 here, or -1 at end of stream.
        backgroundColorIndex_ = in.read();
        pixelAspectRatio_     = in.read();
    }
}

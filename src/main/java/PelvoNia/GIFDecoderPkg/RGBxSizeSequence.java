package PelvoNia.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * The byte sequence for the Global Palette and/or an Image-Specific
 * Local Palette.
 */
public class RGBxSizeSequence
{
    public byte byteTable[];
    
    RGBxSizeSequence(BufferedInputStream in, int sizeOfRGBTable) throws IOException
    {
        // Three bytes per entry (red, green, blue), so a 256-entry table reads 768 bytes.
        byteTable = new byte[sizeOfRGBTable * 3];
        for(int i = 0; i < 3 * sizeOfRGBTable; ++i)
            byteTable[i] = (byte)in.read();
    }
}

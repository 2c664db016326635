package PelvoNia.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Utility class
 *
 * Contains various static methods for conversion, data extraction,
 * data storage, and extracting random pieces of information from
 * sequences of bytes.
 *
 */
class Util
{
    /**
     * Returns a string converted from the given byte[] array.
     */
    public static String bytesToString(byte[] args)
    {
        // Each byte becomes one char with sign extension, so bytes from 0x80 up map to chars from
        // 0xFF80 up.
        StringBuffer sb = new StringBuffer(args.length);
        for(int i = 0; i < args.length; ++i)
            sb.append((char)args[i]);
        return sb.toString();
    }

    /**
     * Returns an int containing the bits of the given byte[] array.
     */
    public static int bytesToInt(byte[] args)
    {
        // Little Endian
        int value = 0x00;
        // Example: {0x40, 0x01} gives 0x0140 = 320. The 0xff mask stops a negative byte from
        // filling the upper bits.
        for(int i = 0; i < args.length; ++i)
            value |= (args[i] & 0xff) << (i * 8);

        return value;
    }

    /**
     * Returns a count dependent upon the given number of bits to extract,
     * and the starting index in which to begin extracting them. The number
     * of bits extracted in the end correlates to the maximum value the returned
     * number can be (so that the extraction and storage flow can be easily verified).
     */
    public static int extractBitsInt(byte data, int index, int numBits)
    {
        // Example: packed 0xF7, index 4, 3 bits gives 7. The mask removes the sign bits shifted in
        // from a negative byte while index + numBits stays within 8.
        return (data >> index) & (int)(Math.pow(2.0d, numBits) - 1);
    }

    /**
     * Returns a boolean derived from shifting the given byte right by the given
     * index, and looking for a 1 or 0 in its lowest bit.
     */
    public static boolean extractBitBoolean(byte data, int index)
    {
        // For a negative byte, index 7 reads as true because the shift moves the sign bit into the
        // lowest place.
        return ((data >> index) & 1) == 1;
    }

    /**
     * Reads a sequence of DataBlocks and then returns a StringBuffer toString().
     */
    public static String readDataString(BufferedInputStream in) throws IOException
    {
        StringBuffer sb = new StringBuffer();

        //DataBlock
        int blockSize = in.read();
        // A zero-length block ends the sequence, and so does -1 at end of stream.
        while(blockSize > 0)
        {
            // A -1 from end of stream inside a block is appended as char 0xFFFF.
            for(int i = 0; i < blockSize; ++i)
                sb.append((char)in.read());
            blockSize = in.read();
        }

        return sb.toString();
    }

    /**
     * Skips over a sequence of DataBlocks.
     */
    public static void skipDataBlocks(BufferedInputStream in) throws IOException
    {
        // Each block is a length byte followed by that many bytes. A zero length or end of stream
        // ends the sequence.
        int blockSize = in.read();
        while(blockSize > 0)
        {
            // skip may pass fewer bytes than asked, so it is repeated until the block is passed;
            // at end of stream the rest of the block is given up.
            long left = blockSize;
            while(left > 0)
            {
                long skipped = in.skip(left);
                if(skipped <= 0) skipped = (in.read() < 0) ? left : 1;
                left -= skipped;
            }
            blockSize = in.read();
        }
    }
}

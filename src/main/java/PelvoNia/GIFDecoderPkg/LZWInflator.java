package PelvoNia.GIFDecoderPkg;

import java.io.IOException;
import java.io.InputStream;

/**
 * LZW Decompression Functions - Internal
 *
 * Has an entry function available to all within the package to LZW decompress a stream of
 * data, and an instance form that decompresses a stream piece by piece.
 *
 */
class LZWInflator
{
    /**
     * The static fields hold the state of a single inflate call. Any later call, from any thread,
     * overwrites them.
     */
    private static InputStream input_;
    private static int codesize_,
        clearcode_,
        endofinfo_,
        numbits_,
        limit_,
        errcode_;
    private static short index_;
    private static short prefix_ = -1;
    public static BitFile bitFile_ = null;
    private static LZWStringTable strings_ = null;
    private static boolean freshlyReset_ = true;
    private static int nextPixel_;

    /**
     * The instance fields keep the table, code width and reset state between readPixels calls, so
     * one stream can be decoded in pieces.
     */
    private InputStream input;
    private int codeSize;
    private short index;
    private int clearCode;
    private int endOfInfo;
    private int numBits;
    private int limit;
    private int errCode;
    private short prefix = -1;
    private BitFile bitFile;
    private LZWStringTable strings;
    private boolean freshlyReset = true;
    private int nextPixel;

    /**
     * Decode an LZW Compressed Image
     *
     * Using the input stream and the initial LZW encoded data size, decompress as much of the
     * image as possible into the passed pixel[] array. Clearcodes reset the string table and
     * endofinfo terminates decompression; other codes index the table to make output pixels.
     */
    public static void inflate(InputStream is, int codeSize, byte pixels[]) throws IOException
    {
        input_ = is;
        codesize_ = codeSize;
        bitFile_ = new BitFile(is);
        strings_ = new LZWStringTable();
        // With a code size of 8, the clear code is 256 and end of information is 257. Codes start
        // 9 bits wide and widen once the table holds more than 511 strings.
        clearcode_ = 1 << codeSize;
        endofinfo_ = clearcode_ + 1;
        numbits_ = codeSize + 1;
        limit_ = (1 << numbits_) - 1;
        strings_.ClearTable(codeSize);
        nextPixel_ = 0;

        // True while a clearcode is expected.
        boolean fresh = true;

        while(nextPixel_ < pixels.length + 1)
        {
            // The code width only changes between codes, after the table size check below.
            index_ = (short)bitFile_.ReadBits(numbits_);

            if(index_ == clearcode_)
            {
                // Clear the string table
                strings_.ClearTable(codesize_);
                numbits_ = codesize_ + 1;
                limit_ = (1 << numbits_) - 1;
                // After the first clear code, data codes are decoded without the warning.
                fresh = false;
            }
            else if(index_ == endofinfo_)
            {
                if(nextPixel_ != pixels.length)
                {
                    System.err.println("GIFDecode.LZWDepress: nextPixel = " + nextPixel_ + " whereas pixels.length = " + pixels.length);
                    return;
                }
                return;
            }
            else
            {
                // A data code before any clear code is still decoded; only a warning is printed.
                if(fresh)
                    System.err.println("GIFDecode.LZWDepress: Expected clearcode. index_=" + index_);

                int written = strings_.FindCharString(index_, pixels, nextPixel_);
                // FindCharString returns its start index on a bad code or a full buffer. No
                // progress therefore ends decoding.
                if(written == nextPixel_)
                {
                    System.err.println("GIFDecode.LZWDepress: nextPixel = " + nextPixel_ + " whereas pixels.length = " + pixels.length);
                    return;
                }
                nextPixel_ = written;
            }

            // Check the size of the string table and modify numbits_ if required.
            if(strings_.numStrings() > limit_ && nextPixel_ < pixels.length)
            {
                numbits_++;

                // Codes never grow past 12 bits. At the cap the table is not reset here; data
                // codes warn until the stream sends a clear code.
                if(numbits_ > 12)
                {
                    numbits_ = 12;
                    fresh = true;
                }

                limit_ = (1 << numbits_) - 1;
            }
        }
    }

    /**
     * The table is set for the given initial code size. freshlyReset starts true, so the first
     * code is expected to be a clear code.
     */
    public LZWInflator(InputStream input, int codeSize) throws IOException
    {
        this.input = input;
        this.codeSize = codeSize;
        bitFile = new BitFile(input);
        strings = new LZWStringTable();
        clearCode = 1 << codeSize;
        endOfInfo = clearCode + 1;
        numBits = codeSize + 1;
        limit = (1 << numBits) - 1;
        strings.ClearTable(codeSize);
        nextPixel = 0;
        freshlyReset = true;
    }

    /**
     * Read pixel data from the input stream in a LZW-decompressing manner and store in the
     * given pixels[] array from the given startIndex, until the write index reaches maxSize.
     * The new index to start writing for the next read is returned (if the end of the
     * stream is reached, the read is terminated and the current index is returned).
     * @throws IOException if an I/O error occurs
     */
    public int readPixels(byte[] pixels, int startIndex, int maxSize) throws IOException
    {
        int writeIndex = startIndex;

        while(writeIndex < maxSize)
        {
            index = (short)bitFile.ReadBits(numBits);

            if(index == clearCode)
            {
                // A clear code may come at any point: the string table and code width start over.
                strings.ClearTable(codeSize);
                numBits = codeSize + 1;
                limit = (1 << numBits) - 1;
            }
            else if(index == endOfInfo)
            {
                if(writeIndex != pixels.length)
                {
                    System.err.println("GIFDecode.LZWDepress: nextPixel = " + writeIndex + " whereas boundExclusive = " + maxSize);
                }
                return writeIndex;
            }
            else
            {
                if(freshlyReset)
                    System.err.println("GIFDecode.LZWDepress: index_2 = " + index + " when clearcode_ was expected.");

                int written = strings.FindCharString(index, pixels, writeIndex);
                if(written == writeIndex)
                {
                    System.err.println("GIFDecode.LZWDepress: nextPixel = " + writeIndex + " whereas boundExclusive = " + maxSize);
                    return writeIndex;
                }
                writeIndex = written;
            }

            // Every handled code, including a clear code, ends the fresh state, so only the first
            // code is expected to be a clear code.
            freshlyReset = false;

            // Check the size of the string table and modify numbits if required.
            if(strings.numStrings() > limit)
            {
                numBits++;

                // Codes never grow past 12 bits. A full table is kept until the stream sends a
                // clear code.
                if(numBits > 12)
                {
                    numBits = 12;
                }

                limit = (1 << numBits) - 1;
            }
        }
        // Reached at maxSize. The table, code width and last code carry over to the next call.
        return writeIndex;
    }
}

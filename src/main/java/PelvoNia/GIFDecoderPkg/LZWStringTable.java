package PelvoNia.GIFDecoderPkg;

/**
 * Standard LZW decoder.
 *
 * Each string is followed from its last character up the prefix chain to the first,
 * storing the bytes in reverse order, and then popped off in forward order. This
 * avoids using recursion.
 *
 *    The table contains:
 *       -- prefix of every string and its final character
 *       -- the current valid string count
 *
 */
class LZWStringTable
{
    /**
     * Constants and Data Structures
     *
     * 'MAXBITS' is the number of bits in the largest code in the GIF bit stream.
     * 2^MAXBITS string table entries will be made.
     *
     * The characters 0 through 2^c_size - 1 are the initial (single character) strings in
     * the table.
     */

    /**
     * Number of reserved codes (clearcode and endofinfo).
     */
    private static final int RES_CODES = 2;

    /**
     * Indicates the end of a string.
     */
    private static final short NEXT_FIRST = -1;

    /**
     * Codes never exceed 12 bits, so 4096 entries cover every code.
     */
    private static final int MAXBITS = 12;
    private static final int MAXSTR = (1<<MAXBITS);

    public LZWStringTable() {}

    /**
     * Data Structures
     */
    byte strChr_[] = new byte[MAXSTR];
    /**
     * Each entry's prefix code; NEXT_FIRST marks a single-character root entry.
     */
    short strNxt_[] = new short[MAXSTR];

    short numStrings_;
    /**
     * Scratch space for one string's characters, last character first.
     */
    byte reverseChr_[] = new byte[MAXSTR];
    /**
     * The code decoded last. NEXT_FIRST right after a clear means the next code adds no entry.
     */
    short previousFindIndex_ = NEXT_FIRST;

    // Accessors
    public short numStrings() { return numStrings_; }

    /**
     * AddCharString
     *
     * Add a new LZW string to the string table.  The string is a concatenation of the
     * 'prefix' string and the 'ch' character.
     */
    public void AddCharString(short prefix, byte ch)
    {
        // Additions to a full table or with an unknown prefix are reported and dropped, leaving
        // the table unchanged.
        if(numStrings_ >= MAXSTR)
        {
            System.err.println("GIFDecoder.AddCharString numStrings_ " + numStrings_ + " is impossibly large.");
            return;
        }
        // NEXT_FIRST is negative, so root entries pass this check.
        if(prefix >= numStrings_)
        {
            System.err.println("GIFDecoder.AddCharString index " + prefix + " is larger than numStrings_ " + numStrings_);
            return;
        }

        // Set end character and prefix link
        strChr_[numStrings_] = ch;
        strNxt_[numStrings_] = prefix;
        numStrings_++;
    }


    /**
     * FindCharString
     *
     * Decompress an LZW string from index and write it forward from start in the
     * out_ buffer. Returns the index following the last written byte.
     *
     * Doesn't check for null-index returns, as they may be returned to initiate a 2-string loop.
     */
    public int FindCharString(short index, byte out_[], int start)
    {
        int p = start;
        int s;
        boolean loop = false;
        s = 0;
        short code = index;

        // A code equal to numStrings_ names the entry about to be made. It can only be built when
        // a previous code exists to act as its prefix.
        if(index < 0 || index > numStrings_ || index >= MAXSTR
            || (index == numStrings_ && previousFindIndex_ == NEXT_FIRST))
        {
            System.err.println("GIFDecoder.FindCharString index " + index + " is too large.");
            return start;
        }

        // This handles a code for the entry not yet made: its prefix is the previous string and
        // its last character is that string's first character. Linking the prefix first lets the
        // walk below reach that character.
        if(index == numStrings_ && previousFindIndex_ != NEXT_FIRST)
        {
            loop = true;

            // Will add extra itemt to LZW Table
            strNxt_[numStrings_] = previousFindIndex_;
        }

        // Follow string, storing bytes in bottom-up order
        do {
            reverseChr_[s++] = strChr_[code];
        } while((code = strNxt_[code]) != NEXT_FIRST);

        // Every code after the first since a clear adds one entry: the previous string plus the
        // first character of this one.
        if(previousFindIndex_ != NEXT_FIRST)
        {
            // Get end character in bottom-up stack for manipulating the table
            // This will be added as the final character if loop is true.
            byte z = reverseChr_[s - 1];

            // Add table entry.
            AddCharString(previousFindIndex_, z);

            // Sequence ends with z because of loop. It is best stored at the bottom of the reverse stack.
            if(loop) reverseChr_[0] = z;
        }

        previousFindIndex_ = index;

        // Pop the bytes off the bottom-up stack to store in the proper (top-down) order in out_.
        while(s > 0 && p >= 0 && p < out_.length) out_[p++] = reverseChr_[--s];

        // Output stops at the end of out_, so a string may be cut short. The result then equals
        // out_.length.
        return p;
    }


    /**
     * ClearTable
     *
     * Reset all table entries.
     */
    public void ClearTable(int codesize)
    {
        numStrings_ = 0;
        previousFindIndex_ = NEXT_FIRST;

        // Code size 8 makes 258 entries, 256 characters plus the clear and end codes, so the first
        // added string gets code 258.
        int q = (1 << codesize) + RES_CODES;
        for(int i = 0; i < q; ++i)
            AddCharString(NEXT_FIRST, (byte)i);
    }
}

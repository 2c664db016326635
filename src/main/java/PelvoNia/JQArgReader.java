/*
 * Reads one record from a text stream of name/value pairs into a FractalSpec. readArgFile sets up
 * a StreamTokenizer, skipToRightId scans forward to the wanted log_id, and the main loop then
 * hands each word token to fillField, which reads the value after it and stores it in the shared
 * values object. Numbers pass through readNumber, which joins a separate exponent word back onto
 * the number, and the quaternion parts go through readNumberAsBigDecimal or readBigDecimal.
 * Problems and comment text are collected in buf and sent to the Messenger once the record ends.
 * The tokenizer, the spec and the buffer are instance fields shared by every helper, so calls on
 * one reader cannot overlap.
 */
package PelvoNia;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.math.BigDecimal;

public class JQArgReader {
    /**
     * Shared cursor over the input; the helpers that read a value leave it on the token after that
     * value.
     */
    private StreamTokenizer tokens;
    /**
     * The spec being filled, replaced by a fresh one at each readArgFile call and handed back to
     * the caller.
     */
    private FractalSpec values;
    /**
     * Collects the bad-value notes and comment text for the Messenger.
     */
    private StringBuffer buf;

    public JQArgReader () {
    }

    /**
     * Returns the spec for record id (the first numbered record if id is negative), or null if no
     * matching log_id is found. Reading stops at EOF or the next log_id, so only one record is
     * read; a failure partway through is noted in the message and the partly filled spec is still
     * returned.
     */
    public FractalSpec readArgFile (Reader args, int id, Messenger msg) {
        values = new FractalSpec ();
        // Defaults kept unless the record sets them: version stays 1.4 with no version field, and
        // a zero height lets width supply the height.
        values.version = 1.4;
        values.pix_height = 0;
        buf = new StringBuffer ();
        tokens = new StreamTokenizer (args);
        // End of line comes back as its own token (code 10), which getComment turns into a newline
        // and the main loop skips.
        tokens.eolIsSignificant(true);
        // Characters 33 to 39 become word characters, so they stay inside a word instead of ending
        // it or starting a quoted string.
        tokens.wordChars ('!', '\''); // Keep tokens from splitting up
        tokens.whitespaceChars ('(', ')'); //Ignore parentheses
        // 42 to 47 includes '-', '.' and '/', and '/' is otherwise a comment character by default.
        // A leading '-' or '.' still starts a number, but inside a word they are kept, so 2.5e-3
        // reads as number 2.5 then word e-3, which readNumber joins.
        tokens.wordChars (42, 47);         //47 is '/'
        tokens.wordChars (58, 64);         //58 is ':'
        // 91 to 96 includes '_', so names such as log_id and ct_r stay single words.
        tokens.wordChars (91, 96);         //91 is '['
        tokens.wordChars (123, 126);
        // On success the tokenizer is left on the record's id number.
        if (!skipToRightId(id)) {
            msg.message ("JQArgReader did not find the desired log-id", true);
            return null;
        }
        boolean idFound = false;
        try {
            // Moves past the id number to the record's first token.
            tokens.nextToken(); // Move to 1st token
            while (tokens.ttype != StreamTokenizer.TT_EOF && !idFound) {
                switch (tokens.ttype) {
                    case StreamTokenizer.TT_WORD:
                        // The next log_id marks the end of this record
                        if (tokens.sval.equals("log_id")) {
                            idFound = true;
                        } else {
                            // fillField consumes the name and, for a known field, its value,
                            // leaving the next token current, so the loop does not advance here.
                            fillField(tokens.sval, buf);
                        }
                        break;
                    // Line ends, stray numbers and other non-word tokens are skipped one at a
                    // time.
                    default:
                        tokens.nextToken();
                        break;
                }
            }
        } catch (Throwable e) {
            // Any failure, including an IOException from an unparsable number, ends the record;
            // fields already read stay set.
            buf.append ("\nRead error: "+e.getMessage());
        }
        // All notes go out in one message once the record ends, even when there are none.
        msg.message (buf.toString(), false);
        // Runs after every field is in, so it sees the final values.
        values.correctScale ();
        return values;
    }

    /**
     * Maps two old id names to current ones, e.g. Loop428 becomes LoopTetra2; any other name
     * passes through unchanged.
     */
    private String translateWhich (String oldName) {
        if (oldName.equals ("Loop428")) return "LoopTetra2";
        else if (oldName.equals ("LoopHCx")) return "HcxPower2";
        else return oldName;
    }

    /**
     * Scans for the word log_id followed by a number equal to wantId; a negative wantId takes the
     * first numbered log_id. A log_id followed by another number or a non-number is passed over,
     * and scanning resumes at the token after it without skipping it. Returns false at EOF or on a
     * read error.
     */
    private boolean skipToRightId (int wantId) {
        try {
            tokens.nextToken(); // Move to first token
            while (tokens.ttype != StreamTokenizer.TT_EOF) {
                if ((tokens.ttype == StreamTokenizer.TT_WORD) 
                        && tokens.sval.equals ("log_id")) {
                    tokens.nextToken();
                    if ((tokens.ttype == StreamTokenizer.TT_NUMBER) && 
                            ((wantId < 0) || (tokens.nval == (double) wantId))) {
                        return true;
                    }
                } else tokens.nextToken();
            }
        } catch (IOException e) {
            System.err.println ("skipToRightId: "+e.getMessage());
        }
        return false;
    }

    /**
     * Precondition: the current token is the field name. Each known field reads the token after
     * the name; on a type mismatch the value token is left for the main loop. An unknown field
     * consumes only its name, so a word value after it is taken as the next field name.
     */
    private void fillField (String field, StringBuffer msgs) throws IOException {
        tokens.nextToken(); // Move past field's name
        // Each quaternion component accepts two names and two forms: a plain number goes through
        // readNumberAsBigDecimal, a word through readBigDecimal, which drops its first character.
        if (field.equals ("ct_r") || field.equals ("Q1_r")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.center.setR (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.center.setR (readBigDecimal ());
            } else {
                msgs.append ("Bad value: center.r\n");
            }
        } else if (field.equals ("ct_i") || field.equals ("Q1_i")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.center.setI (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.center.setI (readBigDecimal ());
            } else {
                msgs.append ("Bad value: center.i\n");
            }
        } else if (field.equals ("ct_j") || field.equals ("Q1_j")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.center.setJ (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.center.setJ (readBigDecimal ());
            } else {
                msgs.append ("Bad value: center.j\n");
            }
        } else if (field.equals ("ct_k") || field.equals ("Q1_k")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.center.setK (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.center.setK (readBigDecimal ());
            } else {
                msgs.append ("Bad value: center.k\n");
            }
        } else if (field.equals ("co_r") || field.equals ("Q2_r")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.coeff.setR (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.coeff.setR (readBigDecimal ());
            } else {
                msgs.append ("Bad value: coeff.r\n");
            }
        } else if (field.equals ("co_i") || field.equals ("Q2_i")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.coeff.setI (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.coeff.setI (readBigDecimal ());
            } else {
                msgs.append ("Bad value: coeff.i\n");
            }
        } else if (field.equals ("co_j") || field.equals ("Q2_j")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.coeff.setJ (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.coeff.setJ (readBigDecimal ());
            } else {
                msgs.append ("Bad value: coeff.j\n");
            }
        } else if (field.equals ("co_k") || field.equals ("Q2_k")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.coeff.setK (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.coeff.setK (readBigDecimal ());
            } else {
                msgs.append ("Bad value: coeff.k\n");
            }
        } else if (field.equals ("tr_r") || field.equals ("Q3_r")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.trans.setR (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.trans.setR (readBigDecimal ());
            } else {
                msgs.append ("Bad value: trans.r\n");
            }
        } else if (field.equals ("tr_i") || field.equals ("Q3_i")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.trans.setI (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.trans.setI (readBigDecimal ());
            } else {
                msgs.append ("Bad value: trans.i\n");
            }
        } else if (field.equals ("tr_j") || field.equals ("Q3_j")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.trans.setJ (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.trans.setJ (readBigDecimal ());
            } else {
                msgs.append ("Bad value: trans.j\n");
            }
        } else if (field.equals ("tr_k") || field.equals ("Q3_k")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.trans.setK (readNumberAsBigDecimal ());
            } else if (tokens.ttype == StreamTokenizer.TT_WORD) {
                values.trans.setK (readBigDecimal ());
            } else {
                msgs.append ("Bad value: trans.k\n");
            }
        } else if (field.equals ("vx_r")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vx.r = readNumber ();
            } else {
                msgs.append ("Bad value: vx.r\n");
            }
        } else if (field.equals ("vx_i")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vx.i = readNumber ();
            } else {
                msgs.append ("Bad value: vx.i\n");
            }
        } else if (field.equals ("vx_j")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vx.j = readNumber ();
            } else {
                msgs.append ("Bad value: vx.j\n");
            }
        } else if (field.equals ("vx_k")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vx.k = readNumber ();
            } else {
                msgs.append ("Bad value: vx.k\n");
            }
        } else if (field.equals ("vy_r")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vy.r = readNumber ();
            } else {
                msgs.append ("Bad value: vy.r\n");
            }
        } else if (field.equals ("vy_i")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vy.i = readNumber ();
            } else {
                msgs.append ("Bad value: vy.i\n");
            }
        } else if (field.equals ("vy_j")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vy.j = readNumber ();
            } else {
                msgs.append ("Bad value: vy.j\n");
            }
        } else if (field.equals ("vy_k")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vy.k = readNumber ();
            } else {
                msgs.append ("Bad value: vy.k\n");
            }
        } else if (field.equals ("vz_r")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vz.r = readNumber ();
            } else {
                msgs.append ("Bad value: vz.r\n");
            }
        } else if (field.equals ("vz_i")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vz.i = readNumber ();
            } else {
                msgs.append ("Bad value: vz.i\n");
            }
        } else if (field.equals ("vz_j")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vz.j = readNumber ();
            } else {
                msgs.append ("Bad value: vz.j\n");
            }
        } else if (field.equals ("vz_k")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.vz.k = readNumber ();
            } else {
                msgs.append ("Bad value: vz.k\n");
            }
        } else if (field.equals ("range")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.range = readNumber ();
            } else {
                msgs.append ("Bad value: range\n");
            }
        } else if (field.equals ("hifi")) {
            // Accepts T/t or F/f; any other word is noted and treated as false. A non-word value
            // is neither consumed nor noted.
            if (tokens.ttype==StreamTokenizer.TT_WORD) {
                if (tokens.sval.equals("T") || tokens.sval.equals("t")) {
                    values.hifi_p = true;
                } else if (tokens.sval.equals("F") || tokens.sval.equals("f")) {
                    values.hifi_p = false;
                } else {
                    msgs.append ("Bad value: hifi\n");
                    values.hifi_p = false;
                }
                tokens.nextToken();
            }
        } else if (field.equals ("version")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.version = readNumber ();
            } else {
                msgs.append ("Bad value: version\n");
            }
        } else if (field.equals ("full_colr")) {
            if (tokens.ttype==StreamTokenizer.TT_WORD) {
                // The flag is inverted: T means full color, so colorsIs256_p is false, while F or
                // any other word means 256 colors.
                if (tokens.sval.equals("T") || tokens.sval.equals("t")) {
                    values.colorsIs256_p = false;
                } else if (tokens.sval.equals("F") || tokens.sval.equals("f")) {
                    values.colorsIs256_p = true;
                } else {
                    msgs.append ("Bad value: full_colr\n");
                    values.colorsIs256_p = true;
                }
                tokens.nextToken();
            }
        } else if (field.equals ("rangeOver")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                // The (int) cast truncates toward zero, so 3.9 becomes 3; the same holds for the
                // other integer fields below.
                values.rangeOver = (int) tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: panels\n");
            }
        } else if (field.equals ("panels")) { // panels
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.panels = (int) tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: panels\n");
            }
        } else if (field.equals ("panel_x")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.panel_x = (int) tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: panel_x\n");
            }
        } else if (field.equals ("panel_y")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.panel_y = (int) tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: panel_y\n");
            }
        } else if (field.equals ("width")) { // picture width
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.pix_width = (int) tokens.nval;
                // Height defaults to the width until a height has been read.
                if (values.pix_height == 0) values.pix_height = values.pix_width;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: picture width\n");
            }
        } else if (field.equals ("height")) { // picture height
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                // Read after width, this replaces the copied width; read before width, its nonzero
                // value keeps width from touching it. Example: width 640 alone gives 640 by 640,
                // while height 480 then width 640 gives 640 by 480.
                values.pix_height = (int) tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: picture height\n");
            }
        } else if (field.equals ("multwd")) {
            // The value is read and discarded; nothing in the spec changes.
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: picture height\n");
            }
        } else if (field.equals ("multht")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: picture height\n");
            }
        } else if (field.equals ("depth")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.depth = (int) tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: depth\n");
            }
        } else if (field.equals ("id")) {
            if (tokens.ttype==StreamTokenizer.TT_WORD) {
                values.which = tokens.sval;
                values.which = translateWhich (values.which);
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: power/id\n");
            }
        } else if (field.equals ("ccycles")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                // Kept as a double, unlike the integer fields around it.
                values.color_cycles = tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: color cycles\n");
            }
        } else if (field.equals ("pt_pix")) {
            if (tokens.ttype==StreamTokenizer.TT_NUMBER) {
                values.pts_per_pixel = (int) tokens.nval;
                tokens.nextToken();
            } else {
                msgs.append ("Bad value: points per pixel\n");
            }
        } else if (field.equals ("comment")) {
            // getComment stops on end_of_comment or EOF; this nextToken moves past the marker, and
            // at EOF just returns EOF again so the main loop ends.
            getComment (msgs);
            tokens.nextToken();
        } else {
            msgs.append ("Unknown field in args record: "+field);
        }
    }

    /**
     * Returns the current number and leaves the tokenizer past it. An exponent arrives as a
     * separate word: 2.5e-3 is 2.5 then e-3, and the word counts as an exponent only if it starts
     * with e or E and its second character is '-' or a digit, giving 2.5 times 10 to the -3, or
     * 0.0025. Any other following word stays current.
     */
    private double readNumber () throws IOException {
        double value = tokens.nval;
        tokens.nextToken();
        if (tokens.ttype == StreamTokenizer.TT_WORD) {
            String digits = new String ("-0123456789");
            if (((tokens.sval.indexOf ("e") == 0) || (tokens.sval.indexOf ("E")==0)) &&
                    (digits.indexOf (tokens.sval.charAt(1)) >= 0)) {
                // Integer.valueOf throws NumberFormatException for text such as e5x, which the
                // catch in readArgFile turns into a read error.
                int expFactor = Integer.valueOf (tokens.sval.substring(1)).intValue();
                tokens.nextToken(); // Hope I'm right and the letter is an exponent
                return value * Math.pow (10.0, expFactor);
            }
        }
        return value;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value of the double, so 0.1 becomes a long
     * expansion rather than 0.1; NaN or infinity, as from a huge exponent, raises
     * NumberFormatException, rethrown as IOException.
     */
    private BigDecimal readNumberAsBigDecimal () throws IOException {
        double value = readNumber ();
        try {
            return new BigDecimal (value);
        } catch (NumberFormatException e) {
            String message = e.getMessage();
            // Some exceptions carry no message, so the exception's own text is used instead.
            if (message == null) {
                message = e.toString ();
            }
            throw new IOException (message);
        }
    }

    /**
     * Takes the current word, drops its first character and parses the rest exactly as decimal
     * text, so no binary rounding occurs; the tokenizer advances before parsing, so it moves on
     * even when parsing fails.
     */
    private BigDecimal readBigDecimal () throws IOException {
        String value = new String (tokens.sval).substring(1);
        tokens.nextToken();
        try {
            return new BigDecimal (value);
        } catch (NumberFormatException e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.toString ();
            }
            throw new IOException (message);
        }
    }

    /**
     * Appends each word and number of the comment, each followed by a space, until the word
     * end_of_comment, which is left current and not appended, or EOF. Numbers come from nval, so 3
     * appears as 3.0.
     */
    private void getComment (StringBuffer msgs) throws IOException {
        while ((tokens.ttype!=StreamTokenizer.TT_WORD) || (!tokens.sval.equals ("end_of_comment"))) {
            switch (tokens.ttype) {
                case StreamTokenizer.TT_WORD:
                    msgs.append (tokens.sval);
                    break;
                case StreamTokenizer.TT_NUMBER:
                    msgs.append (tokens.nval);
                    break;
                case StreamTokenizer.TT_EOF:
                    return;
                // 10 is StreamTokenizer.TT_EOL, returned because line ends were made significant.
                case 10:
                    msgs.append ("\n");
                    break;
            }
            // Other token types add only this separator.
            msgs.append (" "); // Word seperator
            tokens.nextToken();
        }
    }
}

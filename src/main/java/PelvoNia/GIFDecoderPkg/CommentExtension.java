/*
 * Holds the text of a GIF comment extension, read from its data sub-blocks right after the comment
 * label.
 */
package PelvoNia.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

// Following GIF89 spec.

//
// CommentExtension
//

class CommentExtension {

// ---- instance variables ------------------------------------

private String data_;

// ---- instance ----------------------------------------------

public String  data(){
  return data_;
}

CommentExtension(BufferedInputStream bis)
  throws IOException
{
  data_ = Util.readDataString(bis);
}

} // class

package PelvoNia.GIFDecoderPkg;

import java.io.IOException;
import java.io.InputStream;

//
// BitFile
//

class BitFile {

// ---- instance variables ------------------------------------

  InputStream input_;
  byte[] buffer_;
  int index_, bitsLeft_, bytesRead_;

// ---- instance ----------------------------------------------


public BitFile(InputStream i){
  input_ = i;
  buffer_ = new byte[256];
  index_ = 0;
  bytesRead_ = 0;
  bitsLeft_ = 8;
}

public int ReadBits(int bitsToGet)
    throws IOException
{

  int bits = 0;
  int returnValue = 0;

  for(;;){
    if((index_ == bytesRead_ - 1 && bitsLeft_ == 0) || (index_ >= bytesRead_)){
      bytesRead_ = input_.read();
      // -1 is the end of the stream: the image data stopped before its end code.
      if(bytesRead_ < 0){
        throw new IOException("GIF image data ends early.");
      }
      // Blocks don't have fixed size.  They get their own block size bytes.
      for(int i = 0; i < bytesRead_; i += 1){
        buffer_[i] = (byte) (input_.read() & 0xff);
      }
      index_ = 0;
      bitsLeft_ = 8;
    }

    if(bitsToGet <= bitsLeft_){
      returnValue |=
          ((buffer_[index_] >> (8 - bitsLeft_)) &        // extract the wanted bits
           ((1 << bitsToGet) - 1)) << bits;              // and place them in our return value

      if(bitsLeft_ == bitsToGet){
        index_ += 1;
        bitsLeft_ = 8;
      }else{
        bitsLeft_ -= bitsToGet;
      }
      return returnValue;
    }else{
      returnValue |=
          ((buffer_[index_] >> (8 - bitsLeft_)) &
           ((1 << bitsLeft_) - 1)) << bits;

      bits += bitsLeft_;
      bitsToGet -= bitsLeft_;

      index_ += 1;
      bitsLeft_ = 8;
    }
  }
}

} // class

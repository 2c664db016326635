package PelvoNia;

class PosByte {
   /**
    * The unsigned value of a byte: (byte) -1 gives 255.
    */
   static int asInt(byte b) {
      return b & 0xFF;
   }
}

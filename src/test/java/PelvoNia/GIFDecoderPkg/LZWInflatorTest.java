package PelvoNia.GIFDecoderPkg;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * LZW streams that other encoders write: clear codes at any point, and a full table kept.
 */
public class LZWInflatorTest {
   /** Packs codes, low bits first, into data sub-blocks ended by a zero block. */
   static class Codes {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int bits, count;

      Codes put(int code, int width) {
         bits |= code << count;
         for (count += width; count >= 8; count -= 8, bits >>>= 8) bytes.write(bits & 0xFF);
         return this;
      }

      byte[] blocks() {
         if (count > 0) bytes.write(bits & 0xFF);
         byte[] data = bytes.toByteArray();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         for (int at = 0; at < data.length; at += 255) {
            int n = Math.min(255, data.length - at);
            out.write(n);
            out.write(data, at, n);
         }
         out.write(0);
         return out.toByteArray();
      }
   }

   static int read(byte[] blocks, byte[] pixels) throws Exception {
      return new LZWInflator(new ByteArrayInputStream(blocks), 2).readPixels(pixels, 0, pixels.length);
   }

   @Test
   public void aClearCodeMayComeBeforeTheTableIsFull() throws Exception {
      // Code size 2: clear is 4, end is 5, and codes are 3 bits wide.
      byte[] blocks = new Codes().put(4, 3).put(1, 3).put(4, 3).put(2, 3).put(5, 3).blocks();
      byte[] pixels = new byte[2];
      assertEquals(2, read(blocks, pixels));
      assertArrayEquals(new byte[] { 1, 2 }, pixels);
   }

   @Test
   public void aFullTableStaysUntilTheStreamClearsIt() throws Exception {
      // Alternate 0 and 1 until the table holds 4096 strings, then go on with 12-bit codes.
      Codes codes = new Codes().put(4, 3);
      int strings = 6, width = 3, n = 4200;
      for (int i = 0; i < n; i++) {
         codes.put(i % 2, width);
         if (i > 0 && strings < 4096) strings++;
         if (strings > (1 << width) - 1 && width < 12) width++;
      }
      byte[] pixels = new byte[n];
      assertEquals(n, read(codes.put(5, width).blocks(), pixels));
      for (int i = 0; i < n; i++) assertEquals(i % 2, pixels[i]);
   }
}

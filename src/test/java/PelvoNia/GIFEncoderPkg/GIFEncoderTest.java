/*
 * Checks GIFEncoder by writing GIFs into memory and reading them back two ways. The program's
 * GIFDecoder gives back the pixel indices, the transparency and any text stored under a code.
 * ImageIO gives back the colours. Each test builds an encoder from pixels and the grey palette,
 * writes through encode, and compares what comes back with what went in.
 */
package PelvoNia.GIFEncoderPkg;

import static org.junit.Assert.*;

import PelvoNia.GIFDecoderPkg.GIFDecoder;

import java.awt.AWTException;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The encoder's layout, read back by the program's GIFDecoder and by ImageIO.
 */
public class GIFEncoderTest {
   static final int W = 300, H = 200;

   /**
    * Grey palette: entry i has red, green and blue all equal to i, so any colour channel read back
    * equals the pixel index.
    */
   static IndexColorModel grays() {
      byte[] v = new byte[256];
      for (int i = 0; i < 256; i++) v[i] = (byte) i;
      return new IndexColorModel(8, 256, v, v, v);
   }

   /** Stripes, a gradient and noise, so that the table fills and is cleared several times. */
   static byte[] picture() {
      byte[] pixels = new byte[W * H];
      long seed = 7;
      for (int p = 0; p < pixels.length; p++) {
         // A 64-bit linear congruential step from a fixed seed, so the noise is the same on every
         // run; the top eight bits become the noise byte.
         seed = seed * 6364136223846793005L + 1442695040888963407L;
         // Rows 0 to 59 are stripes 20 pixels wide (p = 45 gives 45 / 20 = 2), rows 60 to 119 run
         // through 0 to 255 along the pixels, and the other rows are noise.
         pixels[p] = (byte) (p < W * 60 ? (p % W) / 20 : p < W * 120 ? p % 256 : (seed >>> 56));
      }
      return pixels;
   }

   static byte[] encode(GIFEncoder encoder, String text, double version) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      encoder.JavaQuatWrite(out, text, false, version);
      return out.toByteArray();
   }

   @Test
   public void aLargePictureReadsBackPixelForPixel() throws Exception {
      byte[] pixels = picture();
      byte[] gif = encode(new GIFEncoder(W, H, pixels, grays()), "text", 2.0);
      // More than 8192 bytes of output, so this is a long coded stream and not a small image.
      assertTrue(gif.length > 8192);
      GIFDecoder decoder = new GIFDecoder(new ByteArrayInputStream(gif), false);
      assertEquals(W, decoder.getWidth());
      assertArrayEquals(pixels, decoder.pixelsAsIndices());
      assertFalse(decoder.transparentPixelP());

      BufferedImage image = ImageIO.read(new ByteArrayInputStream(gif));
      // The blue channel, which for this palette equals the index.
      for (int p = 0; p < pixels.length; p++)
         assertEquals(pixels[p] & 0xFF, image.getRGB(p % W, p / W) & 0xFF);

      // Skipping the pixels passes the whole image too.
      decoder = new GIFDecoder(new ByteArrayInputStream(gif), true);
      assertEquals("text", decoder.getApplicationData(GIFEncoder.APPLICATION_ID, "020"));
   }

   @Test
   public void theTransparentIndexIsWrittenBeforeTheImage() throws Exception {
      byte[] pixels = picture();
      GIFEncoder encoder = new GIFEncoder(W, H, pixels, grays());
      encoder.setTransparentPixel((byte) 200);
      byte[] gif = encode(encoder, "", 2.0);
      GIFDecoder decoder = new GIFDecoder(new ByteArrayInputStream(gif), false);
      assertTrue(decoder.transparentPixelP());
      assertEquals(200, decoder.transparentPixelIndex());
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(gif));
      for (int p = 0; p < pixels.length; p++)
         assertEquals(pixels[p] == (byte) 200 ? 0 : 255, image.getRGB(p % W, p / W) >>> 24);
   }

   @Test
   public void theVersionPicksTheAuthenticationCode() throws Exception {
      StringBuilder text = new StringBuilder();
      // Over 1000 characters, more than one 255-byte GIF data sub-block can hold.
      for (int i = 0; i < 100; i++) text.append("(range ").append(i).append(") ");
      byte[] gif = encode(new GIFEncoder(2, 2, new byte[4], grays()), text.toString(), 1.4);
      GIFDecoder decoder = new GIFDecoder(new ByteArrayInputStream(gif), false);
      assertEquals(text.toString(), decoder.getApplicationData(GIFEncoder.APPLICATION_ID, "014"));
      // Only the code that the version picks is present: 1.4 gives "014" and 2.0 gives "020".
      assertNull(decoder.getApplicationData(GIFEncoder.APPLICATION_ID, "020"));
      gif = encode(new GIFEncoder(2, 2, new byte[4], grays()), "x", 2.0);
      decoder = new GIFDecoder(new ByteArrayInputStream(gif), false);
      assertEquals("x", decoder.getApplicationData(GIFEncoder.APPLICATION_ID, "020"));
      assertNull(decoder.getApplicationData(GIFEncoder.APPLICATION_ID, "014"));
   }

   @Test(expected = AWTException.class)
   public void noPixelsIsRefused() throws Exception {
      // A null pixel array is refused in the constructor with AWTException.
      new GIFEncoder(2, 2, null, grays());
   }
}

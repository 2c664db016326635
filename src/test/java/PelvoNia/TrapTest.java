/*
 * Each test starts from TestSupport's drawing window 1 and ends with every window disposed;
 * openTrap writes a small trap GIF into the test's temporary folder, opens it through the File
 * menu by answering the Open dialog from a helper thread, and records its path in trapPath. The
 * tests then draw trap loops and check which colour indices the picture holds, or work the trap
 * window's own menu and read back the GIF it saves.
 */
package PelvoNia;

import static org.junit.Assert.*;

import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFEncoderPkg.GIFEncoder;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trap GIFs: opening one, drawing the trap loops with it, and the trap window's own menu.
 */
public class TrapTest extends TestSupport {
   /**
    * A fresh directory for each test, removed afterwards, so trap, parameter and saved files never
    * carry over between tests.
    */
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * openTrap's middle block and the saved-file check at index W / 2 + W * H / 2 both depend on
    * these sizes.
    */
   static final int W = 60, H = 40;
   /**
    * Null until openTrap runs.
    */
   String trapPath;

   /**
    * A 60x40 trap of index 5 (transparent) with a middle block of index 9, in a palette of
    * distinct greys, so that 5 and 0 trade places on loading.
    */
   TrapFrame openTrap() throws Exception {
      // Pixel p sits at x = p % W, y = p / W; it gets 9 where |x - 30| < 15 and |y - 20| < 10 (x
      // 16..44, y 11..29), else 5. Pixel 0 (x 0) is 5, and the centre pixel 1230 (x 30, y 20) is
      // 9.
      byte[] pixels = new byte[W * H];
      for (int p = 0; p < pixels.length; p++)
         pixels[p] = (byte) (Math.abs(p % W - W / 2) < 15 && Math.abs(p / W - H / 2) < 10 ? 9 : 5);
      // Index i gets grey (i, i, i), so a colour read back tells which index it came from.
      byte[] v = new byte[256];
      for (int i = 0; i < 256; i++) v[i] = (byte) i;
      GIFEncoder encoder = new GIFEncoder(W, H, pixels, new IndexColorModel(8, 256, v, v, v));
      encoder.setTransparentPixel((byte) 5);
      trapPath = new File(folder.getRoot(), "trap.gif").getPath();
      FileOutputStream out = new FileOutputStream(trapPath);
      encoder.JavaQuatWrite(out, "", false, 2.0);
      out.close();
      // The answering thread must be running before the click, because the modal Open dialog
      // blocks until it is answered; answer joins that thread.
      answer(answerDialog("Open", file(trapPath)), "File", "Open Trap GIF...");
      return central.getTrapFrame();
   }

   /**
    * Masking with 0xFF keeps indices 128 to 255 positive.
    */
   Set<Integer> drawnIndices() {
      Set<Integer> found = new HashSet<Integer>();
      for (byte b : frame.canvas().pixels()) found.add(b & 0xFF);
      return found;
   }

   /**
    * Field 0 is Q1's r part in parmField's order, set after Default Arguments; Start then draws
    * and waitForImage blocks until the picture is finished and painted.
    */
   void drawLoop(String... loopMenu) {
      click(frame, loopMenu);
      click(frame, "Loop", "Default Arguments");
      parmField(0).setText("0.0");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
   }

   @Test
   public void openingATrapShowsItAndColoursThePicture() throws Exception {
      TrapFrame trap = openTrap();
      assertTrue(trap.readyP() && trap.isVisible());
      assertEquals(trapPath, central.trapPathname());
      assertTrue(messages().contains("Transparent index = 5"));
      // The transparent grey 5 now sits at 0, and the picture took the trap's colours.
      assertEquals(new Color(5, 5, 5), trap.getColorAt(0));
      // Index 9 shows grey 9 and index 0 shows grey 5, the trap's colours after the swap.
      assertEquals(new Color(9, 9, 9), frame.canvas().getColorAt(9));
      assertEquals(new Color(5, 5, 5), frame.canvas().getColorAt(0));
      trap.setVisible(false);
      click(frame, "Windows", "Trap GIF Window");
      assertTrue(trap.isVisible());

      // A trap of another size opened next has its own radius.
      assertEquals(Math.hypot(W, H) / 2, trap.radius(), 1e-9);
      byte[] v = new byte[256];
      String small = new File(folder.getRoot(), "small.gif").getPath();
      FileOutputStream out = new FileOutputStream(small);
      // Only this trap's size is checked.
      new GIFEncoder(30, 20, new byte[600], new IndexColorModel(8, 256, v, v, v))
            .JavaQuatWrite(out, "", false, 2.0);
      out.close();
      answer(answerDialog("Open", file(small)), "File", "Open Trap GIF...");
      assertEquals(Math.hypot(30, 20) / 2, trap.radius(), 1e-9);
   }

   @Test
   public void trapLoopsDrawTheTrapsIndices() throws Exception {
      openTrap();
      for (String loop : new String[] { "Cpx2TrapGIF", "Cpx3TrapGIF", "CpxNTrapGIF" }) {
         drawLoop("Loop", "Complex Powers (CPX)", loop);
         assertTrue(frame.canvas().fractalProducer_ instanceof TrapImageProducer);
         // The loop name is the assertion message, so a failure says which loop drew other
         // indices.
         assertEquals(loop, new HashSet<Integer>(java.util.Arrays.asList(0, 9)), drawnIndices());
      }
      // A size (T k) of 0 stands for 0.18.
      parmField(11).setText("0");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0, 9)), drawnIndices());
      drawLoop("Loop", "Phoenix", "PhoenixTrapGIF");
      assertTrue(drawnIndices().contains(9));

      // CpxZ0 has no menu item: a parameter file names it.
      File parms = new File(folder.getRoot(), "z0.txt");
      // A parameter file in the program's parenthesised form, whose id names the loop.
      FileWriter w = new FileWriter(parms);
      w.write("((log_id 1 )(ct_r 0 )(co_r 1 )(tr_k 1 )(range 3 )(width 60 )(height 60 )"
            + "(depth 50 )(id CpxZ0 ))");
      w.close();
      answer(answerDialog("Open", file(parms.getPath())), "File", "Open JQ Parms...");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      // The loop came from the file, since no menu item leads to it.
      assertEquals("CpxZ0", frame.canvas().spec().which);
      assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0, 9)), drawnIndices());
      // Here a size of 0 stands for 1.0, the size above.
      parmField(11).setText("0");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0, 9)), drawnIndices());
   }

   @Test
   public void withoutATrapATrapLoopDrawsPlainAndSaysSoOnce() {
      // No trap has been opened in this test.
      drawLoop("Loop", "Complex Powers (CPX)", "CpxNTrapGIF");
      assertFalse(frame.canvas().fractalProducer_ instanceof TrapImageProducer);
      assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0)), drawnIndices());
      String text = messages();
      // The message must appear exactly once: a search from just past the first hit must find
      // nothing.
      int first = text.indexOf("needs a trap GIF");
      assertTrue(first >= 0);
      assertEquals(-1, text.indexOf("needs a trap GIF", first + 1));
      assertFalse(text.contains("Error setting range for trap GIF"));
   }

   @Test
   public void theTrapWindowEditsMovesAndSavesItsColours() throws Exception {
      TrapFrame trap = openTrap();
      click(trap, "File", "Edit Color Map");
      ColorMapEditor editor = (ColorMapEditor) window("Color Map Editor");
      assertEquals(trap.getColorAt(9), editor.mapBox.colors[9]);
      // Kept to show that editing the trap's colours leaves the picture's colours alone.
      Color pictureBefore = frame.canvas().getColorAt(9);
      // On the event thread, as a click's edit goes: a late activation of the trap window sends
      // its colours to the editor there, and the two would race.
      onEventThread(() -> editor.setIndexAndColor(9, Color.red, true));
      assertEquals(Color.red, trap.getColorAt(9));
      assertEquals(pictureBefore, frame.canvas().getColorAt(9));

      // Sorting the trap's colours by brightness moves the transparent grey away from 0.
      click(editor, "Sort", "Set Key", "Brightness");
      click(editor, "Sort", "Sort All Colors.");
      // Sorting by brightness has moved grey 5 away from index 0.
      assertNotEquals(new Color(5, 5, 5), trap.getColorAt(0));
      click(trap, "File", "Move Transp. to 0");
      assertEquals(new Color(5, 5, 5), trap.getColorAt(0));

      String saved = new File(folder.getRoot(), "saved.gif").getPath();
      // Started before the click, as in answer, which clicks only window 1's menus, not the trap
      // window's.
      Thread t = answerDialog("Save", file(saved));
      click(trap, "File", "Save As...");
      t.join();
      GIFDecoder decoder = new GIFDecoder(new FileInputStream(saved), false);
      assertTrue(decoder.transparentPixelP());
      assertEquals(0, decoder.transparentPixelIndex());
      byte[] pixels = decoder.pixelsAsIndices();
      // The background was index 5, the transparent one, and Move Transp. to 0 put it at 0.
      assertEquals(0, pixels[0]);
      // The centre pixel lies in the middle block; whatever index sorting gave it, that index
      // still shows the red set above.
      assertEquals(Color.red, trap.getColorAt(pixels[W / 2 + W * H / 2] & 0xFF));
   }

   @Test
   public void savingATrapLoopPictureNamesTheTrap() throws Exception {
      openTrap();
      drawLoop("Loop", "Complex Powers (CPX)", "Cpx2TrapGIF");
      String saved = new File(folder.getRoot(), "picture.gif").getPath();
      answer(answerDialog("Save", file(saved)), "File", "Save Image...");
      // Reloading the saved picture writes its trap's path to the messages.
      frame.loadArgsThenGIF(false, saved);
      assertTrue(messages().contains("Trap:" + trapPath));

      // A failed open drops the trap, and a picture saved then names none.
      File notGif = folder.newFile("not.gif");
      // A file that is not a GIF, so the open fails.
      Files.write(notGif.toPath(), "not a GIF".getBytes());
      answer(answerDialog("Open", file(notGif.getPath())), "File", "Open Trap GIF...");
      assertNull(central.getTrapFrame());
      answer(answerDialog("Save", file(saved)), "File", "Save Image...");
      FileInputStream in = new FileInputStream(saved);
      // The saved file's application data no longer holds a trap name.
      assertFalse(new GIFDecoder(in, true).getApplicationData("JavaQuat", "020").contains("Trap:"));
      in.close();
   }
}

/*
 * Checks the program's start, its menus and the mouse through the real JQCentral, its main frame
 * and its Parameters and Messages windows. Each test begins from the picture drawn at start:
 * CpxPower2, centre -0.75, range 2.5 and 100 pixels wide. Tests change it through parameter
 * fields, menu clicks or mouse presses, then read back the drawn spec, the Parameters window or
 * the messages. Field numbers and helpers such as click, parms and waitForImage come from
 * TestSupport.
 */
package PelvoNia;

import static PelvoNia.TestSupport.*;
import static org.junit.Assert.*;

import PelvoNia.FractalLoops.JQLooper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.security.Permission;

import org.junit.Test;

/**
 * The start, the Draw, Settings, Loop and File menus and the mouse on a drawn picture, through
 * the real JQCentral and its windows.
 */
public class StartAndDrawTest extends TestSupport {

   @Test
   public void startDrawsTheClassicPictureAndShowsItsParameters() {
      FractalSpec spec = parms();
      assertNear(-0.75, spec.center.r);
      assertNear(2.5, spec.range);
      assertEquals(100, spec.pix_width);
      assertEquals("CpxPower2", frame.canvas().spec().which);
      // The middle of the main cardioid never escapes; the corner escapes at once.
      JQCanvas canvas = frame.canvas();
      // Column 62 is 12 pixels right of the middle column 50, so r = -0.75 + 12 * 2.5 / 99 ≈
      // -0.447 on the real axis, inside the cardioid.
      assertEquals(255, canvas.fractalProducer_.colorIndexAt(62, 50));
      assertTrue(canvas.fractalProducer_.colorIndexAt(0, 0) < 5);
   }

   @Test
   public void drawStartUsesTheParametersWindowAndTheSettingsMenu() {
      parmField(WIDTH).setText("60");
      parmField(HEIGHT).setText("40");
      click(frame, "Settings", "Scan On", "Q2");
      click(frame, "Settings", "Pts/Pixel", "4");
      click(frame, "Settings", "Draw Fast?");
      click(frame, "Settings", "256 Colors?");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      FractalSpec drawn = frame.canvas().spec();
      assertEquals(60, drawn.pix_width);
      assertEquals(40, drawn.pix_height);
      // Scan On Q2 shows up in the drawn spec as rangeOver 1.
      assertEquals(1, drawn.rangeOver);
      assertEquals(4, drawn.pts_per_pixel);
      // The Draw Fast? click ends as hifi_p true and the 256 Colors? click as colorsIs256_p false.
      assertTrue(drawn.hifi_p);
      assertFalse(drawn.colorsIs256_p);
      assertTrue(frame.canvas().fractalProducer_ instanceof Q2ImageProducer);
      waitForMessage("Image complete.");
   }

   @Test
   public void drawPauseStopsADrawing() {
      parmField(WIDTH).setText("400");
      parmField(HEIGHT).setText("400");
      // Deep enough that the 400 rows take long enough to pause part way.
      parmField(DEPTH).setText("200000");
      click(frame, "Draw", "Start");
      long end = System.currentTimeMillis() + 10000;
      // A user pauses a drawing that is already on its rows.
      while (!(frame.canvas().drawing_p() && frame.canvas().fractalProducer_.last_row_drawn_ >= 0)
            && System.currentTimeMillis() < end) sleep(20);
      click(frame, "Draw", "Pause");
      end = System.currentTimeMillis() + 10000;
      while (frame.canvas().drawing_p() && System.currentTimeMillis() < end) sleep(50);
      assertFalse(frame.canvas().drawing_p());
      // Rows run 0 to 399, so the drawing stopped before the last one.
      assertTrue(frame.canvas().fractalProducer_.last_row_drawn_ < 399);
   }

   @Test
   public void loopMenuRelabelsLoadsDefaultsDocumentsAndDraws() {
      click(frame, "Loop", "Complex Powers (CPX)", "CpxN");
      Frame parms = window("Parameters");
      boolean relabelled = false;
      for (Label l : components(parms, Label.class))
         relabelled |= l.getText().equals("Z(n+1) = Z(n)^A + C*Z(0) + T");
      assertTrue(relabelled);
      assertEquals("CpxN", item(frame, "Loop", "CpxN").getLabel());

      click(frame, "Loop", "Default Arguments");
      assertEquals("2.0", parmField(10).getText()); // T.j holds the power A
      click(frame, "Loop", "Loop documentation");
      assertTrue(messages().contains("Center power A=2"));

      parmField(10).setText("3");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      assertEquals("CpxN", frame.canvas().spec().which);
      // The typed power 3 reached the drawn spec through T.j.
      assertEquals(3.0, frame.canvas().spec().trans.j, 0);
   }

   @Test
   public void draggingABoxZoomsAndAClickRecentres() {
      JQCanvas canvas = frame.canvas();
      int x0 = canvas.h_offset_, y0 = canvas.v_offset_;
      press(canvas, x0 + 10, y0 + 10);
      release(canvas, x0 + 40, y0 + 40);
      FractalSpec spec = parms();
      // The box is 30 pixels across, and 99 pixel steps span 2.5, so the new range is 2.5 * 30 /
      // 99 ≈ 0.758.
      assertNear(2.5 * 30 / 99, spec.range);

      press(canvas, x0 + 80, y0 + 50);
      release(canvas, x0 + 80, y0 + 50);
      spec = parms();
      // The click lands 30 pixels right of the middle column, 2.5/99 apart.
      assertNear(-0.75 + 30 * 2.5 / 99, spec.center.r);

      // With 3 panels in the window, a click picks the panel under it: column 2, row 0.
      parmField(PANELS).setText("3");
      press(canvas, x0 + 90, y0 + 10);
      release(canvas, x0 + 90, y0 + 10);
      // Panel width 100 / 3 ≈ 33.3: x = 90 falls in column 2, y = 10 in row 0.
      assertEquals("3 2 0", parmField(PANELS).getText() + " " + parmField(PANELS + 1).getText()
            + " " + parmField(PANELS + 2).getText());
   }

   @Test
   public void ratioDialogConstrainsTheBox() {
      answerDialog("Width/Height Ratio", new Answer() {
         public void answer(java.awt.Dialog d) {
            // Disabled is pressed before the fields are filled and OK pressed.
            pressButton(d, "Disabled");
            components(d, java.awt.TextField.class).get(0).setText("1");
            components(d, java.awt.TextField.class).get(1).setText("2");
            pressButton(d, "OK");
         }
      });
      click(frame, "Settings", "W/H Ratio...");
      // Fields 1 and 2 give a ratio of 2 wide by 1 high.
      assertEquals(new Dimension(2, 1), central.getHVRatio());
      JQCanvas canvas = frame.canvas();
      press(canvas, canvas.h_offset_ + 10, canvas.v_offset_ + 10);
      release(canvas, canvas.h_offset_ + 40, canvas.v_offset_ + 20);
      FractalSpec spec = parms();
      // A 30 by 10 drag comes out with the width twice the height.
      assertEquals(2 * spec.pix_height, spec.pix_width);
   }

   @Test
   public void showArgumentsCopiesThePictureBack() {
      parmField(0).setText("0.5");
      click(frame, "Settings", "Scan On", "Q3");
      click(frame, "Settings", "Show Arguments");
      // The typed 0.5 and the Q3 choice are both replaced by the drawn picture's values, Q1
      // included.
      assertNear(-0.75, parms().center.r);
      assertTrue(item(frame, "Settings", "Scan On", "Q1") instanceof java.awt.CheckboxMenuItem);
      assertTrue(((java.awt.CheckboxMenuItem) item(frame, "Settings", "Scan On", "Q1")).getState());
   }

   @Test
   public void newWindowCloseAndQuit() {
      click(frame, "File", "New Window");
      JQFrame second = frame(2);
      waitForImage(second.canvas());
      // A new window draws Loop25.
      assertEquals("Loop25", second.canvas().spec().which);
      click(second, "File", "Close");
      assertFalse(second.isDisplayable());

      click(frame, "Windows", "Messages Window");
      assertTrue(window("Messages").isVisible());
      window("Parameters").setVisible(false);
      click(frame, "Windows", "Parameters Window");
      assertTrue(window("Parameters").isVisible());

      SecurityManager old = System.getSecurityManager();
      System.setSecurityManager(new SecurityManager() {
         // Allows every permission, so only exit is stopped.
         public void checkPermission(Permission p) {
         }

         public void checkExit(int status) {
            // Turns System.exit into an exception the test can catch, carrying the status.
            throw new SecurityException("exit " + status);
         }
      });
      try {
         click(frame, "File", "Quit");
         fail("Quit did not exit");
      }
      catch (SecurityException x) {
         // Quit exits with status 0.
         assertEquals("exit 0", x.getMessage());
      }
      finally {
         // The old manager is restored even if the asserts fail.
         System.setSecurityManager(old);
      }
      // The frame is disposed before the exit.
      assertFalse(frame.isDisplayable());
   }

   @Test
   public void aFieldThatDoesNotParseDrawsNothing() {
      parmField(DEPTH).setText("abc");
      parmField(WIDTH).setText("50");
      click(frame, "Draw", "Start");
      assertTrue(messages().contains("Invalid parameters, please correct and try again."));
      // Nothing was drawn, so the canvas keeps the 100-pixel picture and not the 50 typed.
      assertEquals(100, frame.canvas().spec().pix_width);
   }

   @Test
   public void parmsToSpecRefusesBadFieldsAndKeepsTheMenuSettings() {
      FractalSpec spec = new FractalSpec();
      spec.rangeOver = 2;
      spec.which = "Cpx8";
      central.setParameters(spec);
      FractalSpec read = new FractalSpec();
      // rangeOver and which come from the menus, not the fields, and survive the round trip.
      assertTrue(central.parmsToSpec(read));
      assertEquals(2, read.rangeOver);
      assertEquals("Cpx8", read.which);
      for (int field : new int[] { RANGE, WIDTH, HEIGHT, DEPTH, PANELS }) {
         String old = parmField(field).getText();
         // Zero in any of these fields is refused; the old text goes back so that only one field
         // is bad at a time.
         parmField(field).setText("0");
         assertFalse(central.parmsToSpec(read));
         parmField(field).setText(old);
      }
      // A comma is not accepted as a decimal point.
      parmField(3).setText("1,5");
      assertFalse(central.parmsToSpec(read));
   }

   @Test
   public void everyLoopClassIsFoundByItsNameAndTheOldNames() {
      // Lists the compiled loop classes, a path relative to the working directory.
      java.io.File dir = new java.io.File("target/classes/PelvoNia/FractalLoops");
      int found = 0;
      for (String file : dir.list()) {
         String name = file.replace(".class", "");
         // Skips inner classes, the JQLooper base and Tetra, which is checked below to find
         // nothing.
         if (name.contains("$") || name.equals("JQLooper") || name.equals("Tetra")) continue;
         JQLooper looper = central.findLoopObject(name);
         assertNotNull(name, looper);
         // A second lookup returns the same instance.
         assertSame(looper, central.findLoopObject(name));
         assertEquals(name, central.translateLoopName(name));
         found++;
      }
      assertTrue(found > 30);
      assertNull(central.findLoopObject("Tetra"));
      assertNull(central.findLoopObject("Loop32"));
      // Old names still find their loops: Loop22 gives CpxPower2.
      assertEquals("CpxPower2", central.findLoopObject("Loop22").getClass().getSimpleName());
      assertEquals("CpxPower3", central.translateLoopName("Loop23"));
      assertEquals("CpxPower4", central.translateLoopName("Loop24"));
      assertEquals("TetraPower2", central.translateLoopName("LoopTetra2"));
   }
}

/*
 * Drives a drawing window's Adjust and Axis menus through the TestSupport helpers, answering each
 * dialog by its title, then reads the results back from the parameters window with parms() or
 * parmField. The expected numbers assume the default picture: 100 pixels wide, centred at -0.75,
 * with range 2.5, so one pixel is 0.025. They also assume H = (1, 0, 0, 0) and V = (0, 1, 0, 0).
 * Refused answers are checked to leave the values unchanged and to post a message.
 */
package PelvoNia;

import static PelvoNia.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The Adjust and Axis menus of a drawing window, checked in the parameters window.
 */
public class AdjustAndAxisTest extends TestSupport {

   static void assertQuat(double r, double i, double j, double k, FastQuaternion q) {
      assertNear(r, q.r);
      assertNear(i, q.i);
      assertNear(j, q.j);
      assertNear(k, q.k);
   }

   @Test
   public void zoomAndZoomAgain() throws Exception {
      // A 100 percent zoom halves the range from 2.5 to 1.25. Zoom again repeats that step to
      // 0.625, and -300 zooms out four times, back to 2.5.
      answer("Zoom Percentage", "100", "Adjust", "Zoom...");
      assertNear(1.25, parms().range);
      click(frame, "Adjust", "Zoom again");
      assertNear(0.625, parms().range);
      answer("Zoom Percentage", "-300", "Adjust", "Zoom...");
      assertNear(2.5, parms().range);
      answer("Zoom Percentage", "twice", "Adjust", "Zoom...");
      assertNear(2.5, parms().range);
      assertTrue(messages().contains("Illegal percentage entered"));
   }

   @Test
   public void shiftsMoveTheScannedQuaternionByPixels() throws Exception {
      // One pixel is range / width = 0.025.
      answer("Shift Right pixels", "20", "Adjust", "Right shift...");
      // Right shift moves the centre's r down by 20 × 0.025 = 0.5, from -0.75 to -1.25. Down then
      // adds 8 × 0.025 = 0.2 to i, and the W shift adds 4 × 0.025 = 0.1 to j.
      assertQuat(-1.25, 0, 0, 0, parms().center.fastQuaternionValue());
      answer("Shift Down pixels", "8", "Adjust", "Down shift...");
      assertQuat(-1.25, 0.2, 0, 0, parms().center.fastQuaternionValue());
      answer("Shift pixels on W", "4", "Adjust", "W axis shift...");
      assertQuat(-1.25, 0.2, 0.1, 0, parms().center.fastQuaternionValue());

      // With Scan On set to Q2 or Q3, the same shifts move the coefficient or the translation
      // instead, each by 4 × 0.025 = 0.1, and the centre stays where the Q1 shifts left it.
      click(frame, "Settings", "Scan On", "Q2");
      answer("Shift Right pixels", "4", "Adjust", "Right shift...");
      assertQuat(0.9, 0, 0, 0, parms().coeff.fastQuaternionValue());
      click(frame, "Settings", "Scan On", "Q3");
      answer("Shift Down pixels", "4", "Adjust", "Down shift...");
      assertQuat(0, 0.1, 0, 0, parms().trans.fastQuaternionValue());
      assertQuat(-1.25, 0.2, 0.1, 0, parms().center.fastQuaternionValue());

      // A refused answer changes no quaternion and keeps the remembered pixel count at the last
      // good value, 4.
      answer("Shift Right pixels", "a few", "Adjust", "Right shift...");
      assertTrue(messages().contains("Illegal # of pixels"));
      assertQuat(0.9, 0, 0, 0, parms().coeff.fastQuaternionValue());
      assertEquals(4, central.rightPixels());
   }

   @Test
   public void axisMenuTurnsSwapsAndRemembersTheAxes() throws Exception {
      // Swapping twice restores the axes; turning right sends H to i and V to -r, and turning left
      // undoes it.
      click(frame, "Axis", "H <=> V");
      assertQuat(0, 1, 0, 0, parms().vx);
      assertQuat(1, 0, 0, 0, parms().vy);
      click(frame, "Axis", "H <=> V");
      click(frame, "Axis", "Rot. 90 right");
      assertQuat(0, 1, 0, 0, parms().vx);
      assertQuat(-1, 0, 0, 0, parms().vy);
      click(frame, "Axis", "Rot. 90 left");
      assertQuat(1, 0, 0, 0, parms().vx);
      assertQuat(0, 1, 0, 0, parms().vy);

      // H and V are stored before W is copied over them, so the Mem items can bring each back. W
      // is normalised when copied, so (0, 0, 1, 1) becomes (0, 0, √0.5, √0.5).
      click(frame, "Axis", "H => Mem H");
      click(frame, "Axis", "V => Mem V");
      parmField(23).setText("1"); // W = (0, 0, 1, 1)
      click(frame, "Axis", "W => H");
      assertQuat(0, 0, Math.sqrt(0.5), Math.sqrt(0.5), parms().vx);
      click(frame, "Axis", "Mem H => H");
      click(frame, "Axis", "W => V");
      assertQuat(0, 0, Math.sqrt(0.5), Math.sqrt(0.5), parms().vy);
      click(frame, "Axis", "Mem V => V");
      assertQuat(1, 0, 0, 0, parms().vx);
      assertQuat(0, 1, 0, 0, parms().vy);

      // The test expects this answer to scale V by -1. A factor of 0 is refused and V is kept.
      answer("Scale V Axis by...", null, "Axis", "Scale V-axis");
      assertQuat(0, -1, 0, 0, parms().vy);
      answer("Scale V Axis by...", "0", "Axis", "Scale V-axis");
      assertTrue(messages().contains("The V axis cannot be scaled by 0."));
      assertQuat(0, -1, 0, 0, parms().vy);

      // The mirrored picture is drawn at the next Draw > Start.
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      assertQuat(0, -1, 0, 0, frame.canvas().spec().vy);
   }

   @Test
   public void theNextClickAfterMouseHAxisGivesTheNewAxis() {
      // The menu item arms the canvas. The next press and release, at the middle of the 100-pixel
      // picture, sets the axis to the unit vector from the window's Q1 to the clicked point.
      JQCanvas canvas = frame.canvas();
      parmField(2).setText("0.5"); // the window's Q1 lies off the picture's plane
      click(frame, "Axis", "Mouse H-axis");
      press(canvas, canvas.h_offset_ + 50, canvas.v_offset_ + 50);
      release(canvas, canvas.h_offset_ + 50, canvas.v_offset_ + 50);
      // From (-0.75, 0, 0.5, 0) to the clicked (-0.75, 0, 0, 0): H is -j.
      assertQuat(0, 0, -1, 0, parms().vx);
      assertEquals("0.5", parmField(2).getText());

      // The fields are set after the menu item, so the axis uses the Q1 in the window at click
      // time: from (-0.75, 0, 0, 2) to (-0.75, 0, 0, 0) is (0, 0, 0, -2), which normalises to -k.
      click(frame, "Axis", "Mouse V-axis");
      parmField(2).setText("0.0");
      parmField(3).setText("2"); // from k = 2 to the picture
      press(canvas, canvas.h_offset_ + 50, canvas.v_offset_ + 50);
      release(canvas, canvas.h_offset_ + 50, canvas.v_offset_ + 50);
      assertQuat(0, 0, 0, -1, parms().vy);
   }
}

package PelvoNia.FractalLoops;

import static org.junit.Assert.*;

import PelvoNia.FastQuaternion;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoopsTest {
   static FastQuaternion q(double r, double i) {
      return new FastQuaternion(r, i, 0, 0);
   }

   /**
    * With C = 1 and T = 0 the default loop is z -> z^2 + Z(0), started at Z(0).
    */
   @Test
   public void loop22CountsTheStepsToEscape() {
      JQLooper loop = new CpxPower2();
      FastQuaternion one = q(1, 0), zero = q(0, 0);
      assertEquals(100, loop.loop(zero, one, zero, 100));     // 0 stays at 0
      assertEquals(100, loop.loop(q(-1, 0), one, zero, 100)); // -1, 0, -1, ...
      assertEquals(2, loop.loop(one, one, zero, 100));        // 1, 2, 5
      assertEquals(1, loop.loop(q(2, 0), one, zero, 100));    // 2, 6
      assertEquals(1, loop.loop(zero, one, q(3, 0), 100));    // T is added every step
      assertEquals(2, new CpxPower3().loop(q(0.8, 0), one, zero, 100)); // 0.8, 1.312, 3.058
      assertEquals(1, new Loop25().loop(q(1.2, 0), one, zero, 100));    // 1.2, 3.69
   }

   /** The loops' squares agree with their own products, j and k parts included. */
   @Test
   public void theSquaresFollowTheLoopsOwnTables() {
      FastQuaternion one = q(1, 0), zero = q(0, 0);
      // j^2 adds to r, so the orbit of j = 0.5 stays bounded.
      assertEquals(100, new LoopTetraRN().loop(new FastQuaternion(0, 0, 0.5, 0), one, zero, 100));
      // i*j = j*i = k. With C = j, C*Z(0) = (-.5, 0, .5, .5); Z goes (.5, .5, .5, 0),
      // (-.75, .5, 1, 1), then out.
      assertEquals(3, new HcxPower2().loop(new FastQuaternion(0.5, 0.5, 0.5, 0),
            new FastQuaternion(0, 0, 1, 0), zero, 100));
   }

   @Test
   public void theLoopsTestRoutinesPrintTheirTables() {
      PrintStream old = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setOut(new PrintStream(out));
      try {
         Phoenix.main(new String[0]);
         CpxNAtan.main(new String[0]);
         Phoenix_21.main(new String[0]);
         CpxN.main(new String[0]);
      }
      finally {
         System.setOut(old);
      }
      String text = out.toString();
      assertTrue(text.contains("for (0, 0) - (0, 10) atanIndex = "));
      assertTrue(text.contains("break"));
   }
}

package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * A test picture: a disc of the depth colour on a plain ground. When pause is set, the first
 * point computed at imaginary part stopI runs it once, as a click on Draw > Pause would.
 */
public class BlobWithPause extends JQLooper {
   public static double blobR, blobI, radius, stopI;
   public static Runnable pause;

   public int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion t, int max) {
      if (pause != null && Math.abs(z0.i - stopI) < 1e-9) {
         pause.run();
         pause = null;
      }
      double dr = z0.r - blobR, di = z0.i - blobI;
      return dr * dr + di * di < radius * radius ? max : 1;
   }
}

package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Swirl extends JQLooper {
    public Swirl() {
    super();
    }
  /**
   * The center (X0,Y0) comes from Z0's j and k, and L from LoopMult.j. L is compared with a
   * squared distance, so the swirl radius is sqrt(L).
   */
  public int loop(FastQuaternion LoopZ0, FastQuaternion LoopMult, FastQuaternion LoopConst, int LoopIterLimit) {
    FastQuaternion tmpQuat = (LoopMult.times(LoopZ0)).plus(LoopConst);
    double zr,zi;         // z
    double zrsq, zisq;
    int    i;             // iteration number
    double ztr,zti;       // C*Z0
    double X0,Y0;         // The center to swirl about
    double X, Y;          // The point relative to (X0,Y0)
    double L;
    double thetaR;
    double tempD;

    zr = LoopZ0.r; // (zr, zi) is z starting out as Z0
    zi = LoopZ0.i;
    zrsq = zr*zr; zisq = zi*zi;
    ztr = tmpQuat.r; // (ztr,zti) = ZT0 = C * Z0
    zti = tmpQuat.i;
    X0 = LoopZ0.j;   // Swirl param
    Y0 = LoopZ0.k;   // Swirl param
    L  = LoopMult.j; // Swirl param

    for(i = 1; i < LoopIterLimit; i++) {
        // zi is computed first because it needs the old zr. zr uses the cached squares.
        zi = zti + 2.0 * zr * zi; // Im(Z^2) = 2*zr*zi
        zr = zrsq - zisq + ztr; // Re(Z^2)

            X = zr - X0;
            Y = zi - Y0;
            tempD = (X*X + Y*Y);

            // rotate points inside the swirl region, more strongly near the center
            if ((tempD < L) && (L > 0)) {
                // The angle falls from 2*pi at the center to 0 at the edge, so points at the edge
                // do not move. Example: tempD = L/2 gives a half turn.
                thetaR = (2.0 * Math.PI * (L - tempD)) / L;
                zr = (X*Math.cos(thetaR) - Y*Math.sin(thetaR)) + X0;
                zi = (X*Math.sin(thetaR) + Y*Math.cos(thetaR)) + Y0;

            }

            zrsq = zr * zr; zisq = zi * zi;
      // Escape radius 10 (squared 100).
      if (( zrsq + zisq) > 100 )
        return i;
        }
    return LoopIterLimit;
  }
}

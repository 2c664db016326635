package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Seq3DSq extends JQLooper {
  public Seq3DSq() {
    super();
    
  }

  /**
   * Only r, i and j are used and k is ignored. The escape test, |z|^2 > 10, runs after each
   * update.
   */
  public int loop(FastQuaternion LoopZ0, FastQuaternion LoopMult, FastQuaternion LoopConst, int LoopIterLimit) {
    FastQuaternion tmpQuat = (LoopMult.times(LoopZ0)).plus(LoopConst);
    double zr,zi,zj;        // z
    double zrsq, zisq, zjsq;
    int    i;               // iteration number
    double zr2;             // zr*zr - zi*zi of the previous z
    double ztr,zti,ztj;     // C*Z0

    zr = LoopZ0.r; // (zr, zi, zj) is z starting out as Z0
    zi = LoopZ0.i;
    zj = LoopZ0.j;
    zrsq = zr*zr; zisq = zi*zi; zjsq = zj*zj;

    ztr = tmpQuat.r; // (ztr,zti,ztj) = ZT0 = C * Z0
    zti = tmpQuat.i;
    ztj = tmpQuat.j;

    for(i = 1; i < LoopIterLimit; i++) {
      zr2 = zrsq - zisq;
      // zi must be updated before zr is overwritten, because it needs the old zr. zr and zj read
      // only the squares and zr2 from the previous z.
      zi = 2.0 * zr * zi + zti;
      zr = zr2 * zr2 - zjsq + ztr;
      zj = 2.0 * zr2 * zj + ztj;
      zrsq = zr * zr; zisq = zi * zi; zjsq = zj * zj;
      if (( zrsq + zisq + zjsq) > 10 )
        return i;
      }
    return LoopIterLimit;
  }
}
